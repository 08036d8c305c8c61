/*
 * Holds the local user's seat, role, mic and game-stage state for a voice chat room and draws it
 * onto two bottom controls: a microphone-switch container and an operate button. init(entity)
 * builds the state from a room entity and then plays a slide-out/slide-in animation. Each update
 * method stores one value and acts only when that value changed. Most of them redraw at once
 * through the private init(), while the seat-identity updates replay the animation instead. The
 * slide-in listener calls init(), so the controls are redrawn as they come back up; bindViews
 * should run first, because every view access is null-safe and unbound views are just skipped.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.tools

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.model.guess.VoiceChatRoomEntity
import com.pelnoren.party.R

/**
 * Fields are public vars, but writing them directly redraws nothing; only init(entity), the update
 * methods and the animation listeners lead to a redraw.
 */
class VoiceChatRoomMicStateRecord {

    /**
     * Set together with showAshIsInSeat by init(entity) and the one-argument updateIdentify; only
     * the three-argument overload lets the two differ, and showAshIsInSeat alone drives the
     * dimming rules for users outside a player seat.
     */
    var isInPlayerSeat: Boolean = false
    var isInExclusiveSeat = false
    var showAshIsInSeat: Boolean = false
    /**
     * True from the start of the operate button's slide-out until it ends or is cancelled
     * (startBothShowAnimation only); while true, the private init() returns without touching any
     * view.
     */
    var isBtnAnimationPlaying = false

    /**
     * Only compared with 1, which picks the team label over the all label in the 2v2 singer duel
     * layout.
     */
    var voiceMode = 0

    var isManager = false
    var isSeatFull = false
    /**
     * Three-valued: null hides both bottom controls entirely. init(entity) only ever stores true
     * or false, so null can come only from updateGameStage.
     */
    var gameStageIsPlaying: Boolean? = false
    var playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum = VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Unknown
    var seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode = VoiceChatRoomConfig.VoiceChatRoomSeatMode.SIX
    var isMicOpen = false
    /**
     * Manager views show this clamped to 0..99, so 150 shows as 99 and -3 as 0.
     */
    var applyMicNum: Int = 0

    private var voiceChatRoomActivity_fl_microphoneSwitch: View? = null
    private var voiceChatRoomActivity_iv_microphoneSeat: ImageView? = null
    private var voiceChatRoomActivity_iv_microphoneSwitch: ImageView? = null
    private var voiceChatRoomActivity_tv_microphoneSwitch: TextView? = null
    private var voiceChatRoomActivity_fl_operateButton: FrameLayout? = null
    private var voiceChatRoomActivity_tv_operateButton: BaseTextView? = null


    /**
     * Slide distance in pixels for every show animation; the controls move down by this amount and
     * back up to translation 0.
     */
    private val dp53 = DipPxConversion.dip2px(53f).toFloat()
    /**
     * The running show animation, kept so the next one can end it before starting.
     */
    private var mMicAnim: AnimatorSet? = null

    /**
     * Any argument may be null; the matching control is then skipped by every later redraw and
     * animation.
     */
    fun bindViews(flMicrophoneSwitch: View?, ivMicrophoneSeat: ImageView?, ivMicrophoneSwitch: ImageView?, tvMicrophoneSwitch: TextView?, flOperateButton: FrameLayout?, tvOperateButton: BaseTextView?) {
        voiceChatRoomActivity_fl_microphoneSwitch = flMicrophoneSwitch
        voiceChatRoomActivity_iv_microphoneSeat = ivMicrophoneSeat
        voiceChatRoomActivity_iv_microphoneSwitch = ivMicrophoneSwitch
        voiceChatRoomActivity_tv_microphoneSwitch = tvMicrophoneSwitch
        voiceChatRoomActivity_fl_operateButton = flOperateButton
        voiceChatRoomActivity_tv_operateButton = tvOperateButton
    }

