/*
 * Holds the observable state of one seat in the shark-bite game (occupant, lock, curse, resource
 * download, playing, round start, countdown, tooth animation, seat user state and hand cards) and
 * reports changes to view binders. Each update method writes a private field and calls
 * notifyDataChanged with one of the BIND_TYPE constants. All of them except refreshCards do this
 * only when the value really changes. next turns such a type into a call on the matching Binder
 * sub-interface, reading the current field values at that moment. checkBinder rejects a view
 * paired with a type it cannot handle.
 */
package com.pelnoren.chunk.game.sharkbite.entity

import androidx.annotation.IntDef
import com.pelnoren.chunk.app.tools.binding.MainThreadBindable
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity

class SharkBiteSeatEntity(val seatIndex: Int) : MainThreadBindable<SharkBiteSeatEntity.Binder>() {
    /**
     * Backing list for the hand. The public cards property and the HAND_CARDS callback each hand
     * out a new array built from it, so binders and callers get a snapshot and cannot alter the
     * list.
     */
    private val _cards: ArrayList<SharkBiteCard> by lazy { ArrayList<SharkBiteCard>() }
    /**
     * Starts at STATE_NORMAL; updateSeatUserState and resetSeatUserState are its only writers.
     */
    @SeatUserState
    private var _seatUserState: Int = SeatUserState.STATE_NORMAL
    private var _isLocked: Boolean = false
    private var _isCursed: Boolean = false
    private var _isDownloading: Boolean = false
    private var _curUser: VoiceChatRoomMemberEntity? = null
    private var _isPlaying: Boolean = false
    private var _isRoundStart: Boolean = false
    /**
     * The countdown pair is always written together by updatePlayingCountdown and delivered as
     * (process, max).
     */
    private var _playingMaxTime: Long = 0
    private var _playingCountdownTime: Long = 0
    private var _showSharkToothAnim: Boolean = false

    val seatUserState: Int
        @SeatUserState
        get() = _seatUserState
    /**
     * The three is-getters are mutually exclusive tests of seatUserState, so at most one of them
     * is true at a time.
     */
    val isEscaped: Boolean
        get() {
            return _seatUserState == SeatUserState.STATE_ESCAPED
        }
    val isObsoleted: Boolean
        get() {
            return _seatUserState == SeatUserState.STATE_OBSOLETED
        }
    val isNormal: Boolean
        get() {
            return _seatUserState == SeatUserState.STATE_NORMAL
        }
    /**
     * The leave flag is reported through the same SEAT_USER_STATE bind type as seatUserState, so a
     * binder always receives both values together.
     */
    var isUserLeaved: Boolean = false
        private set
    val isDownloading: Boolean
        get() = _isDownloading
    val user: VoiceChatRoomMemberEntity?
        get() = _curUser
    val isLocked: Boolean
        get() = _isLocked
    /**
     * Copies on every read.
     */
    val cards: Array<SharkBiteCard>
        get() = _cards.toTypedArray()

    /**
     * Dispatches one bind type to a view by testing the view against the matching Binder
     * sub-interface. A view lacking that interface, or a type outside the constants, gets no call.
     */
    override fun next(type: Int, view: Binder, extraObj: Any?) {
        when (type) {
            BIND_TYPE_USER -> {
                if (view is Binder.UserBinder) {
                    // extraObj is the previous user that updateUser hands to notifyDataChanged; it
                    // is null when the seat was empty before.
                    val preUser = extraObj as VoiceChatRoomMemberEntity?
                    view.onUserChanged(preUser, _curUser)
                }
            }
            BIND_TYPE_LOCK_STATUS -> {
                if (view is Binder.LockStatusBinder) {
                    view.onLockStatusChanged(_isLocked)
                }
            }
            BIND_TYPE_SEAT_USER_STATE -> {
                if (view is Binder.SeatUserStateBinder) {
                    view.onSeatUserStateUpdated(_seatUserState, isUserLeaved)
                }
            }
            BIND_TYPE_RESOURCE_DOWNLOAD_STATE -> {
                if (view is Binder.ResourceStatusBinder) {
                    view.onResourceStatusChanged(_isDownloading)
                }
            }
            BIND_TYPE_CURSE_STATUS -> {
                if (view is Binder.CurseStateBinder) {
                    view.onCurseStateUpdated(_isCursed)
                }
            }
            BIND_TYPE_HAND_CARDS -> {
                if (view is Binder.HandCardsStatusBinder) {
                    // Passes this seat along so one binder can serve several seats.
                    view.onHandCardsSynced(this, _cards.toTypedArray())
                }
            }
            BIND_TYPE_PLAYING_STATE -> {
                if (view is Binder.PlayingStateBinder) {
                    view.onPlayingStateChanged(this, _isPlaying)
                }
            }
            BIND_TYPE_ROUND_START -> {
                if (view is Binder.RoundStartBinder) {
                    view.onRoundStart(_isRoundStart)
                }
            }
            BIND_TYPE_PLAYING_COUNTDOWN_UPDATE -> {
                if (view is Binder.PlayingCountDownBinder) {
                    view.onPlayingCountdownUpdated(_playingCountdownTime, _playingMaxTime)
                }
            }
            BIND_TYPE_SHARK_TOOTH_ANIMATION -> {
                if (view is Binder.SharkToothAnimationBinder) {
                    view.onPlaySharkToothAnimationUpdated(_showSharkToothAnim)
                }
            }
        }
    }

