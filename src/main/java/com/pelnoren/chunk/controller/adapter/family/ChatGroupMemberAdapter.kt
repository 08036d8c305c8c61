/*
 * Shows group members in a RecyclerView: avatar, level, nickname, online dot, an owner badge and
 * the room each member is in. setData replaces the list and the viewer's role. addData,
 * updateMember, removeMember and refreshItemMuteTimeByUserId change single rows and notify only
 * those rows. bindData stores the bound entities in view tags, and one shared click listener reads
 * those tags back and forwards them to IMemberListListener. The viewer's role in mRole decides
 * whether each row's more icon shows, and it is passed along with the more click.
 */
package com.pelnoren.chunk.controller.adapter.family

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.family.FamilyConfig.MemberRole
import com.pelnoren.chunk.controller.activity.room.RoomConfig.RoomTypeEnum
import com.pelnoren.chunk.model.family.GroupMemberEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.SketchyRoomEntity
import com.pelnoren.party.R

class ChatGroupMemberAdapter : LoadMoreAdapter<ChatGroupMemberAdapter.ViewHolder>() {

    /**
     * Built lazily on first bind, so every row shares one option set: circular display, built from
     * the default head drawable.
     */
    private val mOption: DisplayImageOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.public_default_head)
            .displayer(CircleBitmapDisplayer()).build()
    }

    /**
     * Backing list whose indexes are the adapter positions. Every mutation below is followed by a
     * matching notify call so the RecyclerView stays in step.
     */
    private val dataList: MutableList<GroupMemberEntity> = mutableListOf()
    /**
     * The viewing user's role. It stays visitor until setData receives a non-null role.
     */
    private var mRole: MemberRole = MemberRole.visitor
    var listener: IMemberListListener? = null

    /**
     * Replaces the whole list and rebinds everything. A null role keeps the previous mRole. A null
     * or empty list leaves the adapter empty.
     */
    fun setData(list: List<GroupMemberEntity>?, role: String?) {
        role?.apply {
            this@ChatGroupMemberAdapter.mRole = MemberRole.look(this)
        }
        dataList.clear()
        if(!list.isNullOrEmpty()) dataList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Appends a page and notifies only the new range. For example, with 20 rows and 10 added, it
     * calls notifyItemRangeInserted(20, 10). A null or empty list does nothing.
     */
    fun addData(list: List<GroupMemberEntity>?) {
        if (list.isNullOrEmpty()) return
        val size = dataList.size
        dataList.addAll(list)
        notifyItemRangeInserted(size, list.size)
    }

    /**
     * Finds the first row with the same userId, swaps in the new entity and rebinds that row. If
     * nothing matches, nothing happens. A null user on both sides compares equal.
     */
    fun updateMember(memberEntity: GroupMemberEntity) {
        val targetEntity =
            dataList.withIndex().firstOrNull { it.value.user?.userId == memberEntity.user?.userId }
        targetEntity?.apply {
            dataList[this.index] = memberEntity
            notifyItemChanged(this.index)
        }
    }

    /**
     * Removes only the first row whose userId matches. Any later duplicates stay, and if nothing
     * matches, nothing changes.
     */
    fun removeMember(user: BaseUserEntity?) {
        val targetEntity = dataList.withIndex().firstOrNull { it.value.user?.userId == user?.userId }
        targetEntity?.apply {
            dataList.removeAt(this.index)
            notifyItemRemoved(this.index)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_transfer_and_member_layout, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = dataList.size

    /**
     * Returns null for an out-of-range position, and bindData then leaves the row's views
     * untouched.
     */
    private fun getItem(p: Int) = dataList.getOrNull(p)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(getItem(position))
    }

    /**
     * Changes mutedTime on the existing entity in place rather than replacing it. If userGroupInfo
     * is null, nothing changes, but the row is still rebound.
     */
    fun refreshItemMuteTimeByUserId(muteTime: Long, user: GroupMemberEntity) {
        dataList.withIndex().find {
            it.value.user?.userId == user.user?.userId
        }?.apply {
            dataList[this.index].userGroupInfo?.mutedTime = muteTime
            notifyItemChanged(this.index)
        }
    }

    /**
     * Same as the overload above, but matches on a raw userId instead of a member entity.
     */
    fun refreshItemMuteTimeByUserId(muteTime: Long, userId: Int) {

        dataList.withIndex().find {
            it.value.user?.userId == userId
        }?.apply {
            dataList[this.index].userGroupInfo?.mutedTime = muteTime
            notifyItemChanged(this.index)
        }
    }

    /**
     * Looks up the row's views once per holder, so binding does no repeated findViewById calls.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val mPavFamilyTransferAndMemberAvatar =
            itemView.findViewById<ImageView>(R.id.mPavFamilyTransferAndMemberAvatar)
        private val mTvRole = itemView.findViewById<BaseTextView>(R.id.mTvRole)
        private val mUlvFamilyTransferAndMemberLevel =
            itemView.findViewById<UserLevelView>(R.id.mUlvFamilyTransferAndMemberLevel)
        private val mItvFamilyTransferAndMemberName =
            itemView.findViewById<NicknameView>(R.id.mItvFamilyTransferAndMemberName)
        private val mVFamilyTransferAndMemberPoint =
            itemView.findViewById<View>(R.id.mVFamilyTransferAndMemberPoint)
        private val mLlFamilyTransferAndMemberTitle =
            itemView.findViewById<View>(R.id.mLlFamilyTransferAndMemberTitle)
        private val mIvFamilyTransferAndMemberTransferMore =
            itemView.findViewById<ImageView>(R.id.mIvFamilyTransferAndMemberTransferMore)
        private val mBtvFamilyTransferAndMemberTransferBtn =
            itemView.findViewById<BaseTextView>(R.id.mBtvFamilyTransferAndMemberTransferBtn)
        private val mLlFamilyTransferAndMemberCurrentRoom =
            itemView.findViewById<View>(R.id.mLlFamilyTransferAndMemberCurrentRoom)
        private val mTvFamilyTransferAndMemberRoomType =
            itemView.findViewById<BaseTextView>(R.id.mTvFamilyTransferAndMemberRoomType)
        private val mTvFamilyTransferAndMemberInCurrentRoom =
            itemView.findViewById<BaseTextView>(R.id.mTvFamilyTransferAndMemberInCurrentRoom)
        /**
         * Pixel size from dip2px for 5f. It is used as the arrow's width, and three times it as
         * the height. For example, 10 gives 10 by 30 px bounds.
         */
        private val dip2px = DipPxConversion.dip2px(itemView.context, 5f)

        /**
         * Every row in this list hides the title and the transfer button. The three clickable
         * views share one listener, which tells them apart by view id.
         */
        init {
            mLlFamilyTransferAndMemberTitle.visibility = View.GONE
            mBtvFamilyTransferAndMemberTransferBtn.visibility = View.GONE

            mPavFamilyTransferAndMemberAvatar.setOnClickListener(mOnBaseClickListener)
            mLlFamilyTransferAndMemberCurrentRoom.setOnClickListener(mOnBaseClickListener)
            mIvFamilyTransferAndMemberTransferMore.setOnClickListener(mOnBaseClickListener)
        }

        /**
         * The tags set here are what mOnBaseClickListener reads. The avatar carries the user,
         * which may be null, so a click on it is ignored. The more icon carries the whole entity.
         */
        fun bindData(data: GroupMemberEntity?) {
            data?.apply {
                mPavFamilyTransferAndMemberAvatar.tag = this.user
                mIvFamilyTransferAndMemberTransferMore.tag = this
                this.user?.apply {
                    ImageLoader.ins()
                        .displayImage(this.portrait, mPavFamilyTransferAndMemberAvatar, mOption)
                    mUlvFamilyTransferAndMemberLevel.setUserLevel(this.level)
                    mItvFamilyTransferAndMemberName.setNickname(data.user)
                }
                // Green dot for online members, grey for offline.
                mVFamilyTransferAndMemberPoint.setBackgroundResource(if (this.isOnline) R.drawable.circle_point_green else R.drawable.circle_point_grey)
                // Only the owner gets a role badge. A non-blank custom title replaces the role's
                // default string.
                val role = MemberRole.look(this.userGroupInfo?.role)
                if (role == MemberRole.Owner) {
                    mTvRole.visibility = View.VISIBLE
                    mTvRole.setBackgroundResource(role.groupBgResId)
                    val title = this.userGroupInfo?.title
                    if (title.isNullOrBlank()) {
                        mTvRole.setText(role.subStrResId)
                    } else {
                        mTvRole.text = title
                    }
                } else {
                    mTvRole.visibility = View.GONE
                }

                // The more icon shows only when comparing the viewer's mRole with this member's
                // role returns true.
                if (mRole.compare(role)) {
                    mIvFamilyTransferAndMemberTransferMore.visibility = View.VISIBLE
                } else {
                    mIvFamilyTransferAndMemberTransferMore.visibility = View.GONE
                }

                val currentRoom = this.currentRoom

                // The room is set as the tag before the branch. The Grab case then clears it, so
                // clicking that row does nothing.
                mLlFamilyTransferAndMemberCurrentRoom.tag = currentRoom
                currentRoom?.apply {
                    if (this.roomId.isNotBlank()) {
                        when (this.typeEnum) {
                            // A grab room shows a fixed label with no type text and no arrow. It
                            // stays visible even when the member is offline.
                            RoomTypeEnum.Grab -> {
                                mLlFamilyTransferAndMemberCurrentRoom.visibility = View.VISIBLE
                                mTvFamilyTransferAndMemberRoomType.visibility = View.GONE
                                mTvFamilyTransferAndMemberInCurrentRoom.visibility = View.VISIBLE
                                mTvFamilyTransferAndMemberInCurrentRoom.setText(R.string.user_panel_in_grab_room)
                                mLlFamilyTransferAndMemberCurrentRoom.tag = null
                                mTvFamilyTransferAndMemberInCurrentRoom.setCompoundDrawables(
                                    null,
                                    null,
                                    null,
                                    null
                                )
                            }
                            // VoiceChat and Normal differ only in the type label. Both add a right
                            // arrow and show the room name only while the member is online.
                            RoomTypeEnum.VoiceChat -> {
                                mTvFamilyTransferAndMemberRoomType.visibility = View.VISIBLE
                                mTvFamilyTransferAndMemberRoomType.setText(R.string.user_panel_chat_room_in_progress_in_profile_title)

                                ContextCompat.getDrawable(
                                    itemView.context,
                                    R.drawable.public_icn_arrow_80b_24
                                )?.run {
                                    setBounds(0, 0, dip2px, dip2px * 3)
                                    mTvFamilyTransferAndMemberInCurrentRoom.setCompoundDrawables(
                                        null,
                                        null,
                                        this,
                                        null
                                    )
                                }


                                if (data.isOnline) {
                                    mLlFamilyTransferAndMemberCurrentRoom.visibility = View.VISIBLE
                                    mTvFamilyTransferAndMemberInCurrentRoom.text = this.name
                                } else {
                                    mLlFamilyTransferAndMemberCurrentRoom.visibility = View.GONE
                                }
                            }
                            RoomTypeEnum.Normal -> {
                                mTvFamilyTransferAndMemberRoomType.visibility = View.VISIBLE
                                mTvFamilyTransferAndMemberRoomType.setText(R.string.in_room)
                                ContextCompat.getDrawable(
                                    itemView.context,
                                    R.drawable.public_icn_arrow_80b_24
                                )?.run {
                                    setBounds(0, 0, dip2px, dip2px * 3)
                                    mTvFamilyTransferAndMemberInCurrentRoom.setCompoundDrawables(
                                        null,
                                        null,
                                        this,
                                        null
                                    )
                                }

                                if (data.isOnline) {
                                    mLlFamilyTransferAndMemberCurrentRoom.visibility = View.VISIBLE
                                    mTvFamilyTransferAndMemberInCurrentRoom.text = this.name
                                } else {
                                    mLlFamilyTransferAndMemberCurrentRoom.visibility = View.GONE
                                }
                            }
                            else -> {
                                mLlFamilyTransferAndMemberCurrentRoom.visibility = View.GONE
                            }
                        }
                    } else {
                        // A blank roomId counts as not being in a room.
                        mLlFamilyTransferAndMemberCurrentRoom.visibility = View.GONE
                    }
                } ?: run {
                    // No current room, so the row is hidden.
                    mLlFamilyTransferAndMemberCurrentRoom.visibility = View.GONE
                }
            }
        }
    }

    /**
     * This is initialized when the adapter is constructed, before any ViewHolder exists, so the
     * init block always gets a non-null listener. A tag of the wrong type, or a null listener,
     * makes a click do nothing. The more click passes mRole as it is at the moment of the click.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.mPavFamilyTransferAndMemberAvatar -> {
                    (v.tag as? BaseUserEntity)?.apply {
                        listener?.onMemberAvatarClick(this)
                    }
                }
                R.id.mIvFamilyTransferAndMemberTransferMore -> {
                    (v.tag as? GroupMemberEntity)?.apply {
                        listener?.onMemberMoreClick(this, mRole)
                    }
                }
                R.id.mLlFamilyTransferAndMemberCurrentRoom -> {
                    (v.tag as? SketchyRoomEntity)?.apply {
                        listener?.onMemberCurrentRoomClick(this)
                    }
                }
            }
        }
    }

    /**
     * Callbacks for the three clickable parts of a row. Each one receives the object taken from
     * that view's tag.
     */
    interface IMemberListListener {
        fun onMemberAvatarClick(user: BaseUserEntity)
        fun onMemberMoreClick(
            user: GroupMemberEntity,
            mRole: MemberRole
        )

        fun onMemberCurrentRoomClick(currentRoom: SketchyRoomEntity)
    }
}
