/*
 * Holds a weak reference to a view and reports its position: the top-left or center from
 * getLocationOnScreen, or a window rectangle whose size is scaled by scaleX and scaleY. Each
 * method returns null once the view is collected. When the caller passes an array or RectF, it is
 * filled and returned; otherwise a new one is allocated.
 */
package com.pelnoren.chunk.app.tools.ui

import android.graphics.RectF
import android.view.View
import java.lang.ref.WeakReference

@Suppress("MemberVisibilityCanBePrivate")
class ViewLocationProvider(view: View?) {
    val view: View?
        get() = _viewRef.get()

    fun provideViewLeftTopLocationInWindow(location: IntArray?): IntArray? {
        val view = _viewRef.get()
            ?: return null
        val loc = location ?: IntArray(2)
        view.getLocationOnScreen(loc)
        return loc
    }

    fun provideViewCenterLocationInWindow(location: IntArray?): IntArray? {
        val view = _viewRef.get()
            ?: return null
        val loc = location ?: IntArray(2)
        view.getLocationOnScreen(loc)
        // Adds half the unscaled size and truncates: left 100 with width 51 gives 125.
        loc[0] = (loc[0] + view.width / 2f).toInt()
        loc[1] = (loc[1] + view.height / 2f).toInt()
        return loc
    }

    fun provideViewRectInWindow(rect: RectF?): RectF? {
        val view = _viewRef.get()
            ?: return null
        val result = rect ?: RectF()
        view.getLocationInWindow(_location)
        result.left = _location[0].toFloat()
        result.top = _location[1].toFloat()
        // Right and bottom extend the window location by the scaled size, so width 200 at scaleX
        // 0.5 gives a rect 100 wide.
        result.right = result.left + view.width * view.scaleX
        result.bottom = result.top + view.height * view.scaleY
        return result
    }

    /**
     * Reused scratch buffer, so provideViewRectInWindow allocates nothing when a RectF is passed
     * in.
     */
    private val _location: IntArray by lazy { IntArray(2) }
    private val _viewRef = WeakReference(view)
}
