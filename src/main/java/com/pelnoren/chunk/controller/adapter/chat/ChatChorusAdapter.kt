/*
 * Backs a RecyclerView list of chorus feed entries. The adapter keeps its own list of
 * FeedChorusInfo, which callers replace with setDataSource or extend with addDataSource. Each
 * ViewHolder binds one entry into a cover, avatar, nickname, level, time and description text. One
 * click listener object is shared by every row and avatar: it reads back the entry or user that
 * binding stored as view tags, clears the entry's unread flag and hands the item to the listener
 * set through setOnChorusItemClickListener. The id helper methods derive their values from the
 * current list order.
 */
package com.pelnoren.chunk.controller.adapter.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.chat.mood.FeedChorusInfo
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class ChatChorusAdapter : LoadMoreAdapter<ChatChorusAdapter.ViewHolder>() {

    private val dataList: MutableList<FeedChorusInfo> = ArrayList()
    /**
     * list条目 显示图片设置
     */
    private val mItemDisplayImageOptions: DisplayImageOptions by lazy {//默认头像
        LoadImageUtils.getBuilder(R.drawable.public_default_head).apply {
            setDuplicateLoadUriToDisplay(false)//避免图片重复闪动，如果指定uri和当前显示uri一致，则不显示
            displayer(CircleBitmapDisplayer())
        }.build()
    }

    /**
     * 封面显示设置
     */
    private val coverDisplayImageOptions2: DisplayImageOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.duet_default).apply {
            setDuplicateLoadUriToDisplay(false)//避免图片重复闪动，如果指定uri和当前显示uri一致，则不显示
            displayer(RoundedBitmapDisplayer(DipPxConversion.dip2px(10f)))
        }.build()
    }

    /**
     * 设置数据源
     */
    fun setDataSource(data: List<FeedChorusInfo>?) {
        // A null list just clears the adapter. Every row is redrawn because the whole list is
        // swapped rather than diffed.
        dataList.clear()
        data?.let {
            dataList.addAll(it)
        }
        notifyDataSetChanged()
    }

    /**
     * 添加数据源
     */
    fun addDataSource(data: List<FeedChorusInfo>?) {
        data?.let {
            // The old size is read before appending, so the inserted range starts right after the
            // existing rows. For example, with 10 rows and 5 new ones, rows 10 to 14 are
            // announced. A null list leaves the adapter untouched.
            val startPos = dataList.size
            dataList.addAll(data)
            notifyItemRangeInserted(startPos, data.size)
        }
    }


    /**
     * 刷新item的显示状态
     */
    private fun refreshRedStatus(info: FeedChorusInfo?) {
        // Matches by id, not by reference. The first row whose id equals the clicked entry's gets
        // isReadStatus set to false, which hides its rlvRemind dot on the rebind that
        // notifyItemChanged triggers. If nothing matches, nothing is redrawn.
        info?.let { entity ->
            dataList.withIndex().find { it.value.id == entity.id }?.apply {
                value.isReadStatus = false
                notifyItemChanged(index)
            }
        }
    }

    fun getLastInfoId(): Int {
        // Returns the id of the entry in the last row, or 0 while the list is empty.
        return if (dataList.isNotEmpty()) {
            dataList.last().id
        } else {
            0
        }
    }

    fun getFirstMaxId(): String {
        // Joins every id in list order with commas and no trailing separator, so ids 7, 4 and 2
        // give "7,4,2".
        return buildString {
            for (index in 0 until dataList.size) {
                append("${dataList[index].id}")
                if (index != dataList.size - 1) {
                    append(",")
                }
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.chat_list_item_chours_layout, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    fun getItem(position: Int): FeedChorusInfo? {
        // getOrNull returns null for a position outside the list instead of throwing, and
        // onBindView then takes its null branch.
        return dataList.getOrNull(position)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = getItem(position)
        holder.onBindView(data)
    }

    inner class ViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {

        private val likeTimeView: BaseTextView = itemView.findViewById(R.id.like_time_view);
        private val userName: NicknameView = itemView.findViewById(R.id.user_name);
        private val userLevel: UserLevelView = itemView.findViewById(R.id.user_level);
        private val userAvatar: ImageView = itemView.findViewById(R.id.user_avatar);
        private val coverView: ImageView = itemView.findViewById(R.id.cover_view);
        private val rlvRemind: View = itemView.findViewById(R.id.rlvRemind);
        private val describeTv: BaseTextView = itemView.findViewById(R.id.describeTv);


        init {
            // Both views share the adapter's single listener, which tells them apart by view id.
            rootView.setOnClickListener(mClickListener)
            userAvatar.setOnClickListener(mClickListener)
        }

        fun onBindView(item: FeedChorusInfo?) = item?.run {
            // The reminder dot shows while isReadStatus is true. Otherwise it is made INVISIBLE,
            // so it still holds its space and the row layout does not shift.
            rlvRemind.visibility = if (isReadStatus) View.VISIBLE else View.INVISIBLE
            ImageLoader.ins().displayImage(cover, coverView, coverDisplayImageOptions2)
            val user = this.user
            // The entry goes under the R.id.tag_0 key on the row, and the user goes in the
            // avatar's plain tag. The click listener reads them back from exactly these slots.
            rootView.setTag(R.id.tag_0, this)
            userAvatar.setTag(user)
            userName.setNickname(user)
            // Level, time and avatar are only rebound when the entry has a user.
            user?.apply {
                userLevel.setUserLevel(level)
                likeTimeView.text = TimeFormat.getCommonFormatTime1(likeTimeView.context, createTime)
                ImageLoader.ins().displayImage(portrait, userAvatar, mItemDisplayImageOptions)
            }
            // isInvite picks between the invitation text and the chorused tip text.
            describeTv.text = describeTv.context.getString(if (this.isInvite) R.string.mood_chorus_msg_invitation else R.string.chat_chorused_sang_your_tips)
        } ?: run {
            // With no entry, both tags are cleared, so a click on this row or its avatar fails the
            // listener's type checks and does nothing.
            rootView.setTag(R.id.tag_0, null)
            userAvatar.tag = null
        }
    }

    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v?.run {
                // A row click also marks the entry read before forwarding it, while an avatar
                // click only forwards the user.
                when (id) {
                    R.id.rootView -> {
                        val tag = getTag(R.id.tag_0)
                        if (tag is FeedChorusInfo) {
                            refreshRedStatus(tag)
                            mOnChorusItemClickListener?.onChorusItemClick(tag)
                        }
                    }
                    R.id.user_avatar -> {
                        val tag = tag
                        if (tag is BaseUserEntity) {
                            mOnChorusItemClickListener?.onChorusItemAvatarClick(tag)
                        }
                    }
                }
            }
        }
    }

    private var mOnChorusItemClickListener: OnChorusItemClickListener? = null

    fun setOnChorusItemClickListener(listener: OnChorusItemClickListener?) {
        mOnChorusItemClickListener = listener
    }


    interface OnChorusItemClickListener {
        fun onChorusItemClick(item: FeedChorusInfo)
        fun onChorusItemAvatarClick(item: BaseUserEntity)
    }
}
