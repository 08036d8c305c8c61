/*
 * Measures as the largest box with width/height equal to mRatios that fits inside the offered
 * width and height, and passes both sizes to FrameLayout as EXACTLY. setRatios changes the ratio
 * and triggers a new layout pass.
 */
package com.pelnoren.chunk.app.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class AutoAdaptSquareMinFrameLayout : FrameLayout {

    private var mRatios: Float=1.0f

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // Example with ratio 1: 1000x600 gives 1000/600 > 1, so width shrinks to 600 and the
        // result is 600x600. A 400x800 offer takes the else branch and gives 400x400. A height of
        // 0 with any nonzero width makes the quotient Infinity, so the first branch sets the width
        // to 0.
        if (widthSize/heightSize.toFloat()>mRatios){
            val widthSpec = MeasureSpec.makeMeasureSpec(
                (heightSize * mRatios).toInt(),
                MeasureSpec.EXACTLY
            )
            val heightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
            super.onMeasure(widthSpec,heightSpec)
        }else{
            val widthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY)
            val heightSpec = MeasureSpec.makeMeasureSpec(
                (widthSize/mRatios).toInt(),
                MeasureSpec.EXACTLY
            )
            super.onMeasure(widthSpec,heightSpec)
        }
    }

    fun setRatios(ratios : Float){
        // An unchanged ratio skips requestLayout, which avoids a needless measure pass.
        if (ratios==mRatios){
            return
        }
        mRatios = ratios
        requestLayout()
    }
}
