package com.pelnoren.chunk.controller.activity.users.home.header

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * First half of the header's flip: the view starts at startScale and is left at endScale, edge-on.
 * Its start is passed on to the manager's current listener with the whole set as the argument.
 */
internal class OverturnToBackgroundListener(
    private val view: View,
    private val endScale: Float,
    private val startScale: Float,
    private val manager: UserHomeHeaderManager
) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        // Reset so a set restarted mid-way begins from full width.
        view.scaleX = startScale
        manager.mOverturnBackgroundAnimation?.let {
            manager.currentAnimationListener?.onAnimationStart(it)
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        view.scaleX = endScale
    }
}
