/*
 * Holds the observable state of one seat in a singer duel game and pushes changes to binder views:
 * occupant, HP, lock, shuffle, hand cards, user and game states, examine-card status and playing
 * flag. Each update method writes a private field and calls notifyDataChanged with one of the
 * BIND_TYPE constants, sometimes with an extra object. Except for refreshCards, it does this only
 * when the value actually differs. next turns each bind type into a call on the matching
 * SingerDuelSeatBinder sub-interface and silently skips views that don't implement it. checkBinder
 * rejects the same mismatches with IllegalArgumentException. updateGameProcess derives the HP and
 * prepared-state display flags, so one call can fire two notifications.
 */
package com.pelnoren.chunk.game.singerduel.entity

import com.pelnoren.chunk.app.tools.binding.MainThreadBindable
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import java.util.concurrent.atomic.AtomicInteger
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * seatIndex must equal the seatIndex of any non-null user passed to updateUser; seatTeam is fixed
 * at construction and only stored.
 */
class SingerDuelSeatEntity(val seatIndex: Int, @SingerDuelConfig.Team val seatTeam: Int) : MainThreadBindable<SingerDuelSeatEntity.SingerDuelSeatBinder>() {

    /**
     * Bind types name which part of the seat changed, and next and checkBinder switch on them.
     * HP_DISPLAY_STATUS and HP both go to HPBinder, while SEAT_USER_STATE and
     * PREPARED_DISPLAY_STATUS both go to SeatUserStateBinder; every other type has its own
     * sub-interface.
     */
    companion object {

        const val BIND_TYPE_USER: Int = 1
        const val BIND_TYPE_HP_DISPLAY_STATUS: Int = 2
        const val BIND_TYPE_HP: Int = 3
        const val BIND_TYPE_LOCK_STATUS: Int = 4
        const val BIND_TYPE_SHUFFLE_STATUS: Int = 5;
        const val BIND_TYPE_HAND_CARDS: Int = 6
        const val BIND_TYPE_SEAT_USER_STATE: Int = 7;
        const val BIND_TYPE_PREPARED_DISPLAY_STATUS: Int = 8;
        const val BIND_TYPE_SEAT_GAME_STATE: Int = 9;
        const val BIND_TYPE_EXAMINE_CARD_STATUS: Int = 10
        const val BIND_TYPE_PLAYING_STATE: Int = 11
    }

    /**
     * Values for _seatGameState; only STATE_OBSOLETED is tested directly, by isObsoleted.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class SeatGameState {
        companion object {
            const val STATE_NORMAL: Int = 0
            const val STATE_DYING: Int = 1 //状态1，濒死
            const val STATE_OBSOLETED: Int = 2 //状态2，阵亡
        }
    }

    /**
     * Values for _seatUserState; either non-normal value makes isUserNotInSeat true.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class SeatUserState {
        companion object {
            const val STATE_NORMAL: Int = 0
            const val STATE_ESCAPED: Int = 1 //用户逃跑出游戏
            const val STATE_LEAVED: Int = 2 //用户离开房间，同时逃跑出游戏
        }
    }

    /**
     * Compared by reference in updateUser, not with equals.
     */
    private var _curUser: VoiceChatRoomMemberEntity? = null
    private var _curHP: Int = 0
    private var _maxHP: Int = 0
    private var _isLocked: Boolean = false
    private var _shouldDisplayHP: Boolean = false
    /**
     * Starts at 0, which makes both hasNoneOperateShuffle and shuffleAvailable true.
     */
    @SingerDuelConfig.ShuffleStatus
    private var _shuffleStatus: Int = 0
    /**
     * Starts at 0, matching the default flags: HP hidden and prepared state shown, the same values
     * updateGameProcess derives for process 0.
     */
    @SingerDuelConfig.GameProcess
    private var _gameProcess: Int = 0
    @SeatUserState
    private var _seatUserState: Int = SeatUserState.STATE_NORMAL
    @SeatGameState
    private var _seatGameState: Int = SeatGameState.STATE_NORMAL
    private var _shouldDisplayPreparedState: Boolean = true //默认显示准备状态
    /**
     * Replaced wholesale by refreshCards; the cards getter and the hand-cards binder receive array
     * copies, never this list.
     */
    private val _cards: java.util.ArrayList<SingerDuelCard> by lazy {
        java.util.ArrayList<SingerDuelCard>()
    }
    /**
     * Starts at 4, not 0; updateExamineCardStatus notifies only when a new status differs from the
     * current one.
     */
    @SingerDuelConfig.ExamineCardSeatStatus
    private var _examineCardSeatStatus: Int = 4
    private var _isPlaying: Boolean = false

