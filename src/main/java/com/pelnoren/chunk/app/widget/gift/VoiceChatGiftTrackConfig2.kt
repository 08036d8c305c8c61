/*
 * Holds millisecond timings and scale values for a gift track's animations: entering, number
 * scaling, the gift fly and its fade-out, the miss effects and dismissal. Each End value is
 * computed once, from the initial values, when the object is built, so later changes to a start
 * time or duration do not update it. The fly timings also feed the two interpolators, which read
 * this config when they are first accessed.
 */
package com.pelnoren.chunk.app.widget.gift

import android.view.animation.Interpolator

open class VoiceChatGiftTrackConfig2(val totalTime: Long = 5000L) {

    /**
     * 轨道入场
     */
    var trackEnterTime: Long = 0
    var trackEnterDuration: Long = 120
    var trackEnterEndTime: Long = trackEnterTime + trackEnterDuration

    /**
     * 礼物1数字按次逐个变大
     */
    var giftNumTime: Long = 120
    var giftNumDuration = 120
    var giftNumEndTime: Long = giftNumTime + giftNumDuration
    var giftNumStartScale = 1.8f
    var giftNumEndScale = 1f

    /**
     * 礼物1数字按次逐个变小，直至最终数字
     */
    var giftRateTime: Long = 240
    var giftRateDuration = 120
    var giftRateEndTime: Long = giftRateTime + giftRateDuration

    // 礼物特效就绪
    /**
     * 特效倍率逐次变大
     */
    var specialRateTime: Long = 360
    var specialRateDuration: Int = 120
    var specialRateEndTime: Long = specialRateTime + specialRateDuration
    var specialRateStartScale: Float = 1.8f
    var specialRateEndScale: Float = 1f

    /**
     * 播放礼物特效开始时间
     */
    var lottieTime: Long = 480

    /**
     * These four timings set both the transition duration and the interpolators' split point
     * between movement and fade-out.
     */
    var giftFlyStartTimeMillis: Long = 1000
    var giftFlyEndTimeMillis: Long = 2000
    var giftFlyFadeOutStartTimeMillis: Long = 2000
    var giftFlyFadeOutEndTimeMillis: Long = 2200

    /**
     * 进行特效倍率miss效果
     */
    var specialRateMissTime: Long = 2600
    var specialRateMissDuration = 200
    var specialRateMissEndTime: Long = specialRateMissTime + specialRateMissDuration

    /**
     * Unlike the fields around them, these are read-only.
     */
    val specialRateGiftFlyStartTimeMillis: Long = 3000
    val specialRateGiftFlyEndTimeMillis: Long = 4000
    val specialRateGiftFlyMissDuration: Long = 200
    val specialRateGiftFlyFadeOutStartTimeMillis: Long = 4000
    val specialRateGiftFlyFadeOutEndTimeMillis: Long = 4200
    /**
     * 入场倍率逐个变大
     */
    var specialRateNumEnterTime: Long = 960
    var specialRateNumEnterDuration: Int = 120
    var specialRateNumEnterEndTime: Long = specialRateNumEnterTime + specialRateNumEnterDuration
    var specialRateNumStartScale: Float = 1.8f
    var specialRateNumEndScale: Float = 1f
    /**
     * 进行特效倍率miss效果
     */
    var specialRateNumMissTime: Long = 2600
    var specialRateNumMissDuration = 200
    var specialRateNumMissEndTime: Long = specialRateNumMissTime + specialRateNumMissDuration

    var specialRateNumMissWithTranslationTime: Long = 2400
    var specialRateNumMissWithTranslationDuration = 400
    var specialRateNumMissEndWithTranslationEndTime: Long = specialRateNumMissWithTranslationTime + specialRateNumMissWithTranslationDuration
    /**
     * With the defaults this is 2200-1000 = 1200 ms. It is fixed at construction, while the lazy
     * interpolators below read whatever fly timings are set when they are first used.
     */
    val viewTransitionAnimatorDuration = giftFlyFadeOutEndTimeMillis - giftFlyStartTimeMillis
    /**
     * Created on first access from this config; its split point then stays fixed even if the fly
     * timings change later.
     */
    val viewTransitionAnimatorLayoutInterpolator: Interpolator by lazy {
        GiftTrackLayoutInterpolator(this)
    }
    val viewTransitionAnimatorAlphaInterpolator: Interpolator by lazy {
        GiftTrackAlphaInterpolator(this)
    }
    /**
     * 进行轨道整体消失
     */
    var giftRateDismissTime: Long = 4800
    var giftRateDismissDuration: Int = 200
    var giftRateDismissEndTime: Long = giftRateDismissTime + giftRateDismissDuration

    /**
     * Defaults to 5000-200 = 4800, so dismissal ends exactly at totalTime.
     */
    var dismissTime: Long = totalTime - 200
    var dismissDuration: Int = 200
    var dismissEndTime: Long = totalTime

    var specialRateNumStartAddTime: Long = 2800
    var specialRateNumStartAddDuration: Int = 200
    var specialRateNumStartAddEndTime: Long = specialRateNumStartAddTime + specialRateNumStartAddDuration

    /**
     * 特殊布局的间隔延时
     */
    var interval = 500

    /**
     * Adds the interval to totalTime; with the defaults this is 5000 + 500 = 5500 ms.
     */
    var totalDuration: Long = totalTime + interval

}
