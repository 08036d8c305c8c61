/*
 * Holds one animation row read from the resource database; getType passes only 1 and 2 through, so
 * callers see three effect types.
 */
package com.pelnoren.chunk.app.cosplay.info

import com.pelnoren.chunk.app.tools.other.ResConfManager

/**
 * 动画数据
 */
data class AnimInfo(var id: Int,
                    @ResConfManager.EffectType private var type: Int,
                    var url: String) {
    @ResConfManager.EffectType
    fun getType(): Int {
        return when (type) {
            1 -> 1
            2 -> 2
            else -> 0 // 其他值一律视为 0
        }
    }
}
