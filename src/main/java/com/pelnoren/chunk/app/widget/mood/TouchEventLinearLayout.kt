/*
 * A LinearLayout that offers each vertical drag to a listener first, and scrolls itself with
 * scrollBy only when the listener consumes nothing. onInterceptTouchEvent and onTouchEvent share
 * the down coordinates and the touch state. The first move past the touch slop that is mostly
 * vertical starts a drag and asks the listener whether to take the gesture. During the drag, each
 * move goes through internalScroll and feeds a VelocityTracker. On ACTION_UP the velocity starts a
 * Flinger, whose frames call internalScroll again. Self-scrolling is clamped between 0 and
 * mSurplusHeight, which has to be supplied through setRelatedHeight.
 */
package com.pelnoren.chunk.app.widget.mood

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.LinearLayout
import android.widget.Scroller

import androidx.core.view.ViewCompat

import java.lang.ref.WeakReference

class TouchEventLinearLayout : LinearLayout {

    /**
     * The layout is idle until a move passes the slop. It then becomes either a vertical drag it
     * tracks or a horizontal drag it ignores until the next ACTION_DOWN.
     */
    private var stateIdle = 0

    private val stateAvailableDragging = 1

    private val stateUnavailableDragging = 2

    private var mTouchState: Int

    /**
     * Falls back to 10 pixels when no configuration is returned.
     */
    private val mTouchSlop by lazy {
        val configuration = ViewConfiguration.get(context)
        configuration?.scaledTouchSlop ?: 10
    }

    private val mMinFlingVelocity: Int by lazy {
        ViewConfiguration.get(context).scaledMinimumFlingVelocity
    }

    private val mMaxFlingVelocity: Int by lazy {
        ViewConfiguration.get(context).scaledMaximumFlingVelocity
    }

    private val mFlinger: Flinger by lazy {
        Flinger(this)
    }

    private var touchDownX: Int = 0

    private var touchDownY: Int = 0

    private var preTouchY: Int = 0

    /**
     * Running total of the distance the listener has consumed through internalScroll. It is reset
     * on ACTION_DOWN and when a vertical drag ends.
     */
    private var mOutsideConsumedY: Int = 0

    private var interceptTouchEvent: Boolean = false

    /**
     * Upper limit for scrollY when this layout scrolls itself.
     */
    private var mSurplusHeight: Int = 0

    private var mTouchVelocityTracker: VelocityTracker? = null

    var listener: TouchEventLinearLayoutListener? = null

    /**
     * When true, every event is intercepted and consumed here, so children receive none and
     * nothing scrolls.
     */
    var disableAllTouchEvent: Boolean = false

    init {
        mTouchState = stateIdle
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Forwards the request to the parent without recording it on this layout, so this layout's own
     * onInterceptTouchEvent keeps running even after a child asks not to be intercepted.
     */
    override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        parent.requestDisallowInterceptTouchEvent(disallowIntercept)
    }

    /**
     * Height is measured as unspecified, so children get their full height, and content taller
     * than the view is reached by scrolling up to mSurplusHeight.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
    }

    /**
     * Every event that arrives here first stops a running fling. ACTION_DOWN resets the state. The
     * first move past the slop fixes the direction, and a vertical one lets the listener decide
     * from the signed offset whether to take the gesture. The stored decision is returned, so once
     * it is true the rest of the gesture goes to onTouchEvent.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        mFlinger.stop()
        if (disableAllTouchEvent)
            return true
        val actionMasked = ev?.actionMasked
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            mTouchState = stateIdle
            interceptTouchEvent = false
            touchDownX = ev!!.x.toInt()
            touchDownY = ev.y.toInt()
            preTouchY = touchDownY
        } else if (actionMasked == MotionEvent.ACTION_MOVE) {
            if (mTouchState == stateIdle && !interceptTouchEvent && listener != null) {
                val curY = ev!!.y.toInt() - touchDownY
                val curX = ev.x.toInt()
                val deltaX = Math.abs(curX - touchDownX)
                val deltaY = Math.abs(curY)
                // With a slop of 10, a move of dx 15 and dy 4 marks a horizontal drag. A move of
                // dx 3 and dy 12 starts a vertical drag with an offset of +12 or -12.
                if (deltaX > deltaY && deltaX > mTouchSlop) {
                    mTouchState = stateUnavailableDragging
                } else if (deltaY > deltaX && deltaY > mTouchSlop) {
                    initTouchVelocityTracker()
                    mTouchState = stateAvailableDragging
                    interceptTouchEvent = listener != null && listener!!.shouldInterceptTouchEvent(this, curY)
                }
            }
        } else if (actionMasked == MotionEvent.ACTION_CANCEL || actionMasked == MotionEvent.ACTION_UP) {
            if (mTouchState == stateAvailableDragging) {
                mTouchState = stateIdle
                interceptTouchEvent = false
            }
        }
        return interceptTouchEvent
    }

    /**
     * Always returns true, so this layout keeps receiving the gesture whose down it accepted. The
     * slop check is repeated here for gestures that reach onTouchEvent without having been
     * intercepted.
     */
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (disableAllTouchEvent)
            return true
        val actionMasked = ev?.actionMasked

