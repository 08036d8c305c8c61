/*
 * Plays a one-shot badge effect. startAnim loads a portrait, picks a background and title style,
 * then drives one 2625 ms linear ValueAnimator. Its update listener slides the view in along X and
 * fades it in, holds it, and then fades it out. Each frame turns the animated seconds into
 * milliseconds and passes them to the translation and alpha helpers, which use calculateValue with
 * speeds precomputed in startAnim. The attach flag gates frame updates, and both the end of a run
 * and a cancel on detach leave the view at alpha 0.
 */
package com.pelnoren.chunk.app.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.widget.textview.UserTitle
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.party.R

/**
 * 游戏 -- 清唱 夺冠 称号特效
 */
class PraiseEffectView : FrameLayout {

    /**
     * 特效时长
     *
     */
    companion object {
        /**
         * Phases in ms on one timeline: slide and fade in over 0–375, hold for 2000 (so fading
         * starts at 375 + 2000 = 2375), then fade out over 2375–2625. startAnim adds these up to a
         * total duration of 2625 ms.
         */
        private const val SHOW_TIME = 2000
        private const val ENTER_START_TIME = 0L
        private const val ENTER_END_TIME = 375L
        private const val MISS_START_TIME = 2375L
        private const val MISS_END_TIME = 2625L
        private const val ENTER_END_DURATION = ENTER_END_TIME
        private const val MISS_START_DURATION = (MISS_END_TIME - MISS_START_TIME)
    }

    /**
     * Start offset and per-millisecond rates are set in startAnim. startX and translationSpeed
     * keep their earlier values (0 at first) when the parent is not a View.
     */
    private var startX: Float = 0f
    private var translationSpeed: Float = 0f
    private var alphaSpeed1: Float = 0f
    private var alphaSpeed2: Float = 0f

    /**
     * Frames that arrive while the view is detached leave the view untouched.
     */
    private var attachedToWindow: Boolean = false
    private var mAnimation: ValueAnimator? = null

