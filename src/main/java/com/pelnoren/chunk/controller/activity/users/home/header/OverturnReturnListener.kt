package com.pelnoren.chunk.controller.activity.users.home.header

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Second half of the header's flip: while the view is still narrow (startScale) the Lottie content
 * is swapped to the manager's current animation id; at the end the view is set to endScale and
 * the manager's current listener gets the end.
 */
internal class OverturnReturnListener(
    private val view: View,
    private val endScale: Float,
    private val manager: UserHomeHeaderManager,
    private val startScale: Float
) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        view.scaleX = startScale
        manager.setLottieViewData(manager.currentAnimationId)
    }

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        view.scaleX = endScale
        // Tied to the second animator, so the caller hears the end only after the whole flip.
        manager.currentAnimationListener?.onAnimationEnd(animation)
    }
}
