/*
 * Lists cache entries, each row showing a name, a formatted size and a checkbox drawn from the
 * entry's isSelected flag. Each row's tag holds its position. A tap looks up the entry at that
 * index in data and passes it to the IActionListener. This adapter never changes the selection
 * flag; setData replaces the entries and calls notify from BaseRecyclerViewAdapter with the
 * previous item count.
 */
package com.pelnoren.chunk.controller.adapter.cache

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.cache.CacheFileInfo
import com.pelnoren.party.R

class OtherCacheAdapter(val context: Context) : BaseRecyclerViewAdapter<OtherCacheAdapter.ViewHolder>() {
    private val layoutInflater = LayoutInflater.from(context)
    private val data = ArrayList<CacheFileInfo>()

    private var actionListener: IActionListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = layoutInflater.inflate(R.layout.other_cache_item_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // data is a non-null val, so this block always runs; the safe call has no effect.
        data?.let {
            holder.bindData(it[position], position)
        }
    }

    override fun getItemCount(): Int {
        // data is never null, so this always returns the list size.
        return data?.size ?: 0
    }

    fun setData(list: ArrayList<CacheFileInfo>?) {
        // The count is taken before clearing because notify needs the size the view was showing.
        val oldSize = getItemCount()
        data.clear()
        // A null list leaves the rows empty rather than keeping the old ones.
        list?.let { data.addAll(it) }
        notify(oldSize)
    }

    fun setActionListener(listener: IActionListener) {
        this.actionListener = listener
    }

    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v != null) {
                (v.tag as? Int)?.let {
                    // The index comes from the tag written at bind time, so this reads whatever
                    // entry currently sits at that index.
                    val cacheFileInfo = data?.get(it)
                    actionListener?.onCacheItemClick(cacheFileInfo)
                }
            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameTv: BaseTextView = itemView.findViewById(R.id.nameTv)
        private val countTv: BaseTextView = itemView.findViewById(R.id.countTv)
        private val checkIv: AppCompatImageView = itemView.findViewById(R.id.checkIv)

        init {
            itemView.setOnClickListener(clickListener)
        }

        fun bindData(cache: CacheFileInfo, position: Int) {
            // Unlike CacheClearAdapter, the tag stores the position rather than the entity.
            itemView.tag = position
            nameTv.setText(cache.showName)
            countTv.text = NumberUtil.fileSizeFormat2(cache.size)
            // Redrawn on every bind, so a changed isSelected shows only after the row is notified
            // again.
            checkIv.setImageResource(
                if (cache.isSelected)
                    R.drawable.checkbox_circle_selected
                else
                    R.drawable.checkbox_circle_default
            )
        }
    }
}
