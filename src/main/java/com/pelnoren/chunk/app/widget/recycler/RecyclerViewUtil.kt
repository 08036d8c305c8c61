/*
 * Holds a check for whether the final adapter item of a LinearLayoutManager list is shown beyond a
 * given fraction of its height, measured from the item's top to the RecyclerView's bottom edge.
 */
package com.pelnoren.chunk.app.widget.recycler

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class RecyclerViewUtil {

    /**
     * 最后一个条目显示比例
     *
     * @param rv          RecyclerView
     * @param layoutManager LinearLayoutManager
     * @param percent 显示比例 0-1
     * @param forceTrueIfHolderHigherThanRecycler
     *  在holder高度 大于 recyclerview的高度下，画面过于滚动，top已经小于0， 需要跳过
     * @return 最后一个条目显示的比例是否超过percent
     */
    fun isLastItemDisplayedMoreThanPercent(
            rv: RecyclerView?,
            layoutManager: LinearLayoutManager?,
            percent: Float,
            forceTrueIfHolderHigherThanRecycler: Boolean = false
    ): Boolean {
        if (rv == null)
            return false
        val adapter = rv.adapter
        // A missing adapter or layout manager gives false, while an empty adapter gives true
        // because no item is left to show.
        if (adapter != null && layoutManager != null) {
            val count = adapter.itemCount - 1
            if (count < 0)
                return true
            if (layoutManager.findLastVisibleItemPosition() == count) {
                // If the last position is reported visible but has no bound holder, the result is
                // false.
                val holder = rv.findViewHolderForAdapterPosition(count)
                if (holder != null) {
                    //在holder高度 大于 recyclerview的高度下，画面过于滚动，top已经小于0， 需要跳过
                    if (forceTrueIfHolderHigherThanRecycler && holder.itemView.top < 0) {
                        return true
                    } else if (rv.height - holder.itemView.top > holder.itemView.height * percent) {
                        return true
                    }
                }
            }
        }
        return false
    }
}
