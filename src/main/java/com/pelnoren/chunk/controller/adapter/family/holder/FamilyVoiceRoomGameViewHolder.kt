/*
 * Binds one game-type family voice room entry into a list item view. The init block looks up every
 * child view once and caps the two team labels at half the item width, waiting for the first
 * layout if the width is not known yet. bindData first runs the base bind, then hides every
 * optional view and shows back only what one of three cases needs: closed, password-locked or
 * open. Open rooms get a playing or preparing status from bindRoomStateUi. Guess-song rooms that
 * are not closed also get blue and red team labels from bindGuessSongStyle.
 */
package com.pelnoren.chunk.controller.adapter.family.holder

import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleChooseEntity
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleEntity
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.model.family.information.FamilyRoomEntity
import com.pelnoren.party.R

class FamilyVoiceRoomGameViewHolder(itemView: View, onClickListener: OnBaseClickListener) : BaseFamilyRoomViewHolder(itemView, onClickListener) {
    private val tvRoomTagView: BaseTextView
    private val ivActivity: ImageView
    private val tvActivity: TextView
    private val btRoomName: BaseTextView
    private val btRoomCode: BaseTextView
    internal val tvRoomStyleBlueTeam: BaseTextView
    internal val tvRoomStyleRedTeam: BaseTextView
    private val btOnLineNum: BaseTextView
    private val ivOnLineNum: ImageView
    private val lockRoomOnlineNumber: BaseTextView
    private val ivRoomStateIcon: ImageView
    private val roomState: BaseTextView
    private val roomPreparingInSeatNumber: TextView
    private val roomPreparingUnLockSeatNum: TextView
    private val ivRoomLimitedIcon: ImageView

