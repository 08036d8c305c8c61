/*
 * Adds spacing around the items of a GridLayoutManager and leaves every other layout manager
 * unchanged. Each item's horizontal space is split by column, every row gets a top gap (the first
 * row only when hasFistTop is set), and the last row gets lastBottomSpace below it.
 */
package com.pelnoren.chunk.app.widget.recycler

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridDecorationWithLastBottom(
        private val itemSpace: Int,//item之间的距离
        private val lastBottomSpace: Int,//最后一行底部的距离
        private val hasFistTop: Boolean = true
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val layoutManager = parent.layoutManager
        if (layoutManager !is GridLayoutManager) {
            return
        }
        val spanCount = layoutManager.spanCount
        val childCount = layoutManager.itemCount
        val childPos = parent.getChildAdapterPosition(view)
        val columnPos = childPos % spanCount //这个View在每一行中的列号
        val isTopRow = childPos < spanCount//是否在第一行
        //将分割线均分
        outRect.left = itemSpace - columnPos * itemSpace / spanCount //左边距 = 间距 - 列号 * 间距/总列数
        outRect.right = (columnPos + 1) * itemSpace / spanCount //右边距 = (列号+1) * 间距/总列数
        //第一行只有在hasFistTop时需要顶部margin,其余行都需要
        if (hasFistTop || !isTopRow) {
            outRect.top = itemSpace
        }
        //最后一行添加底部间距
        val rowPos = if (isTopRow) 0 else childPos / spanCount

        // Index of the last row: 7 items over 3 spans gives (7 - 1) / 3 = 2, so position 6 alone
        // receives lastBottomSpace; fewer items than spans means one row, row 0.
        val maxLastRaw = if (childCount >= spanCount) (childCount - 1) / spanCount else 0;
        if (rowPos == maxLastRaw) {
            outRect.bottom = lastBottomSpace;
        }
    }
}
