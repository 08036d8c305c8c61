/*
 * Shows a row of overlapping round images loaded from a list of cover URLs and, while running,
 * shifts that row one cover to the left per cycle in an endless loop. It stacks two horizontal
 * rows: a still row of showNum images shown between cycles, and a moving row of showNum+1 images
 * that a ValueAnimator slides one slot left while the first image shrinks and fades out and the
 * extra last one grows and fades in. Each animation start advances mCurrentIndex and rebinds the
 * hidden still row to the next window. Each end swaps the rows, posts a delayed message that
 * rebinds and resets the moving row, and restarts the animation after a delay while isRunning
 * holds. Callers call setData first and then startAnim, and cancelAnim stops the loop.
 */
package com.pelnoren.chunk.app.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.party.R
import java.lang.ref.WeakReference
import java.util.concurrent.locks.ReentrantLock

class CarouselImageLayout : FrameLayout {

    /********** 控制类参数 **********/
    private var isRunning = false
    private var mAnim: ValueAnimator? = null

    /**
     * Views of the moving row: showNum+1 entries, or none when there are no more covers than
     * showNum.
     */
    private val imageViewList = ArrayList<ImageView>()
    /**
     * Views of the still row: min(showNum, cover count) entries.
     */
    private val imageViewList2 = ArrayList<ImageView>()

    /**
     * Start of the current window in mUserCovers; it returns to 0 once it reaches the list size.
     */
    private var mCurrentIndex = 0
    private var mShowNum = 0
    /**
     * Reentrant because setData calls bindDataT and bindDataS, which lock again while setData
     * still holds the lock.
     */
    private val mLock = ReentrantLock()

    private val mUserCovers = ArrayList<String>()