    init {
        tvRoomTagView = itemView.findViewById(R.id.tvRoomTagView)
        ivActivity = itemView.findViewById(R.id.ivActivity)
        tvActivity = itemView.findViewById(R.id.tvActivity)
        btRoomName = itemView.findViewById(R.id.btRoomName)
        btRoomCode = itemView.findViewById(R.id.btRoomCode)
        tvRoomStyleBlueTeam = itemView.findViewById(R.id.tvRoomStyleBlueTeam)
        tvRoomStyleRedTeam = itemView.findViewById(R.id.tvRoomStyleRedTeam)
        btOnLineNum = itemView.findViewById(R.id.btOnLineNum)
        ivOnLineNum = itemView.findViewById(R.id.ivOnLineNum)
        lockRoomOnlineNumber = itemView.findViewById(R.id.lockRoomOnlineNumber)
        ivRoomStateIcon = itemView.findViewById(R.id.ivRoomStateIcon)
        roomState = itemView.findViewById(R.id.roomState)
        roomPreparingInSeatNumber = itemView.findViewById(R.id.roomPreparingInSeatNumber)
        roomPreparingUnLockSeatNum = itemView.findViewById(R.id.roomPreparingUnLockSeatNum)
        ivRoomLimitedIcon = itemView.findViewById(R.id.ivRoomLimitedIcon)
        // The font is read from assets each time a holder is built, so its cost grows with the
        // number of holders created rather than with binds.
        btOnLineNum.typeface = Typeface.createFromAsset(itemView.context.assets, "fonts/Kelson Sans Bold.ttf")
        // svgHolder is inherited from BaseFamilyRoomViewHolder and gets this gradient background
        // for every item of this type.
        svgHolder.setBackgroundResource(R.drawable.shape_gradient_c4cafc_ffeff9_angle_f45_radius_15dp)
        if (itemView.isLaidOut) {
            // The two team labels share the item width minus 24dp. For example, a 1080px item at
            // density 3 gives (1080 - 72) / 2 = 504px for each label.
            val teamWidth = (itemView.measuredWidth - DipPxConversion.dip2px(24f)) / 2
            tvRoomStyleBlueTeam.maxWidth = teamWidth
            tvRoomStyleRedTeam.maxWidth = teamWidth
        } else {
            // Width is only known after the first layout pass
            itemView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself first so it runs on one layout pass only;
                    // otherwise every later layout would reset the widths again.
                    itemView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val teamWidth = (itemView.measuredWidth - DipPxConversion.dip2px(24f)) / 2
                    tvRoomStyleBlueTeam.maxWidth = teamWidth
                    tvRoomStyleRedTeam.maxWidth = teamWidth
                }
            })
        }
    }

    override fun bindData(roomEntity: FamilyRoomEntity, isLastItem: Boolean, familyRoleEnum: FamilyConfig.MemberRole?, options: DisplayImageOptions) {
        super.bindData(roomEntity, isLastItem, familyRoleEnum, options)
        // Nothing is bound unless assertSelfNonNull passes, so a failing entity leaves whatever
        // the base bind and earlier binds left on screen.
        if (roomEntity.assertSelfNonNull()) {
            btRoomName.text = roomEntity.getRoomName()
            btRoomCode.text = "${roomEntity.getRoomCode()}"
            // Every optional view is hidden first because a holder can be reused for another room,
            // and views revealed for an earlier room would otherwise stay visible. The branches
            // below rely on this reset and only ever set views to VISIBLE.
            tvRoomStyleBlueTeam.visibility = View.GONE
            tvRoomStyleRedTeam.visibility = View.GONE
            ivActivity.visibility = View.GONE
            tvActivity.visibility = View.GONE
            btOnLineNum.visibility = View.GONE
            ivOnLineNum.visibility = View.GONE
            ivRoomStateIcon.visibility = View.GONE
            roomState.visibility = View.GONE
            roomPreparingInSeatNumber.visibility = View.GONE
            roomPreparingUnLockSeatNum.visibility = View.GONE
            // Being closed is checked before the password, so a closed room that also has a
            // password shows only the close icon.
            if (roomEntity.isClosed) {
                ivRoomLimitedIcon.visibility = View.VISIBLE
                lockRoomOnlineNumber.visibility = View.GONE
                ivRoomLimitedIcon.setImageResource(R.drawable.chatroom_icn_close_48)
            } else {
                // A locked room shows the lock icon and the member count in lockRoomOnlineNumber,
                // while the plain online counter and the game status stay hidden.
                if (roomEntity.hasPassword()) {
                    lockRoomOnlineNumber.visibility = View.VISIBLE
                    ivRoomLimitedIcon.visibility = View.VISIBLE
                    ivRoomLimitedIcon.setImageResource(R.drawable.public_icn_lock_80b_48)
                    lockRoomOnlineNumber.text = this.lockRoomOnlineNumber.resources.getString(R.string.voice_room_online_number, roomEntity.memberNum)
                } else {
                    ivRoomLimitedIcon.visibility = View.GONE
                    lockRoomOnlineNumber.visibility = View.GONE
                    btOnLineNum.visibility = View.VISIBLE
                    ivOnLineNum.visibility = View.VISIBLE
                    // Only open rooms without a password reach the playing or preparing status,
                    // and the activity badge is only possible here.
                    bindRoomStateUi(roomEntity.isGamePlaying, roomEntity.commonInSeatNum, roomEntity.unLockSeatNum)
                    if (roomEntity.isInActivity) {
                        ivActivity.visibility = View.VISIBLE
                        tvActivity.visibility = View.VISIBLE
                    }
                }
            }
            // The play-mode tag is set in every case, including closed and locked rooms.
            tvRoomTagView.text = HelperUtils.getHelperAppInstance().getVoiceChatPlayModeNameValue(roomEntity.playMode)
            // Closed rooms skip the style labels, so they stay hidden from the reset above even in
            // guess-song mode.
            if (!roomEntity.isClosed) {
                if (VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong.compare(roomEntity.playMode)) {
                    bindGuessSongStyle(roomEntity.songquiz)
                }
            }
            // The count text is written even when btOnLineNum is hidden, so it is already set if a
            // later state shows it.
            btOnLineNum.text = "${roomEntity.memberNum}"
        }
    }

    /**
     * Shows the status icon and text. While playing, the two seat-count views stay hidden because
     * bindData hid them before calling this method.
     */
    private fun bindRoomStateUi(isGaming: Boolean, inSeatNum: Int, unLockSeatNum: Int) {
        ivRoomStateIcon.visibility = View.VISIBLE
        roomState.visibility = View.VISIBLE
        if (isGaming) {
            ivRoomStateIcon.setImageResource(R.drawable.circle_main_v2)
            roomState.setText(R.string.voice_room_game_playing)
        } else {
            ivRoomStateIcon.setImageResource(R.drawable.circle_green_v2)
            roomState.setText(R.string.voice_room_game_preparing_txt_start)
            // Seat figures appear only while preparing. For example, inSeatNum 3 shows "3", and
            // unLockSeatNum 8 is passed into the format string of the second view.
            roomPreparingInSeatNumber.visibility = View.VISIBLE
            roomPreparingUnLockSeatNum.visibility = View.VISIBLE
            roomPreparingInSeatNumber.text = "$inSeatNum"
            val string = roomPreparingUnLockSeatNum.resources.getString(R.string.voice_room_game_preparing_txt_end, unLockSeatNum)
            roomPreparingUnLockSeatNum.text = string
        }
    }

    private fun bindGuessSongStyle(styleInfo: GuessSongStyleChooseEntity?) {
        // With no style info, both team labels keep the GONE state set in bindData.
        if (null == styleInfo) return
        tvRoomStyleBlueTeam.visibility = View.VISIBLE
        tvRoomStyleRedTeam.visibility = View.VISIBLE
        // The blue label is the localized style name, followed by the mark_dot string and the
        // difficulty tag when the style has a difficulty string id other than NO_ID. If only the
        // name is present, the name is shown alone.
        var name = LangManager.instance().findValidText(styleInfo.blue?.name)
        if (!TextUtils.isEmpty(name)) {
            if (null != styleInfo.blue && GuessSongStyleEntity.NO_ID != styleInfo.blue?.shortStyleDifficultyStringId) {
                tvRoomStyleBlueTeam.resources?.let {
                    val mark = it.getString(R.string.mark_dot)
                    // The null check on the line above is what makes this non-null assertion hold.
                    val tag = it.getString(styleInfo.blue!!.shortStyleDifficultyStringId)
                    name = "${name}${mark}${tag}"
                }
            }
            tvRoomStyleBlueTeam.text = name
        } else {
            // An empty localized name, including the case where blue is null, shows the
            // undefined-style text instead of any difficulty tag.
            tvRoomStyleBlueTeam.setText(R.string.guess_song_style_undefined)
        }

        // The red label follows the same rules as the blue one. The name variable is reused, so it
        // must be reassigned here before the emptiness check.
        name = LangManager.instance().findValidText(styleInfo.red?.name)
        if (!TextUtils.isEmpty(name)) {
            if (null != styleInfo.red && GuessSongStyleEntity.NO_ID != styleInfo.red?.shortStyleDifficultyStringId) {
                tvRoomStyleRedTeam.resources?.let {
                    val mark = it.getString(R.string.mark_dot)
                    val tag = it.getString(styleInfo.red!!.shortStyleDifficultyStringId)
                    name = "${name}${mark}${tag}"
                }
            }
            tvRoomStyleRedTeam.text = name
        } else {
            // As with blue, a missing or empty red name falls back to the undefined-style text.
            tvRoomStyleRedTeam.setText(R.string.guess_song_style_undefined)
        }
    }

}