    val isLocked: Boolean get() {
        return _isLocked
    }

    val user: VoiceChatRoomMemberEntity? get() {
        return _curUser
    }

    /**
     * Builds a fresh array on each read, so callers cannot change the stored hand through it.
     */
    val cards: Array<SingerDuelCard> get() {
        return _cards.toTypedArray()
    }

    val hp: Int get() {
        return _curHP
    }

    val maxHP: Int get() {
        return _maxHP
    }

    /**
     * True for shuffle status 0 or 3; shuffleAvailable below is narrower and true only for 0.
     */
    val hasNoneOperateShuffle: Boolean
        get() {
            return _shuffleStatus == 0 ||
                    _shuffleStatus == 3
        }

    val shuffleAvailable: Boolean
        get() {
            return _shuffleStatus == 0
        }

    fun updateLockStatus(isLocked: Boolean) {
        if (_isLocked != isLocked) {
            _isLocked = isLocked
            notifyDataChanged(BIND_TYPE_LOCK_STATUS)
        }
    }

    /**
     * Passing null clears the seat and notifies only if someone was seated. A non-null user must
     * carry this seat's index, or IllegalArgumentException is thrown before any state changes.
     * Change is detected by reference, so a new object for the same member still notifies. The old
     * user is sent as the extra object so next can hand both users to onUserChanged.
     */
    fun updateUser(user: VoiceChatRoomMemberEntity?) {
        if (user == null) {
            if (_curUser != null) {
                val oldUser = _curUser
                _curUser = null
                notifyDataChanged(BIND_TYPE_USER, oldUser)
            }
        } else {
            if (user.seatIndex != this.seatIndex) {
                throw IllegalArgumentException("update user by error seat index.")
            }
            if (_curUser !== user) {
                val oldUser = _curUser
                _curUser = user
                notifyDataChanged(BIND_TYPE_USER, oldUser)
            }
        }
    }

    /**
     * Example: going from 0 to 2 flips HP display to true and prepared display to false, which
     * fires two notifications. Going from 2 to 3 changes neither flag and notifies nothing, but
     * _gameProcess is still stored for later hand-card syncs.
     */
    fun updateGameProcess(@SingerDuelConfig.GameProcess process: Int) {
        if (_gameProcess != process) {
            _gameProcess = process
            // HP is shown for every process except 0 and 1.
            val shouldDisplayHP =
                    process != 0 &&
                            process != 1
            if (_shouldDisplayHP != shouldDisplayHP) {
                _shouldDisplayHP = shouldDisplayHP
                notifyDataChanged(BIND_TYPE_HP_DISPLAY_STATUS)
            }
            val shouldDisplayPreparedState = process == 0
            if (_shouldDisplayPreparedState != shouldDisplayPreparedState) {
                _shouldDisplayPreparedState = shouldDisplayPreparedState
                notifyDataChanged(BIND_TYPE_PREPARED_DISPLAY_STATUS)
            }
        }
    }

    /**
     * Sets both values with no transition; the HP notification carries no extra object, so next
     * falls back to onHPSynced.
     */
    fun initHPPoint(currentHP: Int, maxHP: Int) {
        if (this._curHP != currentHP || _maxHP != maxHP) {
            this._curHP = currentHP
            _maxHP = maxHP
            notifyDataChanged(BIND_TYPE_HP)
        }
    }

