/*
 * Forwards the end of the entrance animation to the playing holder, which then prepares its model
 * holder.
 */
package com.pelnoren.chunk.game.sharkbite.holder.playing

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

internal class AnimatorSetEndListener(private val holder: SharkBitePlayingHolder) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        holder.prepareModelHolder()
    }

}
