/*
 * Shows one voice room in a list row, or a "create my room" panel when the user has no valid room
 * of their own. The child views are looked up once when the holder is created. onBind then sets
 * them again for each entity, so every branch resets the visibilities that an earlier entity may
 * have changed. The room card shows one of three states: closed, password-locked or normal. The
 * same click listener serves the whole row and the delete icon, and each view carries the entity
 * as its tag. onViewAttachedToWindow reads the row's tag, so it relies on onBind having run first.
 */
package com.pelnoren.chunk.controller.activity.users.room.adapter

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.controller.adapter.room.holder.BaseRoomHaveFamilySvgViewHolder
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeRoomEntity
import com.pelnoren.party.R

/**
 * 聊吧列表ViewHolder
 */
class MyVoiceRoomChatAdapterHolder(val click: OnBaseClickListener, itemView: View) :
    BaseRoomHaveFamilySvgViewHolder(itemView, 17f) {
    /**
     * Built once per holder and reused for every avatar this holder shows, with
     * public_default_head as the placeholder.
     */
    private val options: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).setDuplicateLoadUriToDisplay(false).build()
    private val rootView: View = itemView.findViewById<View>(R.id.rootView)
    private val roomView: View = itemView.findViewById<View>(R.id.roomView)
    private val ivActivity: ImageView = itemView.findViewById<ImageView>(R.id.ivActivity)
    private val tvActivity: TextView = itemView.findViewById<TextView>(R.id.tvActivity)
    private val btRoomName: BaseTextView = itemView.findViewById<BaseTextView>(R.id.btRoomName)
    private val btRoomCode: BaseTextView = itemView.findViewById<BaseTextView>(R.id.btRoomCode)
    private val tvRoomGameBox: BaseTextView = itemView.findViewById<BaseTextView>(R.id.tvRoomGameBox)
    private val userAvatarRoomOwnerImg: CircleImageView = itemView.findViewById<CircleImageView>(R.id.userAvatarRoomOwnerImg)
    private val lockRoomOnlineNumber: BaseTextView = itemView.findViewById<BaseTextView>(R.id.lockRoomOnlineNumber)
    private val ivRoomLimitedIcon: ImageView = itemView.findViewById<ImageView>(R.id.ivRoomLimitedIcon)
    private val ivOnline: ImageView = itemView.findViewById<ImageView>(R.id.ivOnline)
    private val myChatRoomAdapterHolder_btOnLineNum: BaseTextView = itemView.findViewById<BaseTextView>(R.id.onlineNumber)
    private val imgTagMe: ImageView = itemView.findViewById<ImageView>(R.id.imgTagMe)
    private val imgDeleteView: ImageView = itemView.findViewById<ImageView>(R.id.imgDeleteView)
    private val llCreateMyRoom: LinearLayout = itemView.findViewById<LinearLayout>(R.id.llCreateMyRoom)

    init {
        svgHolder.setBackgroundResource(R.drawable.shape_gradient_bcd5fc_e9fffe_angle_f45_radius_15dp)
        // createFromAsset throws if this font path is missing from the app assets, so the holder
        // could not be created.
        myChatRoomAdapterHolder_btOnLineNum.typeface = Typeface.createFromAsset(itemView.context.assets, "fonts/Kelson Sans Bold.ttf")
    }

    fun onBind(info: SongHomeRoomEntity) {
        // The listener must also implement View.OnClickListener, or this cast fails at bind time.
        rootView.setOnClickListener(click as View.OnClickListener?)
        // The tag lets the click handler and onViewAttachedToWindow find the bound entity.
        rootView.tag = info
        if (info.assertSelfNonNull()) {
            llCreateMyRoom.visibility = View.GONE
            roomView.visibility = View.VISIBLE

            // 对房间基础信息进行数据填充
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
            // Closed is checked before the password, so a closed room that also has a password
            // shows only the close icon.
            if (info.isClosed) {
                myChatRoomAdapterHolder_btOnLineNum.visibility = View.GONE
                ivOnline.visibility = View.GONE
                lockRoomOnlineNumber.visibility = View.GONE
                ivRoomLimitedIcon.visibility = View.VISIBLE
                ivRoomLimitedIcon.setImageResource(R.drawable.chatroom_icn_close_48)
            } else if (info.hasHasPassword()) { // 受限房间
                myChatRoomAdapterHolder_btOnLineNum.visibility = View.GONE
                ivOnline.visibility = View.GONE
                ivRoomLimitedIcon.visibility = View.VISIBLE
                ivRoomLimitedIcon.setImageResource(R.drawable.public_icn_lock_80b_48)
                lockRoomOnlineNumber.visibility = View.VISIBLE
                // Locked rooms show the member count inside a formatted string instead of the
                // plain counter, which stays hidden.
                lockRoomOnlineNumber.text = lockRoomOnlineNumber.resources.getString(R.string.voice_room_online_number, info.memberNum)
            } else { // 普通房间
                myChatRoomAdapterHolder_btOnLineNum.visibility = View.VISIBLE
                ivOnline.visibility = View.VISIBLE
                lockRoomOnlineNumber.visibility = View.GONE
                ivRoomLimitedIcon.visibility = View.GONE
                if (info.isInActivity) {
                    ivActivity.visibility = View.VISIBLE
                    tvActivity.visibility = View.VISIBLE
                }
            }
            // The counter is set in every state, even when it is hidden.
            myChatRoomAdapterHolder_btOnLineNum.text = info.memberNum.toString()

            val imgDeleteView = imgDeleteView
            // Your own room gets the "me" tag and cannot be deleted. Any other room shows the
            // delete icon, wired to the shared listener.
            if (info.isMySelf) {
                imgTagMe.visibility = View.VISIBLE
                imgDeleteView.visibility = View.GONE

                // Clearing the listener and tag stops a recycled row from acting on an entity it
                // showed before.
                imgDeleteView.setOnClickListener(null)
                imgDeleteView.tag = null
            } else {
                imgTagMe.visibility = View.GONE
                imgDeleteView.visibility = View.VISIBLE

                imgDeleteView.setOnClickListener(click as View.OnClickListener?)
                imgDeleteView.tag = info
            }

            // 所属聊吧
            val findValidText = LangManager.instance().findValidText("", info.gameboxClassify)
            // An empty result hides the label, so rooms without a valid game box entry take no
            // space for it.
            tvRoomGameBox.visibility = if (findValidText.isEmpty()) View.GONE else View.VISIBLE
            tvRoomGameBox.text = findValidText
        } else if (info.isMySelf) {//如果没有的话并且是自己是否需要显示创建按钮
            llCreateMyRoom.visibility = View.VISIBLE
            roomView.visibility = View.GONE

            imgTagMe.visibility = View.VISIBLE
            imgDeleteView.visibility = View.GONE
        }
    }

    fun onViewAttachedToWindow() {
        (rootView.tag as? SongHomeRoomEntity).let {
            // Uses let, not ?.let, so when the tag is missing or of another type, initFamilyInfo
            // is still called, with null.
            initFamilyInfo(it?.family)
        }

    }

}