    /**
     * A change of maxHP forces a plain sync even if curHP also moved. Otherwise only a curHP
     * change notifies, and an HPBinderProcessor picks the callback. Example: with max 5 unchanged,
     * HP going from 5 to 3 with isGameProcess true gives onHPDecreased(5, 3, 5, true); the same
     * change with isGameProcess false gives onHPSynced(3, 5).
     */
    fun updateHPPoint(currentHP: Int, maxHP: Int, isGameProcess: Boolean) {
        if (_maxHP != maxHP) {
            _maxHP = maxHP
            this._curHP = currentHP
            notifyDataChanged(BIND_TYPE_HP)
        } else {
            val preHP = _curHP
            if (preHP != currentHP) {
                this._curHP = currentHP
                // preHP is captured in a local because _curHP already holds the new value by the
                // time the processor runs.
                val processor = object : HPBinderProcessor {
                    override fun process(binder: SingerDuelSeatBinder.HPBinder) {
                        if (isGameProcess) {
                            if (preHP > currentHP) {
                                binder.onHPDecreased(preHP, _curHP, _maxHP, true)
                            } else {
                                binder.onHPIncreased(preHP, _curHP, _maxHP, true)
                            }
                        } else {
                            binder.onHPSynced(_curHP, _maxHP)
                        }
                    }
                }
                notifyDataChanged(BIND_TYPE_HP, processor)
            }
        }
    }

    /**
     * Returns true only when the status changed and a notification was sent.
     */
    fun updateShuffleStatus(@SingerDuelConfig.ShuffleStatus status: Int): Boolean {
        if (_shuffleStatus != status) {
            _shuffleStatus = status
            notifyDataChanged(BIND_TYPE_SHUFFLE_STATUS)
            return true
        }
        return false
    }

    /**
     * Notifies on every call, even when the new cards equal the old ones; an empty array empties
     * the hand.
     */
    fun refreshCards(cards: Array<SingerDuelCard>) {
        _cards.clear()
        _cards.addAll(cards)
        notifyDataChanged(BIND_TYPE_HAND_CARDS)
    }

    val isEscaped: Boolean get() {
        return _seatUserState == SeatUserState.STATE_ESCAPED
    }

    val isLeaved: Boolean get() {
        return _seatUserState == SeatUserState.STATE_LEAVED
    }

    val isUserNotInSeat: Boolean get() {
        return isEscaped || isLeaved
    }

    fun updateSeatUserState(@SeatUserState state: Int) {
        if (_seatUserState != state) {
            _seatUserState = state
            notifyDataChanged(BIND_TYPE_SEAT_USER_STATE)
        }
    }

    val isObsoleted: Boolean get() {
        return _seatGameState == SeatGameState.STATE_OBSOLETED
    }

    /**
     * Returns true only when the state changed and a notification was sent.
     */
    fun updateSeatGameState(@SeatGameState state: Int): Boolean {
        if (_seatGameState != state) {
            _seatGameState = state
            notifyDataChanged(BIND_TYPE_SEAT_GAME_STATE)
            return true
        }
        return false
    }

    fun updateExamineCardStatus(@SingerDuelConfig.ExamineCardSeatStatus status: Int) {
        if (_examineCardSeatStatus != status) {
            _examineCardSeatStatus = status
            notifyDataChanged(BIND_TYPE_EXAMINE_CARD_STATUS)
        }
    }

    fun updatePlaying(playing: Boolean) {
        if (_isPlaying != playing) {
            _isPlaying = playing
            notifyDataChanged(BIND_TYPE_PLAYING_STATE)
        }
    }


