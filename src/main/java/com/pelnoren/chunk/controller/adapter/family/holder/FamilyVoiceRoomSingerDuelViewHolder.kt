/*
 * Fills one row of the family room list for a singer duel room. The constructor looks up each
 * child view once and sets the shared font and background. bindData then hides the optional views
 * and turns some of them back on depending on the room's state. A room is treated as closed,
 * password-locked or open, in that order of priority, and only an open room shows the live member
 * count, the seat state from bindRoomStateUi and the activity marker. The tag text is the play
 * mode name, with getSeatMode appended for singer duel rooms, and bindSingerDuelStyle adds the
 * style label when a style exists.
 */
package com.pelnoren.chunk.controller.adapter.family.holder

import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.tools.lang.LangTypeEnum
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.model.family.information.FamilyRoomEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelStyleEntity
import com.pelnoren.party.R

class FamilyVoiceRoomSingerDuelViewHolder : BaseFamilyRoomViewHolder {

    private val tvRoomTagView: BaseTextView
    private val ivActivity: ImageView
    private val tvActivity: TextView

    private val btRoomName: BaseTextView
    private val btRoomCode: BaseTextView

    private val tvRoomStyleTeam: BaseTextView

    private val btOnLineNum: BaseTextView
    private val ivOnLineNum: ImageView

    private val lockRoomOnlineNumber: BaseTextView

    private val ivRoomStateIcon: ImageView
    private val roomState: BaseTextView
    private val roomPreparingInSeatNumber: TextView
    private val roomPreparingUnLockSeatNum: TextView

    private val ivRoomLimitedIcon: ImageView

    constructor(itemView: View, onClickListener: OnBaseClickListener) : super(itemView, onClickListener) {
        tvRoomTagView = itemView.findViewById(R.id.tvRoomTagView)
        ivActivity = itemView.findViewById(R.id.ivActivity)
        tvActivity = itemView.findViewById(R.id.tvActivity)

        btRoomName = itemView.findViewById(R.id.btRoomName)
        btRoomCode = itemView.findViewById(R.id.btRoomCode)

        tvRoomStyleTeam = itemView.findViewById(R.id.tvRoomStyleTeam)

        btOnLineNum = itemView.findViewById(R.id.btOnLineNum)
        ivOnLineNum = itemView.findViewById(R.id.ivOnLineNum)

        lockRoomOnlineNumber = itemView.findViewById(R.id.lockRoomOnlineNumber)

        ivRoomStateIcon = itemView.findViewById(R.id.ivRoomStateIcon)
        roomState = itemView.findViewById(R.id.roomState)
        roomPreparingInSeatNumber = itemView.findViewById(R.id.roomPreparingInSeatNumber)
        roomPreparingUnLockSeatNum = itemView.findViewById(R.id.roomPreparingUnLockSeatNum)

        ivRoomLimitedIcon = itemView.findViewById(R.id.ivRoomLimitedIcon)


        // Only the member count text uses this asset font; the path is relative to the app's
        // assets folder.
        btOnLineNum.setTypeface(Typeface.createFromAsset(itemView.context.assets, "fonts/Kelson Sans Bold.ttf"))

        // svgHolder belongs to BaseFamilyRoomViewHolder; this gives every singer duel row the same
        // gradient background whatever the room data.
        svgHolder.setBackgroundResource(R.drawable.shape_gradient_c4cafc_ffeff9_angle_f45_radius_15dp)
    }

