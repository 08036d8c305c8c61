/*
 * Shows online album items and supports drag reordering driven by ItemTouchHelperCallback. During
 * a drag, onItemSwap only moves rows on screen with notifyItemMoved; mInfo keeps its original
 * order. onItemDraggingFinished commits a single move into mInfo and reports it to the listener.
 * The calls must come in the order onItemDraggingStarted, then onItemSwap any number of times,
 * then onItemDraggingFinished. notify(Boolean) sets a flag that is passed to every bind, and check
 * and click events are forwarded to OnLineChoiceClickListener.
 */
package com.pelnoren.chunk.controller.album.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.ItemTouchHelper
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.album.adapter.holder.OnLineAlbumViewHolder
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity
import com.pelnoren.chunk.controller.album.listener.OnLineChoiceClickListener
import com.pelnoren.party.R

class OnLineAlbumAdapter(val helper: ItemTouchHelper, var listener: OnLineChoiceClickListener) : BaseRecyclerViewAdapter<OnLineAlbumViewHolder>() {

    private val mInfo = ArrayList<LocalAlbumEntity>()
    private val options: DisplayImageOptions
    private var needShowBox = false

    init {
        // Unlike the local adapters, disk caching is enabled here.
        options = LoadImageUtils.getBuilder(R.drawable.me_album_damage)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .setDuplicateLoadUriToDisplay(false)
            .build()

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnLineAlbumViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.line_albun_item_layout, parent, false)
        return OnLineAlbumViewHolder(v)
    }

    override fun getItemCount(): Int {
        return mInfo.size
    }

    /**
     * Returns null for any index outside 0 until size, including the -1 used as the "no drag"
     * marker.
     */
    fun getItem(position: Int): LocalAlbumEntity? {
        return if (position < 0 || mInfo.size <= position) {
            null
        } else mInfo[position]
    }

    /**
     * 绑定ViewHolder内容
     */
    override fun onBindViewHolder(holder: OnLineAlbumViewHolder, position:Int) {
        val item = getItem(position)
        // A position with no backing item is left unbound.
        if (item != null) {
            holder.onBind(item, position, needShowBox, options, mOnCheckedChangeListener, mOnBaseClickListener)
        }
    }

    // 拖动开始位置与目标位置
    private var draggingItemStartPosition = -1
    /**
     * -1 marks that no drag has moved yet, and onItemDraggingFinished treats it as nothing to
     * commit.
     */
    private var draggingItemTargetPosition = -1
    // 拖动目标位置的前一个item
    private var targetPositionPreviousItem : LocalAlbumEntity? = null
    // 拖动过程中原来的item
    private var draggingItem : LocalAlbumEntity? = null
    /**
     * @param position 拖动开始的position
     * 在拖动过程中，拖动的item的原来的位置
     */
    fun onItemDraggingStarted(position : Int) {
        // Stores the item itself so the later commit can find it even though the on-screen
        // positions have changed.
        draggingItem = getItem(position)
        draggingItemStartPosition = position
    }

    /**
     * @param fromPosition 初始位置
     * @param toPosition 目的位置
     * 在拖动过程中，在原item所跟随手势移动过程中经过的位置的item与原item进行位置交换（仅交换position值）
     */
    fun onItemSwap(fromPosition: Int, toPosition: Int) {
        if (fromPosition == toPosition) return
        // Because mInfo is unchanged during a drag, indices refer to the original order. Dragging
        // up from 5 to 2 looks up item 1, the one the dragged item will follow. Dragging down from
        // 1 to 4 looks up item 4. Dragging up to 0 gives -1, and therefore null, meaning there is
        // no previous item.
        val targetPosition: Int = if (draggingItemStartPosition > toPosition) {
            toPosition - 1
        } else {
            toPosition
        }
        targetPositionPreviousItem = getItem(targetPosition)
        // Only the latest destination is kept; the final commit uses it directly.
        draggingItemTargetPosition = toPosition
        // Only the rows on screen move here; the data list is not changed.
        notifyItemMoved(fromPosition, toPosition)
    }

    /**
     * 在拖动过程中，结束时的原item所在位置
     */
    fun onItemDraggingFinished() {
        // Each field is reset before any check, so the next drag starts clean even when this call
        // returns early.
        val draggingItem = this.draggingItem
        this.draggingItem = null
        val targetPositionPreviousItem = this.targetPositionPreviousItem
        this.targetPositionPreviousItem = null
        val draggingItemStartPosition = this.draggingItemStartPosition
        this.draggingItemStartPosition = -1
        val draggingItemTargetPosition = this.draggingItemTargetPosition
        this.draggingItemTargetPosition = -1

        // Skips the commit when the item did not move, when no start or swap was recorded, or when
        // the dragged item equals the one it would follow.
        if (draggingItemStartPosition == draggingItemTargetPosition || draggingItemStartPosition < 0 || draggingItemTargetPosition < 0 || draggingItem == null || draggingItem == targetPositionPreviousItem) {
            return
        }
        //在模型中拖动,更改数据
        try {
            // remove takes out the first equal entry, and add inserts it at the target. For
            // [A,B,C,D] with A moved from 0 to 2, the list becomes [B,C,A,D], which matches what
            // the screen showed.
            mInfo.remove(draggingItem)
            mInfo.add(draggingItemTargetPosition, draggingItem)
            notify(itemCount)
        } catch (e: Exception) {
        } finally {
            // Running in finally means the listener is notified even if the commit throws; the
            // previous item is null when the drop was at the top.
            listener.onItemSwapped(draggingItem, targetPositionPreviousItem)
            listener.onUpdateSort(mInfo)
        }
    }

    /**
     * 设置数据
     */
    fun setData(info: ArrayList<LocalAlbumEntity>?) {
        // A null or empty argument clears the adapter.
        val oldItemCount = itemCount
        this.mInfo.clear()
        if (info != null && info.size > 0) {
            this.mInfo.addAll(info)
        }
        notify(oldItemCount)
    }

    /**
     * Stores the flag and calls the base notify with the current count, so rows rebound after this
     * call receive the new value.
     */
    fun notify(b: Boolean) {
        needShowBox = b
        notify(itemCount)
    }

    private var mOnCheckedChangeListener: CompoundButton.OnCheckedChangeListener =
        CompoundButton.OnCheckedChangeListener { view, isChecked ->
            val chunkTag = view.getTag(R.id.tag_0)
            // tag_0 must hold the Int position and tag_1 the entity; a change on a view missing
            // either is ignored.
            val chunkTaf2 = view.getTag(R.id.tag_1)
            if (chunkTag is Int && chunkTaf2 is LocalAlbumEntity){
                listener.choice(chunkTaf2, chunkTag, isChecked)
            }
        }
    private var mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener(){
        override fun onBaseClick(v: View?) {
            // Only views whose tag is an Int position reach onClickItem.
            val chunkTag = v?.tag
            if (chunkTag is Int){
                listener.onClickItem(chunkTag)
            }
        }

    }
}
