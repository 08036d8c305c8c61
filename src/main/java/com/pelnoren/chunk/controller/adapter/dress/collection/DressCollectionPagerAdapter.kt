/*
 * Runs a set of pages, one per dress type, where each page has its own grid RecyclerView fed by a
 * DressCollectionAdapter, and page position equals the type id minus 1. Callers push lists through
 * setData and push state or item changes through fresh, freshApply, removeOverdue and pageOver.
 * Each of these stores what it needs in listData, timeLimitListData or flagList, then sends a
 * payload through notifyItemChanged, posting it for later while the host RecyclerView is laying
 * out or scrolling. onBindViewHolder uses the payload's type to choose a partial update or a full
 * bindData. Page holders report scrolling and retry taps through IDressCollectionPagerCallback,
 * finding their type from the position stored in the state layout's tag.
 */
package com.pelnoren.chunk.controller.adapter.dress.collection

import android.content.Context
import android.graphics.Rect
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.FixSmoothToTopGridLayoutManager
import com.pelnoren.chunk.controller.activity.users.dress.collection.DressCollectionContract
import com.pelnoren.chunk.controller.activity.users.dress.collection.DressCollectionContract.DressType
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo
import com.pelnoren.party.R
import kotlin.math.ceil

class DressCollectionPagerAdapter(val context: Context) : RecyclerView.Adapter<DressCollectionPagerAdapter.PageViewHolder>() {
    private val layoutInflater = LayoutInflater.from(context)
    /**
     * One page for every DressType value but one. Pages map back with values()[position + 1], so
     * index 0 of values() is never a page.
     */
    private val initialCount = DressType.values().size - 1
    /**
     * Lists keyed by page position. A page that has not been given data binds with an empty list.
     */
    private val listData = SparseArray<java.util.ArrayList<DressDetailsInfo>>(initialCount)
    private val timeLimitListData = SparseArray<java.util.ArrayList<DressDetailsInfo>>(initialCount)
    /**
     * Shared by every page and overwritten by each setData call, so the last call wins for all
     * pages on their next bindData. A value of false swaps the list for the permission view.
     */
    private var isShowDecoration: Boolean? = null
    private var showCreateTime: Boolean? = null
    private var isShowLimitTime: Boolean = true
    /**
     * Handed to each page adapter when its holder is created, so it must be set before pages are
     * built to reach them.
     */
    private var itemClickListener: DressCollectionAdapter.IDressCollectionAdapterItemClickListener? = null
    /**
     * Only stores the value and sends no notification. Existing pages pick it up on their next
     * full bind, and new holders pick it up at creation.
     */
    fun setShowCreateTime(showCreateTime: Boolean) {
        this.showCreateTime = showCreateTime
    }

    /**
     * Pixel sizes worked out once from the construction context and used by the page item
     * decorations.
     */
    private val dp5 = DipPxConversion.dip2px(context, 5f)
    private val dp10 = DipPxConversion.dip2px(context, 10f)
    private val dp12point5 = DipPxConversion.dip2px(context, 12.5f)
    private val dp40 = DipPxConversion.dip2px(context, 40f)
    private var pagerCallback: IDressCollectionPagerCallback? = null

    /**
     * State last stored for each page. 0 means nothing has been stored yet, which isRequestedData
     * reports as not requested.
     */
    @StateFrameLayout.StateRef
    private var flagList = IntArray(initialCount) { 0 }

    /**
     * Set only while the adapter is attached. The holder lookups below return null or do nothing
     * when it is null.
     */
    private var attachedRecyclerView: RecyclerView? = null

    fun setPageCallback(pagerCallback: IDressCollectionPagerCallback) {
        this.pagerCallback = pagerCallback
    }

