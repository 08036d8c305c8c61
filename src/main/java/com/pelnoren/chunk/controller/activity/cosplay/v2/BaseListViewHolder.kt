/*
 * Callbacks a list screen implements for the first load, offset-based load-more, pull-up gating
 * and reload, each reporting success or failure.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

/**
 * @Description: 简化的ListViewHolder
 */
interface BaseListViewHolder<T> {

    fun onLoadDataSuccess(data: T)
    fun onLoadDataFailed(error: Int, errMsg: String?)
    fun onLoadMoreDataSuccess(offset: Int, data: T, hasMore: Boolean)
    fun onLoadMoreDataFailed(offset: Int, errMsg: String)
    fun canPullUp(): Boolean
    fun onLoadMore(offset: Int)
    fun onReload()

}
