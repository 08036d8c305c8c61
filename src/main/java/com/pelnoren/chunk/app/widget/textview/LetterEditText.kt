/*
 * Draws a dashed underline beneath each text line of an edit field. The lines fill the whole view
 * height even where there is no text yet, and the last one is shortened by endLineEndMargin. Style
 * values are read from attributes in init and are taken into the lazily built paint on first use.
 */
package com.pelnoren.chunk.app.widget.textview

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.base.BaseEditText
import com.pelnoren.party.R

class LetterEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseEditText(context, attrs, defStyleAttr) {

    private var strokeWidth: Int = 0
    private var underLineColor: Int = 0
    private var interval1: Float = 0f //虚线 画线区域的长度
    private var interval2: Float = 0f //虚线 空白区域的长度
    private var lineTextMargin: Float = 0f
    private var endLineEndMargin: Float = 0f

    init {
        attrs?.let {
            // Attributes are read by raw index into the LetterEditText styleable. Without attrs,
            // every value stays 0.
            val typeArray = context.obtainStyledAttributes(it, R.styleable.LetterEditText)
            strokeWidth = typeArray.getDimensionPixelSize(4, 2)
            underLineColor =
                typeArray.getColor(1, ContextCompat.getColor(context, R.color.color_f4627e_40))
            interval1 = typeArray.getDimension(2, 4f)
            interval2 = typeArray.getDimension(3, 8f)
            lineTextMargin = typeArray.getDimension(5, 8f)
            endLineEndMargin = typeArray.getDimension(0, endLineEndMargin)
            typeArray.recycle()
        }

    }

    fun setUnderLineColor(underLineColor: Int) {
        this.underLineColor = underLineColor
        paint.color = underLineColor
        invalidate()
    }

    /**
     * Built on first access, so stroke width, dash lengths and colour are fixed from the fields as
     * they are at that moment. Later changes reach the paint only through setUnderLineColor.
     */
    private val paint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = this@LetterEditText.strokeWidth.toFloat()
            color = underLineColor
            val effect = DashPathEffect(floatArrayOf(interval1, interval2), 1f)
            isAntiAlias = true
            pathEffect = effect
        }
    }
    private val path = Path()

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.let {
            var lineHeight = getLineHeight()
            // The number of lines is the larger of how many line heights fit the canvas and how
            // many lines the text has. A 300 px canvas with 50 px lines gives 6, unless the text
            // already has 8.
            val height = ((it.height / lineHeight.toFloat()).toInt()).coerceAtLeast(lineCount)
            val endWidth =canvas.width * 1.0f
            for (i in 1..height) {
                var y = paddingTop + i * lineHeight - lineSpacingExtra+ lineTextMargin
                // Only the bottom line is shortened, so the margin leaves space at the end of the
                // last row.
                val width = if (i == height) endWidth - endLineEndMargin else endWidth
                // The path is cleared before each line, so only the current segment is drawn.
                path.apply {
                    reset()
                    moveTo(0f, y)
                    lineTo(width, y)
                }
                canvas.drawPath(path, paint)
            }
        }

    }

    fun setEndLineEndMargin(endLineEndMargin: Float) {
        this.endLineEndMargin = endLineEndMargin
        invalidate()
    }

}
