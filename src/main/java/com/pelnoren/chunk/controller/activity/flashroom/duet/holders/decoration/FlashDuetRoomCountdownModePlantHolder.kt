/*
 * Shows the plant decoration beneath the container's other children while attached and, on detach,
 * fades it out before removing it. The base class uses onProvideRootView for the single inflated
 * view, then calls onProcessAttach and onProcessDetach. Between those calls the holder keeps the
 * current fade-out animator. Each call stops that animator first, so a detach that interrupts an
 * earlier fade starts from the alpha the view had reached.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.holders.decoration

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig
import com.pelnoren.chunk.controller.activity.flashroom.duet.holders.FlashDuetAlphaFadeInOutAnimationHolder
import com.pelnoren.party.R

/**
 * 描述: 倒计时模式下的绿植 <br>
 */
class FlashDuetRoomCountdownModePlantHolder(container: ViewGroup) : FlashDuetAlphaFadeInOutAnimationHolder(container) {

    /**
     * Inflated once with attachToRoot false, so the attach callback adds this same view to the
     * container itself.
     */
    private val _root: View = LayoutInflater.from(container.context).inflate(R.layout.part_flash_duet_plant_decoration, container, false)
    /**
     * Null before the first detach and after each attach; otherwise holds the running or paused
     * fade-out, so a later call can stop it and read its progress.
     */
    private var _fadeOutAnimation: ObjectAnimator? = null

    override fun onProvideRootView(): View {
        return _root
    }

    override fun onProcessAttach(container: ViewGroup, view: View) {
        // A fade-out still running from a detach is stopped, and the kept view is shown fully.
        stopAllFadeInOutAnimations(1f)
        // Dropping the paused animator makes the next detach start from full alpha rather than
        // from this stale fraction.
        _fadeOutAnimation = null
        view.alpha = 1f
        //添加到容器最底层
        container.addView(view, 0)
    }

    override fun onProcessDetach(container: ViewGroup, view: View) {
        //渐隐消失
        view.alpha = stopAllFadeInOutAnimations(1f)
        // Starts from the alpha left by an interrupted fade-out; for example, a previous fade
        // paused at fraction 0.4 gives a new fade from 0.6 to 0.
        val fadeOutAnimation = ObjectAnimator.ofFloat(view, "alpha", view.alpha, 0f)
        fadeOutAnimation.interpolator = FlashDuetRoomConfig.LayoutConfig.generateDecelerateInterpolator()
        // Waits 2000 ms and then fades over 2000 ms, so the view is removed about 4 s after
        // detach.
        fadeOutAnimation.startDelay = 2000L
        fadeOutAnimation.duration = 2000L
        fadeOutAnimation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // A reattach during the fade keeps the view in the container instead of removing
                // it.
                if (!isAttached()) {
                    container.removeView(view)
                }
            }
        })
        fadeOutAnimation.start()
        _fadeOutAnimation = fadeOutAnimation
    }

    /**
     * Pauses rather than cancels the stored fade-out and strips its listeners, so its end callback
     * cannot remove the view. Returns 1 minus its animatedFraction, or defaultAlpha when none is
     * stored.
     */
    private fun stopAllFadeInOutAnimations(defaultAlpha: Float): Float {
        var resultAlpha = defaultAlpha
        _fadeOutAnimation?.let {
            it.removeAllListeners()
            it.pause()
            resultAlpha = 1f - it.animatedFraction
        }
        return resultAlpha
    }
}
