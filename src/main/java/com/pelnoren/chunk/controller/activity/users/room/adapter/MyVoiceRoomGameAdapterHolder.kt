/*
 * Shows one room row in a voice-room game list, either as a room card or as a "create my room"
 * card for the current user. The constructor looks up every child view once and caps the two team
 * labels at half the row width. onBind then resets every optional view and shows only the pieces
 * that fit the room: its lock state, member count, game state and team styles. The bound entity is
 * stored as the tag on the row, and on the delete icon when it is shown. The shared click listener
 * and onViewAttachedToWindow read it back from there, so onBind must run before the view is
 * attached.
 */
package com.pelnoren.chunk.controller.activity.users.room.adapter

import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleChooseEntity
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleEntity
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.adapter.room.holder.BaseRoomHaveFamilySvgViewHolder
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeRoomEntity
import com.pelnoren.party.R

/**
 * The same click listener serves both the whole row and the delete icon. The handler can tell them
 * apart by the view it receives, and it gets the room from that view's tag.
 */
class MyVoiceRoomGameAdapterHolder(val click: OnBaseClickListener, itemView: View) : BaseRoomHaveFamilySvgViewHolder(itemView, 17f) {
    private val rootView: View
    private val roomView: View
    private val tvRoomTagView: BaseTextView
    private val ivRoomType: ImageView
    /**
     * 活动
     */
    private val ivActivity: ImageView
    private val tvActivity: TextView
    private val btRoomName: BaseTextView
    private val btRoomCode: BaseTextView
    private val tvRoomStyleOrTag: BaseTextView
    private val tvRoomStyleBlueTeam: BaseTextView
    private val tvRoomStyleRedTeam: BaseTextView
    private val onlineNumber: BaseTextView
    private val ivOnLineNum: ImageView
    private val lockRoomOnlineNumber: TextView
    private val ivRoomStateIcon: ImageView
    private val roomState: TextView
    private val roomPreparingInSeatNumber: TextView
    private val roomPreparingUnLockSeatNum: TextView
    private val ivRoomLimitedIcon: ImageView
    private val imgTagMe: ImageView
    private val imgDeleteView: ImageView
    private val llCreateMyRoom: LinearLayout

