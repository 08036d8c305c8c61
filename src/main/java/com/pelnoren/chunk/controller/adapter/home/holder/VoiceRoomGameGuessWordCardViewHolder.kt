/*
 * Binds one guess-word voice room card from a VoiceChatCardEntity. The constructor styles the
 * inherited svgHolder, wires the row click and loads the counter font. bindData first resets every
 * optional view. It then picks one of three exclusive room states: closed, password-locked or
 * open. Only for open rooms does it hand the playing or preparing badge to bindRoomStateUi.
 * bindData also stores the entity under tag_0, which onViewAttachedToWindow reads later to show
 * family info, so bindData must run before attachment for that info to appear.
 */
package com.pelnoren.chunk.controller.adapter.home.holder

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.controller.adapter.room.holder.BaseRoomHaveFamilySvgViewHolder
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity
import com.pelnoren.party.R

/**
 * 你说我猜
 */
class VoiceRoomGameGuessWordCardViewHolder(itemView: View, mClickListener: OnBaseClickListener) : BaseRoomHaveFamilySvgViewHolder(itemView, 18f) {
    private val ivRoomPlayType: ImageView = itemView.findViewById(R.id.ivRoomPlayType)
    //活动
    private val ivActivity: ImageView = itemView.findViewById(R.id.ivActivity)
    private val tvActivity: TextView = itemView.findViewById(R.id.tvActivity)

    private val btRoomName: TextView = itemView.findViewById(R.id.btRoomName)
    private val btRoomCode: TextView = itemView.findViewById(R.id.btRoomCode)
    //房间限制状态
    private val lockRoomOnlineNumber: TextView = itemView.findViewById(R.id.lockRoomOnlineNumber)

    //房间状态
    private val ivRoomStateIcon: ImageView = itemView.findViewById(R.id.ivRoomStateIcon)
    private val roomState: TextView = itemView.findViewById(R.id.roomState)

    //准备中座位
    private val roomPreparingInSeatNumber: TextView = itemView.findViewById(R.id.roomPreparingInSeatNumber)
    private val roomPreparingUnLockSeatNum: TextView = itemView.findViewById(R.id.roomPreparingUnLockSeatNum)

    private val ivRoomLimitedIcon: ImageView = itemView.findViewById(R.id.ivRoomLimitedIcon)

    private val ivOnline: ImageView = itemView.findViewById(R.id.ivOnline)
    private val onlineNumber: TextView = itemView.findViewById(R.id.onlineNumber)

    /**
     * Runs after all property initializers above, so every view is already looked up. The cast
     * throws ClassCastException unless the listener passed in also implements
     * View.OnClickListener. The font is loaded from assets once for each holder created.
     */
    init {
        svgHolder.setBackgroundResource(R.drawable.shape_gradient_ffffff_deebff_angle_f90_stroke_deebff_2dp_radius_15dp)
        itemView.setOnClickListener(mClickListener as View.OnClickListener)
        onlineNumber.typeface = Typeface.createFromAsset(itemView.context.assets, "fonts/Kelson Sans Bold.ttf")
    }

