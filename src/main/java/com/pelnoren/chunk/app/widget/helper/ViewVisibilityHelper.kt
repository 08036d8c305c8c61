/*
 * Combines visibility requests from several callers, each under an int key, into one visibility
 * for a weakly held view, so the helper does not keep the view alive. Any key set to GONE hides
 * the view, and it shows only when every key is VISIBLE.
 */
package com.pelnoren.chunk.app.widget.helper

import android.util.SparseIntArray
import android.view.View
import androidx.core.util.valueIterator
import java.lang.ref.WeakReference

class ViewVisibilityHelper(view: View) {

    private val viewRef: WeakReference<View> = WeakReference(view)
    private val visibilityMap by lazy { SparseIntArray() }

    fun updateVisibility(key: Int, visibility: Int) {
        // A key never recorded reads as 0 (View.VISIBLE), so setting VISIBLE on a new key stores
        // nothing and skips the refresh.
        if (visibilityMap.get(key, 0) != visibility) {
            visibilityMap.append(key, visibility)
            refreshVisibilityState()
        }
    }

    private fun refreshVisibilityState() {
        val view = viewRef.get() ?: return
        var result = 0
        // With no entries the result stays VISIBLE.
        for (value: Int in visibilityMap.valueIterator()) {
            result = foundLargeValue(result, value)
        }
        if (view.visibility != result) {
            view.visibility = result
        }
    }

    // Returns the more hidden of the two visibilities (GONE > INVISIBLE > VISIBLE).
    private fun foundLargeValue(cur: Int, another: Int): Int {
        return when (cur) {
            View.VISIBLE -> another
            View.INVISIBLE -> if (another == View.GONE) another else cur
            else -> View.GONE
        }
    }

}
