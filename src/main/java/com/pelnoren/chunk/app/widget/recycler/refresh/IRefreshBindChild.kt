/*
 * Contract for a child that exposes its RecyclerView and loads data, flagged as a refresh or not.
 */
package com.pelnoren.chunk.app.widget.recycler.refresh

import androidx.recyclerview.widget.RecyclerView

public interface IRefreshBindChild {
    /**
     * 获取子recyclerView
     */
    public fun getRecyclerView(): RecyclerView
    /**
     * 加载数据
     */
    public fun onLoadData(isRefresh: Boolean)


}
