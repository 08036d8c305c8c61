/*
 * Does the same job for a RecyclerView: the rectangle comes from the view holder currently bound
 * to the adapter position, and selection scrolls to that position. The view is held weakly and may
 * be null from the start, in which case both methods do nothing.
 */
package com.pelnoren.chunk.controller.album.info

import android.graphics.RectF
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

class AlbumImageLocationProviderRecyclerViewImpl(rv: RecyclerView?) : AlbumImageLocationProvider {

    private val _recyclerViewReference = WeakReference(rv)

    override fun provideLocation(position: Int): RectF? {
        val recyclerView = _recyclerViewReference.get()
        if (recyclerView != null) {
            // This is null when no holder is bound to the position, for example when the row is
            // scrolled off screen, and then null is returned.
            val viewHolder = recyclerView.findViewHolderForAdapterPosition(position)
            if (viewHolder != null) {
                val fromTopLeft = IntArray(2) { 0 }
                viewHolder.itemView.getLocationOnScreen(fromTopLeft)
                val resultRect = RectF()
                // Screen coordinates plus size. A top-left of (40, 100) with a 200 by 150 item
                // gives (40, 100, 240, 250).
                resultRect.set(
                    fromTopLeft[0].toFloat(),
                    fromTopLeft[1].toFloat(),
                    (fromTopLeft[0] + viewHolder.itemView.width).toFloat(),
                    (fromTopLeft[1] + viewHolder.itemView.height).toFloat()
                )
                return resultRect

            }
        }
        return null
    }

    override fun onImageSelected(position: Int) {
        // scrollToPosition only brings the item into view; it sets no selection state.
        _recyclerViewReference.get()?.scrollToPosition(position)
    }
}
