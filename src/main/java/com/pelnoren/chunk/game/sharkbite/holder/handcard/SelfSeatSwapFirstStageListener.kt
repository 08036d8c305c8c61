/*
 * First stage of a self-seat swap. When it ends, it builds the next animator, which moves the last
 * hand card's view to this player's deck. Only when swapped-in cards exist does it also move a
 * clone from the target deck toward the target seat. That animator gets
 * SelfSeatSwapSecondStageListener with the same views, cards and shared card-holder Ref, so the
 * chain continues stage by stage. The Ref's element must hold a holder by the time this stage
 * ends, because its itemView is read here. Cancelling syncs the swapped cards directly.
 */
package com.pelnoren.chunk.game.sharkbite.holder.handcard

import android.view.View
import android.view.ViewGroup

import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard

import kotlin.jvm.internal.Ref

/**
 * 自己座位置换人座类型时，第一阶段执行结束监听器
 */
class SelfSeatSwapFirstStageListener(private val areaHolder: SharkBiteHandCardsAreaHolder,
                                     private val cardsAfterSwapped: Array<SharkBiteCard>?,
                                     private val viewTransitionAnimatorContainer: ViewGroup,
                                     private val selfDeckView: View,
                                     private val lastCardHolder : Ref.ObjectRef<SharkBiteHandCardHolder>,
                                     private val targetDeckView: View,
                                     private val targetSeatView: View,
                                     private val selfSeatView: View) : ViewTransitionAnimator.AnimatorListenerAdapter() {
    override fun onAnimationEnd(animator: ViewTransitionAnimator) {
        val animatorBuilder = ViewTransitionAnimator.Builder(viewTransitionAnimatorContainer)
        animatorBuilder.appendTransition(
                SharkBiteConfig.Animation.Card.buildSelfSeatSwapCardToDeckTransition(selfDeckView,
                        lastCardHolder.element.itemView)
        )

        // A null or empty array adds no deck transition, so the animator only moves the outgoing
        // card.
        cardsAfterSwapped?.let { cards ->
            if (cards.isNotEmpty()) {
                animatorBuilder.appendTransition(
                        SharkBiteConfig.Animation.Card.buildOtherSeatSwapCardToDeckTransition(
                                targetDeckView, targetSeatView,
                                areaHolder._dealCardToSeatViewCloneDelegator))
            }
        }
        val animator: ViewTransitionAnimator = animatorBuilder.build()
        // The next stage receives the same Ref, so it animates and recycles the same outgoing
        // holder.
        animator.addListener(SelfSeatSwapSecondStageListener(areaHolder,cardsAfterSwapped,viewTransitionAnimatorContainer,targetSeatView,lastCardHolder,targetDeckView,selfSeatView))
        areaHolder.playViewTransitionAnimator(animator)
    }

    override fun onAnimationCancel(animator: ViewTransitionAnimator) {
        //动画取消时直接同步手牌
        areaHolder.onReceivedSelfHandCardsSynced(true, cardsAfterSwapped)
    }


}
