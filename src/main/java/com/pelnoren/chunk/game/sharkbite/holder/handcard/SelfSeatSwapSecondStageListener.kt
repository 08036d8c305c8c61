/*
 * Second stage of a self-seat swap. When it ends, it builds an animator that flies the last hand
 * card's view to the target seat. Only when swapped-in cards exist does it also move a clone from
 * the target deck to this player's seat. The outgoing card's transition carries
 * SwapCardTransitionListener, which recycles that holder when the transition finishes.
 * SwapFinishedAnimatorListener adds the incoming cards after the whole animator ends. The animator
 * plays after a 200 ms delay, and cancelling syncs the hand directly.
 */
package com.pelnoren.chunk.game.sharkbite.holder.handcard

import android.view.View
import android.view.ViewGroup

import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard

import kotlin.jvm.internal.Ref

/**
 * 自己座位置换人座类型时，第二阶段执行结束监听器
 */
class SelfSeatSwapSecondStageListener(private val areaHolder: SharkBiteHandCardsAreaHolder,
                                      private val cardsAfterSwapped: Array<SharkBiteCard>?,
                                      private val viewTransitionAnimatorContainer: ViewGroup,
                                      private val targetSeatView: View,
                                      private val lastCardHolder : Ref.ObjectRef<SharkBiteHandCardHolder>,
                                      private val targetDeckView: View,
                                      private val selfSeatView: View) : ViewTransitionAnimator.AnimatorListenerAdapter() {
    override fun onAnimationEnd(animator: ViewTransitionAnimator) {
        val animatorBuilder = ViewTransitionAnimator.Builder(viewTransitionAnimatorContainer)
        // The recycle listener is tied to this single transition rather than to the whole
        // animator, so recycling follows this card's own flight.
        animatorBuilder.appendTransition(
                SharkBiteConfig.Animation.Card.buildSelfSeatSwapCardToSeatTransition(targetSeatView,
                        lastCardHolder.element.itemView).addTransitionListener(SwapCardTransitionListener(areaHolder,lastCardHolder))
        )

        //2、添加被置换来的手牌
        cardsAfterSwapped?.let { cards ->
            if (cards.isNotEmpty()) {
                // This transition is skipped for a null or empty array, leaving only the outgoing
                // card's flight.
                animatorBuilder.appendTransition(
                        SharkBiteConfig.Animation.Card.buildOtherSeatSwapCardToSeatTransition(targetDeckView,
                                selfSeatView, areaHolder._dealCardToSeatViewCloneDelegator))
            }
        }

        val animator: ViewTransitionAnimator = animatorBuilder.build()
        animator.addListener(SwapFinishedAnimatorListener(areaHolder,cardsAfterSwapped))
        areaHolder.playViewTransitionAnimator(animator,delay = 200L)
    }

    override fun onAnimationCancel(animator: ViewTransitionAnimator) {
        //动画取消时直接同步手牌
        areaHolder.onReceivedSelfHandCardsSynced(true, cardsAfterSwapped)
    }


}