    /**
     * Derives every state field from the entity and then animates the controls in. The seat flags
     * are only ever set to true here, never cleared, so a value left true by an earlier call stays
     * true.
     */
    fun init(entity: VoiceChatRoomEntity) {
        playMode = entity.playMode
        seatMode = entity.gameSeatMode

        val userIdInt = BaseUserConfig.ins().userIdInt

        // Manager means room owner or any listed admin; admin ids are compared after toInt(), and
        // null ids are skipped.
        isManager = entity.owner?.let {
            it.userId == userIdInt
        } ?: false
        if (!isManager) {
            val admins = entity.admins
            if (!admins.isNullOrEmpty()) {
                val size = admins.size
                for (i in 0 until size) {
                    val adminId = admins[i]
                    if (adminId != null && adminId.toInt() == userIdInt) {
                        isManager = true
                        break
                    }
                }
            }
        }
        var playSeatSize = 0
        // Every non-null member counts toward playSeatSize. The entry whose userId matches also
        // supplies the mic state, where open is the inverse of isCloseVoice, and the voice mode.
        entity.members?.forEach {
            if (it != null) {
                playSeatSize++
                if (it.userId == userIdInt) {
                    isInPlayerSeat = true
                    showAshIsInSeat = true
                    isMicOpen = !it.isCloseVoice
                    voiceMode = it.voiceMode
                }
            }
        }
        entity.exclusiveSeatMembers?.forEach {
            if (it != null && it.userId == userIdInt) {
                isInExclusiveSeat = true
            }
        }
        // Full only on an exact match. With seatCount 6 and members holding four non-null entries
        // plus two nulls, playSeatSize is 4 and the seats are not full.
        isSeatFull = playSeatSize == seatMode.seatCount
        // Any stage other than "playing" becomes false, never null.
        gameStageIsPlaying = ("playing" == VoiceChatRoomConfig.parseGameStage(entity.stage))
        applyMicNum = entity.seatApplyNum

        // The redraw happens inside the animation's slide-in start listener, not directly here.
        startShowAnimation()
    }

