package com.pelnoren.chunk.controller.adapter.voicechat.playmode.guessdraw

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.pelnoren.chunk.model.voicechat.guessdraw.work.VoiceChatGuessDrawWorkEntity

/**
 * Drives the word reveal of the user's own work: the word is shown as the flip starts, and when it
 * ends the rate panel appears (only while the work is not rated yet) and the adapter's listener is
 * told, so the review style can be shown.
 */
class PublishAnimListener(
    private val holder: GuessDrawWorkDetailAdapter.ViewHolder,
    private val word: String?,
    private val adapter: GuessDrawWorkDetailAdapter,
    private val itemData: VoiceChatGuessDrawWorkEntity
) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        holder.guessDrawRoundResultHolderTvSubjectName.text = word
    }

    override fun onAnimationEnd(animation: Animator) {
        holder.guessDrawRoundResultHolderClSubjectEvaluate.visibility =
            if (itemData.getEvaluation() == null) View.VISIBLE else View.INVISIBLE
        adapter.onShowReviewStyleListener?.onShowReviewStyle(itemData.getWordId(), itemData.getSeatNo())
    }
}
