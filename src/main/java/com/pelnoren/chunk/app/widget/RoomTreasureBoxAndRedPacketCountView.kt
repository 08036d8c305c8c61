/*
 * Draws a rounded badge holding a count. setCount turns the number into text and requests layout.
 * onMeasure sizes the view to the text plus padding on each side, at a fixed 12 dp height, and
 * onDraw paints the rounded background and the centred text. Paints, padding and the text baseline
 * are fixed in the constructor.
 */
package com.pelnoren.chunk.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.party.R

/**
 * 礼盒、红包个数View
 */
class RoomTreasureBoxAndRedPacketCountView : View {
    private val designHeight = DipPxConversion.dip2px(context, 12f)
    private var designWidth: Int = 0

    private var text = ""
    private val textRect = Rect()
    private val bgRectF = RectF()
    private val textPadding : Int
    private val textPaint : TextPaint
    private val bgPaint : Paint
    private val textDrawY : Float

    constructor(context: Context?): this(context, null)
    constructor(context: Context?, attrs: AttributeSet?): this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle){

        textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)



        // With no Context, hard-coded pixel values replace the resource dimensions and colours.
        if (context != null){
            textPadding = context.resources.getDimensionPixelSize(R.dimen.padding_small)
            textPaint.color = ContextCompat.getColor(context, R.color.white)
            textPaint.textSize = context.resources.getDimensionPixelSize(R.dimen.font_minimum).toFloat()
            bgPaint.color = ContextCompat.getColor(context, R.color.color_ff583c)
        }else{
            textPadding = 10
            textPaint.color = Color.WHITE
            textPaint.textSize = 20f
            bgPaint.color = Color.RED
        }

        textPaint.textAlign = Paint.Align.CENTER


        val textFontMetrics = textPaint.fontMetrics
        // Baseline that centres the glyphs vertically. Ascent is negative, so with height 36,
        // ascent -28 and descent 8, the baseline is (36 - (-20)) / 2 = 28.
        textDrawY = (designHeight-(textFontMetrics.descent + textFontMetrics.ascent))/2
    }



    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        textPaint.getTextBounds(text, 0, text.length, textRect)
        designWidth = textRect.width() + 2 * textPadding
        // The minimum width equals the height, so a single digit still gets a square box and a
        // circle. Empty text before setCount also lands here when 2 × padding is less than the
        // height.
        if (designWidth < designHeight) {
            designWidth = designHeight
        }
        // Parent constraints are ignored; the size is always designWidth by designHeight.
        setMeasuredDimension(
                MeasureSpec.makeMeasureSpec(designWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(designHeight, MeasureSpec.EXACTLY))
    }

    override fun onDraw(canvas: Canvas) {
        textPaint.getTextBounds(text, 0, text.length, textRect)
        // One-character text draws a circle with a diameter of designHeight; longer text draws a
        // pill as wide as the text plus padding. A corner radius of half the height rounds the
        // ends fully.
        if (text.length < 2){
            bgRectF.set(0f, 0f,designHeight.toFloat() , designHeight.toFloat())
        }else{
            bgRectF.set(0f,0f,(textRect.width() + 2 * textPadding).toFloat() , designHeight.toFloat())
        }
        canvas.drawRoundRect(bgRectF,designHeight/2f, designHeight/2f, bgPaint)
        canvas.drawText(text, bgRectF.centerX(), textDrawY, textPaint)
    }

    fun setCount(count : Int){
        text = count.toString()
        // Width depends on the number of digits, so layout must be redone.
        requestLayout()
    }
}
