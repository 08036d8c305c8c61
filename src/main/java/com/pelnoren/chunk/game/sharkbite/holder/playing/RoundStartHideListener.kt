/*
 * Hides the round-start image one second after its animation ends, using INVISIBLE so it keeps its
 * layout space.
 */
package com.pelnoren.chunk.game.sharkbite.holder.playing

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.ImageView

internal class RoundStartHideListener(private val roundStart: ImageView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // Listeners are dropped so a reused animator won't schedule another hide.
        animation.removeAllListeners()

        roundStart.postDelayed({
            roundStart.visibility = View.INVISIBLE
        }, 1000)
    }
}
