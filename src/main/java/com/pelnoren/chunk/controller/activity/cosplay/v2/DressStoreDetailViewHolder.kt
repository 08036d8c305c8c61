/*
 * Shows one dress store's items in a pull-to-refresh grid, with a bottom bar for buying or trying
 * all items, a two-row sort selector and a VIP discount hint. Results arrive through
 * onLoadDataSuccess or onLoadDataFailed. A successful load is kept in storeDetail and handed to
 * DressStoreDetailAdapter. Clicks from the adapter and from this view's own controls go to the
 * IDressStoreDetailActionListener, which makes the actual requests. Most actions read storeDetail
 * and do nothing while it is null, so only a successful load enables them. Whether the sort list
 * is expanded is kept as FLAG_SHOW_FULL_SORT_LAYOUT in the flag set inherited from
 * CosPlayBaseListViewHolder.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import android.graphics.LinearGradient
import android.graphics.Rect
import android.graphics.Shader
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.ErrorCodeConfig
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.controller.adapter.cosplay.v2.DressStoreDetailAdapter
import com.pelnoren.chunk.controller.adapter.cosplay.v2.IOnCurrentDressChangeListener
import com.pelnoren.chunk.model.cosplay.DressItemInfo
import com.pelnoren.chunk.model.cosplay.DressShopItemInfo
import com.pelnoren.chunk.model.dress.CosPlayStoreDetailInfo
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshBase
import com.pelnoren.party.R

import org.json.JSONArray

/**
 * Besides showing store data, it receives current-dress changes through
 * IOnCurrentDressChangeListener and passes them straight to the adapter.
 */
class DressStoreDetailViewHolder constructor(container: ViewGroup, private val actionListener: IDressStoreDetailActionListener) : CosPlayBaseListViewHolder<CosPlayStoreDetailInfo>(container.context), IOnCurrentDressChangeListener {

    private val allBuyTv: BaseTextView = rootView.findViewById(R.id.all_buy_tv)

    private val tryAllBtn: BaseTextView = rootView.findViewById(R.id.tryAllBtn)

    private val bottomBgView: View = rootView.findViewById(R.id.bottomBgView)

    private val shadowView: View = rootView.findViewById(R.id.shadowView)

    private val storeUnusableIv: AppCompatImageView = rootView.findViewById(R.id.store_unusable_iv)

    private val vipHintLayout: LinearLayout = rootView.findViewById(R.id.vip_hint_layout)

    private val topSortOrderIcon: ImageView = rootView.findViewById(R.id.topSortOrderIcon)

    private val sortLayout1: LinearLayout = rootView.findViewById(R.id.sort_layout_1)

    private val sortLayout2: LinearLayout = rootView.findViewById(R.id.sort_layout_2)

    private val topSortOrderTv: BaseTextView = rootView.findViewById(R.id.topSortOrderTv)

    private val bottomSortOrderTv: BaseTextView = rootView.findViewById(R.id.bottomSortOrderTv)

    private val vipHintTv: BaseTextView = rootView.findViewById(R.id.vip_hint_tv)

    /**
     * The last store passed to onLoadSuccess. It stays null until then, and while it is null,
     * assist buy, buy all, try all, sorting and load more are all ignored.
     */
    private var storeDetail: CosPlayStoreDetailInfo? = null

    /**
     * Adapter callbacks are forwarded unchanged to actionListener. The one exception is assist
     * buy, which adds the loaded store's categoryId and is dropped when no store is loaded.
     */
    private val adapter: DressStoreDetailAdapter = DressStoreDetailAdapter(container.context, object : DressStoreDetailAdapter.IDressStoreDetailActionListener {

        override fun onAssistBuyClick(storesInfo: DressShopItemInfo) {
            storeDetail?.let {
                actionListener.onAssistBuy(it.categoryId, storesInfo)
            }
        }

        override fun onAttireClick(stopItemInfo: DressShopItemInfo) {
            actionListener.onAttireClick(stopItemInfo)
        }

        override fun onAttireClick(dressItemInfo: DressItemInfo) {
            actionListener.onAttireClick(dressItemInfo)
        }

        override fun onLinkClick(link: String) {
            actionListener.onLinkClick(link)
        }

        override fun onAssistLongTouch(dressItemInfo: DressItemInfo) {
            actionListener.onAssistLongTouch(dressItemInfo)
        }

        override fun onAssistLongTouchCancel() {
            actionListener.onAssistLongTouchCancel()
        }

    })

    override fun getContentLayoutId(): Int {
        return R.id.contentView
    }

    override fun getPullToRefreshRecyclerViewId(): Int {
        return R.id.recycler_view
    }

    override fun getStateFrameLayoutId(): Int {
        return R.id.stateFrameLayout
    }

    override fun layoutId(): Int {
        return R.layout.cos_play_dress_store_detail_layout
    }

