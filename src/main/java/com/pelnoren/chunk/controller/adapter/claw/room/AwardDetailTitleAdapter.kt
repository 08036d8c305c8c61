/*
 * Shows a row of prize category names as text items, highlights one as selected, and reports taps
 * by adapter position. The selected index starts at 0 and moves only through onPageChanged, which
 * rebinds the old and new rows. A tap changes nothing by itself; it only calls
 * OnTitleClickListener with the position stored as the text view's tag during binding. setData
 * keeps its own list: it copies the caller's list on first use and refills it in place afterwards,
 * so the caller's list is never cleared.
 */
package com.pelnoren.chunk.controller.adapter.claw.room

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.model.claw.ClawDollPrizesEntity
import com.pelnoren.party.R

class AwardDetailTitleAdapter : RecyclerView.Adapter<AwardDetailTitleAdapter.TitleViewHolder>() {
    private var onTitleClickListener: OnTitleClickListener? = null
    private var layoutInflater: LayoutInflater? = null
    private var list: ArrayList<ClawDollPrizesEntity?>? = null
    private var mSelectedPosition = 0
    /**
     * Shared by every row. The position comes from the tag set in bindData, and without a listener
     * the tap is dropped.
     */
    private val mOnClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            val position = v?.getTag()
            if (position is Int) {  // position为Integer类型
                onTitleClickListener?.onTitleClick(position)
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TitleViewHolder {
        // The inflater is created once from the first parent's context and reused for later rows.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext())
        }
        return TitleViewHolder(layoutInflater!!.inflate(R.layout.item_award_detail_title, parent, false), mOnClickListener)
    }

    override fun onBindViewHolder(holder: TitleViewHolder, position: Int) {
        // A null entry or null name shows as an empty string.
        holder.bindData(list?.get(position)?.getName() ?: "", position)
        holder.setSelected(mSelectedPosition == position)
    }

    override fun getItemCount(): Int {
        return if (list == null) 0 else list!!.size
    }

    /**
     * Rebuilds with a full remove and then a full insert rather than a diff. For example, going
     * from 4 to 3 titles sends remove(0, 4) and then insert(0, 3). mSelectedPosition is not reset,
     * so the same index stays highlighted.
     */
    fun setData(list: ArrayList<ClawDollPrizesEntity?>?) {
        var count = itemCount
        if (this.list != null) {
            this.list?.clear()
        }
        if (count > 0) {
            notifyItemRangeRemoved(0, count)
        }
        // A null or empty input leaves the list empty and sends no insert.
        if (!CollectionUtils.isEmpty(list as Collection<Any>?)) {
            if (this.list == null) {
                this.list = ArrayList(list!!)
            } else {
                this.list?.addAll(list!!)
            }
        }
        count = itemCount
        if (count > 0) {
            notifyItemRangeInserted(0, count)
        }
    }

    /**
     * Moving from 0 to 2 stores 2 and rebinds rows 0 and 2, so only those rows change style.
     * Passing the current position again does nothing.
     */
    fun onPageChanged(position: Int) {
        var index = mSelectedPosition
        if (index != position) {
            mSelectedPosition = position
            notifyItemChanged(index)
            notifyItemChanged(position)
        }
    }

    fun setOnTitleClickListener(onTitleClickListener: OnTitleClickListener) {
        this.onTitleClickListener = onTitleClickListener
    }

    class TitleViewHolder(itemView: View, clickListener: OnBaseClickListener) : RecyclerView.ViewHolder(itemView) {
        private val itemAwardDetailTitleTvText: TextView

        init {
            itemAwardDetailTitleTvText = itemView.findViewById<TextView>(R.id.itemAwardDetailTitle_tvText)
            itemAwardDetailTitleTvText.setOnClickListener(clickListener)
        }

        fun bindData(title: String, position: Int) {
            itemAwardDetailTitleTvText.setText(title)
            itemAwardDetailTitleTvText.setTag(position)
        }

        /**
         * Keeps the current typeface family and switches only the style, with a different text
         * color for the selected row.
         */
        fun setSelected(isSelected: Boolean) {
            if (isSelected) {
                itemAwardDetailTitleTvText.setTypeface(itemAwardDetailTitleTvText.getTypeface(), Typeface.BOLD)
                itemAwardDetailTitleTvText.setTextColor(ContextCompat.getColor(itemAwardDetailTitleTvText.getContext(), R.color.yc_80b))
            } else {
                itemAwardDetailTitleTvText.setTypeface(itemAwardDetailTitleTvText.getTypeface(), Typeface.NORMAL)
                itemAwardDetailTitleTvText.setTextColor(ContextCompat.getColor(itemAwardDetailTitleTvText.getContext(), R.color.yc_50b))
            }
        }
    }

    interface OnTitleClickListener {
        fun onTitleClick(position: Int)
    }
}
