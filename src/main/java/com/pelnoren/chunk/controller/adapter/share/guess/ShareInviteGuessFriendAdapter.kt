/*
 * Backs a RecyclerView list of invite candidates, where each FriendsInfo row is either a chat
 * group (its chatGroup is set) or a single user. setData and addData fill mData, and the
 * RecyclerView callbacks read it to build and bind rows. An optional footer is a blank FriendsInfo
 * placeholder appended as the last element of mData, and getItemViewType recognises it by
 * position. Each row's views carry its data in their tags, so the shared click listeners can hand
 * that data to OnShareInviteGuessFriendClickListener. setUserSelected and removeUserOrEmpty change
 * single rows in place.
 */
package com.pelnoren.chunk.controller.adapter.share.guess

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.widget.FamilyNameplateView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.chat.group.family.FamilyChatGroupEntity
import com.pelnoren.chunk.model.chat.group.vip.VIPChatGroupEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.user.social.FriendsInfo
import com.pelnoren.party.R

import org.json.JSONObject

/**
 * With showTopOption == 1, rows flagged isTop get the grey background. With showTopOption == 0,
 * the online dot and the level view are hidden on user rows; any other value shows them.
 */
class ShareInviteGuessFriendAdapter constructor(private val showTopOption: Int) : LoadMoreAdapter<RecyclerView.ViewHolder>() {
    /**
     * The two view types returned by getItemViewType: 1 for the footer row and 0 for every other
     * row.
     */
    private val footerItem = 1
    private var commonItem = 0

    private val mData = ArrayList<FriendsInfo>()
    private var needFooter = false

    /**
     * Built once and shared by every row, so avatars and group covers are drawn as circles.
     */
    private val options = LoadImageUtils.getBuilder(R.drawable.public_default_head)
            .displayer(CircleBitmapDisplayer())
            .build()


    fun setOnClickListener(mOnShareInviteGuessFriendClickListener: OnShareInviteGuessFriendClickListener) {
        this.mOnShareInviteGuessFriendClickListener = mOnShareInviteGuessFriendClickListener
    }

    private var mOnShareInviteGuessFriendClickListener: OnShareInviteGuessFriendClickListener? = null

    /**
     * Replaces the whole list. When needFooter is already true, a blank placeholder is appended as
     * the footer, so setNeedFooter must be called first. The item count from before the change is
     * passed to notify. A null list leaves everything untouched.
     */
    fun setData(list: ArrayList<FriendsInfo>?) {
        if (list != null) {
            val count = itemCount
            mData.clear()
            mData.addAll(list)
            if (needFooter) {
                mData.add(FriendsInfo(JSONObject()))
            }
            notify(count)
        }
    }

    /**
     * Appends to the end of mData without adding a footer placeholder, and passes the previous
     * count to notify.
     */
    fun addData(list: ArrayList<FriendsInfo>?) {
        if (list != null) {
            val count = itemCount
            mData.addAll(list)
            notify(count)
        }
    }

    /**
     * Marks only the first row that matches tagId and is not yet selected. A group row matches on
     * groupId and a user row on userIdString. Rows are never unselected here, so calling it again
     * with the same id marks the next unselected duplicate, if one exists. Only the changed row is
     * rebound, which shows the "already invited" button style.
     */
    fun setUserSelected(tagId: String) {
        var changePosition = -1
        for (i in mData.indices) {
            val friendsInfo = mData[i]
            val chatGroupEntity = friendsInfo.chatGroup
            if (chatGroupEntity != null) {
                if (chatGroupEntity.groupId == tagId && !friendsInfo.isSelected) {
                    friendsInfo.isSelected = true
                    changePosition = i
                    break
                }
            } else {
                if (mData[i].userIdString == tagId && !friendsInfo.isSelected) {
                    friendsInfo.isSelected = true
                    changePosition = i
                    break
                }
            }
        }

        if (changePosition != -1) {
            notifyItemChanged(changePosition)
        }
    }

