/*
 * Makes the card description visible the moment its fade-in starts, so the rise in alpha from zero
 * can be seen.
 */
package com.pelnoren.chunk.game.sharkbite.holder.playing

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.pelnoren.chunk.app.base.BaseTextView

internal class CardDescFadeInListener(private val view: BaseTextView) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        view.visibility = View.VISIBLE
    }
}
