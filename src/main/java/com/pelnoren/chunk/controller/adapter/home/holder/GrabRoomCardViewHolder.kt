/*
 * Binds a VoiceChatCardEntity onto a grab-sing room card. A closed or password-protected room
 * shows a limited icon and hides the live state; a closed room shows no member count, while a
 * locked one shows the count as formatted text. An open room shows the member count, a playing or
 * preparing state and, when flagged, an activity badge. The play-type label comes from helper
 * config keyed by room type, with a string fallback, and the grab style comes from LangManager and
 * is hidden when empty. The bound entity is kept under tag_0 on the item view, which also carries
 * the click listener.
 */
package com.pelnoren.chunk.controller.adapter.home.holder

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.adapter.home.VoiceRoomCardAdapter
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity
import com.pelnoren.party.R

class GrabRoomCardViewHolder(itemView: View, mClickListener: OnBaseClickListener) :
    BaseHomeVoiceRoomCardWithSvgViewHolder(itemView) {
    private val tvRoomPlayType: TextView
    private val ivRoomPlayType: ImageView
    private val ivActivity: ImageView
    private val tvActivity: TextView
    private val btRoomName: TextView
    private val tvRoomGrabStyle: TextView
    private val lockRoomOnlineNumber: TextView
    private val ivRoomStateIcon: ImageView
    private val roomState: TextView
    private val ivRoomLimitedIcon: ImageView
    private val ivOnline: ImageView
    private val onlineNumber: TextView

    init {
        tvRoomPlayType = itemView.findViewById<TextView>(R.id.tvRoomPlayType)
        ivRoomPlayType = itemView.findViewById<ImageView>(R.id.ivRoomPlayType)
        ivActivity = itemView.findViewById<ImageView>(R.id.ivActivity)
        tvActivity = itemView.findViewById<TextView>(R.id.tvActivity)
        btRoomName = itemView.findViewById<TextView>(R.id.btRoomName)
        tvRoomGrabStyle = itemView.findViewById<TextView>(R.id.tvRoomGrabStyle)
        lockRoomOnlineNumber = itemView.findViewById<TextView>(R.id.lockRoomOnlineNumber)
        ivRoomStateIcon = itemView.findViewById<ImageView>(R.id.ivRoomStateIcon)
        roomState = itemView.findViewById<TextView>(R.id.roomState)
        ivRoomLimitedIcon = itemView.findViewById<ImageView>(R.id.ivRoomLimitedIcon)
        ivOnline = itemView.findViewById<ImageView>(R.id.ivOnline)
        onlineNumber = itemView.findViewById<TextView>(R.id.onlineNumber)
        itemView.setOnClickListener(mClickListener)
        // createFromAsset throws if the font file is not found at this exact assets path, so
        // holder creation would fail.
        onlineNumber.typeface = Typeface.createFromAsset(itemView.context.assets, "fonts/Kelson Sans Bold.ttf")
        // Gives the SVG holder a fixed card background once, when the holder is created.
        svgHolder.setBackgroundResource(R.drawable.shape_gradient_ffffff_ffeae6_angle_f90_stroke_ffeae6_2dp_radius_15dp)
    }

    override fun bindData(position: Int, itemData: Any?, roomGuessListener: VoiceRoomCardAdapter.IVoiceRoomCallbackListener?) {
        // Data of any other type returns here and leaves the previous binding visible on a
        // recycled holder.
        if(itemData !is VoiceChatCardEntity) {
            return
        }
        // Stored on the same view that owns mClickListener, so a click on the card can reach the
        // bound entity.
        itemView.setTag(R.id.tag_0, itemData)
        // The activity badge is reset on every bind, and only an open room with isInActivity shows
        // it again.
        ivActivity.visibility = View.GONE
        tvActivity.visibility = View.GONE
        btRoomName.text = itemData.getName()
        // Closed wins over password: a room that is both shows the closed icon and no member
        // count.
        if (itemData.isClosed || itemData.hasPassword()) {
            ivOnline.visibility = View.GONE
            onlineNumber.visibility = View.GONE
            roomState.visibility = View.GONE
            ivRoomStateIcon.visibility = View.GONE
            roomState.visibility = View.GONE
            ivRoomLimitedIcon.visibility = View.VISIBLE
            if (itemData.isClosed) {
                lockRoomOnlineNumber.visibility = View.GONE
                ivRoomLimitedIcon.setImageResource(R.drawable.chatroom_icn_close_48)
            } else {
                ivRoomLimitedIcon.setImageResource(R.drawable.public_icn_lock_80b_48)
                lockRoomOnlineNumber.visibility = View.VISIBLE
                // The locked room's count is formatted through a string resource as HTML rather
                // than written to onlineNumber.
                lockRoomOnlineNumber.setText(
                        CommonUtils.fromHtml(lockRoomOnlineNumber.context, R.string.voice_room_online_number, itemData.getMemberNum())
                )
            }
        } else {
            ivRoomLimitedIcon.visibility = View.GONE
            lockRoomOnlineNumber.visibility = View.GONE
            ivOnline.visibility = View.VISIBLE
            onlineNumber.visibility = View.VISIBLE
            roomState.visibility = View.VISIBLE
            ivRoomStateIcon.visibility = View.VISIBLE
            roomState.visibility = View.VISIBLE
            // Open rooms show the raw member number as plain text in the bundled font.
            onlineNumber.setText(itemData.getMemberNum().toString())
            // isGamePlaying chooses both the dot icon and the state label, so the two always
            // agree.
            if (itemData.isGamePlaying) {
                ivRoomStateIcon.setImageResource(R.drawable.circle_main_v2)
                roomState.setText(R.string.voice_room_game_playing)
            } else {
                ivRoomStateIcon.setImageResource(R.drawable.circle_green_v2)
                roomState.setText(R.string.room_duet_deputy_preparing_hint)
            }
            if (itemData.isInActivity) {
                ivActivity.visibility = View.VISIBLE
                tvActivity.visibility = View.VISIBLE
            }
        }

        // 设置玩法名称
        var dataPlayName = HelperUtils.getHelperAppInstance()
                .getVoiceChatPlayModeNameValue(RoomConfig.RoomTypeEnum.Grab.type)
        // The name is looked up by the grab room type rather than by the item, so every grab card
        // shows the same label; an empty value falls back to the default string.
        if (dataPlayName.isEmpty()) {
            tvRoomPlayType.setText(R.string.voice_chat_tab_grab_sing)
        } else {
            tvRoomPlayType.text = dataPlayName
        }

        // An empty result hides the style view, so it takes no space.
        val info = LangManager.instance().findValidText(itemData.grabStyles)
        tvRoomGrabStyle.text = info
        tvRoomGrabStyle.visibility = if (info.isNotEmpty()) View.VISIBLE else View.GONE
    }
}
