/*
 * Binds a family party-room card. It sets a blue gradient background and a bold font on the online
 * count at construction. bindData follows the same order as the normal-room holder: base binding,
 * name, code and owner avatar, then one state out of closed, password-locked or open. It adds a
 * play-mode tag and a game-box classification label. Unlike the normal holder, the locked count is
 * plain formatted text from getString and is not parsed as HTML.
 */
package com.pelnoren.chunk.controller.adapter.family.holder

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.model.family.information.FamilyRoomEntity
import com.pelnoren.party.R

/**
 * Description:   家族派对房
 */
class FamilyVoiceRoomChatViewHolder constructor(itemView: View, onClickListener: OnBaseClickListener)
    : BaseFamilyRoomViewHolder(itemView, onClickListener){
    private val tvRoomTagView: BaseTextView = itemView.findViewById(R.id.tvRoomTagView)
    private val ivActivity: ImageView = itemView.findViewById(R.id.ivActivity)
    private val tvActivity: TextView = itemView.findViewById(R.id.tvActivity)
    private val btRoomName: BaseTextView = itemView.findViewById(R.id.btRoomName)//房间名
    private val btRoomCode: BaseTextView = itemView.findViewById(R.id.btRoomCode)//房间号
    private val userAvatarRoomOwnerImg: ImageView = itemView.findViewById(R.id.userAvatarRoomOwnerImg)//房主头像
    private val onlineNumber: BaseTextView = itemView.findViewById(R.id.onlineNumber)//在线人数
    private val lockRoomOnlineNumber: BaseTextView = itemView.findViewById(R.id.lockRoomOnlineNumber)//加锁房的在线人是特殊的展示
    private val ivOnline: ImageView = itemView.findViewById(R.id.ivOnline)
    private val ivRoomLimitedIcon: ImageView = itemView.findViewById(R.id.ivRoomLimitedIcon)
    private val tvRoomStyleGameBoxClassify: BaseTextView = itemView.findViewById(R.id.tvRoomGameBox)

    init {
        // The font is created from assets for every new holder instance.
        val typeface = Typeface.createFromAsset(itemView.context.assets, "fonts/Kelson Sans Bold.ttf")
        svgHolder.setBackgroundResource(R.drawable.shape_gradient_bcd5fc_e9fffe_angle_f45_radius_15dp)
        onlineNumber.typeface = typeface
    }

    override fun bindData(roomEntity: FamilyRoomEntity, isLastItem: Boolean, familyRoleEnum: FamilyConfig.MemberRole?, options: DisplayImageOptions) {
        super.bindData(roomEntity, isLastItem, familyRoleEnum, options)
        // If this returns false, none of the views below are touched, so they keep the previous
        // item's content.
        if (roomEntity.assertSelfNonNull()) {
            val ownUserEntity = roomEntity.getOwnUserEntity()
            btRoomName.text = roomEntity.roomName
            btRoomCode.text = roomEntity.roomCode.toString()
            if (ownUserEntity != null) {
                userAvatarRoomOwnerImg.visibility = View.VISIBLE
                val avatarUrl = ownUserEntity.getPortrait()
                ImageLoader.ins().displayImage(avatarUrl, userAvatarRoomOwnerImg, options)
            } else {
                userAvatarRoomOwnerImg.visibility = View.GONE
            }
            // The activity views are reset before the state branches because only the open branch
            // turns them back on.
            ivActivity.visibility = View.GONE
            tvActivity.visibility = View.GONE
            val isClosed = roomEntity.isClosed
            // A closed room takes priority over a password, so a closed room with a password still
            // shows the close icon and hides both counts.
            if (isClosed) {
                lockRoomOnlineNumber.visibility = View.GONE
                ivRoomLimitedIcon.visibility = View.VISIBLE
                onlineNumber.visibility = View.GONE
                ivRoomLimitedIcon.setImageResource(R.drawable.chatroom_icn_close_48)
            } else if (roomEntity.hasPassword()) {//加锁房间
                lockRoomOnlineNumber.visibility = View.VISIBLE
                ivRoomLimitedIcon.visibility = View.VISIBLE
                onlineNumber.visibility = View.GONE
                ivRoomLimitedIcon.setImageResource(R.drawable.public_icn_lock_80b_48)
                // getString inserts memberNum into the format arguments of
                // voice_room_online_number, for example a count of 8 for a locked room.
                lockRoomOnlineNumber.text = lockRoomOnlineNumber.resources.getString(R.string.voice_room_online_number, roomEntity.memberNum)
            } else {
                ivRoomLimitedIcon.visibility = View.GONE
                lockRoomOnlineNumber.visibility = View.GONE
                onlineNumber.visibility = View.VISIBLE
                onlineNumber.text = roomEntity.memberNum.toString()
                if (roomEntity.isInActivity) {
                    ivActivity.visibility = View.VISIBLE
                    tvActivity.visibility = View.VISIBLE
                }
            }
            // The tag is set only for a play mode that look() recognises; otherwise its text is
            // cleared.
            if (VoiceChatRoomConfig.VoiceRoomPlayModeEnum.look(roomEntity.playMode) != null) {
                // The label text is looked up through the helper instance using the raw playMode
                // value.
                tvRoomTagView.text = HelperUtils.getHelperAppInstance().getVoiceChatPlayModeNameValue(roomEntity.playMode)
            } else {
                // Clearing the text matters for recycled holders, which would otherwise keep the
                // previous room's play-mode name.
                tvRoomTagView.text = ""
            }

            // The classification text goes through the same findValidText lookup as the room tags.
            // The label is shown only for non-empty text and hidden when nothing valid is found.
            val text: CharSequence = LangManager.instance().findValidText(roomEntity.gameboxClassify)
            if (text.length > 0) {
                tvRoomStyleGameBoxClassify.visibility = View.VISIBLE
                tvRoomStyleGameBoxClassify.text = text
            } else {
                tvRoomStyleGameBoxClassify.visibility = View.GONE
            }
        }
    }
}
