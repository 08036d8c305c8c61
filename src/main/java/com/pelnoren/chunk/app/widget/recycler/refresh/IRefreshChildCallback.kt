/*
 * Callbacks a child uses to finish load-more and toggle the refresh indicator.
 */
package com.pelnoren.chunk.app.widget.recycler.refresh

public interface IRefreshChildCallback {
    /**
     * 加载更多完成
     */
    public fun loadFinish();

    public fun showRefreshLoading(show: Boolean);

}
