/*
 * Backs one category page's script rows on top of LoadMoreAdapter: setData replaces the rows and
 * sets whether more can load, and addData appends a further page.
 */
package com.pelnoren.chunk.controller.activity.mood.page.adapter.sing

import android.view.LayoutInflater
import android.view.ViewGroup
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntityV2
import com.pelnoren.party.R

class MoodSingScriptAdapter(var mOnBaseClickListener: OnBaseClickListener) : LoadMoreAdapter<MoodSingScriptAdapterHolder>() {
    private var mInfo: MutableList<MoodScriptDetailEntityV2> = ArrayList()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoodSingScriptAdapterHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.mood_sing_script_item_layout, parent, false)
        return MoodSingScriptAdapterHolder(view, mOnBaseClickListener)
    }

    override fun getItemCount(): Int {
        return mInfo.size
    }

    override fun onBindViewHolder(holder: MoodSingScriptAdapterHolder, position: Int) {
        holder.onBind(mInfo[position])
    }

    fun setData(moodScriptDetailEntity: MutableList<MoodScriptDetailEntityV2>?) {
        // The size from before the clear is what notify receives, alongside the new contents.
        val count = itemCount
        mInfo.clear()
        // A null or empty page marks load more as finished with nothing left; any data marks it as
        // able to load more.
        if (moodScriptDetailEntity.isNullOrEmpty()) {
            setLoadMoreCompleted(false)
        } else {
            mInfo.addAll(moodScriptDetailEntity)
            setLoadMoreCompleted(true)
        }
        notify(count)
    }

    fun addData(moodScriptDetailEntity: MutableList<MoodScriptDetailEntityV2>?) {
        // Null or empty input is ignored and nothing is notified; otherwise notify gets the size
        // before the append, so 10 rows plus 5 new ones gives notify(10).
        if (!moodScriptDetailEntity.isNullOrEmpty()) {
            val itemCount = itemCount
            mInfo.addAll(moodScriptDetailEntity)
            notify(itemCount)
        }
    }

}