    /**
     * Removes the first row whose userIdString equals userId, then reports whether only the
     * footer, or nothing, is left. For example, with needFooter set and mData holding one user
     * plus the placeholder, removing that user leaves a size of 1, so the call returns true.
     */
    fun removeUserOrEmpty(userId: String): Boolean {
        var changePosition = -1
        for (i in mData.indices) {
            if (mData[i].userIdString == userId) {
                changePosition = i
                break
            }
        }
        if (changePosition != -1) {
            // The row is removed from mData before the notifications, so the adapter's count
            // already matches when RecyclerView reacts.
            mData.removeAt(changePosition)
            notifyItemRemoved(changePosition)
            notifyItemChanged(changePosition, mData.size - changePosition)
        }
        // When needFooter is set, the placeholder counts as one element, so a list that is empty
        // of real rows has size 1.
        return if (needFooter) {
            mData.size <= 1
        } else {
            mData.size == 0
        }
    }

    /**
     * Only stores the flag. It affects placeholder creation on the next setData call, and it
     * affects getItemViewType right away.
     */
    fun setNeedFooter(needFooter: Boolean) {
        this.needFooter = needFooter
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == footerItem) {
            ShareInviteGuessFriendViewFooterHolder(LayoutInflater.from(parent.context).inflate(R.layout.invite_guess_friend_item_footer_layout, parent, false))
        } else {
            ShareInviteGuessFriendViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.invite_guess_friend_item_layout, parent, false))
        }
    }

    /**
     * Dispatches on the holder class that onCreateViewHolder chose for the view type. The footer
     * row binds no FriendsInfo at all.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ShareInviteGuessFriendViewHolder) {
            holder.onBindUI(mData[position], mOnBaseClickListener, mOnLongClickListener)
        } else if (holder is ShareInviteGuessFriendViewFooterHolder) {
            holder.onBingUI()
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun getItemViewType(position: Int): Int {
        // The footer is recognised only by position: when needFooter is set, the last element of
        // mData is treated as the placeholder.
        return if (needFooter && position == mData.size - 1) {
            footerItem
        } else {
            commonItem
        }
    }


    /**
     * Shared by all rows. It routes by view id and forwards only when the view's tag is a
     * FriendsInfo. Because group rows clear the head's tag and listener, the head callback fires
     * for user rows only.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            val id: Int? = v?.id

            if (v != null && id != null) {
                when (id) {
                    R.id.user_head -> {
                        if (v.tag is FriendsInfo) {
                            mOnShareInviteGuessFriendClickListener?.userHeadClick(v.tag as FriendsInfo)
                        }
                    }
                    R.id.invitationView -> {
                        if (v.tag is FriendsInfo) {
                            mOnShareInviteGuessFriendClickListener?.inviteGuessFriendClick(v.tag as FriendsInfo)
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Reads the user id that onBindUI stored in the row's tag. It returns true so the long press
     * is consumed and no click follows.
     */
    private val mOnLongClickListener = View.OnLongClickListener {
        if (it != null && it.tag is String) {
            mOnShareInviteGuessFriendClickListener?.inviteGuessFriendLongClick(it.tag as String)
        }

        return@OnLongClickListener true
    }

    /**
     * The footer shows a fixed tip text and has no click handling.
     */
    inner class ShareInviteGuessFriendViewFooterHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvNoMoreTips: BaseTextView = itemView.findViewById(R.id.tvNoMoreTips)

        fun onBingUI() {
            tvNoMoreTips.setText(R.string.invite_guess_friend_show_the_100_users)
        }
    }

    inner class ShareInviteGuessFriendViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val invitationView: BaseTextView = itemView.findViewById(R.id.invitationView)
        private val userLevelView: UserLevelView = itemView.findViewById(R.id.userLevelView)
        private val user_head: ImageView = itemView.findViewById(R.id.user_head)
        private val user_name: NicknameView = itemView.findViewById(R.id.user_name)
        private val familyNameplateView: FamilyNameplateView = itemView.findViewById(R.id.familyNameplateView)
        private val groupTypeFlag: BaseTextView = itemView.findViewById(R.id.groupTypeFlag)

        /**
         * Group rows show the group cover and name, hide the level view, and make only the
         * invitation button clickable. User rows show the portrait and nickname, and wire the head
         * click, the invitation click and the long click. For both kinds, isSelected then picks
         * the invitation button's text and style.
         */
        fun onBindUI(mFriendsInfo: FriendsInfo?, mOnBaseClickListener: OnBaseClickListener, mOnLongClickListener: View.OnLongClickListener) {
            if (mFriendsInfo != null) {
                if (mFriendsInfo.chatGroup != null) {
                    ImageLoader.ins().displayImage(mFriendsInfo.chatGroup.cover, user_head, options)
                    user_name.setNickname(mFriendsInfo.chatGroup.name, null, 0F)
                    user_name.setExtraIcon(null)
                    userLevelView.visibility = View.GONE
                    // Clears the tag and listener that a recycled user row may have left on this
                    // head view.
                    user_head.tag = null
                    user_head.setOnClickListener(null)
                    invitationView.tag = mFriendsInfo
                    invitationView.setOnClickListener(mOnBaseClickListener)
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, if (showTopOption == 1 && mFriendsInfo.isTop) {
                            R.color.color_f4f4f4
                        } else {
                            R.color.white
                        }))

                    // A family group shows its level nameplate and hides the type flag. A VIP
                    // group shows the type flag instead.
                    if (mFriendsInfo.chatGroup is FamilyChatGroupEntity) {
                        familyNameplateView.loadResById(
                                (mFriendsInfo.chatGroup as FamilyChatGroupEntity).level,
                                (mFriendsInfo.chatGroup as FamilyChatGroupEntity).nameplateText,
                                (mFriendsInfo.chatGroup as FamilyChatGroupEntity).nameplateID
                        )
                        familyNameplateView.visibility = View.VISIBLE
                        groupTypeFlag.visibility = View.GONE
                    } else if (mFriendsInfo.chatGroup is VIPChatGroupEntity) {
                        familyNameplateView.visibility = View.GONE
                        groupTypeFlag.visibility = View.VISIBLE
                    }
                } else {
                    familyNameplateView.visibility = View.GONE
                    groupTypeFlag.visibility = View.GONE
                    ImageLoader.ins().displayImage(mFriendsInfo.portrait, user_head, options)
                    user_name.setNickname(mFriendsInfo as BaseUserEntity)

                    // With showTopOption == 1 and isOnline true, a green dot is shown after the
                    // nickname; offline users get a grey dot.
                    if (showTopOption == 0) {
                        user_name.setExtraIcon(null)
                    } else {
                        user_name.setExtraIcon(ContextCompat.getDrawable(itemView.context, if (mFriendsInfo.isOnline) {
                                R.drawable.circle_point_green
                            } else {
                                R.drawable.circle_point_grey
                            }))
                    }

                    userLevelView.setUserLevel(mFriendsInfo.level)

                    if (showTopOption != 0) {
                        userLevelView.visibility = View.VISIBLE
                    } else {
                        userLevelView.visibility = View.GONE
                    }
                    user_head.tag = mFriendsInfo
                    user_head.setOnClickListener(mOnBaseClickListener)
                    invitationView.tag = mFriendsInfo
                    invitationView.setOnClickListener(mOnBaseClickListener)
                    // Stores the id as a String, because the long-click listener forwards only
                    // String tags.
                    itemView.tag = mFriendsInfo.userIdString
                    itemView.setOnLongClickListener(mOnLongClickListener)
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, if (showTopOption == 1 && mFriendsInfo.isTop) {
                            R.color.color_f4f4f4
                        } else {
                            R.color.white
                        }))
                }

                // Selected rows use the 50b stroke style with the "already invited" text, and
                // unselected rows use the main-v2 style. Both branches set all three properties,
                // so recycled views never keep a stale button state.
                if (mFriendsInfo.isSelected) {
                    invitationView.setText(R.string.private_chat_invitation_already_btn_text)
                    invitationView.setBackgroundResource(R.drawable.shape_soild_transparent_stroke_50b_button)
                    invitationView.setTextColor(
                            ContextCompat.getColor(invitationView.context, R.color.design_50b)
                    )
                } else {
                    invitationView.setText(R.string.private_chat_invitation_btn_text)
                    invitationView.setBackgroundResource(R.drawable.shape_soild_transparent_stroke_main_v2_button)
                    invitationView.setTextColor(
                            ContextCompat.getColor(invitationView.context, R.color.design_main_v2)
                    )
                }
            }
        }
    }

    /**
     * Implemented by the host to receive head taps and invitation taps with the row's FriendsInfo,
     * and long presses with the user id only.
     */
    interface OnShareInviteGuessFriendClickListener {
        fun userHeadClick(mFriendsInfo: FriendsInfo)
        fun inviteGuessFriendClick(mFriendsInfo: FriendsInfo)
        fun inviteGuessFriendLongClick(userId: String)
    }
}
