package com.pelnoren.chunk.app.widget

import android.content.Context
import android.util.AttributeSet
import android.util.SparseIntArray
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.NestedScrollingChild3
import androidx.core.view.NestedScrollingChildHelper
import androidx.core.view.ViewCompat
import kotlin.math.absoluteValue

class ChildCoordinatorLayout(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : CoordinatorLayout(context, attrs, defStyleAttr), NestedScrollingChild3 {

    private val mNestedScrollChildHelper = NestedScrollingChildHelper(this)
    /**
     * Scratch output array for the older onNestedScroll overloads. It is shared between calls, so
     * it accumulates across them rather than being reset.
     */
    private val mNestedScrollingV2ConsumedCompat = intArrayOf(0, 0)
    private var mNestedScrollPreY = 0 // remember onTouchEvent motion y
    private var isNestedScrolling = false
    /**
     * Reused buffer for the parent's pre-scroll result, so no array is allocated per move.
     */
    private val mParentScrollConsumed = IntArray(2) // 父view处理的分发结果
    private val mResultPairs by lazy { IntArray(2) }
    private val mScrollOffset by lazy { IntArray(2) }
    private val mNestedOffset by lazy { IntArray(2) }
    private val mTotalConsumed by lazy { IntArray(2) }
    /**
     * Maps each child index to its top before super handles a move. Only children that have a
     * behavior are recorded.
     */
    private val mChildIndexAndChildTopMap by lazy { SparseIntArray() }// <child索引,childtop>

    init {
        mNestedScrollChildHelper.isNestedScrollingEnabled = true
    }

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Always true, no matter what setNestedScrollingEnabled is given.
     */
    override fun isNestedScrollingEnabled(): Boolean = true

    /**
     * Nested scrolling is always enabled; the request is ignored.
     *
     * @param enabled
     */
    override fun setNestedScrollingEnabled(enabled: Boolean) {

    }

    /**
     * Starts nested scrolling on ACTION_DOWN and stops it on ACTION_UP / ACTION_CANCEL.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                //子Behavor需要上下或全方向惯性滑动
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH)
                // The first reference y for MOVE deltas is set when the gesture starts.
                // Consumption totals are reset so each gesture starts from zero.
                mNestedScrollPreY = ev.y.toInt()
                mNestedOffset[0] = 0
                mNestedOffset[1] = 0
                mTotalConsumed[0] = 0
                mTotalConsumed[1] = 0
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                //停止上下或全方向惯性滑动
                stopNestedScroll(ViewCompat.TYPE_TOUCH)
                mNestedScrollPreY = 0
                mNestedOffset[0] = 0
                mNestedOffset[1] = 0
                mTotalConsumed[0] = 0
                mTotalConsumed[1] = 0
            }
        }

        val result = super.onInterceptTouchEvent(ev)

        // Once super intercepts, the reference y is reset to this event so the first onTouchEvent
        // delta does not jump.
        if (result) {
            mNestedScrollPreY = ev?.y?.toInt() ?: 0
        }

        return result
    }

    /**
     * @param ev MotionEvent object describing the touch event
     * @return true if the event was handled by this view or dispatched to a nested scrolling parent
     */
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        var result = false

        when (ev?.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                //子Behavor需要上下或全方向惯性滑动
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH)
                result = super.onTouchEvent(ev)
            }
            MotionEvent.ACTION_MOVE -> {
                // The manual split between parent and children only runs while startNestedScroll
                // found a parent; otherwise the event goes straight to super.
                if (isNestedScrolling) {
                    val currY = ev.y.toInt()
                    // Positive dy means the finger moved up (content scrolls up);
                    // mNestedScrollPreY is updated before dispatch, so every MOVE measures only
                    // its own step.
                    var dyForSuper = mNestedScrollPreY - currY
                    mNestedScrollPreY = currY
                    if (dyForSuper > 0) {
                        val dyNow = dispatchNestedScrollOnTouchEvent(dyForSuper)

                        mTotalConsumed[1] += dyNow

                        // When the parent took less than the whole step, this layout handles the
                        // remainder. Example: dy 20, parent consumes 12, so super still receives
                        // the event.
                        if (dyNow != dyForSuper) {
                            // 已被父view消耗的距离需要补偿到事件坐标上
                            var event: MotionEvent? = null
                            // mTotalConsumed holds the sum of what the parent consumed since DOWN.
                            // Shifting a copy of the event by that amount keeps the coordinates
                            // super sees consistent with the content that moved under the finger.
                            if (mTotalConsumed[1] != 0) {
                                event = MotionEvent.obtain(ev)
                                event.offsetLocation(0f, mTotalConsumed[1].toFloat())
                                result = true
                            }
                            // The copied event is recycled right after super uses it; the original
                            // ev is never recycled here because the caller owns it.
                            result = result or super.onTouchEvent(event ?: ev)
                            event?.recycle()
                        }
                    } else {

                        // The top of every child with a behavior is recorded before super handles
                        // the move, so that any movement its behaviors cause can be measured
                        // afterwards.
                        mChildIndexAndChildTopMap.clear()
                        for (i in 0 until childCount) {
                            val child = getChildAt(i)
                            val clp = child?.layoutParams
                            val p = clp as? CoordinatorLayout.LayoutParams
                            val behavior = p?.behavior
                            if (behavior != null) {
                                mChildIndexAndChildTopMap.append(i, child.top)
                            }
                        }

                        //这里为原事件添加一个偏移也可以
                        var event: MotionEvent? = null
                        if (mTotalConsumed[1] != 0) {
                            event = MotionEvent.obtain(ev)
                            event.offsetLocation(0f, mTotalConsumed[1].toFloat())
                        }
                        val superResult = super.onTouchEvent(event ?: ev)
                        event?.recycle()
                        var dyForParent = 0
                        // The largest shift in top among recorded children is taken as what this
                        // layout itself consumed. Example: tops move by -4 and -9, so dyForParent
                        // is -9.
                        if (superResult && mChildIndexAndChildTopMap.size() > 0) {
                            val size = mChildIndexAndChildTopMap.size()
                            for (i in 0 until size) {
                                val index = mChildIndexAndChildTopMap.keyAt(i)
                                val originTop = mChildIndexAndChildTopMap.valueAt(i)
                                val child = getChildAt(index)

                                if (child.top != originTop) {
                                    val dy = originTop - child.top

                                    when {
                                        dy.absoluteValue > dyForParent.absoluteValue -> {
                                            dyForParent = dy
                                        }
                                    }
                                }
                            }
                        }

                        // If the children moved further than the finger did, nothing is left over
                        // for the parent; otherwise only the remainder is forwarded. Example:
                        // dyForSuper -20 and dyForParent -9 leave -11.
                        if (dyForParent.absoluteValue > dyForSuper.absoluteValue) {
                            //位移完全消耗，不处理dy了
                            dyForSuper = 0
                        } else {
                            dyForSuper -= dyForParent
                        }

                        // The map is cleared again so no stale tops carry over into the next MOVE.
                        mChildIndexAndChildTopMap.clear()

                        if (dyForSuper != 0) {
                            val dyResult = dispatchNestedScrollOnTouchEvent(dyForSuper)
                            mTotalConsumed[1] += dyResult
                            // The event counts as handled if either this layout or the parent took
                            // part of the step.
                            if (superResult || dyResult != 0) {
                                result = true
                            }
                        } else {
                            result = superResult
                        }
                    }
                } else {
                    result = super.onTouchEvent(ev)
                }
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                //停止上下或全方向惯性滑动
                stopNestedScroll(ViewCompat.TYPE_TOUCH)
                result = super.onTouchEvent(ev)
            }

            else -> {
                result = super.onTouchEvent(ev)
            }
        }

        return result
    }

    /**
     * @param child           包含target的直接子view
     * @param target          nestedScroll的target
     * @param nestedScrollAxes the axes of the nested scroll
     */
    override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int): Boolean = onStartNestedScroll(child, target, nestedScrollAxes, ViewCompat.TYPE_TOUCH)

    /**
     * Nested scrolling is started upward at most once per gesture. Returning true whenever an
     * outer parent accepted it lets inner scrolls reach that parent even when no behavior here
     * wants them.
     */
    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        if (!isNestedScrolling) {
            startNestedScroll(axes, type)
        }
        return super.onStartNestedScroll(child, target, axes, type) || isNestedScrolling
    }

    override fun onStopNestedScroll(target: View) {
        onStopNestedScroll(target, ViewCompat.TYPE_TOUCH)
    }

    /**
     * @param target
     * @param type   ViewCompat.TYPE_TOUCH-----手指用户触摸进行拖动，不产生惯性 ViewCompat.TYPE_NON_TOUCH--用户快速滑动时，产生惯性操作
     */
    override fun onStopNestedScroll(target: View, type: Int) {
        // The behaviors are stopped first, then this layout's own nested scroll with the same type
        // is ended.
        super.onStopNestedScroll(target, type)
        stopNestedScroll(type)
    }

    /**
     * @param target       The descendant view controlling the nested scroll
     * @param dxConsumed    Horizontal scroll distance in pixels already consumed by target
     * @param dyConsumed    Vertical scroll distance in pixels already consumed by target
     * @param dxUnconsumed Horizontal scroll distance in pixels not consumed by target
     * @param dyUnconsumed Vertical scroll distance in pixels not consumed by target
     */
    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int) {
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, ViewCompat.TYPE_TOUCH)
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int) {
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, mNestedScrollingV2ConsumedCompat)
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int, consumed: IntArray) {
        when {
            // Downward leftovers (negative dyUnconsumed) go to this layout's behaviors first, then
            // the remainder goes to the parent. Upward leftovers go to the parent first, then to
            // the behaviors.
            dyUnconsumed < 0 -> {
                val originConsumedX = consumed[0]
                val originConsumedY = consumed[1]
                super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed)
                // consumed may already hold earlier amounts, so only the difference made by this
                // call is counted as this layout's consumption before passing the rest on.
                val thisConsumedX = consumed[0] - originConsumedX
                val thisConsumedY = consumed[1] - originConsumedY
                dispatchNestedScroll(dxConsumed + thisConsumedX, dyConsumed + thisConsumedY, dxUnconsumed - thisConsumedX, dyUnconsumed - thisConsumedY, null, type, consumed)
            }
            else -> {
                val originConsumedX = consumed[0]
                val originConsumedY = consumed[1]
                dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, null, type, consumed)
                val thisConsumedX = consumed[0] - originConsumedX
                val thisConsumedY = consumed[1] - originConsumedY
                super.onNestedScroll(target, dxConsumed + thisConsumedX, dyConsumed + thisConsumedY, dxUnconsumed - thisConsumedX, dyUnconsumed - thisConsumedY, type, consumed)
            }
        }
    }

    /**
     * @param target       The descendant view controlling the nested scroll
     * @param dx           Horizontal scroll distance in pixels
     * @param dy           Vertical scroll distance in pixels
     * @param consumed     The consumed distance of x and y
     */

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        onNestedPreScroll(target, dx, dy, consumed, ViewCompat.TYPE_TOUCH)
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        // Upward pre-scroll lets the parent consume first, and the behaviors get the rest;
        // downward pre-scroll lets the behaviors go first, and the parent gets the rest. Both
        // amounts are then merged into consumed.
        if (dy > 0) {
            //向上滑动
            //1.父view优先消耗
            val parentConsumed = mParentScrollConsumed
            parentConsumed[0] = 0
            parentConsumed[1] = 0
            dispatchNestedPreScroll(dx, dy, parentConsumed, null, type)
            // parentConsumed is cleared before dispatch, so subtracting it here is still valid
            // with no parent.
            super.onNestedPreScroll(target, dx - parentConsumed[0], dy - parentConsumed[1], consumed, type)
            // 把父view消耗的距离合并
            consumed[0] += parentConsumed[0]
            consumed[1] += parentConsumed[1]
        } else {
            //向下滑动
            //2.当前view优先消耗
            super.onNestedPreScroll(target, dx, dy, consumed, type)
            val parentConsumed = mParentScrollConsumed
            // consumed is read after super, so only what the behaviors left over is offered to the
            // parent.
            if (dispatchNestedPreScroll(dx - consumed[0], dy - consumed[1], parentConsumed, null, type)) {
                // 把父view消耗的距离合并
                consumed[0] += parentConsumed[0]
                consumed[1] += parentConsumed[1]
            }
        }
    }

    /**
     * @param target    the child that best represents the nested scrolling target for this
     * @param velocityX
     * @param velocityY
     */
    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        return super.onNestedPreFling(target, velocityX, velocityY) || dispatchNestedPreFling(velocityX, velocityY)
    }

    /**
     * @param target    the child that best represents the nested scrolling target for this
     * @param velocityX
     * @param velocityY
     * @param consumed
     */
    override fun onNestedFling(target: View, velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        return super.onNestedFling(target, velocityX, velocityY, consumed) || dispatchNestedFling(velocityX, velocityY, consumed)
    }

    /** ---------------------------------------------启动或停止对手指释放滚动事件的处理--------------------------------------------- */

    /**
     * @param axes the axes that this ChildHelper supports
     */

    override fun startNestedScroll(axes: Int): Boolean {
        isNestedScrolling = mNestedScrollChildHelper.startNestedScroll(axes)
        return isNestedScrolling
    }


    /**
     * @param axes the axes that this ChildHelper supports
     * @param type ViewCompat.TYPE_TOUCH-----手指用户触摸进行拖动，不产生惯性 ViewCompat.TYPE_NON_TOUCH--用户快速滑动时，产生惯性操作
     */

    override fun startNestedScroll(axes: Int, type: Int): Boolean {
        // isNestedScrolling mirrors whether a nested scrolling parent accepted the scroll, and it
        // gates the MOVE logic in onTouchEvent.
        isNestedScrolling = mNestedScrollChildHelper.startNestedScroll(axes, type)
        return isNestedScrolling
    }


    override fun stopNestedScroll() {
        mNestedScrollChildHelper.stopNestedScroll()
        isNestedScrolling = false
    }


    /**
     * @param type ViewCompat.TYPE_TOUCH-----手指用户触摸进行拖动，不产生惯性 ViewCompat.TYPE_NON_TOUCH--用户快速滑动时，产生惯性操作
     */

    override fun stopNestedScroll(type: Int) {
        mNestedScrollChildHelper.stopNestedScroll(type)
        isNestedScrolling = false
    }


    /**
     * @return true if this view has a nested scrolling parent
     */

    override fun hasNestedScrollingParent(): Boolean = mNestedScrollChildHelper.hasNestedScrollingParent()


    /**
     * @param type ViewCompat.TYPE_TOUCH-----手指用户触摸进行拖动，不产生惯性 ViewCompat.TYPE_NON_TOUCH--用户快速滑动时，产生惯性操作
     *
     * @return true if this view has a nested scrolling parent for the given type
     */

    override fun hasNestedScrollingParent(type: Int): Boolean = mNestedScrollChildHelper.hasNestedScrollingParent(type)


    /**
     * @param dxConsumed    Horizontal scroll distance in pixels already consumed by target
     * @param dyConsumed    Vertical scroll distance in pixels already consumed by target
     * @param dxUnconsumed Horizontal scroll distance in pixels not consumed by target
     * @param dyUnconsumed Vertical scroll distance in pixels not consumed by target
     * @param offsetInWindow Optional. If not null and this view is currently being scrolled, this
     * method will set this to the change in the view's location in window relative to its
     * previous position after this drag.
     *
     * @return true if the event was dispatched to a nested scrolling parent
     */

    override fun dispatchNestedScroll(dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, offsetInWindow: IntArray?): Boolean = mNestedScrollChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow)


    /**
     * @param dxConsumed    Horizontal scroll distance in pixels already consumed by target
     * @param dyConsumed    Vertical scroll distance in pixels already consumed by target
     * @param dxUnconsumed Horizontal scroll distance in pixels not consumed by target
     * @param dyUnconsumed Vertical scroll distance in pixels not consumed by target
     * @param offsetInWindow Optional. If not null and this view is currently being scrolled, this
     * method will set this to the change in the view's location in window relative to its
     * previous position after this drag.
     * @param type ViewCompat.TYPE_TOUCH-----手指用户触摸进行拖动，不产生惯性 ViewCompat.TYPE_NON_TOUCH--用户快速滑动时，产生惯性操作
     *
     * @return true if the event was dispatched to a nested scrolling parent
     */

    override fun dispatchNestedScroll(dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, offsetInWindow: IntArray?, type: Int): Boolean = mNestedScrollChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type)


    /**
     * @param dxConsumed    Horizontal scroll distance in pixels already consumed by target
     * @param dyConsumed    Vertical scroll distance in pixels already consumed by target
     * @param dxUnconsumed Horizontal scroll distance in pixels not consumed by target
     * @param dyUnconsumed Vertical scroll distance in pixels not consumed by target
     * @param offsetInWindow Optional. If not null and this view is currently being scrolled, this
     * method will set this to the change in the view's location in window relative to its
     * previous position after this drag.
     * @param type ViewCompat.TYPE_TOUCH或ViewCompat.TYPE_NON_TOUCH
     * @param consumed Output. The distances consumed by the parent are added to it.
     */

    override fun dispatchNestedScroll(dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, offsetInWindow: IntArray?, type: Int, consumed: IntArray) {
        mNestedScrollChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type, consumed)
    }


    /**
     * @param dx             Horizontal scroll distance in pixels
     * @param dy             Vertical scroll distance in pixels
     * @param consumed       Output. If not null its x and y components will be set to the consumed distance.
     * @param offsetInWindow Optional. If not null and this view is currently being scrolled, this
     * method will set this to the change in the view's location in window relative to its
     * previous position after this drag.
     *
     * @return Whether the parent consumed the delta or not.
     */

    override fun dispatchNestedPreScroll(dx: Int, dy: Int, consumed: IntArray?, offsetInWindow: IntArray?): Boolean = mNestedScrollChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow)


    /**
     * @param dx             Horizontal scroll distance in pixels
     * @param dy             Vertical scroll distance in pixels
     * @param consumed       Output. If not null its x and y components will be set to the consumed distance.
     * @param offsetInWindow Optional. If not null and this view is currently being scrolled, this
     * method will set this to the change in the view's location in window relative to its
     * previous position after this drag.
     * @param type ViewCompat.TYPE_TOUCH或ViewCompat.TYPE_NON_TOUCH
     *
     * @return Whether the parent consumed the delta or not.
     */

    override fun dispatchNestedPreScroll(dx: Int, dy: Int, consumed: IntArray?, offsetInWindow: IntArray?, type: Int): Boolean = mNestedScrollChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type)


    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean = mNestedScrollChildHelper.dispatchNestedPreFling(velocityX, velocityY)


    override fun dispatchNestedFling(velocityX: Float, velocityY: Float, consumed: Boolean): Boolean = mNestedScrollChildHelper.dispatchNestedFling(velocityX, velocityY, consumed)


    //返回消耗的y
    private fun dispatchNestedScrollOnTouchEvent(dy: Int): Int {
        mResultPairs[0] = 0
        mResultPairs[1] = 0
        dispatchNestedPreScroll(0, dy, mResultPairs, mScrollOffset, ViewCompat.TYPE_TOUCH)
        val residualDy = dy - mResultPairs[1]
        var dyConsumed = mResultPairs[1]
        mResultPairs[0] = 0
        mResultPairs[1] = 0
        // The parent only sees what pre-scroll left over; its extra consumption is added on top of
        // the pre-scroll amount. Example: dy 30, pre-scroll takes 10, scroll takes 15, so 25 is
        // returned.
        dispatchNestedScroll(0, dyConsumed, 0, residualDy, mScrollOffset, ViewCompat.TYPE_TOUCH, mResultPairs)
        dyConsumed += mResultPairs[1]
        return dyConsumed
    }
}
