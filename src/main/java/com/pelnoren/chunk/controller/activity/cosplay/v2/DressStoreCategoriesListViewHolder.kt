/*
 * Shows the dress store's category list inside the shared store list holder and sends category
 * taps and retry requests back to the activity listener. The activity reports results through
 * refreshStoreCategories on success or onStoreCategoriesFailed on error. Each of these checks
 * whether the adapter holds any items, and that decides between a usable store, an unusable store,
 * a toast or an error state. Pull-to-refresh is turned off, so a reload can only start from the
 * state layout's retry action.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import android.view.View
import android.view.ViewGroup
import com.pelnoren.chunk.app.config.ErrorCodeConfig
import com.pelnoren.chunk.app.cosplay.info.DressStoreCategoriesInfo
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.controller.adapter.cosplay.v2.ICategoryItemClickListener
import com.pelnoren.chunk.controller.adapter.cosplay.v2.StoreCategoriesListAdapter
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshBase
import com.pelnoren.party.R

class DressStoreCategoriesListViewHolder(container: ViewGroup, private val activityListener: IDressStoreCategoriesListViewHolderListener) : BaseDressStoreListViewHolder(container.context), ICategoryItemClickListener{

    /**
     * The adapter gets this holder as its click listener, so each category tap arrives in
     * onItemClickListener and goes on to the activity.
     */
    private val adapter: StoreCategoriesListAdapter = StoreCategoriesListAdapter(container.context, this)

    init {
        refreshRecyclerView.refreshableView.adapter = adapter
        // Retry switches the state layout and hides the content before asking the activity to
        // reload, so stale categories are not shown while the request runs.
        stateFrameLayout.resetOnRetryListener {
            stateFrameLayout.state = 1
            contentLayout.visibility = View.GONE
            activityListener.onReloadStoreCategory()
        }
        refreshRecyclerView.mode = PullToRefreshBase.Mode.DISABLED
    }

    fun refreshStoreCategories(vipDiscount: String?, categories: List<DressStoreCategoriesInfo>?){
        // VIP stats update before the list, even when no categories come back.
        updateVipStats(vipDiscount)
        adapter.setData(categories)
        // The decision uses the adapter's count after setData, not the argument, so an empty
        // result leads to storeUnusable.
        if(adapter.itemCount > 0) {
            storeUsable(vipDiscount)
        }else{
            storeUnusable()
        }
    }

    fun onStoreCategoriesFailed(errorCode: Int, msg: String?){
        // Ends any refresh indicator first, whichever branch runs below.
        refreshRecyclerView.onRefreshComplete()
        when(errorCode) {
            // store closed / unavailable error codes
            450018,
            450019,
            450020 -> storeUnusable()
            else -> {
                // Categories already on screen are kept and the failure is shown as a toast. A
                // non-network error shows the server message, and a base network error shows the
                // generic loading-failed text. With an empty list the state layout changes
                // instead.
                if(adapter.itemCount > 0){
                    if(!ErrorCodeConfig.hasBaseNetError(errorCode)) {
                        ToastUtils.showText(msg, 1)
                    }else{
                        ToastUtils.showText(R.string.dress_shop_loading_failed, 1)
                    }
                }else{
                    stateFrameLayout.state = 2
                }
            }
        }
    }


    override fun onItemClickListener(categories: DressStoreCategoriesInfo) {
        activityListener.onStoreCategoryClick(categories)
    }

    interface IDressStoreCategoriesListViewHolderListener{
        fun onStoreCategoryClick(categories: DressStoreCategoriesInfo)
        fun onReloadStoreCategory()
    }
}