    init {
        stateFrameLayout?.let {
            // On retry, the view switches to state 1, hides the content and asks the listener to
            // load the store again.
            it.resetOnRetryListener {
                stateFrameLayout?.setState(1)
                contentLayout?.visibility = View.GONE
                actionListener.onReloadStoreDetailInfo()
            }
        }
        refreshRecyclerView?.let {
            // Only the pull-from-end (load more) gesture starts enabled. onLoadSuccess later turns
            // it off when there is nothing more to load or the list is empty.
            it.mode = PullToRefreshBase.Mode.PULL_FROM_END
        }
        refreshRecyclerView?.refreshableView?.let { rv ->
            rv.adapter = adapter
        }
        val listener: View.OnClickListener = object : OnBaseClickListener() {

            override fun onBaseClick(v: View?) {
                when (v) {
                    allBuyTv -> {
                        storeDetail?.let {
                            actionListener.onBuyAll(it)
                        }
                    }
                    tryAllBtn -> {
                        storeDetail?.let {
                            actionListener.onTryAll(it)
                        }
                    }
                    // The top row only expands or collapses the sort list. The chosen order
                    // changes only when the second row is tapped.
                    sortLayout1 -> {
                        if (storeDetail != null) {
                            if (hasFlag(FLAG_SHOW_FULL_SORT_LAYOUT)) {
                                hideSortFullLayout()
                            } else {
                                showSortFullLayout()
                            }
                        }
                    }
                    // The second row's tag holds the order type that is not currently selected.
                    // Tapping it swaps the labels so the chosen order is shown on top, clears the
                    // list so the new order's items are not added after the old ones, and requests
                    // that order. For example, after a load with orderType 0 the tag is 1, so a
                    // tap shows the high-level label on top and requests order 1.
                    sortLayout2 -> {
                        storeDetail?.let {
                                sortLayout2.visibility = View.GONE
                                if (sortLayout2.tag == 0) {
                                    topSortOrderTv.setText(R.string.dress_shop_avatar_change_default)
                                    bottomSortOrderTv.setText(R.string.avatar_change_hight_level)
                                } else {
                                    topSortOrderTv.setText(R.string.avatar_change_hight_level)
                                    bottomSortOrderTv.setText(R.string.dress_shop_avatar_change_default)
                                }
                                hideSortFullLayout()
                                adapter.clearData()
                                // storeDetail is non-null here, which means onLoadSuccess has
                                // already stored an Int in this tag. The tag itself is not changed
                                // here; it is set again when the reordered data arrives.
                                actionListener.onStoreOrder(it.storeCategoryId, sortLayout2.tag as Int)
                        }
                    }
                }
            }
        }
        vipHintLayout.setOnClickListener(listener)
        allBuyTv.setOnClickListener(listener)
        tryAllBtn.setOnClickListener(listener)
        sortLayout1.setOnClickListener(listener)
        sortLayout2.setOnClickListener(listener)
        // Paints tryAllBtn's text with a vertical two-colour gradient running from y = 10 px to 20
        // dp, mirrored beyond that range.
        tryAllBtn.paint.shader = LinearGradient(0f, 10f, 0f, DipPxConversion.dip2px(20f).toFloat(),
                ContextCompat.getColor(container.context, R.color.color_76c1f6), ContextCompat.getColor(container.context, R.color.color_9196fb), Shader.TileMode.MIRROR)
    }

    fun onLoadDataSuccess(data: CosPlayStoreDetailInfo, hasSuits: Boolean, hasMore: Boolean) {
        super.onLoadDataSuccess(data)
        // A store whose item list is empty goes straight to the unusable screen. In that case
        // storeDetail and the adapter's data are left as they were.
        if (CollectionUtils.isEmpty(data.items)) {
            storeUnusable()
        } else {
            onLoadSuccess(data, hasSuits, hasMore)
        }
    }

    override fun onLoadDataFailed(error: Int, errMsg: String?) {
        when (error) {
            // These three codes show the unusable-store screen. For any other error, an empty list
            // gets error state -1 with the content hidden. A list that already has items stays
            // visible and a toast is shown: the server's message, or a generic loading-failed text
            // when ErrorCodeConfig reports a base network error.
            450018, 450019, 450020 ->
                storeUnusable()
            else -> if (adapter.itemCount <= 0) {
                setStatus(-1)
                contentLayout?.visibility = View.GONE
            } else {
                if (!ErrorCodeConfig.hasBaseNetError(error)) {
                    ToastUtils.showText(errMsg, Toast.LENGTH_LONG)
                } else {
                    ToastUtils.showText(R.string.dress_shop_loading_failed, Toast.LENGTH_LONG)
                }
            }
        }
    }

