/*
 * Shows one gift message that slides in from the left, fades and shrinks its count into place,
 * then fades out, all driven by a single linear ValueAnimator. bindData fills the views and stores
 * a TrackAnimationConfig, and startIntoAnim then turns that config's timings into per-millisecond
 * speeds and runs the animator. Every frame, the update listener converts the animator value back
 * to elapsed milliseconds and applies each phase whose window contains it. The start, end and
 * cancel handlers reset the view state and forward events to the IExteriorAnimatorListener
 * supplied for the current run.
 */
package com.pelnoren.chunk.controller.activity.mood.animation

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.party.R

class AnimationGiftTrackView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0): FrameLayout(context, attrs, defStyleAttr, defStyleRes)  {

    /**
     * Blocks startIntoAnim while a run is active; it is set to true just before start and set to
     * false on end or cancel.
     */
    private var isPlaying: Boolean = false
    /**
     * Ensures onAnimationEffect fires at most once per run, at the first frame that reaches
     * effectStartTime.
     */
    private var hasStartEffect: Boolean = false
    /**
     * Cleared by bindData, so init recomputes the speeds only after a new config is bound.
     */
    private var hasInit: Boolean = false
    private val bgView: View
    private val trackRootLayout: View
    private val coverIv: ImageView
    private val nicknameTv: BaseTextView
    private val giftIv: ImageView
    private val numberTv: BaseTextView
    private val coverOptions: DisplayImageOptions
    private val giftOptions: DisplayImageOptions

    /**
     * 120dp lower bound on the off-screen distance, used when the view's measured width is
     * smaller, for example 0 before its first layout.
     */
    private val minWidth: Float
    private var startX: Float = 0.toFloat()
    /**
     * Cached in onMeasure and subtracted in startIntoAnim, so the track starts clear of the
     * parent's left edge rather than only clear of the view's own left edge.
     */
    private var viewX: Int = 0

    private var mAnimation: ValueAnimator? = null
    private var mConfig: TrackAnimationConfig? = null


    /**
     * All four are per-millisecond rates: pixels for speed, and alpha or scale units for the rest.
     */
    private var speed: Float = 0.toFloat()
    private var alphaSpeed: Float = 0.toFloat()
    private var scaleSpeed: Float = 0.toFloat()
    private var dismissSpeed: Float = 0.toFloat()

    init {
        val rootView = LayoutInflater.from(context).inflate(R.layout.mood_animation_gift_track_view, this, false)
        this.addView(rootView)

        minWidth = DipPxConversion.dip2px(120f).toFloat()
        bgView = rootView.findViewById(R.id.bgView)
        trackRootLayout = rootView.findViewById(R.id.trackRootLayout)
        coverIv = rootView.findViewById(R.id.coverIv)
        nicknameTv = rootView.findViewById(R.id.nicknameTv)
        giftIv = rootView.findViewById(R.id.giftIv)
        numberTv = rootView.findViewById(R.id.numberTv)

        numberTv.typeface = Typeface.createFromAsset(context.assets, "fonts/Kelson Sans Bold.ttf")

        coverOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .displayer(CircleBitmapDisplayer())
                .build()

        giftOptions = LoadImageUtils.getBuilder(R.drawable.mood_gift_default_transparent_icon)
                .build()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Reads the left position from the most recent layout, because measuring does not change
        // left.
        viewX = left

    }

    /**
     * When no config is bound, a new default TrackAnimationConfig is built on every call, so
     * repeated calls return different instances.
     */
    private fun getConfig(): TrackAnimationConfig {
        mConfig?.let { return it }
        return TrackAnimationConfig()
    }

