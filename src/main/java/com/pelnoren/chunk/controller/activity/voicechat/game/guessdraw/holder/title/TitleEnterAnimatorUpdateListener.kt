/*
 * Scales the title and its description together while the title's enter animation runs. Each frame
 * maps the animator's fraction to elapsed time and picks the matching TitleScaleRange. Slot 0 of
 * that range's computed pair is applied to both axes of both views.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.title

import android.animation.ValueAnimator
import kotlin.math.roundToLong

class TitleEnterAnimatorUpdateListener(private val titleScaleAnimArray: Array<GuessDrawTitleHolder.TitleScaleRange>, private val holder: GuessDrawTitleHolder) : ValueAnimator.AnimatorUpdateListener {
    /**
     * This buffer is shared across frames and refilled by calculatePercent before each use.
     */
    private val titleScalePercent by lazy { FloatArray(2) }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // For example, a 600 ms duration at fraction 0.5 gives 300, which is compared against each
        // range's bounds.
        val animatorProgress = (animation.duration * animation.animatedFraction).roundToLong()
        // Apply the scale of the first range that contains the current progress
        for (scaleRange in titleScaleAnimArray) {
            // The check includes both ends. When nothing matches, both views keep their previous
            // scale.
            if (scaleRange.startProgress <= animatorProgress && scaleRange.finishProgress >= animatorProgress) {
                scaleRange.calculatePercent(titleScalePercent, animatorProgress)
                // A missing view is skipped through the safe call, and the other view is still
                // updated.
                holder.guessDrawTitle_tv_playTitle?.run {
                    this.scaleX = titleScalePercent[0]
                    this.scaleY = titleScalePercent[0]
                }
                holder.guessDrawTitle_tv_playTitleDesc?.run {
                    this.scaleX = titleScalePercent[0]
                    this.scaleY = titleScalePercent[0]
                }
                break
            }
        }
    }
}
