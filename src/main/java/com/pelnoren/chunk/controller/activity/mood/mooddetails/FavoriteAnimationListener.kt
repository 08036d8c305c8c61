/*
 * Keeps an ImageView on the heart drawable while an animation runs, setting the same resource when
 * the animation starts, ends or is cancelled.
 */
package com.pelnoren.chunk.controller.activity.mood.mooddetails

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.widget.ImageView

import com.pelnoren.party.R

internal class FavoriteAnimationListener(private val view: ImageView) : AnimatorListenerAdapter() {
    /**
     * Cancel resets the image too, so an interrupted animation leaves the view as a completed one
     * would.
     */
    override fun onAnimationCancel(animation: Animator) {
        super.onAnimationCancel(animation)
        view.setImageResource(R.drawable.mood_detail_comment_heart)
    }

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        view.setImageResource(R.drawable.mood_detail_comment_heart)
    }

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        view.setImageResource(R.drawable.mood_detail_comment_heart)
    }
}