    fun bindData(coverPath: String, nickName: String, giftPath: String, number: Long, effectGift: Boolean, config: TrackAnimationConfig?) {
        // Both images go through the GIF display path, so an animated gift or avatar keeps
        // playing.
        ImageLoader.ins().displayGifImage(coverPath, coverIv, coverOptions)
        ImageLoader.ins().displayGifImage(giftPath, giftIv, giftOptions)

        this.nicknameTv.text = nickName
        this.numberTv.text = context.getString(R.string.mood_gift_number, number)
        val layoutParams = giftIv.layoutParams
        // Effect gifts get a 45dp icon and the effect background; all other gifts get 35dp and the
        // ordinary background.
        if (effectGift) {
            layoutParams.width = DipPxConversion.dip2px(45f)
            layoutParams.height = DipPxConversion.dip2px(45f)
        } else {
            layoutParams.width = DipPxConversion.dip2px(35f)
            layoutParams.height = DipPxConversion.dip2px(35f)
        }
        giftIv.layoutParams = layoutParams
        bgView.setBackgroundResource(if (effectGift) R.drawable.mood_gift_track_effect_bg else R.drawable.mood_gift_track_ordinary_bg)

        mConfig = config
        hasInit = false
    }

    private fun init() {
        // Speeds are computed once per bound config; bindData clears hasInit so the next start
        // recomputes them from the new durations.
        if (hasInit) return

        // Example: numberScaleDuration 300 gives scaleSpeed 0.002, so the scale drops by 0.6 over
        // exactly that window.
        val config = getConfig()
        alphaSpeed = 1f / config.numberAlphaDuration
        scaleSpeed = 0.6f / config.numberScaleDuration
        dismissSpeed = 1f / config.dismissDuration


        hasInit = true
    }

    /**
     * Each phase uses the same pattern: interpolate inside its window, then snap once to the final
     * value after it. This covers the case where frames skip past the exact window end.
     */
    private val updateListener = ValueAnimator.AnimatorUpdateListener { animation ->
        val config = getConfig()
        val animatedValue = animation.animatedValue

        if (animatedValue is Float) {
            try {
                // The animator runs from 0 to totalDuration / 1000 (seconds), so multiplying by
                // 1000 gives elapsed milliseconds on the same scale as the config times.
                val progress = animatedValue * 1000

                if (!hasStartEffect && progress >= config.effectStartTime) {
                    hasStartEffect = true
                    mExteriorListener?.onAnimationEffect()
                }
                if (progress >= config.intoStartTime && progress <= config.intoStartTime + config.intoStartDuration) {
                    // Example: startX -300 and intoStartDuration 500 give a speed of 0.6; 250 ms
                    // into the phase, translationX is -300 + 250 * 0.6 = -150, and it reaches 0 at
                    // the end.
                    trackRootLayout.translationX = (startX + (progress - config.intoStartTime) * speed)
                    LogUtil.d("AnimationGiftTrackView", "translationX:" + trackRootLayout.translationX + " \t speed:" + speed)
                } else if (progress > config.intoStartTime + config.intoStartDuration && trackRootLayout.translationX != 0F) {
                    trackRootLayout.translationX = 0F
                }

                if (progress >= config.numberAlphaTime && progress <= config.numberAlphaTime + config.numberAlphaDuration) {
                    numberTv.alpha = (progress - config.numberAlphaTime) * alphaSpeed
                } else if (progress > config.numberAlphaTime + config.numberAlphaDuration && numberTv.alpha != 1F) {
                    numberTv.alpha = 1F
                }

                if (progress >= config.numberScaleTime && progress <= config.numberScaleTime + config.numberScaleDuration) {
                    // The count starts at 1.6x and shrinks linearly to 1.0x; at 150 of 300 ms it
                    // is 1.6 - 0.3 = 1.3.
                    val scale = 1F + 0.6F - (progress - config.numberScaleTime) * scaleSpeed
                    numberTv.scaleX = scale
                    numberTv.scaleY = scale
                } else if (progress > config.numberScaleTime + config.numberScaleDuration && numberTv.scaleX != 1F) {
                    numberTv.scaleX = 1F
                    numberTv.scaleY = 1F
                }

                if (progress >= config.dismissTime && progress <= config.dismissTime + config.dismissDuration) {
                    // Fades the whole track from 1 to 0 across dismissDuration; the number's own
                    // alpha is left as it is.
                    val alpha = 1 - (progress - config.dismissTime) * dismissSpeed
                    trackRootLayout.alpha = alpha
                } else if (progress > config.dismissTime + config.dismissDuration && trackRootLayout.alpha != 0F) {
                    trackRootLayout.alpha = 0F

                }
            } catch (e: Exception) {
                LogUtil.d("dev--test", e.message)
            }

        }
    }

