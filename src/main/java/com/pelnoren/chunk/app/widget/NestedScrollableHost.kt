package com.pelnoren.chunk.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs
import kotlin.math.sign

/**
 * Wraps a scrolling view (its first child) that sits inside a parent scrolling the same way, such
 * as a sideways list in a pager: while the child can still scroll in the direction of the drag,
 * the parent is kept from taking the gesture.
 */
class NestedScrollableHost @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var initialX = 0f
    private var initialY = 0f

    private val child: View?
        get() = if (childCount > 0) getChildAt(0) else null

    private fun canChildScroll(horizontal: Boolean, delta: Float): Boolean {
        val direction = -delta.sign.toInt()
        val target = child ?: return false
        return if (horizontal) target.canScrollHorizontally(direction) else target.canScrollVertically(direction)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        handleInterceptTouchEvent(ev)
        return super.onInterceptTouchEvent(ev)
    }

    private fun handleInterceptTouchEvent(ev: MotionEvent) {
        val target = child ?: return
        val horizontal = target.canScrollHorizontally(1) || target.canScrollHorizontally(-1)
        // A child that cannot scroll either way has no gesture to defend.
        if (!horizontal && !target.canScrollVertically(1) && !target.canScrollVertically(-1)) {
            return
        }
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                initialX = ev.x
                initialY = ev.y
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.x - initialX
                val dy = ev.y - initialY
                // Movement along the child's axis counts half, so only a clearly lengthwise drag
                // is the child's.
                val scaledDx = abs(dx) * if (horizontal) .5f else 1f
                val scaledDy = abs(dy) * if (horizontal) 1f else .5f
                if (scaledDx > touchSlop || scaledDy > touchSlop) {
                    if (horizontal == (scaledDy > scaledDx)) {
                        // Across the child's axis: the parent may take it.
                        parent?.requestDisallowInterceptTouchEvent(false)
                    } else {
                        // Along the axis: the child keeps it while it can still scroll that way.
                        parent?.requestDisallowInterceptTouchEvent(canChildScroll(horizontal, if (horizontal) dx else dy))
                    }
                }
            }
        }
    }
}
