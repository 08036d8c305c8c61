/*
 * Binds one voice room card for the singer-duel and other play modes from a VoiceChatCardEntity.
 * bindData fills the shared fields and chooses between two layouts. A restricted layout covers
 * closed or password rooms; an open layout shows the member count and game state. It builds the
 * play-type label from the play mode name plus the seat mode. It then hands off to
 * bindSingerDuelData or bindOtherGameData, which set the style tag and the backgrounds of the
 * label and the inherited svg holder. The entity is also stored under tag_0 on the item view.
 */
package com.pelnoren.chunk.controller.adapter.home.holder

import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.tools.lang.LangTypeEnum
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.adapter.home.VoiceRoomCardAdapter
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity
import com.pelnoren.party.R

class VoiceRoomSingerDuelCardViewHolder(itemView: View, mClickListener: OnBaseClickListener) : BaseHomeVoiceRoomCardWithSvgViewHolder(itemView) {
    private val tvRoomPlayType: TextView = itemView.findViewById(R.id.tvRoomPlayType)
    private val ivRoomPlayType: ImageView = itemView.findViewById(R.id.ivRoomPlayType)
    //活动
    private val ivActivity: ImageView = itemView.findViewById(R.id.ivActivity)
    private val tvActivity: TextView = itemView.findViewById(R.id.tvActivity)

    private val btRoomName: TextView = itemView.findViewById(R.id.btRoomName)
    private val btRoomCode: TextView = itemView.findViewById(R.id.btRoomCode)
    //你唱我当
    private val tvRoomStyleTeam: TextView = itemView.findViewById(R.id.tvRoomStyleTeam)
    //房间限制状态
    private val lockRoomOnlineNumber: TextView = itemView.findViewById(R.id.lockRoomOnlineNumber)

    private val ivRoomStateIcon: ImageView = itemView.findViewById(R.id.ivRoomStateIcon)
    private val roomState: TextView = itemView.findViewById(R.id.roomState)

    private val ivRoomLimitedIcon: ImageView = itemView.findViewById(R.id.ivRoomLimitedIcon)

    private val ivOnline: ImageView = itemView.findViewById(R.id.ivOnline)
    private val onlineNumber: TextView = itemView.findViewById(R.id.onlineNumber)

    override fun bindData(position: Int, itemData: Any?, roomGuessListener: VoiceRoomCardAdapter.IVoiceRoomCallbackListener?) {
        if (itemData !is VoiceChatCardEntity) return
        itemView.setTag(R.id.tag_0, itemData)
        // The activity views are hidden on every bind. They are shown again only for open rooms
        // whose isInActivity is true, so restricted rooms always keep them hidden.
        ivActivity.visibility = View.GONE
        tvActivity.visibility = View.GONE

        btRoomName.text = itemData.name
        btRoomCode.text = itemData.roomCode
        //关闭/私密
        if (itemData.isClosed || itemData.hasPassword()) {
            //设置各种图标
            ivOnline.visibility = View.GONE
            onlineNumber.visibility = View.GONE
            roomState.visibility = View.GONE
            ivRoomStateIcon.visibility = View.GONE
            roomState.visibility = View.GONE
            //有限制的时候锁头的处理
            ivRoomLimitedIcon.visibility = View.VISIBLE
            // Closed takes priority over password. A closed room shows the close icon without a
            // count; a room that only has a password shows the lock plus the member count as HTML
            // text.
            if (itemData.isClosed) {
                lockRoomOnlineNumber.visibility = View.GONE
                ivRoomLimitedIcon.setImageResource(R.drawable.chatroom_icn_close_48)
            } else {
                ivRoomLimitedIcon.setImageResource(R.drawable.public_icn_lock_80b_48)
                lockRoomOnlineNumber.visibility = View.VISIBLE
                lockRoomOnlineNumber.text = CommonUtils.fromHtml(lockRoomOnlineNumber.context, R.string.voice_room_online_number, itemData.memberNum)
            }
        } else {
            // Both branches set the visibility of the same online, state and lock views, so a
            // recycled holder shows nothing left over from the other branch.
            lockRoomOnlineNumber.visibility = View.GONE
            ivRoomLimitedIcon.visibility = View.GONE

            //重置图标显示
            ivOnline.visibility = View.VISIBLE
            onlineNumber.visibility = View.VISIBLE
            roomState.visibility = View.VISIBLE
            ivRoomStateIcon.visibility = View.VISIBLE
            roomState.visibility = View.VISIBLE
            onlineNumber.text = itemData.memberNum.toString()

            if (itemData.isGamePlaying) {
                ivRoomStateIcon.setImageResource(R.drawable.circle_main_v2)
                roomState.setText(R.string.voice_room_game_playing)
            } else {
                ivRoomStateIcon.setImageResource(R.drawable.circle_green_v2)
                // The preparing state puts the seated count and the unlocked seat count into one
                // formatted HTML string, for example 2 seated and 4 unlocked. The playing state
                // shows only a fixed text.
                roomState.text = com.pelnoren.chunk.app.utils.CommonUtils.fromHtml(roomState.context, R.string.voice_room_game_preparing_hint, itemData.commonInSeatNum, itemData.unLockSeatNum)
            }
            if (itemData.isInActivity) {
                ivActivity.visibility = View.VISIBLE
                tvActivity.visibility = View.VISIBLE
            }
        }

        //设置游戏类型和模式
        val sb = HelperUtils.getHelperAppInstance().getVoiceChatPlayModeNameValue(itemData.playMode, "        ") + getSeatMode(VoiceChatRoomConfig.VoiceChatRoomSeatMode.lookForServerName(itemData.seatMode, VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_1V1))
        tvRoomPlayType.text = sb

        //根据游戏模式不同进行绑定数据
        val currentPlasMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum = VoiceChatRoomConfig.VoiceRoomPlayModeEnum.look(itemData.playMode)
        // Only SingerDuel shows the style tag; every other mode goes through bindOtherGameData,
        // which hides it.
        if (VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel == currentPlasMode) {
            bindSingerDuelData(itemData)
        } else {
            bindOtherGameData(itemData, currentPlasMode)
        }
    }

