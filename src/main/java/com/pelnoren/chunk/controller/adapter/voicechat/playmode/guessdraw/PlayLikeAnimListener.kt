package com.pelnoren.chunk.controller.adapter.voicechat.playmode.guessdraw

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Ends the like burst of a work row: the Lottie view is hidden and the listener removes itself, so
 * repeated likes do not stack listeners. A like or egg burst queued while this one ran is played
 * next, like first.
 */
class PlayLikeAnimListener(
    private val holder: GuessDrawWorkDetailAdapter.ViewHolder
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        val lottie = holder.guessDrawRoundResultHolderLavWorkLike
        lottie.removeAnimatorListener(this)
        lottie.visibility = View.INVISIBLE
        playQueuedAnim(holder)
    }

    override fun onAnimationCancel(animation: Animator) {
        holder.guessDrawRoundResultHolderLavWorkLike.removeAnimatorListener(this)
    }
}

/**
 * Shared by the like and egg listeners: clears the running flag and starts a queued burst, if any.
 */
internal fun playQueuedAnim(holder: GuessDrawWorkDetailAdapter.ViewHolder) {
    holder.isShowLottieAnim = false
    if (holder.isNeedShowLikeAnim) {
        holder.isNeedShowLikeAnim = false
        holder.playLikeAnim()
    } else if (holder.isNeedShowEggAnim) {
        holder.isNeedShowEggAnim = false
        holder.playEggAnim()
    }
}
