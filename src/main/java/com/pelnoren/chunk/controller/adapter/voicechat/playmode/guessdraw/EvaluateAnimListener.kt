package com.pelnoren.chunk.controller.adapter.voicechat.playmode.guessdraw

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Keeps the like/egg button visible while its scale pop runs and restores the normal scale when the
 * pop ends or is cancelled, so a cancelled pop never leaves the button shrunk.
 */
class EvaluateAnimListener(private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        view.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animator) {
        view.scaleX = 1f
        view.scaleY = 1f
    }

    override fun onAnimationCancel(animation: Animator) {
        view.scaleX = 1f
        view.scaleY = 1f
    }
}
