/*
 * Ends the other-seat swap sequence. When the last stage finishes, it binds each swapped-in card
 * to a holder from the area holder, then appends those holders to the card area and the attached
 * list. It then refreshes the area. If the stage is cancelled, the cards are synced straight into
 * the hand instead, and the visual add is skipped.
 */
package com.pelnoren.chunk.game.sharkbite.holder.handcard

import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard

/**
 * 其他座位置换人座类型时，第二阶段执行结束监听器
 */
class OtherSeatSwapFinishedListener(private val areaHolder: SharkBiteHandCardsAreaHolder,private val cardsAfterSwapped: Array<SharkBiteCard>) : ViewTransitionAnimator.AnimatorListenerAdapter(){
    override fun onAnimationEnd(animator: ViewTransitionAnimator) {
        //添加被置换来的手牌
        val cardHolders = mutableListOf<SharkBiteHandCardHolder>()
        // A card is skipped when provideHandCardHolder returns null, so fewer holders than cards
        // may be added.
        cardsAfterSwapped.forEach { card -> areaHolder.provideHandCardHolder()?.let { cardHolder -> cardHolder.bindCard(card = card)
            cardHolder.setShowVisible(true)
            cardHolder.setClickEnabled(true)
            cardHolders.add(cardHolder) } }

        if (cardHolders.isNotEmpty()) {
            areaHolder.sharkBiteHandCardsHolder_ths_cardArea?.append(cardHolders, false, true)//手牌区对象
            areaHolder._attachedCardHolders.addAll(cardHolders)
        }

        // This runs even when nothing was added, so the area always reflects the current holder
        // count and elimination state.
        areaHolder.refreshHandCardArea(areaHolder._attachedCardHolders.isNotEmpty(),areaHolder._isEliminated == true,areaHolder._outPlayerData)
    }

    override fun onAnimationCancel(animator: ViewTransitionAnimator) {
        //动画取消时直接同步手牌
        areaHolder.onReceivedSelfHandCardsSynced(true, cardsAfterSwapped)
    }

}
