/*
 * Forwards a click on any hand card, together with that card, to the area's presenter, which
 * decides what the click does.
 */
package com.pelnoren.chunk.game.singerduel.holders.handcards

import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard

internal class HandCardClickListener(
        private val area: SingerDuelHandCardsAreaHolder
): SingerDuelHandCardHolder.SingerDuelHandCardListener {

    override fun onHandCardClicked(card: SingerDuelCard) {
        area.mPresenter.processHandCardClicked(card)
    }

}
