/*
 * Supplies a new empty IntArray on each call, so no cards are filtered out.
 */
package com.pelnoren.chunk.game.singerduel.module

/**
 * 默认卡牌无法选择过滤器。
 */

internal object AnyCardUnselectableFilterDefault : () -> IntArray {
    override fun invoke(): IntArray = IntArray(0)
}
