/*
 * Shows one gift event in a voice chat room as an animated track: a body slides in from the left
 * with sender, receiver, gift image and count, then optional multiplier views and a
 * special-multiplier badge with a Lottie effect appear, and everything fades out. A caller binds
 * one gift with bindData and then calls startIntoAnim. A single linear ValueAnimator supplies
 * elapsed milliseconds, and the update listener turns that time into translation, alpha and scale
 * for each child through calculateValue, using config timings and per-millisecond speeds
 * precomputed in init and calculateParam. At configured moments it hands gift images to
 * flyTargetLocationProvider. When the animator ends, finishRunnable runs and reset hides the view
 * for reuse; clearAnim and cancelAnim stop playback early.
 */
package com.pelnoren.chunk.app.widget.gift

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.AssetManager
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager
import com.pelnoren.chunk.app.tools.hint.animation.listeners.EffectAnimationListener
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.VoiceChatSendGiftEntity
import com.pelnoren.party.R
import kotlin.math.abs

/**
 * Instances are rebound and replayed: bindData sets the content, startIntoAnim plays it, and reset
 * or clearAnim return the view to an invisible state ready for the next gift.
 */
class VoiceChatGiftTrackView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * 每毫秒位移像素
     */
    private var trackSpeed = 0f

    /**
     * 每毫秒缩放值变化量
     */
    private var giftNumScaleSpeed = 0f
    /**
     * Like the two speeds above, these are per-millisecond rates: the change of a property divided
     * by the config duration of its phase. calculateValue applies them as startValue + elapsed *
     * speed. init fills most of them once, and calculateParam refreshes the special-rate ones on
     * every start.
     */
    private var giftRateTranslationSpeed = 0f
    private var giftRateAlphaSpeed = 0f
    private var specialRateScaleSpeed = 0f
    private var specialNumScaleSpeed = 0f
    private var specialNumAlphaSpeed = 0f
    private var dismissSpeed = 0f
    private var specialRateDismissTranslationSpeed = 0f
    /**
     * Negative offset that puts the track body fully past the left edge. It is computed in init
     * and applied in onAnimationStart so the first frame does not flash the body at its laid-out
     * position.
     */
    private var trackStartX = 0f
    /**
     * Start offset of the rate layout, measured from the root's right side; it slides back to 0.
     */
    private var giftRateStartX = 0f
    private var specialRateDismissTranslationStartX = 0f
    private var specialRateDismissTranslationEndX = 0f

    /**
     * Null means defaults; see the config getter.
     */
    private var mConfig: VoiceChatGiftTrackConfig2? = null
    private var mAnimation: ValueAnimator? = null
    /**
     * Called when playback ends naturally, by cancelAnim, or 1.5 s after
     * clearAnimAndPostDelayedFinishRunnable; clearAnim alone never calls it.
     */
    private var finishRunnable: Runnable? = null

    /**
     * One of the RATE_TYPE_* constants, set by bindData; it decides which rate views the update
     * listener drives.
     */
    private var rateType = 0
    /**
     * Left edge of the track body, cached in onMeasure and used by init to push the body off
     * screen.
     */
    private var viewX = 0
    /**
     * Lower bound for the body width used in the start offsets, so a body that is not yet measured
     * or is narrow still starts fully hidden.
     */
    private val minWidth = DipPxConversion.dip2px(120f)

    /**
     * init runs once per instance, so the sizes it reads on the first start are reused for every
     * later playback.
     */
    private var hasInit = false
    /**
     * Frames that arrive while detached are ignored by the update listener.
     */
    private var attachedToWindow = false
    /**
     * Blocks a second startIntoAnim while a playback is running; it is cleared by reset and
     * clearAnim.
     */
    private var isPlaying = false
    /**
     * Set before the asynchronous Lottie build so the per-frame check requests the effect only
     * once per playback.
     */
    private var playLottie = false
    private var specialRateDisMissTranslation = false

    /**
     * Seat the gift images fly toward. INVALID_SEAT_NO turns the fly calls off until the next
     * bindData.
     */
    private var mFlyTargetSeatNo: Int = INVALID_SEAT_NO
    private var mFlyTargetSeatIsExclusiveSeat = false
    /**
     * One-shot flags so each fly call happens at most once per playback, even though many frames
     * fall inside its time window.
     */
    private var hasPlayFlyAnimation = false
    private var hasPlaySpecialRateFlyAnimation = false
    private val SUPPORT_FLY_ANIMATION = true// 是否需要支持飞入动画坐标
    /**
     * Holds the gift's specialMultiple; only SPECIAL_RATE_TYPE_520 and SPECIAL_RATE_TYPE_1314 get
     * a badge, a Lottie effect and the count-up.
     */
    private var specialRateType = RATE_TYPE_NO_RATE
    /**
     * Count-up range for rateNumTv: it climbs from mSpecialRateStartNum to mSpecialRateEndNum, and
     * currentSpecialRateNum is the value last shown.
     */
    private var mSpecialRateStartNum = 0L
    private var mSpecialRateEndNum = 0L
    private var currentSpecialRateNum = 0L
    private var showRateNumIncreaseAnim = false
    private var specialRateAlphaSpeed = 0f
    private var specialRateNumAddSpeed = 0f
    private var mFlyAnimationInterceptTimestamp = 0L// 飞入动画拦截时间戳（默认值0，表示不拦截）

    private val _location by lazy { IntArray(2) }

    /**
     * When mConfig is null this builds a new default config on every read, so hot paths copy it
     * into a local once per call.
     */
    private val config: VoiceChatGiftTrackConfig2
        get() = mConfig ?: VoiceChatGiftTrackConfig2()

    /**
     * Property initializers and init blocks run in declaration order; inflating here first is what
     * lets the findViewById properties below find their views.
     */
    init {
        addView(
            LayoutInflater.from(context).inflate(
                R.layout.voice_chat_gift_track_view,
                this,
                false
            )
        )
    }

    companion object {
        /**
         * Milliseconds per animator unit. The animator runs in seconds, and frames multiply by
         * this to get milliseconds.
         */
        const val CONVERSION_VALUE = 1000f
        const val INVALID_SEAT_NO: Int = -1

        const val RATE_TYPE_NO_RATE = 0// 未中奖
        const val RATE_TYPE_ORDINARY_RATE = 1// 中普通倍率
        const val RATE_TYPE_SPECIAL_RATE = 2// 中全是特殊倍率
        const val RATE_TYPE_SPECIAL_AND_ORDINARY_RATE = 3// 中部分特殊倍率 + 部分普通倍率

        /**
         * Values of specialMultiple that get a dedicated image in bindData and a Lottie id in
         * playLottie.
         */
        const val SPECIAL_RATE_TYPE_520 = 520
        const val SPECIAL_RATE_TYPE_1314 = 1314
    }

    /**
     * Looked up once from the layout added by the first init block; these views are reused for
     * every gift.
     */
    private val trackRootLayout: View = findViewById(R.id.trackRootLayout)
    private val giftTrackBody: View = findViewById(R.id.giftTrackBody)
    private val giftTrackSenderAvatar: ImageView = findViewById(R.id.giftTrackSenderAvatar)
    private val giftTrackSenderNickname: BaseTextView = findViewById(R.id.giftTrackSenderNickname)
    private val giftTrackReceiverNickname: BaseTextView =
        findViewById(R.id.giftTrackReceiverNickname)
    private val giftTrackGiftImg: ImageView = findViewById(R.id.giftTrackGiftImg)
    private val giftTrackGiftCount: BaseTextView = findViewById(R.id.giftTrackGiftCount)

    private val rateLayout: View = findViewById(R.id.rateLayout)
    private val rateGiftIv: ImageView = findViewById(R.id.rateGiftIv)
    private val rateNumTv: BaseTextView = findViewById(R.id.rateNumTv)
    private val rateNumUnit: BaseTextView = findViewById(R.id.rateNumUnit)

    private val specialRateLayout: View = findViewById(R.id.specialRateLayout)
    private val specialRateAnimationView: AutoHeightDefaultAnimationView =
        findViewById(R.id.specialRateAnimationView)
    private val specialRateIv: ImageView = findViewById(R.id.specialRateIv)
    private val specialRateNumTv: BaseTextView = findViewById(R.id.specialRateNum)

    init {
        specialRateAnimationView.addAnimatorListener(object : EffectAnimationListener {
            override fun onAnimationStart() {
                specialRateAnimationView.alpha = 1f
            }

            override fun onAnimationRepeat() {

            }

            override fun onAnimationEnd() {
                specialRateAnimationView.alpha = 0f
            }

            override fun onAnimationCancel() {
                specialRateAnimationView.alpha = 0f
            }
        })
        // Applies the bundled bold font to both multiplier number views.
        val assetsManager: AssetManager = context.assets
        val images = "fonts/Kelson Sans Bold.ttf"
        val ceraCompactPro =
            Typeface.createFromAsset(assetsManager, images)
        rateNumTv.typeface = ceraCompactPro
        specialRateNumTv.typeface = ceraCompactPro
    }

    /**
     * Sender avatar is drawn as a circle with the default head as placeholder; gift images use a
     * transparent default icon.
     */
    private val coverOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
        .displayer(CircleBitmapDisplayer()).build()

    private val giftOptions = LoadImageUtils.getBuilder(R.drawable.mood_gift_default_transparent_icon).build()


    /**
     * left comes from the last completed layout, so viewX stays 0 until the body has been laid out
     * once; init reads it on the first start.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        viewX = giftTrackBody.left
    }

    /**
     * Hides the view and clears playback state and the translations on the fly targets and special
     * layout, so a replay starts from their laid-out positions. mAnimation is only dropped here,
     * not cancelled.
     */
    private fun reset() {
        mAnimation = null
        visibility = View.INVISIBLE
        specialRateAnimationView.cancelAnimation()
        isPlaying = false
        playLottie = false
        rateLayout.alpha = 0f
        specialRateNumTv.alpha = 0f
        giftTrackGiftImg.translationX = 0f
        giftTrackGiftImg.translationY = 0f
        specialRateLayout.translationX = 0f
        specialRateLayout.translationY = 0f
        rateGiftIv.translationX = 0f
        rateGiftIv.translationY = 0f
        hasPlayFlyAnimation = false
        hasPlaySpecialRateFlyAnimation = false
    }

    /**
     * 位移动画
     *
     *@param time 当前所处时间(单位：ms)，为动画值 * 1000
     *@param defaultValue 默认值
     *@param startValue 起始值
     *@param endValue 结束为止的值
     *@param beginTime 起始时间 单位：ms
     *@param endTime 结束时间 单位：ms
     *@param speed 速度
     *@param isTranslationX 实现动画属性
     */
    private fun translation(
        view: View,
        time: Float,
        defaultValue: Float,
        startValue: Float,
        endValue: Float,
        beginTime: Long,
        endTime: Long,
        speed: Float,
        isTranslationX: Boolean = true
    ) {
        // Writes only when the value changes, which avoids redundant property sets on frames where
        // the view is outside its active window.
        val value = calculateValue(time, defaultValue, startValue, endValue, beginTime, endTime, speed)
        if (isTranslationX) {
            if (view.translationX != value) {
                view.translationX = value
            }
        } else {
            if (view.translationY != value) {
                view.translationY = value
            }
        }
    }

    /**
     * 渐变动画
     *
     *@param time 当前所处时间(单位：ms)，为动画值 * 1000
     *@param defaultValue 默认值
     *@param startValue 起始值
     *@param endValue 结束为止的值
     *@param beginTime 起始时间 单位：ms
     *@param endTime 结束时间 单位：ms
     *@param speed 速度
     */
    private fun alpha(
        view: View,
        time: Float,
        defaultValue: Float,
        startValue: Float,
        endValue: Float,
        beginTime: Long,
        endTime: Long,
        speed: Float
    ) {
        val value = calculateValue(time, defaultValue, startValue, endValue, beginTime, endTime, speed)
        if (view.alpha != value) {
            view.alpha = value
        }
    }

    /**
     * 计算数值
     *
     *@param time 当前所处时间(单位：ms)，为动画值 * 1000
     *@param defaultValue 默认值
     *@param startValue 起始值
     *@param endValue 结束为止的值
     *@param beginTime 起始时间 单位：ms
     *@param endTime 结束时间 单位：ms
     *@param speed 速度
     */
    private fun calculateValue(
        time: Float,
        defaultValue: Float,
        startValue: Float,
        endValue: Float,
        beginTime: Long,
        endTime: Long,
        speed: Float
    ) = if (time < beginTime) {
        // Piecewise value: before beginTime the default, inside the window a linear ramp, after it
        // endValue. Example: begin 100, end 400, start -300, speed 1 gives -300 at time 50, -150
        // at time 250 and the end value at time 500.
        defaultValue
    } else {
        if (time in beginTime.toFloat()..endTime.toFloat()) {
            // The ramp ends exactly on endValue only if speed times (endTime - beginTime) equals
            // endValue - startValue; calculateValue does not check this, and past endTime it jumps
            // to endValue.
            startValue + (time - beginTime) * speed
        } else {
            endValue
        }
    }

    /**
     * 缩放动画
     * @param time 当前所处时间(单位：ms)，为动画值 * 1000
     * @param defaultValue 默认值
     * @param startValue 起始值
     * @param endValue 结束为止的值
     * @param beginTime 起始时间 单位：ms
     * @param endTime 结束时间 单位：ms
     * @param speed 速度
     */
    private fun scale(view: View, time: Float, defaultValue: Float, startValue: Float, endValue: Float, beginTime: Long, endTime: Long, speed: Float) {
        // Only scaleX is compared, and both axes are always written together, so they stay equal.
        val value = calculateValue(time, defaultValue, startValue, endValue, beginTime, endTime, speed)
        if (view.scaleX != value) {
            view.scaleX = value
            view.scaleY = value
        }
    }

    /**
     * Per-frame driver: it converts animator progress to milliseconds and updates every phase of
     * the track from that single time value, so all phases stay in sync with the animator.
     */
    private val updateListener = ValueAnimator.AnimatorUpdateListener {
        // 动画曲线
        if (!attachedToWindow) return@AnimatorUpdateListener
        val config = config
        // The animator is built with ofFloat, so the value is the elapsed seconds; any other type
        // skips the frame.
        val rawValue = it.animatedValue
        if (rawValue is Float) {
            try {
                // With LinearInterpolator this equals elapsed milliseconds; for example, a value
                // of 0.25 gives a time of 250.
                val time = rawValue * CONVERSION_VALUE
                // 轨道入场，送礼数量带缩放
                translation(giftTrackBody, time, trackStartX, trackStartX, 0f, config.trackEnterTime, config.trackEnterEndTime, trackSpeed)
                // The gift count scales from its start scale to its end scale during its own
                // window, independent of the body's slide.
                scale(giftTrackGiftCount, time, config.giftNumStartScale, config.giftNumStartScale, config.giftNumEndScale, config.giftNumTime, config.giftNumEndTime, giftNumScaleSpeed)
                // RATE_TYPE_NO_RATE skips all multiplier views, the count-up and the rate-gift
                // fly.
                if (rateType != RATE_TYPE_NO_RATE) {
                    // 200ms之后普通倍率入场渐变显示，到时渐变消失
                    if (time > 200) {
                        // Slides the rate layout from giftRateStartX toward 0 while fading it in.
                        translation(rateLayout, time, giftRateStartX, giftRateStartX, 0f, config.giftRateTime, config.giftRateEndTime, giftRateTranslationSpeed)
                        // The 40 ms margin lets a frame just after giftRateEndTime still run, so
                        // alpha snaps to exactly 1. Between this and the dismiss time, alpha is
                        // left as it is.
                        if (time <= config.giftRateEndTime + 40) {
                            alpha(rateLayout, time, 0f, 0f, 1f, config.giftRateTime, config.giftRateEndTime, giftRateAlphaSpeed)
                        } else if (time >= config.giftRateDismissTime) {
                            alpha(rateLayout, time, 1f, 1f, 0f, config.giftRateDismissTime, config.giftRateDismissEndTime, dismissSpeed)
                        }
                    }
                    // Only special types animate the badge, its Lottie effect and the special
                    // count; ordinary rate stops after the rate layout.
                    when (rateType) {
                        RATE_TYPE_SPECIAL_AND_ORDINARY_RATE, RATE_TYPE_SPECIAL_RATE -> {
                            // 特殊倍率入场
                            if (time >= config.specialRateTime && specialRateLayout.alpha != 1f) {
                                // Shows the special layout from specialRateTime; its fade-out
                                // below uses a default of 1, so it stays opaque until the miss
                                // window begins.
                                specialRateLayout.alpha = 1f
                            }
                            // The badge image pops from its start scale to its end scale over the
                            // special rate window.
                            scale(specialRateIv, time, config.specialRateStartScale, config.specialRateStartScale, config.specialRateEndScale, config.specialRateTime, config.specialRateEndTime, specialRateScaleSpeed)
                            // 特殊倍率消失，按需带位移动画
                            if (rateType == RATE_TYPE_SPECIAL_AND_ORDINARY_RATE || rateType == RATE_TYPE_SPECIAL_RATE) {
                                if (specialRateDisMissTranslation) {
                                    // Mixed rate: the special layout slides left by the amount
                                    // from init while fading, on the translation-dismiss timings.
                                    translation(specialRateLayout, time, specialRateDismissTranslationStartX, specialRateDismissTranslationStartX, specialRateDismissTranslationEndX,
                                        config.specialRateNumMissWithTranslationTime, config.specialRateNumMissEndWithTranslationEndTime, specialRateDismissTranslationSpeed
                                    )
                                    alpha(specialRateLayout, time, 1f, 1f, 0f, config.specialRateNumMissWithTranslationTime, config.specialRateNumMissEndWithTranslationEndTime, specialRateAlphaSpeed)
                                } else {
                                    // Special-only: the layout fades in place on the plain miss
                                    // timings. calculateParam picks the matching alpha speed for
                                    // each case.
                                    alpha(specialRateLayout, time, 1f, 1f, 0f, config.specialRateMissTime, config.specialRateMissEndTime, specialRateAlphaSpeed)
                                }
                            }
                            // 特殊倍率lottie动画
                            if (time >= config.lottieTime && !playLottie) {
                                // The Lottie effect is requested only for 520 and 1314; playLottie
                                // sets the flag that stops repeat requests.
                                when (specialRateType) {
                                    SPECIAL_RATE_TYPE_520, SPECIAL_RATE_TYPE_1314 -> {
                                        playLottie()
                                    }
                                }
                            }
                            // 特殊倍率倍率数值入场
                            if (specialRateNumTv.alpha != 1f && time >= config.specialRateNumEnterTime) {
                                // The special count text appears at once at its enter time, then
                                // scales in on the next line.
                                specialRateNumTv.alpha = 1f
                            }
                            scale(specialRateNumTv, time, config.specialRateNumStartScale, config.specialRateNumStartScale, config.specialRateNumEndScale, config.specialRateNumEnterTime, config.specialRateNumEnterEndTime, specialNumScaleSpeed)
                        }
                    }

                    // The count-up runs only for special or mixed rates with a 520 or 1314
                    // multiplier; otherwise rateNumTv keeps the total set in bindData.
                    if (showRateNumIncreaseAnim) {
                        // The extra 30 ms lets a frame slightly past the window still write a
                        // value; coerceAtMost keeps that frame from going past the end number.
                        if (time >= config.specialRateNumStartAddTime && time <= config.specialRateNumStartAddEndTime+30) {
                            // Example: start 200, end 1240, add duration 500 gives 2.08 per ms, so
                            // 250 ms into the window shows 200 + 520 = 720.
                            currentSpecialRateNum =
                                (mSpecialRateStartNum + specialRateNumAddSpeed * (time - config.specialRateNumStartAddTime)).toLong().coerceAtMost(mSpecialRateEndNum)
                            rateNumTv.text = NumberUtil.formatNumber(context, currentSpecialRateNum)
                        } else if (time > config.specialRateNumStartAddEndTime && currentSpecialRateNum != mSpecialRateEndNum) {
                            // If no frame landed inside the window, the first later frame jumps
                            // straight to the final total.
                            currentSpecialRateNum = mSpecialRateEndNum
                            rateNumTv.text = NumberUtil.formatNumber(context, currentSpecialRateNum)
                        }
                    }
                }
                // Fly calls need a valid seat and a wall-clock time past the intercept timestamp;
                // both are checked on every frame.
                if (SUPPORT_FLY_ANIMATION) {
                    if (mFlyTargetSeatNo != INVALID_SEAT_NO && System.currentTimeMillis() > mFlyAnimationInterceptTimestamp) {
                        // 普通礼物飞入动画
                        if (!hasPlayFlyAnimation && time >= config.giftFlyStartTimeMillis && time < config.giftFlyEndTimeMillis) {
                            // Set before the call so later frames in the window cannot call again,
                            // even if the provider is null.
                            hasPlayFlyAnimation = true
                            // The provider receives the track's gift image view together with the
                            // target seat; what it animates is up to the provider.
                            flyTargetLocationProvider?.onGiftFlyAnimation(
                                giftTrackGiftImg,
                                mFlyTargetSeatNo,
                                mFlyTargetSeatIsExclusiveSeat
                            )
                        }
                        // 中奖特效（倍率 + 特殊倍率）飞入动画
                        if (rateType != RATE_TYPE_NO_RATE && !hasPlaySpecialRateFlyAnimation && time >= config.specialRateGiftFlyStartTimeMillis && time <= config.specialRateGiftFlyEndTimeMillis) {
                            // Same as above for the rate gift image, using the special-rate fly
                            // window; any won rate qualifies, not only special ones.
                            hasPlaySpecialRateFlyAnimation = true
                            flyTargetLocationProvider?.onGiftFlyAnimation(
                                rateGiftIv,
                                mFlyTargetSeatNo,
                                mFlyTargetSeatIsExclusiveSeat
                            )
                        }
                    }
                }
                // 全局渐变消失
                alpha(this, time, 1f, 1f, 0f, config.dismissTime, config.dismissEndTime, dismissSpeed)
            } catch (e: Exception) {
                // An exception thrown while applying a frame is logged and swallowed, so the rest
                // of that frame, including the global fade, is skipped but the animator keeps
                // running.
                LogUtil.d("wy--test", e.message)
            }
        }
    }

    /**
     * Requests the bundled Lottie effect for the current special type and plays it on the badge's
     * animation view. Its listener shows that view on start and hides it on end or cancel.
     */
    private fun playLottie() {
        val lottieId = when (specialRateType) {
            SPECIAL_RATE_TYPE_520 -> -67
            SPECIAL_RATE_TYPE_1314 -> -66
            else -> {
                // Unknown types clear the flag and return without requesting anything.
                playLottie = false
                return
            }
        }
        // Set before the asynchronous request so frames that arrive while it builds do not request
        // it again.
        playLottie = true
        LottieAnimationManager.ins().generateLocalAnimation(
            lottieId,
            object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {

                override fun onBuildFinished(build: AbsLottieAnimationEntity?) {
                    // The build may finish after the view is detached or the effect has failed; in
                    // both cases nothing is played.
                    if (isAttachedToWindow && build != null) {
                        specialRateAnimationView.prepareAndPlayAnimation(build)
                    }
                }
            }
        )
    }

    /**
     * 绑定初始数据
     * @param config 总配置
     * @param finishRunnable 结束的回调
     */
    fun bindData(
        giftEntity: VoiceChatSendGiftEntity,
        member: VoiceChatRoomMemberEntity?,
        config: VoiceChatGiftTrackConfig2?,
        finishRunnable: Runnable?
    ) {
        // Classifies the win before binding. totalBomb 0 gives no rate. A non-zero total with
        // specialKindCount 0 gives ordinary. Otherwise specialBombCount * specialMultiple is
        // compared with the total: for example 2 * 520 = 1040 against a total of 1040 gives
        // special only, counting from 0, and against 1240 gives mixed, counting from 200.
        val senderEntity = giftEntity.sender
        val receiverEntity = giftEntity.receiver
        val totalBomb = giftEntity.totalBomb
        val rateType: Int
        val specialRateStartNum: Long
        when {
            giftEntity.totalBomb != 0L -> {
                if (giftEntity.specialKindCount == 0) {
                    rateType = RATE_TYPE_ORDINARY_RATE
                    specialRateStartNum = 0
                } else {
                    // 已中特殊
                    val specialTotalBomb = giftEntity.specialBombCount * giftEntity.specialMultiple
                    if (specialTotalBomb == giftEntity.totalBomb) {
                        // 全特殊倍率（特殊倍率总奖金 == 中奖总奖金）
                        rateType = RATE_TYPE_SPECIAL_RATE
                        specialRateStartNum = 0
                    } else {
                        // 部分特殊倍率 part（普通倍率 + special中奖倍率 -> 普通倍率）
                        rateType = RATE_TYPE_SPECIAL_AND_ORDINARY_RATE
                        // In the mixed case the count-up starts at the ordinary part of the total
                        // and climbs to the full total.
                        specialRateStartNum = giftEntity.totalBomb!! - specialTotalBomb
                    }
                }
            }
            else -> {
                // No win: every rate view stays hidden and the count starts at 0.
                rateType = RATE_TYPE_NO_RATE
                specialRateStartNum = 0
            }
        }
        with(giftEntity) {
            // A null member yields INVALID_SEAT_NO, which turns off both fly calls for this gift.
            bindData(
                coverPath = senderEntity.portrait,
                senderNickname = senderEntity.nickname,
                seatNo = member?.seatNo ?: INVALID_SEAT_NO,
                isExclusiveSeat = member?.isExclusiveSeat ?: false,
                giftPath = this.icon,
                receiverNickname = receiverEntity.name,
                number = this.giftCount,
                // 特殊倍率
                rateType = rateType,
                specialRateType = this.specialMultiple,
                // 特殊倍率消失方式
                specialRateDisMissTranslation = rateType == RATE_TYPE_SPECIAL_AND_ORDINARY_RATE,
                // 特殊倍率起始数值（送特殊倍率礼物才有）
                specialRateStartNum = specialRateStartNum,
                // 特殊倍率总数值
                specialRateEndNum = totalBomb,
                // 特殊倍率数量
                specialRateNum = this.specialBombCount,
                // 动画时长配置
                config = config,
                finishRunnable = finishRunnable
            )
        }
    }

    /**
     * Stores playback state and fills every child view. It must run before startIntoAnim, because
     * calculateParam reads the count range and dismiss mode set here.
     */
    private fun bindData(
        coverPath: String,
        senderNickname: String,
        seatNo: Int,
        isExclusiveSeat: Boolean,
        giftPath: String,
        receiverNickname: String,
        number: Long,
        rateType: Int,
        specialRateType: Int,
        specialRateDisMissTranslation: Boolean,
        specialRateStartNum: Long,
        specialRateEndNum: Long,
        specialRateNum: Long,
        config: VoiceChatGiftTrackConfig2?,
        finishRunnable: Runnable?
    ) {
        this.rateType = rateType
        this.specialRateType = specialRateType
        mFlyTargetSeatNo = seatNo
        mFlyTargetSeatIsExclusiveSeat = isExclusiveSeat
        // Replaces any earlier callback; the delayed runnable in
        // clearAnimAndPostDelayedFinishRunnable reads this field when it runs, not when it was
        // posted.
        this.finishRunnable = finishRunnable
        mSpecialRateStartNum = specialRateStartNum
        mSpecialRateEndNum = specialRateEndNum

        ImageLoader.ins().displayImage(coverPath, giftTrackSenderAvatar, coverOptions)
        ImageLoader.ins().displayImage(giftPath, giftTrackGiftImg, giftOptions)
        ImageLoader.ins().displayImage(giftPath, rateGiftIv, giftOptions)
        giftTrackSenderNickname.text = senderNickname
        giftTrackReceiverNickname.text = receiverNickname

        this.specialRateDisMissTranslation = specialRateDisMissTranslation
        // The special layout is anchored after R.id.rateTv when it just fades, and after
        // rateGiftIv when it slides out in the mixed case.
        if (!specialRateDisMissTranslation) {
            val layoutParams = specialRateLayout.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.startToEnd = R.id.rateTv
            specialRateLayout.layoutParams = layoutParams
        } else {
            val layoutParams = specialRateLayout.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.startToEnd = R.id.rateGiftIv
            specialRateLayout.layoutParams = layoutParams
        }
        // Resets the count-up so a rebound view does not continue from the previous gift's number.
        currentSpecialRateNum = specialRateStartNum
        showRateNumIncreaseAnim = (rateType == RATE_TYPE_SPECIAL_AND_ORDINARY_RATE || rateType == RATE_TYPE_SPECIAL_RATE) && (specialRateType == SPECIAL_RATE_TYPE_520 || specialRateType == SPECIAL_RATE_TYPE_1314)
        // Shows the starting number when a count-up will run, and the final total otherwise.
        rateNumTv.text = NumberUtil.formatNumber(
            context,
            if (!showRateNumIncreaseAnim) specialRateEndNum else specialRateStartNum
        )
        specialRateNumTv.text =
            context.getString(R.string.mood_gift_number, specialRateNum)
        giftTrackGiftCount.text = context.getString(R.string.mood_gift_number, number)

        // Only 520 and 1314 make the special layout visible with their badge; any other multiplier
        // hides it and clears the image.
        when (specialRateType) {
            SPECIAL_RATE_TYPE_520 -> {
                specialRateLayout.visibility = View.VISIBLE
                specialRateIv.setImageResource(R.drawable.room_boom_520)
            }
            SPECIAL_RATE_TYPE_1314 -> {
                specialRateLayout.visibility = View.VISIBLE
                specialRateIv.setImageResource(R.drawable.room_boom_1314)
            }
            else -> {
                specialRateLayout.visibility = View.INVISIBLE
                specialRateIv.setImageResource(0)
            }
        }
        // Set last. init reads config only on its first run, so later configs change timings and
        // scales but not the speeds init already computed.
        mConfig = config
    }

    /**
     * Turns sizes and config durations into per-millisecond speeds. It needs the view laid out,
     * because it reads widths and viewX, and runs only once per instance.
     */
    private fun init() {
        if (hasInit) return
        val config = config
        // Example: a body 300 px wide with a 360 px minimum gives width 360.
        val width = Math.max(minWidth.toFloat(), giftTrackBody.width.toFloat())
        // With viewX 20 and width 360 this gives -380, so the body starts past the left edge.
        trackStartX = 0 - viewX - width
        // The body moves at a positive speed toward 0; for example, 380 px over a 400 ms enter
        // duration is 0.95 px per ms.
        trackSpeed = abs(trackStartX) / config.trackEnterDuration
        giftNumScaleSpeed = (config.giftNumEndScale - config.giftNumStartScale) / config.giftNumDuration
        // The rate layout starts just inside the root's right side, 5 dp in, minus the body width.
        giftRateStartX = trackRootLayout.width - width - DipPxConversion.dip2px(5f)
        // Negative so the layout moves from giftRateStartX back toward 0 over the rate duration.
        giftRateTranslationSpeed = -(giftRateStartX / config.giftRateDuration)
        giftRateAlphaSpeed = 1f / config.giftRateDuration
        specialRateScaleSpeed = (config.specialRateEndScale - config.specialRateStartScale) / config.specialRateDuration
        specialNumScaleSpeed = (config.specialRateNumEndScale - config.specialRateNumStartScale) / config.specialRateNumEnterDuration
        specialNumAlphaSpeed = -1f / config.specialRateNumMissDuration
        dismissSpeed = -1f / config.dismissDuration
        specialRateDismissTranslationEndX = DipPxConversion.dip2px(-70f).toFloat()
        // The special layout slides 70 dp to the left over the translation-dismiss duration.
        specialRateDismissTranslationSpeed = specialRateDismissTranslationEndX / config.specialRateNumMissWithTranslationDuration
        hasInit = true
    }

    /**
     * Recomputed on every start because it depends on per-gift state set by bindData: the dismiss
     * mode and the count-up range.
     */
    private fun calculateParam() {
        val config = config
        val specialRateMissTime = if (specialRateDisMissTranslation) {
            config.specialRateNumMissWithTranslationDuration
        } else {
            config.specialRateMissDuration
        }
        // A negative rate that takes alpha from 1 to 0 over whichever miss duration matches the
        // dismiss mode.
        specialRateAlphaSpeed = -1 / specialRateMissTime.toFloat()

        // Count units per millisecond for the count-up; the Long difference is divided by a Float,
        // so the result is fractional.
        specialRateNumAddSpeed =
            (mSpecialRateEndNum - mSpecialRateStartNum) / (config.specialRateNumStartAddDuration.toFloat() * 1)
    }

    /**
     * 开始动画 - 飘入
     */
    fun startIntoAnim() {
        // A playback already running is left alone; the new binding shows on the next start.
        if (isPlaying) {
            return
        }
        if ((mAnimation != null)) {
            mAnimation?.cancel()
        }
        mAnimation = null

        val config = config
        // Order matters: init and calculateParam must set the speeds before the animator can
        // deliver its first frame.
        init()
        calculateParam()
        // Runs from 0 to totalDuration in seconds over totalDuration milliseconds, so each frame's
        // value times 1000 is the elapsed milliseconds.
        mAnimation = ValueAnimator.ofFloat(0f, config.totalDuration / CONVERSION_VALUE).apply {
            interpolator = LinearInterpolator()
            duration = config.totalDuration
            addUpdateListener(updateListener)
            addListener(animationListener)
        }
        isPlaying = true
        mAnimation?.start()
    }

    /**
     * 停止动画 - 立即停止（不要调用这个方法外发接口通知）
     */
    fun clearAnim() {
        // Listeners are removed before cancel so the end callback cannot run finishRunnable or
        // reset a second time; callers must finish the sequence themselves.
        isPlaying = false
        playLottie = false
        mAnimation?.run {
            removeAllListeners()
            removeAllUpdateListeners()
            cancel()
        }
        mAnimation = null
        // Clearing the seat stops any fly call that would otherwise fire until the next bindData.
        mFlyTargetSeatNo = INVALID_SEAT_NO
        reset()
    }

    /**
     * 停止动画 - 立即停止（延时1.5S调用finishRunnable）
     */
    fun clearAnimAndPostDelayedFinishRunnable() {
        clearAnim()
        // The posted lambda reads finishRunnable when it runs, so a bindData within the 1.5 s
        // changes which callback fires.
        postDelayed({
            finishRunnable?.run()
        },1500)
    }

    /**
     * Stops and finishes at once when withoutVerify is true or when both the seat number and the
     * exclusive-seat flag match the bound target; otherwise it does nothing.
     */
    fun cancelAnim(seatNo: Int, exclusiveSeat: Boolean, withoutVerify: Boolean) {
        if (withoutVerify || (seatNo == mFlyTargetSeatNo && exclusiveSeat == mFlyTargetSeatIsExclusiveSeat)) {
            clearAnim()
            finishRunnable?.run()
        }
    }

    /**
     * Fly calls stay blocked until System.currentTimeMillis() passes timestamp. Clearing the seat
     * also blocks fly calls for the current gift until bindData sets a new seat.
     */
    fun interceptGiftTrackFlyAnimationsWhileTimestamp(timestamp: Long) {
        mFlyAnimationInterceptTimestamp = timestamp
        mFlyTargetSeatNo = INVALID_SEAT_NO
        hasPlayFlyAnimation = false
        hasPlaySpecialRateFlyAnimation = false
    }

    private val animationListener = object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {

        }

        // Natural end only, since clearAnim removes this listener before cancelling. The callback
        // runs first, then the view is hidden and reset.
        override fun onAnimationEnd(animation: Animator) {
            finishRunnable?.run()
            reset()
        }

        override fun onAnimationCancel(animation: Animator) {

        }

        // Makes the view visible and moves the body off screen before the first update frame is
        // applied.
        override fun onAnimationStart(animation: Animator) {
            visibility = View.VISIBLE
            isPlaying = true
            giftTrackBody.alpha = 1f
            giftTrackBody.translationX = trackStartX
        }
    }

    /**
     * Attach state is tracked here because the update listener reads this flag on every frame.
     */
    override fun onAttachedToWindow() {
        attachedToWindow = true
        super.onAttachedToWindow()

    }

    override fun onDetachedFromWindow() {
        attachedToWindow = false
        super.onDetachedFromWindow()
    }

    /**
     * Implemented by the host to animate a gift image toward a seat; it is called at most twice
     * per playback, once for each gift image.
     */
    interface FlyTargetLocationProvider {

        fun onGiftFlyAnimation(giftImageView: ImageView, seatNo: Int, isExclusiveSeat: Boolean)
    }

    /**
     * When null, the fly windows are still marked as played and nothing else happens.
     */
    var flyTargetLocationProvider: FlyTargetLocationProvider? = null
}