    /**
     * Throws IllegalArgumentException when a view is paired with a bind type whose Binder
     * sub-interface it lacks. Types outside the ten constants pass without a check.
     */
    override fun checkBinder(type: Int, view: Binder) {
        when (type) {
            BIND_TYPE_USER -> if (view !is Binder.UserBinder) {
                throw IllegalArgumentException("binder type error.")
            }
            BIND_TYPE_LOCK_STATUS -> if (view !is Binder.LockStatusBinder) {
                throw IllegalArgumentException("binder type error.")
            }
            BIND_TYPE_CURSE_STATUS -> if (view !is Binder.CurseStateBinder) {
                throw IllegalArgumentException("binder type error.")
            }
            BIND_TYPE_SEAT_USER_STATE -> if (view !is Binder.SeatUserStateBinder) {
                throw IllegalArgumentException("binder type error.")
            }
            BIND_TYPE_HAND_CARDS -> if (view !is Binder.HandCardsStatusBinder) {
                throw IllegalArgumentException("binder type error.")
            }
            BIND_TYPE_PLAYING_STATE -> if (view !is Binder.PlayingStateBinder) {
                throw IllegalArgumentException("binder type error.")
            }
            BIND_TYPE_ROUND_START -> if (view !is Binder.RoundStartBinder) {
                throw IllegalArgumentException("binder type error.")
            }
            BIND_TYPE_PLAYING_COUNTDOWN_UPDATE -> if (view !is Binder.PlayingCountDownBinder) {
                throw IllegalArgumentException("binder type error.")
            }
            BIND_TYPE_RESOURCE_DOWNLOAD_STATE -> if (view !is Binder.ResourceStatusBinder) {
                throw IllegalArgumentException("binder type error.")
            }
            BIND_TYPE_SHARK_TOOTH_ANIMATION -> if (view !is Binder.SharkToothAnimationBinder) {
                throw IllegalArgumentException("binder type error.")
            }
        }
    }

    /**
     * 更新锁定状态
     */
    fun updateLockStatus(isLocked: Boolean) {
        if (_isLocked != isLocked) {
            _isLocked = isLocked
            notifyDataChanged(BIND_TYPE_LOCK_STATUS)
        }
    }

    /**
     * 更新资源下载状态
     */
    fun updateResourceDownloadingStatus(isDownloading: Boolean) {
        if (_isDownloading != isDownloading) {
            _isDownloading = isDownloading
            notifyDataChanged(BIND_TYPE_RESOURCE_DOWNLOAD_STATE)
        }
    }

    /**
     * 更新诅咒状态
     */
    fun updateCurseStatus(isCursed: Boolean) {
        if (_isCursed != isCursed) {
            _isCursed = isCursed
            notifyDataChanged(BIND_TYPE_CURSE_STATUS)
        }
    }

    /**
     * 更新用户
     */
    fun updateUser(user: VoiceChatRoomMemberEntity?) {
        // Clearing notifies only if someone was seated, with the departed user as the extra
        // object. For example, clearing an already empty seat does nothing.
        if (user == null) {
            val preUser = this._curUser
            if (preUser != null) {
                this._curUser = null
                notifyDataChanged(BIND_TYPE_USER, preUser)
            }
        } else {
            // A user whose seatIndex differs from this seat's index is rejected with an exception
            // before any state changes.
            if (user.seatIndex != this.seatIndex) {
                throw IllegalArgumentException("update user by error seat index.")
            } else {
                val preUser = this._curUser
                // This is an identity comparison, so a different object for the same member still
                // counts as a change and notifies.
                if (preUser !== user) {
                    this._curUser = user
                    notifyDataChanged(BIND_TYPE_USER, preUser)
                }
            }
        }
    }

    /**
     * 更新座位用户状态
     */
    fun updateSeatUserState(@SeatUserState state: Int) {
        if (this._seatUserState != state) {
            this._seatUserState = state
            notifyDataChanged(BIND_TYPE_SEAT_USER_STATE)
        }
    }

    /**
     * 重置座位用户状态
     */
    fun resetSeatUserState() {
        // Resets only the seat user state and leaves isUserLeaved as it is.
        if (this._seatUserState != SeatUserState.STATE_NORMAL) {
            this._seatUserState = SeatUserState.STATE_NORMAL
            notifyDataChanged(BIND_TYPE_SEAT_USER_STATE)
        }
    }

    /**
     * 更新座位用户离开状态
     */
    fun updateSeatUserLeavedState(isLeaved: Boolean) {
        if (this.isUserLeaved != isLeaved) {
            this.isUserLeaved = isLeaved
            notifyDataChanged(BIND_TYPE_SEAT_USER_STATE)
        }
    }

