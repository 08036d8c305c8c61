/*
 * Shows loading, failure and empty pages as extra children of a FrameLayout and lets drags that
 * start on those pages drive a nested-scrolling parent. onFinishInflate adds one ViewStub per
 * page; setState and refreshDisplayView hide every page, inflate the page for the new state on
 * first use, lay it out at once if this view already has a size, and notify the listener. Touches
 * on the visible page are intercepted, an axis is locked once movement passes the touch slop, and
 * vertical drags go to the parent through NestedScrollingChildHelper; on release, fling opens a
 * non-touch nested scroll and starts the Flinger, processFling forwards step distances the same
 * way, and processFlingFinished closes it. The app-bar helper reports an exceeded height, half of
 * which becomes every page's scrollY, capped per page. A touch whose summed movement per axis
 * stays under about 5 dp counts as a tap and fires the empty or failed click listener.
 */
package com.pelnoren.chunk.app.widget

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewParent
import android.view.ViewStub
import android.widget.FrameLayout
import androidx.core.view.NestedScrollingChild3
import androidx.core.view.NestedScrollingChildHelper
import androidx.core.view.ViewCompat
import androidx.core.view.get
import com.pelnoren.party.R
import kotlin.math.abs
import kotlin.math.min

class NestedStateFrameLayout : FrameLayout, NestedScrollingChild3 {

    /**
     * Runtime-retained marker for Int parameters and fields that hold one of the STATE values;
     * nothing in this class reads it.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class StateRef

    /**
     * LOADING, FAIL and EMPTY each have a page; NONE, SUCCESS and any other value show no page and
     * leave only this layout's other children visible.
     */
    object STATE {
        const val NONE = 0
        const val LOADING = 1
        const val FAIL = 2
        const val SUCCESS = 3
        const val EMPTY = 4
    }

    /**
     * Default for the click-view attributes: with it, a tap anywhere on the empty or failed page
     * counts, not only on one child.
     */
    private val VIEW_NONE_ID = -1
    /**
     * Resource id 0 is never a valid resource, so it marks that no empty layout was given; the
     * empty page is then never inflated.
     */
    private val RESOURCE_NO_ID = 0


    /**
     * Values of mScrollState. Nothing in this class sets SETTLING, but a DOWN that finds it
     * switches straight to DRAGGING and ends the non-touch nested scroll.
     */
    companion object {
        const val SCROLL_STATE_NONE = 0
        const val SCROLL_STATE_DRAGGING = 1
        const val SCROLL_STATE_SETTLING = 2
    }

    /**
     * 触摸位置上是否是空页面控件
     */
    private var isTouchingEmptyView = false

    /**
     * 触摸位置是否是重新请求网络控件
     */
    private var isTouchingFailedView = false

    /**
     * State applied by onFinishInflate; init replaces the LOADING default with the initState
     * attribute when present.
     */
    @StateRef
    private var mInitState = STATE.LOADING

    /**
     * Stays NONE until onFinishInflate copies mInitState into it.
     */
    @StateRef
    private var mState = STATE.NONE

    /**
     * Width and height of this view, written in onLayout only when the bounds change. A height of
     * 0 means not laid out yet: refreshDisplayView then skips its immediate measure and layout,
     * and updateStatePageMaxScrollY sets every limit to 0.
     */
    private val mWH by lazy {
        IntArray(2)
    }

    /**
     * The JvmName on the setter stops the generated property setter from clashing with the
     * explicit setStateLayoutChangeListener function, which has the same JVM signature.
     */
    @set:JvmName("setStateLayoutChangeListenerProperty")
    var stateLayoutChangeListener: StateLayoutChangeListener? = null

    fun setStateLayoutChangeListener(listener: StateLayoutChangeListener?) { stateLayoutChangeListener = listener }

    /**
     * Supplies the density that turns mAvailableClickRange from dp into pixels.
     */
    internal val mDisplayMetrics: DisplayMetrics by lazy {
        resources.displayMetrics
    }

    /**
     * Summed per-axis movement in pixels that must be reached before a gesture locks an axis; 10
     * is used if no configuration is returned.
     */
    private val mTouchSlop by lazy {
        val configuration = ViewConfiguration.get(context)
        configuration?.scaledTouchSlop ?: 10
    }

    private var mEmptyRes = RESOURCE_NO_ID

    private var mEmptyView: View? = null

    private var mEmptyVS: ViewStub? = null

    /**
     * Each MaxScrollY field caps how far its page can be shifted by mStatePageScrollY; all three
     * are computed in updateStatePageMaxScrollY.
     */
    private var mEmptyViewMaxScrollY: Int = 0

    /**
     * Id of the child that a DOWN must hit for an empty-page tap to count; VIEW_NONE_ID makes the
     * whole page count.
     */
    private var mEmptyViewClickViewId = VIEW_NONE_ID

    /**
     * The loading and failed pages have default layouts that attributes or setLoadingRes and
     * setFailedRes can replace; the empty page has none.
     */
    private var mLoadingRes = R.layout.item_state_loading

    private var mLoadingView: View? = null

    private var mLoadingVS: ViewStub? = null

    private var mLoadingViewMaxScrollY: Int = 0

    private var mFailedRes = R.layout.public_network_error_tabbarbackground_layout

    private var mFailedView: View? = null

    private var mFailedVS: ViewStub? = null

    private var mFailedViewMaxScrollY: Int = 0

    private var mFailedViewClickViewId = VIEW_NONE_ID

    private var mInitialTouchX = 0f

    private var mInitialTouchY = 0f

    /**
     * Previous event position; shifted by nested offsets so the next delta excludes any movement
     * of this view itself.
     */
    private var mLastTouchX = 0f

    private var mLastTouchY = 0f

    /**
     * Absolute movement summed per axis since DOWN, compared with mTouchSlop to lock an axis and
     * with mAvailableClickRange to rule out a tap. Steps of (3,6) then (1,4) give 4 and 10.
     */
    private var mProcessedDeltaX = 0f

    private var mProcessedDeltaY = 0f

    /**
     * The only axis offered for nested scrolling. As it is fixed to vertical, a gesture locked to
     * horizontal never becomes a drag, and velocity on the other axis is zeroed.
     */
    private val mCanScrollAxis = ViewCompat.SCROLL_AXIS_VERTICAL

    /**
     * Does the bookkeeping for every NestedScrollingChild3 method below; nested scrolling is
     * switched on the first time the helper is used.
     */
    private val mNestedScrollHelper by lazy {
        NestedScrollingChildHelper(this).apply {
            isNestedScrollingEnabled = true
        }
    }

