/*
 * Lists cache categories, each row showing a name and a formatted size. Tapping a row passes the
 * CacheFileInfo stored in that row's tag to the IActionListener. setData replaces the entries and
 * clearCosplayResourceComplete zeroes one entry's size. Both then call notify from
 * BaseRecyclerViewAdapter with the item count taken before the change.
 */
package com.pelnoren.chunk.controller.adapter.cache

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.cosplay.util.CosPlayConfig
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.cache.CacheFileInfo
import com.pelnoren.party.R

class CacheClearAdapter(val context: Context) : BaseRecyclerViewAdapter<CacheClearAdapter.ViewHolder>() {
    private val layoutInflater = LayoutInflater.from(context)
    /**
     * Owned by the adapter; setData copies the given entries into it.
     */
    private val data = ArrayList<CacheFileInfo>()

    private var actionListener: IActionListener? = null

    fun setData(list: List<CacheFileInfo>) {
        // The count is read before clearing because notify needs the size the view was showing.
        val oldSize = getItemCount()
        data.clear()
        data.addAll(list)
        notify(oldSize)
    }

    /**
     * Stops at the first entry whose first path equals the cosplay file path and skips entries
     * with null paths. The count does not change, so oldSize equals the current size.
     */
    fun clearCosplayResourceComplete() {
        for (bean in data) {
            val oldSize = getItemCount()
            val pathArr = bean.paths ?: continue
            // TextUtils.equals also counts two null values as equal.
            if (TextUtils.equals(CosPlayConfig.getCosPlayFilePath, pathArr[0])) {
                bean.size = 0
                notify(oldSize)
                break
            }
        }
    }

    fun setActionListener(listener: IActionListener) {
        this.actionListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = layoutInflater.inflate(R.layout.cache_clear_item_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The tag holds the entity bound to the row, so the callback gets the entry as it was at bind
     * time, not a position lookup.
     */
    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v != null) {
                (v.tag as? CacheFileInfo)?.let {
                    actionListener?.onCacheItemClick(it)
                }
            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameTv: BaseTextView = itemView.findViewById(R.id.nameTv)
        private val countTv: BaseTextView = itemView.findViewById(R.id.countTv)

        init {
            itemView.setOnClickListener(clickListener)
        }

        fun bindData(cache: CacheFileInfo) {
            itemView.tag = cache
            nameTv.setText(cache.showName)
            // The size is formatted by NumberUtil.fileSizeFormat2, so after
            // clearCosplayResourceComplete the entry shows a zero size once notified.
            countTv.text = NumberUtil.fileSizeFormat2(cache.size)
        }
    }
}