    fun setData(dressType: DressType, list: java.util.ArrayList<DressDetailsInfo>, timeLimitList: java.util.ArrayList<DressDetailsInfo>, isShowDecoration: Boolean?, isShowLimitTime: Boolean) {
        this.isShowDecoration = isShowDecoration
        this.isShowLimitTime = isShowLimitTime
        // Lists and state are stored before notifying, because a full bind reads them back from
        // these arrays.
        listData.put(dressType.id - 1, list)
        timeLimitListData.put(dressType.id - 1, timeLimitList)
        // Example: both lists empty with isShowDecoration null or true gives 4. With
        // isShowDecoration false the page shows the permission view, so it gets 3 even when empty.
        val state = if (list.isEmpty() && timeLimitList.isEmpty() && isShowDecoration != false) 4 else 3
        flagList[dressType.id - 1] = state
        // RecyclerView rejects change notifications while it computes layout, so the call is
        // posted while laying out or scrolling. With nothing attached, null != SCROLL_STATE_IDLE
        // is true and the null-safe post does nothing, so the stored state only shows on the next
        // full bind.
        if (attachedRecyclerView?.isComputingLayout == true || attachedRecyclerView?.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
            attachedRecyclerView?.post { notifyItemChanged(dressType.id - 1, state) }
        } else {
            notifyItemChanged(dressType.id - 1, state)
        }
    }

    /**
     * Sends the state as an Int payload. States 3 and 4 also cause a full rebind from the stored
     * lists.
     */
    fun fresh(dressType: DressType, @StateFrameLayout.StateRef state: Int) {
        flagList[dressType.id - 1] = state
        if (attachedRecyclerView?.isComputingLayout == true || attachedRecyclerView?.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
            attachedRecyclerView?.post { notifyItemChanged(dressType.id - 1, state) }
        } else {
            notifyItemChanged(dressType.id - 1, state)
        }
    }

    /**
     * Only stores the state. The payload is the (id, isApply) pair, so the shown page keeps its
     * current state until a full bind or refreshCurrentState.
     */
    fun freshApply(dressType: DressType, id: Int, isApply: Boolean, @StateFrameLayout.StateRef state: Int) {
        flagList[dressType.id - 1] = state
        if (attachedRecyclerView?.isComputingLayout == true || attachedRecyclerView?.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
            attachedRecyclerView?.post { notifyItemChanged(dressType.id - 1, id to isApply) }
        } else {
            notifyItemChanged(dressType.id - 1, id to isApply)
        }
    }

    /**
     * Leaves flagList untouched. The empty String as second value is what lets onBindViewHolder
     * tell this pair from a freshApply pair.
     */
    fun removeOverdue(dressType: DressType, id: Int) {
        if (attachedRecyclerView?.isComputingLayout == true || attachedRecyclerView?.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
            attachedRecyclerView?.post { notifyItemChanged(dressType.id - 1, id to "") }
        } else {
            notifyItemChanged(dressType.id - 1, id to "")
        }
    }

    /**
     * Returns null for UnDefine, and otherwise true once any state has been stored for that page.
     */
    fun isRequestedData(dressType: DressType): Boolean? {
        return if (dressType == DressType.UnDefine) null else flagList[dressType.id - 1] != 0
    }

    /**
     * Sends a Boolean payload, which makes the page adapter clear its new-item marks.
     */
    fun pageOver(dressType: DressType) {
        if (dressType != DressType.UnDefine) {
            if (attachedRecyclerView?.isComputingLayout == true || attachedRecyclerView?.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                attachedRecyclerView?.post { notifyItemChanged(dressType.id - 1, true) }
            } else {
                notifyItemChanged(dressType.id - 1, true)
            }
        }
    }

    /**
     * Re-sends the stored state only when the bound page shows a different one. Pages with no
     * bound holder are skipped and read flagList on their next bind.
     */
    fun refreshCurrentState(dressType: DressType) {
        val result = flagList[dressType.id - 1]
        val viewHolder = attachedRecyclerView?.findViewHolderForAdapterPosition(dressType.id - 1)
        if (viewHolder is PageViewHolder) {
            if (viewHolder.stateFrameLayout.getCurrentState() != result) {
                notifyItemChanged(dressType.id - 1, result)
            }
        }
    }

