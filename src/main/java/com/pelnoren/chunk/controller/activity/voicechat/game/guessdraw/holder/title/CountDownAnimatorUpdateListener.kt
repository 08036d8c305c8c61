/*
 * Scales the countdown text while a ValueAnimator runs. On each frame it turns the animated
 * fraction into elapsed time, finds the matching CountDownScaleRange and copies that range's
 * computed scale onto both axes of the holder's countdown view.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.title

import android.animation.ValueAnimator
import kotlin.math.roundToLong

class CountDownAnimatorUpdateListener(private val countDownScaleAnimArray: Array<GuessDrawTitleHolder.CountDownScaleRange>, private val holder: GuessDrawTitleHolder) : ValueAnimator.AnimatorUpdateListener {

    /**
     * This buffer is reused on every frame and filled by calculatePercent; only slot 0 is read
     * here.
     */
    private val countDownScalePercent by lazy { FloatArray(2) }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // This is elapsed time in the animator's duration units. For example, a 1000 ms duration
        // at fraction 0.2555 rounds to 256.
        val animatorProgress = (animation.duration * animation.animatedFraction).roundToLong()
        // Apply the scale of the first range that contains the current progress
        for (scaleRange in countDownScaleAnimArray) {
            // Both bounds are inclusive. If no range matches, the view keeps its last scale.
            if (scaleRange.startProgress <= animatorProgress && scaleRange.finishProgress >= animatorProgress) {
                scaleRange.calculatePercent(countDownScalePercent, animatorProgress)

                holder.guessDrawTitle_tv_playCountDown?.run {
                    this.scaleX = countDownScalePercent[0]
                    this.scaleY = countDownScalePercent[0]
                }
                break
            }
        }
    }
}
