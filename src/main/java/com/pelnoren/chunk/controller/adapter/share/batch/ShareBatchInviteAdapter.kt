/*
 * Shows a list of friends as selectable invite rows and keeps each friend's selection and pinned
 * order in one list, mDatas. Callers fill the list with setData or addData, clear it with
 * removeAllData, change selection with setSingleUserIdSelected or setUsersSelect, and reorder it
 * with topFriend. Every bulk change passes the item count from before the change to notify. Rows
 * are bound by the inner view holder, which stores the FriendsInfo in each clickable view's tag so
 * that one shared click handler can hand the right friend to the listener.
 */
package com.pelnoren.chunk.controller.adapter.share.batch

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.user.social.FriendsInfo
import com.pelnoren.party.R

/**
 * When isTopShow is true, rows of pinned friends get a grey background instead of white.
 */
class ShareBatchInviteAdapter(val isTopShow: Boolean) : LoadMoreAdapter<RecyclerView.ViewHolder>() {

    var listener: OnShareBatchInviteClickListener? = null
    /**
     * Backing list for every row. Positions in it are adapter positions.
     */
    private val mDatas: ArrayList<FriendsInfo> = ArrayList()


    /**
     * All avatars use the same option set: a circular crop, with the default head image shown
     * until the picture loads.
     */
    private val options: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
            .displayer(CircleBitmapDisplayer()).build()
    /**
     * One listener instance serves every row. The row's friend comes from the clicked view's tag,
     * and the click is dropped if the tag is not a FriendsInfo.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            val id = v?.id
            val tag = v?.tag
            when (id) {
                R.id.user_head -> {
                    if (tag is FriendsInfo) {
                        listener?.userHeadClick(tag)
                    }
                }
                R.id.invitationView -> {
                    if (tag is FriendsInfo) {
                        // Passes the friend's current isSelected value. The adapter does not flip
                        // it here, so the receiver decides the new state.
                        listener?.inviteBatchFriendClick(tag, tag.isSelected)
                    }
                }
                R.id.iv_topView -> {
                    if (tag is FriendsInfo) {
                        listener?.onMoreClick(tag)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.share_local_invite_item_layout, parent, false)

        return ShareLocalInviteViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ShareLocalInviteViewHolder
        viewHolder.onBindUI(mDatas[position], mOnBaseClickListener)
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    /**
     * A null argument leaves the list unchanged. Any other list replaces the contents, and an
     * empty list clears them.
     */
    fun setData(data: ArrayList<FriendsInfo>?) {
        data?.let {
            val oldSize = itemCount
            mDatas.clear()
            mDatas.addAll(data)
            notify(oldSize)
        }

    }

    /**
     * Appends to the end for paging. A null argument is ignored.
     */
    fun addData(data: ArrayList<FriendsInfo>?) {
        data?.let {
            val oldSize = itemCount
            mDatas.addAll(data)
            notify(oldSize)
        }
    }

    fun removeAllData() {
        val oldSize = itemCount
        mDatas.clear()
        notify(oldSize)
    }

    /**
     * 设置单个userId 选中
     */
    fun setSingleUserIdSelected(userId: String, select: Boolean = true) {
        // index counts the loop up to the first friend with a matching userIdString. For example,
        // a match on the third entry stops with index 2, and only that row is refreshed. Later
        // duplicates are not touched.
        var index = -1
        var isExit = false
        for (info in mDatas) {
            index++
            if (info.userIdString == userId) {
                info.isSelected = select
                isExit = true
                break
            }
        }
        // If no friend matches, nothing is changed or refreshed.
        if (isExit) {
            notifyItemChanged(index)
        }
    }

    /**
     * 选择部分用户id
     */
    fun setUsersSelect(data: ArrayList<BaseUserEntity>?) {
        // Clears every selection first, so a null or empty argument leaves no friend selected.
        val oldSize = itemCount
        mDatas.forEach {
            it.isSelected = false
        }
        // Each entry in data is compared by userId against the whole list, so every friend with a
        // matching id is selected.
        data?.forEachIndexed { index, item ->
            mDatas.forEach {
                if (item.userId == it.userId) {
                    it.isSelected = true
                }
            }
        }
        notify(oldSize)
    }

