/*
 * Shows one user's battle records in a RecyclerView: a header bound to the user's counter, a title
 * row, one card per record, and a final footer, or an empty-state item when there are no records.
 * refresh replaces both data sources and append adds a page; each compares the item count before
 * and after to choose its range notifications. Click listeners shared by all holders read the
 * holder from the clicked view's tag and forward the event to listener. The empty item's height is
 * the RecyclerView's inner height minus the header and title heights, and it is updated whenever
 * any of those three values is reported as changed.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.sharkbite

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.model.voicechat.sharkbite.SharkBiteCounterEntity
import com.pelnoren.chunk.model.voicechat.sharkbite.record.SharkBiteRecordEntity
import com.pelnoren.party.R
import java.lang.ref.WeakReference

/**
 * 鲨了个鱼相关
 * 大厅页面对战记录适配器
 */
class SharkBiteHomeRecordAdapter : LoadMoreAdapter<SharkBiteHomeRecordHolder>() {
    /**
     * When null, getItemCount adds none of the three fixed items, whatever the records hold.
     */
    private var _selfCounter: SharkBiteCounterEntity? = null
    private var _records: ArrayList<SharkBiteRecordEntity>? = null

    private var TYPE_HEADER: Int = 0
    private val TYPE_RECORD_TITLE: Int = 1
    private val TYPE_RECORD_CARD: Int = 2
    private val TYPE_FOOTER: Int = 3
    private val TYPE_EMPTY: Int = 4


    var listener: SharkBiteHomeRecordAdapterListener? = null