    /**
     * Maps a bind type to its binder callback; a view lacking the needed sub-interface is skipped
     * without error, and unknown types do nothing. Callbacks read the current fields; the only
     * values carried from the moment of change are the previous user and the HP processor in
     * extraObj.
     */
    override fun next(type: Int, view: SingerDuelSeatBinder, extraObj: Any?) {
        when (type) {
            BIND_TYPE_USER -> {
                if (view !is SingerDuelSeatBinder.UserBinder) {
                    return
                }
                // extraObj holds the user that updateUser replaced, or null if the seat was empty.
                view.onUserChanged(extraObj as VoiceChatRoomMemberEntity?, _curUser)
            }
            BIND_TYPE_HP_DISPLAY_STATUS -> {
                if (view !is SingerDuelSeatBinder.HPBinder) {
                    return
                }
                view.onShouldDisplayHPStateChanged(_shouldDisplayHP)
            }
            BIND_TYPE_HP -> {
                if (view !is SingerDuelSeatBinder.HPBinder) {
                    return
                }
                // Only updateHPPoint's curHP-only path sends a processor; initHPPoint and a maxHP
                // change send none and end in a sync.
                if (extraObj is HPBinderProcessor) {
                    extraObj.process(view)
                } else {
                    view.onHPSynced(_curHP, _maxHP)
                }
            }
            BIND_TYPE_LOCK_STATUS -> {
                if (view !is SingerDuelSeatBinder.LockStatusBinder) {
                    return
                }
                view.onLockStatusChanged(_isLocked)
            }
            BIND_TYPE_SHUFFLE_STATUS -> {
                if (view !is SingerDuelSeatBinder.ShuffleStatusBinder) {
                    return
                }
                view.onShuffleStateChanged(this, _shuffleStatus)
            }
            BIND_TYPE_HAND_CARDS -> {
                if (view !is SingerDuelSeatBinder.HandCardsStatusBinder) {
                    return
                }
                view.onHandCardsSynced(_gameProcess, this, _cards.toTypedArray())
            }
            BIND_TYPE_SEAT_USER_STATE -> {
                if (view !is SingerDuelSeatBinder.SeatUserStateBinder) {
                    return
                }
                view.onSeatUserStateUpdated(_curUser, _seatUserState)
            }
            BIND_TYPE_PREPARED_DISPLAY_STATUS -> {
                if (view !is SingerDuelSeatBinder.SeatUserStateBinder) {
                    return
                }
                view.onShouldDisplayPreparedStateUpdated(_shouldDisplayPreparedState)
            }
            BIND_TYPE_SEAT_GAME_STATE -> {
                if (view !is SingerDuelSeatBinder.SeatGameStateBinder) {
                    return
                }
                view.onSeatGameStateUpdated(this, _seatGameState)
            }
            BIND_TYPE_EXAMINE_CARD_STATUS -> {
                if (view !is SingerDuelSeatBinder.ExamineCardStatusBinder) {
                    return
                }
                view.onExamineCardStatusUpdated(this, _examineCardSeatStatus)
            }
            BIND_TYPE_PLAYING_STATE -> {
                if (view !is SingerDuelSeatBinder.PlayingStateBinder) {
                    return
                }
                view.onPlayingStateChanged(this, _isPlaying)
            }
            else -> {
            }
        }
    }

    /**
     * Stricter twin of next: a view lacking the sub-interface for the given type causes
     * IllegalArgumentException, while unknown types pass.
     */
    override fun checkBinder(type: Int, view: SingerDuelSeatBinder) {
        when (type) {
            BIND_TYPE_USER -> {
                if (view !is SingerDuelSeatBinder.UserBinder) {
                    throw IllegalArgumentException("binder type error.")
                }
                AtomicInteger(0).decrementAndGet()
            }
            BIND_TYPE_HP_DISPLAY_STATUS -> {
                if (view !is SingerDuelSeatBinder.HPBinder) {
                    throw IllegalArgumentException("binder type error.")
                }
            }
            BIND_TYPE_HP -> {
                if (view !is SingerDuelSeatBinder.HPBinder) {
                    throw IllegalArgumentException("binder type error.")
                }
            }
            BIND_TYPE_LOCK_STATUS -> {
                if (view !is SingerDuelSeatBinder.LockStatusBinder) {
                    throw IllegalArgumentException("binder type error.")
                }
            }
            BIND_TYPE_SHUFFLE_STATUS -> {
                if (view !is SingerDuelSeatBinder.ShuffleStatusBinder) {
                    throw IllegalArgumentException("binder type error.")
                }
            }
            BIND_TYPE_HAND_CARDS -> {
                if (view !is SingerDuelSeatBinder.HandCardsStatusBinder) {
                    throw IllegalArgumentException("binder type error.")
                }
            }
            BIND_TYPE_SEAT_USER_STATE -> {
                if (view !is SingerDuelSeatBinder.SeatUserStateBinder) {
                    throw IllegalArgumentException("binder type error.")
                }
            }
            BIND_TYPE_PREPARED_DISPLAY_STATUS -> {
                if (view !is SingerDuelSeatBinder.SeatUserStateBinder) {
                    throw IllegalArgumentException("binder type error.")
                }
            }
            BIND_TYPE_SEAT_GAME_STATE -> {
                if (view !is SingerDuelSeatBinder.SeatGameStateBinder) {
                    throw IllegalArgumentException("binder type error.")
                }
            }
            BIND_TYPE_EXAMINE_CARD_STATUS -> {
                if (view !is SingerDuelSeatBinder.ExamineCardStatusBinder) {
                    throw IllegalArgumentException("binder type error.")
                }
            }
            BIND_TYPE_PLAYING_STATE -> {
                if (view !is SingerDuelSeatBinder.PlayingStateBinder) {
                    throw IllegalArgumentException("binder type error.")
                }
            }
            else -> {
            }
        }
    }

