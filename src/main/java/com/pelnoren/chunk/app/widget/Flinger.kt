/*
 * Drives a fling on a NestedStateFrameLayout that is held only weakly. fling() starts a Scroller
 * from (0,0) and posts this Runnable on the animation timeline. Each run() turns the scroller's
 * new position into a delta since the previous frame and hands it to the view. It reposts until
 * the scroller finishes, then reports the end to the view.
 */
package com.pelnoren.chunk.app.widget

import android.widget.Scroller
import androidx.core.view.ViewCompat
import java.lang.ref.WeakReference

class Flinger(nestedFrameLayout: NestedStateFrameLayout) : Runnable {
    /**
     * Weak, so a queued frame does not keep the view alive; run() aborts the scroller once get()
     * returns null.
     */
    private val mViewRef: WeakReference<NestedStateFrameLayout> =
        WeakReference(nestedFrameLayout)
    private val mScroller: Scroller = Scroller(nestedFrameLayout.context)
    /**
     * Last scroller position consumed; the next frame's delta is measured from here, so both reset
     * to 0 with each fling.
     */
    private var mPreScrollX = 0
    private var mPreScrollY = 0

    /**
     * Start a fling with the given velocity; scroll deltas are passed to the view on each animation frame.
     */
    internal fun fling(velocityX: Int, velocityY: Int) {
        val view = mViewRef.get()
        if (view != null) {
            view.mScrollState = 2
            // Cancel any earlier fling and its queued frame first, or two runs would feed deltas
            // to the view at once.
            mScroller.abortAnimation()
            view.removeCallbacks(this)
            mPreScrollX = 0
            mPreScrollY = 0
            // Min and max bounds are the whole Int range, so the scroller never clamps and only
            // velocity and friction decide how far it travels.
            mScroller.fling(0, 0, velocityX, velocityY,
                Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE)
            ViewCompat.postOnAnimation(view, this)
        }
    }

    /**
     * Stop any current scroll in progress, such as one started by
     * [fling].
     */
    internal fun stop() {
        val view = mViewRef.get()
        view?.removeCallbacks(this)
        view?.processFlingFinished()
        mScroller.abortAnimation()
    }

    override fun run() {
        if (!mScroller.isFinished && mScroller.computeScrollOffset()) {
            val view = mViewRef.get()
            if (view != null) {
                val x = mScroller.currX
                val y = mScroller.currY
                // Example: positions 0, 30, 52 on successive frames give deltas 30 then 22.
                val dx = x - mPreScrollX
                val dy = y - mPreScrollY
                mPreScrollX = x
                mPreScrollY = y
                view.processFling(dx, dy)
                if (!mScroller.isFinished) {
                    ViewCompat.postOnAnimation(view, this)
                } else {
                    view.processFlingFinished()
                }
            }
            // With the view gone nothing reposts, and aborting marks the scroller finished so a
            // stray later run() does nothing.
            if (view == null) {
                mScroller.abortAnimation()
            }
        }
    }
}
