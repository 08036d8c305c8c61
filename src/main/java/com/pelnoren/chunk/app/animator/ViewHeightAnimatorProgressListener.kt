/*
 * Turns an animation fraction into view changes. The view's layout height becomes the stored full
 * height times the fraction, rounded. An optional arrow rotates from 180° at fraction 0 to 0° at
 * fraction 1. Both views are held weakly, so updates stop once a view is collected.
 */
package com.pelnoren.chunk.app.animator

import android.animation.ValueAnimator
import android.view.View
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

class ViewHeightAnimatorProgressListener : ValueAnimator.AnimatorUpdateListener {

    private val mViewReference: WeakReference<View>
    private val mExpandArrowReference: WeakReference<View>?
    private val viewHeight: Int
    /**
     * -1 never equals a rounded height, so the first refresh always writes layoutParams.
     */
    private var preHeight: Int = -1

    constructor(view: View, height: Int, expandArrow: View? = null) {
        mViewReference = WeakReference(view)
        mExpandArrowReference = if(expandArrow!=null) WeakReference(expandArrow) else null
        viewHeight = height
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        refresh(animation.animatedFraction)
    }

    internal fun refresh(animatedFraction:Float){
        mViewReference.get()?.let {
            val params = it.layoutParams
            if (params != null) {
                // For example, viewHeight 300 at fraction 0.5 gives 150, and at fraction 0.333
                // gives 100.
                val height = (viewHeight * animatedFraction).roundToInt()
                // Skips reassigning layoutParams, which requests a new layout, when rounding gives
                // the same height as last time.
                if (preHeight != height) {
                    params.height = height
                    preHeight = height
                    it.layoutParams = params
                }
            }
        }
        mExpandArrowReference?.get()?.let {
            it.rotation = 180f*(1f-animatedFraction)
        }
    }

}
