package com.pelnoren.chunk.controller.activity.cosplay.v2

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.config.ErrorCodeConfig
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.controller.adapter.cosplay.v2.DressStoreAdapterSuits
import com.pelnoren.chunk.model.dress.CosPlayStoreSuitsInfo
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshBase
import com.pelnoren.party.R

/**
 * Hosts the dress store suits list. Each result carries the whole list loaded so far, so the
 * adapter is replaced rather than appended; pulling up asks the activity listener for the page
 * after the shown items.
 */
class DressStoreSuitsViewHolder(container: ViewGroup, private val actionListener: IDressStoreListActionListener) : BaseDressStoreListViewHolder(container.context) {

    private val adapter: DressStoreAdapterSuits = DressStoreAdapterSuits(container.context, actionListener)

    init {
        refreshRecyclerView.refreshableView.adapter = adapter
        // Retry shows state 1 and hides the old content before asking for a reload.
        stateFrameLayout.resetOnRetryListener {
            stateFrameLayout.state = 1
            contentLayout.visibility = View.GONE
            actionListener.onReloadStoreInfo()
        }
        refreshRecyclerView.setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener2<RecyclerView> {
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<RecyclerView>?) {
            }

            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<RecyclerView>?) {
                actionListener.onLoadingMore(adapter.itemCount)
            }
        })
    }

    /**
     * Shows the store info kept by the model, or nothing when none is loaded yet.
     */
    fun setStoreInfo(storeSuitsInfo: CosPlayStoreSuitsInfo?) {
        storeSuitsInfo ?: return
        adapter.setData(storeSuitsInfo.list)
        storeUsable(storeSuitsInfo.vipDiscount)
    }

    /**
     * Paging stays on only while the last page was not empty.
     */
    fun onLoadSuccess(storeSuitsInfo: CosPlayStoreSuitsInfo?, hasMore: Boolean) {
        refreshRecyclerView.onRefreshComplete()
        refreshRecyclerView.mode = if (hasMore) PullToRefreshBase.Mode.PULL_FROM_END else PullToRefreshBase.Mode.DISABLED
        setStoreInfo(storeSuitsInfo)
    }

    /**
     * Codes 450018 to 450020 close the store. Otherwise a shown list keeps its content and only
     * shows a toast, while an empty first page switches to error state 2.
     */
    fun onLoadFailed(offset: Int, errno: Int, errMsg: String?) {
        refreshRecyclerView.onRefreshComplete()
        when (errno) {
            450018,
            450019,
            450020 -> storeUnusable()
            else -> {
                if (offset > 0 || adapter.itemCount > 0) {
                    if (!ErrorCodeConfig.hasBaseNetError(errno)) {
                        ToastUtils.showText(errMsg, 1)
                    } else {
                        ToastUtils.showText(R.string.dress_shop_loading_failed, 1)
                    }
                } else {
                    stateFrameLayout.state = 2
                }
            }
        }
    }

    interface IDressStoreListActionListener : DressStoreAdapterSuits.IDressStoreListActionListener {
        fun onReloadStoreInfo()
        fun onLoadingMore(offset: Int)
    }
}