    /**
     * Redraws both controls from the current fields and sets their visibility, icons, labels,
     * backgrounds and alpha. The order of checks matters: the null-stage hide comes first, then
     * the animation guard, then the seated and unseated layouts.
     */
    private fun init() {
        // This runs before the animation guard, so a null stage hides the controls even
        // mid-animation.
        if (gameStageIsPlaying == null) {
            voiceChatRoomActivity_fl_microphoneSwitch?.visibility = View.GONE
            voiceChatRoomActivity_fl_operateButton?.visibility = View.GONE
            return
        }

        // Skipped during the slide-out. The slide-in start listener calls init() again, so the
        // skipped redraw is not lost.
        if (isBtnAnimationPlaying) {
            return
        }

        // Seated users, in a player seat or in an exclusive seat, get the mic toggle. The seat
        // icon and the switch icon both show the mic on/off drawable.
        if (isInPlayerSeat || isInExclusiveSeat) {
            voiceChatRoomActivity_fl_microphoneSwitch?.visibility = View.VISIBLE
            onReceivedBottomMicSwitchNormal()
            voiceChatRoomActivity_iv_microphoneSwitch?.apply {
                if (isMicOpen) {
                    setImageResource(R.drawable.public_icn_micon_white_36)
                } else {
                    setImageResource(R.drawable.public_icn_micoff_main_36)
                }
            }
            voiceChatRoomActivity_iv_microphoneSeat?.apply {
                if (isMicOpen) {
                    setImageResource(R.drawable.public_icn_micon_white_36)
                } else {
                    setImageResource(R.drawable.public_icn_micoff_main_36)
                }
            }

            // Only in the 2v2 singer duel does a player-seat user get the text mode label in place
            // of the seat icon. Exclusive-seat-only users, and every other mode, hide the switch
            // icon and label and show the seat icon.
            if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel &&
                    seatMode == VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_2V2) {
                if (isInPlayerSeat) {
                    voiceChatRoomActivity_iv_microphoneSwitch?.visibility = View.VISIBLE
                    voiceChatRoomActivity_tv_microphoneSwitch?.apply {
                        text = if (isMicOpen) {
                            // Label choice: a closed mic gives the close label; an open mic gives
                            // team when voiceMode is 1 and all for any other value.
                            if (voiceMode == 1) {
                                voiceChatRoomActivity_tv_microphoneSwitch!!.resources.getString(R.string.singer_duel_mic_mode_team)
                            } else {
                                voiceChatRoomActivity_tv_microphoneSwitch!!.resources.getString(R.string.singer_duel_mic_mode_all)
                            }
                        } else {
                            voiceChatRoomActivity_tv_microphoneSwitch!!.resources.getString(R.string.singer_duel_mic_mode_close)
                        }
                        visibility = View.VISIBLE
                    }
                    voiceChatRoomActivity_iv_microphoneSeat?.visibility = View.GONE
                } else {
                    voiceChatRoomActivity_iv_microphoneSwitch?.visibility = View.GONE
                    voiceChatRoomActivity_tv_microphoneSwitch?.apply {
                        text = voiceChatRoomActivity_tv_microphoneSwitch!!.resources.getString(R.string.singer_duel_mic_mode_all)
                        visibility = View.GONE
                    }
                    voiceChatRoomActivity_iv_microphoneSeat?.visibility = View.VISIBLE
                }
            } else {
                voiceChatRoomActivity_iv_microphoneSwitch?.visibility = View.GONE
                voiceChatRoomActivity_tv_microphoneSwitch?.apply {
                    text = voiceChatRoomActivity_tv_microphoneSwitch!!.resources.getString(R.string.singer_duel_mic_mode_all)
                    visibility = View.GONE
                }
                voiceChatRoomActivity_iv_microphoneSeat?.visibility = View.VISIBLE
            }

            voiceChatRoomActivity_fl_operateButton?.visibility = View.VISIBLE
            // Seated managers see the pending apply count on a highlighted background. Other
            // seated users see the turn-mic label on a plain background.
            if (isManager) {
                onReceivedBottomOperatorNormal()
                voiceChatRoomActivity_fl_operateButton?.background = ContextCompat.getDrawable(voiceChatRoomActivity_fl_operateButton!!.context, R.drawable.chatroom_button_importance_64)
                voiceChatRoomActivity_tv_operateButton?.apply {
                    // This local shadows the field, so the clamp changes only the displayed value.
                    var applyMicNum = applyMicNum
                    applyMicNum = kotlin.math.min(applyMicNum, 99)
                    applyMicNum = kotlin.math.max(applyMicNum, 0)
                    setText(resources.getString(R.string.voice_chat_room_mic_apply_num, applyMicNum))
                    setCompoundDrawables(null, null, null, null)
                }
            } else {
                // A seated non-manager's operate button is dimmed only in Guess mode, while the
                // stage is playing, and only when they hold a player seat; an exclusive seat alone
                // keeps it at full alpha.
                if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess && gameStageIsPlaying == true && isInPlayerSeat) {
                    onReceivedBottomOperatorAsh()
                } else {
                    onReceivedBottomOperatorNormal()
                }
                voiceChatRoomActivity_fl_operateButton?.background = ContextCompat.getDrawable(voiceChatRoomActivity_fl_operateButton!!.context, R.drawable.shape_solid_white_10_stroke_none_radius_19dp)
                voiceChatRoomActivity_tv_operateButton?.apply {
                    setText(R.string.voice_chat_room_mic_turn_mic)
                    setCompoundDrawables(null, null, null, null)
                }
            }
        } else {
            // Unseated managers keep the mic switch showing a sofa seat icon and get the apply
            // count on the operate button. Unseated non-managers get an INVISIBLE switch, which
            // still keeps its space in the layout, and an on-mic button with an 18dp sofa icon on
            // its left.
            if (isManager) {
                voiceChatRoomActivity_fl_microphoneSwitch?.visibility = View.VISIBLE
                voiceChatRoomActivity_iv_microphoneSeat?.apply {
                    setImageResource(R.drawable.public_icn_sofa_white_36)
                    visibility = View.VISIBLE
                }
                voiceChatRoomActivity_iv_microphoneSwitch?.visibility = View.GONE
                voiceChatRoomActivity_tv_microphoneSwitch?.visibility = View.GONE
                voiceChatRoomActivity_fl_operateButton?.background = ContextCompat.getDrawable(voiceChatRoomActivity_fl_operateButton!!.context, R.drawable.chatroom_button_importance_64)
                voiceChatRoomActivity_fl_operateButton?.visibility = View.VISIBLE
                voiceChatRoomActivity_tv_operateButton?.apply {
                    var applyMicNum = applyMicNum
                    applyMicNum = kotlin.math.min(applyMicNum, 99)
                    applyMicNum = kotlin.math.max(applyMicNum, 0)
                    setText(resources.getString(R.string.voice_chat_room_mic_apply_num, applyMicNum))
                    setCompoundDrawables(null, null, null, null)
                }
            } else {
                voiceChatRoomActivity_fl_microphoneSwitch?.visibility = View.INVISIBLE
                voiceChatRoomActivity_fl_operateButton?.background = ContextCompat.getDrawable(voiceChatRoomActivity_fl_operateButton!!.context, R.drawable.chatroom_button_importance_64)
                voiceChatRoomActivity_fl_operateButton?.visibility = View.VISIBLE
                voiceChatRoomActivity_tv_operateButton?.apply {
                    setText(R.string.voice_chat_room_mic_on_mic)
                    voiceChatRoomActivity_fl_operateButton?.background = ContextCompat.getDrawable(voiceChatRoomActivity_tv_operateButton!!.context, R.drawable.chatroom_button_importance_64)
                    val drawable = ContextCompat.getDrawable(voiceChatRoomActivity_tv_operateButton!!.context, R.drawable.public_icn_sofa_white_36)
                    drawable?.apply {
                        setBounds(0, 0, DipPxConversion.dip2px(18f), DipPxConversion.dip2px(18f))
                        setCompoundDrawables(this, null, null, null)
                    }
                }
            }

            // Dimming for unseated users. Full seats with showAshIsInSeat false dim the manager's
            // seat icon but the non-manager's on-mic button; otherwise the play mode decides.
            if (isSeatFull && !showAshIsInSeat) {
                if (isManager) {
                    onReceivedBottomMicSwitchAsh()
                    onReceivedBottomOperatorNormal()
                } else {
                    onReceivedBottomMicSwitchNormal()
                    onReceivedBottomOperatorAsh()
                }
            } else {
                // Guess, SingerDuel and SharkBite share one rule. While playing, showAshIsInSeat
                // keeps both controls at full alpha; without it the switch is dimmed and the
                // operate button is dimmed unless the user is a manager. When not playing, or in
                // any other mode, both stay at full alpha.
                when (playMode) {
                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess -> {
                        if (gameStageIsPlaying == true) {
                            if (showAshIsInSeat) {
                                onReceivedBottomMicSwitchNormal()
                                onReceivedBottomOperatorNormal()
                            } else {
                                onReceivedBottomMicSwitchAsh()
                                if (isManager) {
                                    onReceivedBottomOperatorNormal()
                                } else {
                                    onReceivedBottomOperatorAsh()
                                }
                            }
                        } else {
                            onReceivedBottomMicSwitchNormal()
                            onReceivedBottomOperatorNormal()
                        }
                    }
                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel -> {
                        if (gameStageIsPlaying == true) {
                            if (showAshIsInSeat) {
                                onReceivedBottomMicSwitchNormal()
                                onReceivedBottomOperatorNormal()
                            } else {
                                onReceivedBottomMicSwitchAsh()
                                if (isManager) {
                                    onReceivedBottomOperatorNormal()
                                } else {
                                    onReceivedBottomOperatorAsh()
                                }
                            }
                        } else {
                            onReceivedBottomMicSwitchNormal()
                            onReceivedBottomOperatorNormal()
                        }
                    }
                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite -> {
                        if (gameStageIsPlaying == true) {
                            if (showAshIsInSeat) {
                                onReceivedBottomMicSwitchNormal()
                                onReceivedBottomOperatorNormal()
                            } else {
                                onReceivedBottomMicSwitchAsh()
                                if (isManager) {
                                    onReceivedBottomOperatorNormal()
                                } else {
                                    onReceivedBottomOperatorAsh()
                                }
                            }
                        } else {
                            onReceivedBottomMicSwitchNormal()
                            onReceivedBottomOperatorNormal()
                        }
                    }
                    else -> {
                        onReceivedBottomMicSwitchNormal()
                        onReceivedBottomOperatorNormal()
                    }
                }
            }

        }

    }

    /**
     * Like most update methods below, it redraws at once and only on a real change, so repeated
     * equal values do nothing.
     */
    fun updatePlayMode(playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum) {
        if (this.playMode != playMode) {
            this.playMode = playMode
            init()
        }
    }

    fun updateSeatMode(seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode) {
        if (this.seatMode != seatMode) {
            this.seatMode = seatMode
            init()
        }
    }

    /**
     * A seat change replays the show animation rather than redrawing in place, and it also
     * overwrites showAshIsInSeat with the same value.
     */
    fun updateIdentify(isInSeat: Boolean) {
        if (isInPlayerSeat != isInSeat) {
            isInPlayerSeat = isInSeat
            showAshIsInSeat = isInSeat
            startShowAnimation()
        }
    }

    /**
     * Animates when any of the three flags differs. It is the only path that can set
     * showAshIsInSeat apart from isInPlayerSeat.
     */
    fun updateIdentify(isInPlayerSeat: Boolean, isInExclusiveSeat: Boolean, showAshIsInSeat: Boolean) {
        if (this.isInPlayerSeat != isInPlayerSeat || this.isInExclusiveSeat != isInExclusiveSeat || this.showAshIsInSeat != showAshIsInSeat) {
            this.isInPlayerSeat = isInPlayerSeat
            this.isInExclusiveSeat = isInExclusiveSeat
            this.showAshIsInSeat = showAshIsInSeat
            startShowAnimation()
        }
    }

    fun updateVoiceMode(voiceMode: Int) {
        if (this.voiceMode != voiceMode) {
            this.voiceMode = voiceMode
            init()
        }
    }

    /**
     * Managers animate only the mic switch; everyone else animates both controls. The choice reads
     * isManager at call time.
     */
    private fun startShowAnimation() {
        if (isManager) {
            startLeftShowAnimation()
        } else {
            startBothShowAnimation()
        }
    }

    fun updateManager(isManager: Boolean) {
        if (this.isManager != isManager) {
            this.isManager = isManager
            init()
        }
    }

    fun updatePlaySeatFull(isSeatFull: Boolean) {
        if (this.isSeatFull != isSeatFull) {
            this.isSeatFull = isSeatFull
            init()
        }
    }

    /**
     * Accepts null, which hides both controls on the redraw.
     */
    fun updateGameStage(isPlaying: Boolean?) {
        if (gameStageIsPlaying != isPlaying) {
            gameStageIsPlaying = isPlaying
            init()
        }
    }

    fun updateMicState(isOpen: Boolean) {
        if (isMicOpen != isOpen) {
            isMicOpen = isOpen
            init()
        }
    }

    fun updateApplyNum(applyMicNum: Int) {
        if (this.applyMicNum != applyMicNum) {
            this.applyMicNum = applyMicNum
            init()
        }
    }

    /**
     * The Normal and Ash pairs set alpha to 1 or 0.5. They run after each redraw path and can also
     * be called directly, in which case the next init() overwrites them.
     */
    fun onReceivedBottomOperatorNormal() {
        voiceChatRoomActivity_fl_operateButton?.alpha = 1f
    }

    fun onReceivedBottomOperatorAsh() {
        voiceChatRoomActivity_fl_operateButton?.alpha = 0.5f
    }

    fun onReceivedBottomMicSwitchNormal() {
        voiceChatRoomActivity_fl_microphoneSwitch?.alpha = 1f
    }

    fun onReceivedBottomMicSwitchAsh() {
        voiceChatRoomActivity_fl_microphoneSwitch?.alpha = 0.5f
    }

    /**
     * Slides the mic switch down for 120ms, then, after an 80ms delay, back up over 160ms, for
     * about 360ms in total. The operate button does not move, and isBtnAnimationPlaying is never
     * set here.
     */
    private fun startLeftShowAnimation() {
        // end() jumps the previous set to its final values, which can fire its listeners and so
        // call init() before the new set is built.
        mMicAnim?.end()
        mMicAnim = AnimatorSet()

        var mMicAnimOut: ObjectAnimator? = null
        var mMicAnimIn: ObjectAnimator? = null
        voiceChatRoomActivity_fl_microphoneSwitch?.apply {
            mMicAnimOut = ObjectAnimator.ofFloat(this, "translationY", 0f, dp53).apply {
                duration = 120
            }
            // Its listener is what redraws the controls at the moment the switch starts coming
            // back up.
            mMicAnimIn = ObjectAnimator.ofFloat(this, "translationY", dp53, 0f).apply {
                startDelay = 80
                duration = 160
                // init() runs once per pass: from the start callback if that fires, otherwise from
                // the end callback, and isStart is reset so the next pass behaves the same.
                addListener(object : AnimatorListenerAdapter() {
                    var isStart = false
                    override fun onAnimationStart(animation: Animator) {
                        super.onAnimationStart(animation)
                        isStart = true
                        init()
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        if (isStart) {
                            isStart = false
                        } else {
                            init()
                        }
                    }
                })
            }

            mMicAnim?.apply {
                // before() makes the slide-in, including its own 80ms start delay, begin only
                // after the slide-out finishes.
                play(mMicAnimOut)?.before(mMicAnimIn)
                start()
            }
        }
    }

    /**
     * Slides both controls down together for 120ms, then back up together after 80ms over 160ms.
     * If either view is unbound, nothing plays and this path never calls init().
     */
    private fun startBothShowAnimation() {
        mMicAnim?.end()
        mMicAnim = AnimatorSet()

        var mMicAnimOperateOut: ObjectAnimator? = null
        var mMicAnimPlaceOut: ObjectAnimator? = null
        var mMicAnimOperateIn: ObjectAnimator? = null
        var mMicAnimPlaceIn: ObjectAnimator? = null

        voiceChatRoomActivity_fl_operateButton?.apply operateButton@{

            voiceChatRoomActivity_fl_microphoneSwitch?.apply microphoneSwitch@{
                // Despite the variable's name, this animator moves the mic switch container.
                mMicAnimOperateOut = ObjectAnimator.ofFloat(this@microphoneSwitch, "translationY", 0f, dp53).apply {
                    duration = 120
                }

                // Blocks layout refreshes while the buttons slide out
                mMicAnimPlaceOut = ObjectAnimator.ofFloat(this@operateButton, "translationY", 0f, dp53).apply {
                    duration = 120
                    // Covers end and cancel alike, so the guard in init() cannot stay stuck on
                    // after an interrupted slide-out.
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationStart(animation: Animator) {
                            isBtnAnimationPlaying = true
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            isBtnAnimationPlaying = false
                        }

                        override fun onAnimationCancel(animation: Animator) {
                            isBtnAnimationPlaying = false
                        }
                    })
                }

                // Moves the operate button back up; its listener redraws both controls at the
                // start of the slide-in, using the same once-per-pass start/end rule.
                mMicAnimOperateIn = ObjectAnimator.ofFloat(this@operateButton, "translationY", dp53, 0f).apply {
                    startDelay = 80
                    duration = 160
                    addListener(object : AnimatorListenerAdapter() {
                        var isStart = false
                        override fun onAnimationStart(animation: Animator) {
                            super.onAnimationStart(animation)
                            isStart = true
                            init()
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            if (isStart) {
                                isStart = false
                            } else {
                                init()
                            }
                        }
                    })
                }

                mMicAnimPlaceIn = ObjectAnimator.ofFloat(this@microphoneSwitch, "translationY", dp53, 0f).apply {
                    startDelay = 80
                    duration = 160
                }

                // Grouping the two slide-ins lets both start after the slide-out as one step,
                // sharing the same 80ms delay.
                val animatorSetOperateIn = AnimatorSet().apply {
                    play(mMicAnimPlaceIn).with(mMicAnimOperateIn)
                }

                mMicAnim?.apply {
                    // Both slide-outs play in parallel; the grouped slide-in follows only after
                    // both have finished.
                    play(mMicAnimOperateOut)?.with(mMicAnimPlaceOut)?.before(animatorSetOperateIn)
                    start()
                }
            }
        }
    }

}
