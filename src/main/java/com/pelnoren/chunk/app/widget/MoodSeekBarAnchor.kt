/*
 * Extends the seek bar's drawing with filled rectangles that mark ranges on the track, each given
 * as AnchorEntity start and end values on the bar's 0..max scale. onDraw paints the background,
 * the progress bar, the single anchor dot when its flag is set and progress is below it, then the
 * range rectangles, and last the thumb. setPassingAnchor and clearPassingAnchor replace the list
 * and request a redraw, while setPaintColor changes the rectangle colour.
 */
package com.pelnoren.chunk.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.party.R

class MoodSeekBarAnchor : MoodSeekBar {

    private var mPaint: Paint? = null
    private var viewRect = RectF()
    private val mAnchorList = ArrayList<AnchorEntity>()
    /**
     * Minimum on-screen width of a range rectangle, 2.5 dip converted to pixels.
     */
    private val halfDip = DipPxConversion.dip2px(2.5f).toFloat()

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    /**
     * The rectangle paint is created only when a context is supplied; with a null context mPaint
     * stays null and onDraw draws no ranges.
     */
    override fun initAttributes(context: Context?, attrs: AttributeSet?) {
        super.initAttributes(context, attrs)
        if (context != null) {
            mPaint = Paint().apply {
                isAntiAlias = true
                color = ContextCompat.getColor(context, R.color.color_f0ff00)
                style = Paint.Style.FILL_AND_STROKE
            }
        }
    }

    override fun onDraw(canvas: Canvas?) {
        canvas?.also {
            canvas.drawRoundRect(mBackgroundRectF, mBackgroundRadius, mBackgroundRadius, mBackgroundPaint)
            canvas.drawRoundRect(mProgressRectF, mProgressRadius, mProgressRadius, mProgressPaint)
            // The anchor dot is shown only while progress is below mAnchor.
            if (mFlags and FLAG_DRAW_ANCHOR == FLAG_DRAW_ANCHOR && mProgress < mAnchor) {
                canvas.drawCircle(mAnchorDrawX, mThumbDrawY, mAnchorRadius, mAnchorPaint)
            }
            mAnchorList.forEach {
                mPaint?.also {mPaint->
                    if (it.startAnchor in 0..max) {
                        // Anchor values map to x positions as a fraction of max across the
                        // drawable width. Example: max 100, range 30 to 40 and mDrawWidth 500 give
                        // left at mDrawStartX+150 and right at mDrawStartX+200.
                        val left = it.startAnchor.toFloat() / max
                        val leftDrawX = mDrawStartX + left * mDrawWidth
                        val right = it.endAnchor.toFloat() / max
                        var rightDrawX = mDrawStartX + right * mDrawWidth
                        viewRect.bottom = mBackgroundDrawEndY
                        viewRect.top = mBackgroundDrawStartY
                        viewRect.left = leftDrawX
                        // A range whose ends coincide would be zero wide and invisible, so it is
                        // widened to halfDip.
                        if (rightDrawX - leftDrawX < halfDip) {
                            rightDrawX = leftDrawX + halfDip
                        }
                        viewRect.right = rightDrawX
                        canvas.drawRect(viewRect, mPaint)
                    }
                }
            }
            // Drawn after the ranges so no rectangle covers the thumb.
            canvas.drawCircle(mProgressDrawX.toFloat(), mThumbDrawY, mThumbRadius, mThumbPaint)
        }
    }

    fun setPaintColor(color: Int) {
        mPaint?.color = color
    }

    /**
     * The entries are copied into the view's own list, so later adds or removes in the caller's
     * list do not change what is drawn.
     */
    fun setPassingAnchor(mList: ArrayList<AnchorEntity>) {
        mAnchorList.clear()
        mAnchorList.addAll(mList)
        postInvalidate()
    }

    fun clearPassingAnchor() {
        mAnchorList.clear()
        postInvalidate()
    }

    /**
     * AnchorEntity 开始与结束位置的锚点
     */
    class AnchorEntity {
        var startAnchor: Int = 0   //开始的锚点
        var endAnchor: Int = 0     //结束的锚点
    }

}