    private fun onLoadSuccess(storeDetail: CosPlayStoreDetailInfo?, hasSuits: Boolean, hasMore: Boolean) {
        refreshRecyclerView?.let {
            // Ends any running pull so the spinner stops before the new data is shown.
            if (it.isRefreshing) {
                it.onRefreshComplete()
            }
        }
        this.storeDetail = storeDetail
        // A null store clears the adapter by giving it an empty list.
        adapter.setData(storeDetail?.items ?: ArrayList())
        if (storeDetail != null) {
            sortLayout1.tag = storeDetail.orderType
            // The tag gets the opposite of the loaded order: 0 becomes 1, and any other value
            // becomes 0. The top label names the loaded order and the bottom label names the other
            // one.
            sortLayout2.tag = if (storeDetail.orderType == 0) {
                topSortOrderTv.setText(R.string.dress_shop_avatar_change_default)
                bottomSortOrderTv.setText(R.string.avatar_change_hight_level)
                1
            } else {
                topSortOrderTv.setText(R.string.avatar_change_hight_level)
                bottomSortOrderTv.setText(R.string.dress_shop_avatar_change_default)
                0
            }
        }
        // The adapter's item count after setData decides which screen is shown. Load more stays
        // enabled only when hasMore is true.
        if (adapter.itemCount > 0) {
            refreshRecyclerView?.mode = if (hasMore) {
                PullToRefreshBase.Mode.PULL_FROM_END
            } else {
                PullToRefreshBase.Mode.DISABLED
            }
            storeUsable(hasSuits)
        } else {
            refreshRecyclerView?.mode = PullToRefreshBase.Mode.DISABLED
            storeUnusable()
        }
    }

    /**
     * Hides the list, the VIP hint and the whole bottom bar, leaving only the unusable-store image
     * visible.
     */
    private fun storeUnusable() {
        vipHintLayout.visibility = View.GONE
        storeUnusableIv.visibility = View.VISIBLE
        refreshRecyclerView?.visibility = View.GONE
        allBuyTv.visibility = View.GONE
        tryAllBtn.visibility = View.GONE
        bottomBgView.visibility = View.GONE
        shadowView.visibility = View.GONE
    }

    /**
     * hasSuits controls the buttons, the shadow and the bottom background. The bottom background
     * is 85 dp tall when the buttons are shown and 35 dp when they are not.
     */
    private fun storeUsable(hasSuits: Boolean) {
        updateVipStats(storeDetail?.vipDiscount ?: "")
        tryAllBtn.visibility = if (hasSuits) View.VISIBLE else View.GONE
        shadowView.visibility = if (hasSuits) View.VISIBLE else View.GONE
        allBuyTv.visibility = if (hasSuits) View.VISIBLE else View.GONE
        bottomBgView.visibility = if (hasSuits) View.VISIBLE else View.GONE
        storeUnusableIv.visibility = View.GONE
        refreshRecyclerView?.visibility = View.VISIBLE
        val lp = bottomBgView.layoutParams as ConstraintLayout.LayoutParams
        lp.height = DipPxConversion.dip2px(if (hasSuits) 85f else 35f)
        bottomBgView.layoutParams = lp
        // Re-applies the current expansion flag to the sort list and its icon, so a reload keeps
        // the list open or closed as the user left it.
        sortLayout2.visibility = if (!hasFlag(FLAG_SHOW_FULL_SORT_LAYOUT)) View.GONE else View.VISIBLE
        topSortOrderIcon.setImageResource(if (hasFlag(FLAG_SHOW_FULL_SORT_LAYOUT)) R.drawable.avatar_change_sort_close else R.drawable.avatar_change_sort_open)
        // Runs after updateVipStats and sets the hint's visibility again from VIP availability
        // alone, then passes that availability to the adapter as isValidVip.
        refreshVipStatus()
    }

    /**
     * Public, so it can be called again whenever the user's VIP state may have changed.
     */
    fun refreshVipStatus() {
        BaseUserConfig.ins().isVipAvailable.let {
            vipHintLayout.visibility = if (it) View.GONE else View.VISIBLE
            adapter.isValidVip = it
        }
    }

    private fun updateVipStats(vipDiscount: String) {
        // The hint is hidden for users with VIP available or when the discount text is empty.
        // Otherwise the discount is formatted into the hint string.
        if (BaseUserConfig.ins().isVipAvailable || TextUtils.isEmpty(vipDiscount)) {
            vipHintLayout.visibility = View.GONE
        } else {
            vipHintLayout.visibility = View.VISIBLE
            vipHintTv.text = vipHintTv.context.getString(R.string.dress_shop_dialog_vip_hint_discounts3, vipDiscount)
        }
    }

