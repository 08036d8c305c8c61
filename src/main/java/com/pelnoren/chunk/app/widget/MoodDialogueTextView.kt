/*
 * Shows a single line of dialogue text in a FrameLayout that wraps a BaseTextView and paints a
 * style-specific backing behind it. Setting dialogueStyle builds a Drawer keyed on the style id.
 * The Drawer sets the text size, padding and color from the video width, and at draw time it
 * paints the backing before the child text. setColors and setVideoSize re-apply the Drawer's text
 * settings when their inputs change. With no style set, neither the backing nor the text is drawn.
 */
package com.pelnoren.chunk.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.controller.activity.mood.edit.dialogue.MoodDialogueStyle
import com.pelnoren.party.R
import kotlin.math.roundToInt

class MoodDialogueTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    private val mTextView: BaseTextView = BaseTextView(context)
    private var drawer: Drawer? = null
    /**
     * Text color used only by the fallback style in configTextViewParams; stored even when not
     * applied, so a later style change picks it up.
     */
    private var textColor: Int = 0
    /**
     * Read only by the fallback style, which fills the whole canvas with it.
     */
    private var bgColor: Int = 0
    // Text size and padding are scaled from the video width
    private var videoWidth: Float = 750f
    private var videoHeight: Float = 750f
    var dialogueStyle: MoodDialogueStyle? = null
        set(value) {
            // An unchanged style keeps its Drawer; a new one starts with an empty drawable cache,
            // and null clears the Drawer.
            if (value != field) {
                field = value
                drawer = value?.let {
                    Drawer(value.id).apply {
                        configTextViewParams(mTextView, textColor, videoWidth, videoHeight)
                    }
                }
            }
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width is measured unspecified, so the text is measured at its full width whatever
        // the parent allows; the height spec passes through.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
            heightMeasureSpec
        )
    }

    fun setColors(textColor: Int, bgColor: Int) {
        var changed = false
        if (this.textColor != textColor || this.bgColor != bgColor) {
            changed = true
        }
        this.textColor = textColor
        this.bgColor = bgColor
        // Only styles with canSelectColor re-apply the text color and redraw; the other styles
        // ignore both colors.
        if (dialogueStyle?.canSelectColor == true && changed) {
            drawer?.configTextViewParams(mTextView, textColor, videoWidth, videoHeight)
            postInvalidate()
        }
    }

    fun setVideoSize(videoWidth: Float, videoHeight: Float) {
        if (this.videoWidth != videoWidth || this.videoHeight != videoHeight) {
            this.videoWidth = videoWidth
            this.videoHeight = videoHeight
            // No invalidate here; configTextViewParams ends with requestLayout, which relays out
            // the child.
            drawer?.configTextViewParams(mTextView, textColor, videoWidth, videoHeight)
        }
    }

    fun setText(text: CharSequence) {
        mTextView.text = text
    }

    fun setText(@StringRes resId: Int) {
        mTextView.setText(resId)
    }

    fun getText(): CharSequence = mTextView.text

    override fun dispatchDraw(canvas: Canvas?) {
        canvas ?: return
        // The backing is painted before dispatchDraw so the child's text lands on top of it.
        drawer?.drawTextBg(canvas, mTextView, bgColor)
        if (dialogueStyle != null) {
            super.dispatchDraw(canvas)
        }
    }

    init {
        addView(mTextView, generateLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)))
    }

    private class Drawer(private val id: Int) {
        /**
         * Lazily built, so only the paints and buffers a style touches are allocated.
         */
        private val colorPaint: Paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }
        private val linePaint: Paint by lazy {
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                strokeWidth = 3f
                style = Paint.Style.FILL_AND_STROKE
                color = Color.BLACK
            }
        }
        private val fontMetrics: Paint.FontMetrics by lazy { Paint.FontMetrics() }
        private val rectF: RectF by lazy { RectF() }
        private var drawable: Drawable? = null

        /**
         * Loaded once per Drawer and reused on every draw.
         */
        private fun getDrawable(context: Context): Drawable {
            if (drawable == null) {
                drawable = ContextCompat.getDrawable(context, R.drawable.dimlight)
            }
            return drawable!!
        }

        /**
         * Every style sets the text size to 0.048 × video width (36 px at 750). At 750 the padding
         * is 10 px all round for ORANGE and the fallback. FANTASY gets 2 px on the sides and 4 px
         * top and bottom, SHIMMER 40 and 10, and FUTURE 20 and 0.
         */
        fun configTextViewParams(tv: TextView, tColor: Int, videoWidth: Float, videoHeight: Float) {
            var lp: Int
            var rp: Int
            var tp: Int
            var bp: Int
            var ts: Float
            var tc: Int
            if (id == MoodDialogueStyle.ORANGE.id) {
                // 一句箴言
                ts = videoWidth * 0.048f
                lp = (videoWidth * 0.013333334f).roundToInt()
                rp = lp
                tp = lp
                bp = lp
                tc = Color.WHITE
            } else if (id == MoodDialogueStyle.FANTASY.id) {
                // 狂想曲
                ts = videoWidth * 0.048f
                rp = (videoWidth * 0.0026666666f).roundToInt()
                lp = rp
                tp = (videoWidth * 0.0053333333f).roundToInt()
                bp = tp
                tc = Color.BLACK
            } else if (id == MoodDialogueStyle.SHIMMER.id) {
                // 微光闪过
                ts = videoWidth * 0.048f
                lp = (videoWidth * 0.053333335f).roundToInt()
                rp = lp
                tp = (videoWidth * 0.013333334f).roundToInt()
                bp = tp
                tc = Color.BLACK
            } else if (id == MoodDialogueStyle.FUTURE.id) {
                // 未来已来
                ts = videoWidth * 0.048f
                lp = (videoWidth * 0.026666667f).roundToInt()
                rp = lp
                tp = 0
                bp = tp
                tc = Color.BLACK
            } else {
                ts = videoWidth * 0.048f
                lp = (videoWidth * 0.013333334f).roundToInt()
                rp = lp
                tp = lp
                bp = lp
                // Only the fallback style takes the caller's color; the named styles use a fixed
                // one.
                tc = tColor
            }

            // One bold line that ends in an ellipsis if cut.
            tv.isSingleLine = true
            tv.ellipsize = TextUtils.TruncateAt.END
            tv.paint.isFakeBoldText = true

            tv.setTextColor(tc)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts)
            tv.setPadding(lp, tp, rp, bp)
            tv.requestLayout()
        }

        fun drawTextBg(canvas: Canvas, tv: TextView, bgColor: Int) {
            if (id == MoodDialogueStyle.ORANGE.id) {
                // 一句箴言
                tv.paint.getFontMetrics(fontMetrics)
                // A band as tall as the ascent plus 20, split at the vertical center. The upper
                // half is inset 5 px on the left and the lower half 5 px on the right, so the two
                // halves sit offset. Example: ascent -30 and canvas height 100 give halfHeight 25,
                // upper 25..50 and lower 50..75.
                val halfHeight = (-fontMetrics.ascent + 20f) / 2f
                val cy = canvas.height / 2f
                rectF.set(5f, cy - halfHeight, canvas.width.toFloat(), cy)
                colorPaint.color = 0xFF000000.toInt()
                canvas.drawRect(rectF, colorPaint)

                rectF.set(0f, cy, canvas.width.toFloat() - 5f, cy + halfHeight)
                colorPaint.color = 0xFFFF593C.toInt()
                canvas.drawRect(rectF, colorPaint)
            } else if (id == MoodDialogueStyle.FANTASY.id) {
                // 狂想曲
                val originColor = tv.textColors
                canvas.save()
                tv.setTextColor(0xFF3AFFBC.toInt())
                canvas.translate(2f, 4f)
                tv.draw(canvas)
                tv.setTextColor(0xFFFF24FC.toInt())
                canvas.translate(-4f, -8f)
                tv.draw(canvas)
                canvas.restore()
                tv.setTextColor(originColor)
            } else if (id == MoodDialogueStyle.SHIMMER.id) {
                // 微光闪过
                tv.paint.getFontMetrics(fontMetrics)
                val halfHeight = (-fontMetrics.ascent + 24f) / 2f
                val cy = canvas.height / 2f
                val drawable = getDrawable(tv.context)
                // Adding 0.5 before toInt rounds the band edges to the nearest pixel for
                // non-negative values.
                drawable.setBounds(0, (cy - halfHeight + 0.5f).toInt(), canvas.width, (cy + halfHeight + 0.5f).toInt())
                drawable.draw(canvas)
            } else if (id == MoodDialogueStyle.FUTURE.id) {
                // 未来已来
                tv.paint.getFontMetrics(fontMetrics)
                // Two 58 px strokes frame the text: one at the bottom-left and one at the
                // top-right of a band as tall as the ascent plus 10.
                val halfHeight = (-fontMetrics.ascent + 10f) / 2f
                val cy = canvas.height / 2f
                rectF.top = cy - halfHeight
                rectF.bottom = cy + halfHeight
                rectF.right = canvas.width.toFloat()
                canvas.drawLine(0f, rectF.bottom, 58f, rectF.bottom, linePaint)
                canvas.drawLine(rectF.right - 58f, rectF.top, rectF.right, rectF.top, linePaint)
            } else {
                canvas.drawColor(bgColor)
            }
        }
    }
}
