/*
 * Shows one room card in a profile room list. It fills the card from a SongHomeRoomEntity, either
 * as a full room or as a "create my room" placeholder. onBind stores the entity in rootView's tag.
 * onViewAttachedToWindow later reads that tag back to load family info, so binding must come
 * before attachment. One shared click listener serves the whole card and the delete button; each
 * view carries the entity as its tag.
 */
package com.pelnoren.chunk.controller.activity.users.room.adapter

import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.controller.adapter.room.holder.BaseRoomHaveFamilySvgViewHolder
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.RoomTagsEntity
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeRoomEntity
import com.pelnoren.party.R

/**
 * @Description 个人主页-音乐房间
 */
class MyNormalRoomAdapterHolder(val click: OnBaseClickListener, itemView: View) : BaseRoomHaveFamilySvgViewHolder(itemView, 17f) {

    private val rootView: View = itemView.findViewById(R.id.rootView)
    private val roomView: View = itemView.findViewById(R.id.roomView)
    private val ivActivity: ImageView = itemView.findViewById(R.id.ivActivity)
    private val tvActivity: TextView = itemView.findViewById(R.id.tvActivity)
    private val btRoomName: BaseTextView = itemView.findViewById(R.id.btRoomName)
    private val btRoomCode: BaseTextView = itemView.findViewById(R.id.btRoomCode)
    private val tvRoomTag: BaseTextView = itemView.findViewById(R.id.tvRoomTag)
    private val userAvatarRoomOwnerImg: ImageView = itemView.findViewById(R.id.userAvatarRoomOwnerImg)
    private val lockRoomOnlineNumber: BaseTextView = itemView.findViewById(R.id.lockRoomOnlineNumber)
    private val ivRoomLimitedIcon: ImageView = itemView.findViewById(R.id.ivRoomLimitedIcon)
    private val ivOnline: ImageView = itemView.findViewById(R.id.ivOnline)
    private val onlineNumber: BaseTextView = itemView.findViewById(R.id.onlineNumber)
    private val imgTagMe: ImageView = itemView.findViewById(R.id.imgTagMe)
    private val imgDeleteView: ImageView = itemView.findViewById(R.id.imgDeleteView)
    private val tvCreateMyRoom: BaseTextView = itemView.findViewById(R.id.tvCreateMyRoom)
    /**
     * Built once per holder around the public_default_head drawable and reused for every owner
     * avatar load in onBind.
     */
    private val options: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).setDuplicateLoadUriToDisplay(false).build()

    init {
        // svgHolder comes from BaseRoomHaveFamilySvgViewHolder; this card only restyles its
        // background.
        svgHolder.setBackgroundResource(R.drawable.shape_gradient_fec7db_fff7db_angle_f45_radius_15dp)
        // The font is read from assets each time a holder is created. Typeface.createFromAsset
        // throws if that asset path does not exist, so renaming the font file breaks holder
        // creation.
        onlineNumber.typeface = Typeface.createFromAsset(itemView.context.assets, "fonts/Kelson Sans Bold.ttf")
    }

    /**
     * Chooses the card layout from the entity's state. When assertSelfNonNull() is true, the room
     * details are shown. Otherwise, if isMySelf is true, the create-room placeholder is shown. In
     * any other case no view is changed here.
     */
    fun onBind(info: SongHomeRoomEntity) {
        // The tag lets the shared click listener find out which room was clicked.
        // onViewAttachedToWindow also reads it.
        rootView.tag = info
        rootView.setOnClickListener(click)
        if (info.assertSelfNonNull()) {
            tvCreateMyRoom.visibility = View.GONE
            roomView.visibility = View.VISIBLE
            // The activity badge is hidden first and turned back on only in the open-room branch
            // below. This stops a recycled view from keeping a badge from an earlier item.
            ivActivity.visibility = View.GONE
            tvActivity.visibility = View.GONE
            btRoomName.text = info.name
            btRoomCode.text = info.roomCode.toString()
            if (info.owner != null) {
                userAvatarRoomOwnerImg.visibility = View.VISIBLE
                ImageLoader.ins().displayImage(info.owner?.portrait, userAvatarRoomOwnerImg, options)
            } else {
                userAvatarRoomOwnerImg.visibility = View.GONE
            }
            // A closed room takes priority over a password. A room that is both closed and locked
            // shows only the close icon and no member count.
            if (info.isClosed) {
                ivOnline.visibility = View.GONE
                onlineNumber.visibility = View.GONE
                lockRoomOnlineNumber.visibility = View.GONE
                ivRoomLimitedIcon.visibility = View.VISIBLE
                ivRoomLimitedIcon.setImageResource(R.drawable.chatroom_icn_close_48)
            } else if (info.hasHasPassword()) {
                ivOnline.visibility = View.GONE
                onlineNumber.visibility = View.GONE
                lockRoomOnlineNumber.visibility = View.VISIBLE
                ivRoomLimitedIcon.visibility = View.VISIBLE
                ivRoomLimitedIcon.setImageResource(R.drawable.public_icn_lock_80b_48)
                // Locked rooms show their member count through a formatted string in
                // lockRoomOnlineNumber, not in the styled onlineNumber view.
                lockRoomOnlineNumber.text = lockRoomOnlineNumber.resources.getString(R.string.voice_room_online_number, info.memberNum)
            } else {
                onlineNumber.visibility = View.VISIBLE
                ivOnline.visibility = View.VISIBLE
                lockRoomOnlineNumber.visibility = View.GONE
                ivRoomLimitedIcon.visibility = View.GONE
                if (info.isInActivity()) {
                    ivActivity.visibility = View.VISIBLE
                    tvActivity.visibility = View.VISIBLE
                }
            }
            // The text is set in every branch, even while onlineNumber is hidden, so it is already
            // current if the view is reused for an open room.
            onlineNumber.text = info.memberNum.toString()
            imgDeleteView.setOnClickListener(click)
            imgDeleteView.tag = info
            // Your own room shows the "me" tag instead of the delete button. Any other room can be
            // deleted through the shared listener, using the tag set just above.
            if (info.isMySelf) {
                imgTagMe.visibility = View.VISIBLE
                imgDeleteView.visibility = View.GONE
            } else {
                imgTagMe.visibility = View.GONE
                imgDeleteView.visibility = View.VISIBLE
            }
            bindTagData(info.tag)
        } else if (info.isMySelf) {
            imgTagMe.visibility = View.VISIBLE
            tvCreateMyRoom.visibility = View.VISIBLE
            roomView.visibility = View.INVISIBLE
            imgDeleteView.visibility = View.GONE
        }
    }

    /**
     * Shows the tag text chosen by LangManager from the entity's names. A null entity or an empty
     * result hides the tag view.
     */
    private fun bindTagData(tagsEntity: RoomTagsEntity?) {
        val validText: String = LangManager.instance().findValidText(tagsEntity?.names)
        if (!TextUtils.isEmpty(validText)) {
            tvRoomTag.visibility = View.VISIBLE
            tvRoomTag.text = validText
        } else {
            tvRoomTag.visibility = View.GONE
        }
    }

    /**
     * Reads the entity saved by onBind. If nothing has been bound yet, or the tag holds another
     * type, the safe cast yields null and initFamilyInfo gets null.
     */
    fun onViewAttachedToWindow() {
        val tag = rootView.tag as? SongHomeRoomEntity
        initFamilyInfo(tag?.family)
    }

}
