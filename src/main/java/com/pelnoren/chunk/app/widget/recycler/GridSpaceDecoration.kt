package com.pelnoren.chunk.app.widget.recycler

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing for a vertical grid: horizontalSpace between the columns, verticalSpace between the
 * rows, and the given margins around the whole grid (left and right beside the outer columns, top
 * above the first row, bottom below the last row).
 */
class GridSpaceDecoration(
    private val horizontalSpace: Int,
    private val verticalSpace: Int,
    private val left: Int = 0,
    private val right: Int = 0,
    private val top: Int = 0,
    private val bottom: Int = 0
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        val layoutManager = parent.layoutManager
        var spanCount = 1
        var spanIndex = 0
        var row = position
        var lastRow = (parent.adapter?.itemCount ?: 0) - 1
        if (layoutManager is GridLayoutManager) {
            val lookup = layoutManager.spanSizeLookup
            spanCount = layoutManager.spanCount
            spanIndex = lookup.getSpanIndex(position, spanCount)
            row = lookup.getSpanGroupIndex(position, spanCount)
            lastRow = lookup.getSpanGroupIndex(maxOf(0, (parent.adapter?.itemCount ?: 1) - 1), spanCount)
        }
        // Every column gives up the same share of the horizontal spacing, so all stay one width.
        val share = (left + right + (spanCount - 1) * horizontalSpace) / spanCount
        val start = left + spanIndex * (horizontalSpace - share)
        outRect.left = start
        outRect.right = share - start
        outRect.top = if (row == 0) top else verticalSpace
        outRect.bottom = if (row == lastRow) bottom else 0
    }
}
