/*
 * Lists voice-room gift detail entries. Each row shows a gift icon, name, count, room name, room
 * id, price and send time, most of them filled through formatted string resources. setData either
 * replaces the list or appends to it, depending on isRefresh. getLastSendTime returns the send
 * time of the entry now at the end.
 */
package com.pelnoren.chunk.controller.adapter.users.gift

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.model.user.gift.VoiceRoomGiftDetailEntity
import com.pelnoren.party.R

class VoiceRoomGiftDetailAdapter : LoadMoreAdapter<VoiceRoomGiftDetailAdapter.ViewHolder>() {

    private val mDatas = mutableListOf<VoiceRoomGiftDetailEntity>()

    /**
     * When isRefresh is true the old items are cleared first. When it is false the new items are
     * appended. For example, 10 existing items and 5 new ones with isRefresh false leave 15 items.
     * Either way, positions 0 up to the new size are reported as changed.
     */
    fun setData(list: List<VoiceRoomGiftDetailEntity>?, isRefresh: Boolean) {
        if (isRefresh) {
            mDatas.clear()
        }
        if(!list.isNullOrEmpty()) {
            mDatas.addAll(list)
        }
        notifyItemRangeChanged(0, mDatas.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_voice_room_gift_detail, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    fun getLastSendTime():Long{
        // This returns 0 when the list is empty or when the last entry's sendTime is null.
        return mDatas.lastOrNull()?.sendTime ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(getItem(position), position)
    }

    private fun getItem(position: Int): VoiceRoomGiftDetailEntity? {
        return mDatas.getOrNull(position)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val ivGift: ImageView = view.findViewById(R.id.ivGift)
        private val tvName: BaseTextView = view.findViewById(R.id.tvName)
        private val tvCount: BaseTextView = view.findViewById(R.id.tvCount)
        private val tvRoomName: BaseTextView = view.findViewById(R.id.tvRoomName)
        private val tvRoomId: BaseTextView = view.findViewById(R.id.tvRoomId)
        private val tvPrice: BaseTextView = view.findViewById(R.id.tvPrice)
        private val tvTime: BaseTextView = view.findViewById(R.id.tvTime)
        private val divider: View = view.findViewById(R.id.view_divider)

        /**
         * A null item leaves every view as it was last bound.
         */
        fun bindData(item: VoiceRoomGiftDetailEntity?, position: Int) {
            if (item != null) {
                // A new set of image options, using the mood_pic_default drawable, is built on
                // every bind.
                ImageLoader.ins().displayImage(item.giftIcon, ivGift, LoadImageUtils.getBuilder(R.drawable.mood_pic_default).build())
                tvName.text = item.giftName
                // count and kd are converted to strings before they fill the string resources.
                tvCount.text = tvCount.context.getString(R.string.backpack_item_get_number, item.count.toString())
                tvRoomName.text = tvRoomName.context.getString(R.string.voice_room_gift_detail_room_name, item.roomName)
                tvRoomId.text = tvRoomName.context.getString(R.string.voice_room_gift_detail_room_id, item.roomCode)
                tvPrice.text = tvPrice.context.getString(R.string.im_gift_values, item.kd.toString())
                tvTime.text = TimeFormat.getCommonFormatTime2ByServer(item.sendTime)

                // Only the last row hides its divider, judged by the list size at the moment the
                // row is bound.
                divider.visibility = if (position != mDatas.size - 1) View.VISIBLE else View.GONE
            }
        }
    }

}