    private val animationListener: Animator.AnimatorListener = object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            hasStartEffect = false
            this@AnimationGiftTrackView.visibility = View.VISIBLE
            isPlaying = true
            trackRootLayout.alpha = 1f
            // Placing the track at startX before the first frame keeps it from flashing at its
            // resting position.
            trackRootLayout.translationX = startX

            mExteriorListener?.onAnimationStart()
        }

        override fun onAnimationEnd(animation: Animator) {
            isPlaying = false
            hasStartEffect = false
            // Hiding the count here lets the next run fade it in from zero again.
            numberTv.alpha = 0F
            trackRootLayout.alpha = 0F

            mExteriorListener?.onAnimationEnd()
        }

        override fun onAnimationCancel(animation: Animator) {
            isPlaying = false
            hasStartEffect = false
            trackRootLayout.alpha = 0F
            trackRootLayout.translationX = startX
            // Dropping the reference here means a later clearAnim or startIntoAnim does not cancel
            // this animator a second time.
            mAnimation = null

            mExteriorListener?.onAnimationCancel()
        }

        override fun onAnimationRepeat(animation: Animator) {

        }
    }

    private var mExteriorListener: IExteriorAnimatorListener? = null


    fun startIntoAnim(exteriorListener: IExteriorAnimatorListener) {
        // 如果在前一个动画还没有结束时，不能启动下一个动画
        if (isPlaying) return
        init()


        val config = getConfig()
        // 确定开始的位置
        val rootWidth = Math.max(minWidth, width.toFloat())
        // Example: viewX 20 and width 300 give startX = 0 - 20 - 300 = -320, which puts the
        // track's right edge at the parent's left edge.
        startX = 0 - viewX - rootWidth
        // 计算速度
        speed = Math.abs(startX) / config.intoStartDuration
        hasStartEffect = false


        // 启动动画
        val animation = mAnimation
        // This cancel runs before mExteriorListener is replaced, so the previous run's listener,
        // not the new one, receives onAnimationCancel.
        animation?.cancel()
        mAnimation = null

        mExteriorListener = exteriorListener

        val animator = ValueAnimator.ofFloat(0F, config.totalDuration / 1000f)
        animator.interpolator = LinearInterpolator()
        animator.duration = config.totalDuration
        animator.addUpdateListener(updateListener)
        animator.addListener(animationListener)
        mAnimation = animator
        // Set before start so that a call made from a start callback is already rejected by the
        // isPlaying guard.
        isPlaying = true
        animator.start()
    }

    /**
     * On a started animator, cancel reports onAnimationCancel and then onAnimationEnd, so both
     * handlers reset the views and notify the current listener.
     */
    fun clearAnim() {
        val animation = mAnimation
        animation?.cancel()
        mAnimation = null
        // clearAnimation only removes view-level Animations; the translation, alpha and scale
        // values set by the animator stay as they are.
        trackRootLayout.clearAnimation()
        numberTv.clearAnimation()
    }

    /**
     * Cancels any run before detaching, so no further frames update this view.
     */
    override fun onDetachedFromWindow() {
        clearAnim()
        super.onDetachedFromWindow()
    }

    /**
     * onAnimationEffect is delivered between start and end, once per run, when elapsed time
     * reaches effectStartTime.
     */
    interface IExteriorAnimatorListener {

        fun onAnimationStart()

        fun onAnimationEnd()

        fun onAnimationCancel()

        fun onAnimationEffect()

    }


}