    init {
        rootView = itemView.findViewById(R.id.rootView)
        roomView = itemView.findViewById(R.id.roomView)
        tvRoomTagView = itemView.findViewById(R.id.tvRoomTagView)
        ivRoomType = itemView.findViewById(R.id.ivRoomType)
        ivActivity = itemView.findViewById(R.id.ivActivity)
        tvActivity = itemView.findViewById(R.id.tvActivity)
        btRoomName = itemView.findViewById(R.id.btRoomName)
        btRoomCode = itemView.findViewById(R.id.btRoomCode)
        tvRoomStyleOrTag = itemView.findViewById(R.id.tvRoomStyleOrTag)
        tvRoomStyleBlueTeam = itemView.findViewById(R.id.tvRoomStyleBlueTeam)
        tvRoomStyleRedTeam = itemView.findViewById(R.id.tvRoomStyleRedTeam)
        onlineNumber = itemView.findViewById(R.id.onlineNumber)
        ivOnLineNum = itemView.findViewById(R.id.ivOnLineNum)
        lockRoomOnlineNumber = itemView.findViewById(R.id.lockRoomOnlineNumber)
        ivRoomStateIcon = itemView.findViewById(R.id.ivRoomStateIcon)
        roomState = itemView.findViewById(R.id.roomState)
        roomPreparingInSeatNumber = itemView.findViewById(R.id.roomPreparingInSeatNumber)
        roomPreparingUnLockSeatNum = itemView.findViewById(R.id.roomPreparingUnLockSeatNum)
        ivRoomLimitedIcon = itemView.findViewById(R.id.ivRoomLimitedIcon)
        imgTagMe = itemView.findViewById(R.id.imgTagMe)
        imgDeleteView = itemView.findViewById(R.id.imgDeleteView)
        llCreateMyRoom = itemView.findViewById(R.id.llCreateMyRoom)
        svgHolder.setBackgroundResource(R.drawable.shape_gradient_c4cafc_ffeff9_angle_f45_radius_15dp)
        // The font is loaded from assets each time a holder is created, not each time a row is
        // bound.
        onlineNumber.typeface = Typeface.createFromAsset(itemView.context.assets, "fonts/Kelson Sans Bold.ttf")

        //解决限宽问题
        if (itemView.isLaidOut) {
            // Each team label gets half the row width after a 24dp margin is taken off, so the two
            // labels fit side by side. For example, a 1000px row with 24dp equal to 72px gives
            // (1000 - 72) / 2 = 464px per label.
            val tvMaxWidth = (itemView.measuredWidth - DipPxConversion.dip2px(24f)) / 2
            tvRoomStyleBlueTeam.maxWidth = tvMaxWidth
            tvRoomStyleRedTeam.maxWidth = tvMaxWidth
        } else {
            // A row that has not been laid out yet has a measuredWidth of 0, so the width is set
            // later, once the first layout pass has run.
            itemView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    //必须移除,否则回调会多次执行
                    itemView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val tvMaxWidth = (itemView.measuredWidth - DipPxConversion.dip2px(24f)) / 2
                    tvRoomStyleBlueTeam.maxWidth = tvMaxWidth
                    tvRoomStyleRedTeam.maxWidth = tvMaxWidth
                }
            })
        }
    }

    fun onBind(info: SongHomeRoomEntity) {
        // Holders are recycled, so the listener and tag are set again on every bind. The tag is
        // what onViewAttachedToWindow reads later.
        rootView.setOnClickListener(click)
        rootView.tag = info
        // When the entity passes its own check, it gets the full room card. Otherwise it gets the
        // create card, but only if it belongs to the current user.
        if (info.assertSelfNonNull()) {
            llCreateMyRoom.visibility = View.GONE
            roomView.visibility = View.VISIBLE

            // Every optional view is hidden first, so a recycled row keeps nothing from the room
            // it showed before. The branches below then turn on only what applies.
            ivActivity.visibility = View.GONE
            tvActivity.visibility = View.GONE
            btRoomName.text = info.getName()
            btRoomCode.text = info.getRoomCode().toString()
            tvRoomStyleBlueTeam.visibility = View.GONE
            tvRoomStyleRedTeam.visibility = View.GONE
            ivOnLineNum.visibility = View.GONE
            onlineNumber.visibility = View.GONE
            ivRoomStateIcon.visibility = View.GONE
            roomState.visibility = View.GONE
            roomPreparingInSeatNumber.visibility = View.GONE
            roomPreparingUnLockSeatNum.visibility = View.GONE

            // The checks run in order of priority. A closed room shows only the close icon. A room
            // with a password shows the lock icon and a formatted member count. Only an open room
            // shows the plain count, the game state and the activity marker.
            if (info.isClosed()) { //锁定房间
                ivRoomLimitedIcon.visibility = View.VISIBLE
                lockRoomOnlineNumber.visibility = View.GONE
                ivRoomLimitedIcon.setImageResource(R.drawable.chatroom_icn_close_48)
            } else if (info.hasHasPassword()) { //私密房间
                ivRoomLimitedIcon.visibility = View.VISIBLE
                lockRoomOnlineNumber.visibility = View.VISIBLE
                ivRoomLimitedIcon.setImageResource(R.drawable.public_icn_lock_80b_48)
                lockRoomOnlineNumber.text = lockRoomOnlineNumber.resources.getString(R.string.voice_room_online_number, info.getMemberNum())
            } else {
                ivOnLineNum.visibility = View.VISIBLE
                lockRoomOnlineNumber.visibility = View.GONE
                ivRoomLimitedIcon.visibility = View.GONE
                onlineNumber.visibility = View.VISIBLE
                onlineNumber.text = info.getMemberNum().toString()

                // Game state and seat counts are shown only for rooms that are neither closed nor
                // locked by password.
                bindRoomStateUi(info.isGamePlaying(), info.getCommonInSeatNum(), info.getUnLockSeatNum())
                if (info.isInActivity()) {
                    ivActivity.visibility = View.VISIBLE
                    tvActivity.visibility = View.VISIBLE
                }
            }

            val tmpIcon = imgDeleteView
            // The user's own room shows the "me" tag and no delete icon. Its listener and tag are
            // cleared so that a recycled icon cannot fire for an old room.
            if (info.isMySelf()) {
                imgTagMe.visibility = View.VISIBLE
                tmpIcon.visibility = View.GONE
                tmpIcon.setOnClickListener(null)
                tmpIcon.tag = null
            } else {
                imgTagMe.visibility = View.GONE
                tmpIcon.visibility = View.VISIBLE
                tmpIcon.setOnClickListener(click)
                tmpIcon.tag = info
            }

            // Team styles appear only for guess-song rooms that are not closed. In every other
            // case, the labels stay hidden from the reset above.
            if (!info.isClosed() && VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong.compare(info.getPlayMode())) {
                bindGuessSongStyle(info.getStyleEntity())
            }

            tvRoomTagView.text = HelperUtils.getHelperAppInstance().getVoiceChatPlayModeNameValue(info.getPlayMode())
            // This text is set in every branch, but it is visible only in the open-room branch.
            onlineNumber.text = info.getMemberNum().toString()
        } else if (info.isMySelf()) {
            llCreateMyRoom.visibility = View.VISIBLE
            roomView.visibility = View.GONE
            imgTagMe.visibility = View.VISIBLE
            imgDeleteView.visibility = View.GONE
        }
    }

    /**
     * 绑定房间状态UI
     */
    private fun bindRoomStateUi(isGaming: Boolean, inSeatNum: Int, unLockSeatNum: Int) {
        // A game in progress shows only the icon and the "playing" text. A room that is preparing
        // also shows the seated count and the unlocked-seat text. For example, 3 seated and 8
        // unlocked seats gives "3" plus the end string formatted with 8.
        ivRoomStateIcon.visibility = View.VISIBLE
        roomState.visibility = View.VISIBLE
        if (isGaming) {
            ivRoomStateIcon.setImageResource(R.drawable.circle_main_v2)
            roomState.setText(R.string.voice_room_game_playing)
            return
        }
        ivRoomStateIcon.setImageResource(R.drawable.circle_green_v2)
        roomState.setText(R.string.voice_room_game_preparing_txt_start)
        roomPreparingInSeatNumber.visibility = View.VISIBLE
        roomPreparingUnLockSeatNum.visibility = View.VISIBLE
        roomPreparingInSeatNumber.text = inSeatNum.toString()
        val end = roomPreparingUnLockSeatNum.resources.getString(R.string.voice_room_game_preparing_txt_end, unLockSeatNum)
        roomPreparingUnLockSeatNum.text = end
    }

    private fun bindGuessSongStyle(styleInfo: GuessSongStyleChooseEntity?) {
        // When there is no style data, both team labels stay hidden, because onBind hid them
        // before calling this method.
        if (null == styleInfo) {
            return
        }
        tvRoomStyleBlueTeam.visibility = View.VISIBLE
        tvRoomStyleRedTeam.visibility = View.VISIBLE
        // Each label shows the team's style name. When the style has a difficulty id other than
        // NO_ID, the label also gets the dot mark and the difficulty text. A name that resolves to
        // empty shows the "undefined" string instead, and then no difficulty is added.
        var blue = LangManager.instance().findValidText(styleInfo?.blue?.name)
        if (!TextUtils.isEmpty(blue)) {
            if (null != styleInfo?.blue && GuessSongStyleEntity.NO_ID != styleInfo?.blue?.getShortStyleDifficultyStringId()) {
                val res = tvRoomStyleBlueTeam.resources
                if (null != res) {
                    blue += (res.getString(R.string.mark_dot) + res.getString(styleInfo?.blue?.getShortStyleDifficultyStringId()!!))
                }
            }
            tvRoomStyleBlueTeam.text = blue
        } else {
            tvRoomStyleBlueTeam.setText(R.string.guess_song_style_undefined)
        }

        // The red team follows exactly the same rules as the blue team above, using its own label
        // and resources.
        var red = LangManager.instance().findValidText(styleInfo?.red?.name)
        if (!TextUtils.isEmpty(red)) {
            if (null != styleInfo?.red && GuessSongStyleEntity.NO_ID != styleInfo?.red?.getShortStyleDifficultyStringId()) {
                val res = tvRoomStyleRedTeam.resources
                if (null != res) {
                    red += (res.getString(R.string.mark_dot) + res.getString(styleInfo?.red?.getShortStyleDifficultyStringId()!!))
                }
            }
            tvRoomStyleRedTeam.text = red
        } else {
            tvRoomStyleRedTeam.setText(R.string.guess_song_style_undefined)
        }
    }

    /**
     * The room is read back from the row tag set in onBind. A row that has not been bound yet, or
     * whose tag holds something else, passes null to initFamilyInfo.
     */
    fun onViewAttachedToWindow() {
        val tmp = rootView.tag
        if (tmp is SongHomeRoomEntity) {
            initFamilyInfo(tmp.getFamily())
        } else {
            initFamilyInfo(null)
        }
    }

}
