/*
 * Waits for the first global layout that gives the LinearLayout a positive width, then unregisters
 * itself, shifts the view left by its full width and makes it visible; earlier passes with width 0
 * are ignored.
 */
package com.pelnoren.chunk.app.widget.mood.video

import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout

internal class ShowAfterLayoutListener(private val view: LinearLayout) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        if (view.width > 0) {
            view.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            view.translationX = -view.width.toFloat()
            view.visibility = View.VISIBLE
        }
    }

}
