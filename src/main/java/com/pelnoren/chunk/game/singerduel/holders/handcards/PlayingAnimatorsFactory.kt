/*
 * Invoking this object returns a new, empty LinkedBlockingQueue of view transition animators, a
 * separate queue on each call.
 */
package com.pelnoren.chunk.game.singerduel.holders.handcards

import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import java.util.concurrent.LinkedBlockingQueue

internal object PlayingAnimatorsFactory : () -> LinkedBlockingQueue<ViewTransitionAnimator> {

    override operator fun invoke(): LinkedBlockingQueue<ViewTransitionAnimator> {
        return LinkedBlockingQueue()
    }

}
