/*
 * Removes each animator it listens to from the area's playing animators queue when that animator
 * ends, so ended animators do not stay in the queue.
 */
package com.pelnoren.chunk.game.singerduel.holders.handcards

import com.pelnoren.chunk.app.animator.ViewTransitionAnimator

internal class RunningAnimatorListener(
        private val area: SingerDuelHandCardsAreaHolder
): ViewTransitionAnimator.AnimatorListenerAdapter() {

    override fun onAnimationEnd(animator: ViewTransitionAnimator) {
        area.playingViewTransitionAnimators.remove(animator)
    }

}