    private val translationLayout: LinearLayoutCompat
    private val showLayout: LinearLayoutCompat

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CarouselImageLayout)
        imageViewSize = typedArray.getDimensionPixelSize(R.styleable.CarouselImageLayout_carouselImageLayout_imageViewSize, DipPxConversion.dip2px(20f))
        coverDp = typedArray.getDimensionPixelSize(R.styleable.CarouselImageLayout_carouselImageLayout_coverDp, DipPxConversion.dip2px(5f))
        imageMarginPixels = typedArray.getDimensionPixelSize(R.styleable.CarouselImageLayout_carouselImageLayout_imageMarginPixels, DipPxConversion.dip2px(1f))
        typedArray.recycle()

        // One slot is imageViewSize - coverDp wide because neighbours overlap by coverDp, e.g.
        // size 40px with coverDp 10px ends the first view at -30.
        animDismissEndX = -1f * (imageViewSize - coverDp)

        animEnterTranslationEndX = -1f * (imageViewSize - coverDp)

        // With the default 20dp and 5dp this start is 0, so the incoming view starts in place and
        // moves one slot left to -size + coverDp.
        animEnterStartX = 1f * (imageViewSize - coverDp * 4)
        animEnterEndX = -1f * imageViewSize + coverDp

        options = DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.public_default_head)
                .setDuplicateLoadUriToDisplay(false)
                .showImageOnFail(R.drawable.public_default_head)
                .showImageOnLoading(R.drawable.public_default_head).build()

        // Must run after the positions above are set, since the speeds are derived from them.
        initParam()

        // Keeps images that shift left or sit on negative margins visible outside the bounds.
        clipChildren = false

        translationLayout = LinearLayoutCompat(context)
        translationLayout.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
        translationLayout.orientation = LinearLayoutCompat.HORIZONTAL
        translationLayout.clipChildren = false

        showLayout = LinearLayoutCompat(context)
        showLayout.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
        showLayout.orientation = LinearLayoutCompat.HORIZONTAL
        showLayout.clipChildren = false

        addView(translationLayout)
        // Added last, so showLayout draws above translationLayout when both are visible.
        addView(showLayout)

    }

    /**
     * Returns the moving row to rest: first view full, last view hidden, and every translation at
     * 0. Middle views only ever translate, so nothing else is restored.
     */
    private fun reset() {
        imageViewList.forEachIndexed { index, imageView ->
            if (index == 0) {
                imageView.alpha = 1f
                imageView.scaleX = 1f
                imageView.scaleY = 1f
            } else if (index == imageViewList.size - 1) {
                imageView.alpha = 0f
            }
            imageView.translationX = 0f
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Detaching cancels the animator but keeps isRunning, so the loop resumes here.
        if (isRunning) {
            startAnim(0)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // False keeps isRunning and any pending rebind message, so a later attach can resume.
        cancelAnim(false)
    }

    /**
     * Rebuilds both rows from scratch and binds them to the first covers, but does not start the
     * loop. With null covers, both rows are emptied and the stored covers and lists are left
     * untouched.
     */
    fun setData(userCovers: List<String>?, showNum: Int) {
        mLock.lock()
        try {
            cancelAnim()
            translationLayout.removeAllViews()
            showLayout.removeAllViews()
            mCurrentIndex = 0
            if (userCovers != null) {
                mUserCovers.clear()
                mUserCovers.addAll(userCovers)
                imageViewList.clear()
                imageViewList2.clear()

                mShowNum = showNum
                // The loop runs from 0 through showNum, so it builds showNum+1 views; the
                // transparent last one is the view that fades in. For example, 5 covers with
                // showNum 3 give 4 moving views and 3 still ones.
                if (userCovers.size > showNum) {
                    for (i in 0..showNum.coerceAtMost(userCovers.size)) {
                        val marginStart = if (i == 0) 0 else -1 * coverDp
                        val imageView = buildImageView(marginStart)
                        if (i == showNum) {
                            imageView.alpha = 0f
                        }
                        imageViewList.add(imageView)
                        translationLayout.addView(imageView)
                    }
                    // No wrap is needed, because size > showNum makes every index from 0 to
                    // showNum valid.
                    bindDataT(mCurrentIndex, false)
                }


                for (i in 0 until showNum.coerceAtMost(userCovers.size)) {
                    val marginStart = if (i == 0) 0 else -1 * coverDp
                    val imageView = buildImageView(marginStart)
                    imageViewList2.add(imageView)
                    showLayout.addView(imageView)
                }

                // Without wrapping, the still row simply stops at the list end, which only matters
                // when there are fewer covers than views.
                bindDataS(false)

            }
        } finally {
            mLock.unlock()
        }

    }

    /**
     * Binds view i to cover initIndexT + i. With wrapping, one subtraction of size is enough as
     * long as the start is below size. For example, with size 5, start 3 and 4 views, the covers
     * are 3, 4, 0, 1. Without wrapping, it returns at the first index past the end. A start at or
     * past size resets both it and mCurrentIndex to 0.
     */
    private fun bindDataT(initIndexT: Int, isInitOriginData: Boolean = true) {
        mLock.lock()
        try {
            val size = mUserCovers.size
            val initIndexTemp = if (initIndexT >= size) {
                mCurrentIndex = 0
                0
            } else {
                initIndexT
            }
            for (i in imageViewList.indices) {
                var t = initIndexTemp + i
                if (isInitOriginData) {
                    if (t >= size) {
                        t -= size
                    }
                } else if (t >= size) {
                    return
                }
                ImageLoader.ins().displayImage(mUserCovers[t], imageViewList[i], options)
            }
        } finally {
            mLock.unlock()
        }
    }

    /**
     * Same binding as bindDataT, for the still row, starting from mCurrentIndex.
     */
    private fun bindDataS(isInitOriginData: Boolean = true) {
        mLock.lock()
        try {
            val size = mUserCovers.size
            if (mCurrentIndex >= size) {
                mCurrentIndex = 0
            }
            for (i in imageViewList2.indices) {
                var t = mCurrentIndex + i
                if (isInitOriginData) {
                    if (t >= size) {
                        t -= size
                    }
                } else if (t >= size) {
                    return
                }
                ImageLoader.ins().displayImage(mUserCovers[t], imageViewList2[i], options)
            }
        } finally {
            mLock.unlock()
        }
    }


    /********** 动画参数 **********/


    private var animDismissStartX = 0f
    private var animDismissEndX = 0f


    private var animEnterTranslationStartX = 0f
    private var animEnterTranslationEndX = 0f

    private var animEnterStartX = 0f
    private var animEnterEndX = 0f


    private var hasAnim = false
    private var translationXSpeedLeft = 0f
    private var translationXSpeedMiddle = 0f

    private var translationXSpeedRight = 0f

    /**
     * Per-unit rates over duration units, filled in by initParam.
     */
    private var scaleSpeed = 1f
    private var alphaSpeed = 1f


    /**
     * The animator runs 0..8, and the update listener multiplies it by 100, so tmp spans 0..800.
     * That matches this duration, which is also used as each trigger end. Changing one of them
     * without the other truncates or overshoots the motion.
     */
    private var duration = 800L

    /**
     * Reuses the existing animator, or builds a new one after cancelAnim has cleared it, and
     * applies the given start delay.
     */
    fun startAnim(delay: Long) {
        isRunning = true
        hasAnim = true
        if (null == mAnim) {
            mAnim = ValueAnimator.ofFloat(0f, 8f).apply {
                interpolator = LinearInterpolator()
                duration = this@CarouselImageLayout.duration
                addUpdateListener(updateListener)
                addListener(animatorListener)
            }
        }
        mAnim?.run {
            startDelay = delay
            start()
        }
    }

    fun cancelAnim(resetAnimStats: Boolean = true) {
        if (resetAnimStats){
            isRunning = false
            // Drops a pending rebind of the moving row.
            handler.removeMessages(257)
        }
        mAnim?.run {
            // Listeners are removed before cancel(), so the onAnimationEnd that cancel fires
            // cannot schedule another cycle.
            removeAllUpdateListeners()
            removeAllListeners()
            cancel()
        }
        mAnim = null
    }

    private var imageViewSize = 0
    private var coverDp = 0


    /**
     * Worked numbers for size 40px and coverDp 10px: the left speed is -30/800 = -0.0375 px per
     * unit, scaleSpeed is 0.3/800 and alphaSpeed is -1/800, so the first view goes from scale 1 to
     * 0.7 and from alpha 1 to 0 by tmp 800.
     */
    private fun initParam() {

        scaleSpeed = 0.3f / duration
        alphaSpeed = -1f / duration

        translationXSpeedLeft = (animDismissEndX - animDismissStartX) / duration
        translationXSpeedMiddle = (animEnterTranslationEndX - animEnterTranslationStartX) / duration
        translationXSpeedRight = (animEnterEndX - animEnterStartX) / duration
    }

    private fun buildImageView(marginStart: Int): ImageView {
        val imageView = CircleImageView(context)
        imageView.setBorderColor(ContextCompat.getColor(context, R.color.white))
        imageView.setBorderWidth(imageMarginPixels)
        val layoutParams = LinearLayoutCompat.LayoutParams(imageViewSize, imageViewSize)
        layoutParams.marginStart = marginStart
        imageView.layoutParams = layoutParams
        return imageView
    }


    /**
     * Holds the layout weakly so a queued message does not keep it alive, and does nothing once
     * the loop has stopped.
     */
    class InnerHandler(layout: CarouselImageLayout) : Handler(Looper.getMainLooper()) {

        private val weakReference = WeakReference<CarouselImageLayout>(layout)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val layout = weakReference.get()
            if (layout != null && layout.isRunning) {
                // Rebinds the moving row with wrapping from the index current at animation end,
                // and then puts the views back at rest, so the row matches the still row before
                // the next start.
                layout.bindDataT(msg.arg1)
                layout.reset()
            }
        }
    }

    private val handler = InnerHandler(this)
    private var imageMarginPixels = 0

    /**
     * Writes the property only when the value differs, avoiding repeated sets on every frame after
     * the end value is reached.
     */
    private fun translation(view: View, tmp: Float, defaultValue: Float, startValue: Float, endValue: Float, triggerStartTime: Long, triggerEndTime: Long, speed: Float, isTranslationX: Boolean = true) {
        val calculateValue = calculateValue(tmp, defaultValue, startValue, endValue, triggerStartTime, triggerEndTime, speed)
        if (isTranslationX) {
            if (view.translationX != calculateValue) {
                view.translationX = calculateValue
            }
        } else {
            if (view.translationY != calculateValue) {
                view.translationY = calculateValue
            }
        }
    }

    private fun alpha(view: View, tmp: Float, defaultValue: Float, startValue: Float, endValue: Float, triggerStartTime: Long, triggerEndTime: Long, speed: Float) {
        val calculateValue = calculateValue(tmp, defaultValue, startValue, endValue, triggerStartTime, triggerEndTime, speed)
        if (view.alpha != calculateValue) {
            view.alpha = calculateValue
        }
    }


    private fun scale(view: View, tmp: Float, defaultValue: Float, startValue: Float, endValue: Float, triggerStartTime: Long, triggerEndTime: Long, speed: Float) {
        val calculateValue = calculateValue(tmp, defaultValue, startValue, endValue, triggerStartTime, triggerEndTime, speed)
        // Only scaleX is compared, because both axes are always set together.
        if (view.scaleX != calculateValue) {
            view.scaleX = calculateValue
            view.scaleY = calculateValue
        }
    }

    // Linear interpolation inside [triggerStartTime, triggerEndTime]; defaultValue before it, endValue after it
    private fun calculateValue(tmp: Float, defaultValue: Float, startValue: Float, endValue: Float, triggerStartTime: Long, triggerEndTime: Long, speed: Float): Float {
        return when {
            tmp < triggerStartTime -> {
                defaultValue
            }
            tmp >= triggerStartTime && tmp <= triggerEndTime -> {
                // For example, tmp 400 with start 1 and speed -0.000375 gives 0.85.
                startValue + (tmp - triggerStartTime) * speed
            }
            else -> {
                endValue
            }
        }
    }


    private val options: DisplayImageOptions
    private val updateListener = ValueAnimator.AnimatorUpdateListener {
        (it.animatedValue as? Float)?.run {

            val tmp = this * 100
            imageViewList.forEachIndexed { index, view ->
                when {
                    // The first view slides one slot left, shrinks to 0.7 and fades out.
                    index == 0 -> {
                        translation(view, tmp, animDismissStartX, animDismissStartX, animDismissEndX, 0, duration, translationXSpeedLeft)
                        scale(view, tmp, 1f, 1f, 0.7f, 0, duration, -scaleSpeed)
                        alpha(view, tmp, 1f, 1f, 0f, 0, duration, alphaSpeed)
                    }
                    // The extra last view starts small and transparent and moves into the last
                    // visible slot.
                    index == imageViewList.size - 1 -> {
                        translation(view, tmp, animEnterStartX, animEnterStartX, animEnterEndX, 0, duration, translationXSpeedRight)
                        scale(view, tmp, 0.7f, 0.7f, 1f, 0, duration, scaleSpeed)
                        alpha(view, tmp, 0f, 0f, 1f, 0, duration, -alphaSpeed)
                    }
                    else -> {
                        // Middle views shift one slot, so view i lands where view i-1 started.
                        translation(view, tmp, animEnterTranslationStartX, animEnterTranslationStartX, animEnterTranslationEndX, 0, duration, translationXSpeedMiddle)
                    }
                }
            }

        }
    }

    private val animatorListener = object : Animator.AnimatorListener {

        override fun onAnimationRepeat(animation: Animator) {
        }

        // The still row, already bound to the new window, is shown. The moving row is rebound
        // 500ms later while hidden, which is before the 1200ms restart makes it visible again.
        override fun onAnimationEnd(animation: Animator) {
            handler.removeMessages(257)
            showLayout.visibility = View.VISIBLE
            translationLayout.visibility = View.INVISIBLE
            handler.obtainMessage().run {
                what = 257
                arg1 = mCurrentIndex
                handler.sendMessageDelayed(this, 500)
            }
            if (isRunning) {
                startAnim(1200)
            }
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationStart(animation: Animator) {
            showLayout.visibility = View.INVISIBLE
            translationLayout.visibility = View.VISIBLE
            // The index advances, then the hidden still row is bound to the next window. After the
            // slide, moving views 1..showNum show covers index..index+showNum-1, which is exactly
            // what the still row will show at the end.
            mCurrentIndex++
            bindDataS()
        }
    }
}
