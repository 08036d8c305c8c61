package com.pelnoren.chunk.controller.adapter.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.BaseRoomInfo
import com.pelnoren.party.R

/**
 * 首页搜索房间结果: a two-column grid of room cards with the owner's picture, the room name, its
 * code, member count and a lock for rooms with a password. Tapping a card enters the room.
 */
class SearchRoomAdapter(private val listener: CallbackListener?) : BaseRecyclerViewAdapter<SearchRoomAdapter.RoomViewHolder>() {

    interface CallbackListener {
        fun onEnterRoom(entity: BaseRoomInfo)
    }

    private val mDatas = mutableListOf<BaseRoomInfo>()

    private val mOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.default_load).build()

    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            val entity = v?.getTag(R.id.tag_0) as? BaseRoomInfo ?: return
            listener?.onEnterRoom(entity)
        }
    }

    fun setData(list: List<BaseRoomInfo>?) {
        val oldCount = itemCount
        mDatas.clear()
        list?.let { mDatas.addAll(it) }
        notify(oldCount)
    }

    fun clearData() {
        setData(null)
    }

    override fun getItemCount(): Int = mDatas.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_room, parent, false)
        view.setOnClickListener(mClickListener)
        return RoomViewHolder(view)
    }

    override fun onBindViewHolder(holder: RoomViewHolder, position: Int) {
        val room = mDatas.getOrNull(position) ?: return
        holder.itemView.setTag(R.id.tag_0, room)
        holder.bind(room, mOptions)
    }

    class RoomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val searchRoomItem_iv_cover: ImageView? = itemView.findViewById(R.id.searchRoomItem_iv_cover)
        private val searchRoomItem_iv_lock: ImageView? = itemView.findViewById(R.id.searchRoomItem_iv_lock)
        private val searchRoomItem_tv_name: TextView? = itemView.findViewById(R.id.searchRoomItem_tv_name)
        private val searchRoomItem_tv_code: TextView? = itemView.findViewById(R.id.searchRoomItem_tv_code)
        private val searchRoomItem_tv_memberNum: TextView? = itemView.findViewById(R.id.searchRoomItem_tv_memberNum)

        fun bind(room: BaseRoomInfo, options: DisplayImageOptions) {
            ImageLoader.ins().displayImage(room.owner?.portrait, searchRoomItem_iv_cover, options)
            searchRoomItem_iv_lock?.visibility = if (room.hasPassword()) View.VISIBLE else View.GONE
            searchRoomItem_tv_name?.text = room.name.orEmpty()
            searchRoomItem_tv_code?.text = room.roomCode.orEmpty()
            searchRoomItem_tv_memberNum?.let {
                it.text = NumberUtil.formatNumber(it.context, room.memberNum.toLong())
            }
        }
    }
}