    /**
     * Returns null when no holder is bound at that position.
     */
    fun getCurrentState(dressType: DressType): Int? {
        val viewHolder = attachedRecyclerView?.findViewHolderForAdapterPosition(dressType.id - 1)
        return if (viewHolder is PageViewHolder) viewHolder.stateFrameLayout.getCurrentState() else null
    }

    fun clearAdapterNewStatus(dressType: DressType) {
        val viewHolder = attachedRecyclerView?.findViewHolderForAdapterPosition(dressType.id - 1)
        if (viewHolder is PageViewHolder) viewHolder.adapter.clearNewStatus()
    }

    // flag 0 scrolls to the end of the page, any other value back to the top
    fun scrollTo(dressType: DressType, flag: Int) {
        val viewHolder = attachedRecyclerView?.findViewHolderForAdapterPosition(dressType.id - 1)
        if (viewHolder is PageViewHolder) {
            viewHolder.recyclerView.apply {
                if (flag == 0) {
                    val allItemCount = adapter?.itemCount ?: return
                    if (allItemCount > 0) {
                        // Jumps near the end first so the smooth scroll covers only a short
                        // distance, then after 50 ms glides to the second-to-last item. Example:
                        // 100 items jump to 90, then smooth-scroll to 98.
                        scrollToPosition(allItemCount - 10)
                        postDelayed({
                            smoothScrollToPosition(allItemCount - 2)
                        }, 50)
                    }
                } else {
                    scrollToPosition(0)
                }
            }
        }
    }

    /**
     * True when the page's list fills at least 4 rows. Example: 10 items in 3 columns gives
     * ceil(3.33) = 4, so true, while 9 items gives 3, so false. A missing list counts as 0.
     */
    fun canShowGuideAnim(dressType: DressType) = ceil((listData[dressType.id - 1]?.size?.toFloat() ?: 0f) / dressType.itemColumnCount) >= 4

    fun setOnItemClickListener(itemClickListener: DressCollectionAdapter.IDressCollectionAdapterItemClickListener?) {
        this.itemClickListener = itemClickListener
    }

