/*
 * Fills one home-list card for a voice chat room with its name, code, treasure box badge, online
 * count or closed/locked state, activity and game box tags, and the avatars of seated members. The
 * constructor looks up every child view once and sets up the click listener, the background and
 * the count font. bindData runs on each bind and stores the entity on the item view. Every view it
 * touches is set to either shown or hidden, so a holder bound again keeps nothing from an earlier
 * item.
 */
package com.pelnoren.chunk.controller.adapter.home.holder

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.widget.AvatarOverlappingLayout
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.adapter.home.VoiceRoomCardAdapter
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity
import com.pelnoren.party.R

class VoiceRoomChatCardViewHolder(itemView: View, mClickListener: OnBaseClickListener, roomCallbackListener: VoiceRoomCardAdapter.IVoiceRoomCallbackListener?, private val memberOptions: DisplayImageOptions) : BaseHomeVoiceRoomCardWithSvgViewHolder(itemView) {

    private val tvGameBoxTag: TextView = itemView.findViewById(R.id.tvGameBoxTag)
    private val itemActivity: View = itemView.findViewById(R.id.itemActivity)
    private val ivActivity: ImageView = itemView.findViewById(R.id.ivActivity)
    private val tvActivity: TextView = itemView.findViewById(R.id.tvActivity)
    private val btRoomName: TextView = itemView.findViewById(R.id.btRoomName)
    private val btRoomCode: TextView = itemView.findViewById(R.id.btRoomCode)
    private val onSeatUsers: AvatarOverlappingLayout = itemView.findViewById(R.id.onSeatUsers)
    private val lockRoomOnlineNumber: TextView = itemView.findViewById(R.id.lockRoomOnlineNumber)
    private val ivRoomLimitedIcon: ImageView = itemView.findViewById(R.id.ivRoomLimitedIcon)
    private val ivOnline: ImageView = itemView.findViewById(R.id.ivOnline)
    private val onlineNumber: TextView = itemView.findViewById(R.id.onlineNumber)
    private val ivTreasureBox: ImageView = itemView.findViewById(R.id.ivTreasureBox)
    private val tvTreasureBoxNumber: TextView = itemView.findViewById(R.id.tvTreasureBoxNumber)

    init {
        // bindData stores the bound entity at R.id.tag_0 on this same view, so the shared listener
        // can read which room was clicked.
        itemView.setOnClickListener(mClickListener)

        roomCallbackListener?.apply {
            // The background is set only when a callback listener exists; otherwise svgHolder
            // keeps whatever background its layout gives it.
            svgHolder.setBackgroundResource(getBackgroundResourceId())
        }

        // The font is loaded from assets once per holder rather than on every bind.
        onlineNumber.typeface = Typeface.createFromAsset(itemView.context.assets, "fonts/Kelson Sans Bold.ttf")
    }

    override fun bindData(position: Int, itemData: Any?, roomGuessListener: VoiceRoomCardAdapter.IVoiceRoomCallbackListener?) {
        // Any other item type returns at once and leaves the views as they were.
        if (itemData !is VoiceChatCardEntity) return


        itemView.setTag(R.id.tag_0, itemData)

        tvGameBoxTag.run {
            LangManager.instance().run {
                text = this.findValidText("", itemData.gameBoxClassify)
            }

            visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
        }

        ivActivity.visibility = View.GONE
        tvActivity.visibility = View.GONE

        itemData.apply {
            btRoomName.text = name
            btRoomCode.text = roomCode
            // If look returns null for the treasure type, the elvis branch hides both views.
            // Otherwise 0 hides both, 1 shows only the icon, and 3 shows the icon plus the count
            // text.
            RoomConfig.TreasureBoxImageEnum.look(treasureType)?.run {
                if (treasureNum < 1) {
                    ivTreasureBox.visibility = View.GONE
                    tvTreasureBoxNumber.visibility = View.GONE
                } else {
                    ivTreasureBox.visibility = View.VISIBLE
                    ivTreasureBox.setImageResource(listImageRes)
                    if (treasureNum > 1) {
                        tvTreasureBoxNumber.visibility = View.VISIBLE
                        tvTreasureBoxNumber.text = tvTreasureBoxNumber.resources.getString(R.string.guess_song_continuously_answered_count, treasureNum)
                    } else {
                        tvTreasureBoxNumber.visibility = View.GONE
                    }
                }
            } ?: apply {
                ivTreasureBox.visibility = View.GONE
                tvTreasureBoxNumber.visibility = View.GONE
            }

            // Closed outranks password. A closed room shows the close icon and no count, a locked
            // room shows the lock icon with the member count in HTML-formatted text, and an open
            // room shows the plain count.
            if (isClosed() || hasPassword()) {
                ivOnline.visibility = View.GONE
                onlineNumber.visibility = View.GONE
                ivRoomLimitedIcon.visibility = View.VISIBLE
                if (isClosed()) {
                    lockRoomOnlineNumber.visibility = View.GONE
                    ivRoomLimitedIcon.setImageResource(R.drawable.chatroom_icn_close_48)
                } else {
                    ivRoomLimitedIcon.setImageResource(R.drawable.public_icn_lock_80b_48)
                    lockRoomOnlineNumber.visibility = View.VISIBLE
                    lockRoomOnlineNumber.text = CommonUtils.fromHtml(lockRoomOnlineNumber.context, R.string.voice_room_online_number, memberNum)
                }

            } else {
                ivRoomLimitedIcon.visibility = View.GONE
                lockRoomOnlineNumber.visibility = View.GONE
                ivOnline.visibility = View.VISIBLE
                onlineNumber.visibility = View.VISIBLE
                onlineNumber.text = memberNum.toString()
                if (isInActivity()) {
                    ivActivity.visibility = View.VISIBLE
                    tvActivity.visibility = View.VISIBLE
                }
            }
            // Must stay after the tag and activity visibility are settled, since the activity row
            // appears if either of them is visible.
            if (tvActivity.visibility == View.VISIBLE || tvGameBoxTag.visibility == View.VISIBLE) {
                itemActivity.visibility = View.VISIBLE
            } else {
                itemActivity.visibility = View.GONE
            }
            initSeatUsers(itemData)
        }
    }

    /**
     * 显示房间上的用户
     */
    private fun initSeatUsers(itemData: VoiceChatCardEntity) {
        // A closed room hides the avatars even when membersInfo has entries.
        if (itemData.isClosed()) {
            onSeatUsers.visibility = View.GONE
            return
        }
        val membersInfo = itemData.membersInfo
        if (membersInfo.isNullOrEmpty()) {
            onSeatUsers.visibility = View.GONE
        } else {
            onSeatUsers.visibility = View.VISIBLE
            // The max count follows the list size; for example, three members set it to three.
            onSeatUsers.setMaxCount(maxOf(membersInfo.size, 1))
            onSeatUsers.setAvatarListListener(membersInfo, memberOptions, true)
        }

    }

}
