/*
 * Callbacks like IRefreshChildCallback but keyed by a page tag string. They also swap the bound
 * RecyclerView and set each page's refresh and load-more switches.
 */
package com.pelnoren.chunk.app.widget.recycler.refresh

import androidx.recyclerview.widget.RecyclerView

public interface IRefreshChildCallback2 {
    /**
     * 加载更多完成
     */
    public fun loadFinish(pageTag: String);

    public fun showRefreshLoading(show: Boolean, pageTag: String);

    /**
     * 更改rv
     */
    public fun changBindRecyclerView(recyclerView: RecyclerView?, canRefresh: Boolean, canLoadMore: Boolean);

    /**
     * 设置是否可以刷新
     */
    public fun setCanRefresh(canRefresh: Boolean, pageTag: String);

    /**
     * 设置是否可以上拉加载更多
     */
    public fun setCanLoadMore(canLoadMore: Boolean, pageTag: String);
}
