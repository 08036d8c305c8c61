/*
 * Adds to RecyclerView adapters a notify(preSize) helper that compares the old count with the
 * current itemCount and reports changed, inserted or removed ranges.
 */
package com.pelnoren.chunk.app.widget.recycler.adapter

import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecyclerViewAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    /**
     * 数据变化时局部刷新
     * @param preSize 变化前的数据数(即刷新前的getItemCount)
     */
    fun notify(preSize: Int) {
        val newSize = itemCount
        // Empty before means only an insertion, and nothing at all if the list is still empty.
        if (preSize == 0) {
            if (newSize != 0) {
                notifyItemRangeInserted(0, newSize)
            }
        } else {
            //之前有数据
            if (newSize == 0) {
                notifyItemRangeRemoved(0, preSize)
            } else if (newSize > preSize) {
                notifyItemRangeChanged(0, preSize)
                notifyItemRangeInserted(preSize, newSize - preSize)
            } else {
                notifyItemRangeChanged(0, newSize)
                // Equal counts give dis 0, so only the change over every row is sent; for example,
                // 6 to 6 changes 0..5.
                val dis = preSize - newSize
                if (dis > 0) {
                    notifyItemRangeRemoved(newSize, dis)
                }
            }
        }

    }

}
