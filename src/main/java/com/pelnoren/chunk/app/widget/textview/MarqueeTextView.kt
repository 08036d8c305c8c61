/*
 * Scrolls a single line of text horizontally when it is wider than the container; otherwise it
 * lays the text out still, using the gravity it was given. Two child views hold the same text,
 * with the second placed one gap after the first. Scrolling the container by the first child's
 * width plus the gap brings the copy to exactly where the first began, and the animator then
 * restarts from zero, so the loop shows no jump. onMeasure fixes the size, onLayout decides
 * whether scrolling is needed and sets marqueeAnimator, and the start, pause and stop methods set
 * isScrolling and drive whichever animator onLayout has prepared.
 */
package com.pelnoren.chunk.app.widget.textview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.text.TextPaint
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.annotation.ColorInt
import androidx.annotation.Px
import androidx.annotation.StringRes
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import com.pelnoren.chunk.app.widget.AbsViewGroup
import com.pelnoren.party.R
import kotlin.math.roundToInt

class MarqueeTextView : AbsViewGroup {

    interface OnLinkClickedListener {
        fun onLinkClicked(link: String)
    }

    private val animator: ValueAnimator
    private val textView1: BaseEmojiTextView //展示区
    private val textView2: BaseEmojiTextView // 追加区
    private var padding: Int = 0
    private var pixelPerSeconds: Int = 0
    private var marqueeAnimator: ValueAnimator? = null
    /**
     * The distance the animator scrolls: textView1 width plus padding while scrolling is needed,
     * otherwise 0.
     */
    private var targetScrollX = 0
    private var isScrolling = false
    private var isAttached = false
    var startDelayMilliseconds: Int = 0
    private var mMaximumWidth = 0

    private var textViewOriginalGravity = 0
    /**
     * Reads marqueeAnimator at run time, so a repeat posted just before onLayout or setText clears
     * the field does nothing.
     */
    private val animatorRepeatRunnable = Runnable {
        marqueeAnimator?.start()
    }

