/*
 * Lists song-room gift details. Each row shows a user's avatar, nickname and kd number, plus a
 * grid of that user's gifts driven by a SingleGiftAdapter. setData replaces the whole list and
 * addData appends to it. Tapping the avatar reads the user stored in its tag and passes that user
 * to OnItemClickListener.
 */
package com.pelnoren.chunk.controller.adapter.users.gift

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.app.widget.NoScrollGridView
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.user.gift.SongRoomGiftDetailInfo
import com.pelnoren.party.R

class SongRoomGiftDetailAdapter : LoadMoreAdapter<SongRoomGiftDetailAdapter.ViewHolder>() {
    private val giftDetailList = mutableListOf<SongRoomGiftDetailInfo>()
    private var onItemClickListener: OnItemClickListener? = null

    fun setData(data: List<SongRoomGiftDetailInfo>?) {
        giftDetailList.clear()
        if (!data.isNullOrEmpty()) {
            giftDetailList.addAll(data)
        }
        // The whole list is reported changed, so a shorter or longer list is laid out anew.
        notifyDataSetChanged()
    }

    /**
     * A null or empty page is ignored and triggers no notification. Otherwise the inserted range
     * starts at the old size. For example, 10 existing items plus 5 new ones report positions 10
     * to 14 as inserted.
     */
    fun addData(data: List<SongRoomGiftDetailInfo>?) {
        if (!data.isNullOrEmpty()) {
            val size = giftDetailList.size
            giftDetailList.addAll(data)
            notifyItemRangeInserted(size, data.size)
        }
    }

    fun getLastOffsetTime():Long{
        // This returns the last item's createTime, or 0 when the list is empty or that time is
        // null.
        return getItem(itemCount-1)?.createTime ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_consume_record_room_gift_detail, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return giftDetailList.size
    }

    private fun getItem(position: Int):SongRoomGiftDetailInfo?{
        return giftDetailList.getOrNull(position)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind(getItem(position),position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        private val civ_icon:CircleImageView
        private val tv_nickName:BaseTextView
        private val tv_kd_num:BaseTextView
        private val gridView:NoScrollGridView
        private val bottom_bar:LinearLayout
        private val bottom_line: View

        /**
         * Each holder creates its grid adapter once in init. Every bind reuses it and only swaps
         * in the new gift list.
         */
        private var adapter:SingleGiftAdapter? = null

        init {
            civ_icon = itemView.findViewById(R.id.civ_icon)
            civ_icon.setOnClickListener(onBaseClickListener)
            tv_nickName = itemView.findViewById(R.id.tv_nickName)
            tv_kd_num = itemView.findViewById(R.id.tv_kd_num)
            gridView = itemView.findViewById(R.id.gridView)
            bottom_bar = itemView.findViewById(R.id.bottom_bar)
            bottom_line = itemView.findViewById(R.id.bottom_line)

            adapter = SingleGiftAdapter(itemView.context)
            gridView.adapter = adapter
        }

        fun onBind(info:SongRoomGiftDetailInfo?,position:Int){
            if(info==null) return
            val user: BaseUserEntity = info.user
            // The user is stored as the avatar's tag so the click listener can pass it to
            // onItemClick.
            civ_icon.tag = user
            tv_nickName.text = user.nickname
            ImageLoader.ins().displayImage(user.portrait, civ_icon, options)//头像
            tv_kd_num.text = NumberUtil.formatNumber(tv_kd_num.context, info.kdNum)
            adapter?.setData(info.giftList)
            // Only the row at the last position hides its bottom line, based on the item count
            // when the row is bound.
            bottom_line.visibility = if(position==itemCount-1) View.GONE else View.VISIBLE
        }

    }

    /**
     * The options are built only when the first avatar is loaded, from the public_default_head
     * drawable. All rows then share them.
     */
    private val options:DisplayImageOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.public_default_head).build()
    }

    private val onBaseClickListener = object : OnBaseClickListener(){
        // Only civ_icon clicks whose tag is a BaseUserEntity reach onItemClickListener. Any other
        // view, or a missing tag, is ignored.
        override fun onBaseClick(v: View?) {
            if (v != null) {
                when(v.id){
                    R.id.civ_icon -> {
                        val tag = v.tag
                        if(tag is BaseUserEntity){
                            onItemClickListener?.onItemClick(tag)
                        }
                    }
                }
            }
        }
    }

    interface OnItemClickListener{
        fun onItemClick(userEntity: BaseUserEntity)
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener?){
        this.onItemClickListener = onItemClickListener
    }
}
