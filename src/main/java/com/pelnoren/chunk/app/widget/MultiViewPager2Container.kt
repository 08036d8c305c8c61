/*
 * Lets a ViewPager2 nested inside another ViewPager2 keep a drag when it can scroll that way, and
 * hands the drag to the outer pager otherwise. On attach it finds its first direct ViewPager2
 * child and the nearest ViewPager2 ancestor. Each intercept pass then reads the ancestor's
 * orientation and, from the down point and later moves, asks its parents whether they may
 * intercept. _isChildRequestingDisallowInterceptTouchEvent stores that choice, so a child's later
 * request to allow interception gets turned back into a disallow.
 */
package com.pelnoren.chunk.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2

/**
 * 包裹viewPager2的父布局容器
 */
class MultiViewPager2Container : FrameLayout {
    private var childVp2: ViewPager2? = null
    private var touchSlop: Int = 0
    private var initialX = 0f
    private var initialY = 0f
    private var _isChildRequestingDisallowInterceptTouchEvent = false
    private var parentViewPager: ViewPager2? = null

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {}

    init {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        childVp2 = findChildViewPager2()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        childVp2 = findChildViewPager2()
        parentViewPager = findParentViewPager2()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        parentViewPager = null
    }

    override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept)
        if (!disallowIntercept && _isChildRequestingDisallowInterceptTouchEvent) {
            parent.requestDisallowInterceptTouchEvent(true)
        }
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        handleInterceptTouchEvent(e)
        return super.onInterceptTouchEvent(e)
    }

    private fun handleInterceptTouchEvent(e: MotionEvent) {
        // While detached, or when there is no ancestor ViewPager2, parentViewPager is null and
        // touches pass through untouched.
        val orientation: Int = parentViewPager?.getOrientation() ?: return

        // Early return if child can't scroll in same direction as parent
        if (!canChildScroll(orientation, -1f) && !canChildScroll(orientation, 1f)) {
            return
        }
        if (e.action == MotionEvent.ACTION_DOWN) {
            initialX = e.x
            initialY = e.y
            // Claims the gesture on down, so the outer pager cannot take it before the move
            // direction is known.
            _isChildRequestingDisallowInterceptTouchEvent = true
            parent.requestDisallowInterceptTouchEvent(true)
        } else if (e.action == MotionEvent.ACTION_MOVE) {
            val dx = e.x - initialX
            val dy = e.y - initialY
            val isVpHorizontal = orientation == ViewPager2.ORIENTATION_HORIZONTAL

            // halve the movement along the parent pager's scrolling axis
            val scaledDx = Math.abs(dx) * if (isVpHorizontal) .5f else 1f
            val scaledDy = Math.abs(dy) * if (isVpHorizontal) 1f else .5f
            // Example for a horizontal pager with touchSlop 8: dx 20 and dy 6 give scaledDx 10 and
            // scaledDy 6. 10 passes the slop and is the larger value, so the gesture counts as
            // parallel.
            if (scaledDx > touchSlop || scaledDy > touchSlop) {
                // For a horizontal pager a larger scaledDy means perpendicular; for a vertical
                // pager a larger scaledDx does.
                if (isVpHorizontal == scaledDy > scaledDx) {
                    // Gesture is perpendicular, allow all parents to intercept
                    _isChildRequestingDisallowInterceptTouchEvent = false
                    parent.requestDisallowInterceptTouchEvent(false)
                } else {
                    // Gesture is parallel, query child if movement in that direction is possible
                    if (canChildScroll(orientation, if (isVpHorizontal) dx else dy)) {
                        // Child can scroll, disallow all parents to intercept
                        _isChildRequestingDisallowInterceptTouchEvent = true
                        parent.requestDisallowInterceptTouchEvent(true)
                    } else {
                        // Child cannot scroll, allow all parents to intercept
                        _isChildRequestingDisallowInterceptTouchEvent = false
                        parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
            }
        }
    }

    private fun canChildScroll(orientation: Int, delta: Float): Boolean {
        // The sign is flipped because a finger moving by a positive delta scrolls content back
        // toward the start, so direction -1 is asked. A zero delta gives direction 0.
        val direction = -Math.signum(delta).toInt()
        when (orientation) {
            // 0 and 1 are ViewPager2's horizontal and vertical orientations; a missing child
            // counts as unable to scroll.
            0 -> return childVp2?.canScrollHorizontally(direction) ?: false
            1 -> return childVp2?.canScrollVertically(direction) ?: false
            else -> throw IllegalArgumentException()
        }
    }

    private fun findChildViewPager2(): ViewPager2? {
        var child: ViewPager2? = null
        val endIndex: Int = getChildCount()
        var i = 0
        // Only direct children are searched, and the first ViewPager2 wins.
        while (child == null && i < endIndex) {
            val v = getChildAt(i)
            if (v is ViewPager2) child = v
            ++i
        }
        return child
    }

    private fun findParentViewPager2(): ViewPager2? {
        var v: View? = this
        var result: ViewPager2? = null
        // Climbs the parents until one is a ViewPager2 or a parent is not a View.
        while (result == null && v != null) {
            val parent = v.parent
            if (parent is ViewPager2) {
                result = parent
            } else {
                v = parent as? View
            }
        }
        return result
    }
}