    private val coverOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).build()
    private val userCoverIv: CircleImageView
    private val titleView: UserTitle

    private val updateListener: ValueAnimator.AnimatorUpdateListener = object : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            if (!attachedToWindow) {
                return
            }
            val value = animation.animatedValue
            if (value is Float) {
                // The animator runs from 0 to 2.625 in seconds. Scaling back to ms lets the time
                // compare directly with the phase constants.
                val time = value * 1000

                translation(this@PraiseEffectView, time, startX, startX, 0f, ENTER_START_TIME, ENTER_END_TIME, translationSpeed, true)
                // After 375 ms this call keeps writing alpha 1, so the fade-out call below must
                // come after it in the same frame to override it.
                alpha(this@PraiseEffectView, time, 0f, 0f, 1f, ENTER_START_TIME, ENTER_END_TIME, alphaSpeed1)

                if (time >= MISS_START_TIME) {
                    alpha(this@PraiseEffectView, time, 1f, 1f, 0f, MISS_START_TIME, MISS_END_TIME, alphaSpeed2)
                }
            }
        }
    }

    private val animationListener: Animator.AnimatorListener = object : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) {
            // Puts the view at startX as soon as the run starts.
            translationX = startX
        }

        override fun onAnimationEnd(animation: Animator) {
            // Hides the view once the run ends. A ValueAnimator also reports end after cancel, so
            // detaching mid-run hides the view too.
            reset()
        }

        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        // Inflated without attaching, so the child keeps the layout params from its XML, and is
        // then added explicitly.
        val view = LayoutInflater.from(getContext()).inflate(R.layout.praise_effect_view, this, false)
        addView(view)
        userCoverIv = view.findViewById(R.id.userCoverIv)
        titleView = view.findViewById(R.id.titleView)
    }

    fun startAnim(portrait: String, title: MultiLanguageString, praiseTemplateId: Int) {
        ImageLoader.ins().displayImage(portrait, userCoverIv, coverOptions)
        setBackgroundResource(when (praiseTemplateId) {
            1 -> R.drawable.guess_song_title_track_bg_1
            2 -> R.drawable.guess_song_title_track_bg_2
            else -> R.drawable.guess_song_title_track_bg_3
        })
        // Listeners are removed before cancelling so the old run's end callback does not fire;
        // reset is then called directly to hide the view.
        mAnimation?.let {
            it.removeAllListeners()
            it.cancel()
            reset()
        }
        mAnimation = null
        titleView.setText(LangManager.instance().findValidText(title))
        titleView.setStyle(1, praiseTemplateId)

        (parent as? View)?.let {
            // Example: a parent 1080 px wide and a view 600 px wide give startX = 960 and
            // translationSpeed = -960 / 375 = -2.56 px per ms, which reaches 0 at 375 ms.
            startX = (it.width - width) * 2f
            translationSpeed = (0f - startX) / ENTER_END_DURATION.toFloat()
        }
        // Alpha rises by 1/375 per ms to reach 1 at 375 ms; alphaSpeed2 falls by 1/250 per ms to
        // reach 0 at 2625 ms.
        alphaSpeed1 = (1f - 0f) / ENTER_END_DURATION.toFloat()
        alphaSpeed2 = (0f - 1f) / MISS_START_DURATION.toFloat()

        // The animated value is in seconds (0 to 2.625), while duration is the same span in ms.
        mAnimation = ValueAnimator.ofFloat(0f, ((ENTER_END_TIME + SHOW_TIME + MISS_START_DURATION) / 1000f))
        mAnimation?.apply {
            interpolator = LinearInterpolator()
            duration = (ENTER_END_TIME + SHOW_TIME + MISS_START_DURATION)
            addUpdateListener(updateListener)
            addListener(animationListener)
            start()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachedToWindow = true

    }

    internal fun reset() {
        alpha = 0f
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attachedToWindow = false
        // Stops the run when the view leaves the window; the end callback then resets alpha to 0.
        mAnimation?.cancel()
    }

    /**
     * translation 动画
     * @param currentTime 动画进行的时间
     * @param defaultValue 默认的初始值
     * @param startValue 当currentTime >= startTime 时的初始值
     * @param endValue 当currentTime > endTime 时的值
     * @param startTime 动画开始时间
     * @param endTime 动画的结束时间
     * @param speed 变化的速率
     */
    internal fun translation(view: View, currentTime: Float, defaultValue: Float, startValue: Float,
                    endValue: Float, startTime: Long, endTime: Long, speed: Float, isTranslationX: Boolean = true) {
        // The setter is skipped when the computed value already matches the current translation.
        val value = calculateValue(currentTime, defaultValue, startValue, endValue, startTime, endTime, speed)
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

    internal fun alpha(view: View, currentTime: Float, defaultValue: Float, startValue: Float,
              endValue: Float, startTime: Long,endTime: Long, speed: Float) {
        // Same piecewise value as translation, applied to alpha instead.
        val value = calculateValue(currentTime, defaultValue, startValue, endValue, startTime, endTime, speed)
        if (view.alpha != value) {
            view.alpha = value
        }
    }

    /**
     * 计算 translation 或者 alpha 的值
     */
    private fun calculateValue(currentTime: Float, defaultValue: Float, startValue: Float,
                               endValue: Float, startTime: Long, endTime: Long, speed: Float): Float {
        // Piecewise linear: defaultValue before startTime, startValue plus elapsed ms times speed
        // within [startTime, endTime], and endValue after that. Nothing is clamped, so speed must
        // be chosen to land on endValue at endTime. Example: at 187.5 ms with startX 960 and speed
        // -2.56, the result is 960 - 480 = 480.
        val value: Float
        value = if (currentTime < startTime) {
            defaultValue
        } else if (currentTime >= startTime && currentTime <= endTime) {
            startValue + (currentTime - startTime) * speed
        } else {
            endValue
        }
        return value
    }

}
