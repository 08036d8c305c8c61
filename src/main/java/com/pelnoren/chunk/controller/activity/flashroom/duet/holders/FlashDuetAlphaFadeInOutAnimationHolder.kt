/*
 * Fades the holder's root view in on attach and out on detach, 250 ms each way. A new fade first
 * stops the running one and starts from the alpha it had reached, so quick toggling does not jump
 * in opacity. The view leaves its container only when the fade-out ends while the holder is still
 * detached.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.holders

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import androidx.annotation.MainThread

/**
 * Alpha 渐隐渐现的动画Holder
 *
 */
abstract class FlashDuetAlphaFadeInOutAnimationHolder : AbsFlashDuetRoomHolder {
    private var _fadeInAnimation: ObjectAnimator? = null
    private var _fadeOutAnimation: ObjectAnimator? = null

    @MainThread
    constructor(container: ViewGroup) : super(container)

    override fun onProcessAttach(container: ViewGroup, view: View) {
        container.addView(view)
        // Starts from 0 unless a fade was running, e.g. a fade-out stopped at alpha 0.4 makes the
        // fade-in run from 0.4 to 1.
        val defaultAlpha = stopAllFadeInOutAnimations(0F)
        val windowInAnimation = ObjectAnimator.ofFloat(view, "alpha", defaultAlpha, 1F)
        windowInAnimation.duration = 250
        windowInAnimation.start()
        _fadeInAnimation = windowInAnimation
    }

    override fun onProcessDetach(container: ViewGroup, view: View) {
        // Starts from 1 for a fully shown view, or from the alpha an interrupted fade-in had
        // reached.
        val defaultAlpha = stopAllFadeInOutAnimations(1F)
        val windowOutAnimation = ObjectAnimator.ofFloat(view, "alpha", defaultAlpha, 0F)
        windowOutAnimation.duration = 250
        windowOutAnimation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (!isAttached()) {
                    container.removeView(view)
                }
            }
        })
        windowOutAnimation.start()
        _fadeOutAnimation = windowOutAnimation
    }

    /**
     * Pauses, strips listeners from and drops both animators and returns the alpha they were
     * showing. A fade-out from 1 paused at fraction 0.3 gives 0.7.
     */
    private fun stopAllFadeInOutAnimations(defaultAlpha: Float): Float {
        // 停止所有继续的动画
        var lassPlayFraction: Float = defaultAlpha
        _fadeInAnimation?.let {
            // Removing listeners first keeps a superseded fade-out from removing the view through
            // its end callback.
            it.removeAllListeners()
            it.pause()
            lassPlayFraction = it.animatedValue as Float
        }
        _fadeInAnimation = null
        _fadeOutAnimation?.let {
            it.removeAllListeners()
            it.pause()
            lassPlayFraction = it.animatedValue as Float
        }
        _fadeOutAnimation = null

        return lassPlayFraction
    }
}
