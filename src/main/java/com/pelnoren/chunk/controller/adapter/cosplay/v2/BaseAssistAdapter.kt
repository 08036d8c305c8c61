/*
 * Backs a RecyclerView of dress items. It owns the item list, the row binding and the row
 * gestures, and leaves view-holder creation to subclasses. setData, clear and
 * onCurrentDressChanged change state and then call notify with the item count taken before the
 * change, while onNewItemChanged refreshes a single row in place. bindData stores each row's
 * DressItemInfo as the tag of its border view, and the shared listeners read that tag to report
 * the item to actionListener.
 */
package com.pelnoren.chunk.controller.adapter.cosplay.v2

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.OnBaseLongClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.AssistLevelUtil
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.cosplay.v2.IBaseAssistListActionListener
import com.pelnoren.chunk.model.cosplay.DressItemInfo
import com.pelnoren.party.R

import java.util.ArrayList
import java.util.Locale

abstract class BaseAssistAdapter(context: Context, protected val actionListener: IBaseAssistListActionListener) : BaseRecyclerViewAdapter<BaseAssistAdapter.BaseAssistViewHolder>(), IOnCurrentDressChangeListener {
    protected val layoutInflater: LayoutInflater
    private val options: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.dress_loading_bg).build()
    protected val dressItems: MutableList<DressItemInfo> = ArrayList()
    /**
     * Consumes every long press on a non-null view, even when its tag is not a DressItemInfo, so
     * no click follows it; only a DressItemInfo tag is reported.
     */
    private val longClickListener = object : OnBaseLongClickListener() {
        override fun onLongClick(v: View?): Boolean {
            if (v != null) {
                val tag = v.tag
                if (tag is DressItemInfo) {
                    actionListener.onAssistLongTouch(tag)
                }
                return true
            } else
                return super.onLongClick(v)
        }
    }
    /**
     * Returns false so the view still handles the event and its click and long-click listeners
     * keep working; it only reports the end of a touch, which pairs with the long-press report.
     */
    private val onTouchListener = View.OnTouchListener { _, event ->
        if (event != null && (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL)) {
            actionListener.onAssistLongTouchCancel()
        }
        false
    }
    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v != null) {
                val tag = v.tag
                if (tag is DressItemInfo) {
                    actionListener.onAttireClick(tag)
                }
            }
        }
    }
    /**
     * Items worn now, keyed by itemId; a row is highlighted when its itemId has an entry. It stays
     * null, meaning no highlight, until onCurrentDressChanged first runs.
     */
    private var currentDressList: SparseArray<DressItemInfo>? = null

    init {
        layoutInflater = LayoutInflater.from(context)

    }

    override fun onBindViewHolder(holder: BaseAssistViewHolder, position: Int) {
        holder.bindData(dressItems[position])
    }

    override fun getItemCount(): Int {
        return dressItems.size
    }

    /**
     * Example: with 0 items shown and an empty list given, no refresh happens; with 3 items shown
     * and an empty list given, notify(3) is called.
     */
    open fun setData(assistList: List<DressItemInfo>) {
        val oldSize = itemCount
        // Refresh only when the old or the new list has content
        var realChanged = !CollectionUtils.isEmpty(dressItems)
        dressItems.clear()
        if (!CollectionUtils.isEmpty(assistList)) {
            dressItems.addAll(assistList)
            realChanged = true
        }
        if (realChanged) {
            notify(oldSize)
        }
    }

    /**
     * Keeps the map by reference, so later edits to that same map appear only on the next refresh.
     */
    override fun onCurrentDressChanged(dressItem: SparseArray<DressItemInfo>) {
        val oldSize = itemCount
        this.currentDressList = dressItem
        notify(oldSize)
    }

    /**
     * Only the first row with a matching itemId gets the new-acquired flag copied onto its stored
     * item, and only that row is refreshed; an unknown itemId changes nothing.
     */
    @Synchronized
    fun onNewItemChanged(dressItemInfo: DressItemInfo) {
        var position = -1
        for (i in dressItems.indices) {
            val info = dressItems[i]
            if (info.itemId == dressItemInfo.itemId) {
                info.setIsNewAcquired(dressItemInfo.isNewAcquired)
                position = i
                break
            }
        }
        if (position != -1) {
            notifyItemChanged(position)
        }
    }

    /**
     * Calls notify even when the list was already empty, unlike setData.
     */
    fun clear() {
        val oldSize = itemCount
        dressItems.clear()
        notify(oldSize)
    }

    /**
     * Views are nullable, so a subclass layout may leave any of them out and binding skips that
     * view.
     */
    open inner class BaseAssistViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        protected val borderLayout: View?
        protected val levelIv: ImageView?
        protected val image: ImageView?
        protected val name: BaseTextView?
        open fun bindData(dressInfo: DressItemInfo) {
            val level: String = dressInfo.level.toUpperCase(Locale.getDefault())
            val current = currentDressList?.get(dressInfo.itemId)
            if (current != null) {
                borderLayout?.setBackgroundResource(R.drawable.avatar_change_select)
            } else {
                // A recycled row must lose its old highlight, so the background is cleared
                // explicitly rather than left alone.
                borderLayout?.setBackgroundColor(0)
            }
            // An empty level clears whatever icon the recycled view last showed.
            if (!TextUtils.isEmpty(level)) {
                levelIv?.setImageResource(AssistLevelUtil.getLevelResId(level))
            } else {
                levelIv?.setImageDrawable(null)
            }
            ImageLoader.ins().displayImage(dressInfo.getThumbnailUrl(), image, options)
            name?.setText(dressInfo.name)
            // Swapping the tag on each bind lets the listeners attached in init act on this row's
            // current item rather than the item bound before recycling.
            borderLayout?.tag = dressInfo
        }

        init {
            borderLayout = itemView.findViewById(R.id.border_layout)
            levelIv = itemView.findViewById(R.id.level)
            image = itemView.findViewById(com.net.ping.R.id.image)
            name = itemView.findViewById(R.id.name)
            // Listeners are attached once per holder.
            if (borderLayout != null) {
                borderLayout.setOnClickListener(clickListener)
                borderLayout.setOnLongClickListener(longClickListener)
                borderLayout.setOnTouchListener(onTouchListener)
            }
        }
    }
}