        when (actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX = ev!!.x.toInt()
                touchDownY = ev.y.toInt()
                preTouchY = touchDownY
                mOutsideConsumedY = 0
            }

            MotionEvent.ACTION_MOVE -> {
                if (mTouchState == stateIdle && !interceptTouchEvent && listener != null) {
                    val curY = ev!!.y.toInt() - touchDownY
                    val curX = ev.x.toInt()
                    val deltaX = Math.abs(curX - touchDownX)
                    val deltaY = Math.abs(curY)
                    if (deltaX > deltaY && deltaX > mTouchSlop) {
                        mTouchState = stateUnavailableDragging
                    } else if (deltaY > deltaX && deltaY > mTouchSlop) {
                        initTouchVelocityTracker()
                        mTouchState = stateAvailableDragging
                        interceptTouchEvent = listener != null && listener!!.shouldInterceptTouchEvent(this, curY)
                    }
                } else if (mTouchState == stateAvailableDragging && listener != null) {
                    val offsetEvent = MotionEvent.obtain(ev!!)
                    // shift by the distance consumed by the listener so velocity tracking stays continuous
                    offsetEvent.offsetLocation(0f, mOutsideConsumedY.toFloat())
                    recordTouchVelocityTracker(offsetEvent)
                    // preTouchY - curY is positive when the finger moves up. The amount the
                    // listener consumed is subtracted from the stored position: with preTouchY 500
                    // and curY 480, dY is 20, and if the listener returns 20, preTouchY becomes
                    // 460.
                    val curY = ev.y.toInt()
                    val consumeY = internalScroll(preTouchY - curY)
                    preTouchY = curY - consumeY
                }
            }
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                // Up or cancel ends a vertical drag and resets the state. Only ACTION_UP can
                // fling, and the tracker is released in either case.
                if (mTouchState == stateAvailableDragging && listener != null) {
                    mOutsideConsumedY = 0
                    mTouchState = stateIdle
                    interceptTouchEvent = false
                    if (actionMasked == MotionEvent.ACTION_UP) {
                        // yVelocity is negative when the finger moves up, so it is negated to
                        // match internalScroll's delta, where a positive value increases scrollY.
                        val velocity = -computeTouchVelocity()
                        val isZero = velocity == 0f
                        if (!isZero) {
                            fling(velocity)
                        }
                    }
                    releaseTouchVelocityTracker()
                } else {
                    releaseTouchVelocityTracker()
                }
            }
        }

        return true
    }

    /**
     * Stops the fling so no frame callbacks stay posted for a detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mFlinger.stop()
    }

    fun scrollToTop() {
        scrollBy(0, -scrollY)
    }

    fun getSurplusHeight(): Int {
        return mSurplusHeight
    }

    /**
     * Stores the given height minus the top padding as the largest scrollY. For example, 600 with
     * a paddingTop of 40 allows scrolling to 560.
     */
    fun setRelatedHeight(surplusHeight: Int) {
        mSurplusHeight = surplusHeight - paddingTop
    }

    /**
     * The tracker is reused across drags and cleared rather than obtained again, so samples from
     * an earlier drag do not affect the new one.
     */
    private fun initTouchVelocityTracker() {
        if (mTouchVelocityTracker == null) {
            mTouchVelocityTracker = VelocityTracker.obtain()
        } else {
            mTouchVelocityTracker!!.clear()
        }
    }

    private fun recordTouchVelocityTracker(ev: MotionEvent) {
        if (mTouchVelocityTracker != null) {
            mTouchVelocityTracker!!.addMovement(ev)
        }
    }

    /**
     * Returns pixels per second (units of 1000 ms), capped at the maximum fling velocity, or 0
     * when no tracker exists.
     */
    private fun computeTouchVelocity(): Float {
        var velocity = 0f
        if (mTouchVelocityTracker != null) {
            mTouchVelocityTracker!!.computeCurrentVelocity(1000, mMaxFlingVelocity.toFloat())
            velocity = mTouchVelocityTracker!!.yVelocity
        }
        return velocity
    }

    private fun releaseTouchVelocityTracker() {
        val tracker = mTouchVelocityTracker
        mTouchVelocityTracker = null
        if (tracker != null) {
            tracker.clear()
            tracker.recycle()
        }
    }

    /**
     * Velocities below the minimum fling speed are dropped. The rest are clamped to plus or minus
     * the maximum and passed to the Flinger as an int.
     */
    private fun fling(velocityY: Float) {
        var velocityY = velocityY
        if (Math.abs(velocityY) < mMinFlingVelocity) {
            velocityY = 0f
        }

        if (velocityY == 0f) {
            return
        } else {
            velocityY = Math.max(-mMaxFlingVelocity.toFloat(), Math.min(velocityY, mMaxFlingVelocity.toFloat()))
            mFlinger.fling(velocityY.toInt())
        }
    }

    private fun processFling(dY: Int) {
        internalScroll(dY)
    }

    /**
     * The listener sees each delta first and returns how much of it it consumed, which is added to
     * mOutsideConsumedY. Only when it returns 0 does the layout scroll itself, clamped to
     * 0..mSurplusHeight: with scrollY 30, a delta of -50 becomes -30; with mSurplusHeight 100 and
     * scrollY 80, a delta of 40 becomes 20. The return value is the consumed amount, not the
     * distance scrolled.
     */
    private fun internalScroll(dY: Int): Int {
        var deltaY = dY
        val consumeY: Int = if (listener != null) {
            listener!!.processTouchEvent(this, deltaY)
        } else {
            0
        }
        mOutsideConsumedY += consumeY

        if (consumeY == 0) {
            val currentY = scrollY
            if (deltaY < 0 && currentY + deltaY < 0 && Math.abs(deltaY) > currentY) {
                deltaY = -currentY
            }

            if (deltaY > 0 && currentY + deltaY > mSurplusHeight) {
                if (currentY == mSurplusHeight) {
                    deltaY = 0
                } else if (currentY + deltaY > mSurplusHeight) {
                    deltaY = mSurplusHeight - currentY
                }
            }

            scrollBy(0, deltaY)
        }
        return consumeY
    }

    private fun processFlingFinished() {
    }


    /**
     * processTouchEvent receives a scroll delta, positive when the finger moves up, and returns
     * how much of it it used. shouldInterceptTouchEvent receives the signed vertical offset from
     * the down point when a vertical drag starts.
     */
    interface TouchEventLinearLayoutListener {
        fun processTouchEvent(layout: TouchEventLinearLayout, offsetY: Int): Int

        fun shouldInterceptTouchEvent(layout: TouchEventLinearLayout, offsetY: Int): Boolean
    }


    /**
     * Runs a Scroller fling one animation frame at a time and hands the per-frame change in
     * position to the view. The view is held through a WeakReference, so the posted runnable does
     * not keep the view reachable.
     */
    internal class Flinger(view: TouchEventLinearLayout) : Runnable {

        private val mViewRef: WeakReference<TouchEventLinearLayout> = WeakReference(view)

        private val mScroller: Scroller = Scroller(view.context)

        private var mPreScrollY: Int = 0

        fun fling(velocityY: Int) {
            val view = mViewRef.get()
            view?.let {
                mScroller.abortAnimation()

                it.removeCallbacks(this)
                mPreScrollY = 0
                // The fling starts at 0 with no bounds, and the limits are applied by
                // internalScroll on each frame.
                mScroller.fling(0, 0, 0, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE)
                ViewCompat.postOnAnimation(it, this)
            }
        }

        /**
         * Removes pending frames, notifies the view through processFlingFinished and aborts the
         * Scroller, so a later run returns at once.
         */
        fun stop() {
            val view = mViewRef.get()
            if (view != null) {
                view.removeCallbacks(this)
                view.processFlingFinished()
            }
            mScroller.abortAnimation()
        }

        /**
         * Each frame turns the Scroller's absolute currY into a delta since the previous frame;
         * for example, 120 followed by 150 gives 30. The runnable reposts itself until the
         * Scroller finishes, and if the view has been collected the animation is aborted.
         */
        override fun run() {
            if (mScroller.isFinished) {
                return
            }
            if (mScroller.computeScrollOffset()) {
                val view = mViewRef.get()
                if (view != null) {
                    val currY = mScroller.currY
                    val diff = currY - mPreScrollY
                    mPreScrollY = currY
                    view.processFling(diff)
                    if (!mScroller.isFinished) {
                        ViewCompat.postOnAnimation(view, this)
                    }
                }
                if (view == null) {
                    mScroller.abortAnimation()
                }
            }
        }
    }

}