    /**
     * Lets updateHPPoint put the previous HP and the increase, decrease or sync choice into the
     * extra object; it is private, so only this class creates one.
     */
    private interface HPBinderProcessor {

        fun process(binder: SingerDuelSeatBinder.HPBinder)
    }

    /**
     * Root type for all seat views; one view can implement several sub-interfaces to receive
     * several bind types.
     */
    interface SingerDuelSeatBinder {

        interface UserBinder : SingerDuelSeatBinder {

            fun onUserChanged(preUser: VoiceChatRoomMemberEntity?, curUser: VoiceChatRoomMemberEntity?)
        }

        /**
         * Serves both the HP value and the HP display-flag bind types.
         */
        interface HPBinder : SingerDuelSeatBinder {

            fun onHPDecreased(preHP: Int, curHP: Int, maxHP: Int, isGameProcess: Boolean)

            fun onHPIncreased(preHP: Int, curHP: Int, maxHP: Int, isGameProcess: Boolean)

            fun onHPSynced(curHP: Int, maxHP: Int)

            fun onShouldDisplayHPStateChanged(shouldDisplay: Boolean)
        }

        interface LockStatusBinder : SingerDuelSeatBinder {

            fun onLockStatusChanged(isLocked: Boolean)
        }

        interface ShuffleStatusBinder : SingerDuelSeatBinder {

            fun onShuffleStateChanged(seat: SingerDuelSeatEntity, @SingerDuelConfig.ShuffleStatus shuffleStatus: Int)
        }

        interface HandCardsStatusBinder : SingerDuelSeatBinder {

            fun onHandCardsSynced(@SingerDuelConfig.GameProcess gameProcess: Int, seat: SingerDuelSeatEntity, curCards: Array<SingerDuelCard>)
        }

        /**
         * Serves two bind types: seat user state and the prepared-state display flag.
         */
        interface SeatUserStateBinder : SingerDuelSeatBinder {

            fun onSeatUserStateUpdated(curUser: VoiceChatRoomMemberEntity?, @SeatUserState seatUserState: Int)

            fun onShouldDisplayPreparedStateUpdated(shouldDisplay: Boolean)
        }

        interface SeatGameStateBinder : SingerDuelSeatBinder {

            fun onSeatGameStateUpdated(seat: SingerDuelSeatEntity, @SeatGameState seatGameState: Int)
        }

        interface ExamineCardStatusBinder : SingerDuelSeatBinder {

            fun onExamineCardStatusUpdated(seat: SingerDuelSeatEntity, @SingerDuelConfig.ExamineCardSeatStatus status: Int)
        }

        interface PlayingStateBinder : SingerDuelSeatBinder {

            fun onPlayingStateChanged(seat: SingerDuelSeatEntity, isPlaying: Boolean)
        }
    }
}
