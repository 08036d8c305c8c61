/*
 * Shows room members as rows with a round avatar, a width-limited nickname and a gender icon, and
 * reports avatar taps to an optional listener. Every holder gets the shared image options and the
 * one click listener when it is created. Binding stores the member's partyId on the avatar view,
 * so the shared listener can read it back when the avatar is tapped.
 */
package com.pelnoren.chunk.controller.adapter.claw.room

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.recycler.refresh.BaseMoreAdapter
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.claw.ClawDollRoomMemberEntity
import com.pelnoren.party.R

class MemberListAdapter : BaseMoreAdapter<ClawDollRoomMemberEntity>() {

    /**
     * Built once per adapter and shared by every holder, so avatars load with the default head
     * drawable as a placeholder and are drawn as circles.
     */
    private val circleAvatarOption: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
        .displayer(CircleBitmapDisplayer())
        .build()

    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id ?: 0) {
                R.id.avatarIv -> {
                    // The tag is the partyId that bindView wrote onto the avatar; nothing happens
                    // after the cast when no listener has been set.
                    val partId = v?.tag as Int
                    actionListener?.userAvatarClick(partId)
                }
            }
        }

    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.claw_doll_member_list_layout
    }

    override fun createHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
        return MemberViewHolder(view, circleAvatarOption, clickListener)
    }

    override fun convert(holder: RecyclerView.ViewHolder, position: Int, itemData: ClawDollRoomMemberEntity?) {
        if (holder is MemberViewHolder) {
            holder.bindView(itemData)
        }
    }

    /**
     * Enter time of the last loaded member, falling back to 0 when that item or its intoTime is
     * null.
     */
    val lastOneEnterTime : Long get() = getItem(mData.size - 1)?.intoTime?:0

    class MemberViewHolder constructor(view: View,
                                       private val circleAvatarOption: DisplayImageOptions,
                                       private val clickListener: OnBaseClickListener) : RecyclerView.ViewHolder(view) {
        private val avatar: AppCompatImageView = itemView.findViewById(R.id.avatarIv)
        private val nicknameTv: NicknameView = itemView.findViewById(R.id.nicknameTv)
        private val genderIcon: AppCompatImageView = itemView.findViewById(R.id.genderIcon)

        init {
            // Caps the nickname at the screen width minus 110dp, converted to pixels.
            nicknameTv.setMaxWidth(DeviceConfig.deviceWidthPixels() - DipPxConversion.dip2px(110f))
            avatar.setOnClickListener(clickListener)
        }

        fun bindView(member: ClawDollRoomMemberEntity?) {
            // A null entry leaves the row showing whatever it was last bound to.
            member ?: return

            avatar.tag = member.partyId
            nicknameTv.setNickname(member.nickname, null, 0f)
            ImageLoader.ins().displayGifImage(member.avatar, avatar, circleAvatarOption)
            // Gender 1 shows the boy icon; every other value shows the girl icon.
            genderIcon.setImageResource(if (member.gender == 1) R.drawable.c_public_boy_logo else R.drawable.c_public_girl_logo)
        }

    }

    private var actionListener: IActionListener? = null

    fun setIActionListener(actionListener: IActionListener) {
        this.actionListener = actionListener
    }

    interface IActionListener {
        /**
         * The default body is empty, so implementers may leave the callback out.
         */
        fun userAvatarClick(partId: Int) {}
    }
}
