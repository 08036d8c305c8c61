/*
 * Shows a paged list of dress fragments through DressFragmentAdapter on top of
 * CosPlayBaseListViewHolder. Loading is driven by actionListener: onLoadMore and onReload ask it
 * for data, and it answers through onLoadDataSuccess or onFragmentListLoadFailed. Pulling from the
 * end is the paging gesture, and it is turned off once the host reports no more data or the list
 * is empty. Changes to the current dress, new items and fragment counts go straight to the adapter
 * so its rows redraw.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import android.util.SparseArray
import android.view.ViewGroup
import com.pelnoren.chunk.controller.adapter.cosplay.v2.DressFragmentAdapter
import com.pelnoren.chunk.controller.adapter.cosplay.v2.INewGotFragmentChangeListener
import com.pelnoren.chunk.controller.adapter.cosplay.v2.IOnCurrentDressChangeListener
import com.pelnoren.chunk.model.cosplay.DressItemInfo
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshBase
import com.pelnoren.party.R

class FragmentViewHolder(
    container: ViewGroup,
    private val actionListener: IFragmentActionListener
) : CosPlayBaseListViewHolder<List<DressItemInfo>>(container.context),
    IOnCurrentDressChangeListener, INewGotFragmentChangeListener {

    /**
     * The adapter shares actionListener, so row actions declared in IFragmentListActionListener
     * reach the host directly.
     */
    private val fragmentAdapter: DressFragmentAdapter =
        DressFragmentAdapter(container.context, actionListener)

    init {
        refreshRecyclerView?.mode = PullToRefreshBase.Mode.PULL_FROM_END
        refreshRecyclerView?.refreshableView?.adapter = fragmentAdapter
    }

    fun onLoadDataSuccess(data: List<DressItemInfo>, hasMore: Boolean){
        super.onLoadDataSuccess(data)
        refreshRecyclerView?.onRefreshComplete()
        // Whatever list the host passes goes to setData unchanged.
        fragmentAdapter.setData(data)
        // For example, 20 items with hasMore true keep pull-from-end. The same 20 with hasMore
        // false disable it. Zero items set state 4 and disable it.
        if(fragmentAdapter.itemCount > 0){
            refreshRecyclerView?.mode = if(hasMore) PullToRefreshBase.Mode.PULL_FROM_END else
                PullToRefreshBase.Mode.DISABLED
        }else{
            stateFrameLayout?.state = 4
            refreshRecyclerView?.mode = PullToRefreshBase.Mode.DISABLED
        }
    }

    fun onFragmentListLoadFailed(offset: Int){
        refreshRecyclerView?.onRefreshComplete()
        // A failed load keeps any rows already shown and only stops the refresh. The status drops
        // to -1 only when nothing is loaded.
        if(fragmentAdapter.itemCount == 0){
            status = -1
        }
    }

    override fun onCurrentDressChanged(dressItem: SparseArray<DressItemInfo>) {
        fragmentAdapter.onCurrentDressChanged(dressItem)
    }

    override fun onNewGotFragmentChange(assistList: DressItemInfo) {
        fragmentAdapter.onNewItemChanged(assistList)
    }

    override fun canPullUp(): Boolean = true

    override fun getPullToRefreshRecyclerViewId(): Int = R.id.recycler_view

    override fun getStateFrameLayoutId(): Int = R.id.stateFrameLayout

    override fun getContentLayoutId(): Int  = 0

    override fun toTop() {
        (layoutManager).scrollToPositionWithOffset(0, 0)
    }

    override fun layoutId(): Int = R.layout.cos_play_dress_fragment_layout

    override fun onReload() {
        // The base reload runs before the host is asked to fetch again.
        super.onReload()
        actionListener.onReloadFragment()
    }

    override fun onLoadMore(offset: Int) {
        // The adapter's current item count is sent as the offset, so after 40 loaded rows the next
        // request starts at 40.
        actionListener.onFragmentLoadMore(fragmentAdapter.itemCount)
    }

    fun refreshList() {
        fragmentAdapter.notify(fragmentAdapter.itemCount)
    }

    /**
     * Extending the adapter's listener lets one host object handle both paging and row actions.
     */
    interface IFragmentActionListener: DressFragmentAdapter.IFragmentListActionListener {
        fun onFragmentLoadMore(offset: Int)
        fun onReloadFragment()
    }

    fun onRefreshFragmentNum(fragmentId: Int, fragmentNum: Int) {
        fragmentAdapter.onRefreshFragmentNum(fragmentId, fragmentNum)
    }
}
