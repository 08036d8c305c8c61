/*
 * First stage of the other-seat swap. When it ends, it builds a second animator in the given
 * container that moves a card clone from the target deck view to this player's seat. It attaches
 * OtherSeatSwapFinishedListener to add the swapped cards, then plays the animator after a delay.
 * Cancelling this stage syncs the swapped cards straight into the hand, so the second stage never
 * starts.
 */
package com.pelnoren.chunk.game.sharkbite.holder.handcard

import android.view.View
import android.view.ViewGroup

import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard

/**
 * 其他座位置换人座类型时，第一阶段执行结束监听器
 */
class OtherSeatSwapStageListener(private val areaHolder: SharkBiteHandCardsAreaHolder,
                                 private val cardsAfterSwapped: Array<SharkBiteCard>,
                                 private val viewTransitionAnimatorContainer: ViewGroup,
                                 private val targetDeckView: View,
                                 private val selfSeatView: View) : ViewTransitionAnimator.AnimatorListenerAdapter() {
    override fun onAnimationEnd(animator: ViewTransitionAnimator) {
        val animatorBuilder = ViewTransitionAnimator.Builder(viewTransitionAnimatorContainer)
        animatorBuilder.appendTransition(
                SharkBiteConfig.Animation.Card.buildOtherSeatSwapCardToSeatTransition(targetDeckView,
                        selfSeatView, areaHolder._dealCardToSeatViewCloneDelegator))

        val animator: ViewTransitionAnimator = animatorBuilder.build()
        // The finished listener is added before playing, so its end and cancel callbacks cover the
        // whole second stage.
        animator.addListener(OtherSeatSwapFinishedListener(areaHolder,cardsAfterSwapped))
        areaHolder.playViewTransitionAnimator(animator,delay = 200L)
    }

    override fun onAnimationCancel(animator: ViewTransitionAnimator) {
        //动画取消时直接同步手牌
        areaHolder.onReceivedSelfHandCardsSynced(true, cardsAfterSwapped)
    }


}
