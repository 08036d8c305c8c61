/*
 * Animator listener for the no-card hint. It shows the hint when the animation starts. When the
 * animation ends, it clears the area holder's fade-in reference, but only if that reference still
 * points at the finished animator.
 */
package com.pelnoren.chunk.game.sharkbite.holder.handcard

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

import com.pelnoren.chunk.app.base.BaseTextView

/**
 * 已出完牌标签的动画监听器
 */
class NoCardHintFadeListener(private val noCardHint: BaseTextView, private val areaHolder: SharkBiteHandCardsAreaHolder): AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        noCardHint.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animator) {
        // The identity check leaves the field alone if a different fade-in animator has since been
        // stored there.
        if (animation == areaHolder._noCardFadeIn) {
            areaHolder._noCardFadeIn = null
        }
    }
}
