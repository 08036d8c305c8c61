/*
 * Lets a host show, hide or enable the pull-to-refresh indicator; SwipeRefresh is the separate
 * refresh trigger.
 */
package com.pelnoren.chunk.controller.fragment.homepage

interface IHomeSwipeRefreshListener {
    /**
     * 显示下拉刷新
     */
    fun showSwipeRefresh()

    /**
     * 隐藏下拉刷新
     */
    fun hideSwipeRefresh()

    fun setLoadingSwipeable(enable: Boolean)

    interface SwipeRefresh {
        fun swipeRefresh()
    }
}
