/*
 * Holds the entry rows of one page in mInfo: setData replaces the rows and addData appends to
 * them. Both methods record the item count before changing mInfo and pass it to
 * LoadMoreAdapter.notify. They also call setLoadMoreCompleted according to whether any entries
 * arrived.
 */
package com.pelnoren.chunk.controller.activity.mood.page.adapter.elastic

import android.view.LayoutInflater
import android.view.ViewGroup

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.model.mood.accompanied.NotationEntity
import com.pelnoren.party.R

class MoodElasticNotationAdapter(var mOnBaseClickListener: OnBaseClickListener) : LoadMoreAdapter<MoodElasticNotationAdapterHolder>() {

    private val mInfo = mutableListOf<NotationEntity>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoodElasticNotationAdapterHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.mood_elastic_script_item_layout, parent, false)
        return MoodElasticNotationAdapterHolder(inflate,mOnBaseClickListener)
    }

    override fun getItemCount(): Int {
        return mInfo.size
    }

    override fun onBindViewHolder(holder: MoodElasticNotationAdapterHolder, position: Int) {
        holder.onBind(mInfo[position])
    }

    /**
     * Example: replacing 3 rows with 5 calls setLoadMoreCompleted(true) and notify(3). A null or
     * empty list clears every row and passes false.
     */
    fun setData(moodScriptDetailEntity: List<NotationEntity>?) {
        val itemCount = itemCount
        mInfo.clear()
        if (moodScriptDetailEntity != null && moodScriptDetailEntity.size>0) {
            mInfo.addAll(moodScriptDetailEntity)
            setLoadMoreCompleted(true)
        } else {
            setLoadMoreCompleted(false)
        }
        notify(itemCount)
    }

    /**
     * An empty or null batch leaves the rows untouched and passes false. A non-empty batch uses
     * the no-argument setLoadMoreCompleted instead.
     */
    fun addData(moodScriptDetailEntity: List<NotationEntity>?) {
        val itemCount = itemCount
        if (moodScriptDetailEntity != null && moodScriptDetailEntity.size>0) {
            mInfo.addAll(moodScriptDetailEntity)
            setLoadMoreCompleted()
        } else {
            setLoadMoreCompleted(false)
        }
        notify(itemCount)
    }

}
