/*
 * Runs an optional callback when an animator set finishes, detaching itself from that set first so
 * this listener fires only once per attachment.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.property

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet

class DrawPanelAnimateEndListener(private val animatorSet: AnimatorSet, private val onEnd: Runnable?) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)

        animatorSet.removeListener(this)
        onEnd?.run()

    }
}