    /**
     * Updates the adapter only when storeId matches the displayed store's storeCategoryId.
     * Purchases made in other stores are ignored.
     */
    fun onStoreAssistInfoBuySuccess(storeId: Int, itemId: ArrayList<Int>) {
        storeDetail?.let {
            if (storeId == it.storeCategoryId) {
                adapter.updateBuyItemInfo(itemId)
            }
        }
    }

    fun clearData() {
        adapter.clearData()
    }

    fun modifyStoreDetailItemNewStatus(itemIds: JSONArray) {
        adapter.refreshItem(itemIds)
    }

    /**
     * The flag is set together with the second row's visibility and the close icon, so the click
     * toggle and storeUsable read the same state.
     */
    private fun showSortFullLayout() {
        addFlag(FLAG_SHOW_FULL_SORT_LAYOUT)
        sortLayout2.visibility = View.VISIBLE
        topSortOrderIcon.setImageResource(R.drawable.avatar_change_sort_close)
    }

    /**
     * Public, so callers can collapse the sort list. It clears the flag and resets the icon to the
     * open arrow.
     */
    fun hideSortFullLayout() {
        removeFlag(FLAG_SHOW_FULL_SORT_LAYOUT)
        sortLayout2.visibility = View.GONE
        topSortOrderIcon.setImageResource(R.drawable.avatar_change_sort_open)
    }

    override fun toTop() {
        // An offset of 0 puts the first item at the top edge of the list.
        layoutManager.scrollToPositionWithOffset(0, 0)
    }

    override fun onReload() {
        super.onReload()
        actionListener.onReloadStoreDetailInfo()
    }

    /**
     * The offset is passed through unchanged with the store's storeCategoryId. Before the first
     * successful load nothing is requested.
     */
    override fun onLoadMore(offset: Int) {
        storeDetail?.let {
            actionListener.onStoreDetailLoadMore(it.storeCategoryId, offset)
        }
    }

    /**
     * Spacing for three columns. With FRAME_PADDING as P, the first column gets right P/2, the
     * middle column gets P/2 on both sides, and the last column gets left P/2. Each gap between
     * columns is therefore P and the outer edges get 0. For example, position 4 gives 4 % 3 = 1, a
     * middle column.
     */
    override fun getDefaultItemDecoration(): RecyclerView.ItemDecoration {
        val mItemDecoration = object : RecyclerView.ItemDecoration() {

            override fun getItemOffsets(outRect: Rect, view: View, parent: androidx.recyclerview.widget.RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildAdapterPosition(view)
                // NO_POSITION (-1) gives -1 % 3 = -1 in Kotlin, which matches no branch, so that
                // view keeps the offsets set by super.
                if (position % 3 == 0) {
                    //一整行均分对应的 水平方向left 和 right 的margin和为FRAME_PADDING即(左、中、右)
                    //为了让中间保持一定的空隙，此处左右件可承受的最大margin为 CENTER_HS_MARGIN = 1/2 * FRAME_PADDING
                    outRect.left = 0
                    outRect.right = FRAME_PADDING / 2
                } else if (position % 3 == 1) {
                    outRect.right = FRAME_PADDING / 2
                    outRect.left = FRAME_PADDING / 2
                } else if (position % 3 == 2) {
                    outRect.right = 0
                    outRect.left = FRAME_PADDING / 2
                }
            }

        }
        return mItemDecoration
    }

    override fun onCurrentDressChanged(dressItem: SparseArray<DressItemInfo>) {
        adapter.onCurrentDressChanged(dressItem)
    }

    fun refreshList() {
        // Passes the current item count to the adapter's notify method.
        adapter.notify(adapter.itemCount)
    }

    override fun canPullUp(): Boolean {
        // Pulling up is always allowed here. Whether load more actually runs still depends on the
        // refresh mode set in onLoadSuccess.
        return true
    }

    companion object {

        /**
         * Bit 1 (value 2) in the flag set inherited from the base holder. It marks that the second
         * sort row is expanded.
         */
        private const val FLAG_SHOW_FULL_SORT_LAYOUT = 1 shl 1

    }

    /**
     * Callbacks the host implements on top of IBaseAssistListActionListener. The host does the
     * loading, reordering and buying, and then calls this view back with the results.
     */
    interface IDressStoreDetailActionListener:IBaseAssistListActionListener {

        fun onStoreDetailLoadMore(storeCategoryId: Int, offset: Int)

        fun onReloadStoreDetailInfo()

        /**
         * orderType is the value taken from sortLayout2's tag when the second sort row is tapped.
         */
        fun onStoreOrder(storeCategoryId: Int, @StoreItemOrderType orderType: Int)

        fun onAssistBuy(storeCategoryId: Int, storesInfo: DressShopItemInfo)

        fun onBuyAll(storeDetail: CosPlayStoreDetailInfo)

        fun onTryAll(storeDetail: CosPlayStoreDetailInfo)

        fun onAttireClick(shopItemInfo: DressShopItemInfo)
    }

}
