/*
 * Maps an adapter position to the on-screen rectangle of its row in an AbsListView, and moves the
 * list to a position when an image is selected. The list is held only weakly, so this provider
 * does not keep the view alive, and both methods do nothing once it is gone.
 */
package com.pelnoren.chunk.controller.album.info

import android.graphics.RectF
import android.widget.AbsListView
import java.lang.ref.WeakReference

class AlbumImageLocationProviderAbsListViewImpl(rv: AbsListView) : AlbumImageLocationProvider {

    private val _recyclerViewReference = WeakReference(rv)

    override fun provideLocation(position: Int): RectF? {
        val recyclerView = _recyclerViewReference.get()
        var resultRect: RectF? = null
        // The adapter position is converted to an index among the views on screen.
        val index = if (recyclerView != null) position - recyclerView.firstVisiblePosition else -1
        // Only rows currently laid out have a child view. For example, with firstVisiblePosition
        // 10, position 12 gives index 2, which is found only when childCount is at least 3; any
        // other case returns null.
        if (recyclerView != null && index >= 0 && recyclerView.childCount > index) {
            val child = recyclerView.getChildAt(index)
            val fromTopLeft = IntArray(2)
            child.getLocationOnScreen(fromTopLeft)
            resultRect = RectF()
            resultRect.set(
                fromTopLeft[0].toFloat(),
                fromTopLeft[1].toFloat(),
                (fromTopLeft[0] + child.width).toFloat(),
                (fromTopLeft[1] + child.height).toFloat()
            )
        }
        return resultRect
    }

    override fun onImageSelected(position: Int) {
        _recyclerViewReference.get()?.let {
            // setSelection jumps the list so the selected row is shown.
            it.setSelection(position)
        }
    }
}
