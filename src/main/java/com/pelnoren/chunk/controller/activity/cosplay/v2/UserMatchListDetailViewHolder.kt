/*
 * Shows the items of one saved match as a single list with no paging. The host passes a match id
 * and its items to onLoadDataSuccess, which stores both and gives the items to MatchDetailAdapter.
 * Current-dress changes are forwarded so the adapter can redraw its rows. A reload runs the base
 * onReload and then asks the host through onMatchDetailReload, while pulling and load-more do
 * nothing.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import android.util.SparseArray
import android.view.ViewGroup
import com.pelnoren.chunk.controller.adapter.cosplay.v2.IOnCurrentDressChangeListener
import com.pelnoren.chunk.controller.adapter.cosplay.v2.MatchDetailAdapter
import com.pelnoren.chunk.model.cosplay.DressItemInfo
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshBase
import com.pelnoren.party.R

class UserMatchListDetailViewHolder(
    container: ViewGroup,
    private val actionListener: IMatchDetailActionListener
) :
    CosPlayBaseListViewHolder<List<DressItemInfo>>(container.context),
    IOnCurrentDressChangeListener {

    /**
     * The adapter shares actionListener, so long touches, link taps and attire taps from rows
     * reach the host.
     */
    private val matchDetailAdapter: MatchDetailAdapter =
        MatchDetailAdapter(container.context, actionListener)

    /**
     * These hold the last loaded match and stay 0 and null until the first onLoadDataSuccess.
     */
    private var matchId: Int = 0
    private var matchDressItemList: List<DressItemInfo>? = null

    init {
        // Paging stays off for good, which matches canPullUp returning false and the empty
        // onLoadMore.
        refreshRecyclerView?.mode = PullToRefreshBase.Mode.DISABLED
        refreshRecyclerView?.refreshableView?.adapter = matchDetailAdapter
    }

    fun onLoadDataSuccess(matchId: Int, data: List<DressItemInfo>) {
        super.onLoadDataSuccess(data)
        this.matchId = matchId
        this.matchDressItemList = data
        matchDetailAdapter.setCurrentAssistInfo(data)
    }

    override fun onCurrentDressChanged(dressItem: SparseArray<DressItemInfo>) {
        matchDetailAdapter.onCurrentDressChanged(dressItem)
    }

    override fun canPullUp(): Boolean = false

    override fun getPullToRefreshRecyclerViewId(): Int = R.id.recycler_view

    override fun getStateFrameLayoutId(): Int = R.id.stateFrameLayout

    /**
     * The recycler view also serves as the content layout, so the base holder shows and hides the
     * list itself.
     */
    override fun getContentLayoutId(): Int = R.id.recycler_view

    override fun toTop() {
        (layoutManager).scrollToPositionWithOffset(0, 0)
    }

    override fun layoutId(): Int = R.layout.cos_play_dress_fragment_layout

    override fun onLoadMore(offset: Int) {}

    override fun onReload() {
        super.onReload()
        actionListener.onMatchDetailReload()
    }

    interface IMatchDetailActionListener : IBaseAssistListActionListener {
        fun onMatchDetailReload()
    }
}