    /**
     * 置顶或取消置顶好友
     */
    fun topFriend(isTop: Boolean, position: Int, friendsInfo: FriendsInfo?) {
        // The size is read before the null check, but nothing is changed on that early return.
        val oldSize = itemCount
        if (friendsInfo == null) return
        var curPosition = position
        val size = itemCount
        //如果获取的当前位置错误，就根据好友ID重新找
        if (curPosition < 0 || curPosition >= size) {
            // A position outside the list falls back to searching by userId. The method stops if
            // the friend is not found.
            curPosition = -1
            for (index in mDatas.indices) {
                if (mDatas[index].userId == friendsInfo.userId) {
                    curPosition = index
                    break
                }
            }
        }
        if (curPosition == -1) return

        //取消置顶，移除当前项，重新添加在正确的位置
        if (!isTop) {
            // After removal the list has size - 1 entries, so the default insertPosition appends
            // at the end.
            mDatas.removeAt(curPosition)

            //默认插在最后一个位置上
            var insertPosition = size - 1

            //遍历更新数据，把最新的好友，插在正确的位置，先找到还有几个置顶的，然后把要取消置顶的好友，插在置顶好友的后面
            var hasTopNumber = 0
            // Counts only the unbroken run of pinned friends at the head of the list.
            for (index in mDatas.indices) {
                if (mDatas[index].isTop) {
                    hasTopNumber += 1
                } else {
                    break
                }
            }
            //找到正确的位置进行插入
            for (index in hasTopNumber until mDatas.size) {
                // Finds the first unpinned entry after that run, so the friend goes right after
                // the pinned block. Example: [T, T, A, B], unpin index 1 → [T, A, B], one pinned
                // entry, A is at 1, so the friend is inserted at 1. If only pinned entries remain,
                // the loop finds nothing and the default end position is kept.
                if (!mDatas[index].isTop) {
                    insertPosition = index
                    break
                }
            }
            // Inserts the friendsInfo argument, not the removed object.
            mDatas.add(insertPosition, friendsInfo)
            notify(oldSize)
        } else {
            //置顶好友，先删除，再插在第一个位置上
            mDatas.removeAt(curPosition)
            // Pinning always moves the friend to index 0, ahead of earlier pins.
            mDatas.add(0, friendsInfo)

            notify(oldSize)
        }
    }

    interface OnShareBatchInviteClickListener {
        fun inviteBatchFriendClick(entity: FriendsInfo, select: Boolean)
        fun userHeadClick(entity: FriendsInfo)
        fun onMoreClick(friendsInfo: FriendsInfo)
    }

    inner class ShareLocalInviteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        private val invitationView = itemView.findViewById<ImageView>(R.id.invitationView)
        private val userLevelView = itemView.findViewById<UserLevelView>(R.id.userLevelView)
        private val user_head = itemView.findViewById<ImageView>(R.id.user_head)
        private val user_name = itemView.findViewById<NicknameView>(R.id.user_name)
        private val ivOnline = itemView.findViewById<ImageView>(R.id.ivOnline)


        /**
         * Rows are recycled, so each branch sets both states of every view. A null entry only
         * resets the background.
         */
        fun onBindUI(userEntity: FriendsInfo?, mOnBaseClickListener: OnBaseClickListener) {
            if (userEntity != null) {
                ImageLoader.ins().displayImage(userEntity.portrait, user_head, options)
                if (userEntity.isSelected) {
                    invitationView.setImageResource(R.drawable.public_mood_collection_selected)
                } else {
                    invitationView.setImageResource(R.drawable.public_mood_collection_unselected_all)
                }
                user_name.setNickname(userEntity)

                ivOnline.setImageResource(if (userEntity.isOnline) R.drawable.circle_point_green else R.drawable.circle_point_grey)

                // A level of zero or below hides the badge.
                if (userEntity.level <= 0) {
                    userLevelView.visibility = View.GONE
                } else {
                    userLevelView.visibility = View.VISIBLE
                    userLevelView.setUserLevel(userEntity.level)
                }
                // The tags are what the shared click listener reads to recover the friend.
                user_head.tag = userEntity
                user_head.setOnClickListener(mOnBaseClickListener)

                invitationView.tag = userEntity
                invitationView.setOnClickListener(mOnBaseClickListener)
            }

            itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, if (isTopShow && userEntity?.isTop == true) R.color.color_f4f4f4 else R.color.white))

        }
    }
}
