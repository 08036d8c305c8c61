/*
 * Lists the gifts behind one contribution, each row showing the gift icon, its name passed through
 * LangManager and its quantity formatted into a string resource. setData replaces the list and
 * addData appends with an insert notification. Holders have no click handling and only read from
 * the entity they are given.
 */
package com.pelnoren.chunk.controller.adapter.mood.rank

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.mood.contribution.MoodContributionDetailEntity
import com.pelnoren.party.R
import java.util.ArrayList

class FansContributionRankDetailAdapter :
    BaseRecyclerViewAdapter<FansContributionRankDetailAdapter.MoodRankViewHolder>() {

    private val rankMoodList: MutableList<MoodContributionDetailEntity> = ArrayList()
    /**
     * Placeholder gift icon options, built once and shared by every holder.
     */
    private val options =
        LoadImageUtils.getBuilder(R.drawable.mood_gift_default_icon).build()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoodRankViewHolder {
        return MoodRankViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.fans_contribution_rank_detail_item, parent, false),
            options
        )
    }

    override fun onBindViewHolder(holder: MoodRankViewHolder, position: Int) {
        holder.bindData(getItem(position))
    }

    /**
     * Out-of-range positions yield null, and bindData then returns early, leaving whatever the
     * recycled row showed before.
     */
    private fun getItem(position: Int): MoodContributionDetailEntity? {
        return if  (position in rankMoodList.indices) {
            rankMoodList[position]
        } else null
    }

    override fun getItemCount(): Int {
        return rankMoodList.size
    }

    /**
     * Notifies only when something changed, either clearing a non-empty list or adding a non-empty
     * one; null or empty input on an empty adapter does nothing.
     */
    fun setData(list: List<MoodContributionDetailEntity>?) {
        val oldCount = itemCount
        var isNotify = false
        if (rankMoodList.size > 0) {
            rankMoodList.clear()
            isNotify = true
        }
        if (!CollectionUtils.isEmpty(list)) {
            rankMoodList.addAll(list!!)
            isNotify = true

        }
        if (isNotify) {
            notify(oldCount)
        }
    }

    /**
     * Appended rows are reported from the old size onward. For example, 15 rows plus 5 new ones
     * notifies positions 15 to 19.
     */
    fun addData(list: List<MoodContributionDetailEntity>) {
        val oldSize = rankMoodList.size
        var isNotify = false
        if (!CollectionUtils.isEmpty(list)) {
            rankMoodList.addAll(list)
            isNotify = true

        }
        if (isNotify) {
            notifyItemRangeInserted(oldSize, list.size)
        }
    }

    class MoodRankViewHolder(itemView: View, options: DisplayImageOptions) : RecyclerView.ViewHolder(itemView) {
        private val imgGift: ImageView = itemView.findViewById(R.id.imgGift)
        private val tvGiftName:BaseTextView = itemView.findViewById(R.id.tvGiftName)
        private val tvGiftNum: BaseTextView = itemView.findViewById(R.id.tvGiftNum)
        private val mContext: Context = itemView.context
        private val mOptions: DisplayImageOptions = options

        fun bindData(info: MoodContributionDetailEntity?) {
            if (info == null) return
            ImageLoader.ins().displayImage(info.icon, imgGift, mOptions)
            tvGiftName.setText(LangManager.instance().convertString(info.name))
            // The count is formatted by NumberUtil first, then inserted into the
            // fans_contribution_rank_gift_value string.
            tvGiftNum.text = mContext.getString(
                R.string.fans_contribution_rank_gift_value,
                NumberUtil.formatNumber(mContext, info.num)
            );
        }
    }
}
