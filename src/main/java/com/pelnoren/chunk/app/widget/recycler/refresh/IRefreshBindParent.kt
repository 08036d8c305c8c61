/*
 * Contract for a parent that toggles refreshing and shows a tagged refresh indicator;
 * IParentCallback asks for a data refresh.
 */
package com.pelnoren.chunk.app.widget.recycler.refresh

public interface IRefreshBindParent {
    /**
     * 是否能用刷新
     */
    public fun setCanRefresh(canRefresh: Boolean);
    /**
     * 显示刷新加载框
     */
    public fun showRefreshLoading(show: Boolean, refreshTag: String);


    interface IParentCallback {
        public fun onRefreshData();
    }

}
