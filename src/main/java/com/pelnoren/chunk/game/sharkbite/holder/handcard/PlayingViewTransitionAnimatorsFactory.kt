/*
 * Supplies a new, empty LinkedBlockingQueue of view transition animators on each call, at the
 * queue's default capacity.
 */
package com.pelnoren.chunk.game.sharkbite.holder.handcard

import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import java.util.concurrent.LinkedBlockingQueue

object PlayingViewTransitionAnimatorsFactory : () -> LinkedBlockingQueue<ViewTransitionAnimator> {
    override fun invoke(): LinkedBlockingQueue<ViewTransitionAnimator> {
        return LinkedBlockingQueue()
    }
}
