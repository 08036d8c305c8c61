/*
 * A scroll-listener-based load-more trigger. bindRecyclerView adds a listener that runs a check on
 * each downward scroll and calls the given OnLoadMoreListener when the last visible item is within
 * loadMorePosition of the end. Only LinearLayoutManager and StaggeredGridLayoutManager are
 * handled. unBindRecyclerView removes the listener.
 */
package com.pelnoren.chunk.app.widget.recycler.refresh

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * 推荐使用LoadMoreAdapter
 */
class RecyclerViewLoadMoreUtil {
    private var isLoadingMore = false
    private var onScrollChangedListener: RecyclerView.OnScrollListener? = null

    /**
     * With 20 items and the default 4, any last visible position of 16 or more calls onLoadMore.
     */
    var loadMorePosition = 4

    interface OnLoadMoreListener {
        fun onLoadMore()
    }

    fun bindRecyclerView(recyclerView: RecyclerView?, onCallBack: OnLoadMoreListener?) {
        if (recyclerView == null) {
            return
        }
        // The listener is built once and keeps the callback from that first call. Later binds
        // remove and re-add the same instance, so it is registered once per view until
        // unBindRecyclerView clears it.
        if (null == onScrollChangedListener) {
            onScrollChangedListener = object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Only positive dy, that is scrolling toward the end of a vertical list, runs
                    // a check; horizontal-only scrolling never does.
                    if (null != onCallBack && dy > 0) { // 上下滑动
                        checkLoadMore(recyclerView, onCallBack)
                    }
                }
            }
        } else {
            onScrollChangedListener?.let {
                recyclerView.removeOnScrollListener(it)
            }
        }
        onScrollChangedListener?.let {
            recyclerView.addOnScrollListener(it)
        }
    }

    fun unBindRecyclerView(recyclerView: RecyclerView?) {
        onScrollChangedListener?.let {
            recyclerView?.removeOnScrollListener(it)
        }
        onScrollChangedListener = null
    }

    // 有bug：当第一次加载不满屏幕时，就将进入不了
    private fun checkLoadMore(target: RecyclerView?, onCallBack: OnLoadMoreListener?) {
        if (target == null || isLoadingMore) {
            return
        }
        val layoutManager = target.layoutManager
        val totalItemCount = layoutManager?.itemCount ?: return
        if (totalItemCount < 1) {
            return
        }
        var lastItemPosition = 0
        when (layoutManager) {
            is LinearLayoutManager -> {
                lastItemPosition = layoutManager.findLastVisibleItemPosition()
            }
            is StaggeredGridLayoutManager -> {
                val positions = layoutManager.findLastVisibleItemPositions(null)
                // Takes the largest last-visible position across all spans, since each span ends
                // at a different item.
                for (i in 0 until layoutManager.spanCount) {
                    if (lastItemPosition < positions[i]) {
                        lastItemPosition = positions[i]
                    }
                }
            }
            else -> return
        }
        if (lastItemPosition >= totalItemCount - loadMorePosition) {
            onCallBack?.onLoadMore()
        }
    }
}