    fun bindData(itemData: Any?) {
        // Items that are not entities are ignored, which leaves the previous item's binding on
        // screen.
        if (itemData !is VoiceChatCardEntity) return
        // This tag is the only link to onViewAttachedToWindow, which reads the entity back from
        // it.
        itemView.setTag(R.id.tag_0, itemData)
        // Recycled holders keep the visibility left by the previous item. Every optional view is
        // therefore hidden first, and each branch below turns on only what it needs.
        btRoomCode.visibility = View.VISIBLE
        ivOnline.visibility = View.GONE
        onlineNumber.visibility = View.GONE

        ivRoomStateIcon.visibility = View.GONE
        roomState.visibility = View.GONE
        ivActivity.visibility = View.GONE
        tvActivity.visibility = View.GONE

        //准备中数据重置处理
        roomPreparingInSeatNumber.visibility = View.GONE
        roomPreparingUnLockSeatNum.visibility = View.GONE

        //关闭/私密
        if (itemData.isClosed) {
            // isClosed is checked before hasPassword, so a closed room that also has a password
            // shows the close icon and no member count.
            ivRoomLimitedIcon.visibility = View.VISIBLE
            lockRoomOnlineNumber.visibility = View.GONE
            ivRoomLimitedIcon.setImageResource(R.drawable.chatroom_icn_close_48)
        } else if (itemData.hasPassword()) {
            ivRoomLimitedIcon.visibility = View.VISIBLE
            ivRoomLimitedIcon.setImageResource(R.drawable.public_icn_lock_80b_48)
            lockRoomOnlineNumber.visibility = View.VISIBLE
            // In the locked state the member count appears inside this formatted HTML text, not in
            // onlineNumber.
            lockRoomOnlineNumber.text = com.pelnoren.chunk.app.utils.CommonUtils.fromHtml(lockRoomOnlineNumber.context, R.string.voice_room_online_number, itemData.memberNum)
        } else {
            ivRoomLimitedIcon.visibility = View.GONE
            lockRoomOnlineNumber.visibility = View.GONE

            ivOnline.visibility = View.VISIBLE
            onlineNumber.visibility = View.VISIBLE
            onlineNumber.text = itemData.memberNum.toString()

            //游戏状态
            bindRoomStateUi(itemData.isGamePlaying, itemData.commonInSeatNum, itemData.unLockSeatNum)

            // The activity views are only shown in the open branch; closed or locked rooms
            // keep them hidden by the reset above.
            if (itemData.isInActivity) {
                ivActivity.visibility = View.VISIBLE
                tvActivity.visibility = View.VISIBLE
            } else {
                ivActivity.visibility = View.GONE
                tvActivity.visibility = View.GONE
            }
        }

        btRoomName.text = itemData.name
        btRoomCode.text = itemData.roomCode
        // The play-type icon depends only on isAutoStart, so it is set in every state, including
        // closed and locked rooms.
        if (itemData.isAutoStart) {
            ivRoomPlayType.setImageResource(R.drawable.game_card_tag_pipei)
        } else {
            ivRoomPlayType.setImageResource(R.drawable.game_card_tag_zuju)
        }
    }

    /**
     * 绑定房间状态UI
     */
    private fun bindRoomStateUi(isGaming: Boolean, inSeatNum: Int, unLockSeatNum: Int) {
        // Shown for both game states, because bindData hid these views before calling.
        ivRoomStateIcon.visibility = View.VISIBLE
        roomState.visibility = View.VISIBLE
        // While playing, the seat counters stay hidden as bindData left them, so this relies on
        // that reset running first. When preparing with inSeatNum 3 and unLockSeatNum 8, the first
        // view shows "3" and the second shows the preparing_txt_end string formatted with 8.
        if (isGaming) {
            ivRoomStateIcon.setImageResource(R.drawable.circle_main_v2)
            roomState.setText(R.string.voice_room_game_playing)
        } else {
            ivRoomStateIcon.setImageResource(R.drawable.circle_green_v2)
            roomState.setText(R.string.voice_room_game_preparing_txt_start)

            roomPreparingInSeatNumber.visibility = View.VISIBLE
            roomPreparingUnLockSeatNum.visibility = View.VISIBLE
            roomPreparingInSeatNumber.text = inSeatNum.toString()
            roomPreparingUnLockSeatNum.text = roomPreparingUnLockSeatNum.resources.getString(R.string.voice_room_game_preparing_txt_end, unLockSeatNum)
        }
    }

    fun onViewAttachedToWindow() {
        // Anything other than an entity under tag_0 gives null, including the case before the
        // first bindData, so initFamilyInfo then receives null family info.
        val entity = itemView.getTag(R.id.tag_0)
        val get = if (entity is VoiceChatCardEntity) {
            entity
        } else null
        initFamilyInfo(get?.familyInfo)
    }

}
