/*
 * Draws and drives a horizontal volume slider: a rounded background track, a left-to-right
 * gradient fill clipped at the current value, an optional anchor marker, a thumb shown while
 * dragging, and a label plus the numeric value drawn over the track. Callers push values through
 * updateVolumes or the progress property, which clamp them into 0..max and recompute pixel
 * geometry; onSizeChanged recomputes the same geometry from the laid-out size. Touch input maps
 * the finger's x back to a value and reports start, change and end through OnSeekListener, and the
 * finger's pixel position through TouchingLocationListener. The FLAG_TOUCH_DRAGGING bit in flags
 * is the shared state that makes outside progress updates yield to the finger while a drag is
 * active.
 */
package com.pelnoren.chunk.app.widget

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.media.AudioAttributes
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat

import com.pelnoren.party.R

import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * 调音音量滑杆
 *
 */
class TuneVolumeSeekBar : View {

    /**
     * Fills the anchor marker; its color is set in initAttributes.
     */
    private val anchorPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }
    /**
     * Fills the thumb, which onDraw clips to thumbClipPath so it does not paint outside the
     * rounded track.
     */
    private val thumbPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }
    /**
     * Shared by the label and the value text, so onDraw resets its alignment and bold flag before
     * each of the two draws.
     */
    private val textPaint by lazy {
        TextPaint(Paint.ANTI_ALIAS_FLAG)
    }
    /**
     * Gradient fill for the reached part; it has the same bounds as the background, and onDraw
     * clips it horizontally at progressDrawX.
     */
    private val progressDrawable by lazy {
        GradientDrawable()
    }
    private val backgroundDrawable by lazy {
        GradientDrawable()
    }
    private val anchorRect by lazy {
        RectF()
    }
    private val thumbRect by lazy {
        RectF()
    }
    /**
     * Rounded-rectangle outline of the track, rebuilt in calculateDrawParams and used only as the
     * thumb's clip.
     */
    private val thumbClipPath by lazy {
        Path()
    }
    /**
     * Only left and right matter: they are the track edges inset by textPadding, where the label
     * starts and the value ends; top and bottom both hold the baseline.
     */
    private val textRect by lazy {
        RectF()
    }
    /**
     * Bit 0 of flags: set on ACTION_DOWN and cleared on up or cancel; while set, progress writes
     * from outside are ignored and the thumb is drawn.
     */
    private val FLAG_TOUCH_DRAGGING = 1
    /**
     * Bit 1 of flags, taken from the sb_draw_anchor attribute, decides whether onDraw paints the
     * anchor marker.
     */
    private val FLAG_DRAW_ANCHOR = 1 shl 1


    private var laidOutWidth = 0
    private var laidOutHeight = 0
    /**
     * Position of the last ACTION_DOWN, compared against the up position in the 20px tap test.
     */
    private var touchDownX = 0f
    private var touchDownY = 0f

    private var volumeTypeText: String? = null
    /**
     * Baseline y shared by the label and the value, computed in calculateTextDrawParams.
     */
    private var textDrawY = 0f
    private var textPadding = 0

    /**
     * Pixel x where the fill ends and the thumb is centered; set from the value in
     * calculateProgressDrawParams or straight from the finger in updateProgressByTouch.
     */
    private var progressDrawX = 0
    private var progressValue = 0
    /**
     * Writes are clamped into 0..max, so with max 100 a value of 130 becomes 100 and -4 becomes 0;
     * an unchanged value skips the redraw, and this setter does not notify seekListener.
     */
    var progress: Int
        get() = progressValue
        set(value) {
            if (flags and FLAG_TOUCH_DRAGGING == FLAG_TOUCH_DRAGGING) {
                return
            }
            var toSafeProgress = value
            if (toSafeProgress < 0) {
                toSafeProgress = 0
            } else if (toSafeProgress > max) {
                toSafeProgress = max
            }
            if (progressValue != toSafeProgress) {
                progressValue = toSafeProgress
                calculateProgressDrawParams()
                postInvalidateOnAnimation()
            }
        }
    private var max = 0

    /**
     * Pixel x of the anchor marker, derived from anchor the same way progressDrawX is derived from
     * progressValue.
     */
    private var anchorDrawX = 0
    private var anchor = 0

    private var anchorWidth = 0
    private var anchorHeight = 0
    /**
     * Half the smaller of anchorWidth and anchorHeight, so a 2x16 marker gets a radius of 1.
     */
    private var anchorRadius = 0f

    private var progressDrawableCornerRadius = 0f
    private var thumbWidth = 0
    private var thumbRadius = 0f

    /**
     * Haptic tick run on each ACTION_DOWN; stays null when there is no context, the VIBRATE
     * permission is not granted, or no Vibrator service is returned.
     */
    private var vibrator: Runnable? = null
    private var flags = 0

    /**
     * The JvmName moves the generated property setter aside so it does not share a JVM signature
     * with the explicit setSeekListener below.
     */
    @set:JvmName("setSeekListenerProperty")
    var seekListener: OnSeekListener? = null
    fun setSeekListener(listener: OnSeekListener?) { seekListener = listener }
    @set:JvmName("setTouchingLocationListenerProperty")
    var touchingLocationListener: TouchingLocationListener? = null
    fun setTouchingLocationListener(listener: TouchingLocationListener?) { touchingLocationListener = listener }

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttributes(context, attrs)
    }

    /**
     * Resolves the string resource and delegates to the String overload.
     */
    fun setVolumeTypeText(@StringRes stringResId: Int) {
        setVolumeTypeText(resources?.getString(stringResId))
    }

    fun setVolumeTypeText(text: String?) {
        volumeTypeText = text
        postInvalidateOnAnimation()
    }

    /**
     * Sets max, value and anchor in one call and recomputes geometry once, and only if something
     * actually changed.
     */
    fun updateVolumes(
        progress: Int,
        anchor: Int,
        max: Int
    ) {
        // A negative max becomes 0; since max is an Int, every non-negative value passes
        // unchanged.
        val nowMax = if (max in 0..Int.MAX_VALUE) max else 0
        var changed = false
        if (nowMax != this.max) {
            changed = true
            this.max = nowMax
        }
        // Clamped against the new max: with max 50, progress 80 becomes 50 and -3 becomes 0.
        val safeProgress =
            if (progress in 0..this.max) progress else if (progress > this.max) this.max else 0
        // During a drag the finger's value wins, but max and anchor still update.
        if (flags and FLAG_TOUCH_DRAGGING == 0) {
            if (progressValue != safeProgress) {
                changed = true
                progressValue = safeProgress
            }
        }
        val safeAnchor = if (anchor in  0..this.max) anchor else if (anchor > this.max) this.max else 0
        if (this.anchor != safeAnchor) {
            changed = true
            this.anchor = safeAnchor
        }
        if (changed) {
            // Recomputes all geometry rather than only the fill, because a new max moves both the
            // fill end and the anchor.
            calculateDrawParams()
            postInvalidateOnAnimation()
        }
    }

    /**
     * The disabled state dims the fill and text through refreshEnable; onTouchEvent also refuses
     * touches when disabled.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        refreshEnable()
    }

    /**
     * Exact sizes are taken as given; any other mode, including AT_MOST, falls back to 480 by 100
     * pixels.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSpecMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightSpecMode = MeasureSpec.getMode(heightMeasureSpec)
        val widthSize = if (widthSpecMode == MeasureSpec.EXACTLY) {
            MeasureSpec.getSize(widthMeasureSpec)
        } else {
            480
        }
        val heightSize = if (heightSpecMode == MeasureSpec.EXACTLY) {
            MeasureSpec.getSize(heightMeasureSpec)
        } else {
            100
        }
        setMeasuredDimension(widthSize, heightSize)
    }

    /**
     * All drawing geometry depends on the laid-out size, so it is recomputed here before the first
     * draw.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        laidOutWidth = w
        laidOutHeight = h
        calculateDrawParams()
    }

    /**
     * Paints back to front: track, fill, anchor, thumb, then text, so the marker and thumb sit
     * over the fill and the text over everything.
     */
    override fun onDraw(canvas: Canvas) {
        backgroundDrawable.draw(canvas)
        canvas.save()
        // Only the part of the gradient left of progressDrawX shows; the gradient spans the full
        // track, so its colors do not stretch with the value.
        canvas.clipRect(progressDrawable.bounds.left, progressDrawable.bounds.top, progressDrawX, progressDrawable.bounds.bottom)
        progressDrawable.draw(canvas)
        canvas.restore()
        if (flags and FLAG_DRAW_ANCHOR == FLAG_DRAW_ANCHOR) {
            canvas.drawRoundRect(anchorRect, anchorRadius, anchorRadius, anchorPaint)
        }
        // The thumb is visible only while dragging, and in the layout editor so it can be
        // previewed.
        if (flags and FLAG_TOUCH_DRAGGING == FLAG_TOUCH_DRAGGING || isInEditMode) {
            canvas.save()
            canvas.clipPath(thumbClipPath)
            canvas.drawRoundRect(thumbRect, thumbRadius, thumbRadius, thumbPaint)
            canvas.restore()
        }
        // Label at the left edge in normal weight; the value at the right edge is always drawn, in
        // fake bold.
        volumeTypeText?.run {
            textPaint.textAlign = Paint.Align.LEFT
            textPaint.isFakeBoldText = false
            canvas.drawText(this, textRect.left, textDrawY, textPaint)
        }
        textPaint.textAlign = Paint.Align.RIGHT
        textPaint.isFakeBoldText = true
        canvas.drawText("$progressValue", textRect.right, textDrawY, textPaint)
    }

    /**
     * Handles each gesture as a drag from down to up or cancel; returning true claims the rest of
     * the stream once down is accepted.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) {
            return false
        }
        val safeEvent = event
        val action = safeEvent.action
        // Without an accepted down, later events are refused, so drag state cannot begin
        // mid-gesture.
        if (action != MotionEvent.ACTION_DOWN && flags and FLAG_TOUCH_DRAGGING == 0) {
            return false
        }
        when (safeEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX = safeEvent.x
                touchDownY = safeEvent.y
                flags = flags or FLAG_TOUCH_DRAGGING
                // x clamped to the track for the onTouching report, which still carries the value
                // from before this touch is applied.
                val safeEventX = touchDownX.roundToInt().clamp(progressDrawable.bounds.left, progressDrawable.bounds.right)
                seekListener?.onSeekStart()
                touchingLocationListener?.onTouching(
                    this,
                    safeEventX,
                    progressValue
                )
                vibrator?.run()
                // Keeps scrolling parents from stealing the drag.
                parent?.requestDisallowInterceptTouchEvent(true)
                postInvalidateOnAnimation()
                // Jumps the value straight to the touched point, so a tap anywhere on the track
                // seeks there.
                updateProgressByTouch(touchDownX, false, true)
            }
            MotionEvent.ACTION_UP -> {
                val needApplyTouchValue = if (flags and FLAG_TOUCH_DRAGGING == FLAG_TOUCH_DRAGGING) {
                    true
                } else {
                    val eventX = safeEvent.x
                    val eventY = safeEvent.y
                    // a tap counts only while the finger stayed within 20px of the down point
                    abs(touchDownX - eventX) <= 20f && abs(touchDownY - eventY) <= 20f
                }
                if (needApplyTouchValue) {
                    // The final position is applied with isUp true, which reports
                    // onTouchingFinished and onSeekEnd; the drag flag is cleared only afterwards,
                    // so progress writes made from those callbacks are still ignored.
                    updateProgressByTouch(safeEvent.x, true, false)
                }
                flags = flags and FLAG_TOUCH_DRAGGING.inv()
                parent?.requestDisallowInterceptTouchEvent(false)
                postInvalidateOnAnimation()
            }
            MotionEvent.ACTION_MOVE -> {
                if (flags and FLAG_TOUCH_DRAGGING == FLAG_TOUCH_DRAGGING) {
                    // Moves report through onSeeking and onTouching without ending the seek.
                    updateProgressByTouch(safeEvent.x, false, true)
                }
            }
            else -> {
                // Cancel and other actions end the drag without applying the position, then report
                // the current value through the finishing callbacks.
                flags = flags and FLAG_TOUCH_DRAGGING.inv()
                touchingLocationListener?.onTouchingFinished()
                seekListener?.onSeekEnd(progressValue)
                parent?.requestDisallowInterceptTouchEvent(false)
                postInvalidateOnAnimation()
            }
        }
        return true
    }

    /**
     * Sets defaults, overrides them from XML attributes when present, then configures paints,
     * drawables and the haptic runnable.
     */
    private fun initAttributes(context: Context?, attrs: AttributeSet?) {
        textPadding = 0
        anchorWidth = 2
        anchorHeight = 16
        var progressStartColor = Color.GRAY
        var progressEndColor = Color.LTGRAY
        var progressCornerRadius = 0
        var backgroundColor = Color.DKGRAY
        max = 100
        progressValue = 0
        // Defaults to 0, but values read here from attributes are not
        // clamped until updateVolumes runs.
        anchor = 0
        var drawAnchor = true
        var anchorColor = Color.RED
        thumbWidth = 4
        var thumbColor = Color.WHITE
        var textSize = 20
        var textColor = Color.WHITE
        attrs?.run {
            val array = context?.obtainStyledAttributes(this, R.styleable.TuneVolumeSeekBar)
            array?.run {
                progressStartColor = getColor(R.styleable.TuneVolumeSeekBar_sb_progress_start_color, progressStartColor)
                progressEndColor = getColor(R.styleable.TuneVolumeSeekBar_sb_progress_end_color, progressEndColor)
                backgroundColor = getColor(R.styleable.TuneVolumeSeekBar_sb_background_color, backgroundColor)
                anchorColor = getColor(R.styleable.TuneVolumeSeekBar_sb_anchor_color, anchorColor)
                thumbColor = getColor(R.styleable.TuneVolumeSeekBar_sb_thumb_color, thumbColor)

                textColor = getColor(R.styleable.TuneVolumeSeekBar_sb_text_color, textColor)

                progressCornerRadius = getDimensionPixelSize(R.styleable.TuneVolumeSeekBar_sb_progress_corner_radius, progressCornerRadius)
                anchorWidth = getDimensionPixelSize(R.styleable.TuneVolumeSeekBar_sb_anchor_width, anchorWidth)
                anchorHeight = getDimensionPixelSize(R.styleable.TuneVolumeSeekBar_sb_anchor_height, anchorHeight)
                thumbWidth = getDimensionPixelSize(R.styleable.TuneVolumeSeekBar_sb_thumb_width, thumbWidth)

                textSize = getDimensionPixelSize(R.styleable.TuneVolumeSeekBar_sb_text_size, textSize)
                textPadding = getDimensionPixelSize(R.styleable.TuneVolumeSeekBar_sb_text_padding, textPadding)

                progressValue = getInt(R.styleable.TuneVolumeSeekBar_sb_value, progressValue)
                anchor = getInt(R.styleable.TuneVolumeSeekBar_sb_anchor, anchor)
                max = getInt(R.styleable.TuneVolumeSeekBar_sb_max, max)

                drawAnchor = getBoolean(R.styleable.TuneVolumeSeekBar_sb_draw_anchor, drawAnchor)

                // Replaces any earlier label, with null when the attribute is absent.
                volumeTypeText = getString(R.styleable.TuneVolumeSeekBar_sb_volume_type_text)
                recycle()
            }
        }
        thumbPaint.color = thumbColor
        thumbRadius = thumbWidth / 2.0f
        anchorPaint.color = anchorColor
        anchorRadius = anchorWidth.coerceAtMost(anchorHeight) / 2.0f
        // Only the anchor bit is changed, so other bits in flags are kept.
        flags = if (drawAnchor) {
            flags or FLAG_DRAW_ANCHOR
        } else {
            flags and FLAG_DRAW_ANCHOR.inv()
        }
        textPaint.color = textColor
        textPaint.textSize = textSize.toFloat()

        progressDrawableCornerRadius = progressCornerRadius.toFloat()
        progressDrawable.cornerRadius = progressDrawableCornerRadius
        // Two-stop gradient running left to right across the track, from the start color to the
        // end color.
        progressDrawable.colors = intArrayOf(progressStartColor, progressEndColor)
        progressDrawable.gradientType = GradientDrawable.LINEAR_GRADIENT
        progressDrawable.orientation = GradientDrawable.Orientation.LEFT_RIGHT

        // Track and fill share the corner radius, and thumbClipPath uses it too, so all three
        // outlines match.
        backgroundDrawable.cornerRadius = progressDrawableCornerRadius
        backgroundDrawable.setColor(backgroundColor)

        // Haptics need a context and the VIBRATE permission; without either, vibrator stays null
        // and touches are silent.
        val safeContext = context ?: return
        if (ActivityCompat.checkSelfPermission(safeContext, android.Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        (safeContext.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.also { vibrator ->
            when {
                // Q and later use the predefined tick effect.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                    val audioAttributes = AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build()
                    val effect = VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK)
                    this.vibrator = Runnable {
                        vibrator.vibrate(
                            effect,
                            audioAttributes
                        )
                    }
                }
                // Lollipop through P play a one-shot waveform: no delay, 10 ms on, and -1 so it
                // does not repeat.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                    val audioAttributes = AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build()
                    this.vibrator = Runnable {
                        vibrator.vibrate(
                            longArrayOf(0, 10),
                            -1,
                            audioAttributes
                        )
                    }
                }
                else -> {
                    // Below Lollipop the same waveform is played without audio attributes.
                    @Suppress("DEPRECATION")
                    this.vibrator = Runnable { vibrator.vibrate(longArrayOf(0, 10), -1) }
                }
            }
        }
    }

    /**
     * Linear interpolation between start and end by current/total, rounded; e.g. start 10, end
     * 210, current 30, total 100 gives 10 + 200 * 0.3 = 70. A zero or negative total returns start
     * instead of dividing by zero.
     */
    private fun evaluator(
        start: Int,
        end: Int,
        current: Int,
        total: Int
    ): Int {
        return if (total > 0) {
            val fraction = current.toFloat() / total.toFloat()
            (start + (end - start) * fraction).roundToInt()
        } else {
            start
        }
    }

    /**
     * Lays the track inside the padding and rebuilds every derived shape; runs on resize and when
     * updateVolumes reports a change.
     */
    private fun calculateDrawParams() {
        backgroundDrawable.setBounds(paddingStart, paddingTop, laidOutWidth - paddingEnd, laidOutHeight - paddingBottom)
        progressDrawable.bounds = backgroundDrawable.bounds
        thumbClipPath.reset()
        thumbClipPath.addRoundRect(
            backgroundDrawable.bounds.left.toFloat(),
            backgroundDrawable.bounds.top.toFloat(),
            backgroundDrawable.bounds.right.toFloat(),
            backgroundDrawable.bounds.bottom.toFloat(),
            progressDrawableCornerRadius,
            progressDrawableCornerRadius,
            Path.Direction.CCW
        )
        // Each of these reads the track bounds set just above.
        calculateProgressDrawParams()
        calculateAnchorDrawParams()
        calculateTextDrawParams()
        refreshEnable()
    }

    private fun calculateProgressDrawParams() {
        // With max 0 evaluator returns the left edge, so the fill is empty.
        val drawX = evaluator(
            progressDrawable.bounds.left,
            progressDrawable.bounds.right,
            progressValue,
            max
        )
        // thumbRect is rebuilt when the pixel position moves or the track's vertical bounds
        // change.
        if (progressDrawX != drawX ||
            thumbRect.top != progressDrawable.bounds.top.toFloat() ||
            thumbRect.bottom != progressDrawable.bounds.bottom.toFloat()
        ) {
            progressDrawX = drawX
            thumbRect.set(
                progressDrawX - thumbRadius,
                progressDrawable.bounds.top.toFloat(),
                progressDrawX + thumbRadius,
                progressDrawable.bounds.bottom.toFloat()
            )
            postInvalidateOnAnimation()
        }
    }

    private fun calculateAnchorDrawParams() {
        // As with the fill, max 0 puts the marker at the left edge.
        val drawX = evaluator(
            backgroundDrawable.bounds.left,
            backgroundDrawable.bounds.right,
            anchor,
            max
        )
        // Same caching as progress: the anchor rect is rebuilt when its x or the track's
        // vertical center changes.
        if (drawX != anchorDrawX ||
            anchorRect.bottom != backgroundDrawable.bounds.centerY() + anchorHeight / 2.0f
        ) {
            anchorDrawX = drawX
            val halfAnchorWidth = anchorWidth / 2.0f
            val halfAnchorHeight = anchorHeight / 2.0f
            anchorRect.set(
                anchorDrawX - halfAnchorWidth,
                backgroundDrawable.bounds.centerY() - halfAnchorHeight,
                anchorDrawX + halfAnchorWidth,
                backgroundDrawable.bounds.centerY() + halfAnchorHeight
            )
            postInvalidateOnAnimation()
        }
    }

    /**
     * Centers text vertically: the baseline goes below the track center by half of ascent plus
     * descent, so center 50, ascent -15 and descent 4 give a baseline of 55.5.
     */
    private fun calculateTextDrawParams() {
        val fm = textPaint.fontMetrics
        val drawY = backgroundDrawable.bounds.centerY() + (-fm.ascent - fm.descent) / 2.0f
        val left = backgroundDrawable.bounds.left + textPadding
        val right = backgroundDrawable.bounds.right - textPadding
        if (textDrawY != drawY || left.toFloat() != textRect.left || right.toFloat() != textRect.right) {
            textDrawY = drawY
            textRect.set(left.toFloat(), textDrawY, right.toFloat(), textDrawY)
            postInvalidateOnAnimation()
        }
    }

    /**
     * Converts a touch x to a value: with bounds 10..210, x 109.6 rounds to 110, which is 100 px
     * into a 200 px track and, with max 100, gives 50.
     */
    private fun updateProgressByTouch(x: Float, isUp: Boolean, needInvalidate: Boolean) {
        val safeEventX = x.roundToInt().clamp(progressDrawable.bounds.left, progressDrawable.bounds.right)
        // safeEventX is already an Int, so for non-negative x this yields the same pixel.
        val drawX = (safeEventX + 0.5f).toInt()
        // A move that lands on the same pixel changes nothing and fires no onSeeking.
        if (drawX != progressDrawX) {
            progressDrawX = drawX
            thumbRect.set(
                progressDrawX - thumbRadius,
                progressDrawable.bounds.top.toFloat(),
                progressDrawX + thumbRadius,
                progressDrawable.bounds.bottom.toFloat()
            )
            // The value comes from the pixel offset and is clamped, so it stays in 0..max.
            val value = evaluator(0, max, safeEventX - progressDrawable.bounds.left, progressDrawable.bounds.width()).clamp(0, max)
            if (value != progressValue) {
                progressValue = value
                seekListener?.onSeeking(value)
            }
            if (needInvalidate) {
                postInvalidateOnAnimation()
            }
        }

        // onTouching fires on every call, even when the pixel did not move, and carries the
        // finger's pixel x rather than the value's.
        touchingLocationListener?.apply {
            if (isUp) {
                onTouchingFinished()
            } else {
                onTouching(
                    this@TuneVolumeSeekBar,
                    drawX,
                    progressValue
                )
            }
        }
        // On release, onSeekEnd follows onTouchingFinished.
        if (isUp) {
            seekListener?.onSeekEnd(progressValue)
        }
    }

    /**
     * Disabled fill drops to alpha 10 (255 * 0.04 rounded) and text to 102; the track background
     * keeps full alpha.
     */
    private fun refreshEnable() {
        if (isEnabled) {
            progressDrawable.alpha = 255
            textPaint.alpha = 255
        } else {
            progressDrawable.alpha = (255 * 0.04f).roundToInt()
            textPaint.alpha = (255 * 0.4f).roundToInt()
        }
        postInvalidateOnAnimation()
    }

    /**
     * Bounds the receiver to min..max; used for touch x and for touch-derived values.
     */
    private fun Int.clamp(min: Int, max: Int): Int {
        return if (this < min) {
            min
        } else if (this > max) {
            max
        } else {
            this
        }
    }

    /**
     * 拖动的seek结果
     *
     */
    interface OnSeekListener {
        /**
         * Called on ACTION_DOWN, before the value jumps to the touch point.
         */
        fun onSeekStart()
        /**
         * Called only when a touch changes the value, not for setter or updateVolumes writes.
         */
        fun onSeeking(progress: Int)
        /**
         * Called on release with the applied value, and on cancel with the value already reached.
         */
        fun onSeekEnd(progress: Int)
    }

    /**
     * 只给定了滑杆点击或拖动作用的目标位置,但不给出具体的定义,由使用方自行处理.
     *
     */
    interface TouchingLocationListener {
        /**
         * x is the finger's pixel position in view coordinates, clamped to the track.
         */
        fun onTouching(view: TuneVolumeSeekBar, x: Int, progress: Int)
        /**
         * Called on release and on cancel.
         */
        fun onTouchingFinished()
    }

    /**
     * 只定义了拖动的seek结果, 点击或拖动的目标位置需使用方自定义
     *
     */
    abstract class OnSimpleSeekListener : OnSeekListener {
        /**
         * Empty bodies let a subclass override only the callbacks it needs.
         */
        override fun onSeekStart() {

        }
        override fun onSeeking(progress: Int) {

        }

        override fun onSeekEnd(progress: Int) {

        }

    }
}
