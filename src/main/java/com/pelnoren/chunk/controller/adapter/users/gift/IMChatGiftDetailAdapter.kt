/*
 * Keeps the gift detail rows for a load-more list and binds each one to a row showing the gift
 * image, gift name, formatted send time and a value string. setData replaces every row, while
 * addData appends a page and reports only the inserted range. getLastOffsetTime gives the send
 * time of the last row, or 0 when there are no rows.
 */
package com.pelnoren.chunk.controller.adapter.users.gift

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.model.user.gift.IMChatGiftDetailInfo
import com.pelnoren.party.R

class IMChatGiftDetailAdapter : LoadMoreAdapter<IMChatGiftDetailAdapter.ViewHolder>() {

    /**
     * The adapter owns this list, and callers' lists are copied into it by addAll, so the caller's
     * list object is not kept.
     */
    private val list: MutableList<IMChatGiftDetailInfo> = mutableListOf()

    fun setData(
        data: List<IMChatGiftDetailInfo>?
    ) {
        list.clear()
        // Null or empty input leaves the adapter with no rows, because the clear has already run.
        if (data?.isNotEmpty() == true) {
            list.addAll(data)
        }
        // The whole list is reported changed, so a shorter or longer list is laid out anew.
        notifyDataSetChanged()
    }

    fun addData(data: List<IMChatGiftDetailInfo>?) {
        if (data?.isNotEmpty() == true) {
            // The old size is the first inserted position: 10 rows plus a page of 5 reports an
            // insert at 10 with count 5.
            val size = list.size
            list.addAll(data)
            notifyItemRangeInserted(size, data.size)
        }
    }

    fun getLastOffsetTime(): Long {
        // With no rows, itemCount - 1 is -1, getItem returns null and the result is 0L.
        return getItem(itemCount - 1)?.sendTime ?: 0L
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_consume_record_im_gift_detail, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    private fun getItem(position: Int): IMChatGiftDetailInfo? {
        // getOrNull gives null for an out-of-range position instead of throwing.
        return list.getOrNull(position)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(getItem(position))
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val ll_bg: RelativeLayout = view.findViewById(R.id.ll_bg)
        private val gift_iv: ImageView = view.findViewById(R.id.gift_iv)
        private val tv_nickName: BaseTextView = view.findViewById(R.id.tv_nickName)
        private val k_dou_value_tv: BaseTextView = view.findViewById(R.id.k_dou_value_tv)
        private val tv_time: BaseTextView = view.findViewById(R.id.tv_time)
        private val view_divider: View = view.findViewById(R.id.view_divider)
        private val view_divider_2: View = view.findViewById(R.id.view_divider_2)

        fun bindData(info: IMChatGiftDetailInfo?) {
            if (info == null) return
            ImageLoader.ins().displayImage(info.gift?.image, gift_iv)
            // A missing gift shows an empty name instead of the text "null".
            tv_nickName.text = info.gift?.name ?: ""
            tv_time.text = TimeFormat.getCommonFormatTime2ByServer(info.sendTime)
            // The kdNum value is formatted into the im_gift_values string resource.
            k_dou_value_tv.text = k_dou_value_tv.context.getString(R.string.im_gift_values, info.kdNum)
        }
    }
}
