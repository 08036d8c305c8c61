/*
 * Wraps LinearSnapHelper so that an optional callback is notified whenever the computed snap
 * distance is zero on both axes. The distance returned is unchanged. With the no-argument
 * constructor the callback stays null and nothing is notified.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.home

import android.view.View

import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

class GoldenMelodyLinearSnapHelper : LinearSnapHelper {

    private var call: Callback? = null

    constructor()

    constructor(call: Callback) {
        this.call = call
    }

    /**
     * Every call that yields a zero distance fires the callback, so it can fire more than once for
     * the same view.
     */
    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray? {
        val out: IntArray? = super.calculateDistanceToFinalSnap(layoutManager, targetView)
        // A zero distance means the target view is already snapped in place
        if (out != null && out.size == 2 && out[0] == 0 && out[1] == 0) {
            call?.onCallCalculateDistanceToFinalSnap()
        }
        return out
    }

    interface Callback {
        fun onCallCalculateDistanceToFinalSnap()
    }
}
