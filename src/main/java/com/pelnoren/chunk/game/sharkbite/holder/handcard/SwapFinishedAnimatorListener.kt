/*
 * Final stage of a self-seat swap. When the animator ends, it binds each swapped-in card to a
 * holder from the area holder and makes each one visible and clickable. It then appends the
 * holders to the card area and the attached list, and refreshes the area. Unlike the other-seat
 * variant, the card array may be null, in which case no cards are added. Cancelling syncs the hand
 * directly.
 */
package com.pelnoren.chunk.game.sharkbite.holder.handcard

import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard

/**
 * 自己座位置换人座类型时，第三阶段执行结束监听器
 */
class SwapFinishedAnimatorListener(private val areaHolder:SharkBiteHandCardsAreaHolder,private val cardsAfterSwapped: Array<SharkBiteCard>?) : ViewTransitionAnimator.AnimatorListenerAdapter(){
    override fun onAnimationEnd(animator: ViewTransitionAnimator) {
        //添加被置换来的手牌
        val cardHolders = mutableListOf<SharkBiteHandCardHolder>()
        // A card whose holder comes back null from provideHandCardHolder is dropped without any
        // other action.
        cardsAfterSwapped?.let { cards -> cards.forEach { card -> areaHolder.provideHandCardHolder()?.let { cardHolder -> cardHolder.bindCard(card = card)
            cardHolder.setShowVisible(true)
            cardHolder.setClickEnabled(true)
            cardHolders.add(cardHolder) } } }

        if (cardHolders.isNotEmpty()) {
            areaHolder.sharkBiteHandCardsHolder_ths_cardArea?.append(cardHolders, false, true)//手牌区对象
            areaHolder._attachedCardHolders.addAll(cardHolders)
        }

        // The refresh runs even with no new holders, so the area still reflects the emptiness and
        // elimination state.
        areaHolder.refreshHandCardArea(areaHolder._attachedCardHolders.isNotEmpty(),areaHolder._isEliminated == true,areaHolder._outPlayerData)
    }

    override fun onAnimationCancel(animator: ViewTransitionAnimator) {
        //动画取消时直接同步手牌
        areaHolder.onReceivedSelfHandCardsSynced(true, cardsAfterSwapped)
    }

}
