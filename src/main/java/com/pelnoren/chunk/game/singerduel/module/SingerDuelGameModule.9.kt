package com.pelnoren.chunk.game.singerduel.module

import android.os.Looper
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.AbsGameModel
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.console.SingerDuelGameConsole
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGamePlayerEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams
import kotlin.concurrent.withLock

// This file is an excerpt of the SingerDuelGameModule class. It holds the part that handles
// hand card selection and target seat clicks, game and card settlement process gating,
// seat and self status updates, and the subscriber notifications that follow them.
// Members declared in the other parts that this excerpt uses:
//   private val _lock: ReentrantLock
//   private val _gameProcessAvailableLock: ReentrantLock
//   private val _cardSettlementProcessAvailableLock: ReentrantLock
//   private val _processTimeCountdownSubscribers: LinkedBlockingQueue<SingerDuelGameProcessTimeCountdownSubscriber>
//   private val _selfIdentitySubscribers: LinkedBlockingQueue<SingerDuelSelfIdentitySubscriber>
//   private val _selfHandCardsSubscribers: LinkedBlockingQueue<SingerDuelSelfHandCardsSubscriber>
//   private val _workerThreadMessageSender: MessageSender
//   private val _emptyHandCards: Array<SingerDuelCard>
//   private val _anyCardUnselectableFilter: IntArray
//   private val _selfRecord: SelfStatusRecord
//   private val _gameProcessRecord: GameProcessRecord
//   fun processAutoStartGameSelfPrepareTimeoutChanged(prepareTimeout: Long)
//   private fun innerSelectHandCard(card: SingerDuelCard)
//   private fun innerClearSelectedHandCards()
//   private fun isMessageAvailable(seq: Int): Boolean
//   companion object
//   private class SelfStatusRecord
//   private class GameProcessRecord
class SingerDuelGameModule private constructor(
        async: Boolean,
        consoles: Array<out Class<out IModuleConsole>>
): AbsGameModel(async, consoles) {

    private var _lastGameProcessPlayId: String? = null
    private var _lastGameProcessMessageSeq: Int = -1
    private var _lastGameProcessStartTimeMillis: Long = -1

    private var _lastCardSettlementProcessPlayId: String? = null
    private var _lastCardSettlementProcessMessageSeq: Int = -1
    private var _lastCardSettlementProcessStartTimeMillis: Long = -1

    private val _selfUserId: Int
    private val _redTeamSeats: Array<SingerDuelSeatEntity>
    private val _blueTeamSeats: Array<SingerDuelSeatEntity>
    private val _allSeats: Array<SingerDuelSeatEntity>

    fun isHandCardsPlayable(cards: Array<SingerDuelCard>): Boolean {
        val filters = _selfRecord.selectableHandCardsTypeFilter
        if (filters != null) {
            cards.forEach {
                // A null filter means every card is playable; otherwise one card with a type
                // outside the filter makes the whole set unplayable, and an empty array passes.
                if (!filters.contains(it.type())) {
                    return false
                }
            }
        }
        return true
    }

    fun isHandCardPlayable(cards: SingerDuelCard): Boolean {
        val filters = _selfRecord.selectableHandCardsTypeFilter
        // Null filter means any single card is playable.
        return filters?.contains(cards.type()) ?: true
    }

    fun processHandCardClicked(card: SingerDuelCard) {
        // Work is reposted to the worker thread when called on the main thread; the method then
        // re-enters itself there, so the selection logic always runs off the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            _workerThreadMessageSender.p(Runnable {
                processHandCardClicked(card)
            }, 0L)
            return
        }
        innerSelectHandCard(card)
    }

    fun processCardTargetSeatClicked(seatIndex: Int, callback: SingerDuelGameConsole.TargetSeatClickResultCallback?) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            _workerThreadMessageSender.p(Runnable {
                processCardTargetSeatClicked(seatIndex, callback)
            }, 0L)
            return
        }
        var isSeatSelectChanged = false
        var curProcessParams: SingerDuelGameProcessParams? = null
        var updateShouldHandCards: Array<SingerDuelCard>? = null
        var updateHandCards: Array<SingerDuelCard>? = null
        var updateSelectingSeat: SingerDuelSeatEntity? = null
        _lock.withLock {
            curProcessParams = _gameProcessRecord.processParams
            // Target seats can only be picked in game process 4; outside it the click changes
            // nothing and throws only in DEBUG.
            if (curProcessParams!!.gameProcess == 4) {
                val curProcessSeat = _gameProcessRecord.curProcessSeat
                val cardSettlementProcessObservable = _gameProcessRecord.processParams.playingProcessParams?.cardSettlementProcessObservable
                if (cardSettlementProcessObservable == null) {
                    if (SingerDuelConfig.DEBUG) {
                        throw IllegalStateException("click card in playing process, but without process params!")
                    }
                } else {
                    // Self may pick a target either while its own seat is settling (settlement
                    // step 0) or while it is the singing seat (settlement step 4).
                    val isSelfSettlement =
                        (cardSettlementProcessObservable.curProcess == 0 && curProcessSeat?.user?.userId == _selfUserId)
                    val isSelfSing = (cardSettlementProcessObservable.curProcess == 4 &&
                                cardSettlementProcessObservable.curProcessParams.singing?.singingSeat?.user?.userId == _selfUserId)
                    if (isSelfSettlement || isSelfSing) {
                        updateShouldHandCards = _selfRecord.seat?.cards ?: _emptyHandCards
                        updateHandCards = _selfRecord.selectingCards?.toTypedArray()
                        // A target is only meaningful with exactly one selected card that is
                        // directional; any other selection leaves the seat unchanged.
                        if (updateHandCards?.size == 1 && updateHandCards!![0].isDirectionalType()) {
                            // 根据己方队伍确定可选的目标座位
                            val curSelectTargetSeats = when (_selfRecord.team) {
                                // Team 1 targets blue seats and team 2 red seats; any other team
                                // value may target every seat.
                                1 -> _blueTeamSeats
                                2 -> _redTeamSeats
                                else -> _redTeamSeats + _blueTeamSeats
                            }
                            if (curSelectTargetSeats.isNotEmpty()) {
                                for (targetSeat in curSelectTargetSeats) {
                                    if (targetSeat.seatIndex == seatIndex) {
                                        updateSelectingSeat = targetSeat
                                        break
                                    }
                                }
                            }
                            if (updateSelectingSeat != null) {
                                // Compared by seat index so clicking the already selected seat
                                // raises no notification.
                                if (_selfRecord.selectingSeat?.seatIndex != updateSelectingSeat!!.seatIndex) {
                                    isSeatSelectChanged = true
                                }
                                _selfRecord.selectingSeat = updateSelectingSeat
                            } else if (SingerDuelConfig.DEBUG) {
                                throw IllegalStateException("select card target user with unavailable seat index!")
                            }
                        } else if (SingerDuelConfig.DEBUG) {
                            throw IllegalStateException("select card target user with 0 or more than 1 selected card or not A DirectionalType card!")
                        }
                    } else {
                        if (SingerDuelConfig.DEBUG) {
                            throw IllegalStateException("select card target user in other seat playing process or out waiting play card settlement process!")
                        }
                        updateSelectingSeat = null
                    }
                }
            } else {
                if (SingerDuelConfig.DEBUG) {
                    throw IllegalStateException("select card target user out of playing process!")
                }
                updateSelectingSeat = null
            }
        }
        // Subscribers and the callback run outside _lock, using values captured inside it, so
        // listeners never run while the lock is held.
        if (isSeatSelectChanged) {
            _selfHandCardsSubscribers.forEach {
                it.onSelfSelectedCardsChanged(curProcessParams!!.gameProcess, curProcessParams!!, updateShouldHandCards ?: _emptyHandCards,
                    updateHandCards, updateSelectingSeat)
            }
            callback?.onSelectedSeatChanged(updateSelectingSeat)
        }
    }

    fun clearSelectedHandCards() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            _workerThreadMessageSender.p(Runnable {
                clearSelectedHandCards()
            }, 0L)
            return
        }
        innerClearSelectedHandCards()
    }

    internal fun processGameProcessTimeCountdownInterval(gameProcessParams: SingerDuelGameProcessParams) {
        // Equality against the current params drops ticks scheduled for a process that has since
        // been replaced, which also stops that old countdown chain.
        if (_gameProcessRecord.processParams == gameProcessParams) {
            val currentTimeMillis = SingerDuelConfig.Time.provideCurrentTimeMillis()
            val startTimeMillis = _gameProcessRecord.processParams.startTimeMillis
            val finishTimeMillis = _gameProcessRecord.processParams.finishTimeMillis
            // Clamped at zero so a late tick reports 0 rather than a negative remainder; e.g.
            // finish 10000, now 10120 gives 0.
            val countdownTimeMillis = (finishTimeMillis - currentTimeMillis).coerceAtLeast(0)
            _processTimeCountdownSubscribers.forEach {
                it.onGameProcessTimeCountdownChanged(_gameProcessRecord.processParams.gameProcess, _gameProcessRecord.processParams, _gameProcessRecord.curProcessSeat,
                    countdownTimeMillis, finishTimeMillis - startTimeMillis)
            }
            // 如果还有倒计时，则继续刷新
            if (countdownTimeMillis > 0) {
                // Reschedules itself at most every 40 ms, or sooner when less remains; e.g. 25 ms
                // left schedules in 25 ms, so the final tick lands on zero and the chain ends.
                _workerThreadMessageSender.sd(1, gameProcessParams, countdownTimeMillis.coerceAtMost(40))
            }
        }
    }

    private fun isMessageAvailable(game: SingerDuelGameEntity): Boolean {
        return isMessageAvailable(game.msgSeq)
    }

    private fun isGameProcessAvailable(playId: String?, msgSeq: Int, processStartTimeMillis: Long): Boolean {
        _gameProcessAvailableLock.withLock {
            if (playId == _lastGameProcessPlayId) {
                // Rejects a stale or repeated process message for the same play: an older seq, or
                // the same seq with a start time no later than the last accepted one. A new playId
                // always passes and resets the baseline, so seq numbers restart per play.
                if (msgSeq < _lastGameProcessMessageSeq || (msgSeq == _lastGameProcessMessageSeq && processStartTimeMillis <= _lastGameProcessStartTimeMillis)) {
                    return false
                }
            }
            // Only reached when the message is accepted; the three fields are written together
            // under the lock so later checks compare against one consistent triple.
            _lastGameProcessPlayId = playId
            _lastGameProcessMessageSeq = msgSeq
            _lastGameProcessStartTimeMillis = processStartTimeMillis
            return true
        }
    }

    private fun isGameProcess(playId: String?, msgSeq: Int, processStartTimeMillis: Long): Boolean {
        _gameProcessAvailableLock.withLock {
            // Exact match against the last accepted triple; true only for the process most
            // recently let through by isGameProcessAvailable.
            return playId == _lastGameProcessPlayId && msgSeq == _lastGameProcessMessageSeq && processStartTimeMillis == _lastGameProcessStartTimeMillis
        }
    }

    private fun isCardSettlementProcessAvailable(playId: String?, msgSeq: Int, processStartTimeMillis: Long): Boolean {
        _cardSettlementProcessAvailableLock.withLock {
            if (playId == _lastCardSettlementProcessPlayId) {
                // Same ordering rule as the game process gate, kept on its own lock and fields so
                // card settlement messages never block or reset game process messages.
                if (msgSeq < _lastCardSettlementProcessMessageSeq || (msgSeq == _lastCardSettlementProcessMessageSeq && processStartTimeMillis <= _lastCardSettlementProcessStartTimeMillis)) {
                    return false
                }
            }
            _lastCardSettlementProcessMessageSeq = msgSeq
            _lastCardSettlementProcessPlayId = playId
            _lastCardSettlementProcessStartTimeMillis = processStartTimeMillis
            return true
        }
    }

    private fun findSeatWithSeatIndex(seatIndex: Int): SingerDuelSeatEntity? {
        _allSeats.forEach {
            if (it.seatIndex == seatIndex) {
                return it
            }
        }
        return null
    }

    /**
     * 队伍座位状态同步
     */
    private fun updateSeatStatus(@SingerDuelConfig.GameProcess process: Int, roundUserSeatIndex: Int, isInProcessSeatIndices: IntArray?, players: Array<SingerDuelGamePlayerEntity>?) {
        if (players?.isNotEmpty() == true) {
            players.forEach { player ->
                for (seat in _allSeats) {
                    if (seat.seatIndex == player.seatIndex) {
                        updateSeatStatus(process, roundUserSeatIndex == player.seatIndex, isInProcessSeatIndices?.contains(player.seatIndex) ?: false, player, seat)
                        break
                    }
                }
            }
        }
    }

    /**
     * 座位user的状态同步以及自身出局状态同步
     */
    private fun updateSeatStatus(@SingerDuelConfig.GameProcess process: Int, isPlaying: Boolean, isInProcess: Boolean, player: SingerDuelGamePlayerEntity, seat: SingerDuelSeatEntity) {
        if (seat.seatIndex == player.seatIndex) {
            // 更新玩家游戏内数据
            seat.updatePlaying(isPlaying)
            seat.updateGameProcess(process)
            seat.updateHPPoint(player.hp, player.hpTotal, isInProcess)
            val isDieout = player.isDieout()
            // Seat game state: 2 when the player is knocked out, 1 when hp reached zero during
            // process 6 while in process, otherwise 0.
            val seatGameState = if (isDieout == 1) 2 else if (player.hp == 0 && process == 6 && isInProcess) 1 else 0
            if (_selfRecord.seat?.seatIndex == seat.seatIndex) {
                // 自己的座位出局状态变化时，同步自身出局状态
                val prevObsoleted = seat.isObsoleted
                seat.updateSeatGameState(seatGameState)
                val curObsoleted = seat.isObsoleted
                if (prevObsoleted != curObsoleted) {
                    updateSelfObsoletedState(curObsoleted)
                }
            } else {
                seat.updateSeatGameState(seatGameState)
            }
        }
    }

    private fun resetSeatStatus(seat: SingerDuelSeatEntity): Boolean {
        // 清理玩家游戏内数据
        seat.updateGameProcess(0)
        seat.updateShuffleStatus(0)
        seat.updateHPPoint(0, 0, false)
        seat.updatePlaying(false)
        // The user is detached from the seat only when no longer seated; process data is cleared
        // either way. The return value tells the caller the seat was emptied.
        val isRemove = seat.isUserNotInSeat
        if (isRemove) {
            // 清理座位玩家数据
            seat.updateUser(null)
            seat.updateSeatUserState(0)
        }
        if (_selfRecord.seat?.seatIndex == seat.seatIndex) {
            // 自己的座位出局状态变化时，同步自身出局状态
            val prevObsoleted = seat.isObsoleted
            seat.updateSeatGameState(0)
            val curObsoleted = seat.isObsoleted
            if (prevObsoleted != curObsoleted) {
                updateSelfObsoletedState(curObsoleted)
            }
        } else {
            seat.updateSeatGameState(0)
        }
        return isRemove
    }

    /**
     * 修改当前玩家座位索引
     * @param team Int
     * @param isInSeat Boolean
     * @param selfSeat SingerDuelSeatEntity?
     */
    private fun updateSelfStatus(@SingerDuelConfig.Team team: Int, isInSeat: Boolean, selfSeat: SingerDuelSeatEntity?) {
        var isSeatChanged = false
        var isIdentityChanged = false
        var isEliminatedChanged = false

        val prevTeam = _selfRecord.team
        val curTeam = team
        val prevIsInSeat = _selfRecord.isInSeat
        val curIsInSeat = isInSeat
        val prevSeat = _selfRecord.seat
        val curSeat = selfSeat
        val curIsEliminated = selfSeat?.isObsoleted ?: false

        // Quick check before taking _lock; the fields are compared again inside the lock so only
        // real changes set the flags.
        if (prevTeam != team || prevIsInSeat != isInSeat || prevSeat != selfSeat) {
            _lock.withLock {
                // Team and in-seat flag are treated as one identity; a change to either clears
                // selected cards and notifies identity subscribers once.
                if (!(_selfRecord.team == team && _selfRecord.isInSeat == isInSeat)) {
                    _selfRecord.team = curTeam
                    _selfRecord.isInSeat = curIsInSeat
                    isIdentityChanged = true
                }
                // Seat change is judged by index, so a new seat object at the same index is not
                // treated as a change and is not stored.
                if (_selfRecord.seat?.seatIndex != curSeat?.seatIndex) {
                    _selfRecord.seat = curSeat
                    isSeatChanged = true
                }
                if (_selfRecord.isObsoleted != curIsEliminated) {
                    _selfRecord.isObsoleted = curIsEliminated
                    isEliminatedChanged = true
                }
            }
        }

        if (isIdentityChanged) {
            innerClearSelectedHandCards()
            _selfIdentitySubscribers.forEach {
                it.onSelfIdentityChanged(_selfRecord.team, _selfRecord.isInSeat, _selfRecord.seat)
            }
            // Leaving the seat cancels the self prepare timeout, passed as -1.
            if (!isInSeat) {
                processAutoStartGameSelfPrepareTimeoutChanged(-1)
            }
            // 身份变化后，如果当前流程过滤类型与self过滤类型不同，则刷新过滤
            if (_selfRecord.processSelectableHandCardsTypeFilter != _selfRecord.selectableHandCardsTypeFilter) {
                _selfRecord.selectableHandCardsTypeFilter = _selfRecord.processSelectableHandCardsTypeFilter
                _selfHandCardsSubscribers.forEach {
                    it.onHandCardsSelectableTypeFiltersChanged(_selfRecord.selectableHandCardsTypeFilter)
                }
            }
        }
        if (isSeatChanged) {
            // Avoids a second identity notification when the identity change already reported the
            // new seat.
            if (!isIdentityChanged) {
                _selfIdentitySubscribers.forEach {
                    it.onSelfIdentityChanged(_selfRecord.team, _selfRecord.isInSeat, _selfRecord.seat)
                }
            }
            // 如果当前座位信息发生了变化，则刷新手牌信息
            val curProcessParams = _gameProcessRecord.processParams
            _selfHandCardsSubscribers.forEach {
                // Hand cards come from the new seat, or an empty set when self has no seat.
                it.onHandCardsSynced(curProcessParams.gameProcess, _selfRecord.seat?.cards ?: _emptyHandCards)
            }
        }
        if (isEliminatedChanged) {
            _selfIdentitySubscribers.forEach {
                it.onSelfSeatEliminatedStatusChanged(_selfRecord.team, _selfRecord.isInSeat, _selfRecord.isObsoleted)
            }
            // 出局状态下，清空选择
            if (_selfRecord.isObsoleted) {
                innerClearSelectedHandCards()
            }
        }
    }

    /**
     * 出局时, 取消已选手牌和已选目标座位.
     * @param isObsoleted Boolean
     */
    private fun updateSelfObsoletedState(isObsoleted: Boolean) {
        // Guarded so the notification and the clearing of selected cards happen only on an actual
        // change.
        if (_selfRecord.isObsoleted != isObsoleted) {
            _selfRecord.isObsoleted = isObsoleted
            _selfIdentitySubscribers.forEach {
                it.onSelfSeatEliminatedStatusChanged(_selfRecord.team, _selfRecord.isInSeat, _selfRecord.isObsoleted)
            }
            if (_selfRecord.isObsoleted) {
                innerClearSelectedHandCards()
            }
        }
    }

    private fun updateSelfSelectableTypeFilters(selectableFilter: IntArray?) {
        _selfRecord.processSelectableHandCardsTypeFilter = selectableFilter
        // An eliminated self seat gets the filter that makes every card unselectable; the process
        // filter is still stored so it can be restored later.
        _selfRecord.selectableHandCardsTypeFilter = (_selfRecord.seat?.isObsoleted ?: false).let {
            if (it) _anyCardUnselectableFilter else selectableFilter
        }
        _selfHandCardsSubscribers.forEach {
            it.onHandCardsSelectableTypeFiltersChanged(_selfRecord.selectableHandCardsTypeFilter)
        }
    }

}
