/*
 * Cleans up after the random-seat animation. When the animator ends, it removes its own listeners
 * and update listeners, then takes each temporary avatar view out of its parent.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.member

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.ViewGroup

import com.pelnoren.chunk.app.widget.PendantAvatarView

class PlayRandomSeatsEndListener(
    private val animationAvatars: Array<PendantAvatarView>
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        animation.removeAllListeners()
        if (animation is ValueAnimator) {
            animation.removeAllUpdateListeners()
        }
        animationAvatars.forEach {
            // Avatars that have no parent, or whose parent is not a ViewGroup, are left untouched.
            it.parent?.let { parent -> if (parent is ViewGroup) parent.removeView(it) }
        }
    }
}
