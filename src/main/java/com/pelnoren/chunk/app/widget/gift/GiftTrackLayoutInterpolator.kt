/*
 * Maps animation progress so that movement eases fully to 1 before fade-out begins, then holds at
 * 1 for the rest.
 */
package com.pelnoren.chunk.app.widget.gift

import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Interpolator

/**
 * 在淡出开始前完成位移，之后保持在终点
 */
class GiftTrackLayoutInterpolator internal constructor(
    config: VoiceChatGiftTrackConfig2
) : Interpolator {
    private val percent =
        (config.giftFlyFadeOutStartTimeMillis - config.giftFlyStartTimeMillis).toFloat() / (config.giftFlyFadeOutEndTimeMillis - config.giftFlyStartTimeMillis)
    private val interpolator = AccelerateDecelerateInterpolator()
    override fun getInterpolation(input: Float): Float {
        return if (input < percent) {
            // Rescales progress into the span before fade-out; with the default split of 0.833, an
            // input of 0.5 is eased from 0.6.
            interpolator.getInterpolation(input / percent)
        } else {
            1f
        }
    }
}
