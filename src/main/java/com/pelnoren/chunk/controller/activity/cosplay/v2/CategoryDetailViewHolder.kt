/*
 * Shows the dress items of one category as a pull-up-to-load list, with a radio group for
 * switching between owned and not-owned items and a two-row sort picker. User actions are turned
 * into calls on the optional ICategoryDetailActionListener, tagged with the current categoryId.
 * The owner answers by calling setListData or onDetailRequestFailed, which stores categoryId and
 * listType, fills the adapter and updates the empty view, load mode and sort labels. Whether the
 * second sort row is open is held as the FLAG_SHOW_FULL_SORT_LAYOUT flag through the base class
 * flag calls, and each show or hide path keeps that row's visibility and the arrow icon in step
 * with the flag.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import android.graphics.Paint
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.controller.adapter.cosplay.v2.CategoryDetailAdapter
import com.pelnoren.chunk.controller.adapter.cosplay.v2.INewGotChangeListener
import com.pelnoren.chunk.controller.adapter.cosplay.v2.IOnCurrentDressChangeListener
import com.pelnoren.chunk.model.cosplay.DressItemInfo
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshBase
import com.pelnoren.party.R

class CategoryDetailViewHolder(container: ViewGroup, private val actionListener: ICategoryDetailActionListener? = null)
    : CosPlayBaseListViewHolder<List<DressItemInfo>>(container.context), IOnCurrentDressChangeListener, INewGotChangeListener {


    /**
     * Callbacks for the owner; item-level events come from the inherited interface, and every call
     * carries the category id so the owner can tell which category is being requested.
     */
    interface ICategoryDetailActionListener : IBaseAssistListActionListener{
        fun onLoadMore(categoryId: Int, offset: Int)
        fun onHasGotClick(categoryId: Int)
        fun onNotGotClick(categoryId: Int)
        fun onSortClick(categoryId: Int, @IDressAcquireStatusType listType: Int, @IAttireOrderType orderType: Int)
        fun onReload(categoryId: Int)
    }

    override fun layoutId(): Int = R.layout.cos_play_categories_detail_list_layout

    override fun getStateFrameLayoutId(): Int = R.id.stateFrameLayout
    override fun getContentLayoutId(): Int = R.id.contentLayout
    override fun getPullToRefreshRecyclerViewId(): Int = R.id.dress_recycler_view

    private val sortLayout1: LinearLayout = rootView.findViewById(R.id.sort_layout_1)
    private val topSortOrderIcon: ImageView = rootView.findViewById(R.id.topSortOrderIcon)
    private val topSortOrderTv: BaseTextView = rootView.findViewById(R.id.topSortOrderTv)
    private val sortLayout2: LinearLayout = rootView.findViewById(R.id.sort_layout_2)
    private val bottomSortOrderTv: BaseTextView = rootView.findViewById(R.id.bottomSortOrderTv)
    private val emptyLayout: LinearLayout = rootView.findViewById(R.id.emptyLayout)
    private val dressNotHave: BaseTextView = rootView.findViewById(R.id.dress_not_have)
    private val dressCategoryLoss: BaseTextView = rootView.findViewById(R.id.dress_category_loss)
    private val assistGroup: RadioGroup = rootView.findViewById(R.id.assist_group)

    /**
     * The adapter gets its own forwarding listener, so item clicks and long touches reach
     * actionListener; when actionListener is null they are dropped.
     */
    private val detailAdapter: CategoryDetailAdapter = CategoryDetailAdapter(container.context, object : IBaseAssistListActionListener {
        override fun onAttireClick(dressItemInfo: DressItemInfo) {
            actionListener?.onAttireClick(dressItemInfo)
        }

        override fun onLinkClick(link: String) {
            actionListener?.onLinkClick(link)
        }

        override fun onAssistLongTouch(dressItemInfo: DressItemInfo) {
            actionListener?.onAssistLongTouch(dressItemInfo)
        }

        override fun onAssistLongTouchCancel() {
            actionListener?.onAssistLongTouchCancel()
        }
    })

    private val clickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v == null) return
            when (v.id) {
                // The first sort row only opens or closes the second row; it never changes the
                // order.
                R.id.sort_layout_1 -> if (hasFlag(FLAG_SHOW_FULL_SORT_LAYOUT)) hideSortFullLayout() else showSortFullLayout()
                R.id.sort_layout_2 -> {
                    // each list type toggles between its own pair of order types
                    when (listType) {
                        0 -> orderType = if (orderType != 0) 0 else 1
                        1 -> orderType = if (orderType != 2) 2 else 1
                    }
                    setSortInfo(orderType)
                    actionListener?.onSortClick(categoryId, listType, orderType)
                    // Clearing the adapter means the next setListData starts from an empty list
                    // under the new order rather than mixing in rows sorted the old way.
                    detailAdapter.clear()
                    hideSortFullLayout()
                }
                // Checking the radio button fires the checked-change listener set in init, so
                // tapping this link ends in onNotGotClick just as choosing that tab directly does.
                R.id.dress_category_loss -> assistGroup.check(R.id.assist_loss)
            }
        }
    }

    init {
        assistGroup.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.assist_get -> actionListener?.onHasGotClick(categoryId)
                R.id.assist_loss -> actionListener?.onNotGotClick(categoryId)
            }
        }
        sortLayout1.setOnClickListener(clickListener)
        sortLayout2.setOnClickListener(clickListener)
        dressCategoryLoss.setOnClickListener(clickListener)
        // setFlags replaces every paint flag with the underline flag alone, which is why
        // anti-aliasing is turned back on in the next line.
        dressCategoryLoss.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG)
        dressCategoryLoss.getPaint().setAntiAlias(true)
        // Starts in pull-from-end mode; setListData later sets the mode from the item count and
        // hasMore.
        refreshRecyclerView?.mode = PullToRefreshBase.Mode.PULL_FROM_END
        refreshRecyclerView?.refreshableView?.adapter = detailAdapter
    }
    @IAttireOrderType
    private var orderType: Int = 0
    @IDressAcquireStatusType
    private var listType: Int = 0
    var categoryId: Int = 0
    /**
     * The offset given by the base class is ignored; the adapter's current item count is sent as
     * the offset instead.
     */
    override fun onLoadMore(offset: Int) {
        actionListener?.onLoadMore(categoryId, detailAdapter.itemCount)
    }

    override fun toTop() {
        layoutManager.scrollToPositionWithOffset(0,0)
    }

    override fun onReload() {
        super.onReload()
        actionListener?.onReload(categoryId)
    }

    /**
     * When the order is 1 the top row shows the high-level label and the bottom row the other
     * label, and otherwise the reverse, so the bottom row always offers the order that is not
     * active.
     */
    private fun setSortInfo(@IAttireOrderType currentSortType: Int) {
        orderType = currentSortType
        when (listType) {
            0 -> {
                topSortOrderTv.setText(if (currentSortType == 1) R.string.avatar_change_hight_level else R.string.avatar_change_new_get)
                bottomSortOrderTv.setText(if (currentSortType == 1) R.string.avatar_change_new_get else R.string.avatar_change_hight_level)
            }
            1 -> {
                topSortOrderTv.setText(if (currentSortType == 1) R.string.avatar_change_hight_level else R.string.avatar_change_new_item)
                bottomSortOrderTv.setText(if (currentSortType == 1) R.string.avatar_change_new_item else R.string.avatar_change_hight_level)
            }
        }
        sortLayout2?.visibility =  if (hasFlag(FLAG_SHOW_FULL_SORT_LAYOUT)) View.VISIBLE else View.GONE
        topSortOrderIcon.setImageResource(if (hasFlag(FLAG_SHOW_FULL_SORT_LAYOUT)) R.drawable.avatar_change_sort_close else R.drawable.avatar_change_sort_open)
    }

    private fun showSortFullLayout() {
        addFlag(FLAG_SHOW_FULL_SORT_LAYOUT)
        sortLayout2?.visibility = View.VISIBLE
        topSortOrderIcon.setImageResource(R.drawable.avatar_change_sort_close)
    }

    private fun hideSortFullLayout() {
        removeFlag(FLAG_SHOW_FULL_SORT_LAYOUT)
        sortLayout2?.visibility = View.GONE
        topSortOrderIcon.setImageResource(R.drawable.avatar_change_sort_open)
    }

    fun setListData(categoryId: Int, assistList: List<DressItemInfo>, @IDressAcquireStatusType listType: Int, @IAttireOrderType attireOrderType: Int, hasMore: Boolean): Unit {
        // Data arriving during a pull-up load has to end the refresh indicator first, or it would
        // keep spinning.
        if (refreshRecyclerView?.isRefreshing == true) refreshRecyclerView?.onRefreshComplete()
        this.categoryId = categoryId
        this.listType = listType
        detailAdapter.setData(assistList, listType)
        // Loading more is only possible when the list has items and hasMore is true; an empty list
        // shows the empty layout and turns pulling off.
        if (detailAdapter.itemCount > 0) {
            emptyLayout.visibility = View.GONE
            refreshRecyclerView?.mode = if (hasMore) PullToRefreshBase.Mode.PULL_FROM_END else PullToRefreshBase.Mode.DISABLED
        } else {
            emptyLayout.visibility = View.VISIBLE
            refreshRecyclerView?.mode = PullToRefreshBase.Mode.DISABLED
        }
        // The not-have text is shown for every list type, but the link to the not-owned tab only
        // appears on list type 0.
        if (listType != 0) {
            dressNotHave.visibility = View.VISIBLE
            dressCategoryLoss.visibility = View.GONE
        } else {
            dressNotHave.visibility = View.VISIBLE
            dressCategoryLoss.visibility = View.VISIBLE
        }
        sortLayout1.visibility = View.VISIBLE
        assistGroup.visibility = View.VISIBLE
        // Called last because it uses the listType stored above to choose the labels.
        setSortInfo(attireOrderType)
    }

    /**
     * Items already shown stay in place after a failed request; the status changes only when there
     * is nothing to show.
     */
    fun onDetailRequestFailed() {
        refreshRecyclerView?.onRefreshComplete()
        if (detailAdapter.itemCount == 0)
            setStatus(-1)
    }

    override fun onCurrentDressChanged(dressItem: SparseArray<DressItemInfo>) {
        detailAdapter.onCurrentDressChanged(dressItem)
    }

    override fun onNewGotChange(assistList: DressItemInfo) {
        detailAdapter.onNewItemChanged(assistList)
    }

    fun refreshList() {
        detailAdapter.notify(detailAdapter.itemCount)
    }

    override fun canPullUp(): Boolean = true

    companion object {
        /**
         * Single bit with value 2 in the holder's flag set.
         */
        private const val FLAG_SHOW_FULL_SORT_LAYOUT = 1 shl 1
    }
}
