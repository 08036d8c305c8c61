/*
 * Hides the card description once its fade-out ends.
 */
package com.pelnoren.chunk.game.sharkbite.holder.playing

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.pelnoren.chunk.app.base.BaseTextView

internal class CardDescFadeOutListener(private val view: BaseTextView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)

        // GONE rather than INVISIBLE, so the text stops taking layout space after it reaches zero
        // alpha.
        view.visibility = View.GONE
    }
}
