/*
 * Binds one home-list voice room card for game rooms, filling a recycled item view from a
 * VoiceChatCardEntity. bindData first hides every optional view and then shows only what the
 * room's access state needs: closed, password-protected or open. It then picks a play-mode branch,
 * where the song-guessing mode shows the two team styles and every other mode shows an icon and
 * colours. Each branch sets the card background through getSvgHolder from the base holder, so the
 * card's look follows the last bound entity.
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
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleEntity
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceRoomPlayModeEnum
import com.pelnoren.chunk.controller.adapter.home.VoiceRoomCardAdapter
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity
import com.pelnoren.party.R

class VoiceRoomGameCardViewHolder(itemView: View, mClickListener: OnBaseClickListener) : BaseHomeVoiceRoomCardWithSvgViewHolder(itemView) {

    private val tvRoomPlayType: TextView = itemView.findViewById(R.id.tvRoomPlayType)
    private val ivRoomPlayType: ImageView = itemView.findViewById(R.id.ivRoomPlayType)
    private val ivActivity: ImageView = itemView.findViewById(R.id.ivActivity)
    private val tvActivity: TextView = itemView.findViewById(R.id.tvActivity)

    private val btRoomName: TextView = itemView.findViewById(R.id.btRoomName)
    private val btRoomCode: TextView = itemView.findViewById(R.id.btRoomCode)

    /**
     * Team style and difficulty labels are filled only by bindGuessSongData; bindOtherGameData
     * hides all four.
     */
    private val tvRoomStyleBlueTeam: TextView = itemView.findViewById(R.id.tvRoomStyleBlueTeam)
    private val tvRoomStyleRedTeam: TextView = itemView.findViewById(R.id.tvRoomStyleRedTeam)
    private val tvRoomStyleDiffBlue: TextView = itemView.findViewById(R.id.tvRoomStyleDiffBlue)
    private val tvRoomStyleDiffRed: TextView = itemView.findViewById(R.id.tvRoomStyleDiffRed)

    /**
     * Member count shown beside the lock icon, used only for password rooms; open rooms use
     * onlineNumber instead.
     */
    private val lockRoomOnlineNumber: TextView = itemView.findViewById(R.id.lockRoomOnlineNumber)
    private val ivRoomStateIcon: ImageView = itemView.findViewById(R.id.ivRoomStateIcon)
    private val roomState: TextView = itemView.findViewById(R.id.roomState)
    /**
     * Seat counts are shown only while an open room is preparing; bindRoomStateUi leaves them
     * hidden during play.
     */
    private val roomPreparingInSeatNumber: TextView = itemView.findViewById(R.id.roomPreparingInSeatNumber)
    private val roomPreparingUnLockSeatNum: TextView = itemView.findViewById(R.id.roomPreparingUnLockSeatNum)
    private val ivRoomLimitedIcon: ImageView = itemView.findViewById(R.id.ivRoomLimitedIcon)
    private val ivOnline: ImageView = itemView.findViewById(R.id.ivOnline)
    private val onlineNumber: TextView = itemView.findViewById(R.id.onlineNumber)

    /**
     * The click listener and typeface are set once per holder, not on every bind, so loading the
     * font asset is not repeated as views are recycled.
     */
    init {
        itemView.setOnClickListener(mClickListener)
        val onlineNumberFontType = Typeface.createFromAsset(itemView.context.assets,
                "fonts/Kelson Sans Bold.ttf")
        onlineNumber.typeface = onlineNumberFontType
    }

    override fun bindData(
            position: Int,
            itemData: Any?,
            roomGuessListener: VoiceRoomCardAdapter.IVoiceRoomCallbackListener?) {
        // Any other itemData type leaves the views exactly as the previous bind left them.
        if ((itemData is VoiceChatCardEntity)) {
            // Stores the entity on the item view whose clicks go to the listener given in init, so
            // a click can read back the bound entity.
            itemView.setTag(R.id.tag_0, itemData)
            // The holder is reused across rows, so every optional view is hidden first and each
            // branch below shows only its own views. Without this, a row could keep the badge or
            // seat counts of a room bound earlier.
            ivActivity.visibility = View.GONE
            tvActivity.visibility = View.GONE
            ivOnline.visibility = View.GONE
            onlineNumber.visibility = View.GONE
            roomState.visibility = View.GONE
            ivRoomStateIcon.visibility = View.GONE
            roomState.visibility = View.GONE
            roomPreparingInSeatNumber.visibility = View.GONE
            roomPreparingUnLockSeatNum.visibility = View.GONE
            val entity = itemData
            // A closed room takes priority over a password: a closed room that also has a password
            // shows only the close icon, with no member count.
            if (entity.isClosed) {
                ivRoomLimitedIcon.visibility = View.VISIBLE
                lockRoomOnlineNumber.visibility = View.GONE
                ivRoomLimitedIcon.setImageResource(R.drawable.chatroom_icn_close_48)
            } else if (entity.hasPassword()) {
                ivRoomLimitedIcon.visibility = View.VISIBLE
                lockRoomOnlineNumber.visibility = View.VISIBLE
                ivRoomLimitedIcon.setImageResource(R.drawable.public_icn_lock_80b_48)
                // The member count is passed into a formatted HTML string resource, not shown as a
                // bare number as in the open branch.
                lockRoomOnlineNumber.text = CommonUtils.fromHtml(lockRoomOnlineNumber.context,
                        R.string.voice_room_online_number, entity.memberNum)
            } else {
                ivRoomLimitedIcon.visibility = View.GONE
                lockRoomOnlineNumber.visibility = View.GONE
                // Only open rooms show the online icon, the online count, the game state and the
                // activity badge.
                ivOnline.visibility = View.VISIBLE
                onlineNumber.visibility = View.VISIBLE
                onlineNumber.text = "${entity.memberNum}"
                //该房间是否游戏中
                bindRoomStateUi(entity.isGamePlaying, entity.commonInSeatNum, entity.unLockSeatNum)

                // The activity badge is shown only for open rooms; closed and locked rooms keep
                // the hidden state set above.
                if (entity.isInActivity) {
                    ivActivity.visibility = View.VISIBLE
                    tvActivity.visibility = View.VISIBLE
                }
            }

            btRoomName.text = entity.name
            btRoomCode.text = entity.roomCode

            // The play-mode name comes from a shared helper, with the space string passed exactly
            // as given.
            tvRoomPlayType.text = HelperUtils.getHelperAppInstance()
                    .getVoiceChatPlayModeNameValue(entity.playMode, "        ")
            // The raw play mode is mapped to the enum once, and that value chooses between the
            // song-guessing layout and the others.
            val vrpme = VoiceRoomPlayModeEnum.look(entity.playMode)
            if (vrpme == VoiceRoomPlayModeEnum.GuessSong) {
                bindGuessSongData(entity)
            } else {
                bindOtherGameData(entity, vrpme)
            }

        }

    }

    //房间状态UI
    private fun bindRoomStateUi(isGaming: Boolean, inSeatNum: Int, unLockSeatNum: Int) {
        // Callers have hidden these views in bindData, so they are made visible here in both the
        // playing and the preparing case.
        ivRoomStateIcon.visibility = View.VISIBLE
        roomState.visibility = View.VISIBLE
        // While playing, the seat-count views keep the hidden state from bindData; only the icon
        // and text change.
        if (isGaming) {
            ivRoomStateIcon.setImageResource(R.drawable.circle_main_v2)
            roomState.setText(R.string.voice_room_game_playing)
        } else {
            ivRoomStateIcon.setImageResource(R.drawable.circle_green_v2)
            roomState.setText(R.string.voice_room_game_preparing_txt_start)
            roomPreparingInSeatNumber.visibility = View.VISIBLE
            roomPreparingUnLockSeatNum.visibility = View.VISIBLE
            roomPreparingInSeatNumber.text = "$inSeatNum"
            val string = roomPreparingUnLockSeatNum.resources
                    .getString(R.string.voice_room_game_preparing_txt_end, unLockSeatNum)
            roomPreparingUnLockSeatNum.text = string
        }
    }

    /**
     * 飙歌竞技以外的玩法显示数据
     */
    private fun bindOtherGameData(guessEntity: VoiceChatCardEntity, playMode: VoiceRoomPlayModeEnum) {
        // These four labels belong to the song-guessing layout and must be hidden so a recycled
        // card does not keep them.
        tvRoomStyleBlueTeam.visibility = View.GONE
        tvRoomStyleRedTeam.visibility = View.GONE
        tvRoomStyleDiffBlue.visibility = View.GONE
        tvRoomStyleDiffRed.visibility = View.GONE
        ivRoomPlayType.visibility = View.VISIBLE
        when (playMode) {
            VoiceRoomPlayModeEnum.GuessDraw -> {
                ivRoomPlayType.setImageResource(R.drawable.public_game_type_drawmate)
                getSvgHolder().setBackgroundResource(R.drawable.shape_gradient_ffffff_ffe5f4_angle_f90_stroke_ffe5f4_2dp_radius_15dp)
                tvRoomPlayType.setBackgroundResource(R.drawable.shape_gradient_f958bc_ffbce9_radius_lt9_lb4_rt4_rb9dp)
            }
            VoiceRoomPlayModeEnum.Guess -> {
                ivRoomPlayType.setImageResource(R.drawable.public_game_type_wordplay)
                getSvgHolder().setBackgroundResource(R.drawable.shape_gradient_ffffff_deebff_angle_f90_stroke_deebff_2dp_radius_15dp)
                tvRoomPlayType.setBackgroundResource(R.drawable.shape_gradient_8272f7_98c5ff_radius_lt9_lb4_rt4_rb9dp)
            }
            VoiceRoomPlayModeEnum.SharkBite -> {
                ivRoomPlayType.setImageResource(R.drawable.home_chatroom_card_shark_bite)
                getSvgHolder().setBackgroundResource(R.drawable.shape_gradient_ffffff_defff9_angle_f90_stroke_caf9f4_2dp_radius_15dp)
                tvRoomPlayType.setBackgroundResource(R.drawable.shape_gradient_00c2e1_74eeea_radius_lt9_lb4_rt4_rb9dp)
            }
            else -> {
                ivRoomPlayType.setImageResource(R.drawable.public_game_type_unknown)
                tvRoomPlayType.setBackgroundResource(R.drawable.shape_gradient_a350ff_8cf8fb_radius_lt9_lb4_rt4_rb9dp)
                getSvgHolder().setBackgroundResource(R.drawable.shape_gradient_ffffff_defbff_angle_f90_stroke_defbff_2dp_radius_15dp)
            }
        }
    }

    /**
     * 飙歌竞技显示数据
     */
    private fun bindGuessSongData(guessEntity: VoiceChatCardEntity) {
        val styleEntity = guessEntity.styleEntity
        tvRoomStyleDiffBlue.visibility = View.GONE
        tvRoomStyleDiffRed.visibility = View.GONE
        // A closed room or a missing style object hides both team labels, but the play-mode icon
        // and colours below are still set.
        if (guessEntity.isClosed || styleEntity == null) {
            tvRoomStyleBlueTeam.visibility = View.GONE
            tvRoomStyleRedTeam.visibility = View.GONE
        } else {
            tvRoomStyleBlueTeam.visibility = View.VISIBLE
            tvRoomStyleRedTeam.visibility = View.VISIBLE
            val blue = styleEntity.blue
            val red = styleEntity.red
            // Both checks are needed: a null name and a name without content both fall back to the
            // undefined style text.
            if (blue?.name != null && blue.name.hasContent()) {
                tvRoomStyleBlueTeam.text = LangManager.instance().findValidText(blue.name)
                val shortStyleDifficultyStringId = blue.shortStyleDifficultyStringId
                // NO_ID marks a side with no difficulty text, and the label stays hidden in that
                // case.
                if (shortStyleDifficultyStringId != GuessSongStyleEntity.NO_ID) {
                    tvRoomStyleDiffBlue.visibility = View.VISIBLE
                    tvRoomStyleDiffBlue.setText(shortStyleDifficultyStringId)
                }
            } else {
                tvRoomStyleBlueTeam.text = tvRoomStyleBlueTeam.context.getString(R.string.guess_song_style_undefined)
            }
            if (red?.name != null && red.name.hasContent()) {
                tvRoomStyleRedTeam.text = LangManager.instance().findValidText(red.name)
                val shortStyleDifficultyStringId = red.shortStyleDifficultyStringId
                if (shortStyleDifficultyStringId != GuessSongStyleEntity.NO_ID) {
                    tvRoomStyleDiffRed.visibility = View.VISIBLE
                    tvRoomStyleDiffRed.setText(shortStyleDifficultyStringId)
                }
            } else {
                tvRoomStyleRedTeam.text = tvRoomStyleRedTeam.context.getString(R.string.guess_song_style_undefined)
            }
        }
        // Set after the team logic so every song-guessing card, closed or open, gets the same icon
        // and colours.
        ivRoomPlayType.visibility = View.VISIBLE
        ivRoomPlayType.setImageResource(R.drawable.public_game_type_songquiz)
        getSvgHolder().setBackgroundResource(R.drawable.shape_gradient_ffffff_e6dfff_angle_f90_stroke_e6dfff_2dp_radius_15dp)
        tvRoomPlayType.setBackgroundResource(R.drawable.shape_gradient_9667fb_e5b8ff_radius_lt9_lb4_rt4_rb9dp)
    }
}
