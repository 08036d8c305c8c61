/*
 * Animates a view's height between 0 and its laid-out height, and can also rotate an arrow view,
 * using one 0→1 ValueAnimator whose updates go to a ViewHeightAnimatorProgressListener. The
 * constructor reads the expanded height at once or waits for the first layout with a positive
 * height. Only then does it build the animator and snap the view to its starting state. expand
 * plays the animator forward and shrink plays it in reverse. Before the animator exists, these
 * calls only flip isExpanded, and the later refreshHeight applies that state.
 */
package com.pelnoren.chunk.app.animator

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.view.View
import android.view.ViewTreeObserver

class ViewHeightAnimator {

    /**
     * This is the target state. It flips when expand or shrink is called, not when the animation
     * ends.
     */
    private var isExpanded:Boolean = false
    /**
     * This is the height at fraction 1.0, taken from the first layout where the view's height is
     * positive.
     */
    internal var mViewExpandedHeight: Int = 0
    private var mExpandAnimator: ValueAnimator? = null
    private var mExpandAnimatorProgressListener: ViewHeightAnimatorProgressListener? = null

    constructor(defaultIsExpanded:Boolean, view: View, expandArrow: View? = null) {
        isExpanded = defaultIsExpanded
        val height=view.height
        if (height > 0) {
            mViewExpandedHeight = height
            generateAnimator(view, height, expandArrow)
            // Snaps to the initial state without animating, so a view that starts collapsed drops
            // to height 0 at once.
            refreshHeight()
        } else {
            // wait for the first layout pass to learn the expanded height
            view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val height = view.height
                    if (height > 0) {
                        // Removed once a positive height is seen, so later layout changes never
                        // rebuild the animator.
                        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        mViewExpandedHeight = height
                        generateAnimator(view, height, expandArrow)
                        refreshHeight()
                    }
                }
            })
        }
    }

    fun expand(animation:Boolean){
        if(!isExpanded){
            isExpanded = true

            if(animation){
                // A running collapse is turned back from its current fraction instead of restarting.
                if (mExpandAnimator?.isRunning == true) mExpandAnimator?.reverse() else mExpandAnimator?.start()
            }else{
                refreshHeight()
            }
        }
    }

    fun shrink(animation:Boolean){
        if(isExpanded){
            isExpanded = false
            if(animation){
                // When not running, reverse() plays from fraction 1 back to 0. On a running
                // expand, it turns back from the current fraction.
                mExpandAnimator?.reverse()
            }else{
                refreshHeight()
            }
        }
    }

    @SuppressLint("NewApi")
    internal fun generateAnimator(view: View, height: Int, expandArrow: View? = null) {
        val expandAnimator = ValueAnimator.ofFloat(0.0f, 1.0f)
        val animatorProgressListener = ViewHeightAnimatorProgressListener(view, height, expandArrow)
        // Duration in milliseconds for a full 0→1 pass.
        expandAnimator.duration = 250
        expandAnimator.addUpdateListener(animatorProgressListener)
        mExpandAnimator = expandAnimator
        mExpandAnimatorProgressListener = animatorProgressListener
    }

    internal fun refreshHeight(){
        if (isExpanded) {
            // refresh is called directly afterward, so the final height is applied whether or not
            // the animator was running.
            mExpandAnimator?.end()
            mExpandAnimatorProgressListener?.refresh(1f)
        } else {
            mExpandAnimator?.cancel()
            mExpandAnimatorProgressListener?.refresh(0f)
        }
    }
}
