/*
 * Builds a loading indicator from two stacked image views that both fill the frame and draw
 * centre-inside. A static background image sits below and an InfiniteRotateImageView sits above
 * it. onMeasure then resizes the upper view to a square three quarters of this view's measured
 * width.
 */
package com.pelnoren.chunk.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.pelnoren.party.R

class FashionLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {
    private val progress: InfiniteRotateImageView

    private val bgView: ImageView

    init {
        bgView = ImageView(context)
        bgView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        bgView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        bgView.setImageResource(R.drawable.avatar_current_loading1)
        addView(bgView)

        progress = InfiniteRotateImageView(context)
        progress.scaleType = ImageView.ScaleType.CENTER_INSIDE
        val layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.gravity = Gravity.CENTER
        progress.layoutParams = layoutParams
        progress.setImageResource(R.drawable.avatar_current_loading2)
        addView(progress)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The spinner is sized to 75% of the measured width, square, after measurement; the view
        // is then measured again so the new size applies to this layout pass.
        val width = (measuredWidth * 0.75).toInt()
        // Example: a measured width of 81 gives 60.75, which is truncated to 60. The upper view
        // becomes 60x60, whatever this view's height is.
        progress.layoutParams.width = width
        progress.layoutParams.height = width
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
