/*
 * Sets the given view to View.GONE when the animator ends, so a faded-out guide no longer takes up
 * layout space or receives touches.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.teaching

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class CancelGuideAlphaAnimListener(private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.GONE
    }
}