    /**
     * 重新刷新所有的卡牌
     */
    fun refreshCards(cards: Array<SharkBiteCard>) {
        // Replaces the whole hand and notifies unconditionally, even when the new cards match the
        // old ones. An empty array leaves the seat with no cards.
        _cards.clear()
        _cards.addAll(cards)
        notifyDataChanged(BIND_TYPE_HAND_CARDS)
    }

    /**
     * 更新正在游戏状态
     */
    fun updatePlaying(playing: Boolean) {
        if (_isPlaying != playing) {
            _isPlaying = playing
            notifyDataChanged(BIND_TYPE_PLAYING_STATE)
        }
    }

    /**
     * 更新正在游戏的倒计时
     *
     * @param process 当前时间
     * @param max     最大时间
     */
    fun updatePlayingCountdown(process: Long, max: Long) {
        // A change in either value triggers one notification. For example, (5000, 10000) followed
        // by (4000, 10000) notifies, but repeating (4000, 10000) does not.
        if (_playingCountdownTime != process || _playingMaxTime != max) {
            _playingMaxTime = max
            _playingCountdownTime = process
            notifyDataChanged(BIND_TYPE_PLAYING_COUNTDOWN_UPDATE)
        }
    }

    /**
     * 更新回合开始
     */
    fun updateRoundStart(isRoundStart: Boolean) {
        if (isRoundStart != this._isRoundStart) {
            this._isRoundStart = isRoundStart
            notifyDataChanged(BIND_TYPE_ROUND_START)
        }
    }

    /**
     * 更新是否展示鲨鱼牙齿动画
     */
    fun updateSharkToothAnim(showSharkToothAnim: Boolean) {
        if (showSharkToothAnim != _showSharkToothAnim) {
            _showSharkToothAnim = showSharkToothAnim
            notifyDataChanged(BIND_TYPE_SHARK_TOOTH_ANIMATION)
        }
    }

    /**
     * Debug text covering the user, seat state, lock, curse, download flag and cards. It leaves
     * out the playing, round start, countdown and animation fields.
     */
    override fun toString(): String {
        val sb = "user:" +
                _curUser.toString() +
                ",  _seatUserState:" +
                _seatUserState +
                ", _isLocked:" +
                _isLocked +
                ", _isCursed:" +
                _isCursed +
                ", _isDownloaded:" +
                _isDownloading +
                ", " +
                _cards.toTypedArray().contentToString()
        return "[$sb]"
    }

    /**
     * Root type only. A view implements the sub-interfaces for the bind types it is registered
     * for, and one view may implement several.
     */
    interface Binder {
        interface UserBinder : Binder {
            fun onUserChanged(preUser: VoiceChatRoomMemberEntity?, curUser: VoiceChatRoomMemberEntity?)
        }

        interface LockStatusBinder : Binder {
            fun onLockStatusChanged(isLocked: Boolean)
        }

        interface ResourceStatusBinder : Binder {
            fun onResourceStatusChanged(downloading: Boolean)
        }

        interface HandCardsStatusBinder : Binder {
            fun onHandCardsSynced(seat: SharkBiteSeatEntity, curCards: Array<SharkBiteCard>)
        }

        interface SeatUserStateBinder : Binder {
            fun onSeatUserStateUpdated(@SeatUserState seatUserState: Int, isUserLeaved: Boolean)
        }


        interface PlayingStateBinder : Binder {
            fun onPlayingStateChanged(seat: SharkBiteSeatEntity, isPlaying: Boolean)
        }

        interface CurseStateBinder : Binder {
            fun onCurseStateUpdated(isCursed: Boolean)
        }

        interface RoundStartBinder : Binder {
            fun onRoundStart(isRoundStart: Boolean)
        }

        interface PlayingCountDownBinder : Binder {
            fun onPlayingCountdownUpdated(process: Long, max: Long)
        }

        interface SharkToothAnimationBinder : Binder {
            fun onPlaySharkToothAnimationUpdated(showSharkToothAnimation: Boolean)
        }
    }

    /**
     * Runtime-retained IntDef marking ints that should be one of the three seat state constants
     * below.
     */
    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(value = [SeatUserState.STATE_NORMAL, SeatUserState.STATE_ESCAPED, SeatUserState.STATE_OBSOLETED])
    annotation class SeatUserState {
        companion object {
            const val STATE_NORMAL = 0
            const val STATE_ESCAPED = 1
            const val STATE_OBSOLETED = 2
        }
    }

    /**
     * Bind type keys passed to notifyDataChanged and switched on in next and checkBinder. Each
     * must stay distinct.
     */
    companion object {
        const val BIND_TYPE_USER = 1
        const val BIND_TYPE_LOCK_STATUS = 2
        const val BIND_TYPE_CURSE_STATUS = 3
        const val BIND_TYPE_SEAT_USER_STATE = 4
        const val BIND_TYPE_HAND_CARDS = 5
        const val BIND_TYPE_PLAYING_STATE = 6
        const val BIND_TYPE_ROUND_START = 7
        const val BIND_TYPE_PLAYING_COUNTDOWN_UPDATE = 8
        const val BIND_TYPE_RESOURCE_DOWNLOAD_STATE = 9
        const val BIND_TYPE_SHARK_TOOTH_ANIMATION = 10
    }
}
