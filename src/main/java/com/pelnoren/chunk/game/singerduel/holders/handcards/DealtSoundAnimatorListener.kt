/*
 * Plays the dealing sound, effect 5, whenever an animation it listens to starts.
 */
package com.pelnoren.chunk.game.singerduel.holders.handcards

import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import com.pelnoren.chunk.game.singerduel.module.SingerDuelGameModule

internal class DealtSoundAnimatorListener : ViewTransitionAnimator.AnimatorListenerAdapter() {

    override fun onAnimationStart(animator: ViewTransitionAnimator) {
        super.onAnimationStart(animator)
        // Effect 5 is stopped before it is played again, so each animation start restarts it.
        SingerDuelGameModule.soundPool()?.stopEffect(5)
        SingerDuelGameModule.soundPool()?.playEffect(5)
    }

}
