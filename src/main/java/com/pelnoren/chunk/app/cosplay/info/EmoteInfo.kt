package com.pelnoren.chunk.app.cosplay.info

/**
 * 表情数据
 */
data class EmoteInfo(var id: Int,
                     var url: String)
