/*
 * Fills one card in a list of singer-duel voice rooms from a SongHomeRoomEntity. When the entity
 * passes its self check, onBind resets the card, picks the closed, password or open-room variant
 * and binds the room's name, code, play-mode tag and duel format. When the check fails and the
 * entry is the user's own, it shows a create-room prompt instead. The root view and the delete
 * button carry the entity as their tag and share one click listener. onViewAttachedToWindow reads
 * that tag back to load family info, so onBind must run before the view is attached.
 */
package com.pelnoren.chunk.controller.activity.users.room.adapter

import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.tools.lang.LangTypeEnum
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.adapter.room.holder.BaseRoomHaveFamilySvgViewHolder
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeRoomEntity
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelStyleEntity
import com.pelnoren.party.R

class MyVoiceRoomGameSingerDuelAdapterHolder(
    val click:OnBaseClickListener,
    itemView:View
):BaseRoomHaveFamilySvgViewHolder(itemView,17f) {
    /**
     * Each view is found once when the holder is created and is reused across rebinds, so any
     * visibility set in onBind stays until a later bind changes it.
     */
    private val rootView = itemView.findViewById<View>(R.id.rootView)
    private val roomView = itemView.findViewById<View>(R.id.roomView)
    private val tvRoomTagView = itemView.findViewById<BaseTextView>(R.id.tvRoomTagView)
    private val ivRoomType = itemView.findViewById<ImageView>(R.id.ivRoomType)
    private val ivActivity = itemView.findViewById<ImageView>(R.id.ivActivity)
    private val tvActivity = itemView.findViewById<TextView>(R.id.tvActivity)
    private val btRoomName = itemView.findViewById<BaseTextView>(R.id.btRoomName)
    private val btRoomCode = itemView.findViewById<BaseTextView>(R.id.btRoomCode)
    private val tvRoomStyleOrTag = itemView.findViewById<BaseTextView>(R.id.tvRoomStyleOrTag)
    private val tvRoomStyleTeam = itemView.findViewById<BaseTextView>(R.id.tvRoomStyleTeam)
    private val onlineNumber = itemView.findViewById<BaseTextView>(R.id.onlineNumber)
    private val ivOnLineNum = itemView.findViewById<ImageView>(R.id.ivOnLineNum)
    private val lockRoomOnlineNumber = itemView.findViewById<TextView>(R.id.lockRoomOnlineNumber)
    private val ivRoomStateIcon = itemView.findViewById<ImageView>(R.id.ivRoomStateIcon)
    private val roomState = itemView.findViewById<TextView>(R.id.roomState)
    private val roomPreparingInSeatNumber = itemView.findViewById<TextView>(R.id.roomPreparingInSeatNumber)
    private val roomPreparingUnLockSeatNum = itemView.findViewById<TextView>(R.id.roomPreparingUnLockSeatNum)
    private val ivRoomLimitedIcon = itemView.findViewById<ImageView>(R.id.ivRoomLimitedIcon)
    private val imgTagMe = itemView.findViewById<ImageView>(R.id.imgTagMe)
    private val imgDeleteView = itemView.findViewById<ImageView>(R.id.imgDeleteView)
    private val llCreateMyRoom = itemView.findViewById<LinearLayout>(R.id.llCreateMyRoom)


    init {
        svgHolder.setBackgroundResource(R.drawable.shape_gradient_c4cafc_ffeff9_angle_f45_radius_15dp)
        // The font is read from the app assets each time a holder is created, and a missing file
        // makes construction fail.
        onlineNumber.typeface = Typeface.createFromAsset(itemView.context.assets,"fonts/Kelson Sans Bold.ttf")
    }

    fun onBind(info: SongHomeRoomEntity){
        rootView.setOnClickListener(click)
        // The click listener and onViewAttachedToWindow both get the bound entity from this tag.
        rootView.tag = info

        if (info.assertSelfNonNull()){
            llCreateMyRoom.visibility = View.GONE
            roomView.visibility =  View.VISIBLE


            // Hide the optional views first, because the holder may still show another room's
            // state; the branches below show only the views that apply.
            ivActivity.visibility = View.GONE
            tvActivity.visibility = View.GONE
            btRoomName.text = info.name
            btRoomCode.text = info.roomCode.toString()

            tvRoomStyleTeam.visibility = View.GONE
            ivOnLineNum.visibility = View.GONE
            onlineNumber.visibility = View.GONE
            ivRoomStateIcon.visibility = View.GONE
            roomState.visibility = View.GONE
            roomPreparingInSeatNumber.visibility = View.GONE
            roomPreparingUnLockSeatNum.visibility = View.GONE
            // A closed room takes priority over a password, so a closed room that has a password
            // shows only the close icon and no member count.
            if (info.isClosed){
                ivRoomLimitedIcon.visibility = View.VISIBLE
                lockRoomOnlineNumber.visibility = View.GONE
                ivRoomLimitedIcon.setImageResource(R.drawable.chatroom_icn_close_48)
            }else if (info.hasHasPassword()){
                ivRoomLimitedIcon.visibility = View.VISIBLE
                lockRoomOnlineNumber.visibility = View.VISIBLE
                ivRoomLimitedIcon.setImageResource(R.drawable.public_icn_lock_80b_48)
                // A locked room shows its member count inside this formatted string instead of in
                // the onlineNumber view.
                lockRoomOnlineNumber.text = lockRoomOnlineNumber.resources.getString(R.string.voice_room_online_number,info.memberNum)
            }else{
                ivOnLineNum.visibility = View.VISIBLE
                lockRoomOnlineNumber.visibility = View.GONE
                ivRoomLimitedIcon.visibility = View.GONE

                onlineNumber.visibility = View.VISIBLE
                onlineNumber.text = info.memberNum.toString()
                // Only open rooms show game state; closed and locked rooms keep the state views
                // hidden from the reset above.
                bindRoomStateUi(info.isGamePlaying,info.commonInSeatNum,info.unLockSeatNum)
                if (info.isInActivity){
                    ivActivity.visibility = View.VISIBLE
                    tvActivity.visibility = View.VISIBLE
                }
            }
            imgDeleteView.apply {
                // The user's own room shows the "me" mark and no delete button, and its listener
                // and tag are cleared so a reused button cannot fire with another row's entity.
                if (info.isMySelf) {
                    imgTagMe.visibility = View.VISIBLE
                    visibility = View.GONE
                    setOnClickListener(null)
                    tag = null
                } else {
                    imgTagMe.visibility = View.GONE
                    visibility = View.VISIBLE
                    setOnClickListener(click)
                    tag = info
                }
            }

            //歌王PK赛制样式
            bindSingerDuelStyle(info.singerDuelStyle)

            //房间tag
            tvRoomTagView.text = HelperUtils.getHelperAppInstance().getVoiceChatPlayModeNameValue(info.playMode)+ getSeatMode(info.seatMode)
            onlineNumber.text = info.memberNum.toString()

        }else {
            // This prompt applies only to the user's own entry; for other entries this branch
            // changes no views.
            if (info.isMySelf){
                llCreateMyRoom.visibility = View.VISIBLE
                roomView.visibility =  View.GONE

                imgTagMe.visibility = View.VISIBLE
                imgDeleteView.visibility = View.GONE
            }
        }

    }

    /**
     * A null seat mode gives an empty string, so the tag shows just the play mode. In English the
     * R.string.space resource is put before serverName; in other languages serverName is used as
     * is.
     */
    private fun getSeatMode(seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode?): String {
        if (seatMode == null) return ""
        return if (LangManager.instance().getCurrentLangType() == LangTypeEnum.EN) {
            itemView.context.getString(R.string.space) + seatMode.serverName
        } else {
            seatMode.serverName
        }
    }

    /**
     * If a game is playing, only the icon and the playing label appear, and the seat counts stay
     * hidden from onBind's reset. Otherwise, for inSeatNum 3 and unLockSeatNum 8, the first view
     * shows "3" and the second shows the preparing text formatted with 8.
     */
    private fun bindRoomStateUi(isGaming: Boolean, inSeatNum: Int, unLockSeatNum: Int){
        ivRoomStateIcon.visibility = View.VISIBLE
        roomState.visibility = View.VISIBLE
        if (isGaming){
            ivRoomStateIcon.setImageResource(R.drawable.circle_main_v2)
            roomState.setText(R.string.voice_room_game_playing)
        }else{
            ivRoomStateIcon.setImageResource(R.drawable.circle_green_v2)
            roomState.setText(R.string.voice_room_game_preparing_txt_start)
            roomPreparingInSeatNumber.visibility = View.VISIBLE
            roomPreparingUnLockSeatNum.visibility = View.VISIBLE
            roomPreparingInSeatNumber.text = inSeatNum.toString()
            roomPreparingUnLockSeatNum.text = roomPreparingUnLockSeatNum.resources.getString(R.string.voice_room_game_preparing_txt_end,unLockSeatNum)
        }
    }

    /**
     * 展示歌王PK的赛制名称，没有则展示未定义赛制
     */
    private fun bindSingerDuelStyle(styleInfo:SingerDuelStyleEntity?){
        // With no format the team label stays hidden, because onBind hid it before this call.
        if (styleInfo == null){
            return
        }
        tvRoomStyleTeam.visibility = View.VISIBLE
        // A null name, or one for which findValidText finds no text for the current language,
        // becomes empty and falls back to the undefined-format string.
        val name = styleInfo.name?.let { LangManager.instance().findValidText(it) } ?:""
        if (!TextUtils.isEmpty(name)){
            tvRoomStyleTeam.text = name
        }else{
            tvRoomStyleTeam.setText(R.string.guess_song_style_undefined)
        }
        tvRoomStyleTeam.setBackgroundResource(R.drawable.shape_solid_6dacf8_50_radius_circle)
    }
    fun onViewAttachedToWindow() {
        // The tag is null if onBind has not run yet, and then null family info is passed on.
        initFamilyInfo((rootView.tag as? SongHomeRoomEntity)?.family)
    }
}
