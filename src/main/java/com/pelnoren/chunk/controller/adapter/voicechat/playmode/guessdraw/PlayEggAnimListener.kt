package com.pelnoren.chunk.controller.adapter.voicechat.playmode.guessdraw

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Ends the egg burst of a work row; same rules as [PlayLikeAnimListener].
 */
class PlayEggAnimListener(
    private val holder: GuessDrawWorkDetailAdapter.ViewHolder
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        val lottie = holder.guessDrawRoundResultHolderLavWorkEgg
        lottie.removeAnimatorListener(this)
        lottie.visibility = View.INVISIBLE
        playQueuedAnim(holder)
    }

    override fun onAnimationCancel(animation: Animator) {
        holder.guessDrawRoundResultHolderLavWorkEgg.removeAnimatorListener(this)
    }
}
