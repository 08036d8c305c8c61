/*
 * Chains the follow-up leg of a card swap: when the first animator ends, it builds a new animator
 * in the same container that moves card backs between the two seats' deck and seat views. Each leg
 * is appended only when the seat on that side still holds cards afterwards, and both legs use the
 * holder's shared card-back clone delegator.
 */
package com.pelnoren.chunk.game.sharkbite.holder.handcard

import android.view.View
import android.view.ViewGroup
import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard

class SwapAnimatorListener(private val viewTransitionAnimatorContainer: ViewGroup,
                           private val swapSeatAfterCards: Array<SharkBiteCard>,
                           private val beSwapDeckView: View,
                           private val swapSeatView: View,
                           private val holder: SharkBiteHandCardsAreaHolder,
                           private val beSwapSeatAfterCards: Array<SharkBiteCard>,
                           private val swapDeckView: View,
                           private val beSwapSeatView: View) :
        ViewTransitionAnimator.AnimatorListenerAdapter() {

    override fun onAnimationEnd(animator: ViewTransitionAnimator) {
        val swapAnimatorBuilder = ViewTransitionAnimator.Builder(viewTransitionAnimatorContainer)
        // The swapping seat's leg runs from the swapped seat's deck view to the swapping seat's
        // view, and only when the swapping seat has cards after the swap.
        if (swapSeatAfterCards.isNotEmpty()) {
            swapAnimatorBuilder.appendTransition(
                    SharkBiteConfig.Animation.Card.buildOtherSeatSwapCardToSeatTransition(
                            beSwapDeckView, swapSeatView, holder._dealCardToSeatViewCloneDelegator))
        }
        // The mirror leg runs from the swapping seat's deck view to the swapped seat's view,
        // guarded by the swapped seat's remaining cards.
        if (beSwapSeatAfterCards.isNotEmpty()) {
            swapAnimatorBuilder.appendTransition(
                    SharkBiteConfig.Animation.Card.buildOtherSeatSwapCardToSeatTransition(
                            swapDeckView, beSwapSeatView, holder._dealCardToSeatViewCloneDelegator
                    )
            )
        }
        // Built and handed to the holder together with 200L even when both arrays are empty and no
        // transition was appended.
        holder.playViewTransitionAnimator(swapAnimatorBuilder.build(),
                200L)
    }

}
