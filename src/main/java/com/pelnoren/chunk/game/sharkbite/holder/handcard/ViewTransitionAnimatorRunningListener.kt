/*
 * When an animator ends, removes it from the holder's queue of playing animators; an animator
 * absent from the queue leaves the queue unchanged.
 */
package com.pelnoren.chunk.game.sharkbite.holder.handcard

import com.pelnoren.chunk.app.animator.ViewTransitionAnimator

class ViewTransitionAnimatorRunningListener(private val holder: SharkBiteHandCardsAreaHolder) :
    ViewTransitionAnimator.AnimatorListenerAdapter() {

    override fun onAnimationEnd(animator: ViewTransitionAnimator) {
        holder._playingViewTransitionAnimators.remove(animator)
    }

}
