/*
 * Shows a reward-tier track made of one header row followed by one row per tier. Each tier row
 * fills a progress bar only for the stretch between the previous tier's required count and its
 * own. setData stores the overall count and the tier list, then signals a full remove-and-insert,
 * and the inner ViewHolderNormal reads both when binding. Row width comes from setItemWidth and is
 * applied only when a row is inflated, so it must be set before rows are created. Tapping a tier
 * icon reports that tier's list index to the registered listener.
 */
package com.pelnoren.chunk.controller.adapter.family.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.model.family.CallRewardConfigEntity
import com.pelnoren.party.R

class FamilyHomeSponsorAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * 数据列表
     */
    private var mBonusList: ArrayList<CallRewardConfigEntity>? = null

    /**
     * 总次数
     */
    private var mTimes  = 0

    /**
     * 子布局宽度
     */
    private var mItemWidth: Int = 0

    /**
     * Receives tier-icon taps; while it is null, taps are ignored.
     */
    private var mFamilyHomeSponsorClickListener: IFamilyHomeSponsorClickListener? = null

    /**
     * Shared by every tier icon. The icon's tag holds the tier's list index, which is the adapter
     * position minus one, so only Int tags are forwarded.
     */
    private val mOnClickListener = object  : OnBaseClickListener(){
        override fun onBaseClick(v: View?) {
            val position = v?.tag
            if (position is Int) {
                mFamilyHomeSponsorClickListener?.onBonusClick(position)
            }
        }
    }

    private val mViewTypeHead = 1
    private val mViewTypeNormal = 2

    /**
     * Only adapter position 0 is the header; every later position is a tier.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) mViewTypeHead else mViewTypeNormal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == mViewTypeHead) {
            ViewHolderHead(LayoutInflater.from(parent.context).inflate(R.layout.item_sponsor_call_head, parent, false))
        } else {
            // The width is copied into the layout params at inflation, so later setItemWidth calls
            // do not resize rows that already exist.
            ViewHolderNormal(LayoutInflater.from(parent.context).inflate(R.layout.item_sponsor_call, parent, false).apply { layoutParams.width = mItemWidth})
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Earlier positions get a higher z so each row draws above the rows after it; with 4
        // items, position 0 gets 4 and position 3 gets 1.
        holder.itemView.translationZ = (itemCount - position).toFloat()
        if (holder is ViewHolderNormal) {
            // Adapter position p maps to tier index p-1. The first tier, at position 1, has no
            // predecessor; any other tier is compared with index p-2, so position 3 binds tier 2
            // against tier 1.
            val lastPos = if (position == 1) - 1 else position - 1
            val entity = mBonusList?.get(position -1)
            val lastEntity = if (lastPos < 0) null else mBonusList?.get(position -2)
            holder.bindData(entity, position - 1, lastEntity)
        }
    }

    override fun getItemCount(): Int {
        return   mBonusList?.let {
            // The extra row is the header, which appears only when there is at least one tier.
            if (it.isNotEmpty()) it.size + 1 else 0
        } ?: 0
    }

    /**
     * 数据刷新
     */
    fun setData(timesOfAll : Int, bonus : List<CallRewardConfigEntity>?) {
        mTimes = timesOfAll
        // Read before the clear so the removal notice covers the rows currently shown.
        val size = itemCount
        if (size > 0) {
            notifyItemRangeRemoved(0, size)
        }
        mBonusList?.clear()
        // With no tiers the list stays empty and itemCount drops to 0, so nothing is inserted.
        if (bonus.isNullOrEmpty()) {
            return
        }
        if (null == mBonusList) {
            // Copies the input so later changes to the caller's list do not reach the adapter.
            mBonusList = ArrayList(bonus)
        } else {
            mBonusList?.addAll(bonus)
        }
        val itemCount = itemCount
        if (itemCount > 0) {
            notifyItemRangeInserted(0, itemCount)
        }
    }

    fun setItemWidth(width : Int){
        mItemWidth = width
    }

    fun setFamilyHomeSponsorClickListener(listener : IFamilyHomeSponsorClickListener){
        mFamilyHomeSponsorClickListener = listener
    }

    inner class ViewHolderHead(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class ViewHolderNormal(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * 进度条
         */
        private val mFamilySponsorPbProgressBar: ProgressBar
                = itemView.findViewById(R.id.itemFamilySponsor_pb_progressBar)

        /**
         * 图标
         */
        private val mFamilySponsorIvIcon: ImageView = itemView.findViewById(R.id.itemFamilySponsor_iv_icon)

        /**
         * 已达成标志
         */
        private val mFamilySponsorIvIconAchieved: ImageView = itemView.findViewById(R.id.itemFamilySponsor_iv_iconAchieved)

        /**
         * 目标次数
         */
        private val mFamilySponsorTvGoalNum : TextView = itemView.findViewById(R.id.itemFamilySponsor_tv_goalNum)

        init {
            mFamilySponsorIvIcon.setOnClickListener(mOnClickListener)
        }

        fun bindData(data : CallRewardConfigEntity?, position: Int, lastData: CallRewardConfigEntity?) {
            data?.let {
                mFamilySponsorPbProgressBar.let { proBar ->
                    lastData?.let {
                        // The bar spans only from the previous tier's count to this one's. With a
                        // previous count of 10, this tier at 30 and an overall count of 25, max is
                        // 20 and progress is min(20, 15) = 15.
                        proBar.max = data.times - lastData.times
                        proBar.progress = Math.min(proBar.max, mTimes - lastData.times)
                    }?:let{
                        // The first tier starts from zero, so its bar spans its whole count.
                        proBar.max = data.times
                        proBar.progress = Math.min(proBar.max, mTimes)
                    }
                }
                val isAchieved = mTimes >= data.times
                mFamilySponsorIvIcon.setImageResource(if (isAchieved) R.drawable.family_active_love else R.drawable.family_active_love_gray)
                // This index is what mOnClickListener forwards to onBonusClick.
                mFamilySponsorIvIcon.setTag(position)
                mFamilySponsorIvIconAchieved.visibility = if (isAchieved) View.VISIBLE else View.GONE
                mFamilySponsorTvGoalNum.let{
                    it.setTextColor(ContextCompat.getColor(it.context,if (isAchieved) R.color.design_80b else R.color.design_50b))
                    it.text = it.context.getString(R.string.family_home_call_num, data.times)
                }
            }
        }
    }

    interface IFamilyHomeSponsorClickListener{
        /**
         * 奖品点击
         * @param position 所处位置
         */
        fun onBonusClick(position : Int)
    }
}
