package com.pelnoren.chunk.controller.album.info

import android.graphics.RectF
import android.widget.AbsListView
import java.lang.ref.WeakReference

class AlbumImageLocationProviderAbsListViewImpl(rv: AbsListView) : AlbumImageLocationProvider {

    /**
     * Held weakly so this provider does not keep a destroyed list view and its context alive.
     */
    private val _recyclerViewReference = WeakReference(rv)

    override fun provideLocation(position: Int): RectF? {
        val recyclerView = _recyclerViewReference.get()
        var resultRect: RectF? = null
        // The position is used as a child index, so it only works while the adapter position
        // equals the index among the views on screen, as when the list has not scrolled.
        if (recyclerView != null && recyclerView.childCount > position) {
            val child = recyclerView.getChildAt(position)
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
            it.setSelection(position)
        }
    }
}
