/*
 * Maps animation progress to an alpha fraction that stays 0 until the fade-out point, then eases
 * from 0 to 1.
 */
package com.pelnoren.chunk.app.widget.gift

import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Interpolator

/**
 * 淡出开始前保持为0，之后在剩余区间内变化
 */
class GiftTrackAlphaInterpolator internal constructor(
    config: VoiceChatGiftTrackConfig2
) : Interpolator {
    /**
     * With the default timings this is (2000-1000)/(2200-1000) ≈ 0.833, so an input of 0.9 is
     * eased from (0.9-0.833)/0.167 ≈ 0.4.
     */
    private val percent =
        (config.giftFlyFadeOutStartTimeMillis - config.giftFlyStartTimeMillis).toFloat() / (config.giftFlyFadeOutEndTimeMillis - config.giftFlyStartTimeMillis)
    private val remainRange = 1 - percent
    private val interpolator = AccelerateDecelerateInterpolator()
    override fun getInterpolation(input: Float): Float {
        return if (input <= percent) {
            0f
        } else {
            interpolator.getInterpolation((input - percent) / remainRange)
        }
    }
}
