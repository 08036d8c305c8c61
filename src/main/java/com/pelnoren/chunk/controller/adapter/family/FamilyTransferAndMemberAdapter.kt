/*
 * Shows family members as RecyclerView rows with avatar, level, nickname, an optional online dot,
 * role title, total and weekly active scores, current room, and transfer and more buttons. The
 * adapter holds the member list in mDatas, together with the viewer's role and a
 * FamilyConfig.Source. bindData reads both to decide which parts of each row appear. Binding
 * stores an entity in each clickable view's tag. One shared click listener reads that tag back and
 * forwards it to OnFamilyTransferAndMemberClickListener. setRole and setSource do not refresh any
 * rows, so they must be called before the rows that depend on them are bound.
 */
package com.pelnoren.chunk.controller.adapter.family

import android.text.TextUtils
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
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.model.family.FamilyMemberEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.SketchyRoomEntity
import com.pelnoren.party.R

/**
 * Rows come only from mDatas. Every list change goes through notify(pre) or
 * notifyItemChanged/notifyItemRemoved, so the RecyclerView stays in step with the list.
 */
class FamilyTransferAndMemberAdapter : LoadMoreAdapter<FamilyTransferAndMemberAdapter.FamilyTransferAndMemberViewHolder>() {


    /**
     * This is the only backing list: getItemCount and onBindViewHolder both read it, and every
     * mutator edits it in place.
     */
    private val mDatas: MutableList<FamilyMemberEntity> = mutableListOf()
    /**
     * This is the role of the person viewing the list. It is passed to onFamilyMoreClick and is
     * compared against each member's role to decide whether the transfer button is shown.
     */
    private var mRole = FamilyConfig.MemberRole.visitor
    /**
     * The source is queried at bind time (showOnline, showRoom, showTrans, showMore) to switch
     * whole sections of a row on or off.
     */
    private var mSource = FamilyConfig.Source.Transfer
    var mListener: OnFamilyTransferAndMemberClickListener? = null

    /**
     * The display options are built once and shared by every row, so all avatars use the same
     * placeholder resource and CircleBitmapDisplayer.
     */
    private var mOption = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(CircleBitmapDisplayer())
            .build()