    var linkListener: OnLinkClickedListener? = null


    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Both children are built from this view's own attrs, so the id and background they
        // inherit are cleared below, which avoids a duplicate id and a second background.
        textView1 = BaseEmojiTextView(context, attrs, defStyleAttr)
        textView2 = BaseEmojiTextView(context, attrs, defStyleAttr)
        // The declared gravity is kept because the children are forced to start alignment.
        // onLayout applies it directly when the text fits.
        textViewOriginalGravity = textView1.gravity
        // 检查文字居左
        if (textView1.gravity and Gravity.HORIZONTAL_GRAVITY_MASK != Gravity.START) {
            textView1.gravity = textView1.gravity and Gravity.VERTICAL_GRAVITY_MASK or Gravity.START //修改重力为居左
            textView2.gravity = textView2.gravity and Gravity.VERTICAL_GRAVITY_MASK or Gravity.START
        }
        textView1.setLinkClickable(true)
        textView2.setLinkClickable(true)
        textView1.movementMethod = BaseEmojiTextView.LocalLinkMovementMethod(false)
        textView2.movementMethod = textView1.movementMethod
        textView1.setOnLinkClickListener { link ->
            linkListener?.onLinkClicked(link)
        }
        textView2.onLinkClickListener = textView1.onLinkClickListener
        textView1.maxLines = 1
        textView2.maxLines = 1
        textView1.id = View.NO_ID
        textView2.id = View.NO_ID
        textView1.background = null
        textView2.background = null
        addView(textView1)
        addView(textView2)
        // This single animator is reused for every loop; its fraction 0..1 is mapped onto scrollX
        // 0..targetScrollX.
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            startDelay = startDelayMilliseconds.toLong()
            interpolator = LinearInterpolator()
            addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    if (targetScrollX != 0) {
                        try {
                            scrollX = (animation.animatedFraction * targetScrollX).toInt()
                            postInvalidateOnAnimation()
                        } catch (e: Exception) {
                        }
                    } else if (scrollX != 0) {
                        scrollX = 0
                        postInvalidateOnAnimation()
                    }
                }
            })
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Posting the restart lets this end callback return before start is called
                    // again. The checks stop the loop after detach, while isScrolling is false, or
                    // once marqueeAnimator has been dropped.
                    if (isAttached && isScrolling && marqueeAnimator != null) {
                        post(animatorRepeatRunnable)
                    }
                }
            })
        }
    }

    override fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // The default speed is 30 dp per second, converted to pixels.
        pixelPerSeconds = (30f * resources.displayMetrics.density).roundToInt()
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MarqueeTextView)
            pixelPerSeconds =
                typedArray.getDimensionPixelSize(R.styleable.MarqueeTextView_pixelPerSeconds, pixelPerSeconds)
            padding = typedArray.getDimensionPixelSize(R.styleable.MarqueeTextView_padding, padding)
            startDelayMilliseconds =
                typedArray.getInteger(R.styleable.MarqueeTextView_startDelayMilliseconds, startDelayMilliseconds)
            mMaximumWidth = typedArray.getDimensionPixelSize(R.styleable.MarqueeTextView_android_maxWidth, mMaximumWidth)
            typedArray.recycle()
        }
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Children are measured without a width bound, so measuredWidth is the full width of the
        // single-line text.
        val wrapWidth = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) //测量文本宽度时，不限定宽度
        textView1.measure(wrapWidth, heightMeasureSpec)
        textView2.measure(wrapWidth, heightMeasureSpec)
        val modeWidth = MeasureSpec.getMode(widthMeasureSpec)
        val targetWidth = MeasureSpec.getSize(widthMeasureSpec)
        var wrapNeedWidth = paddingStart + paddingEnd + textView1.measuredWidth //目标空间内需要的容器宽度,全部展开时需要的宽度
        //最大宽度限制
        if (mMaximumWidth > 0) {
            wrapNeedWidth = mMaximumWidth.coerceAtMost(wrapNeedWidth)
        }
        // For 300 px of text with no padding, AT_MOST 200 gives 200 and UNSPECIFIED gives 300. An
        // EXACTLY spec of 0 matches no branch and keeps the wrap width.
        var actualWidth = wrapNeedWidth //容器最终输出的宽度
        if (modeWidth == MeasureSpec.EXACTLY && targetWidth > 0) { //给定具体宽度（match_parent或xxdp）
            actualWidth = targetWidth
        } else if (modeWidth != MeasureSpec.UNSPECIFIED && targetWidth > 0) { //容器wrap_content 或 写了maxWidth
            actualWidth = targetWidth.coerceAtMost(wrapNeedWidth)
        } else if (modeWidth == MeasureSpec.UNSPECIFIED) { // parent为不确定s容器时
            actualWidth = wrapNeedWidth
        }
        // Height comes from textView1 alone and is forced exactly.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(actualWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(textView1.measuredHeight, MeasureSpec.EXACTLY)
        )
    }


    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val width = r - l
        val height = b - t
        // 需要滑动
        if (textView1.measuredWidth > width) {
            textView1.layout(0, 0, textView1.measuredWidth, height)
            textView2.layout(
                textView1.measuredWidth + padding, 0,
                textView1.measuredWidth + padding + textView2.measuredWidth, height
            )
            val currentTargetScrollX = targetScrollX
            // With 300 px of text, padding 20 and 60 px per second, targetScrollX is 320 and the
            // duration is 5333 ms.
            targetScrollX = textView1.measuredWidth + padding
            // Scroll position and duration are reset only when the distance changes, so repeated
            // layouts of the same text keep the current position.
            if (targetScrollX != currentTargetScrollX) {
                scrollX = 0
                animator.duration = ((targetScrollX.toFloat() / pixelPerSeconds.toFloat()) * 1000f).toLong()
            }
            if (marqueeAnimator == null) {
                marqueeAnimator = animator
            }
            // isStarted is already true during the start delay, so a pending start is not issued
            // twice.
            if (isScrolling && marqueeAnimator?.isStarted == false) {
                marqueeAnimator?.start()
            }
        } else { // 不需要滑动
            // Ending the animator here can post a repeat while isScrolling is true, but the
            // runnable finds marqueeAnimator null by the time it runs.
            if (marqueeAnimator?.isStarted == true) {
                marqueeAnimator?.end()
                marqueeAnimator = null
            } else if (marqueeAnimator != null) {
                marqueeAnimator = null
            }
            scrollX = 0

            // Horizontal placement follows the saved gravity, resolved for layout direction so
            // that START and END become LEFT or RIGHT.
            when (GravityCompat.getAbsoluteGravity(textViewOriginalGravity, ViewCompat.getLayoutDirection(this)) and
                    Gravity.HORIZONTAL_GRAVITY_MASK) {
                Gravity.RIGHT -> textView1.layout(width - textView1.measuredWidth, 0, width, height)
                Gravity.CENTER_HORIZONTAL -> {
                    val centerX = width / 2.0f
                    val halfTextWidth = textView1.measuredWidth / 2.0f
                    textView1.run {
                        // Adding 0.5 rounds the centred edges: a width of 201 with 100 px of text
                        // gives left 51 and right 151.
                        layout(
                            (centerX - halfTextWidth + 0.5f).toInt(),
                            0,
                            (centerX + halfTextWidth + 0.5f).toInt(),
                            height
                        )
                    }
                }
                else -> textView1.layout(0, 0, textView1.measuredWidth, height)
            }
            // The copy is given zero size so it is not shown.
            textView2.layout(0, 0, 0, 0)
            targetScrollX = 0
        }
    }


    override fun onAttachedToWindow() {
        isAttached = true
        super.onAttachedToWindow()
        // Resumes only if a marquee was requested and onLayout has already created
        // marqueeAnimator.
        if (isScrolling) {
            marqueeAnimator?.start()
        }
    }

    override fun onDetachedFromWindow() {
        // Cleared before end() so that the end listener does not post another loop.
        isAttached = false
        super.onDetachedFromWindow()
        marqueeAnimator?.end()
    }



    /**
     * Any change triggers a layout. A new padding changes targetScrollX there, which recomputes
     * the duration.
     */
    fun setMarqueeParams(pixelPerSeconds: Int, startDelayMilliseconds: Int, padding: Int) {
        var changed = false
        if (this.padding != padding) {
            this.padding = padding
            changed = true
        }
        if (this.pixelPerSeconds != pixelPerSeconds) {
            this.pixelPerSeconds = pixelPerSeconds
            changed = true
        }
        if (this.startDelayMilliseconds != startDelayMilliseconds) {
            this.startDelayMilliseconds = startDelayMilliseconds
            // The delay is written into the shared animator directly, because onLayout never sets
            // it.
            animator.startDelay = startDelayMilliseconds.toLong()
            changed = true
        }
        if (changed) {
            requestLayout()
        }
    }

    fun setText(text: CharSequence?) {
        textView1.text = text ?: ""
        textView2.text = text ?: ""
        // marqueeAnimator is cleared before end() so that the end listener posts no restart for
        // the old text. onLayout then decides again whether to scroll.
        val currentAnimator = marqueeAnimator
        marqueeAnimator = null
        currentAnimator?.end()
        scrollX = 0
        targetScrollX = 0
        requestLayout()
    }

    /**
     * Performs the same reset as the CharSequence overload, using a string resource.
     */
    fun setText(@StringRes text: Int) {
        textView1.setText(text)
        textView2.setText(text)
        val currentAnimator = marqueeAnimator
        marqueeAnimator = null
        currentAnimator?.end()
        scrollX = 0
        targetScrollX = 0
        requestLayout()
    }

    fun getText(): CharSequence {
        return textView1.text ?: ""
    }

    fun getPaint(): TextPaint {
        return textView1.paint
    }

    /**
     * Before the first layout that needs scrolling, marqueeAnimator is null, so only the flag is
     * set and onLayout starts the animation later.
     */
    fun startMarquee() {
        marqueeAnimator?.start()
        isScrolling = true;
    }

    fun pauseMarquee() {
        marqueeAnimator?.pause()
        isScrolling = false;
    }

    fun stopMarquee() {
        marqueeAnimator?.end()
        isScrolling = false;
    }

    /**
     * Text size changes the measured width, so a new layout re-evaluates whether scrolling is
     * needed.
     */
    fun setTextSize(unit: Int, size: Float) {
        textView1.setTextSize(unit, size)
        textView2.setTextSize(unit, size)
        requestLayout()
    }

    fun setTextColor(@ColorInt color: Int) {
        textView1.setTextColor(color)
        textView2.setTextColor(color)
        // Colour does not affect size, so only a redraw is requested.
        postInvalidate()
    }

    fun setTextBold(bold: Boolean) {
        // Fake bold widens the glyphs, so a change triggers a layout that may switch scrolling on
        // or off.
        if (textView1.paint.isFakeBoldText != bold) {
            textView1.paint.isFakeBoldText = bold
            textView2.paint.isFakeBoldText = bold
            requestLayout()
        }
    }

    /**
     * The requested gravity is stored for the non-scrolling layout, while both children keep start
     * alignment together with the requested vertical bits.
     */
    fun setGravity(gravity: Int) {
        if (textViewOriginalGravity != gravity) {
            textViewOriginalGravity = gravity
            var newGravity = gravity
            if (newGravity and Gravity.HORIZONTAL_GRAVITY_MASK != Gravity.START) {
                newGravity = gravity and Gravity.VERTICAL_GRAVITY_MASK or Gravity.START
            }
            textView1.gravity = newGravity
            textView2.gravity = newGravity
            requestLayout()
        }
    }

    //描边
    fun setFontHighlight(highlight: Boolean) {
        textView1.setFontHighlight(highlight)
        textView2.setFontHighlight(highlight)
    }

    fun setMaximumWidth(@Px maximumWidth: Int) {
        mMaximumWidth = maximumWidth
        // Requests a layout, so the new limit takes effect at the next measure pass.
        requestLayout()
    }
}