    /**
     * 绑定其它游戏的特殊数据
     */
    private fun bindOtherGameData(
        itemData: VoiceChatCardEntity,
        currentPlasMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum
    ) {
        // Hidden because the style tag belongs only to SingerDuel. Without this, a recycled holder
        // could keep showing a singer-duel style.
        tvRoomStyleTeam.visibility = View.GONE
        //设置背景图
        ivRoomPlayType.visibility = View.VISIBLE
        // Same icon as bindSingerDuelData; the modes differ only in the label and holder
        // backgrounds.
        ivRoomPlayType.setImageResource(R.drawable.music_killers_icn_large_160)
        tvRoomPlayType.setBackgroundResource(R.drawable.shape_gradient_a350ff_8cf8fb_radius_lt9_lb4_rt4_rb9dp)
        getSvgHolder().setBackgroundResource(R.drawable.shape_gradient_ffffff_defbff_angle_f90_stroke_defbff_2dp_radius_15dp)
    }

    /**
     * 绑定你唱我当特殊数据
     */
    private fun bindSingerDuelData(itemData: VoiceChatCardEntity) {
        //风格信息
        val singerDuelStyle = itemData.singerDuelStyle
        // With no style object, the tag is hidden. If the style's name is null or resolves to
        // empty text through LangManager, the tag is still shown, using the undefined-style
        // string.
        if (null != singerDuelStyle) {
            tvRoomStyleTeam.visibility = View.VISIBLE
            val style = singerDuelStyle.name
            val text: String = if (null != style) LangManager.instance().findValidText(style) else ""
            if (!TextUtils.isEmpty(text)) {
                tvRoomStyleTeam.text = text
            } else {
                tvRoomStyleTeam.setText(R.string.guess_song_style_undefined)
            }
        } else {
            tvRoomStyleTeam.visibility = View.GONE
        }

        //设置背景图
        ivRoomPlayType.visibility = View.VISIBLE
        ivRoomPlayType.setImageResource(R.drawable.music_killers_icn_large_160)
        getSvgHolder().setBackgroundResource(R.drawable.shape_gradient_ffffff_e6fbff_angle_f90_stroke_c4f7ff_2dp_radius_15dp)
        tvRoomPlayType.setBackgroundResource(R.drawable.shape_gradient_48a9ef_64d9f7_radius_lt9_lb4_rt4_rb9dp)
    }

    private fun getSeatMode(seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode?): String? {
        // A null seat mode adds nothing to the label.
        if (seatMode == null) return ""
        // In English the seat mode gets a leading space resource so it does not run into the mode
        // name. Other languages append serverName directly.
        return if (LangTypeEnum.EN == LangManager.instance().currentLangType)
            itemView.context.getString(R.string.space) + seatMode.serverName
        else
            seatMode.serverName
    }

    /**
     * Kotlin runs property initializers and init blocks in order, so this block placed last sees
     * onlineNumber already assigned before its typeface is set. The cast throws ClassCastException
     * unless the listener also implements View.OnClickListener.
     */
    init {
        itemView.setOnClickListener(mClickListener as View.OnClickListener)
        onlineNumber.typeface = Typeface.createFromAsset(itemView.context.assets, "fonts/Kelson Sans Bold.ttf")
    }
}