    override fun bindData(roomEntity: FamilyRoomEntity, isLastItem: Boolean, familyRoleEnum: FamilyConfig.MemberRole?, options: DisplayImageOptions) {
        // The base class binds its shared parts first; the code below only touches views held by
        // this class.
        super.bindData(roomEntity, isLastItem, familyRoleEnum, options)

        // When this check fails nothing below runs, so the views keep whatever text and visibility
        // the recycled holder last showed.
        if (roomEntity.assertSelfNonNull()) {
            btRoomName.text = roomEntity.roomName
            btRoomCode.text = roomEntity.roomCode.toString()

            // Holders are reused by the list, so each view that a branch below may show is hidden
            // first. Each branch then only has to turn on its own views, and a row that last
            // showed an open room does not keep its seat state or activity marker.
            tvRoomStyleTeam.visibility = View.GONE
            ivActivity.visibility = View.GONE
            tvActivity.visibility = View.GONE
            btOnLineNum.visibility = View.GONE
            ivOnLineNum.visibility = View.GONE
            ivRoomStateIcon.visibility = View.GONE
            roomState.visibility = View.GONE
            roomPreparingInSeatNumber.visibility = View.GONE
            roomPreparingUnLockSeatNum.visibility = View.GONE



            // A closed room takes priority over a password: it shows only the close icon and no
            // member count, even when hasPassword would also be true.
            if (roomEntity.isClosed) {
                ivRoomLimitedIcon.visibility = View.VISIBLE
                lockRoomOnlineNumber.visibility = View.GONE
                ivRoomLimitedIcon.setImageResource(R.drawable.chatroom_icn_close_48)
            } else if (roomEntity.hasPassword()) {
                lockRoomOnlineNumber.visibility = View.VISIBLE
                ivRoomLimitedIcon.visibility = View.VISIBLE
                ivRoomLimitedIcon.setImageResource(R.drawable.public_icn_lock_80b_48)
                lockRoomOnlineNumber.text = lockRoomOnlineNumber.resources.getString(R.string.voice_room_online_number, roomEntity.memberNum)
            } else {
                ivRoomLimitedIcon.visibility = View.GONE
                lockRoomOnlineNumber.visibility = View.GONE
                btOnLineNum.visibility = View.VISIBLE
                ivOnLineNum.visibility = View.VISIBLE


                bindRoomStateUi(roomEntity.isGamePlaying, roomEntity.commonInSeatNum, roomEntity.unLockSeatNum)




                // The activity marker can only appear in this open branch; closed and locked rooms
                // keep it hidden even when isInActivity is true.
                if (roomEntity.isInActivity) {
                    ivActivity.visibility = View.VISIBLE
                    tvActivity.visibility = View.VISIBLE
                }
            }


            //歌手决斗模式下显示当前座位模式
            val singerDuelModeTxt = if (VoiceChatRoomConfig.VoiceRoomPlayModeEnum.look(roomEntity.playMode) == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                HelperUtils.getHelperAppInstance().getVoiceChatPlayModeNameValue(roomEntity.playMode) + getSeatMode(roomEntity.seatMode)
            } else {
                HelperUtils.getHelperAppInstance().getVoiceChatPlayModeNameValue(roomEntity.playMode)
            }
            tvRoomTagView.text = singerDuelModeTxt
            // Runs for all three room states, so the style label can also appear on closed and
            // locked rooms.
            bindSingerDuelStyle(roomEntity.singerDuelStyle)
            // Set in every case, though the view is visible only in the open branch; the locked
            // branch shows its count through lockRoomOnlineNumber instead.
            btOnLineNum.text = roomEntity.memberNum.toString() + ""
        }


    }

    /**
     * 在麦人数状态
     *
     * @param isGaming       “true”表示有场次正在游戏
     * @param inSeatNum      在麦人数
     * @param unLockSeatNums 未上锁座位数
     */
    private fun bindRoomStateUi(isGaming: Boolean, inSeatNum: Int, unLockSeatNums: Int) {
        ivRoomStateIcon.visibility = View.VISIBLE
        roomState.visibility = View.VISIBLE
        // The playing branch never hides the two count views itself, so it relies on bindData
        // having hidden them first. Example: not gaming, inSeatNum 3, unLockSeatNums 8 puts "3" in
        // the first count view and the voice_room_game_preparing_txt_end text formatted with 8 in
        // the second.
        if (isGaming) {
            ivRoomStateIcon.setImageResource(R.drawable.circle_main_v2)
            roomState.setText(R.string.voice_room_game_playing)
        } else {
            ivRoomStateIcon.setImageResource(R.drawable.circle_green_v2)
            roomState.setText(R.string.voice_room_game_preparing_txt_start)
            roomPreparingInSeatNumber.visibility = View.VISIBLE
            roomPreparingUnLockSeatNum.visibility = View.VISIBLE
            roomPreparingInSeatNumber.text = inSeatNum.toString() + ""
            val etc = roomPreparingUnLockSeatNum.resources.getString(R.string.voice_room_game_preparing_txt_end, unLockSeatNums)
            roomPreparingUnLockSeatNum.text = etc
        }
    }

    /**
     * Returns early on null, which leaves tvRoomStyleTeam hidden as bindData set it. Otherwise the
     * method shows the label and sets its background on every bind.
     */
    private fun bindSingerDuelStyle(styleInfo: SingerDuelStyleEntity?) {
        if (styleInfo == null) {
            return
        }

        tvRoomStyleTeam.visibility = View.VISIBLE

        val name : MultiLanguageString? = styleInfo.name
        // Both a missing name and a name for which findValidText yields empty text fall back to
        // the undefined style string below.
        val roomStyleName = if (name == null) "" else LangManager.instance().findValidText(name)
        if (!TextUtils.isEmpty(roomStyleName)) {
            tvRoomStyleTeam.text = roomStyleName
        } else {
            tvRoomStyleTeam.setText(R.string.guess_song_style_undefined)
        }

        tvRoomStyleTeam.setBackgroundResource(R.drawable.shape_solid_6dacf8_50_radius_circle)
    }

    /**
     * Builds the suffix added after the play mode name; a null seat mode gives an empty suffix, so
     * the tag then shows the mode name alone.
     */
    private fun getSeatMode(seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode?): String {
        if (null == seatMode) return ""

        // Only for English is the R.string.space resource put before the server name; other
        // languages get the server name directly after the play mode name.
        return if (LangManager.instance().currentLangType === LangTypeEnum.EN) {
            itemView.context.getString(R.string.space) + seatMode.serverName
        } else seatMode.serverName
    }
}
