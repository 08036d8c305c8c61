/*
 * Shows the currently worn dress items as a single list without paging. The constructor attaches a
 * CurrentDressAdapter and turns off pull-to-refresh. canPullUp returns false and onLoadMore is
 * empty, so data arrives only through onLoadDataSuccess, which runs the base handling before
 * passing the list to the adapter. Dress changes go to the same adapter.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import android.util.SparseArray
import android.view.ViewGroup

import com.pelnoren.chunk.controller.adapter.cosplay.v2.CurrentDressAdapter
import com.pelnoren.chunk.controller.adapter.cosplay.v2.IOnCurrentDressChangeListener
import com.pelnoren.chunk.model.cosplay.DressItemInfo
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshBase
import com.pelnoren.party.R

class CurrentDressViewHolder : CosPlayBaseListViewHolder<MutableList<DressItemInfo>>, IOnCurrentDressChangeListener {


    private val currentDressAdapter: CurrentDressAdapter

    constructor(container: ViewGroup, actionListener: IBaseAssistListActionListener) : super(container.context) {
        currentDressAdapter = CurrentDressAdapter(container.context, actionListener)
        // Both calls are skipped if refreshRecyclerView is null, which leaves the adapter
        // unattached.
        refreshRecyclerView?.mode = PullToRefreshBase.Mode.DISABLED
        refreshRecyclerView?.refreshableView?.adapter = currentDressAdapter
    }

    override fun onLoadMore(offset: Int) {
    }

    override fun onLoadDataSuccess(data: MutableList<DressItemInfo>) {
        super.onLoadDataSuccess(data)
        currentDressAdapter.setCurrentAssistInfo(data)
    }

    override fun onCurrentDressChanged(dressItem: SparseArray<DressItemInfo>) {
        currentDressAdapter.onCurrentDressChanged(dressItem);
    }

    override fun toTop() {
        // An offset of 0 puts the first row flush with the top of the list.
        layoutManager.scrollToPositionWithOffset(0, 0)
    }

    override fun canPullUp() :Boolean {
        return false
    }

    override fun layoutId() = R.layout.cos_play_dress_fragment_layout

    override fun getPullToRefreshRecyclerViewId() = R.id.recycler_view

    override fun getStateFrameLayoutId() = R.id.stateFrameLayout

    override fun getContentLayoutId() = 0
}
