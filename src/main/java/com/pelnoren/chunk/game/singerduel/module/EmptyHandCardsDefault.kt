/*
 * Supplies a new zero-length SingerDuelCard array on each call to represent an empty hand.
 */
package com.pelnoren.chunk.game.singerduel.module

import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard

/**
 * 默认空手牌。
 */

internal object EmptyHandCardsDefault : () -> Array<SingerDuelCard> {
    override fun invoke(): Array<SingerDuelCard> = arrayOf()
}
