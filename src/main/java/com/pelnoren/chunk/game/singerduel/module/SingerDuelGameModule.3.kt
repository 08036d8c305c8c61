package com.pelnoren.chunk.game.singerduel.module

import android.os.Looper
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomMemberChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomSeatChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.AbsGameModel
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelOffSeatUsers
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelScoreConfigEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.card.CardProcessParams
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams
import com.pelnoren.chunk.game.singerduel.module.audio.SingerDuelGameSingingDetect
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameMemberRefreshedSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameSeatsIdleStatusSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelModuleInnerListener
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import java.io.File

class SingerDuelGameModule internal constructor(
        callback: (()->Unit)?,
        builder: Builder? = null,
        params: Params? = null
): AbsGameModel(callback) {
    /**
     * Not local-only: this game module takes part in shared room state.
     */
    override fun isOnlyLocal(): Boolean {
        return false
    }

    class Params(
        val player: SingerDuelPlayerInfo
    )

    class Builder {
        internal var listener: SingerDuelModuleInnerListener? = null

        fun setListener(listener: SingerDuelModuleInnerListener?): Builder {
            this.listener = listener
            return this
        }
    }

    private val _listener: SingerDuelModuleInnerListener? = builder?.listener

    private var _scoreConfig: SingerDuelScoreConfigEntity? = null
    private var _singingDetect: SingerDuelGameSingingDetect? = null
    private var _singingDetectFolder: File? = null

    /**
     * Without params this is 0, so self matching then only matches a user whose id is 0.
     */
    private val _selfUserId: Int = params?.player?.userId ?: 0

    /**
     * The record is fetched, or created, on every read rather than cached in this field.
     */
    private val _selfRecord: SelfStatusRecord
        get() = getOrCreateRecordForBusiness(
                SelfStatusRecord::class.java,
                true
        )

    /**
     * Seat indexes are fixed: red holds 0..4 and blue holds 5..9. _allSeats keeps that order, red
     * first.
     */
    private val _redTeamSeats: Array<SingerDuelSeatEntity> = arrayOf(
            SingerDuelSeatEntity(SingerDuelConst.TEAM_RED, 0), SingerDuelSeatEntity(SingerDuelConst.TEAM_RED, 1),
            SingerDuelSeatEntity(SingerDuelConst.TEAM_RED, 2), SingerDuelSeatEntity(SingerDuelConst.TEAM_RED, 3),
            SingerDuelSeatEntity(SingerDuelConst.TEAM_RED, 4)
    )
    private val _redTeamSeatsIdleStatus: TeamSeatIdleStatus = TeamSeatIdleStatus()
    private val _blueTeamSeats: Array<SingerDuelSeatEntity> = arrayOf(
            SingerDuelSeatEntity(SingerDuelConst.TEAM_BLUE, 5), SingerDuelSeatEntity(SingerDuelConst.TEAM_BLUE, 6),
            SingerDuelSeatEntity(SingerDuelConst.TEAM_BLUE, 7), SingerDuelSeatEntity(SingerDuelConst.TEAM_BLUE, 8),
            SingerDuelSeatEntity(SingerDuelConst.TEAM_BLUE, 9)
    )
    private val _blueTeamSeatsIdleStatus: TeamSeatIdleStatus = TeamSeatIdleStatus()
    private val _allSeats: Array<SingerDuelSeatEntity> =
            _redTeamSeats + _blueTeamSeats


    /**
     * Returns false whenever any step of the chain is null, such as when no card settlement or
     * singing step is active.
     */
    fun isUserSinging(userId: Int) = _gameProcessRecord.processParams.playingProcessParams?.cardSettlementProcessObservable?.curProcessParams?.singing?.singingSeat?.user?.let{ it.userId == userId } ?: false

    fun findRankingSelfUser(): SingerDuelSeatEntity? {
        // Returns null until a ranking process exists, even if the self user is seated.
        if (_gameProcessRecord.processParams.processRanking == null)
            return null
        return _allSeats.find { it.user?.userId == _selfUserId }
    }

    /**
     * Despite the name, this searches for any user id and does not depend on ranking state.
     */
    fun findRankingSelfUserSeat(userId: Int): SingerDuelSeatEntity? {
        return _allSeats.find { it.user?.userId == userId }
    }

    fun provideGameStartTimeMillis() = _gameProcessRecord.gameStartedTimeMillis

    fun provideCurProcessParams() = _gameProcessRecord.processParams

    fun isSelfInSeat(): Boolean = _selfRecord.isInSeat

    fun refreshMembers(@VoiceChatRoomMemberChangeReason reason: Int, members: Array<VoiceChatRoomMemberEntity?>, @VoiceChatRoomSeatChangeReason changeReasons: IntArray?, runawayUsers: Array<SingerDuelOffSeatUsers>?) {
        var needRefreshRedTeamSeatIdle = false
        var needRefreshBlueTeamSeatIdle = false
        var refreshSelfTeam = 0
        var isSelfInSeat = false
        var refreshSelfSeat: SingerDuelSeatEntity? = null
        _lock.lock()
        try {
            // While gameProcess is 0 the seat list mirrors the members exactly and empty slots
            // clear the seat. During a game an empty slot keeps the last user on the seat and only
            // marks it as gone, so rankings can still show that user.
            val notInRanking = _gameProcessRecord.processParams.gameProcess == 0
            members.indices.forEach { i ->
                val member = members [i]
                // Member array index i is the seat index: red seats are 0..4 and blue seats 5..9.
                // Slots beyond 9 match no seat and are ignored.
                _allSeats.find{ it.seatIndex == i }?.apply {
                    if (notInRanking || member != null) {
                        updateUser(member)
                        updateSeatUserState(0)
                        if (member?.userId == _selfUserId) {
                            refreshSelfTeam = seatTeam
                            isSelfInSeat = true
                            refreshSelfSeat = this
                        }
                    } else {
                        if (user != null) {
                            if (!isUserNotInSeat)
                                // An obsoleted seat gets state 2, otherwise 1. A seat already
                                // marked as not in seat keeps its earlier state.
                                updateSeatUserState(if (isObsoleted) 2 else 1)
                            // The self user keeps team and seat here, but isSelfInSeat stays false
                            // because the user has left.
                            if (user!!.userId == _selfUserId) {
                                refreshSelfTeam = seatTeam
                                refreshSelfSeat = this
                            }
                            user!!.apply {
                                updateState(1)
                                updateSpeakingStatus(false)
                            }
                        } else
                            updateSeatUserState(0)
                    }
                }
            }
            // Runaway and off-seat entries are applied after the member pass, so they override it:
            // the user is put back on their recorded seat with state 1 for runaway and 2
            // otherwise.
            runawayUsers?.apply {
                if (isNotEmpty()) {
                    forEach { offSeatUsers ->
                        val member = offSeatUsers.member
                        member?.apply {
                            _allSeats.find{ it.seatIndex == seatIndex }?.apply {
                                member.updateState(1)
                                updateUser(member)
                                updateSeatUserState(if (offSeatUsers.isRunaway) 1 else 2)
                                if (member.userId == _selfUserId) {
                                    refreshSelfTeam = seatTeam
                                    refreshSelfSeat = this
                                    isSelfInSeat = false
                                }
                            }
                        }
                    }
                }
            }

            var redIdleWithoutLock = false
            var redIdleWithLock = false
            // The return@forEach only moves on to the next seat; it does not stop the loop. The
            // result is still correct: idleWithoutLock is true if any empty seat is unlocked, and
            // idleWithLock is true if any seat is empty at all. For example, with one empty locked
            // seat and all others taken, the flags are (false, true).
            _redTeamSeats.forEach {
                if (it.user == null) {
                    if (!it.isLocked) {
                        redIdleWithoutLock = true
                        redIdleWithLock = true
                        return@forEach
                    }
                    redIdleWithLock = true
                }
            }
            var blueIdleWithoutLock = false
            var blueIdleWithLock = false
            _blueTeamSeats.forEach {
                if (it.user == null) {
                    if (!it.isLocked) {
                        blueIdleWithoutLock = true
                        blueIdleWithLock = true
                        return@forEach
                    }
                    blueIdleWithLock = true
                }
            }
            // Subscribers hear about a team only when one of its two flags actually changed. The
            // cached status is updated here, inside the lock.
            if (redIdleWithoutLock != _redTeamSeatsIdleStatus.idleWithoutLock || redIdleWithLock != _redTeamSeatsIdleStatus.idleWithLock) {
                _redTeamSeatsIdleStatus.idleWithoutLock = redIdleWithoutLock
                _redTeamSeatsIdleStatus.idleWithLock = redIdleWithLock
                needRefreshRedTeamSeatIdle = true
            }
            if (blueIdleWithoutLock != _blueTeamSeatsIdleStatus.idleWithoutLock || blueIdleWithLock != _blueTeamSeatsIdleStatus.idleWithLock) {
                _blueTeamSeatsIdleStatus.idleWithoutLock = blueIdleWithoutLock
                _blueTeamSeatsIdleStatus.idleWithLock = blueIdleWithLock
                needRefreshBlueTeamSeatIdle = true
            }
        } finally {
            _lock.unlock()
        }
        // Subscribers are called after the lock is released, so a callback that re-enters this
        // module will not deadlock. Team ids passed to subscribers are 1 for red and 2 for blue.
        if (needRefreshRedTeamSeatIdle || needRefreshBlueTeamSeatIdle) {
            _seatsIdleStatusSubscribers.forEach { subscriber ->
                if (needRefreshRedTeamSeatIdle)
                    subscriber.onTeamSeatsIdleStatusChanged(1, _redTeamSeatsIdleStatus.idleWithoutLock, _redTeamSeatsIdleStatus.idleWithLock)
                if (needRefreshBlueTeamSeatIdle)
                    subscriber.onTeamSeatsIdleStatusChanged(2, _blueTeamSeatsIdleStatus.idleWithoutLock, _blueTeamSeatsIdleStatus.idleWithLock)
            }
        }
        // Self status and the member-refreshed event are always sent, even when no seat changed.
        updateSelfStatus(refreshSelfTeam, isSelfInSeat, refreshSelfSeat)
        _memberRefreshedSubscribers.forEach { subscriber -> subscriber.onSeatsMemberRefreshed(reason) }
    }

    fun fixRunAwayUsers(runawayUsers: Array<SingerDuelOffSeatUsers>?) {
        var needRefreshRedTeamSeatIdle = false
        var needRefreshBlueTeamSeatIdle = false
        var isUpdateUser = false
        var refreshSelfSeat: SingerDuelSeatEntity? = null
        // Starts from the stored self status so that, when this call does not touch the self user,
        // updateSelfStatus gets the same values back.
        var refreshSelfTeam = _selfRecord.team
        var isSelfInSeat = _selfRecord.isInSeat
        refreshSelfSeat = _selfRecord.seat
        _lock.lock()
        try {
            // Only during a game. Only seats that are currently empty are filled, so a live
            // occupant is never replaced by a runaway record.
            if (_gameProcessRecord.processParams.gameProcess != 0 && !runawayUsers.isNullOrEmpty()) {
                runawayUsers.forEach { offSeatUsers ->
                    val member = offSeatUsers.member
                    member?.apply {
                        _allSeats.find{ it.seatIndex == seatIndex }?.apply {
                            if (user == null) {
                                member.updateState(1)
                                updateUser(member)
                                updateSeatUserState(if (offSeatUsers.isRunaway) 1 else 2)
                                if (member.userId == _selfUserId) {
                                    refreshSelfTeam = seatTeam
                                    refreshSelfSeat = this
                                    isSelfInSeat = false
                                }
                                isUpdateUser = true
                            }
                        }
                    }
                }
            }
            // Idle flags can only change when a seat was filled, so they are recomputed only then.
            if (isUpdateUser) {
                var redIdleWithoutLock = false
                var redIdleWithLock = false
                _redTeamSeats.forEach {
                    if (it.user == null) {
                        if (!it.isLocked) {
                            redIdleWithoutLock = true
                            redIdleWithLock = true
                            return@forEach
                        }
                        redIdleWithLock = true
                    }
                }
                var blueIdleWithoutLock = false
                var blueIdleWithLock = false
                _blueTeamSeats.forEach {
                    if (it.user == null) {
                        if (!it.isLocked) {
                            blueIdleWithoutLock = true
                            blueIdleWithLock = true
                            return@forEach
                        }
                        blueIdleWithLock = true
                    }
                }
                if (redIdleWithoutLock != _redTeamSeatsIdleStatus.idleWithoutLock || redIdleWithLock != _redTeamSeatsIdleStatus.idleWithLock) {
                    _redTeamSeatsIdleStatus.idleWithoutLock = redIdleWithoutLock
                    _redTeamSeatsIdleStatus.idleWithLock = redIdleWithLock
                    needRefreshRedTeamSeatIdle = true
                }
                if (blueIdleWithoutLock != _blueTeamSeatsIdleStatus.idleWithoutLock || blueIdleWithLock != _blueTeamSeatsIdleStatus.idleWithLock) {
                    _blueTeamSeatsIdleStatus.idleWithoutLock = blueIdleWithoutLock
                    _blueTeamSeatsIdleStatus.idleWithLock = blueIdleWithLock
                    needRefreshBlueTeamSeatIdle = true
                }
            }
        } finally {
            _lock.unlock()
        }
        if (needRefreshRedTeamSeatIdle || needRefreshBlueTeamSeatIdle) {
            _seatsIdleStatusSubscribers.forEach { subscriber ->
                if (needRefreshRedTeamSeatIdle)
                    subscriber.onTeamSeatsIdleStatusChanged(1, _redTeamSeatsIdleStatus.idleWithoutLock, _redTeamSeatsIdleStatus.idleWithLock)
                if (needRefreshBlueTeamSeatIdle)
                    subscriber.onTeamSeatsIdleStatusChanged(2, _blueTeamSeatsIdleStatus.idleWithoutLock, _blueTeamSeatsIdleStatus.idleWithLock)
            }
        }
        if (isUpdateUser) {
            updateSelfStatus(refreshSelfTeam, isSelfInSeat, refreshSelfSeat)
            // The reason -1 marks a refresh coming from runaway fixing rather than from a room
            // member change.
            _memberRefreshedSubscribers.forEach { subscriber -> subscriber.onSeatsMemberRefreshed(-1) }
        }
    }

    fun refreshLockedSeats(lockedSeatNumbers: IntArray) {
        var refreshRedTeamSeatsIdleStatus = false
        var refreshBlueTeamSeatsIdleStatus = false
        _lock.lock()
        try {
            // Locked seat numbers are 1-based. For example, number 6 locks seatIndex 5, the first
            // blue seat. Seats not listed are unlocked.
            _allSeats.forEach { it.updateLockStatus(lockedSeatNumbers.find { number -> it.seatIndex + 1 == number } != null) }
            var redIdleWithoutLock = false
            var redIdleWithLock = false
            _redTeamSeats.forEach {
                if (it.user == null) {
                    if (!it.isLocked) {
                        redIdleWithoutLock = true
                        redIdleWithLock = true
                        return@forEach
                    }
                    redIdleWithLock = true
                }
            }
            var blueIdleWithoutLock = false
            var blueIdleWithLock = false
            _blueTeamSeats.forEach {
                if (it.user == null) {
                    if (!it.isLocked) {
                        blueIdleWithoutLock = true
                        blueIdleWithLock = true
                        return@forEach
                    }
                    blueIdleWithLock = true
                }
            }
            if (redIdleWithoutLock != _redTeamSeatsIdleStatus.idleWithoutLock || redIdleWithLock != _redTeamSeatsIdleStatus.idleWithLock) {
                _redTeamSeatsIdleStatus.idleWithoutLock = redIdleWithoutLock
                _redTeamSeatsIdleStatus.idleWithLock = redIdleWithLock
                refreshRedTeamSeatsIdleStatus = true
            }
            if (blueIdleWithoutLock != _blueTeamSeatsIdleStatus.idleWithoutLock || blueIdleWithLock != _blueTeamSeatsIdleStatus.idleWithLock) {
                _blueTeamSeatsIdleStatus.idleWithoutLock = blueIdleWithoutLock
                _blueTeamSeatsIdleStatus.idleWithLock = blueIdleWithLock
                refreshBlueTeamSeatsIdleStatus = true
            }
        } finally {
            _lock.unlock()
        }
        if (refreshRedTeamSeatsIdleStatus || refreshBlueTeamSeatsIdleStatus)
            _seatsIdleStatusSubscribers.forEach { subscriber ->
                if (refreshRedTeamSeatsIdleStatus) subscriber.onTeamSeatsIdleStatusChanged(1, _redTeamSeatsIdleStatus.idleWithoutLock, _redTeamSeatsIdleStatus.idleWithLock)
                if (refreshBlueTeamSeatsIdleStatus) subscriber.onTeamSeatsIdleStatusChanged(2, _blueTeamSeatsIdleStatus.idleWithoutLock, _blueTeamSeatsIdleStatus.idleWithLock)
            }
        // The lock-status event is sent on every call, even when the idle flags did not change.
        _memberRefreshedSubscribers.forEach { subscriber -> subscriber.onSeatsLockStatusRefreshed() }
    }

    fun processStartSing(gameProcessParams: SingerDuelGameProcessParams,
                         singingParams: CardProcessParams.Singing) {
        // Callers may arrive on the main thread; the work is re-posted to the worker thread and
        // runs again there with the same arguments. Detector creation and opening therefore never
        // happen on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            _workerThreadMessageSender.post({
                processStartSing(
                    gameProcessParams,
                    singingParams
                )
            }, 0)
        } else {
            _lock.lock()
            try {
                val folder = this._singingDetectFolder
                _gameProcessRecord.processParams.apply {
                    // The post can run after the game has moved on. The detector is opened only if
                    // the current process is still the same game and the same singing step, so a
                    // stale request does nothing.
                    if (isSameGameProcess(gameProcessParams) &&
                        playingProcessParams?.cardSettlementProcessObservable?.curProcessParams?.singing == singingParams) {
                        val detect = SingerDuelGameSingingDetect(
                            _scoreConfig,
                            folder,
                            gameProcessParams.roomId,
                            gameProcessParams.playId,
                            gameProcessParams.pipelineId,
                            singingParams.song.snippetId,
                            singingParams.song.midi
                        )
                        detect.open()
                        this@SingerDuelGameModule._singingDetect = detect
                        _listener?.onGameChangeVoiceMode(true, 0)
                    }
                }
            } finally {
                _lock.unlock()
            }
        }
    }

    fun processStopSing(isUserClicked: Boolean, detect: Boolean) {
        // Checked before re-posting so that a stop with nothing running costs no worker round
        // trip. The worker path reads the field again under the lock, because it may have changed
        // in between.
        if (_singingDetect == null) return
        if (Looper.myLooper() == Looper.getMainLooper()) {
            _workerThreadMessageSender.post({
                processStopSing(
                    isUserClicked,
                    detect
                )
            }, 0)
        } else {
            _lock.lock()
            try {
                // The field is read and cleared under the lock, so of two stops racing for one
                // detector only one closes it and decides what happens to its file.
                val singingDetect = this._singingDetect
                this@SingerDuelGameModule._singingDetect = null
                singingDetect?.apply {
                    close()
                    _listener?.onGameRestoreVoiceMode()
                    var deleteFile = true
                    _gameProcessRecord.processParams.apply {
                        // The recording is kept only when detection was asked for and the detector
                        // still belongs to the current pipeline and snippet. In every other case
                        // the file is deleted below.
                        if (detect) {
                            if (isSamePipeline(singingDetect.roomId, singingDetect.playId, singingDetect.pipelineId)) {
                                val singedSnippetEntity =
                                    playingProcessParams?.cardSettlementProcessObservable?.curProcessParams?.singing?.song
                                singedSnippetEntity?.apply {
                                    if (singedSnippetEntity.snippetId == singingDetect.snippetId) {
                                        singedSnippetEntity.updateDetectState(true)
                                        // From here the background task owns the file, so the
                                        // cleanup below must skip it.
                                        deleteFile = false
                                        // the recorded file is handed to a background task instead of being deleted
                                        Task(-1) { _, _, _ ->
                                            processStopSing(singingDetect)
                                        }.postToBackground()
                                    }
                                }
                            }
                        }
                    }
                    if (deleteFile) singingDetect.deleteFile()
                }
            } finally {
                _lock.unlock()
            }
        }
    }

}
