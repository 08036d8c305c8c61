/*
 * Dismisses the banner holder when its current animation ends; listeners are removed first, and an
 * animation that is no longer the holder's current one ends without dismissing.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

internal class AnimationFinishListener(private val holder: GuessDrawBannerTipHolder) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        animation.run {
            removeAllListeners()
            if (this == holder.mCurrentAnimation) {
                holder.dismiss()
            }
        }
    }
}
