/*
 * Binds a normal family room card. Construction sets a fixed pink gradient background and a bold
 * asset font on the online count. bindData runs the base binding, then sets the name, code and
 * owner avatar. It then shows exactly one of three states: closed (close icon, no count),
 * password-locked (lock icon plus a formatted count) or open (plain count, plus the activity badge
 * when the room is in an activity). The room tag is bound last from localized names.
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
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.RoomTagsEntity
import com.pelnoren.chunk.model.family.information.FamilyRoomEntity
import com.pelnoren.party.R

/**
 * Description:   家族创建的普通房间
 */
class FamilyNormalRoomViewHolder constructor(itemView: View, onClickListener: OnBaseClickListener)
    : BaseFamilyRoomViewHolder(itemView, onClickListener) {
    private val ivActivity: ImageView = itemView.findViewById(R.id.ivActivity)
    private val tvActivity: TextView = itemView.findViewById(R.id.tvActivity)
    private var btRoomName: BaseTextView = itemView.findViewById(R.id.btRoomName) //房间名
    private var btRoomCode: BaseTextView = itemView.findViewById(R.id.btRoomCode) //房间ID
    private val tvRoomTag: BaseTextView = itemView.findViewById(R.id.tvRoomTag)
    private var userAvatarImg: ImageView = itemView.findViewById(R.id.userAvatarRoomOwnerImg)//房主头像
    private var ivOnline: ImageView = itemView.findViewById(R.id.ivOnline)//在线人数的圆点
    private var onlineNumber: BaseTextView = itemView.findViewById(R.id.onlineNumber)//在线人数
    private var ivRoomLimitedIcon: ImageView = itemView.findViewById(R.id.ivRoomLimitedIcon)
    private var lockRoomOnlineNumber: BaseTextView = itemView.findViewById(R.id.lockRoomOnlineNumber)

    init {
        // The font is loaded from assets once per holder. createFromAsset throws if the file is
        // missing from the assets folder.
        val typeface = Typeface.createFromAsset(itemView.context.assets, "fonts/Kelson Sans Bold.ttf")
        // svgHolder comes from the parent class. The background is set once here rather than per
        // bind, so it stays for the holder's lifetime.
        svgHolder.setBackgroundResource(R.drawable.shape_gradient_fec7db_fff7db_angle_f45_radius_15dp)
        onlineNumber.typeface = typeface
    }

    override fun bindData(roomEntity: FamilyRoomEntity, isLastItem: Boolean, familyRoleEnum: FamilyConfig.MemberRole?, options: DisplayImageOptions) {
        super.bindData(roomEntity, isLastItem, familyRoleEnum, options)
        // When this check fails, only the base state is updated, and every view below keeps the
        // content of the previous binding.
        if (roomEntity.assertSelfNonNull()) {
            val ownUserEntity = roomEntity.getOwnUserEntity()
            btRoomName.text = roomEntity.roomName
            btRoomCode.text = roomEntity.roomCode.toString()
            if (ownUserEntity != null) {
                userAvatarImg.visibility = View.VISIBLE
                val avatarUrl = ownUserEntity.portrait
                ImageLoader.ins().displayImage(avatarUrl, userAvatarImg, options)
            } else {
                userAvatarImg.visibility = View.GONE
            }

            // Both activity views are hidden first because only the open branch can show them.
            // Without this, a recycled holder could keep a stale activity badge.
            ivActivity.visibility = View.GONE
            tvActivity.visibility = View.GONE

            // The closed check comes before the password check, so a closed room that also has a
            // password shows the close icon. Each branch sets all four views explicitly, which
            // keeps recycled holders from mixing states.
            if (roomEntity.isClosed()) { //房间关闭
                ivRoomLimitedIcon.setVisibility(View.VISIBLE)
                onlineNumber.visibility = View.GONE
                ivOnline.visibility = View.GONE
                lockRoomOnlineNumber.visibility = View.GONE
                ivRoomLimitedIcon.setImageResource(R.drawable.chatroom_icn_close_48)
            } else if (roomEntity.hasPassword()) {
                ivRoomLimitedIcon.visibility = View.VISIBLE
                onlineNumber.visibility = View.GONE
                ivOnline.visibility = View.GONE
                lockRoomOnlineNumber.visibility = View.VISIBLE
                ivRoomLimitedIcon.setImageResource(R.drawable.public_icn_lock_80b_48)
                // The string resource is formatted with the member count, for example memberNum
                // 12, and then passed through CommonUtils.fromHtml.
                lockRoomOnlineNumber.text = CommonUtils.fromHtml(
                        lockRoomOnlineNumber.context,
                        R.string.voice_room_online_number,
                        roomEntity.memberNum
                )
            } else {
                ivRoomLimitedIcon.visibility = View.GONE
                onlineNumber.visibility = View.VISIBLE
                ivOnline.visibility = View.VISIBLE
                lockRoomOnlineNumber.visibility = View.GONE
                onlineNumber.text = roomEntity.memberNum.toString()
                if (roomEntity.isInActivity) {
                    ivActivity.visibility = View.VISIBLE
                    tvActivity.visibility = View.VISIBLE
                }

            }

            bindTagData(roomEntity.tagsEntity)
        }
    }

    /**
     * A null tagsEntity passes null names to findValidText. The tag view is shown only when the
     * returned text is non-empty, and hidden otherwise.
     */
    private fun bindTagData(tagsEntity: RoomTagsEntity?){
        val text: CharSequence = LangManager.instance().findValidText(tagsEntity?.names)
        if (text.length > 0) {
            tvRoomTag.visibility = View.VISIBLE
            tvRoomTag.text = text
        } else {
            tvRoomTag.visibility = View.GONE
        }
    }
}