    /**
     * All rows share one listener. It carries no row state and relies only on the tag that
     * bindData placed on the clicked view.
     */
    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.mPavFamilyTransferAndMemberAvatar -> {
                    //用户头像
                    val user = v.tag as BaseUserEntity? ?: return
                    mListener?.onFamilyAvatarClick(user)
                }
                R.id.mIvFamilyTransferAndMemberTransferMore -> {
                    //更多
                    val familyMemberEntity = v.tag as FamilyMemberEntity? ?: return
                    mListener?.onFamilyMoreClick(familyMemberEntity, mRole)
                }
                R.id.mBtvFamilyTransferAndMemberTransferBtn -> {
                    //转让
                    val user = v.tag as BaseUserEntity? ?: return
                    mListener?.onFamilyTransferClick(user)
                }
                R.id.mLlFamilyTransferAndMemberCurrentRoom -> {
                    //当前房间
                    val currentRoom = v.tag as SketchyRoomEntity? ?: return
                    mListener?.onFamilyCurrentRoomClick(currentRoom)
                }
            }
        }
    }

    /**
     * A null list is ignored and leaves the current rows in place; it does not clear them.
     * Otherwise the contents are replaced.
     */
    fun setData(data: List<FamilyMemberEntity>?) {
        if (data != null) {
            // The count is read before the list is changed, so notify receives the size from
            // before the change.
            val pre = itemCount
            mDatas.clear()
            mDatas.addAll(data)
            notify(pre)
        }
    }

    /**
     * Appends a page after the existing rows. Use setData to start over.
     */
    fun addData(data: List<FamilyMemberEntity>?) {
        if (data != null) {
            val pre = itemCount
            mDatas.addAll(data)
            notify(pre)
        }
    }

    /**
     * Empties the list. The old count is passed along as in setData.
     */
    fun removeAllData() {
        val pre = itemCount
        mDatas.clear()
        notify(pre)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FamilyTransferAndMemberViewHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(
                R.layout.item_transfer_and_member_layout,
                parent, false
        )
        return FamilyTransferAndMemberViewHolder(inflate)
    }

    override fun getItemCount(): Int = mDatas.size

    /**
     * Each bind passes the shared listener and image options down to the holder.
     */
    override fun onBindViewHolder(holder: FamilyTransferAndMemberViewHolder, position: Int) {
        holder.bindData(mDatas[position], mOnBaseClickListener, mOption)
    }

    /**
     * This is an inner class, so bindData reads the adapter's current mSource and mRole at bind
     * time rather than values captured when the holder was created.
     */
    inner class FamilyTransferAndMemberViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {

        private val mPavFamilyTransferAndMemberAvatar: ImageView
        private val mUlvFamilyTransferAndMemberLevel: UserLevelView
        private val mItvFamilyTransferAndMemberName: NicknameView
        private val mVFamilyTransferAndMemberPoint: View
        private val mBtvFamilyTransferAndMemberRolTitle: BaseTextView
        private val mBtvFamilyTransferAndMemberTotalActive: BaseTextView
        private val mBtvFamilyTransferAndMemberWeeklyActive: BaseTextView
        private val mIvFamilyTransferAndMemberTransferMore: ImageView
        private val mBtvFamilyTransferAndMemberTransferBtn: BaseTextView

        private val mLlFamilyTransferAndMemberCurrentRoom: View
        private val mTvFamilyTransferAndMemberRoomType: BaseTextView
        private val mTvFamilyTransferAndMemberInCurrentRoom: BaseTextView
        private val dip2px: Int

        init {
            mPavFamilyTransferAndMemberAvatar =
                    itemView.findViewById(R.id.mPavFamilyTransferAndMemberAvatar)
            mUlvFamilyTransferAndMemberLevel =
                    itemView.findViewById(R.id.mUlvFamilyTransferAndMemberLevel)
            mItvFamilyTransferAndMemberName =
                    itemView.findViewById(R.id.mItvFamilyTransferAndMemberName)
            mVFamilyTransferAndMemberPoint =
                    itemView.findViewById(R.id.mVFamilyTransferAndMemberPoint)
            mBtvFamilyTransferAndMemberRolTitle =
                    itemView.findViewById(R.id.mBtvFamilyTransferAndMemberRolTitle)
            mBtvFamilyTransferAndMemberTotalActive =
                    itemView.findViewById(R.id.mBtvFamilyTransferAndMemberTotalActive)
            mBtvFamilyTransferAndMemberWeeklyActive =
                    itemView.findViewById(R.id.mBtvFamilyTransferAndMemberWeeklyActive)
            mIvFamilyTransferAndMemberTransferMore =
                    itemView.findViewById(R.id.mIvFamilyTransferAndMemberTransferMore)
            mBtvFamilyTransferAndMemberTransferBtn =
                    itemView.findViewById(R.id.mBtvFamilyTransferAndMemberTransferBtn)
            mLlFamilyTransferAndMemberCurrentRoom =
                    itemView.findViewById(R.id.mLlFamilyTransferAndMemberCurrentRoom)
            mTvFamilyTransferAndMemberRoomType =
                    itemView.findViewById(R.id.mTvFamilyTransferAndMemberRoomType)
            mTvFamilyTransferAndMemberInCurrentRoom =
                    itemView.findViewById(R.id.mTvFamilyTransferAndMemberInCurrentRoom)


            // Arrow drawables are sized from this value: width equals the value and height three
            // times it. For example, a result of 10 gives bounds of 10 by 30.
            dip2px = DipPxConversion.dip2px(itemView.context, 5f)
        }

        fun bindData(
                data: FamilyMemberEntity?,
                mOnBaseClickListener: OnBaseClickListener,
                option: DisplayImageOptions
        ) {
            // If the entity is null, the whole section below is skipped and only the two button
            // blocks after it run, resolving the role from null.
            data?.run {
                // These tags are read back by mOnBaseClickListener. They are rewritten on every
                // bind because holders are recycled across members.
                mPavFamilyTransferAndMemberAvatar.tag = this.user
                mIvFamilyTransferAndMemberTransferMore.tag = data
                mBtvFamilyTransferAndMemberTransferBtn.tag = this.user
                mPavFamilyTransferAndMemberAvatar.setOnClickListener(mOnBaseClickListener)
                // With no user, the avatar, level and nickname are left unchanged.
                data.user?.run {
                    ImageLoader.ins().displayImage(this.portrait, mPavFamilyTransferAndMemberAvatar, option)
                    mUlvFamilyTransferAndMemberLevel.setUserLevel(this.level)
                    mItvFamilyTransferAndMemberName.setNickname(data.user)
                }
                // Visibility is set in both branches so that a recycled row never keeps the dot
                // from a different source.
                if (mSource.showOnline()) {
                    mVFamilyTransferAndMemberPoint.visibility = View.VISIBLE
                    mVFamilyTransferAndMemberPoint.setBackgroundResource(
                            if (data.isOnline) R.drawable.circle_point_green
                            else R.drawable.circle_point_grey
                    )
                } else {
                    mVFamilyTransferAndMemberPoint.visibility = View.GONE
                }
                // Without family info, only the title is hidden. The active score texts are left
                // unchanged.
                if (data.userFamilyInfo != null) {
                    val look = FamilyConfig.MemberRole.look(data.userFamilyInfo?.role)
                    // The title appears only when it is non-empty and the role resolves to
                    // something other than visitor. Its background comes from that role's bgResId.
                    if (TextUtils.isEmpty(data.userFamilyInfo?.title) || look == FamilyConfig.MemberRole.visitor) {
                        mBtvFamilyTransferAndMemberRolTitle.visibility = View.GONE
                    } else {
                        mBtvFamilyTransferAndMemberRolTitle.visibility = View.VISIBLE
                        mBtvFamilyTransferAndMemberRolTitle.setBackgroundResource(look.bgResId)
                        mBtvFamilyTransferAndMemberRolTitle.text = data.userFamilyInfo?.title
                    }

                    // Missing scores count as 0 before NumberUtil.formatNumber formats them with
                    // the context.
                    val totalScore =
                            NumberUtil.formatNumber(itemView.context, data.userFamilyInfo?.activeScoreOfTotal ?: 0L)
                    val weekScore =
                            NumberUtil.formatNumber(itemView.context, data.userFamilyInfo?.activeScoreOfWeek ?: 0L)
                    mBtvFamilyTransferAndMemberTotalActive.text = mBtvFamilyTransferAndMemberTotalActive.context
                            .getString(R.string.family_total_active, totalScore)
                    mBtvFamilyTransferAndMemberWeeklyActive.text = mBtvFamilyTransferAndMemberWeeklyActive.context
                            .getString(R.string.family_weekly_active, weekScore)
                } else {
                    mBtvFamilyTransferAndMemberRolTitle.visibility = View.GONE
                }
                // When the source hides rooms, the whole room container is hidden and its tag and
                // click listener are left as they were.
                if (!mSource.showRoom()) {
                    mLlFamilyTransferAndMemberCurrentRoom.visibility = View.GONE
                } else {
                    val currentRoom = data.currentRoom
                    // The tag is set before the type check. The Grab branch then clears it, so
                    // only VoiceChat and Normal rooms reach onFamilyCurrentRoomClick.
                    mLlFamilyTransferAndMemberCurrentRoom.tag = currentRoom
                    mLlFamilyTransferAndMemberCurrentRoom.setOnClickListener(mOnBaseClickListener)
                    if (currentRoom != null) {
                        // Room types other than Grab, VoiceChat and Normal hide the container.
                        when (currentRoom.typeEnum) {
                            // A Grab room is shown whether or not the member is online, as fixed
                            // text with no arrow and no click target.
                            RoomConfig.RoomTypeEnum.Grab -> {
                                mLlFamilyTransferAndMemberCurrentRoom.visibility = View.VISIBLE
                                mTvFamilyTransferAndMemberRoomType.visibility = View.GONE
                                mTvFamilyTransferAndMemberInCurrentRoom.visibility = View.VISIBLE
                                mTvFamilyTransferAndMemberInCurrentRoom.setText(R.string.user_panel_in_grab_room)
                                mLlFamilyTransferAndMemberCurrentRoom.tag = null
                                // The arrow is cleared here because a recycled holder may still
                                // carry one from an earlier VoiceChat or Normal bind.
                                mTvFamilyTransferAndMemberInCurrentRoom.setCompoundDrawables(null, null, null, null)
                            }
                            RoomConfig.RoomTypeEnum.VoiceChat -> {
                                mTvFamilyTransferAndMemberRoomType.visibility = View.VISIBLE
                                mTvFamilyTransferAndMemberRoomType.setText(R.string.user_panel_chat_room_in_progress_in_profile_title)
                                val drawable = ContextCompat
                                        .getDrawable(itemView.context, R.drawable.public_icn_arrow_80b_24)
                                drawable?.run {
                                    // setCompoundDrawables draws using the drawable's existing
                                    // bounds, so the bounds must be set first or the arrow has no
                                    // size.
                                    this.setBounds(0, 0, dip2px, dip2px * 3)
                                    mTvFamilyTransferAndMemberInCurrentRoom.setCompoundDrawables(null, null, this, null)
                                }
                                // An offline member's room is hidden even when currentRoom is
                                // present.
                                if (data.isOnline) {
                                    mLlFamilyTransferAndMemberCurrentRoom.visibility = View.VISIBLE
                                    mTvFamilyTransferAndMemberInCurrentRoom.setText(
                                            currentRoom.name
                                    )
                                } else {
                                    mLlFamilyTransferAndMemberCurrentRoom.visibility = View.GONE
                                }
                            }
                            // This branch matches the VoiceChat branch except for the label
                            // resource and how the room name is assigned.
                            RoomConfig.RoomTypeEnum.Normal -> {
                                mTvFamilyTransferAndMemberRoomType.visibility = View.VISIBLE
                                mTvFamilyTransferAndMemberRoomType.setText(R.string.in_room)
                                val drawable = ContextCompat
                                        .getDrawable(itemView.context, R.drawable.public_icn_arrow_80b_24)
                                drawable?.run {
                                    this.setBounds(0, 0, dip2px, dip2px * 3)
                                    mTvFamilyTransferAndMemberInCurrentRoom.setCompoundDrawables(null, null, this, null)
                                }
                                if (data.isOnline) {
                                    mLlFamilyTransferAndMemberCurrentRoom.visibility = View.VISIBLE
                                    mTvFamilyTransferAndMemberInCurrentRoom.text = currentRoom.name
                                } else {
                                    mLlFamilyTransferAndMemberCurrentRoom.visibility = View.GONE
                                }
                            }
                            else -> {
                                mLlFamilyTransferAndMemberCurrentRoom.visibility = View.GONE
                            }
                        }
                    } else {
                        mLlFamilyTransferAndMemberCurrentRoom.visibility = View.GONE
                    }
                }
            }
            //转让按钮
            if (mSource.showTrans() && mRole.compare(FamilyConfig.MemberRole.look(data?.userFamilyInfo?.role))) {
                mBtvFamilyTransferAndMemberTransferBtn.visibility = View.VISIBLE
                mBtvFamilyTransferAndMemberTransferBtn.setOnClickListener(mOnBaseClickListener)
            } else {
                mBtvFamilyTransferAndMemberTransferBtn.visibility = View.GONE
                mBtvFamilyTransferAndMemberTransferBtn.setOnClickListener(null)
            }
            //更多按钮
            if (mSource.showMore() && mRole.isAdministrator()) {
                mIvFamilyTransferAndMemberTransferMore.visibility = View.VISIBLE
                mIvFamilyTransferAndMemberTransferMore.setOnClickListener(mOnBaseClickListener)

            } else {
                mIvFamilyTransferAndMemberTransferMore.visibility = View.GONE
                mIvFamilyTransferAndMemberTransferMore.setOnClickListener(null)
            }
        }

    }

    /**
     * This does not trigger a rebind. Rows already on screen keep the old role until they are
     * bound again.
     */
    fun setRole(role: FamilyConfig.MemberRole) {
        mRole = role
    }

    /**
     * Like setRole, this only affects rows bound from now on.
     */
    fun setSource(source: FamilyConfig.Source) {
        mSource = source
    }

    /**
     * Only the first row whose userId matches is rebound. The stored entity is not replaced by the
     * argument, so the caller must already have changed the object held in the list.
     */
    fun updateMember(memberEntity: FamilyMemberEntity) {
        // Null compares equal to null here, so an argument with no user matches the first row
        // whose user or userId is null.
        val indexOfFirst = mDatas.indexOfFirst { it.user?.userId == memberEntity.user?.userId }
        if (indexOfFirst >= 0) {
            notifyItemChanged(indexOfFirst)
        }
    }

    /**
     * Removes only the first match. Any duplicate entries with the same userId stay in the list.
     */
    fun removeMember(memberEntity: FamilyMemberEntity) {
        val indexOfFirst = mDatas.indexOfFirst { it.user?.userId == memberEntity.user?.userId }
        if (indexOfFirst >= 0) {
            mDatas.removeAt(indexOfFirst)
            notifyItemRemoved(indexOfFirst)
        }
    }

    /**
     * The lookup uses withIndex, so one pass gives both the element and its position for removeAt
     * and notifyItemRemoved.
     */
    fun removeMember(user: BaseUserEntity?) {
        val indexedValue = mDatas.withIndex().firstOrNull {
            it.value.user?.userId == user?.userId
        }
        indexedValue?.run {
            mDatas.removeAt(indexedValue.index)
            notifyItemRemoved(indexedValue.index)
        }
    }

    /**
     * The new mutedTime is written into the entity held in mDatas, not into the argument, and then
     * that row is rebound.
     */
    fun refreshItemMuteTimeByUserId(mutedTime: Long, memberEntity: FamilyMemberEntity) {

        val indexedValue = mDatas.withIndex().firstOrNull {
            it.value.user?.userId == memberEntity.user?.userId
        }
        indexedValue?.run {
            this.value.mutedTime = mutedTime
            notifyItemChanged(this.index)
        }
    }

    /**
     * Same as the overload above, but it matches a raw userId directly, so rows with a null user
     * never match.
     */
    fun refreshItemMuteTimeByUserId(mutedTime: Long, userId: Int) {
        val indexedValue = mDatas.withIndex().firstOrNull {
            it.value.user?.userId == userId
        }
        indexedValue?.run {
            this.value.mutedTime = mutedTime
            notifyItemChanged(this.index)
        }
    }

    /**
     * Every callback receives the value stored in the clicked view's tag during binding.
     * onFamilyMoreClick also receives the adapter's role at the time of the click.
     */
    interface OnFamilyTransferAndMemberClickListener {
        fun onFamilyMoreClick(user: FamilyMemberEntity, mRole: FamilyConfig.MemberRole)
        fun onFamilyTransferClick(user: BaseUserEntity)
        fun onFamilyAvatarClick(user: BaseUserEntity)
        fun onFamilyCurrentRoomClick(currentRoom: SketchyRoomEntity)
    }
}
