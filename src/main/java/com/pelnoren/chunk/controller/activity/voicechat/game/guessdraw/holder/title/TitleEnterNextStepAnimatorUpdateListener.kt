/*
 * Drives the scale of the title and its description while the next-step title animation plays.
 * Each update converts the fraction into elapsed time and finds the first TitleScaleRange covering
 * it. The first value of that range's result then goes to scaleX and scaleY of both views.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.title

import android.animation.ValueAnimator
import kotlin.math.roundToLong

class TitleEnterNextStepAnimatorUpdateListener(private val titleScaleAnimArray: Array<GuessDrawTitleHolder.TitleScaleRange>, private val holder: GuessDrawTitleHolder) : ValueAnimator.AnimatorUpdateListener {

    /**
     * This is a lazily created two-slot output array, reused by calculatePercent on every update.
     */
    private val titleScalePercent by lazy { FloatArray(2) }


    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Rounding to a Long matches the range bounds; for example, duration 400 at fraction
        // 0.1237 becomes 49.
        val animatorProgress = (animation.duration * animation.animatedFraction).roundToLong()
        // Apply the scale of the first range that contains the current progress
        for (scaleRange in titleScaleAnimArray) {
            // The start and finish bounds are both inclusive. With no covering range, neither view
            // is rescaled on this frame.
            if (scaleRange.startProgress <= animatorProgress && scaleRange.finishProgress >= animatorProgress) {
                scaleRange.calculatePercent(titleScalePercent, animatorProgress)
                holder.guessDrawTitle_tv_playTitle?.run {
                    this.scaleX = titleScalePercent[0]
                    this.scaleY = titleScalePercent[0]
                }
                // The description takes the same factor as the title, so the two grow and shrink
                // together.
                holder.guessDrawTitle_tv_playTitleDesc?.run {
                    this.scaleX = titleScalePercent[0]
                    this.scaleY = titleScalePercent[0]
                }
                break
            }
        }
    }
}
