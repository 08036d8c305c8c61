/*
 * Replays the animation it listens to after an 800 ms delay each time it ends normally. It loops
 * this way until the animation is cancelled.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.room

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class TreasureBoxCanOpenAnimatorListener : AnimatorListenerAdapter() {

    private var canceled = false

    override fun onAnimationStart(animation: Animator) {
        canceled = false
    }

    override fun onAnimationCancel(animation: Animator) {
        canceled = true
    }

    override fun onAnimationEnd(animation: Animator) {
        if (canceled) return
        animation.startDelay = 800L
        animation.start()
    }

}