    /**
     * Built once on first use from the default head drawable and shared by every card holder.
     */
    private val _avatarOptions: DisplayImageOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.public_default_head).build()
    }

    /**
     * Shared by the header and player avatars; the clicked view's tag must hold its holder, or the
     * click is dropped. A player click passes only the userId and a null user.
     */
    private val _avatarClickListener: OnBaseClickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                val holder = v?.tag
                if (holder is SharkBiteHomeRecordHeaderHolder) {
                    listener?.onSelfAvatarClicked()
                } else if (holder is SharkBiteHomeRecordCardHolder.PlayerHolder) {
                    holder.bindingDetail?.user?.let {
                        listener?.onUserAvatarClicked(it.userId, null)
                    }
                }
            }
        }
    }

    /**
     * Fires only for card holders that have a bound record; a card without a record drops the
     * click.
     */
    private val _itemClickedListener: OnBaseClickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                val holder = v?.tag
                if (holder is SharkBiteHomeRecordCardHolder) {
                    holder._bindingRecord?.let {
                        listener?.onRecordClicked(it)
                    }
                }
            }
        }
    }

    /**
     * 刷新
     *
     * @param counter 用户数据
     * @param records 用户战绩
     */
    fun refresh(counter: SharkBiteCounterEntity?, records: ArrayList<SharkBiteRecordEntity>?) {
        // Compares item counts before and after swapping the data. For example, 7 to 9 marks 0–6
        // changed and inserts 7–8, while 9 to 4 marks 0–3 changed and removes 4–8.
        val oldItemCount = itemCount
        _selfCounter = counter
        _records = records
        val newItemCount = itemCount

        // Going from or to zero items uses a single insert or remove instead of change
        // notifications.
        if (oldItemCount == 0) {
            if (newItemCount != 0) {
                notifyItemRangeInserted(0, newItemCount)
            }
        } else if (newItemCount == 0) {
            notifyItemRangeRemoved(0, oldItemCount)
        } else if (newItemCount > oldItemCount) {
            notifyItemRangeChanged(0, oldItemCount)
            notifyItemRangeInserted(oldItemCount, newItemCount - oldItemCount)
        } else {
            notifyItemRangeChanged(0, newItemCount)
            // Equal counts skip the removal, so only the change notification is sent.
            if (oldItemCount - newItemCount > 0) {
                notifyItemRangeRemoved(newItemCount, oldItemCount - newItemCount)
            }
        }
    }

    /**
     * 翻页
     *
     * @param records 用户战绩
     */
    fun append(records: ArrayList<SharkBiteRecordEntity>?) {
        // Null or empty input leaves the data alone and notifies a zero-length range; for example,
        // 7 items plus 3 new records inserts positions 7–9.
        val oldItemCount = itemCount

        if (!records.isNullOrEmpty()) {
            if (_records != null) {
                // Mutates in place the list object that refresh or an earlier append stored.
                _records?.addAll(records)
            } else {
                _records = records
            }
        }

        val newItemCount = itemCount

        notifyItemRangeInserted(oldItemCount, newItemCount - oldItemCount)
    }

    /**
     * Returns null when the records are null or empty.
     */
    fun getLastRecord(): SharkBiteRecordEntity? {
        return _records?.lastOrNull()
    }

    /**
     * A missing list or an out-of-range index gives null instead of throwing.
     */
    fun getRecordByDataPosition(dataPosition: Int): SharkBiteRecordEntity? {
        return _records?.getOrNull(dataPosition)
    }

    /**
     * Adapter position 2 maps to record 0; the trailing footer position maps past the end and
     * yields null.
     */
    fun getRecordByAdapterPosition(adapterPosition: Int): SharkBiteRecordEntity? {
        // the header and the title come before the records
        return getRecordByDataPosition(adapterPosition - 2)
    }

    /**
     * With a counter and 4 records: 0 is the header, 1 the title, 2–5 cards and 6 the footer; with
     * no records: 0 header, 1 title, 2 empty.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> {
                TYPE_HEADER
            }
            1 -> {
                TYPE_RECORD_TITLE
            }
            else -> {
                if (position == itemCount - 1) {
                    if (_records.isNullOrEmpty()) TYPE_EMPTY else TYPE_FOOTER
                } else {
                    TYPE_RECORD_CARD
                }
            }
        }
    }

    /**
     * Unknown view types fall through to the card layout. Header and title holders receive this
     * adapter, and cards get the shared image options and listeners.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SharkBiteHomeRecordHolder {
        return when (viewType) {
            TYPE_HEADER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_shark_bite_home_record_header, parent, false)
                SharkBiteHomeRecordHeaderHolder(this, view, _avatarClickListener)
            }
            TYPE_RECORD_TITLE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_shark_bite_home_record_title, parent, false)
                SharkBiteHomeRecordTitleHolder(this, view)
            }
            TYPE_FOOTER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_shark_bite_home_record_footer, parent, false)
                SharkBiteHomeRecordFooterHolder(view)
            }
            TYPE_EMPTY -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_shark_bite_home_record_empty, parent, false)
                SharkBiteHomeRecordEmptyHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_shark_bite_home_record_card, parent, false)
                SharkBiteHomeRecordCardHolder(view, _avatarOptions, _avatarClickListener, _itemClickedListener)
            }
        }
    }

    /**
     * A counter with 4 records gives 3 + 4 = 7; a null counter contributes no fixed items.
     */
    override fun getItemCount(): Int {
        // header, title and the trailing footer or empty item
        return (if (_selfCounter != null) {
            3
        } else {
            0
        }) + (_records?.size ?: 0)
    }

    /**
     * Title and footer holders get no data here. The empty item gets the space left below the
     * header and title, e.g. 1750 - (400 + 80) = 1270.
     */
    override fun onBindViewHolder(holder: SharkBiteHomeRecordHolder, position: Int) {
        if (holder is SharkBiteHomeRecordHeaderHolder) {
            holder.bind(_selfCounter)
        } else if (holder is SharkBiteHomeRecordCardHolder) {
            holder.bind(getRecordByAdapterPosition(position))
        } else if (holder is SharkBiteHomeRecordEmptyHolder) {
            holder.bind(_curRecyclerViewHeight - (_curHeaderHeight + _curTitleHeight))
        }
    }

    /**
     * Heights start at 0 until reported, and only the latest values are kept.
     */
    private var _curRecyclerViewHeight: Int = 0
    private var _curHeaderHeight: Int = 0
    private var _curTitleHeight: Int = 0

    /**
     * Held weakly so the adapter does not keep the RecyclerView alive; cleared on detach.
     */
    private var _bindingRecyclerView: WeakReference<RecyclerView>? = null

    /**
     * Inner height is the new bounds minus vertical padding; for example, bottom 1900, top 100,
     * padding 20 and 30 gives 1750. Layout changes of any other view are ignored.
     */
    private val _recyclerViewLayoutChangeListener: View.OnLayoutChangeListener by lazy {
        object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                if (v != null && v == _bindingRecyclerView?.get()) {
                    v as RecyclerView
                    processRecyclerViewHeightChanged(bottom - top - v.paddingTop - v.paddingBottom)
                }
            }
        }
    }

    /**
     * Seeds the height from the current size, then listens for later layout changes.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        processRecyclerViewHeightChanged(recyclerView.height - recyclerView.paddingTop - recyclerView.paddingBottom)
        recyclerView.addOnLayoutChangeListener(_recyclerViewLayoutChangeListener)
        _bindingRecyclerView = WeakReference(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        recyclerView.removeOnLayoutChangeListener(_recyclerViewLayoutChangeListener)
        _bindingRecyclerView = null
    }

    /**
     * Each of these three setters acts only on a real change, then resizes the visible empty item.
     */
    internal fun processRecyclerViewHeightChanged(height: Int) {
        if (_curRecyclerViewHeight != height) {
            _curRecyclerViewHeight = height
            updateEmptyAreaHeight()
        }
    }

    internal fun processHeaderHeightChanged(height: Int) {
        if (_curHeaderHeight != height) {
            _curHeaderHeight = height
            updateEmptyAreaHeight()
        }
    }

    internal fun processTitleHeightChanged(height: Int) {
        if (_curTitleHeight != height) {
            _curTitleHeight = height
            updateEmptyAreaHeight()
        }
    }

    /**
     * Rebinds the empty item directly without notifying. It does nothing when the RecyclerView is
     * gone, when there are records, or when the last position has no empty holder attached; in
     * that case onBindViewHolder applies the stored heights later.
     */
    private fun updateEmptyAreaHeight() {
        _bindingRecyclerView?.get()?.let {
            val itemCount = itemCount
            if (itemCount > 0 && _records.isNullOrEmpty()) {
                val holder = it.findViewHolderForAdapterPosition(itemCount - 1)
                if (holder is SharkBiteHomeRecordEmptyHolder) {
                    holder.bind(_curRecyclerViewHeight - (_curHeaderHeight + _curTitleHeight))
                }
            }
        }
    }

}