    /**
     * Reused out array for the distances the parent reports as consumed; reset to zero before
     * every dispatch.
     */
    private val mScrollConsumed by lazy {
        IntArray(2)
    }

    /**
     * Reused out array for how far this view moved in the window during a dispatch.
     */
    private val mScrollOffset by lazy {
        IntArray(2)
    }

    /**
     * Running total of window offsets within one gesture; added to copied events so the velocity
     * tracker sees positions that do not jump when the parent moves this view.
     */
    private val mNestedOffset by lazy {
        IntArray(2)
    }

    private val mMinFlingVelocity by lazy {
        ViewConfiguration.get(context).scaledMinimumFlingVelocity
    }

    /**
     * Cap passed to computeCurrentVelocity and used again as the clamp in fling.
     */
    private val mMaxFlingVelocity by lazy {
        ViewConfiguration.get(context).scaledMaximumFlingVelocity
    }

    private var mTouchVelocityTracker: VelocityTracker? = null

    /**
     * Time of the last delivered page click, used to ignore taps closer together than
     * mClickInterval.
     */
    private var mPreClickTimestamp = 0L

    /**
     * 状态页面的顶部外边距
     */
    private var mStatePageTopMargin = 0

    /**
     * 触摸移动距离小于该值时仍视为点击
     */
    private val mAvailableClickRange by lazy {
        // 5 dp in pixels: at density 3.0 this is 15 px of summed movement on either axis.
        5 * mDisplayMetrics.density
    }

    /**
     * Minimum gap between two page clicks, taken from the long-press timeout; with 400 ms, taps
     * 300 ms apart fire the listener once.
     */
    private val mClickInterval by lazy {
        ViewConfiguration.getLongPressTimeout().toLong()
    }

    /**
     * Created with this layout; fling starts it, and it is stopped on every touch event, every
     * state refresh and any fling step that no parent absorbs.
     */
    private val mFlinger: Flinger by lazy {
        Flinger(this)
    }

    /**
     * AppBar滑动高度改变回调
     */
    private val mAppBarNestedScrollListener by lazy {
        object : AppBarNestedScrollHelper.AppBarNestedScrollListener {
            override fun onExceedHeightChanged(exceededHeight: Int) {
                // Half of the exceeded height becomes the page offset: 300 px exceeded gives 150,
                // and each page then gets min(150, its own limit).
                mStatePageScrollY = (exceededHeight / 2)
                updateStatePageScrollY()
            }
        }
    }

    /**
     * AppBar嵌套滑动辅助类
     */
    private val mAppBarNestedScrollHelper by lazy {
        // The listener is attached inside apply, before the helper is returned to
        // onAttachedToWindow or onLayout, whichever uses it first.
        AppBarNestedScrollHelper(this).apply {
            appBarNestedScrollListener = mAppBarNestedScrollListener
        }
    }

    /**
     * DRAGGING makes onTouchEvent keep handling moves even after the finger has left the page.
     */
    internal var mScrollState: Int = SCROLL_STATE_NONE
        set(value) {
            field = value
        }

    /**
     * 状态页面滑动像素
     */
    internal var mStatePageScrollY = 0

