/*
 * Hosts one animation child, set through setAnimationView, behind a nickname and clips it to its
 * own bounds. The child is always pinned to the top-left corner, keeps its own measured width and
 * is stretched to the container's height. setAnimationView swaps the child and places it at once
 * if the container already has a size; otherwise onMeasure and onLayout place it on the next pass.
 */
package com.pelnoren.chunk.app.widget.user

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * 昵称, 包含伴随的动效
 */
class NicknameAnimationLayout : ViewGroup {
    private var animationView: View? = null

    constructor(context: Context) : super(context) {
        clipChildren = true
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        clipChildren = true
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        clipChildren = true
    }

    internal fun setAnimationView(animationView: View?) {
        // Passing the current view again does nothing, so it is not removed and re-added.
        if (this.animationView != animationView) {
            // 删除并且重新添加
            this.animationView?.let {
                removeView(this.animationView)
            }
            this.animationView = animationView
            this.animationView?.let { animationView ->
                addView(animationView)
                // 尝试测量并且layout
                val selfWidth = width
                val selfHeight = height
                // Before the first layout, width and height are 0, so placement waits for
                // onLayout.
                if (selfHeight > 0 && selfWidth > 0) {
                    animationView.measure(
                        MeasureSpec.makeMeasureSpec(selfWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(selfHeight, MeasureSpec.EXACTLY)
                    )
                    val animationWidth = animationView.measuredWidth
                    animationView.layout(0, 0, animationWidth, selfHeight)
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var selfWidth = MeasureSpec.getSize(widthMeasureSpec)
        var selfHeight = MeasureSpec.getSize(heightMeasureSpec)
        animationView?.measure(widthMeasureSpec, heightMeasureSpec)
        // Size comes only from the spec sizes, whatever the mode, so the child never changes the
        // container's size.
        setMeasuredDimension(selfWidth, selfHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        animationView?.let { animationView ->
            val measuredWidth = animationView.measuredWidth
            val measuredHeight = b - t
            animationView.layout(0, 0, measuredWidth, measuredHeight)
        }
    }

    companion object {
        const val ANIMATION_DESIGN_WIDTH = 326F;
        const val ANIMATION_DESIGN_HEIGHT = 38F
    }
}
