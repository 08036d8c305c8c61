/*
 * Holds one effect URL with its optional index and its download outcome.
 */
package com.pelnoren.chunk.model.bubble

import java.io.File

/**
 * 气泡动效信息
 */
class BubbleEffectInfo(val effectUrl: String, val effectIndex: Int?)
{
    var effectFile: File? = null
    var effectFileDownLoadFailed = false
}
