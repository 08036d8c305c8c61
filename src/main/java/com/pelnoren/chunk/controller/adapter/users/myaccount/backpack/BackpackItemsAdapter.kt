/*
 * Keeps a list of backpack items and shows it in a three-column grid, tracking one highlighted row
 * by index and redrawing only the rows that change. Callers load rows with setData, addData or
 * refresh, then move the highlight with updateSelected. refreshDecoration and refreshMemento
 * update a row's count or drop the row when the count reaches zero, keeping the highlighted index
 * aligned. Each holder tags its view with itself, so the shared click listener can pass the bound
 * item to listener, which also hears when the selected item runs out and when no new-item markers
 * remain.
 */
package com.pelnoren.chunk.controller.adapter.users.myaccount.backpack

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.ViewHelper
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.model.user.backpack.BackpackItemDetailEntity
import com.pelnoren.chunk.model.user.backpack.DressDecorationType
import com.pelnoren.party.R

/**
 * 描述　: 背包页面分类页数据
 */
open class BackpackItemsAdapter(context: Context, private val type: String) :
    LoadMoreAdapter<BackpackItemsAdapter.BackpackItemsHolder>() {

    protected open val mData: MutableList<BackpackItemDetailEntity> = mutableListOf()
    /**
     * Index of the highlighted row in mData, or -1 for none. It is stored apart from selectedItem,
     * so every insert or removal must adjust it.
     */
    private var mSelectedPosition = -1
    private val dp4 = DipPxConversion.dip2px(4F)

    var listener: BackpackItemsAdapterListener? = null

    /**
     * One listener is shared by all holders. It reaches the holder through the view tag and
     * ignores taps on a holder that has no bound item.
     */
    private val mClickListener: View.OnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v?.tag?.let {
                if (it is BackpackItemsHolder) {
                    it.mHolderReferenceProduct?.let { product ->
                        listener?.onBackpackItemClicked(product)
                    }
                }
            }
        }
    }

    /**
     * Loaded once per adapter from the app assets and handed to every holder for the count text.
     */
    private val mTypeface: Typeface =
        Typeface.createFromAsset(context.assets, "fonts/Kelson Sans Bold.ttf")

    fun generateLayoutManager(context: Context): RecyclerView.LayoutManager {
        val layoutManager = GridLayoutManager(context, 3)
        // Every position takes one of the three spans, so items fill rows of three.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return 1
            }
        }
        return layoutManager
    }

    open fun setData(data: ArrayList<BackpackItemDetailEntity>?) {
        // The size is read before clearing because itemCount is mData.size; notify receives the
        // size from before the change.
        val previousDataSize = itemCount
        mData.clear()
        if (!data.isNullOrEmpty()) {
            mData.addAll(data)
        }
        notify(previousDataSize)
    }

    open fun addData(newData: ArrayList<BackpackItemDetailEntity>?) {
        val previousDataSize = itemCount
        if (!newData.isNullOrEmpty()) {
            // An empty list takes the whole-list notify path. Otherwise only the appended range is
            // announced: 6 existing rows plus 3 new ones gives notifyItemRangeInserted(6, 3).
            if (mData.isEmpty()) {
                mData.addAll(newData)
                notify(previousDataSize)
            } else {
                mData.addAll(newData)
                notifyItemRangeInserted(mData.size - newData.size, newData.size)
            }
        }
    }

    fun getItem(position: Int): BackpackItemDetailEntity? {
        return mData.getOrNull(position)
    }

    var selectedItem: BackpackItemDetailEntity? = null
        private set

    fun refresh(items: ArrayList<BackpackItemDetailEntity>) {
        // The selection is cleared before the data is replaced, so an old index cannot highlight
        // an unrelated row in the new list.
        selectedItem = null
        mSelectedPosition = -1
        setData(items)
    }

    /**
     * Matches by itemId, not by reference, so a copy with the same id still selects its row.
     * Selecting a row also clears its new marker.
     */
    fun updateSelected(itemDetail: BackpackItemDetailEntity?) {
        selectedItem = itemDetail
        val previousPosition = mSelectedPosition
        mSelectedPosition = -1
        if (itemDetail == null || mData.isEmpty()) {
            // With no item or an empty list, the only work is redrawing the row that was
            // highlighted before.
            if (previousPosition >= 0) notifyItemChanged(previousPosition)
            return
        }
        val itemCount = itemCount
        for (i in 0 until itemCount) {
            val temp = getItem(i)
            if (temp != null && itemDetail.itemId == temp.itemId) {
                mSelectedPosition = i
                temp.isNew = false
                break
            }
        }
        // Rows are redrawn only when the index moves. Moving from 2 to 5 refreshes rows 5 and 2,
        // and reselecting 5 refreshes nothing.
        if (previousPosition != mSelectedPosition) {
            if (mSelectedPosition >= 0) {
                notifyItemChanged(mSelectedPosition)
            }
            if (previousPosition >= 0) {
                notifyItemChanged(previousPosition)
            }
        }
        // Runs for every non-null item on a non-empty list, even when no row matched, so listener
        // may be told more than once.
        if (mData.find { it.isNew } == null) {
            listener?.onBackpackItemRemindClear()
        }
    }

    fun clearAllRemind() {
        val itemCount = itemCount
        mData.forEach {
            it.isNew = false
        }
        notify(itemCount)
    }

    /**
     * Acts on the first row with the same itemId. A positive num copies the new count into that
     * row; zero or less removes it, and if it was selected, listener is told first and the
     * selection is cleared.
     */
    fun refreshDecoration(detailEntity: BackpackItemDetailEntity) {
        var flag = -1
        var index = -1
        for ((i, itemDetail) in mData.withIndex()) {
            if (itemDetail.itemId != detailEntity.itemId) continue
            if (detailEntity.num > 0) {
                itemDetail.num = detailEntity.num
                index = i
            } else {
                flag = i
                if (flag == mSelectedPosition) {
                    listener?.onItemNumZero()
                    mSelectedPosition = -1
                }
            }
            break
        }
        if (index != -1) {//物品刷新
            notifyItemChanged(index)
        } else {//物品删除
            if (flag != -1) {
                // Removal before the selected index shifts mSelectedPosition back by one row.
                if (flag < mSelectedPosition) mSelectedPosition--
                mData.removeAt(flag)
                notifyItemRemoved(flag)
            }
        }
    }

    /**
     * Scans the whole list without stopping, so with duplicate ids the last match wins. Returns
     * null when no row matches.
     */
    fun getMementoItem(itemId: String): BackpackItemDetailEntity? {
        var mementoItem: BackpackItemDetailEntity? = null
        mData.forEach {
            if (it.itemId == itemId) {
                mementoItem = it
            }
        }
        return mementoItem
    }

    /**
     * Uses the same update-or-remove steps as refreshDecoration, keyed by a raw itemId and count.
     */
    fun refreshMemento(itemId: String, mementoNum: Int) {
        var flag = -1
        var index = -1
        for ((i, itemDetail) in mData.withIndex()) {
            if (itemDetail.itemId != itemId) continue
            if (mementoNum > 0) {
                itemDetail.num = mementoNum
                index = i
            } else {
                flag = i
                if (flag == mSelectedPosition) {
                    listener?.onItemNumZero()
                    mSelectedPosition = -1
                }
            }
            break
        }
        if (index != -1) {//物品刷新
            notifyItemChanged(index)
        } else {//物品删除
            if (flag != -1) {
                // With row 4 selected, removing row 1 moves the selection to 3. Removing a later
                // row leaves it unchanged.
                if (flag < mSelectedPosition) mSelectedPosition--
                mData.removeAt(flag)
                notifyItemRemoved(flag)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BackpackItemsHolder {
        return BackpackItemsHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_backpack_item, parent, false),
            mTypeface,
            mClickListener,
            type
        )
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: BackpackItemsHolder, position: Int) {
        val item = getItem(position)
        // The highlight is decided by index alone, so mSelectedPosition must stay in step with
        // mData.
        holder.bind(item, mSelectedPosition == position)
    }

    open class AbsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal open fun bind(item: BackpackItemDetailEntity?, isSelected: Boolean) {}
    }

    inner class BackpackItemsHolder(
        itemView: View,
        typeface: Typeface?,
        clickListener: View.OnClickListener,
        type: String,
    ) : AbsHolder(itemView) {
        /**
         * The item bound last, read by the shared click listener. It is null before the first bind
         * and for positions outside the list.
         */
        internal var mHolderReferenceProduct: BackpackItemDetailEntity? = null
        private val itemBackpackItem_v_selected: View =
            itemView.findViewById(R.id.itemBackpackItem_v_selected)
        private val itemBackpackItem_iv_itemIcon: ImageView =
            itemView.findViewById(R.id.itemBackpackItem_iv_itemIcon)
        private val itemBackpackItem_tv_itemCount: TextView =
            itemView.findViewById(R.id.itemBackpackItem_tv_itemCount)
        private val itemBackpackItem_v_background: View =
            itemView.findViewById(R.id.itemBackpackItem_v_background)
        private var decorationType: BaseTextView = itemView.findViewById(R.id.decorationType)
        private var limitTimeFlag: BaseTextView = itemView.findViewById(R.id.limitTimeFlag)
        private var nameTv: BaseTextView = itemView.findViewById(R.id.nameTv)
        private var itemNew: View = itemView.findViewById(R.id.itemNew)

        init {
            // The tag points back to this holder, and the adapter's click listener depends on it.
            itemView.tag = this
            itemView.setOnClickListener(clickListener)
            if (typeface != null) {
                itemBackpackItem_tv_itemCount.typeface = typeface
            }
            // The icon size is fixed per adapter: 70dp for the decoration and memento categories,
            // 50dp for the rest.
            val itemIconSize =
                if (type == "decoration" || type == "memento") DipPxConversion.dip2px(
                    70F
                ) else DipPxConversion.dip2px(50F)
            itemBackpackItem_iv_itemIcon.layoutParams.width = itemIconSize
            itemBackpackItem_iv_itemIcon.layoutParams.height = itemIconSize
        }

        override fun bind(item: BackpackItemDetailEntity?, isSelected: Boolean) {
            mHolderReferenceProduct = item
            // The highlight and new marker are set before the null check, so a recycled view bound
            // to a missing item still gets them reset.
            itemBackpackItem_v_selected.visibility = if (isSelected) View.VISIBLE else View.GONE
            itemNew.visibility = if (item?.isNew == true) View.VISIBLE else View.GONE
            if (item == null) {
                return
            }
            itemBackpackItem_tv_itemCount.text =
                NumberUtil.formatNumber(itemBackpackItem_tv_itemCount.context, item.num)
            // Memento rows take the background colour from mementoInfo and get 4dp rounded
            // corners. Other rows use the shared background drawable.
            if (item.type == "memento") {
                item.mementoInfo?.let {
                    itemBackpackItem_v_background.setBackgroundColor(it.background)
                }
                ImageLoader.ins().displayImage(
                    item.getIconNormalUrl(),
                    itemBackpackItem_iv_itemIcon
                )
                ViewHelper.setViewOutline(itemBackpackItem_v_background, dp4, 0)
            } else {
                itemBackpackItem_v_background.setBackgroundResource(R.drawable.me_backpack_item_background)
                ImageLoader.ins()
                    .displayImage(item.getIconNormalUrl(), itemBackpackItem_iv_itemIcon)
            }
            // Decoration items show a type label when DressDecorationType gives a nonzero string
            // id, plus a limited-time label with the day count. Items without decorationInfo hide
            // both labels.
            item.decorationInfo?.let {
                decorationType.visibility = View.VISIBLE
                val stringId = DressDecorationType.typeStringIdByType(it.type)
                if (stringId != 0) {
                    decorationType.setText(stringId)
                } else {
                    decorationType.visibility = View.GONE
                }
                limitTimeFlag.visibility = View.VISIBLE
                limitTimeFlag.text =
                    limitTimeFlag.context.getString(R.string.limit_time_day2, it.day)
            } ?: let {
                decorationType.visibility = View.GONE
                limitTimeFlag.visibility = View.GONE
            }
            nameTv.text = item.name
        }

    }
}
