/*
 * Shows a timed "partner found" sequence over the drawing canvas. A spotlight sweeps across the
 * seat positions, settles first on a random seat and then on the partner's seat, then a character
 * Lottie plays there and a found-partner label pops in, and everything fades out by
 * finishDisplayTimeMillis. performAttachToContainer decides whether there is enough server time
 * left, and animate builds one AnimatorSet through buildAnimation. The spotlight path comes from
 * buildSpotLightTranslationParams, which joins two randomly chosen route tables. On every frame,
 * updateSpotLightTranslation adds the layout-derived base offset to the animated offset and moves
 * both the spotlight (through the base-class callback) and the Lottie view.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.announce

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.widget.SpotLightView
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.GuessDrawMongoliaHolder
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.party.R
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.random.Random
import kotlin.ranges.coerceAtMost

/**
 * @Description: 你画我猜 公布搭档 动画 Holder
 *              剩余时间超过 minDuration 才能执行动画
 */
class GuessDrawAnnouncePartnerHolder(
    container: ViewGroup,
    private val seatNo: Int,
    private val randomSeatNo: Int,
    private val canvasSize: IntArray,
    private val spotLightAreaLocationAndSize: IntArray
) : GuessDrawMongoliaHolder(container) {
    /**
     * The three view references are filled in onCreateView. If any id lookup returns null,
     * buildAnimation returns null, and animate then dismisses the holder.
     */
    private var guessDrawAnnouncePartnerHolderSlvSpotLight: SpotLightView? = null
    private var guessDrawAnnouncePartnerHolderIvFoundPartner: View? = null
    private var guessDrawAnnouncePartnerHolderLavPartnerCharacterAnim: LottieAnimationView? = null

    /**
     * Receives the three one-shot start events from the AnimatorSet. It is read at the moment each
     * event fires, so it can be set after attaching.
     */
    var mIAnimationStartListener: IAnimationStartListener? = null

    /**
     * Remaining time in ms at which the whole 0–5080 ms spotlight timeline still fits. With less
     * time left, the start of the route is skipped by that shortfall (see movementRatio).
     */
    private val totallyMinDuration = 5920L
    /**
     * 2920 ms is the least remaining time for which the sequence is shown at all. Both
     * performAttachToContainer and buildAnimation compare against it.
     */
    private val minDuration = totallyMinDuration - 3000
    private var spotSizeRatio = 1.2f //探照灯大小比例
    /**
     * 90 * 1.2 / 136 ≈ 0.794, so the Lottie view is about 79% of the canvas size, while the
     * spotlight drawable is 120%.
     */
    private val partnerSizeRatio = 90 * spotSizeRatio / 136 //搭档动画相对画布的尺寸比例

    // 探照灯动画的平移量
    var spotLightAnimatedTranslationX = 0f
    var spotLightAnimatedTranslationY = 0f

    /**
     * Offset measured from layout in onViewCreated. The on-screen translation is always base +
     * animated, combined in updateSpotLightTranslation.
     */
    private var spotLightBaseTranslationX = 0f
    private var spotLightBaseTranslationY = 0f

    //探照灯translate Y轴最大可以偏移的距离
    var spotTranslateHeightMax = 0
    /**
     * Extra X shift for the Lottie view only. Seats 1–3 get 0. Higher seats get canvasWidth * (1.2
     * − 0.794); for a 300 px canvas that is about 122 px.
     */
    private var partnerBaseTranslationX = 0f
    // translate X轴最大可以偏移的距离
    var spotTranslateWidthMax = 0f

    /**
     * The set currently running. animate and performDetachFromContainer clear its listeners before
     * cancelling it, and mAnimationFinishListener compares against it so that only this set
     * dismisses the holder.
     */
    var mCurrentAnimation: Animator? = null

    init {
        // First estimates before layout. For a 1080 px wide device and a 300 px canvas, the X
        // range is 1080 − 360 = 720 px. The Y range is the spotlight area height (index 3) minus
        // the canvas height. onViewCreated overwrites both once the view is measured.
        spotTranslateWidthMax = 1f * DeviceConfig.deviceWidthPixels() - canvasSize[0] * spotSizeRatio
        spotTranslateHeightMax = spotLightAreaLocationAndSize[3] - canvasSize[1]
        // Seat numbers above 3 map to X percent 1 in buildSpotLightTranslationParams, so the
        // Lottie is pushed over by the size difference between the spotlight and the Lottie.
        partnerBaseTranslationX = if (seatNo <= 3) 0f else canvasSize[0] * (spotSizeRatio - partnerSizeRatio)
    }

    /**
     * Inflates the layout without attaching it. Attaching happens only in
     * performAttachToContainer, and only when enough time is left.
     */
    override fun onCreateView(container: ViewGroup): View? {
        return LayoutInflater.from(container.context).inflate(R.layout.part_guess_draw_announce_partner, container, false)
            ?.apply {
                guessDrawAnnouncePartnerHolderIvFoundPartner = findViewById(R.id.guessDrawAnnouncePartnerHolder_iv_foundPartner)
                // The spotlight drawable is the canvas width scaled by 1.2 and rounded. For a 300
                // px canvas that is 360 px.
                val spotLightAndCountDownSize = (canvasSize[0] * spotSizeRatio).roundToInt()

                guessDrawAnnouncePartnerHolderSlvSpotLight = findViewById<SpotLightView>(R.id.guessDrawAnnouncePartnerHolder_slv_spotLight)?.apply {
                    setSpotLightDrawableSize(spotLightAndCountDownSize)
                    // Passes the size and blurred drawable to the base-class callback. The
                    // fade-out end, the cancel path and the failed-attach path later call it with
                    // (0, null).
                    invokeSpotLightInitCallback(spotLightAndCountDownSize, ContextCompat.getDrawable(context, R.drawable.drawguess_img_vague_android))
                }

                guessDrawAnnouncePartnerHolderLavPartnerCharacterAnim = findViewById<LottieAnimationView>(
                    R.id.guessDrawAnnouncePartnerHolder_lav_partnerCharacterAnim
                )?.apply {
                    // The Lottie view is sized relative to the canvas. Its top margin puts its
                    // bottom edge a design_space_20 gap above the bottom of the spotlight-sized
                    // square. Example: spot 360, gap 20, height 238 gives a topMargin of 102.
                    layoutParams?.run {
                        this.width = (canvasSize[0] * partnerSizeRatio).roundToInt()
                        this.height = (canvasSize[1] * partnerSizeRatio).roundToInt()
                        if (this is ViewGroup.MarginLayoutParams) {
                            topMargin = spotLightAndCountDownSize - resources.getDimensionPixelSize(R.dimen.design_space_20) - this.height
                        }
                    }
                }
            }
    }

    /**
     * Base offsets depend on the spotlight's position in the window, so they are recomputed on
     * every layout change rather than once.
     */
    override fun onViewCreated(viewRoot: View) {
        // 初始位置需要在 layout 之后才能读取到，所以通过 OnLayoutChangeListener 来初始化
        guessDrawAnnouncePartnerHolderSlvSpotLight?.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            guessDrawAnnouncePartnerHolderSlvSpotLight?.run {
                val location = intArrayOf(0, 0)
                this.getLocationInWindow(location)
                // After layout, the X range comes from the view's real width minus the drawable
                // size, instead of the device width used in init.
                spotTranslateWidthMax = 1f * this.width - this.drawableSize
                spotTranslateHeightMax = spotLightAreaLocationAndSize[3] - canvasSize[1]
                //初始化translationY 转到canvas底部
                val valueY = spotLightAreaLocationAndSize[1] + canvasSize[1] * (1 + (spotSizeRatio - 1) / 2) - location[1] - this.drawableSize * 1f
                // Pushes an update only when a value changed, so repeated layout passes do not
                // re-emit the same translation.
                if (0f != spotLightBaseTranslationX || valueY != spotLightBaseTranslationY) {
                    spotLightBaseTranslationX = 0f
                    spotLightBaseTranslationY = valueY
                    updateSpotLightTranslation()
                }
            }
        }
    }

    /**
     * Remaining time is measured against the server clock, not the device clock, so every client
     * works from the same deadline.
     */
    override fun performAttachToContainer(container: ViewGroup, viewRoot: View, finishDisplayTimeMillis: Long) {
        val remainTimeMillis = finishDisplayTimeMillis - VoiceChatRoomConfig.provideServerTimeMillis()
        // Requires strictly more than 2920 ms here. buildAnimation re-checks with >= after its own
        // fresh clock read.
        if (remainTimeMillis > minDuration) {
            container.addView(viewRoot)
            animate(finishDisplayTimeMillis)
        } else {
            // Too little time: the spotlight is reset through the same callback the fade-out uses,
            // and the holder dismisses itself without ever being added.
            invokeSpotLightInitCallback(0, null)
            Log.e("动画执行失败", "performAttachToContainer: remainTimeMillis = $remainTimeMillis, minDuration = $minDuration  $this")
            dismiss()
        }
    }

    /**
     * Listeners are removed before cancel, so mAnimationFinishListener cannot call dismiss while
     * the view is being detached.
     */
    override fun performDetachFromContainer(container: ViewGroup, viewRoot: View) {
        mCurrentAnimation?.apply {
            removeAllListeners()
            cancel()
        }
        mCurrentAnimation = null
        container.removeView(viewRoot)
    }

    /**
     * Any earlier set is silenced and cancelled before a new one starts, so at most one sequence
     * drives the views. A null result from buildAnimation ends in dismiss.
     */
    private fun animate(finishDisplayTimeMillis: Long) {
        mCurrentAnimation?.apply {
            removeAllListeners()
            cancel()
        }
        mCurrentAnimation = null
        buildAnimation(finishDisplayTimeMillis)?.let {
            mCurrentAnimation = it
            it.addListener(mAnimationFinishListener)
            it.start()
        } ?: run {
            dismiss()
        }
    }

    /**
     * Builds one AnimatorSet. Every child's startDelay is counted from the set's start, so the
     * timeline is absolute: fade-in 0–160, movement from 160, label at 5240, and both fade-outs
     * ending exactly at remainTimeMillis.
     */
    private fun buildAnimation(finishDisplayTimeMillis: Long): AnimatorSet? {
        // The clock is read again because time has passed since the attach check. All delays below
        // use this value.
        val remainTimeMillis = finishDisplayTimeMillis - VoiceChatRoomConfig.provideServerTimeMillis()
        val spotLight = guessDrawAnnouncePartnerHolderSlvSpotLight ?: return null
        val partnerCharacterAnim = guessDrawAnnouncePartnerHolderLavPartnerCharacterAnim ?: return null
        val foundPartner = guessDrawAnnouncePartnerHolderIvFoundPartner ?: return null
        return if (remainTimeMillis >= minDuration) {
            AnimatorSet().apply {
                //探照灯平移参数
                val spotLightTranslationRanges = buildSpotLightTranslationParams(seatNo, randomSeatNo) ?: return null
                if (spotLightTranslationRanges.isEmpty()) return null

                // min(0, remaining − 5920). Example: remaining 7000 gives 0 and the full path
                // plays. Remaining 4920 gives −1000, so the first 1000 ms of the route are
                // skipped, and the movement and label timings are all pulled 1000 ms earlier.
                val movementRatio = 0L.coerceAtMost(remainTimeMillis - totallyMinDuration) // 剩余时间不足时为负值，跳过开头部分的平移

                val linearInterpolator = LinearInterpolator()
                // The character stays hidden until the spotlight reaches the partner seat. The
                // spotlight's visible strength is driven through invokeAlphaCallback, starting
                // from 0.
                partnerCharacterAnim.visibility = View.INVISIBLE
                spotLight.alpha = 0f
                invokeAlphaCallback(0f)
                // One two-slot buffer, X percent then Y percent, reused by every calculatePercent
                // call in this set to avoid allocating per frame.
                val spotLightTranslationPercent by lazy { FloatArray(2) }

                // The route position the movement starts from. It is 0 normally and up to 3000
                // when time is short, since remaining ≥ 2920 bounds movementRatio at −3000.
                val initialTimeProgress = 0 - movementRatio
                // 初始translation数据，取 initialTimeProgress 所在区间的位置
                for (spotLightTranslationRange in spotLightTranslationRanges) {
                    // Range bounds are inclusive on both ends. A progress value on a shared
                    // boundary matches the earlier range, because the loop stops at the first
                    // match.
                    if (spotLightTranslationRange.startProgress <= initialTimeProgress && spotLightTranslationRange.finishProgress >= initialTimeProgress) {
                        spotLightTranslationRange.calculatePercent(spotLightTranslationPercent, initialTimeProgress)
                        break
                    }
                }
                val spotLightX = spotLightTranslationPercent[0] * spotTranslateWidthMax
                val spotLightY = spotLightTranslationPercent[1] * spotTranslateHeightMax
                // Places the spotlight at its starting point before the set starts, so the fade-in
                // does not show it at a stale position.
                if (spotLightX != spotLightAnimatedTranslationX || spotLightY != spotLightAnimatedTranslationY) {
                    spotLightAnimatedTranslationX = spotLightX
                    spotLightAnimatedTranslationY = spotLightY
                    updateSpotLightTranslation()
                }
                // 探照灯 160 是alpha 渐显动画
                playTogether(ValueAnimator.ofFloat(0f, 0.6f).apply {
                    duration = 160L
                    addUpdateListener { slFadeIn ->
                        invokeAlphaCallback(slFadeIn.animatedValue as Float)
                    }
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationStart(animation: Animator) {
                            super.onAnimationStart(animation)
                            // Removes itself on first start, so onSpotLightAnimStart fires once.
                            // The update listener is separate and keeps running.
                            animation.removeAllListeners()
                            mIAnimationStartListener?.onSpotLightAnimStart()
                        }
                    })
                },
                    // 探照灯平移动画，剩余时间不足时 movementRatio 为负，平移时长相应缩短
                    ValueAnimator.ofFloat(0f, 1f).apply {
                        startDelay = 160L
                        // 5080 ms is the end of the route tables. With movementRatio −1000 the
                        // movement lasts 4080 ms but still ends at route time 5080.
                        duration = 5080 + movementRatio
                    }.apply {
                        addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                            // Kept per listener instance, so the Lottie is started once per set
                            // even though many frames pass the threshold.
                            private var hasStartLottie = false
                            override fun onAnimationUpdate(slAnimation: ValueAnimator) {
                                // Converts elapsed time back to route time. Example: duration 4080
                                // at fraction 0.5 gives 2040 − (−1000) = 3040 ms on the route.
                                val timeProgress = (slAnimation.duration * slAnimation.animatedFraction).roundToLong() - movementRatio
                                // 探照灯 translation 数据设置
                                for (spotLightTranslationRange in spotLightTranslationRanges) {
                                    if (spotLightTranslationRange.startProgress <= timeProgress && spotLightTranslationRange.finishProgress >= timeProgress) {
                                        spotLightTranslationRange.calculatePercent(spotLightTranslationPercent, timeProgress)
                                        val spotLightX = spotLightTranslationPercent[0] * spotTranslateWidthMax
                                        val spotLightY = spotLightTranslationPercent[1] * spotTranslateHeightMax
                                        if (spotLightX != spotLightAnimatedTranslationX || spotLightY != spotLightAnimatedTranslationY) {
                                            spotLightAnimatedTranslationX = spotLightX
                                            spotLightAnimatedTranslationY = spotLightY
                                            updateSpotLightTranslation()
                                        }
                                        break
                                    }
                                }
                                if (!hasStartLottie) {
                                    // 平移到搭档座位后开始播放lottie
                                    if (timeProgress >= 4280L) {
                                        hasStartLottie = true
                                        partnerCharacterAnim.visibility = View.VISIBLE
                                        partnerCharacterAnim.playAnimation()
                                        mIAnimationStartListener?.onPartnerWorkLottieAnimStart()
                                    }
                                }
                            }
                        })
                        // 结束时锁定为最后一个区间的translation数据
                        addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                super.onAnimationEnd(animation)
                                // Frames rarely land exactly on the final fraction, so the
                                // spotlight is snapped to the finish of the last range. That is
                                // always the partner-seat hold, ending at 5080.
                                val lastSpotLightTranslationRange = spotLightTranslationRanges.last()
                                with(lastSpotLightTranslationRange) {
                                    calculatePercent(spotLightTranslationPercent, finishProgress)
                                    val spotLightX = spotLightTranslationPercent[0] * spotTranslateWidthMax
                                    val spotLightY = spotLightTranslationPercent[1] * spotTranslateHeightMax
                                    if (spotLightX != spotLightAnimatedTranslationX || spotLightY != spotLightAnimatedTranslationY) {
                                        spotLightAnimatedTranslationX = spotLightX
                                        spotLightAnimatedTranslationY = spotLightY
                                        updateSpotLightTranslation()
                                    }
                                }
                            }
                        })
                    },
                    // 探照灯 结束 140 是alpha 渐隐动画
                    ValueAnimator.ofFloat(1f, 0f).apply {
                        addUpdateListener { slFadeOut ->
                            val alpha = 1f - slFadeOut.animatedFraction
                            invokeAlphaCallback(alpha * 0.6f)
                            partnerCharacterAnim.alpha = alpha
                        }
                        addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                super.onAnimationEnd(animation)
                                // Both end and cancel reset the spotlight through the callback, so
                                // detaching mid-fade leaves no spotlight drawn.
                                invokeSpotLightInitCallback(0, null)
                            }

                            override fun onAnimationCancel(animation: Animator) {
                                super.onAnimationCancel(animation)
                                invokeSpotLightInitCallback(0, null)
                            }
                        })
                        duration = 140L
                        // remainTimeMillis minus 140 makes this animator finish exactly at
                        // finishDisplayTimeMillis as read by buildAnimation.
                        startDelay = remainTimeMillis - duration // 倒数140
                    },
                    //已找到TA（alpha渐显 240)
                    ObjectAnimator.ofFloat(foundPartner, "alpha", 0f, 1f).apply {
                        foundPartner.run {
                            alpha = 0f
                            scaleX = 0f
                            scaleY = 0f
                        }
                        duration = 240L
                        // 5240 = 160 ms fade-in + 5080 ms movement, so the label starts when the
                        // spotlight settles. It shifts with movementRatio like the movement
                        // itself.
                        startDelay = 5240L + movementRatio
                        addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationStart(animation: Animator) {
                                super.onAnimationStart(animation)
                                mIAnimationStartListener?.onFindPartnerTextAnimStart()

                                // Removing itself after notifying makes onFindPartnerTextAnimStart
                                // fire once.
                                animation.removeAllListeners()
                            }
                        })
                    },
                    // 已找到TA（放大 240)
                    ObjectAnimator.ofPropertyValuesHolder(foundPartner,
                        PropertyValuesHolder
                            .ofFloat("scaleX", 0f, 1.08f),
                        PropertyValuesHolder
                            .ofFloat("scaleY", 0f, 1.08f))
                        .apply {
                            duration = 240L
                            interpolator = linearInterpolator
                            // Runs alongside the alpha fade-in with the same delay and length,
                            // growing the label from 0 to a 1.08 overshoot.
                            startDelay = 5240L + movementRatio
                        },
                    // 已找到TA（缩放：1.08, 0.9, 1)
                    ObjectAnimator.ofPropertyValuesHolder(foundPartner,
                        PropertyValuesHolder.ofFloat("scaleX", 1.08f, 0.9f, 1f),
                        PropertyValuesHolder.ofFloat("scaleY", 1.08f, 0.9f, 1f)
                    ).apply {
                        // Starts right after the 240 ms grow, and settles 1.08 → 0.9 → 1 over 400
                        // ms with a linear interpolator.
                        startDelay = 5240L + 240L + movementRatio
                        interpolator = linearInterpolator
                        duration = 400L
                    },
                    // 已找到TA（alpha渐隐 240)
                    ObjectAnimator.ofFloat(foundPartner,
                        "alpha",
                        1f,
                        0f).apply {
                        duration = 240L
                        // Fades the label in the last 240 ms before the deadline, ending with the
                        // spotlight fade-out.
                        startDelay = remainTimeMillis - duration
                    },
                )
            }
        } else {
            // The caller's null check in animate also calls dismiss after this one.
            Log.e("动画执行失败", "buildAnimation: remainTimeMillis = $remainTimeMillis, minDuration = $minDuration  $this")
            dismiss()
            null
        }
    }

    /**
     * 更新探照灯和主动画 为坐标数据
     */
    fun updateSpotLightTranslation() {
        val spotLightX = spotLightBaseTranslationX + spotLightAnimatedTranslationX
        val spotLightY = spotLightBaseTranslationY + spotLightAnimatedTranslationY
        invokeTranslationCallback(spotLightX, spotLightY)
        guessDrawAnnouncePartnerHolderLavPartnerCharacterAnim?.run {
            // Follows the spotlight, plus the seat-dependent X shift computed in init.
            translationX = spotLightX + partnerBaseTranslationX
            translationY = spotLightY
        }
    }

    /**
     * Shared by every set animate starts. The equality check means a set that ends after being
     * replaced, or after detach cleared mCurrentAnimation, does not dismiss the holder.
     */
    private val mAnimationFinishListener by lazy {
        object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animation.removeAllListeners()
                if (animation == mCurrentAnimation) {
                    dismiss()
                }
            }
        }
    }

    /**
     * 根据搭档座位和随机座位，两次随机选取平移路线，返回拼接后的translation区间数据
     * @param seatNo Int 搭档的座位
     * @param randomSeatNo Int 随机停留的座位
     * @return Array<SpotLightTranslationRange>? 前后两段拼接的translation区间数据
     */
    private fun buildSpotLightTranslationParams(seatNo: Int, randomSeatNo: Int): Array<SpotLightTranslationRange>? {
        // Y percents for the middle seat row. Example: area height 1200 and canvas height 300 give
        // valueY 150; with a Y range of 900 the tap is (150 + 300) / 900 = 0.5.
        val valueY = (spotLightAreaLocationAndSize[3] - canvasSize[1] * 3) / 2f
        val PARTNER_TAP_Y = (valueY + canvasSize[1]) / spotTranslateHeightMax
        val RANDOM_TAP_Y = (canvasSize[1] + valueY) / spotTranslateHeightMax
        // 各座位对应的探照灯停留位置（X、Y 百分比）
        val (randomSeatXPercent, randomSeatYPercent) = when (randomSeatNo) {
            2 -> 0f to RANDOM_TAP_Y
            3 -> 0f to 1f
            4 -> 1f to 0f
            5 -> 1f to PARTNER_TAP_Y
            6 -> 1f to 1f
            else -> 0f to 0f
        }
        val (seatXPercent, seatYPercent) = when (seatNo) {
            2 -> 0f to RANDOM_TAP_Y
            3 -> 0f to 1f
            4 -> 1f to 0f
            5 -> 1f to PARTNER_TAP_Y
            6 -> 1f to 1f
            else -> 0f to 0f
        }
        // The extra pairs are the fixed seat points in parameter order: seat1 (0,0), seat2
        // (0,mid), seat3 (0,1), the partner seat, seat4 (1,0), seat6 (1,1), seat5 (1,mid).
        // Argument order must follow the parameter list.
        val seatRanges1 = spotLightTranslationRanges(
                randomSeatXPercent, randomSeatYPercent,
                0f, 0f,
                0f, RANDOM_TAP_Y,
                0f, 1f,
                seatXPercent, seatYPercent,
                1f, 0f,
                1f, 1f,
                1f, PARTNER_TAP_Y,
                Random.nextInt(6) + 1
            ) ?: return null
        val seatRanges2 = spotLightTranslationRanges(
                randomSeatXPercent, randomSeatYPercent,
                0f, 0f,
                0f, RANDOM_TAP_Y,
                0f, 1f,
                seatXPercent, seatYPercent,
                1f, 0f,
                1f, 1f,
                1f, PARTNER_TAP_Y,
                Random.nextInt(6) + 7
            ) ?: return null
        if (seatRanges1.isEmpty() || seatRanges2.isEmpty()) return null
        // The halves meet at 2120 ms, giving one contiguous table from 0 to 5080 that
        // buildAnimation searches in order.
        return seatRanges1 + seatRanges2
    }

    /**
     * 按路线序号返回探照灯的平移区间
     * 1-6：前半段（0-2120ms），最终停在随机座位
     * 7-12：后半段（2120-5080ms），最终停在搭档座位
     */
    private fun spotLightTranslationRanges(
        randomSeatFinishXPercent: Float,
        randomSeatFinishYPercent: Float,
        finishXPercentSeat1: Float,
        finishYPercentSeat1: Float,
        finishXPercentSeat2: Float,
        finishYPercentSeat2: Float,
        finishXPercentSeat3: Float,
        finishYPercentSeat3: Float,
        partnerSeatFinishXPercent: Float,
        partnerSeatFinishYPercent: Float,
        finishXPercentSeat4: Float,
        finishYPercentSeat4: Float,
        finishXPercentSeat6: Float,
        finishYPercentSeat6: Float,
        finishXPercentSeat5: Float,
        finishYPercentSeat5: Float,
        index: Int
    ): Array<SpotLightTranslationRange>? {
        return when (index) {
            // Every first-half route has five 240 ms wander steps, a 120 ms move from centre (0.5,
            // 0.5) to the random seat, and an 800 ms hold there until 2120.
            1 -> arrayOf(
                SpotLightTranslationRange(0L, 240L, 0.8f, 0.8f, 0.6f, 0.1f),
                SpotLightTranslationRange(240L, 480L, 0.6f, 0.1f, 0.3f, 0.2f),
                SpotLightTranslationRange(480L, 720L, 0.3f, 0.2f, 0.7f, 0.4f),
                SpotLightTranslationRange(720L, 960L, 0.7f, 0.4f, 0.8f, 0.9f),
                SpotLightTranslationRange(960L, 1200L, 0.8f, 0.9f, 0.5f, 0.5f),
                SpotLightTranslationRange(1200L, 1320L, 0.5f, 0.5f, randomSeatFinishXPercent, randomSeatFinishYPercent),
                SpotLightTranslationRange(1320L, 2120L, randomSeatFinishXPercent, randomSeatFinishYPercent, randomSeatFinishXPercent, randomSeatFinishYPercent)
            )
            2 -> arrayOf(
                SpotLightTranslationRange(0L, 240L, 0f, 0.9f, 0.5f, 0.9f),
                SpotLightTranslationRange(240L, 480L, 0.5f, 0.9f, 0.8f, 0.5f),
                SpotLightTranslationRange(480L, 720L, 0.8f, 0.5f, 1f, 0.9f),
                SpotLightTranslationRange(720L, 960L, 1f, 0.9f, 0.8f, 0.5f),
                SpotLightTranslationRange(960L, 1200L, 0.8f, 0.5f, 0.5f, 0.5f),
                SpotLightTranslationRange(1200L, 1320L, 0.5f, 0.5f, randomSeatFinishXPercent, randomSeatFinishYPercent),
                SpotLightTranslationRange(1320L, 2120L, randomSeatFinishXPercent, randomSeatFinishYPercent, randomSeatFinishXPercent, randomSeatFinishYPercent)
            )
            // Route 3 passes through seat 1's point, so its path changes with the measured Y range
            // only through the random-seat target.
            3 -> arrayOf(
                SpotLightTranslationRange(0L, 240L, 0.5f, 0.5f, finishXPercentSeat1, finishYPercentSeat1),
                SpotLightTranslationRange(240L, 480L, finishXPercentSeat1, finishYPercentSeat1, 0.8f, 0.1f),
                SpotLightTranslationRange(480L, 720L, 0.8f, 0.1f, 0.1f, 0.1f),
                SpotLightTranslationRange(720L, 960L, 0.1f, 0.1f, 0.4f, 0.6f),
                SpotLightTranslationRange(960L, 1200L, 0.4f, 0.6f, 0.5f, 0.5f),
                SpotLightTranslationRange(1200L, 1320L, 0.5f, 0.5f, randomSeatFinishXPercent, randomSeatFinishYPercent),
                SpotLightTranslationRange(1320L, 2120L, randomSeatFinishXPercent, randomSeatFinishYPercent, randomSeatFinishXPercent, randomSeatFinishYPercent)
            )
            4 -> arrayOf(
                SpotLightTranslationRange(0L, 240L, 0.1f, 1f, 1f, 1f),
                SpotLightTranslationRange(240L, 480L, 1f, 1f, 0.9f, 0.5f),
                SpotLightTranslationRange(480L, 720L, 0.9f, 0.5f, 0.9f, 0.1f),
                SpotLightTranslationRange(720L, 960L, 0.9f, 0.1f, 1f, 0.2f),
                SpotLightTranslationRange(960L, 1200L, 1f, 0.2f, 0.5f, 0.5f),
                SpotLightTranslationRange(1200L, 1320L, 0.5f, 0.5f, randomSeatFinishXPercent, randomSeatFinishYPercent),
                SpotLightTranslationRange(1320L, 2120L, randomSeatFinishXPercent, randomSeatFinishYPercent, randomSeatFinishXPercent, randomSeatFinishYPercent)
            )
            5 -> arrayOf(
                SpotLightTranslationRange(0L, 240L, 0.2f, 0.7f, 1f, 0f),
                SpotLightTranslationRange(240L, 480L, 1f, 0f, 0.5f, 0.5f),
                SpotLightTranslationRange(480L, 720L, 0.5f, 0.5f, finishXPercentSeat1, finishYPercentSeat1),
                SpotLightTranslationRange(720L, 960L, finishXPercentSeat1, finishYPercentSeat1, 0f, 0.8f),
                SpotLightTranslationRange(960L, 1200L, 0f, 0.8f, 0.5f, 0.5f),
                SpotLightTranslationRange(1200L, 1320L, 0.5f, 0.5f, randomSeatFinishXPercent, randomSeatFinishYPercent),
                SpotLightTranslationRange(1320L, 2120L, randomSeatFinishXPercent, randomSeatFinishYPercent, randomSeatFinishXPercent, randomSeatFinishYPercent)
            )
            // Route 6 shares its first two ranges with route 1, then passes seat 2 and seat 3.
            6 -> arrayOf(
                SpotLightTranslationRange(0L, 240L, 0.8f, 0.8f, 0.6f, 0.1f),
                SpotLightTranslationRange(240L, 480L, 0.6f, 0.1f, 0.3f, 0.2f),
                SpotLightTranslationRange(480L, 720L, 0.3f, 0.2f, finishXPercentSeat2, finishYPercentSeat2),
                SpotLightTranslationRange(720L, 960L, finishXPercentSeat2, finishYPercentSeat2, finishXPercentSeat3, finishYPercentSeat3),
                SpotLightTranslationRange(960L, 1200L, finishXPercentSeat3, finishYPercentSeat3, 0.5f, 0.5f),
                SpotLightTranslationRange(1200L, 1320L, 0.5f, 0.5f, randomSeatFinishXPercent, randomSeatFinishYPercent),
                SpotLightTranslationRange(1320L, 2120L, randomSeatFinishXPercent, randomSeatFinishYPercent, randomSeatFinishXPercent, randomSeatFinishYPercent)
            )
            // Every second-half route begins with an 1100 ms move from the random seat, wanders
            // until 4160, then moves to the partner seat over 120 ms and holds it from 4280 to
            // 5080.
            7 -> arrayOf(
                SpotLightTranslationRange(2120L, 3220L, randomSeatFinishXPercent, randomSeatFinishYPercent, finishXPercentSeat2, finishYPercentSeat2),
                SpotLightTranslationRange(3220L, 3460L, finishXPercentSeat2, finishYPercentSeat2, 0.4f, 0.6f),
                SpotLightTranslationRange(3460L, 3680L, 0.4f, 0.6f, 1f, 1f),
                SpotLightTranslationRange(3680L, 3920L, 1f, 1f, 0.1f, 0.5f),
                SpotLightTranslationRange(3920L, 4160L, 0.1f, 0.5f, 0.5f, 0.5f),
                SpotLightTranslationRange(4160L, 4280L, 0.5f, 0.5f, partnerSeatFinishXPercent, partnerSeatFinishYPercent),
                SpotLightTranslationRange(4280L, 5080L, partnerSeatFinishXPercent, partnerSeatFinishYPercent, partnerSeatFinishXPercent, partnerSeatFinishYPercent)
            )
            8 -> arrayOf(
                SpotLightTranslationRange(2120L, 3220L, randomSeatFinishXPercent, randomSeatFinishYPercent, finishXPercentSeat1, finishYPercentSeat1),
                SpotLightTranslationRange(3220L, 3460L, finishXPercentSeat1, finishYPercentSeat1, 0f, 0.5f),
                SpotLightTranslationRange(3460L, 3680L, 0f, 0.5f, 0.4f, 0.1f),
                SpotLightTranslationRange(3680L, 3920L, 0.4f, 0.1f, finishXPercentSeat2, finishYPercentSeat2),
                SpotLightTranslationRange(3920L, 4160L, finishXPercentSeat2, finishYPercentSeat2, 0.5f, 0.5f),
                SpotLightTranslationRange(4160L, 4280L, 0.5f, 0.5f, partnerSeatFinishXPercent, partnerSeatFinishYPercent),
                SpotLightTranslationRange(4280L, 5080L, partnerSeatFinishXPercent, partnerSeatFinishYPercent, partnerSeatFinishXPercent, partnerSeatFinishYPercent)
            )
            9 -> arrayOf(
                SpotLightTranslationRange(2120L, 3220L, randomSeatFinishXPercent, randomSeatFinishYPercent, finishXPercentSeat4, finishYPercentSeat4),
                SpotLightTranslationRange(3220L, 3460L, finishXPercentSeat4, finishYPercentSeat4, 0.1f, 0.1f),
                SpotLightTranslationRange(3460L, 3680L, 0.1f, 0.1f, finishXPercentSeat2, finishYPercentSeat2),
                SpotLightTranslationRange(3680L, 3920L, finishXPercentSeat2, finishYPercentSeat2, 1f, 0.9f),
                SpotLightTranslationRange(3920L, 4160L, 1f, 0.9f, 0.5f, 0.5f),
                SpotLightTranslationRange(4160L, 4280L, 0.5f, 0.5f, partnerSeatFinishXPercent, partnerSeatFinishYPercent),
                SpotLightTranslationRange(4280L, 5080L, partnerSeatFinishXPercent, partnerSeatFinishYPercent, partnerSeatFinishXPercent, partnerSeatFinishYPercent)
            )
            // Unlike the other second-half routes, route 10 approaches the partner seat from (0.8,
            // 0) rather than from the centre.
            10 -> arrayOf(
                SpotLightTranslationRange(2120L, 3220L, randomSeatFinishXPercent, randomSeatFinishYPercent, finishXPercentSeat6, finishYPercentSeat6),
                SpotLightTranslationRange(3220L, 3460L, finishXPercentSeat6, finishYPercentSeat6, 0.9f, 0.5f),
                SpotLightTranslationRange(3460L, 3680L, 0.9f, 0.5f, 0.8f, 0f),
                SpotLightTranslationRange(3680L, 3920L, 0.8f, 0f, 0.9f, 0.5f),
                SpotLightTranslationRange(3920L, 4160L, 0.9f, 0.5f, 0.8f, 0f),
                SpotLightTranslationRange(4160L, 4280L, 0.8f, 0f, partnerSeatFinishXPercent, partnerSeatFinishYPercent),
                SpotLightTranslationRange(4280L, 5080L, partnerSeatFinishXPercent, partnerSeatFinishYPercent, partnerSeatFinishXPercent, partnerSeatFinishYPercent)
            )
            11 -> arrayOf(
                SpotLightTranslationRange(2120L, 3220L, randomSeatFinishXPercent, randomSeatFinishYPercent, finishXPercentSeat5, finishYPercentSeat5),
                SpotLightTranslationRange(3220L, 3460L, finishXPercentSeat5, finishYPercentSeat5, 1f, 0f),
                SpotLightTranslationRange(3460L, 3680L, 1f, 0f, 0.1f, 0.6f),
                SpotLightTranslationRange(3680L, 3920L, 0.1f, 0.6f, 0.9f, 0.5f),
                SpotLightTranslationRange(3920L, 4160L, 0.9f, 0.5f, 0.5f, 0.5f),
                SpotLightTranslationRange(4160L, 4280L, 0.5f, 0.5f, partnerSeatFinishXPercent, partnerSeatFinishYPercent),
                SpotLightTranslationRange(4280L, 5080L, partnerSeatFinishXPercent, partnerSeatFinishYPercent, partnerSeatFinishXPercent, partnerSeatFinishYPercent)
            )
            // Routes 11 and 12 both head to seat 5 first, then differ only in their wander points.
            12 -> arrayOf(
                SpotLightTranslationRange(2120L, 3220L, randomSeatFinishXPercent, randomSeatFinishYPercent, finishXPercentSeat5, finishYPercentSeat5),
                SpotLightTranslationRange(3220L, 3460L, finishXPercentSeat5, finishYPercentSeat5, 0f, 0f),
                SpotLightTranslationRange(3460L, 3680L, 0f, 0f, 0.7f, 0.6f),
                SpotLightTranslationRange(3680L, 3920L, 0.7f, 0.6f, 0.1f, 0.6f),
                SpotLightTranslationRange(3920L, 4160L, 0.1f, 0.6f, 0.5f, 0.5f),
                SpotLightTranslationRange(4160L, 4280L, 0.5f, 0.5f, partnerSeatFinishXPercent, partnerSeatFinishYPercent),
                SpotLightTranslationRange(4280L, 5080L, partnerSeatFinishXPercent, partnerSeatFinishYPercent, partnerSeatFinishXPercent, partnerSeatFinishYPercent)
            )
            else -> null
        }
    }

    /**
     * Same effect as assigning mIAnimationStartListener directly.
     */
    fun setIAnimationStartListener(listener: IAnimationStartListener) {
        mIAnimationStartListener = listener
    }

    /**
     * Each method fires at most once per built set: spotlight fade-in start, label fade-in start,
     * and Lottie start at route time 4280.
     */
    interface IAnimationStartListener {
        fun onSpotLightAnimStart()
        fun onFindPartnerTextAnimStart()
        fun onPartnerWorkLottieAnimStart()
    }
}
