/*
 * Keeps a local list of instruction entries and shows each one as a title row with content text
 * below it. setData replaces the whole list and passes the old row count to notify.
 * onBindViewHolder and getItemCount both read that same list, so rows appear only after setData
 * has been given a non-null list.
 */
package com.pelnoren.chunk.controller.adapter.claw.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.claw.ClawDollRoomInstructionEntity
import com.pelnoren.party.R

/**
 * 玩法说明列表数据
 */
class PlayInstructionAdapter : BaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {

    // 本地缓存数据
    private val mData = ArrayList<ClawDollRoomInstructionEntity>()

    /**
     * 设置数据
     */
    fun setData(data: ArrayList<ClawDollRoomInstructionEntity>?) {
        // A null argument leaves the cached rows and the display as they were.
        data?.let {
            // The count is read before clearing, because after clear the getter would return 0 and
            // notify would not get the previous size.
            val itemCount = itemCount
            this.mData.clear()
            this.mData.addAll(data)
            notify(itemCount)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_play_instruction_layout, parent, false)
        return PlayInstructionViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PlayInstructionViewHolder) {
            // The position indexes mData directly, so it must stay within the size reported by
            // getItemCount.
            val bean = mData[position]
            holder.onBindUI(bean)
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * 列表item 操作
     */
    inner class PlayInstructionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // 标题
        private val mTitle = itemView.findViewById<BaseTextView>(R.id.mTitle)

        // 内容
        private val mContent = itemView.findViewById<BaseTextView>(R.id.mContent)

        init {
            // This adds no extra spacing and uses a 1.5 line-height multiplier, set once when the
            // holder is created rather than on each bind.
            mContent.setLineSpacing(0F, 1.5F)
        }

        /**
         * 绑定ui
         */
        fun onBindUI(data: ClawDollRoomInstructionEntity?) {
            // A null entry skips the update, so a recycled row keeps the text from its previous
            // bind.
            data?.let {
                mTitle.text = data.title
                mContent.text = data.contents
            }
        }

    }
}