    /**
     * 轴向
     */
    private var mScrollAxis = ViewCompat.SCROLL_AXIS_NONE

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    @JvmOverloads
    constructor(context: Context) : this(context, null)

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        // init runs before any child is added; with null attrs, as from the one-argument
        // constructor, it returns at once and every default stays.
        init(context, attrs, defStyleAttr)
    }

    /**
     * Skips the refresh when the state is unchanged, so pages and listener are left alone;
     * setStateSurely forces a refresh.
     */
    @Synchronized
    fun setState(@StateRef state: Int) {
        if (mState != state) {
            setStateSurely(state)
        }
    }

    /**
     * Always reruns refreshDisplayView, which hides every page, shows the page for state and
     * notifies stateLayoutChangeListener even if the value is the same.
     */
    @Synchronized
    fun setStateSurely(@StateRef state: Int) {
        mState = state
        refreshDisplayView()
    }

    /**
     * Drops any inflated loading page so the next refresh inflates res, then calls
     * onFinishInflate, which adds a new set of three stubs and resets mState to mInitState before
     * refreshing.
     */
    @Synchronized
    fun setLoadingRes(res: Int) {
        mLoadingRes = res
        if (null != mLoadingView) {
            val parent = mLoadingView?.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(mLoadingView)
            }
            mLoadingView = null
        }
        onFinishInflate()
    }

    /**
     * Same sequence as setLoadingRes for the empty page; res 0 keeps the empty page from inflating
     * at all.
     */
    @Synchronized
    fun setEmptyRes(res: Int) {
        mEmptyRes = res
        if (null != mEmptyView) {
            val parent = mEmptyView?.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(mEmptyView)
            }
            mEmptyView = null
        }
        onFinishInflate()
    }

    /**
     * Same sequence as setLoadingRes for the failure page.
     */
    @Synchronized
    fun setFailedRes(res: Int) {
        mFailedRes = res
        if (null != mFailedView) {
            val parent = mFailedView?.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(mFailedView)
            }
            mFailedView = null
        }
        onFinishInflate()
    }

    @StateRef
    fun getState(): Int {
        return mState
    }

    /**
     * Property form of getState and setState; the JvmName on both accessors avoids a JVM clash
     * with those explicit functions. Assigning goes through setState, so an unchanged value does
     * nothing.
     */
    var state: Int
        @JvmName("stateOfProperty") get() = getState()
        @JvmName("stateOfProperty") set(value) = setState(value)

    /**
     * Searches only inside the page for state; returns null for NONE, SUCCESS, a page not yet
     * inflated, or an id missing from that page.
     */
    fun <T : View?> findViewInState(@StateRef state: Int, id: Int): T? {
        val containerView = when (state) {
            STATE.LOADING -> {
                mLoadingView
            }
            STATE.EMPTY -> {
                mEmptyView
            }
            STATE.FAIL -> {
                mFailedView
            }
            else -> {
                null
            }
        }
        return containerView?.findViewById<T>(id)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mAppBarNestedScrollHelper.onAttachedToWindow()
    }

    /**
     * Offsets are cleared first so every page is back at scrollY 0 before the app-bar helper is
     * detached.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mStatePageScrollY = 0
        updateStatePageScrollY()
        mAppBarNestedScrollHelper.onDetachedFromWindow()
    }

    /**
     * Adds one ViewStub per page after the XML children, so inflated pages are drawn above them,
     * then shows the page for mInitState. ViewStub hands each stub's layout params (full size,
     * mStatePageTopMargin on top) to the view it inflates.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        // Set directly and followed by a direct refreshDisplayView, so the initial page is shown
        // even when mState already equals mInitState.
        mState = mInitState

        val lp = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        ).apply {
            topMargin = mStatePageTopMargin
        }

        val emptyViewStub = ViewStub(context).apply {
            layoutParams = lp
            // With RESOURCE_NO_ID this stub is still added, but refreshDisplayView never inflates
            // it.
            layoutResource = mEmptyRes
        }
        addView(emptyViewStub)
        mEmptyVS = emptyViewStub

        val loadingViewStub = ViewStub(context).apply {
            layoutParams = lp
            layoutResource = mLoadingRes
        }
        addView(loadingViewStub)
        mLoadingVS = loadingViewStub

        val failedViewStub = ViewStub(context).apply {
            layoutParams = lp
            layoutResource = mFailedRes
        }
        addView(failedViewStub)
        mFailedVS = failedViewStub

        refreshDisplayView()
    }

    /**
     * Only a change in bounds updates mWH and the per-page limits and asks the app-bar helper to
     * recompute; a relayout with the same bounds does neither.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed) {
            mWH[0] = right - left
            mWH[1] = bottom - top
            updateStatePageMaxScrollY()
            mAppBarNestedScrollHelper.updateExceedHeight(true)
        }
    }

    /**
     * The nested-scrolling methods below forward to mNestedScrollHelper unchanged; the touch code
     * uses the typed forms with TYPE_TOUCH for drags and TYPE_NON_TOUCH for flings.
     */
    override fun startNestedScroll(axes: Int): Boolean {
        return mNestedScrollHelper.startNestedScroll(axes)
    }

    override fun startNestedScroll(axes: Int, type: Int): Boolean {
        return mNestedScrollHelper.startNestedScroll(axes, type)
    }

    override fun stopNestedScroll() {
        mNestedScrollHelper.stopNestedScroll()
    }

    override fun stopNestedScroll(type: Int) {
        mNestedScrollHelper.stopNestedScroll(type)
    }

    override fun hasNestedScrollingParent(): Boolean {
        return mNestedScrollHelper.hasNestedScrollingParent()
    }

    override fun hasNestedScrollingParent(type: Int): Boolean {
        return mNestedScrollHelper.hasNestedScrollingParent(type)
    }

    override fun dispatchNestedScroll(
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        offsetInWindow: IntArray?
    ): Boolean {
        return mNestedScrollHelper.dispatchNestedScroll(
            dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow
        )
    }

    override fun dispatchNestedScroll(
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        offsetInWindow: IntArray?,
        type: Int
    ): Boolean {
        return mNestedScrollHelper.dispatchNestedScroll(
            dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type
        )
    }

    override fun dispatchNestedScroll(
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        offsetInWindow: IntArray?,
        type: Int,
        consumed: IntArray
    ) {
        mNestedScrollHelper.dispatchNestedScroll(
            dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type, consumed
        )
    }

    override fun dispatchNestedPreScroll(
        dx: Int, dy: Int, consumed: IntArray?, offsetInWindow: IntArray?
    ): Boolean {
        return mNestedScrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow)
    }

    override fun dispatchNestedPreScroll(
        dx: Int, dy: Int, consumed: IntArray?, offsetInWindow: IntArray?, type: Int
    ): Boolean {
        return mNestedScrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type)
    }

    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean {
        return mNestedScrollHelper.dispatchNestedPreFling(velocityX, velocityY)
    }

    override fun dispatchNestedFling(
        velocityX: Float, velocityY: Float, consumed: Boolean
    ): Boolean {
        return mNestedScrollHelper.dispatchNestedFling(velocityX, velocityY, consumed)
    }

    /**
     * Returns false when the event is not on the visible page for the current state. Otherwise it
     * records the gesture and returns true for every action, so later events go to onTouchEvent;
     * for a DOWN, both methods therefore run the same setup on the same event.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (!shouldInterceptTouchForNestedScroll(ev)) {
            return false
        } else if (ev != null) {
            val action = ev.actionMasked

            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    mInitialTouchX = ev.x
                    mLastTouchX = mInitialTouchX
                    mInitialTouchY = ev.y
                    mLastTouchY = mInitialTouchY
                    mProcessedDeltaX = 0f
                    mProcessedDeltaY = 0f
                    mNestedOffset[1] = 0
                    mNestedOffset[0] = mNestedOffset[1]
                    // Each gesture starts as a possible tap; onTouchEvent clears this once
                    // movement reaches mAvailableClickRange.
                    isAvailableClick = true

                    if (mState == STATE.EMPTY) {
                        isTouchingFailedView = false
                        // The click target is found with findViewById, so it may be nested at any
                        // depth; isTouchOnChildView maps the touch into that target's parent
                        // coordinates.
                        isTouchingEmptyView = if (mEmptyViewClickViewId == VIEW_NONE_ID) {
                            true
                        } else {
                            isTouchOnChildView(findViewById(mEmptyViewClickViewId), ev)
                        }
                    } else if (mState == STATE.FAIL) {
                        isTouchingEmptyView = false
                        isTouchingFailedView = if (mFailedViewClickViewId == VIEW_NONE_ID) {
                            true
                        } else {
                            isTouchOnChildView(findViewById(mFailedViewClickViewId), ev)
                        }
                    }
                    // A DOWN during settling turns the gesture into a drag at once and ends the
                    // non-touch nested scroll; type 1 is ViewCompat.TYPE_NON_TOUCH.
                    if (mScrollState == SCROLL_STATE_SETTLING) {
                        parent?.requestDisallowInterceptTouchEvent(true)
                        mScrollState = SCROLL_STATE_DRAGGING
                        stopNestedScroll(1)
                    }

                    initTouchVelocityTracker()
                    mNestedOffset[1] = 0
                    mNestedOffset[0] = mNestedOffset[1]
                    recordTouchVelocityTracker(ev)
                    // The nested scroll opens on DOWN for the offered axis, before any axis is
                    // known; the per-gesture axis lock is then cleared.
                    startNestedScroll(mCanScrollAxis, ViewCompat.TYPE_TOUCH)
                    mScrollAxis = ViewCompat.SCROLL_AXIS_NONE
                }
                MotionEvent.ACTION_MOVE -> {
                    // Already dragging: intercept without redoing the delta bookkeeping.
                    if (mScrollState == SCROLL_STATE_DRAGGING) {
                        return true
                    }

                    // Positive when the finger moves up or left: last y 500 and new y 480 give 20.
                    // Truncation to Int drops the fractional part of each step.
                    val deltaOrientationXComplement = (mLastTouchX - ev.x).toInt()
                    val deltaOrientationYComplement = (mLastTouchY - ev.y).toInt()

                    mProcessedDeltaX += abs(deltaOrientationXComplement).toFloat()
                    mProcessedDeltaY += abs(deltaOrientationYComplement).toFloat()
                    mLastTouchX = ev.x
                    mLastTouchY = ev.y

                    // The axis is locked once per gesture: when either sum reaches the slop, the
                    // larger sum wins, but only if the latest step moved on that axis. With slop
                    // 8, steps (3,6) and (1,4) sum to 4 and 10, so vertical is chosen.
                    if (mScrollAxis == ViewCompat.SCROLL_AXIS_NONE && (mProcessedDeltaX >= mTouchSlop || mProcessedDeltaY >= mTouchSlop)) {
                        if (mProcessedDeltaX > mProcessedDeltaY) {
                            if (deltaOrientationXComplement != 0) {
                                mScrollAxis = ViewCompat.SCROLL_AXIS_HORIZONTAL
                            }
                        } else {
                            if (deltaOrientationYComplement != 0) {
                                mScrollAxis = ViewCompat.SCROLL_AXIS_VERTICAL
                            }
                        }
                    }
                    // Only an axis equal to mCanScrollAxis starts a drag; the other axis stays
                    // locked without dragging.
                    if (mScrollAxis != ViewCompat.SCROLL_AXIS_NONE && mScrollAxis == mCanScrollAxis) {
                        mScrollState = SCROLL_STATE_DRAGGING
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // UP resets the touch nested scroll and the tracker but keeps mScrollState;
                    // CANCEL also sets it to NONE.
                    resetScroll()
                }
                MotionEvent.ACTION_CANCEL -> {
                    cancelScroll()
                }
            }
        }

        return true
    }

    /**
     * Handles gestures on a state page, and keeps handling them while dragging even after the
     * finger leaves the page; every other event goes to FrameLayout. Moves on the locked axis go
     * to the nested-scrolling parent, UP may start a fling, and a short still touch fires the page
     * click listener.
     */
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // 点击时候的Fling情况
        mFlinger.stop()

        if (!shouldProcessNestedScroll(ev) && mScrollState != SCROLL_STATE_DRAGGING) {
            return super.onTouchEvent(ev)
        } else if (ev != null) {
            val action = ev.actionMasked

            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    mInitialTouchX = ev.x
                    mLastTouchX = mInitialTouchX
                    mInitialTouchY = ev.y
                    mLastTouchY = mInitialTouchY
                    mProcessedDeltaX = 0f
                    mProcessedDeltaY = 0f
                    mNestedOffset[1] = 0
                    mNestedOffset[0] = mNestedOffset[1]
                    isAvailableClick = true

                    if (mState == STATE.EMPTY) {
                        isTouchingFailedView = false
                        isTouchingEmptyView = if (mEmptyViewClickViewId == VIEW_NONE_ID) {
                            true
                        } else {
                            isTouchOnChildView(findViewById(mEmptyViewClickViewId), ev)
                        }
                    } else if (mState == STATE.FAIL) {
                        isTouchingEmptyView = false
                        isTouchingFailedView = if (mFailedViewClickViewId == VIEW_NONE_ID) {
                            true
                        } else {
                            isTouchOnChildView(findViewById(mFailedViewClickViewId), ev)
                        }
                    }
                    if (mScrollState == SCROLL_STATE_SETTLING) {
                        parent?.requestDisallowInterceptTouchEvent(true)
                        mScrollState = SCROLL_STATE_DRAGGING
                        stopNestedScroll(1)
                    }

                    initTouchVelocityTracker()
                    recordTouchVelocityTracker(ev)
                    startNestedScroll(mCanScrollAxis, ViewCompat.TYPE_TOUCH)
                    mScrollAxis = ViewCompat.SCROLL_AXIS_NONE
                }
                MotionEvent.ACTION_MOVE -> {
                    // A copy of the event, shifted by the total window offset, feeds the tracker
                    // so parent movement of this view does not count as finger velocity; the copy
                    // is recycled at once.
                    val vtev = MotionEvent.obtain(ev)
                    vtev.offsetLocation(
                        mNestedOffset[0].toFloat(), mNestedOffset[1].toFloat()
                    )
                    recordTouchVelocityTracker(vtev)
                    vtev.recycle()

                    // Same sign rule as in onInterceptTouchEvent; var because the parent's
                    // consumed share is subtracted below.
                    var deltaOrientationX = (mLastTouchX - ev.x).toInt()
                    var deltaOrientationY = (mLastTouchY - ev.y).toInt()

                    mProcessedDeltaX += abs(deltaOrientationX).toFloat()
                    mProcessedDeltaY += abs(deltaOrientationY).toFloat()
                    mLastTouchX = ev.x
                    mLastTouchY = ev.y

                    // Once either sum reaches mAvailableClickRange the gesture can no longer be a
                    // tap, even if the finger comes back.
                    if (isAvailableClick && (mProcessedDeltaY >= mAvailableClickRange || mProcessedDeltaX >= mAvailableClickRange)) {
                        isAvailableClick = false
                    }

                    // After interception, moves arrive only here, so axis detection carries on in
                    // this method until a drag starts.
                    if (mScrollState != SCROLL_STATE_DRAGGING) {
                        if (mScrollAxis == ViewCompat.SCROLL_AXIS_NONE && (mProcessedDeltaX >= mTouchSlop || mProcessedDeltaY >= mTouchSlop)) {
                            if (mProcessedDeltaX > mProcessedDeltaY) {
                                if (deltaOrientationX != 0) {
                                    mScrollAxis = ViewCompat.SCROLL_AXIS_HORIZONTAL
                                }
                            } else {
                                if (deltaOrientationY != 0) {
                                    mScrollAxis = ViewCompat.SCROLL_AXIS_VERTICAL
                                }
                            }
                        }
                        if (mScrollAxis != ViewCompat.SCROLL_AXIS_NONE && mScrollAxis == mCanScrollAxis) {
                            mScrollState = SCROLL_STATE_DRAGGING
                        }
                    }

                    // Only a drag forwards distance; before the axis is locked, or on the other
                    // axis, moves are only tracked.
                    if (mScrollState == SCROLL_STATE_DRAGGING) {
                        if (mScrollAxis == ViewCompat.SCROLL_AXIS_HORIZONTAL) {
                            mScrollConsumed[0] = 0
                            mScrollConsumed[1] = mScrollConsumed[0]

                            // Pre-scroll lets the parent take part of the delta first: with a
                            // delta of 20 and 12 consumed, 8 is left for dispatchNestedScroll.
                            if (dispatchNestedPreScroll(
                                    deltaOrientationX, 0, mScrollConsumed, mScrollOffset,
                                    ViewCompat.TYPE_TOUCH
                                )
                            ) {
                                deltaOrientationX -= mScrollConsumed[0]
                                deltaOrientationY -= mScrollConsumed[1]
                                // The parent may have moved this view; shifting the last touch
                                // point by that offset keeps the next delta relative to the
                                // content, and mNestedOffset keeps the running sum for the
                                // tracker.
                                mLastTouchX -= mScrollOffset[0].toFloat()
                                mLastTouchY -= mScrollOffset[1].toFloat()
                                mNestedOffset[0] = mNestedOffset[0] + mScrollOffset[0]
                                mNestedOffset[1] = mNestedOffset[1] + mScrollOffset[1]

                                parent?.requestDisallowInterceptTouchEvent(true)
                            }

                            mScrollConsumed[0] = 0
                            mScrollConsumed[1] = mScrollConsumed[0]

                            // This layout scrolls nothing itself, so consumed is 0 and the whole
                            // remaining delta is offered as unconsumed.
                            dispatchNestedScroll(
                                0, 0, deltaOrientationX, 0, mScrollOffset, ViewCompat.TYPE_TOUCH,
                                mScrollConsumed
                            )

                            mLastTouchX -= mScrollOffset[0].toFloat()
                            mLastTouchY -= mScrollOffset[1].toFloat()
                            mNestedOffset[0] = mNestedOffset[0] + mScrollOffset[0]
                            mNestedOffset[1] = mNestedOffset[1] + mScrollOffset[1]
                            // If the parent took any part, ancestors are asked not to intercept
                            // the rest of the gesture.
                            if (mScrollConsumed[0] != 0 || mScrollConsumed[1] != 0) {
                                parent?.requestDisallowInterceptTouchEvent(true)
                            }
                        } else if (mScrollAxis == ViewCompat.SCROLL_AXIS_VERTICAL) {
                            mScrollConsumed[0] = 0
                            mScrollConsumed[1] = mScrollConsumed[0]

                            // Vertical path: the same steps as the horizontal one with dy, first
                            // the pre-scroll and then the remainder as dyUnconsumed.
                            if (dispatchNestedPreScroll(
                                    0, deltaOrientationY, mScrollConsumed, mScrollOffset,
                                    ViewCompat.TYPE_TOUCH
                                )
                            ) {
                                deltaOrientationX -= mScrollConsumed[0]
                                deltaOrientationY -= mScrollConsumed[1]
                                mLastTouchX -= mScrollOffset[0].toFloat()
                                mLastTouchY -= mScrollOffset[1].toFloat()
                                mNestedOffset[0] = mNestedOffset[0] + mScrollOffset[0]
                                mNestedOffset[1] = mNestedOffset[1] + mScrollOffset[1]

                                parent?.requestDisallowInterceptTouchEvent(true)
                            }

                            mScrollConsumed[0] = 0
                            mScrollConsumed[1] = mScrollConsumed[0]

                            dispatchNestedScroll(
                                0, 0, 0, deltaOrientationY, mScrollOffset, ViewCompat.TYPE_TOUCH,
                                mScrollConsumed
                            )

                            mLastTouchX -= mScrollOffset[0].toFloat()
                            mLastTouchY -= mScrollOffset[1].toFloat()
                            mNestedOffset[0] = mNestedOffset[0] + mScrollOffset[0]
                            mNestedOffset[1] = mNestedOffset[1] + mScrollOffset[1]
                            if (mScrollConsumed[0] != 0 || mScrollConsumed[1] != 0) {
                                parent?.requestDisallowInterceptTouchEvent(true)
                            }
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    val vtev = MotionEvent.obtain(ev)
                    vtev.offsetLocation(
                        mNestedOffset[0].toFloat(), mNestedOffset[1].toFloat()
                    )
                    recordTouchVelocityTracker(vtev)
                    vtev.recycle()
                    // Tracker velocities are negated to match the delta sign, so a finger moving
                    // up gives a positive value; then the axis not offered is zeroed, leaving only
                    // Y.
                    val velocity = computeTouchVelocity()
                    var velocityOrientationX = -velocity[0]
                    var velocityOrientationY = -velocity[1]

                    if (mCanScrollAxis != ViewCompat.SCROLL_AXIS_HORIZONTAL) {
                        velocityOrientationX = 0f
                    }
                    if (mCanScrollAxis != ViewCompat.SCROLL_AXIS_VERTICAL) {
                        velocityOrientationY = 0f
                    }

                    // When fling starts, this method leaves mScrollState as it was; otherwise the
                    // state drops to NONE here.
                    if ((velocityOrientationX != 0f || velocityOrientationY != 0f) && fling(
                            velocityOrientationX, velocityOrientationY
                        )
                    ) {

                    } else {
                        mScrollState = SCROLL_STATE_NONE
                    }

                    // 重置滑动
                    resetScroll()

                    // A click fires only if the gesture stayed within mAvailableClickRange, more
                    // than mClickInterval has passed since the last click, the state is EMPTY or
                    // FAIL, and the DOWN landed on that page's click target.
                    if (isAvailableClick) {
                        val timestamp = System.currentTimeMillis()
                        if (timestamp - mPreClickTimestamp > mClickInterval) {
                            mPreClickTimestamp = timestamp
                            if (mState == STATE.EMPTY && isTouchingEmptyView) {
                                emptyPageClickedListener?.onClicked()
                            } else if (mState == STATE.FAIL && isTouchingFailedView) {
                                failedPageClickedListener?.onClicked()
                            }
                        }
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    cancelScroll()
                }
            }
        }

        return true
    }

    /**
     * Set on every DOWN and cleared in onTouchEvent once movement reaches mAvailableClickRange.
     */
    private var isAvailableClick = false

    /**
     * Missing attributes keep the built-in loading and failed layouts, leave the empty layout as
     * RESOURCE_NO_ID and the click ids as VIEW_NONE_ID. initState is read as a raw integer; a
     * value outside the STATE constants shows no page.
     */
    private fun init(context: Context?, attrs: AttributeSet?, defStyle: Int) {
        if (null == context || null == attrs) {
            return
        }
        val array = context.obtainStyledAttributes(
            attrs, R.styleable.NestedStateFrameLayout
        )
        mFailedRes = array.getResourceId(R.styleable.NestedStateFrameLayout_nestedStateFrameLayout_failedRes, mFailedRes)
        mLoadingRes = array.getResourceId(R.styleable.NestedStateFrameLayout_nestedStateFrameLayout_loadingRes, mLoadingRes)
        mEmptyRes = array.getResourceId(R.styleable.NestedStateFrameLayout_nestedStateFrameLayout_emptyRes, RESOURCE_NO_ID)
        mInitState = array.getInteger(R.styleable.NestedStateFrameLayout_nestedStateFrameLayout_initState, mInitState)
        mFailedViewClickViewId = array.getResourceId(R.styleable.NestedStateFrameLayout_nestedStateFrameLayout_failedViewClickViewId, VIEW_NONE_ID)
        mEmptyViewClickViewId = array.getResourceId(R.styleable.NestedStateFrameLayout_nestedStateFrameLayout_emptyViewClickViewId, VIEW_NONE_ID)
        mStatePageTopMargin = array.getDimensionPixelSize(R.styleable.NestedStateFrameLayout_nestedStateFrameLayout_statePageTopMargin, mStatePageTopMargin)
        array.recycle()
    }

    /**
     * Hides all pages, inflates the page for mState on first need, makes it visible, reapplies the
     * scroll offset and notifies the listener. For NONE, SUCCESS or any other value only the
     * hiding, offset and notification happen.
     */
    private fun refreshDisplayView() {
        hideAllStatus()
        when (mState) {
            STATE.LOADING -> {
                // The stub has a parent only while it is still in the tree; ViewStub.inflate
                // replaces it, so this test stops a second inflate and any inflate before
                // onFinishInflate.
                if (null == mLoadingView && mLoadingVS?.parent != null) {
                    mLoadingView = mLoadingVS?.inflate()
                    // If this view already has a size, the new page is measured and laid out now
                    // instead of waiting for the next pass, so updateStatePageMaxScrollY sees real
                    // child tops. With mWH 1080x1920 and a top margin of 200 it measures 1080x1720
                    // and sits at (0,200).
                    if (mWH[1] > 0 && mLoadingView != null) {
                        val mLoadingViewLayoutParams = mLoadingView!!.layoutParams
                        if (mLoadingViewLayoutParams is LayoutParams) {
                            mLoadingView!!.measure(
                                MeasureSpec.makeMeasureSpec(
                                    mWH[0] - mLoadingViewLayoutParams.leftMargin - mLoadingViewLayoutParams.rightMargin,
                                    MeasureSpec.EXACTLY
                                ), MeasureSpec.makeMeasureSpec(
                                    mWH[1] - mLoadingViewLayoutParams.topMargin - mLoadingViewLayoutParams.bottomMargin,
                                    MeasureSpec.EXACTLY
                                )
                            )
                            mLoadingView!!.layout(
                                mLoadingViewLayoutParams.leftMargin,
                                mLoadingViewLayoutParams.topMargin,
                                mLoadingViewLayoutParams.leftMargin + mLoadingView!!.measuredWidth,
                                mLoadingViewLayoutParams.topMargin + mLoadingView!!.measuredHeight
                            )
                        } else {
                            // Layout params that are not FrameLayout params carry no margins here,
                            // so the page fills the whole view.
                            mLoadingView!!.measure(
                                MeasureSpec.makeMeasureSpec(mWH[0], MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(mWH[1], MeasureSpec.EXACTLY)
                            )
                            mLoadingView!!.layout(0, 0, mWH[0], mWH[1])
                        }
                        updateStatePageMaxScrollY()
                    }
                }
                if (null != mLoadingView) {
                    mLoadingView!!.visibility = View.VISIBLE
                }
            }
            STATE.FAIL -> {
                // Same inflate-and-lay-out steps as the loading page.
                if (null == mFailedView && mFailedVS?.parent != null) {
                    mFailedView = mFailedVS?.inflate()
                    if (mWH[1] > 0 && mFailedView != null) {
                        val mFailedViewLayoutParams = mFailedView!!.layoutParams
                        if (mFailedViewLayoutParams is LayoutParams) {
                            mFailedView!!.measure(
                                MeasureSpec.makeMeasureSpec(
                                    mWH[0] - mFailedViewLayoutParams.leftMargin - mFailedViewLayoutParams.rightMargin,
                                    MeasureSpec.EXACTLY
                                ), MeasureSpec.makeMeasureSpec(
                                    mWH[1] - mFailedViewLayoutParams.topMargin - mFailedViewLayoutParams.bottomMargin,
                                    MeasureSpec.EXACTLY
                                )
                            )
                            mFailedView!!.layout(
                                mFailedViewLayoutParams.leftMargin,
                                mFailedViewLayoutParams.topMargin,
                                mFailedViewLayoutParams.leftMargin + mFailedView!!.measuredWidth,
                                mFailedViewLayoutParams.topMargin + mFailedView!!.measuredHeight
                            )
                        } else {
                            mFailedView!!.measure(
                                MeasureSpec.makeMeasureSpec(mWH[0], MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(mWH[1], MeasureSpec.EXACTLY)
                            )
                            mFailedView!!.layout(0, 0, mWH[0], mWH[1])
                        }
                        updateStatePageMaxScrollY()
                    }
                }
                if (null != mFailedView) {
                    mFailedView!!.visibility = View.VISIBLE
                }
            }
            STATE.EMPTY -> {
                // The empty page additionally needs a layout resource other than RESOURCE_NO_ID.
                if (null == mEmptyView && mEmptyRes != RESOURCE_NO_ID && mEmptyVS?.parent != null) {
                    mEmptyView = mEmptyVS?.inflate()
                    if (mWH[1] > 0 && mEmptyView != null) {
                        val mEmptyViewLayoutParams = mEmptyView!!.layoutParams
                        if (mEmptyViewLayoutParams is LayoutParams) {
                            mEmptyView!!.measure(
                                MeasureSpec.makeMeasureSpec(
                                    mWH[0] - mEmptyViewLayoutParams.leftMargin - mEmptyViewLayoutParams.rightMargin,
                                    MeasureSpec.EXACTLY
                                ), MeasureSpec.makeMeasureSpec(
                                    mWH[1] - mEmptyViewLayoutParams.topMargin - mEmptyViewLayoutParams.bottomMargin,
                                    MeasureSpec.EXACTLY
                                )
                            )
                            mEmptyView!!.layout(
                                mEmptyViewLayoutParams.leftMargin,
                                mEmptyViewLayoutParams.topMargin,
                                mEmptyViewLayoutParams.leftMargin + mEmptyView!!.measuredWidth,
                                mEmptyViewLayoutParams.topMargin + mEmptyView!!.measuredHeight
                            )
                        } else {
                            mEmptyView!!.measure(
                                MeasureSpec.makeMeasureSpec(mWH[0], MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(mWH[1], MeasureSpec.EXACTLY)
                            )
                            mEmptyView!!.layout(0, 0, mWH[0], mWH[1])
                        }
                        updateStatePageMaxScrollY()
                    }
                }
                if (null != mEmptyView) {
                    mEmptyView!!.visibility = View.VISIBLE
                }
            }
            else -> {
            }
        }

        // Reapplied after every refresh so a newly shown page picks up the current app-bar offset.
        updateStatePageScrollY()

        // Fired on every refresh, including the one from onFinishInflate.
        stateLayoutChangeListener?.onStateLayoutChange(mState)
    }

    /**
     * Stops any fling first, so a state change never leaves one running; only pages that were
     * inflated get hidden.
     */
    private fun hideAllStatus() {
        mFlinger.stop()
        if (null != mEmptyView) {
            mEmptyView!!.visibility = View.GONE
        }
        if (null != mLoadingView) {
            mLoadingView!!.visibility = View.GONE
        }
        if (null != mFailedView) {
            mFailedView!!.visibility = View.GONE
        }
    }

    /**
     * Limits come from findViewGroupChildMinTop on each inflated page; a page that is not a
     * ViewGroup or not inflated, or a view with no height yet, gets 0 and never shifts.
     */
    private fun updateStatePageMaxScrollY() {
        if (mWH[1] > 0) {
            mEmptyViewMaxScrollY = if (mEmptyView is ViewGroup) {
                findViewGroupChildMinTop(mEmptyView as ViewGroup)
            } else {
                0
            }
            mFailedViewMaxScrollY = if (mFailedView is ViewGroup) {
                findViewGroupChildMinTop(mFailedView as ViewGroup)
            } else {
                0
            }
            mLoadingViewMaxScrollY = if (mLoadingView is ViewGroup) {
                findViewGroupChildMinTop(mLoadingView as ViewGroup)
            } else {
                0
            }
        } else {
            mEmptyViewMaxScrollY = 0
            mFailedViewMaxScrollY = 0
            mLoadingViewMaxScrollY = 0
        }
    }

    /**
     * Shifts each inflated page by the shared offset, capped by its own limit: an offset of 150
     * gives 120 with limit 120 and 150 with limit 200.
     */
    internal fun updateStatePageScrollY() {
        mEmptyView?.scrollY = min(mStatePageScrollY, mEmptyViewMaxScrollY)
        mLoadingView?.scrollY = min(mStatePageScrollY, mLoadingViewMaxScrollY)
        mFailedView?.scrollY = min(mStatePageScrollY, mFailedViewMaxScrollY)
    }

    /**
     * Returns the smaller of half the group's height and its smallest child top. Height 800 with
     * child tops 500 and 120 gives 120; tops 500 and 600 give 400; height 0 gives 0.
     */
    private fun findViewGroupChildMinTop(viewGroup: ViewGroup): Int {
        var maxScrollY = 0
        if (viewGroup.height > 0) {
            maxScrollY = viewGroup.height / 2
            for (i in 0 until viewGroup.childCount) {
                val child = viewGroup[i]
                if (child.top < maxScrollY) {
                    maxScrollY = child.top
                }
            }
        }
        return maxScrollY
    }

    /**
     * Receives mState after every refresh, so setStateSurely can report the same state again.
     */
    interface StateLayoutChangeListener {
        fun onStateLayoutChange(@StateRef state: Int)
    }

    /**
     * Declared as a fun interface so Kotlin callers can pass a lambda.
     */
    fun interface StateClickedListener {
        fun onClicked()
    }

    /**
     * JvmName on the setter for the same reason as stateLayoutChangeListener.
     */
    @set:JvmName("setEmptyPageClickedListenerProperty")
    var emptyPageClickedListener: StateClickedListener? = null

    fun setEmptyPageClickedListener(listener: StateClickedListener?) { emptyPageClickedListener = listener }

    @set:JvmName("setFailedPageClickedListenerProperty")
    var failedPageClickedListener: StateClickedListener? = null

    fun setFailedPageClickedListener(listener: StateClickedListener?) { failedPageClickedListener = listener }

    /**
     * True only when the current state's page is inflated, visible and under the touch; SUCCESS
     * and NONE always give false, so the other children receive those touches.
     */
    private fun shouldInterceptTouchForNestedScroll(ev: MotionEvent?): Boolean {
        return (mState == STATE.LOADING && isTouchOnChildView(
            mLoadingView, ev
        )) || (mState == STATE.FAIL && isTouchOnChildView(
            mFailedView, ev
        )) || (mState == STATE.EMPTY && isTouchOnChildView(
            mEmptyView, ev
        ))
    }

    /**
     * Same test as interception; onTouchEvent also carries on while dragging, whatever this
     * returns.
     */
    private fun shouldProcessNestedScroll(ev: MotionEvent?): Boolean {
        return shouldInterceptTouchForNestedScroll(ev)
    }

    /**
     * Tests whether a touch in this layout's coordinates falls inside child. The child's edges are
     * relative to its parent, so the loop subtracts each ancestor's position minus its scroll, for
     * every ancestor between child and this layout.
     */
    private fun isTouchOnChildView(child: View?, ev: MotionEvent?): Boolean {
        if (child == null || ev == null || child.visibility != View.VISIBLE) {
            return false
        }

        var w = 0
        var h = 0

        // 从当前ChildView往上找到NestedStateFrameLayout
        var parent: ViewParent? = child.parent
        while (parent != null && parent != this@NestedStateFrameLayout) {
            if (parent is ViewGroup) {
                // An ancestor at top 100 with scrollY 30 shifts h by -70, so a touch at y 250 is
                // tested as 180 against the child's top and bottom.
                w -= parent.left - parent.scrollX
                h -= parent.top - parent.scrollY
                parent = parent.parent
            } else {
                break
            }
        }

        // The chain ended at a non-ViewGroup or ran out without reaching this layout, so the
        // offsets are incomplete and the touch counts as a miss.
        if (parent != this@NestedStateFrameLayout) {
          return false
        }
        val x = ev.x + w
        val y = ev.y + h
        // Edges are inclusive on all four sides.
        return (child.left <= x && child.right >= x && child.top <= y && child.bottom >= y)
    }

    /**
     * Ends the touch nested scroll and empties the tracker but keeps mScrollState, so a fling
     * started just before can go on.
     */
    private fun resetScroll() {
        stopNestedScroll(ViewCompat.TYPE_TOUCH)
        clearTouchVelocityTracker()
    }

    /**
     * Cancel also drops any drag state.
     */
    private fun cancelScroll() {
        resetScroll()
        mScrollState = SCROLL_STATE_NONE
    }

    /**
     * One tracker is kept for all gestures: obtained once, then cleared on each DOWN.
     */
    private fun initTouchVelocityTracker() {
        if (mTouchVelocityTracker == null) {
            mTouchVelocityTracker = VelocityTracker.obtain()
        } else {
            mTouchVelocityTracker!!.clear()
        }
    }

    private fun recordTouchVelocityTracker(ev: MotionEvent?) {
        if (mTouchVelocityTracker != null) {
            mTouchVelocityTracker!!.addMovement(ev)
        }
    }

    /**
     * Units of 1000 give pixels per second, each axis capped at mMaxFlingVelocity; returns zeros
     * if no tracker exists yet.
     */
    private fun computeTouchVelocity(): FloatArray {
        val velocity: FloatArray = floatArrayOf(0f, 0f)
        if (mTouchVelocityTracker != null) {
            mTouchVelocityTracker!!.computeCurrentVelocity(1000, mMaxFlingVelocity.toFloat())
            velocity[0] = mTouchVelocityTracker!!.xVelocity
            velocity[1] = mTouchVelocityTracker!!.yVelocity
        }
        return velocity
    }

    private fun clearTouchVelocityTracker() {
        if (mTouchVelocityTracker != null) {
            mTouchVelocityTracker!!.clear()
        }
    }

    /**
     * Drops each axis that is not offered or slower than mMinFlingVelocity; with a minimum of 150,
     * -100 becomes 0, and if both are 0 it returns false before any parent call. Otherwise the
     * parent gets the pre-fling and, if it does not take it, the fling notice, and the Flinger
     * starts.
     */
    private fun fling(velocityX: Float, velocityY: Float): Boolean {
        var validVelocityX = velocityX
        var validVelocityY = velocityY

        validVelocityX = if (mCanScrollAxis == ViewCompat.SCROLL_AXIS_HORIZONTAL && abs(validVelocityX) >= mMinFlingVelocity) {
            velocityX
        } else {
            0f
        }

        validVelocityY = if (mCanScrollAxis == ViewCompat.SCROLL_AXIS_VERTICAL && abs(validVelocityY) >= mMinFlingVelocity) {
            velocityY
        } else {
            0f
        }
        if (validVelocityX == 0f && validVelocityY == 0f) {
            return false
        }
        if (!dispatchNestedPreFling(velocityX, velocityY)) {
            // True whenever an axis is offered, as with the vertical mCanScrollAxis; the parent is
            // told this view will handle the fling.
            val dispatch = (mCanScrollAxis != ViewCompat.SCROLL_AXIS_NONE)
            dispatchNestedFling(validVelocityX, validVelocityY, dispatch)
            if (dispatch) {
                // Clamped to the range from -max to max: with max 8000, 9500 gives 8000 and -9500
                // gives -8000.
                val velocityXConsuming = mMaxFlingVelocity.toFloat().coerceAtMost(validVelocityX)
                    .coerceAtLeast(-mMaxFlingVelocity.toFloat())
                val velocityYConsuming = mMaxFlingVelocity.toFloat().coerceAtMost(validVelocityY)
                    .coerceAtLeast(-mMaxFlingVelocity.toFloat())
                // The non-touch nested scroll is opened before the Flinger starts, because
                // processFling dispatches with TYPE_NON_TOUCH.
                startNestedScroll(mCanScrollAxis, ViewCompat.TYPE_NON_TOUCH)
                mFlinger.fling(velocityXConsuming.toInt(), velocityYConsuming.toInt())
                return true
            }
        }
        return false
    }

    /**
     * One fling step: dx and dy are a distance for this step, first offered as a non-touch
     * pre-scroll and then, minus what was consumed, as unconsumed scroll. A step that no parent
     * absorbs on the offered axis stops the Flinger.
     */
    internal fun processFling(dx: Int, dy: Int) {
        var validVelocityX = dx
        var validVelocityY = dy
        var scrollPending = false

        if (mCanScrollAxis == ViewCompat.SCROLL_AXIS_HORIZONTAL) {
            mScrollConsumed[0] = 0
            mScrollConsumed[1] = mScrollConsumed[0]
            if (dispatchNestedPreScroll(
                    validVelocityX, 0, mScrollConsumed, mScrollOffset,
                    ViewCompat.TYPE_NON_TOUCH
                )
            ) {
                // Only the part left after the pre-scroll is offered in the next call.
                validVelocityX -= mScrollConsumed[0]
                validVelocityY -= mScrollConsumed[1]
            }
            if (mScrollConsumed[0] != 0) {
                scrollPending = true
            }

            mScrollConsumed[0] = 0
            mScrollConsumed[1] = mScrollConsumed[0]

            dispatchNestedScroll(
                0, 0, validVelocityX, 0, mScrollOffset, ViewCompat.TYPE_NON_TOUCH, mScrollConsumed
            )
            if (mScrollConsumed[0] != 0) {
                scrollPending = true
            }
        } else if (mCanScrollAxis == ViewCompat.SCROLL_AXIS_VERTICAL) {
            mScrollConsumed[0] = 0
            mScrollConsumed[1] = mScrollConsumed[0]
            if (dispatchNestedPreScroll(
                    0, validVelocityY, mScrollConsumed, mScrollOffset, ViewCompat.TYPE_NON_TOUCH
                )
            ) {
                // With dy 30 and 10 consumed by the pre-scroll, 20 goes out as dyUnconsumed.
                validVelocityX -= mScrollConsumed[0]
                validVelocityY -= mScrollConsumed[1]
            }
            if (mScrollConsumed[1] != 0) {
                scrollPending = true
            }

            mScrollConsumed[0] = 0
            mScrollConsumed[1] = mScrollConsumed[0]

            dispatchNestedScroll(
                0, 0, 0, validVelocityY, mScrollOffset, ViewCompat.TYPE_NON_TOUCH, mScrollConsumed
            )
            if (mScrollConsumed[1] != 0) {
                scrollPending = true
            }
        }

        // Stopping the Flinger here does not close the non-touch nested scroll;
        // processFlingFinished does that.
        if (!scrollPending) {
            mFlinger.stop()
        }
    }

    /**
     * Closes the non-touch nested scroll opened in fling and resets the scroll state to NONE.
     */
    internal fun processFlingFinished() {
        stopNestedScroll(ViewCompat.TYPE_NON_TOUCH)
        mScrollState = SCROLL_STATE_NONE
    }
}
