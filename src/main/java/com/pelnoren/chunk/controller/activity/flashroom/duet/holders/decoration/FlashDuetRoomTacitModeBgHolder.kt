/*
 * Slides the tacit-mode background up into place while fading it in, behind the container's other
 * children, and removes it at once on detach. Attach cancels any earlier fade-in before building a
 * new one, so one animator at a time drives the view's alpha and translationY.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.holders.decoration

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig
import com.pelnoren.chunk.controller.activity.flashroom.duet.holders.AbsFlashDuetRoomHolder
import com.pelnoren.party.R

/**
 * 描述: 默契模式下的背景 <br>
 */
class FlashDuetRoomTacitModeBgHolder(container: ViewGroup) : AbsFlashDuetRoomHolder(container) {

    private val _root: View = LayoutInflater.from(container.context).inflate(R.layout.part_flash_duet_room_tacit_mode_bg, container, false)
    private var _fadeInAnimation: ObjectAnimator? = null

    override fun onProvideRootView(): View {
        return _root
    }

    override fun onProcessAttach(container: ViewGroup, view: View) {
        container.addView(view, 0)
        // Listeners are removed before cancel, so nothing reacts to the cancelled run.
        stopAllFadeInOutAnimations()
        // Set before starting, so the view stays hidden and 100 px lower during the 2000 ms start
        // delay; the animator then brings it to alpha 1 and offset 0 over the next 2000 ms.
        view.translationY = 100f
        view.alpha = 0f
        _fadeInAnimation = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f),
                PropertyValuesHolder.ofFloat("translationY", 100f, 0f))
        _fadeInAnimation?.interpolator = FlashDuetRoomConfig.LayoutConfig.generateEmphasizedInterpolator()
        _fadeInAnimation?.startDelay = 2000L
        _fadeInAnimation?.duration = 2000L
        _fadeInAnimation?.start()
    }

    override fun onProcessDetach(container: ViewGroup, view: View) {
        container.removeView(view)
    }

    private fun stopAllFadeInOutAnimations() {
        _fadeInAnimation?.let {
            it.removeAllListeners()
            it.cancel()
        }
    }
}
