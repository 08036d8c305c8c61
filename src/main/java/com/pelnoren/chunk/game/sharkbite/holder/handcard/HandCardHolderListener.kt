/*
 * Forwards a click on any hand card to the owning area holder's presenter, passing only the card
 * and dropping the clicked holder.
 */
package com.pelnoren.chunk.game.sharkbite.holder.handcard

import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard

class HandCardHolderListener(private val holder: SharkBiteHandCardsAreaHolder) :
    SharkBiteHandCardHolder.SharkBiteHandCardListener {

    override fun onHandCardClicked(handCardHolder: SharkBiteHandCardHolder, card: SharkBiteCard) {
        holder.mPresenter.processHandCardClicked(card)
    }

}
