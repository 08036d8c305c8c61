/*
 * Shows chat-room members who can be invited to a seat, loaded page by page through
 * LoadMoreAdapter. setData replaces the list and addData appends a page. userInviteSuccess and
 * refreshInvite set isInvite on matching members in place, and the row bound to such a member then
 * disables its invite button. A row click reads the bound member from the view tag and reports it
 * through IActionListener. All holders share the adapter's image options and beginner icon.
 */
package com.pelnoren.chunk.controller.adapter.voicechat

import android.content.Context
import android.graphics.drawable.Drawable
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
import com.pelnoren.chunk.model.guess.ChatRoomMemberForInviteEntity
import com.pelnoren.party.R

class ChatRoomSeatInviteUserAdapter(context: Context, val actionListener: IActionListener) :
    LoadMoreAdapter<ChatRoomSeatInviteUserAdapter.ItemViewHolder>() {
    private val mList = mutableListOf<ChatRoomMemberForInviteEntity>()
    private val inflater = LayoutInflater.from(context)

    /**
     * Built from the default head drawable and a circle displayer, and used for every row's
     * portrait load.
     */
    val options: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(CircleBitmapDisplayer()).build()
    /**
     * Created on first use, when the first holder is made, with fixed 16dp square bounds; that
     * single instance is then shared by all rows.
     */
    private val mBeginnerIcon: Drawable? by lazy {
        val drawable = ContextCompat.getDrawable(context, R.drawable.public_icn_tiro_seedling)
        drawable?.apply {
            val size = DipPxConversion.dip2px(16f)
            setBounds(0, 0, size, size)
        }
        drawable
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = inflater.inflate(R.layout.item_chat_room_seat_invite, parent, false)
        return ItemViewHolder(view, mBeginnerIcon)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bindView(mList[position], position)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    fun setData(userList: List<ChatRoomMemberForInviteEntity>) {
        val oldSize = mList.size
        mList.clear()
        if (userList.isNotEmpty()) {
            mList.addAll(userList)
        }
        // Reports a change over the larger of the old and new sizes; going from 5 rows to 3 marks
        // positions 0 to 4 as changed.
        notifyItemRangeChanged(0, oldSize.coerceAtLeast(mList.size))
    }

    /**
     * An empty page is ignored. Otherwise the new rows are reported as inserted after the old end,
     * so 10 existing rows plus 5 new ones insert positions 10 to 14.
     */
    fun addData(userList: List<ChatRoomMemberForInviteEntity>) {
        if (userList.isEmpty()) {
            return
        }
        val size = mList.size
        mList.addAll(userList)
        notifyItemRangeInserted(size, userList.size)
    }

    // 邀请成功
    fun userInviteSuccess(userId: Int) {
        // The return exits the whole function, so only the first member with this user id is
        // marked and redrawn. A member with a null user never matches.
        mList.forEachIndexed { index, it ->
            if (it.user?.id == userId) {
                it.isInvite = true
                notifyItemChanged(index)
                return
            }
        }
    }

    /**
     * Returns null when the list is empty, otherwise the last loaded member.
     */
    fun getLastOne(): ChatRoomMemberForInviteEntity? {
        return if (itemCount <= 0) {
            null
        } else {
            return mList[itemCount - 1]
        }
    }

    fun refreshInvite(inviteUserList: ArrayList<Int>) {
        val itemCurCount = itemCount
        var isNeedRefresh = false
        // Each member whose user id appears in inviteUserList is marked, and break only ends the
        // scan of the id list for that member. Any match sets the flag, even for a member already
        // invited, and notify then gets the count read before the loop.
        mList.forEach { memberEntity ->
            for (inviteUserId in inviteUserList) {
                if (memberEntity.user?.id == inviteUserId) {
                    memberEntity.isInvite = true
                    isNeedRefresh = true
                    break
                }
            }
        }
        if (isNeedRefresh) {
            notify(itemCurCount)
        }
    }

    /**
     * Declared inner so the click listener can reach the adapter's actionListener and the bind can
     * use its options.
     */
    inner class ItemViewHolder(view: View, private val beginnerIcon: Drawable?) : RecyclerView.ViewHolder(view) {
        val userHead: ImageView = view.findViewById(R.id.userHead)
        private val userLevelView: UserLevelView = view.findViewById(R.id.userLevelView)
        private val mNickname: NicknameView = view.findViewById(R.id.nickname)
        val inviteTv: BaseTextView = view.findViewById(R.id.inviteTv)

        private val mTvChatRoomMemberOwner: BaseTextView = view.findViewById(R.id.mTvChatRoomMemberOwner)

        private val onclick = object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                when (v) {
                    null -> return
                    this@ItemViewHolder.userHead -> {
                        // The tag holds the member set in bindView, so a click reports whichever
                        // member the recycled row shows now; a missing tag ends the click.
                        val tag = v.tag as ChatRoomMemberForInviteEntity? ?: return
                        actionListener.onUserHeadClick(tag)
                    }
                    this@ItemViewHolder.inviteTv -> {
                        val tag = v.tag as ChatRoomMemberForInviteEntity? ?: return
                        actionListener.onInvite(tag)
                    }
                }
            }
        }

        init {
            userHead.setOnClickListener(onclick)
            inviteTv.setOnClickListener(onclick)
        }

        fun bindView(memberEntity: ChatRoomMemberForInviteEntity, position: Int) {
            // Both clickable views carry the member, so the one shared listener can find it.
            userHead.tag = memberEntity
            inviteTv.tag = memberEntity

            val user = memberEntity.user
            if (user != null) {
                ImageLoader.ins().displayImage(user.portrait, userHead, options)
                mNickname.setNickname(user)
                userLevelView.setUserLevel(user.level)
            }
            // Either beginner flag shows the icon. Otherwise the icon is cleared, since a recycled
            // row may still carry it from an earlier member.
            if (memberEntity.isSongquizBeginner || memberEntity.isSingerDuelBeginner()) {
                mNickname.setExtraIcon(beginnerIcon)
            } else {
                mNickname.setExtraIcon(null)
            }

            setRoomManagerTag(memberEntity.isOwner, memberEntity.isManager)

            // 设置邀请按钮
            inviteTv.isEnabled = !memberEntity.isInvite
            // An invited member gets the already-invited text and a disabled button, which stops a
            // second invite click from that row.
            inviteTv.setText(
                if (memberEntity.isInvite) {
                    R.string.private_chat_invitation_already_btn_text
                } else {
                    R.string.chat_room_invite_seat
                }
            )
        }

        private fun setRoomManagerTag(isOwner: Boolean, isManager: Boolean) {
            // The owner check comes first, so a member who is both owner and manager shows only
            // the owner badge.
            when {
                isOwner -> {
                    mTvChatRoomMemberOwner.run {
                        visibility = View.VISIBLE
                        setText(R.string.guess_word_room_owner)
                        setTextColor(ContextCompat.getColor(context, R.color.color_ff583c))
                        background = ContextCompat.getDrawable(
                            context, R.drawable.shape_solid_ff583c_20_stroke_none_radius_9dp
                        )
                    }
                }

                isManager -> {
                    mTvChatRoomMemberOwner.run {
                        visibility = View.VISIBLE
                        setText(R.string.room_chat_admin)
                        setTextColor(ContextCompat.getColor(context, R.color.color_859fea))
                        background = ContextCompat.getDrawable(
                            context, R.drawable.shape_solid_859fea_20_stroke_none_radius_9dp
                        )
                    }
                }

                else -> {
                    // Set to GONE so a recycled row drops any badge left from a previous member.
                    mTvChatRoomMemberOwner.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Callbacks for the two clickable parts of a row; each receives the member bound to that row.
     */
    interface IActionListener {
        fun onInvite(member: ChatRoomMemberForInviteEntity)
        fun onUserHeadClick(member: ChatRoomMemberForInviteEntity)
    }
}