    /**
     * The view type from getItemViewType picks the holder. Both holders inflate the same layout
     * and differ only in grid setup.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        val contentView = layoutInflater.inflate(R.layout.include_dress_collection_content, parent, false)
        return if (viewType == DressType.Pendant.id) PagePendantViewHolder(contentView) else PageOtherViewHolder(contentView)
    }

    override fun getItemCount() = initialCount

    /**
     * Payloads are applied in order. An empty list means a full bind.
     */
    override fun onBindViewHolder(holder: PageViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNullOrEmpty()) super.onBindViewHolder(holder, position, payloads) else {
            payloads.forEach {
                when (it) {
                    is Int -> {
                        holder.stateFrameLayout.setState(it)
                        // States 3 and 4 go on to the default payload bind, which calls the
                        // two-argument overload and reloads the lists. Other states only change
                        // the shown state.
                        if (it == 4 || it == 3) super.onBindViewHolder(holder, position, payloads)
                    }
                    is Boolean -> {
                        holder.adapter.clearNewStatus()
                    }
                    is Pair<*, *> -> {
                        // The type of the pair's second value picks the action: Boolean updates an
                        // item's applied flag, and String removes the item with that id.
                        if (it.first is Int && it.second is Boolean) holder.adapter.freshApplyChange(it.first as Int, it.second as Boolean)
                        if (it.first is Int && it.second is String) holder.adapter.removeOverdue(it.first as Int)
                    }
                }
            }
        }
    }

    /**
     * A full bind always uses the state stored in flagList, not one carried by a payload.
     */
    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        holder.bindData(position, flagList[position])
    }

    override fun getItemViewType(position: Int): Int {
        // Only the pendant page gets its own view type, and every other page shares UnDefine's.
        return if (position == DressType.Pendant.id - 1) DressType.Pendant.id else DressType.UnDefine.id
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        attachedRecyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        attachedRecyclerView = null
    }

    inner class PagePendantViewHolder(itemView: View) : PageViewHolder(itemView) {
        init {
            val layoutManager = FixSmoothToTopGridLayoutManager(context, DressType.Pendant.itemColumnCount, RecyclerView.VERTICAL, false)
            // With n pendant columns, positions 0, n+1, 2(n+1) and so on, plus the last two items,
            // span the full row, and the rest take one column each.
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (position % (DressType.Pendant.itemColumnCount + 1) == 0
                        || position == adapter.itemCount - 1
                        || position == adapter.itemCount - 2
                    ) {
                        DressType.Pendant.itemColumnCount
                    } else 1
                }
            }
            recyclerView.layoutManager = layoutManager
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    val adapterPosition = parent.getChildAdapterPosition(view)
                    when {
                        // The last item gets a 40 dp top gap and no side insets. Every other item
                        // gets a 10 dp top gap.
                        adapterPosition == adapter.itemCount - 1 -> {
                            outRect.left = 0
                            outRect.right = 0
                            outRect.top = dp40
                        }
                        else -> {
                            // Full-row items are inset 12.5 dp on both sides, and grid cells get
                            // no side inset.
                            when (adapterPosition % (DressType.Pendant.itemColumnCount + 1)) {
                                0 -> {
                                    outRect.left = dp12point5
                                    outRect.right = dp12point5
                                }
                                else -> {
                                    outRect.left = 0
                                    outRect.right = 0
                                }
                            }
                            outRect.top = dp10
                        }
                    }
                }
            })
            recyclerView.adapter = adapter
        }
    }

    inner class PageOtherViewHolder(itemView: View) : PageViewHolder(itemView) {
        init {
            val layoutManager = FixSmoothToTopGridLayoutManager(context, DressType.UnDefine.itemColumnCount, RecyclerView.VERTICAL, false)
            // Same span rule as the pendant page, using UnDefine's column count.
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (position % (DressType.UnDefine.itemColumnCount + 1) == 0
                        || position == adapter.itemCount - 1
                        || position == adapter.itemCount - 2
                    ) {
                        DressType.UnDefine.itemColumnCount
                    } else 1
                }
            }
            recyclerView.layoutManager = layoutManager
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    val adapterPosition = parent.getChildAdapterPosition(view)
                    when {
                        adapterPosition == adapter.itemCount - 1 -> {
                            outRect.left = 0
                            outRect.right = 0
                            outRect.top = dp40
                        }
                        else -> {
                            // Remainder 1 is inset wide on the left and narrow on the right, and
                            // remainder 2 the reverse, giving a 10 dp gap between them. Any other
                            // remainder leaves the side insets unchanged.
                            when (adapterPosition % (DressType.UnDefine.itemColumnCount + 1)) {
                                0 -> {
                                    outRect.left = dp12point5
                                    outRect.right = dp12point5
                                }
                                1 -> {
                                    outRect.left = dp12point5
                                    outRect.right = dp5
                                }
                                2 -> {
                                    outRect.left = dp5
                                    outRect.right = dp12point5
                                }
                            }
                            outRect.top = dp10
                        }
                    }
                }
            })
            // The adapter already exists here, because the base class init runs before this init
            // block.
            recyclerView.adapter = adapter
        }
    }

    /**
     * Base holder shared by both page kinds. It owns one DressCollectionAdapter per page and
     * reports its scrolling through pagerCallback.
     */
    open inner class PageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val recyclerView: RecyclerView = itemView.findViewById(R.id.dressContentRecyclerView)
        val stateFrameLayout: StateFrameLayout = itemView.findViewById(R.id.state_frame_layout)
        /**
         * Nullable, since the inflated layout may not contain this view.
         */
        private val dressContentPermissionView: View? = itemView.findViewById(R.id.dressContentPermissionView)
        var adapter: DressCollectionAdapter

        open fun bindData(position: Int, @StateFrameLayout.StateRef state: Int) {
            adapter.setShowCreateTime(showCreateTime)
            adapter.isShowLimitTime(isShowLimitTime)
            // Turns the page position back into its type, so the type at values() index position +
            // 1 must have id position + 1.
            adapter.setDressType(DressType.values()[position + 1])
            adapter.setData(listData.get(position) ?: java.util.ArrayList(), timeLimitListData.get(position) ?: java.util.ArrayList())
            stateFrameLayout.setState(state)
            // The tag is what the retry and scroll listeners read to find this page's type. Before
            // the first bind it is null and they do nothing.
            stateFrameLayout.tag = position
            if (isShowDecoration == false) {
                recyclerView.visibility = View.GONE
                dressContentPermissionView?.visibility = View.VISIBLE
            } else {
                recyclerView.visibility = View.VISIBLE
                dressContentPermissionView?.visibility = View.GONE
            }
        }

        /**
         * Runs after the view fields above are found and before the subclass init blocks, which
         * attach this adapter.
         */
        init {
            adapter = DressCollectionAdapter(context)
            adapter.setShowCreateTime(showCreateTime)
            adapter.setOnItemClickListener(itemClickListener)
            // Asks for the page's data again through the callback, using the type taken from the
            // tag.
            stateFrameLayout.resetOnRetryListener {
                (stateFrameLayout.tag as? Int)?.also {
                    pagerCallback?.retryRequestData(DressType.values()[it + 1])
                }
            }
            (recyclerView.itemAnimator)?.apply {
                // All animations are turned off so payload-driven item updates redraw at once
                // without fades.
                addDuration = 0
                changeDuration = 0
                moveDuration = 0
                removeDuration = 0
                (this as SimpleItemAnimator).supportsChangeAnimations = false
            }
            // Fires on every scroll step, so a callback repeats as long as its condition holds.
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    (stateFrameLayout.tag as? Int)?.also { tag ->
                        (recyclerView.layoutManager as? LinearLayoutManager)?.also { layoutManager ->
                            val lastAdapterPosition = layoutManager.findLastVisibleItemPosition()
                            val all = recyclerView.adapter?.itemCount ?: 0
                            // Seeing the second-to-last item already counts as reaching the
                            // bottom, ahead of the canScrollVertically checks.
                            if (lastAdapterPosition == all - 2) {
                                pagerCallback?.onScrolledToBottom(DressType.values()[tag + 1])
                                return
                            }
                        }
                        // The checks run in order: bottom, then top, then direction. Direction is
                        // only reported while the list can still scroll both ways.
                        if (!recyclerView.canScrollVertically(1)) {
                            pagerCallback?.onScrolledToBottom(DressType.values()[tag + 1])
                        } else {
                            if (!recyclerView.canScrollVertically(-1)) {
                                pagerCallback?.onScrolledToTop(DressType.values()[tag + 1])
                            } else {
                                // A positive dy, meaning the content moved toward the end, is
                                // reported as onScrollUp.
                                if (dy > 0) {
                                    pagerCallback?.onScrollUp(DressType.values()[tag + 1])
                                } else if (dy < 0) {
                                    pagerCallback?.onScrollDown(DressType.values()[tag + 1])
                                }
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Receives per-page scroll positions and retry requests, each tagged with the page's dress
     * type.
     */
    interface IDressCollectionPagerCallback {
        fun onScrolledToTop(dressType: DressType)
        fun onScrolledToBottom(dressType: DressType)
        fun onScrollUp(dressType: DressType)
        fun onScrollDown(dressType: DressType)
        fun retryRequestData(dressType: DressType)
    }
}
