/*
 * Drives the views of one voice-room seat: avatar with pendant and text mask, waiting placeholder,
 * seat-number/mic label and its background, speaking ring, blacklist mark and the run-away and
 * escape badges. bind() decides whether the seat must be redrawn. It then drops the old data
 * subscriptions and either resets everything to the empty-seat look, or registers new
 * subscriptions on the member and applies its game state (run away, left, eliminated) for the
 * current play mode. Labels, backgrounds, border colour and feature switches are all asked of the
 * listener, with fallbacks when it is null. The update methods share the cached member, lock flag,
 * play mode, game state and waiting and visibility flags, so their results depend on what the last
 * bind stored.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.chatpage

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.RectF
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.GuessWordSeatSpeakingView
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.GuessWordMemberState
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberState
import com.pelnoren.party.R

import java.util.concurrent.LinkedBlockingQueue

/**
 * The nullable views (_runAwayView, _seatMicStatus, _seatNoAndMicBg, _escape) are reached only
 * through safe calls, so a layout without them simply skips those updates. seatIndex is handed
 * back to the listener for texts, backgrounds, colours, waiting images and click reports.
 */
class ChatRoomChatFragmentMemberHolder(val seatIndex: Int,
                                       private val _avatarDisplayOptions: DisplayImageOptions?,
                                       private val _speakingView: GuessWordSeatSpeakingView,
                                       private val _avatarView: PendantAvatarView,
                                       private val _runAwayView: ImageView?,
                                       private val _waitingView: ImageView,
                                       private val _seatMicView: BaseTextView,
                                       private val _seatMicStatus: BaseTextView?,
                                       private val _seatNoAndMicBg: View?,
                                       private val _inBlacklistView: ImageView,
                                       private val _listener: ChatRoomChatFragmentHolderListener?,
                                       private val _escape: ImageView? = null) {

    private val mBinder = ChatRoomChatFragmentMemberHolderBinder(this)
    /**
     * Holds every subscription returned by member.bind, in the order it was made, so that
     * unsubscribe can unbind and drain all of them before another member is bound.
     */
    private val mSubscriptions = LinkedBlockingQueue<DataBindingSubscription>()


    /**
     * Role flags cached by updateBaseInformation and updateOwnerStatus; updateGameProcess reads
     * them back when it refreshes the seat text without being given the roles.
     */
    private var _isOwner: Boolean = false
    private var _isAdmin: Boolean = false

    /**
     * Member currently shown, null for an empty seat. bind compares it by reference, and the
     * click, visibility and waiting logic read it.
     */
    private var bindingMember: VoiceChatRoomMemberEntity? = null
    /**
     * Lock flag from the last bind; it picks the empty-seat waiting image and is reported on
     * click.
     */
    private var lockSeat: Boolean = false

    /**
     * Seat or unseat animation in progress. It is ended before a new one starts, and also when a
     * redraw skips animation, so its views never keep animating against freshly set values.
     */
    private var mAvatarToggleAnim: AnimatorSet? = null
    /**
     * Copied from bind's anime argument and read by updateBaseInformation to choose between the
     * animated and the instant transition.
     */
    private var shouldDoAnimation: Boolean = false

    /**
     * Game flags from the last bind. bind compares them to detect a change, and the mic-icon and
     * reconnecting-mask logic read them.
     */
    private var _gameMemberState: VoiceChatRoomMemberState? = null
    /**
     * Starts true, so with game stage status on, the empty seat drawn from init hides the mic
     * label and its background.
     */
    private var _isWaiting: Boolean = true
    /**
     * False after refreshSelfSeatVisible hid the seat. bind uses it to show the seat for a member
     * and to hide it again once the seat is empty.
     */
    private var _isSeatVisibility: Boolean = true


    /**
     * Play mode from the last bind; a change forces a rebind and selects the badge style in the
     * status methods.
     */
    private var _playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum? = null

    /** 头像变暗用的颜色矩阵 */
    private var _brightnessMatrix: ColorMatrix? = null


    /**
     * Member and lock are read at click time, so the listener always gets the values from the
     * latest bind; an empty seat reports a null member.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            _listener?.onSeatClicked(seatIndex, bindingMember, lockSeat)
        }
    }

    /**
     * Draws the empty-seat look right away. There is no animation, since shouldDoAnimation is
     * still false. Without a listener, resources fall back to 0 and the seat text to null.
     */
    init {
        _avatarView.bringMongoliaTextToFront()
        _avatarView.setOnClickListener(mOnBaseClickListener)
        updateBaseInformation(bindingMember)
    }

    /**
     * Redraws only when forced, when the play mode or any of the three game flags changed, when
     * the seat is empty, or when a different member instance is given; otherwise it returns after
     * storing the new lock, mode and state.
     */
    fun bind(member: VoiceChatRoomMemberEntity?, anime: Boolean, lock: Boolean, force: Boolean = false,
             playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?, gameMemberState: VoiceChatRoomMemberState?) {
        // Stored before the early return, so a lock change on an unchanged member is recorded
        // without a redraw; the click listener and the next empty-seat draw pick it up.
        lockSeat = lock
        var shouldForceBind = force
        // 玩法如果变化，强制重新bind
        if (!shouldForceBind) {
            shouldForceBind = _playMode != playMode
        }
        _playMode = playMode
        // 前后的状态发生了变化，强制重新bind
        if (!shouldForceBind) {
            // Safe calls make a null state differ from an all-false one: null?.isRunAway is null,
            // not false, so going from no state to a state with every flag false still forces a
            // rebind.
            shouldForceBind = _gameMemberState?.isRunAway != gameMemberState?.isRunAway
                    || _gameMemberState?.isLeaved != gameMemberState?.isLeaved
                    || _gameMemberState?.isobsoleted != gameMemberState?.isobsoleted
        }
        _gameMemberState = gameMemberState
        // Reference check, so an equal but new member object is rebound. An empty seat never takes
        // the early return, because bindingMember is null whenever the seat is empty.
        if (shouldForceBind || bindingMember == null || bindingMember !== member) {
            // Old subscriptions are cut before bindingMember changes, so the previous member can
            // no longer update this seat.
            unsubscribe()
        } else {
            return
        }
        bindingMember = member
        shouldDoAnimation = anime
        // Empty seat: every overlay and badge is reset. bindingMember is already null here, so
        // updateGameProcess inside updateBaseInformation can hide the mic label while waiting.
        if (member == null) {
            updateBaseInformation(null)
            updatePendant(null)
            updateOfflineStatus(1, false)
            updateOwnerAndPreparedStatus(isOwner = false, isPrepared = false, isAdmin = false)
            updateInBlacklistStatus(false)
            updateSpeakingStatus(false)
            showOrHideReconnectingView(false)
            updateRunAwayStatus(_playMode, false)
            updateObsoleteStatus(_playMode, false)
            updateLeaveStatus(_playMode, false)

            // updateGameProcess may have made the label and background visible again, so a seat
            // hidden by refreshSelfSeatVisible is hidden once more.
            if (!_isSeatVisibility) {
                refreshSeatVisibilityState(false)
            }

        } else {
            // An occupied seat is always shown. _isSeatVisibility stays false, so the seat hides
            // again when it becomes empty.
            if (!_isSeatVisibility) {
                refreshSeatVisibilityState(true)
            }

            // These subscriptions are made for every member; the ids 4 and 9 below depend on the
            // game state.
            mSubscriptions.offer(member.bind(1, mBinder, true))
            mSubscriptions.offer(member.bind(2, mBinder, true))
            mSubscriptions.offer(member.bind(5, mBinder, true))
            mSubscriptions.offer(member.bind(11, mBinder, true))
            mSubscriptions.offer(member.bind(7, mBinder, true))
            mSubscriptions.offer(member.bind(8, mBinder, true))
            mSubscriptions.offer(member.bind(6, mBinder, true))
            mSubscriptions.offer(member.bind(3, mBinder, true))

            // Run away wins over left, which wins over eliminated. updateOfflineStatus(1) clears
            // masks, alpha and colour filter first, so the status call after it sets the final
            // look; swapping them would drop the SharkBite darkening.
            if (gameMemberState?.isRunAway == true) { //逃跑
                updateOfflineStatus(1, false)
                updateRunAwayStatus(_playMode, true)
                updateSpeakingStatus(false)
            } else if (gameMemberState?.isLeaved == true) { //离开
                updateOfflineStatus(1, false)
                updateLeaveStatus(_playMode, true)
                updateSpeakingStatus(false)
            } else if (gameMemberState?.isobsoleted == true) { //淘汰
                updateOfflineStatus(1, false)
                updateObsoleteStatus(playMode, true)
                updateSpeakingStatus(false)
                // Eliminated SharkBite players still get subscription 9, but not 4.
                if (_playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
                    mSubscriptions.offer(member.bind(9, mBinder, true))
                }
            } else {
                // Normal play: all three overlays are cleared, and each call resets masks, alpha
                // and colour filter.
                updateRunAwayStatus(_playMode, false)
                updateLeaveStatus(_playMode, false)
                updateObsoleteStatus(playMode, false)

                mSubscriptions.offer(member.bind(4, mBinder, true))
                mSubscriptions.offer(member.bind(9, mBinder, true))
            }
        }
    }

    internal fun updateBaseInformation(user: VoiceChatRoomMemberEntity?) {
        // A missing listener counts as no voice mode.
        val supportVoiceMode: Boolean = _listener?.provideSupportVoiceMode() ?: false
        if (user == null) {
            _isOwner = false
            _isAdmin = false

            _avatarView.displayAvatarByCustomOptions(null, null)
            _avatarView.setStrokeColor(ContextCompat.getColor(_avatarView.context, R.color.transparent))

            if (supportVoiceMode) {
                // With voice mode the seat number background sits on _seatNoAndMicBg and the mic
                // view has none; without it the roles are swapped. A missing listener falls back
                // to 0, which clears the background.
                _seatNoAndMicBg?.setBackgroundResource(_listener?.provideSeatNoDisplayBgRes(seatIndex, false, false) ?: 0)
            } else {
                _seatNoAndMicBg?.background = null
            }
            // Plain seat text, with no owner or admin styling.
            _seatMicView.setText(_listener?.provideSeatNoDisplayText(seatIndex, false, false))
            if (supportVoiceMode) {
                _seatMicView.background = null
            } else {
                _seatMicView.setBackgroundResource(_listener?.provideSeatNoDisplayBgRes(seatIndex, false, false) ?: 0)
            }
            _seatMicView.setCompoundDrawables(null, null, null, null)
            _seatMicStatus?.text = ""

            // Forced, so the label visibility is recomputed even when the waiting flag did not
            // change.
            if (_listener?.provideSupportGameStageStatus() == true) {
                updateGameProcess(_isWaiting, true, false)
            }

            showOrHideReconnectingView(false)

            // The image depends on lockSeat; with no listener the resource is 0.
            _waitingView.setImageResource(_listener?.provideSeatEmptyWaitingRes(seatIndex = seatIndex, lockSeat = lockSeat) ?: 0)

            if (shouldDoAnimation) {
                doAnime(false)
            } else {
                // Instant path: the running animation is ended, then the placeholder is shown at
                // full size, the avatar is invisible and the label is opaque.
                mAvatarToggleAnim?.end()
                mAvatarToggleAnim = null
                _waitingView.alpha = 1F
                _waitingView.scaleX = 1F
                _waitingView.scaleY = 1F
                _avatarView.alpha = 0F
                _seatMicView.alpha = 1F
            }

            // INVISIBLE keeps the ring's space in the layout.
            _speakingView.visibility = View.INVISIBLE

        } else {

            _isOwner = user.isOwner
            _isAdmin = user.isAdmin

            // The border colour resource comes from the listener, white if there is none.
            _avatarView.setStrokeColor(ContextCompat.getColor(_avatarView.context, _listener?.provideSeatMemberBorderColor(seatIndex) ?: R.color.white))

            _avatarView.displayAvatarByCustomOptions(user.portrait, _avatarDisplayOptions)
            if (supportVoiceMode) {
                _seatNoAndMicBg?.setBackgroundResource(_listener?.provideSeatNoDisplayBgRes(seatIndex, false, false) ?: 0)
            } else {
                _seatNoAndMicBg?.background = null
            }

            // 禁言状态
            val drawable = ContextCompat.getDrawable(_seatMicView.context, if (user.isForbiddenVoice || user.isCloseVoice) R.drawable.public_icn_micoff_white_36 else R.drawable.public_icn_micon_white_36)
            // setCompoundDrawables draws with the bounds as set, so a 10dp square is set here.
            // mutate lets the alpha change without altering other users of the same drawable
            // resource, and 127 is about half opacity for a forbidden or closed mic.
            drawable?.setBounds(0, 0, DipPxConversion.dip2px(10F), DipPxConversion.dip2px(10F))
            drawable?.mutate()
            drawable?.alpha = if (user.isForbiddenVoice || user.isCloseVoice) 127 else 255

            // A run-away or departed player gets no mic icon and no status text; in any other case
            // the icon is shown and the status text is left as it is.
            if (_gameMemberState?.isRunAway == true || _gameMemberState?.isLeaved == true) { //逃跑或者离开，不显示图标
                _seatMicView.setCompoundDrawables(null, null, null, null)
                _seatMicStatus?.text = ""
            } else {
                _seatMicView.setCompoundDrawables(null, null, drawable, null)
            }
            if (supportVoiceMode) {
                _seatMicView.background = null
            } else {
                _seatMicView.setBackgroundResource(_listener?.provideSeatNoDisplayBgRes(seatIndex, false, false) ?: 0)
            }
            if (_listener?.provideSupportGameStageStatus() == true) {
                updateGameProcess(_isWaiting, true, false)
            }

            updateOwnerAndPreparedStatus(isOwner = user.isOwner, isPrepared = user.isPrepared, isAdmin = user.isAdmin)


            // A state of 3 turns on the reconnecting mask; any other value clears it.
            if (user.state == 3) {
                showOrHideReconnectingView(true)
            } else {
                showOrHideReconnectingView(false)
            }

            if (shouldDoAnimation) {
                doAnime(true)
            } else {
                // Instant path: the avatar is opaque at full size and the placeholder is hidden.
                mAvatarToggleAnim?.end()
                mAvatarToggleAnim = null
                _waitingView.alpha = 0F
                _avatarView.alpha = 1F
                _avatarView.scaleX = 1F
                _avatarView.scaleY = 1F
                _seatMicView.alpha = 1F
            }

            _speakingView.visibility = View.VISIBLE
        }
    }

    internal fun updatePendant(pendantUrl: String?) {
        _avatarView.displayPendant(pendantUrl)
    }

    /**
     * Case 1 only clears the mask. Case 2 draws the empty-seat look while the member stays bound,
     * so updateGameProcess there keeps the label visible. Any other value shows the reconnecting
     * mask.
     */
    internal fun updateOfflineStatus(@GuessWordMemberState state: Int, isActor: Boolean) {
        when (state) {
            1 -> {
                showOrHideReconnectingView(false)
            }
            2 -> {
                updateBaseInformation(null)
                showOrHideReconnectingView(false)
            }
            else -> { // 重连中
                showOrHideReconnectingView(true)
            }
        }
    }

    /**
     * Does nothing for an eliminated SharkBite player, which keeps its darkened look. Otherwise
     * the colour filter is cleared whether the mask is shown or hidden, so calling this after a
     * SharkBite run-away or leave removes that darkening.
     */
    private fun showOrHideReconnectingView(isShow: Boolean) {
        if (_playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite && _gameMemberState?.isobsoleted == true) {
            //鲨鱼咬人已被淘汰，不处理
        } else {
            if (isShow) { //changing status
                _avatarView.showTextMongolia()
                _avatarView.setMongoliaText(R.string.room_reconnecting)
                _avatarView.setAvatarAndPendantAlpha(0.5f)
            } else {  //stable status
                //蒙版都清空
                _avatarView.hideAllMongolia()
                _avatarView.setAvatarAndPendantAlpha(1.0f)
            }
            _avatarView.setAvatarAndPendantColorFilter(null)
        }
    }

    internal fun updateOwnerAndPreparedStatus(isOwner: Boolean, isPrepared: Boolean, isAdmin: Boolean) {
        // 只刷新房主/管理员显示，准备状态不在此处显示
        updateOwnerStatus(isOwner, isAdmin)
    }

    /**
     * Inside the voice-mode branch, _listener is known to be non-null because
     * provideSupportVoiceMode() returned true and _listener is a val, so no fallback is needed
     * there.
     */
    internal fun updateOwnerStatus(isOwner: Boolean, isAdmin: Boolean) {
        _isOwner = isOwner
        _isAdmin = isAdmin

        _seatMicView.text = _listener?.provideSeatNoDisplayText(seatIndex, isOwner, isAdmin)

        if (_listener?.provideSupportVoiceMode() == true) {
            _seatNoAndMicBg?.setBackgroundResource(_listener.provideSeatNoDisplayBgRes(seatIndex, isOwner, isAdmin))
            _seatMicView.background = null
        } else {
            _seatNoAndMicBg?.background = null
            _seatMicView.setBackgroundResource(_listener?.provideSeatNoDisplayBgRes(seatIndex, isOwner, isAdmin)
                    ?: 0)
        }

        if (_listener?.provideSupportGameStageStatus() == true) {
            updateGameProcess(_isWaiting, false, false)
        }
    }

    internal fun updateSpeakingStatus(isSpeaking: Boolean) {
        _speakingView.setIsSpeaking(isSpeaking)
    }

    /**
     * Draws the same icon as updateBaseInformation, but without the run-away or leave check. In
     * voice mode the status text is close if the mic is forbidden or closed, else team or all;
     * without voice mode it is cleared.
     */
    internal fun updateMicrophoneStatus(isForbidden: Boolean, isClosed: Boolean, isTeamVoice: Boolean) {
        val drawable = ContextCompat.getDrawable(_seatMicView.context, if (isForbidden || isClosed) R.drawable.public_icn_micoff_white_36 else R.drawable.public_icn_micon_white_36)
        drawable?.setBounds(0, 0, DipPxConversion.dip2px(10F), DipPxConversion.dip2px(10F))
        drawable?.mutate()
        drawable?.alpha = if (isForbidden || isClosed) 127 else 255

        _seatMicView.setCompoundDrawables(null, null, drawable, null)

        if (_listener?.provideSupportVoiceMode() == true) {
            _seatMicStatus?.setText(if (isForbidden || isClosed) {
                R.string.singer_duel_mic_mode_close
            } else {
                if (isTeamVoice) {
                    R.string.singer_duel_mic_mode_team
                } else {
                    R.string.singer_duel_mic_mode_all
                }
            })
        } else {
            _seatMicStatus?.text = ""
        }

        if (_listener?.provideSupportGameStageStatus() == true) {
            updateGameProcess(_isWaiting, false, false)
        }
    }

    /**
     * Acts only on a change or when forced. For example, waiting true with no member hides the
     * label, background and status; once a member is bound, or waiting turns false, all three are
     * shown.
     */
    internal fun updateGameProcess(isWaiting: Boolean, isForceNotify: Boolean, isProcessChanged: Boolean) {
        if (_isWaiting != isWaiting || isForceNotify) {
            _isWaiting = isWaiting

            if (_isWaiting && bindingMember == null) {
                _seatMicView.visibility = View.GONE
            } else {
                _seatMicView.visibility = View.VISIBLE
            }
            if (_isWaiting && bindingMember == null) {
                _seatNoAndMicBg?.visibility = View.GONE
                _seatMicStatus?.visibility = View.GONE
            } else {
                _seatNoAndMicBg?.visibility = View.VISIBLE
                _seatMicStatus?.visibility = View.VISIBLE
            }

            if (isProcessChanged) {
                // The refresh uses the cached role flags, because this method is not given the
                // roles.
                _seatMicView.text = _listener?.provideSeatNoDisplayText(seatIndex, _isOwner, _isAdmin)
            }
        }
    }

    /**
     * Only an empty seat changes its views now. An occupied seat just records the flag, which bind
     * applies once the seat is empty. Becoming visible forces a rebind with the stored values and
     * no animation.
     */
    fun refreshSelfSeatVisible(visible: Boolean): Boolean {
        if (_isSeatVisibility != visible) {
            _isSeatVisibility = visible

            if (bindingMember == null) {
                refreshSeatVisibilityState(visible)
                if (visible) {
                    // 空座重新可见时强制刷新一次
                    bind(bindingMember, false, lockSeat, true, _playMode, _gameMemberState)
                }
            }
        }
        // 空座且不可见时返回 true
        return bindingMember == null && !_isSeatVisibility
    }

    /**
     * Assigning layoutParams back makes the change take effect; params that are not
     * ConstraintLayout params are left alone.
     */
    internal fun changedHorizontalChainStyle(style: Int) {
        val layoutParams = _avatarView.layoutParams
        if (layoutParams is ConstraintLayout.LayoutParams) {
            layoutParams.horizontalChainStyle = style
            _avatarView.layoutParams = layoutParams
        }
    }

    internal fun updateInBlacklistStatus(isInBlacklist: Boolean) {
        _inBlacklistView.visibility = if (isInBlacklist) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Without a run-away view the whole block is skipped and only the escape badge is hidden.
     * SharkBite keeps full alpha and darkens the avatar; every other mode fades it to 0.3 and
     * shows the same run-away image.
     */
    private fun updateRunAwayStatus(playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?, isRunAway: Boolean) {
        _runAwayView?.let { runAwayView ->
            _avatarView.hideAllMongolia()
            if (isRunAway) {
                runAwayView.visibility = View.VISIBLE
                when (playMode) {
                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel -> {
                        _avatarView.setAvatarAndPendantAlpha(0.3f)
                        _avatarView.setAvatarAndPendantColorFilter(null)
                        SingerDuelConfig.Resources.displayImageResource("music_killers_room_icn_run.webp", runAwayView, false)
                    }
                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite -> {
                        _avatarView.setAvatarAndPendantAlpha(1f)
                        // The matrix is built once and shared with the leave and elimination
                        // paths; each call wraps it in a new filter.
                        if (_brightnessMatrix == null) {
                            _brightnessMatrix = ColorMatrix()
                            _brightnessMatrix?.postConcat(ColorMatrix(floatArrayOf(0.5f, 0f, 0f, 0f, 0f, 0f, 0.5f, 0f, 0f, 0f, 0f, 0f, 0.5f, 0f, 0f, 0f, 0f, 0f, 1f, 0f)))
                        }
                        val brightnessMatrix = _brightnessMatrix
                        if (brightnessMatrix != null) {
                            val brightnessFilter = ColorMatrixColorFilter(brightnessMatrix)
                            _avatarView.setAvatarAndPendantColorFilter(brightnessFilter)
                        }
                        SharkBiteConfig.Resources.displayImageResource("shark_bite_icon_run_away.webp", runAwayView, false)
                    }
                    else -> {
                        _avatarView.setAvatarAndPendantAlpha(0.3f)
                        _avatarView.setAvatarAndPendantColorFilter(null)
                        SingerDuelConfig.Resources.displayImageResource("music_killers_room_icn_run.webp", runAwayView, false)
                    }
                }
            } else {
                //正常进行中
                _avatarView.setAvatarAndPendantAlpha(1f)
                _avatarView.setAvatarAndPendantColorFilter(null)
                runAwayView.visibility = View.GONE
            }
        }
        // The escape badge is always hidden here. Only the leave and elimination paths show it,
        // and bind's normal branch calls them after this method.
        _escape?.visibility = View.GONE
    }

    /**
     * In modes other than SingerDuel and SharkBite, leaving only clears the colour filter; alpha
     * and mask are left as they are.
     */
    private fun updateLeaveStatus(playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?, isLeave: Boolean) {
        if (isLeave) {
            if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {//pk离开只需要蒙版
                _avatarView.setAvatarAndPendantAlpha(0.3f)
                _avatarView.setMongoliaText(R.string.guess_draw_game_leave_seat)
                _avatarView.showTextMongolia()
                _avatarView.setAvatarAndPendantColorFilter(null)
                _escape?.visibility = View.GONE
            } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {//鲨鱼人的离开需要多显示逃生背景
                _avatarView.setAvatarAndPendantAlpha(1f)
                _avatarView.setMongoliaText(R.string.def_string)
                _avatarView.showTextMongolia()
                // RGB 各乘 0.5，头像变暗
                if (_brightnessMatrix == null) {
                    _brightnessMatrix = ColorMatrix()
                    _brightnessMatrix?.postConcat(ColorMatrix(floatArrayOf(0.5f, 0f, 0f, 0f, 0f, 0f, 0.5f, 0f, 0f, 0f, 0f, 0f, 0.5f, 0f, 0f, 0f, 0f, 0f, 1f, 0f)))
                }
                val brightnessMatrix = _brightnessMatrix
                if (brightnessMatrix != null) {
                    val brightnessFilter = ColorMatrixColorFilter(brightnessMatrix)
                    _avatarView.setAvatarAndPendantColorFilter(brightnessFilter)
                }
                _escape?.let { escape ->
                    escape.visibility = View.VISIBLE
                    SharkBiteConfig.Resources.displayViewBackground("shark_bite_icn_out.webp", escape, false)
                }
            } else {
                _avatarView.setAvatarAndPendantColorFilter(null)
            }
        } else {
            _avatarView.hideAllMongolia()
            _avatarView.setAvatarAndPendantAlpha(1f)
            _escape?.visibility = View.GONE
            _avatarView.setAvatarAndPendantColorFilter(null)
        }
    }

    /**
     * An eliminated SingerDuel player gets no mark on the avatar: masks are hidden, alpha is full
     * and there is no filter. SharkBite matches its leave look, and other modes only clear the
     * filter.
     */
    private fun updateObsoleteStatus(playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?, isObsolete: Boolean) {
        if (isObsolete) {
            if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                _avatarView.hideAllMongolia()//先行隐藏所有的蒙版
                _avatarView.setAvatarAndPendantAlpha(1f)

                _avatarView.setMongoliaText(R.string.def_string)
                _avatarView.setAvatarAndPendantColorFilter(null)

                _escape?.visibility = View.GONE
            } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {//鲨鱼人被淘汰需要多显示逃生背景
                _avatarView.setAvatarAndPendantAlpha(1f)
                _avatarView.setMongoliaText(R.string.def_string)
                _avatarView.showTextMongolia()
                // RGB 各乘 0.5，头像变暗
                if (_brightnessMatrix == null) {
                    _brightnessMatrix = ColorMatrix()
                    _brightnessMatrix?.postConcat(ColorMatrix(floatArrayOf(0.5f, 0f, 0f, 0f, 0f, 0f, 0.5f, 0f, 0f, 0f, 0f, 0f, 0.5f, 0f, 0f, 0f, 0f, 0f, 1f, 0f)))
                }
                val brightnessMatrix = _brightnessMatrix
                if (brightnessMatrix != null) {
                    val brightnessFilter = ColorMatrixColorFilter(brightnessMatrix)
                    _avatarView.setAvatarAndPendantColorFilter(brightnessFilter)
                }
                _escape?.let { escape ->
                    escape.visibility = View.VISIBLE
                    SharkBiteConfig.Resources.displayViewBackground("shark_bite_icn_out.webp", escape, false)
                }
            } else {
                _avatarView.setAvatarAndPendantColorFilter(null)
            }
        } else {
            _avatarView.hideAllMongolia()
            _avatarView.setAvatarAndPendantAlpha(1f)
            _escape?.visibility = View.GONE
            _avatarView.setAvatarAndPendantColorFilter(null)
        }
    }

    /**
     * Only these four views change; the speaking, blacklist and run-away views keep their
     * visibility.
     */
    private fun refreshSeatVisibilityState(visible: Boolean) {
        if (visible) {
            _avatarView.visibility = View.VISIBLE
            _waitingView.visibility = View.VISIBLE
            _seatMicView.visibility = View.VISIBLE
            _seatNoAndMicBg?.visibility = View.VISIBLE
        } else {
            _avatarView.visibility = View.GONE
            _waitingView.visibility = View.GONE
            _seatMicView.visibility = View.GONE
            _seatNoAndMicBg?.visibility = View.GONE
        }
    }

    /**
     * The previous set is ended first so that its end values are applied before the new start
     * values are set.
     */
    private fun doAnime(inOrOut: Boolean) {
        mAvatarToggleAnim?.end()
        mAvatarToggleAnim = null
        mAvatarToggleAnim = AnimatorSet()
        var animBuilder: AnimatorSet.Builder? = null
        // Seating: over 280ms the avatar grows 0→1.1→1 and fades in, the placeholder fades out and
        // the label fades in.
        if (inOrOut) { //对用户进行上座
            //设置初始状态
            _avatarView.scaleX = 0F
            _avatarView.scaleY = 0F
            _avatarView.alpha = 0F
            _waitingView.alpha = 1F


            ObjectAnimator.ofPropertyValuesHolder(_avatarView,
                    PropertyValuesHolder.ofFloat("scaleX", 0F, 1.1F, 1F),
                    PropertyValuesHolder.ofFloat("scaleY", 0F, 1.1F, 1F)
            ).apply {
                duration = 280
            }.also {
                // play() followed by with() starts all animators together; only their startDelay
                // staggers them.
                animBuilder = mAvatarToggleAnim!!.play(it)
            }
            ObjectAnimator.ofFloat(_avatarView, "alpha", 0F, 1F).apply {
                duration = 280
            }.also {
                animBuilder?.with(it)
            }
            ObjectAnimator.ofFloat(_waitingView, "alpha", 1F, 0F).apply {
                duration = 280
            }.also {
                animBuilder?.with(it)
            }
            ObjectAnimator.ofFloat(_seatMicView, "alpha", 0F, 1F).apply {
                duration = 280
            }.also {
                animBuilder?.with(it)
            }
        } else { //对用户进行下座
            //设置初始状态
            _avatarView.scaleX = 1F
            _avatarView.scaleY = 1F
            _avatarView.alpha = 1F
            _waitingView.alpha = 0F

            ObjectAnimator.ofPropertyValuesHolder(_avatarView,
                    PropertyValuesHolder.ofFloat("scaleX", 1F, 0.4F),
                    PropertyValuesHolder.ofFloat("scaleY", 1F, 0.4F)
            ).apply {
                duration = 120
            }.also {
                animBuilder = mAvatarToggleAnim!!.play(it)
            }

            ObjectAnimator.ofPropertyValuesHolder(_avatarView,
                    PropertyValuesHolder.ofFloat("scaleX", 1F, 0.4F),
                    PropertyValuesHolder.ofFloat("scaleY", 1F, 0.4F)
            ).apply {
                duration = 120
            }.also {
                animBuilder?.with(it)
            }

            ObjectAnimator.ofFloat(_avatarView, "alpha", 1F, 0F).apply {
                duration = 120
            }.also {
                animBuilder?.with(it)
            }

            ObjectAnimator.ofFloat(_seatMicView, "alpha", 0F, 1F).apply {
                duration = 180
            }.also {
                animBuilder?.with(it)
            }

            ObjectAnimator.ofPropertyValuesHolder(_waitingView,
                    PropertyValuesHolder.ofFloat("scaleX", 0.8F, 1F),
                    PropertyValuesHolder.ofFloat("scaleY", 0.8F, 1F)
            ).apply {
                startDelay = 120
                duration = 80
            }.also {
                animBuilder?.with(it)
            }

            ObjectAnimator.ofFloat(_waitingView, "alpha", 0F, 1F).apply {
                startDelay = 120
                duration = 80
            }.also {
                animBuilder?.with(it)
            }
        }
        mAvatarToggleAnim!!.start()
    }

    /**
     * Each subscription is unbound and then removed, so the queue is empty before the next bind
     * adds to it.
     */
    private fun unsubscribe() {
        mSubscriptions.let {
            val iterator = mSubscriptions.iterator()
            while (iterator.hasNext()) {
                val ele = iterator.next()
                ele?.unbind()
                iterator.remove()
            }
        }
    }

    /**
     * The caller passes an array of at least two ints. For a 60x60 avatar whose top-left is at
     * (100, 200), the result is (130, 230).
     */
    fun findSeatLocation(location: IntArray) {
        //获取头像中心在屏幕上的位置
        _avatarView.getLocationOnScreen(location)
        location[0] += _avatarView.width / 2
        location[1] += _avatarView.height / 2
    }

    /**
     * Uses the inner view from getAvatarView rather than the whole _avatarView, in screen
     * coordinates.
     */
    fun findAvatarRectF(rectF: RectF) {
        val avatarView = _avatarView.getAvatarView()
        val location = IntArray(2)
        avatarView.getLocationOnScreen(location)
        rectF.left = location[0].toFloat()
        rectF.right = rectF.left + avatarView.width
        rectF.top = location[1].toFloat()
        rectF.bottom = rectF.top + avatarView.height
    }

    /**
     * Measured sizes, which are 0 before the first measure pass.
     */
    fun getAvatarViewSize(): IntArray {
        val avatarView = _avatarView.getAvatarView()
        return intArrayOf(avatarView.measuredWidth, avatarView.measuredHeight)
    }

}
