/*
 * Backs a RecyclerView list of mood rank rows. setData copies a caller's list into mData. Each row
 * is inflated from item_mood_rank_dialog_view, and its holder fills in an icon, a title and a
 * number. The adapter keeps its own copy, so later changes to the caller's list only reach the
 * rows when setData is called again.
 */
package com.pelnoren.chunk.controller.adapter.mood.rank

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.home.mood.MoodRankEntity
import com.pelnoren.party.R

class MoodRankDialogAdapter : BaseRecyclerViewAdapter<MoodRankDialogAdapter.MoodRankDialogViewHolder>() {

    private val mData = ArrayList<MoodRankEntity>()

    /**
     * A null list is ignored and the current rows stay. Otherwise start is read before clearing,
     * so notify receives the old row count: replacing 3 old rows with 5 new ones passes start = 3.
     */
    fun setData(data: List<MoodRankEntity>?) {
        if (null != data) {
            val start = itemCount
            mData.clear()
            mData.addAll(data)
            notify(start)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoodRankDialogViewHolder {
        return MoodRankDialogViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_mood_rank_dialog_view, parent, false))
    }

    override fun onBindViewHolder(holder: MoodRankDialogViewHolder, position: Int) {
        holder.bindData(mData[position])
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    class MoodRankDialogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val mIvMoodRankDialogIcon: ImageView = itemView.findViewById(R.id.mIvMoodRankDialogIcon)
        private val mTvMoodRankDialogTitle: BaseTextView = itemView.findViewById(R.id.mTvMoodRankDialogTitle)
        private val mTvMoodRankDialogNum: BaseTextView = itemView.findViewById(R.id.mTvMoodRankDialogNum)
        fun bindData(data: MoodRankEntity?) {
            if (data != null) {
                mIvMoodRankDialogIcon.setImageResource(data.icon)
                mTvMoodRankDialogTitle.text = data.title
                mTvMoodRankDialogNum.text = data.num.toString()
            }
        }
    }

}
