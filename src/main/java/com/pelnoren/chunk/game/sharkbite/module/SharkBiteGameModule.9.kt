package com.pelnoren.chunk.game.sharkbite.module

import android.os.Build
import android.os.Looper
import android.util.SparseBooleanArray
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.AbsGameModel
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteGameUserEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteLatestCardEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.entity.process.SharkBiteProcessParam
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameModuleInnerListener
import kotlin.concurrent.withLock

class SharkBiteGameModule @JvmOverloads constructor(gameRoom: GameRoom, private val _listener: SharkBiteGameModuleInnerListener? = null) :
    AbsGameModel(gameRoom, SharkBiteGameModuleHelper(SharkBiteTrackerRecover(gameRoom.roomId), { Build.VERSION.SDK_INT }, SharkBiteGameModuleHelper.GameSeatHelper(gameRoom), { it as? SharkModel }, SharkBiteGameModuleHelper.MessageHandlerFactory(), _listener), SharkMessageTypes.GameProcess.All) {

    private var _lastGameProcessMessageSeq = -1
    private var _lastGameProcessStartTimeMillis = -1L
    private var _lastGameProcessPlayId: String? = null
    private var _lastCardSettlementProcessMessageSeq = -1
    private var _lastCardSettlementProcessStartTimeMillis = -1L
    private var _lastCardSettlementProcessPlayId: String? = null
    private var _isAutoStartGame = false
    private var _autoStartGamePrepareTimeout = 0L
    /*************************** 本局信息 *****************************/
    private lateinit var _allSeats: Array<SharkBiteSeatEntity>
    private var _cardSettlementProcessSubscription: Subscription? = null

    fun clearSelectedHandCards() {
        // Selection state is changed on the worker thread; calls from the main thread are reposted
        // there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            _workerThreadMessageSender.postDelayed({ clearSelectedHandCards() }, 0)
        } else {
            innerClearSelectedHandCards()
        }
    }

    private fun forceNotifySelectHandCards() {
        val processParams = _gameProcessRecord.processParams
        _selfHandCardsSubscribers.forEach { subscriber ->
            subscriber.onSelfSelectedCardsChanged(processParams.gameProcess, processParams, _selfRecord.seat?.cards ?: _emptyHandCards, _selfRecord.selectingCards?.toTypedArray(), _selfRecord.selectingSeat)
        }
    }

    /**
     * 判断当前消息是否能够更新结算过程(处理消息顺序异常问题)
     */
    private fun isCardSettlementProcessAvailable(playId: String, msgSeq: Int, processStartTimeMillis: Long): Boolean {
        _cardSettlementProcessAvailableLock.withLock {
            // Accepts the message when it belongs to a different playId, carries a higher
            // sequence, or repeats the last sequence with a later start time; anything else is a
            // stale or reordered message and is dropped. Accepted values become the new high-water
            // mark, so with seq 5 recorded, seq 4 is rejected and seq 5 passes only with a larger
            // start time.
            return (playId != _lastCardSettlementProcessPlayId || msgSeq > _lastCardSettlementProcessMessageSeq || (msgSeq == _lastCardSettlementProcessMessageSeq && processStartTimeMillis > _lastCardSettlementProcessStartTimeMillis)).apply {
                if (this) {
                    _lastCardSettlementProcessPlayId = playId
                    _lastCardSettlementProcessMessageSeq = msgSeq
                    _lastCardSettlementProcessStartTimeMillis = processStartTimeMillis
                }
            }
        }
    }

    /**
     * 通知监听游戏进度的订阅者游戏进度已经切换为等待阶段
     */
    private fun changeGameProcessToWaiting(roomId: String, playId: String, msgSeq: Int, startTimeMillis: Long, modelMatrix: FloatArray) {
        // Stale or reordered waiting messages are ignored before any seat or model state changes.
        if (!isGameProcessAvailable(playId, msgSeq, startTimeMillis)) {
            return
        }
        _sharkModelModule.updateModelMatrix(modelMatrix, true)
        // Placeholder process for the waiting phase: no seat index, no time bounds and no playing
        // data.
        val processParam = SharkBiteProcessParam(roomId, playId, -1, 1, 0, -1L, -1L, -1L, null)
        changeGameProcess(true, processParam, null, null, null, isRoundStarting = false)
        var hasRunAwayUser = false
        var needCallSeatObsoletedCallback = false
        _allSeats.forEach { seat ->
            resetSeatStatus(seat).let {
                when (it) {
                    1 -> hasRunAwayUser = true
                    2 -> needCallSeatObsoletedCallback = true
                    else -> {
                        //do nothing
                    }
                }
            }
            updateSeatHandCards(processParam.gameProcess, true, seat, _emptyHandCards)
        }
        //回调(等待阶段)
        if (hasRunAwayUser) {
            _listener?.onClearedRunAwayUsers()
        } else if (needCallSeatObsoletedCallback) {
            _listener?.onSeatObsoleted()
        }
        updateSelfOutPlayerData(null)
        updateSelfSelectableTypeFilters(_anyCardUnselectableFilter)
        // The same callback is sent a second time after the self data and filters have been reset.
        if (hasRunAwayUser) {
            _listener?.onClearedRunAwayUsers()
        } else if (needCallSeatObsoletedCallback) {
            _listener?.onSeatObsoleted()
        }
    }

    /**
     * 通知监听游戏进度的订阅者游戏状态切换
     */
    private fun changeGameProcess(isInProcess: Boolean, curGameProcessParams: SharkBiteProcessParam, players: Array<SharkBiteGameUserEntity>?, processSeat: SharkBiteSeatEntity?, lastCard: SharkBiteLatestCardEntity?, @SharkBiteConfig.Direction direction: Int = 0, isRoundStarting: Boolean): Boolean {
        // A repeated process only refreshes seat status; subscribers are not renotified and the
        // method returns false.
        if (_gameProcessRecord.processParams.isSameGameProcess(curGameProcessParams)) {
            updateSeatStatus(curGameProcessParams.roundUserSeatIndex, players, isRoundStarting)
            return false
        }
        val previousGameProcessParams = _gameProcessRecord.processParams
        val previousPlayId = _gameProcessRecord.processParams.playId
        val playId = curGameProcessParams.playId
        if (previousPlayId != playId) {
            _playIdChangedSubscribers.forEach { subscriber ->
                subscriber.onGamePlayIdChanged(previousPlayId, playId)
            }
        }
        // The record is replaced before the timers and subscribers below run, so the delayed
        // round-start check compares against this new value.
        _gameProcessRecord.processParams = curGameProcessParams
        _gameProcessRecord.curProcessSeat = processSeat
        if (SharkBiteConfig.GameProcess.isWaiting(curGameProcessParams.gameProcess)) {
            _gameProcessRecord.gameStartedTimeMillis = -1
            // Processed-message history is kept per playId and dropped once the game goes back to
            // waiting, so the map does not keep every finished play.
            if (!previousPlayId.isNullOrEmpty()) {
                clearMessageProcessed(previousPlayId)
            }
        } else {
            // The start time is kept across process changes within a game and only reset to -1 in
            // the waiting phase.
            if (_gameProcessRecord.gameStartedTimeMillis == -1L) {
                _gameProcessRecord.gameStartedTimeMillis = SharkBiteConfig.Time.provideCurrentTimeMillis()
            }
            clearAutoStartTime()
            //播放音效
            if (curGameProcessParams.gameProcess == 2) {
                SharkBiteConfig.Resources.playEffect(15, false)
            }
            // onGameStarted fires only on the step out of the waiting phase, not on every later
            // process change.
            if (SharkBiteConfig.GameProcess.isWaiting(previousGameProcessParams.gameProcess)) {
                _workerThreadMessageSender.postDelayed({ _listener?.onGameStarted() }, 0)
            }
        }
        curGameProcessParams.let {
            //可能是结算，更新最后一张卡牌显示
            val playingParam = it.playingParam
            // Only a settlement process carrying this module's own observable drives the
            // countdown; the old subscription is always dropped before a new one is taken so only
            // one stays active.
            if (playingParam?.settlementProcessObservable == _cardSettlementProcessObservable) {
                _cardSettlementProcessObservable.init(_workerThreadMessageSender.looper(), playingParam.playingSeat, direction)
                _cardSettlementProcessSubscription?.unsubscribe()
                _cardSettlementProcessSubscription = null
                _cardSettlementProcessSubscription = _cardSettlementProcessObservable.subscribeCardSettlementProcessTimeCountdown(_cardSettlementProcessObserver)
            } else {
                _cardSettlementProcessObservable.release()
                _cardSettlementProcessSubscription?.unsubscribe()
                _cardSettlementProcessSubscription = null
                _cardSettlementProcessObserver.onCardSettlementTimeCountdownNotInitialed()
                updateLastCard(false, lastCard)
            }
            //开局
            if (it.roundStartParam != null) {
                // Extra 500 ms beyond finishTimeMillis; e.g. finish at 10000 with now 9000 gives
                // 1500 ms. During that delay no seat is marked as the round's current seat.
                val timeMillis = it.finishTimeMillis - SharkBiteConfig.Time.provideCurrentTimeMillis() + 500L
                if (timeMillis > 0L) {
                    updateSeatStatus(-1, players, isRoundStarting)
                    _workerThreadMessageSender.postDelayed({
                        (it == _gameProcessRecord.processParams).apply {
                            if (this) {
                                updateSeatStatus(it.roundUserSeatIndex, players, isRoundStarting)
                            }
                        }
                    }, timeMillis)
                } else {
                    updateSeatStatus(it.roundUserSeatIndex, players, isRoundStarting)
                }
            } else {
                updateSeatStatus(it.roundUserSeatIndex, players, isRoundStarting)
            }
            //进度倒计时
            var time = -1L
            var millis = -1L
            if (curGameProcessParams.processRemainMaxTimeMillis > 0) {
                millis = curGameProcessParams.processRemainMaxTimeMillis
                // Remaining time is clamped at 0 when finishTimeMillis is already past.
                time = (curGameProcessParams.finishTimeMillis - SharkBiteConfig.Time.provideCurrentTimeMillis()).coerceAtLeast(0)
                //发送倒计时消息(表现TimeCountDown同步)
                _workerThreadMessageSender.send(1, curGameProcessParams)
            }
            //数据表现
            _processSubscribers.forEach { subscriber ->
                subscriber.onGameProcessChanged(isInProcess, curGameProcessParams.gameProcess, curGameProcessParams, processSeat)
            }
            //倒计时表现
            _processTimeCountdownSubscribers.forEach { subscriber ->
                subscriber.onGameProcessTimeCountdownChanged(curGameProcessParams.gameProcess, curGameProcessParams, processSeat, time, millis)
            }
        }
        return true
    }

    fun processAutoStartGameSelfPrepareTimeoutChanged(prepareTimeout: Long) {
        // Only while auto-start is on, and only on a real change, is the countdown refreshed.
        if (_isAutoStartGame && _autoStartGamePrepareTimeout != prepareTimeout) {
            _autoStartGamePrepareTimeout = prepareTimeout
            refreshAutoStartTimeCountDown()
        }
    }

    private fun isMessageProcessed(playId: String, msgSeq: Int): Boolean {
        _messageProcessedLock.withLock {
            // Returns true only when this playId has already recorded msgSeq; on first sight the
            // sequence is stored and false is returned, so a second call with the same pair
            // reports it as processed.
            return _processedMessages[playId]?.let {
                it.get(msgSeq, false).apply {
                    if (!this) {
                        it.append(msgSeq, true)
                    }
                }
            } ?: false.apply {
                _processedMessages[playId] = SparseBooleanArray().apply {
                    append(msgSeq, true)
                }
            }
        }
    }

    private fun clearMessageProcessed(playId: String) {
        _messageProcessedLock.withLock {
            _processedMessages.remove(playId)
        }
    }

    private fun isGameProcessAvailable(playId: String, msgSeq: Int, processStartTimeMillis: Long): Boolean {
        val previousPlayId = _lastGameProcessPlayId
        var playIdChanged = false
        return _gameProcessAvailableLock.withLock {
            (playId != _lastGameProcessPlayId || msgSeq > _lastGameProcessMessageSeq || (msgSeq == _lastGameProcessMessageSeq && processStartTimeMillis > _lastGameProcessStartTimeMillis)).apply {
                if (this) {
                    // Captured inside the lock but notified after it, so subscribers run without
                    // holding _gameProcessAvailableLock.
                    playIdChanged = playId != _lastGameProcessPlayId
                    _lastGameProcessPlayId = playId
                    _lastGameProcessMessageSeq = msgSeq
                    _lastGameProcessStartTimeMillis = processStartTimeMillis
                }
            }
        }.apply {
            if (this && playIdChanged) {
                _playIdChangedSubscribers.forEach { subscriber ->
                    subscriber.onGamePlayIdChanged(previousPlayId, playId)
                }
            }
        }
    }

    fun isHandCardsPlayable(cards: Array<SharkBiteCard>): Boolean {
        // With no filter every card is playable; with a filter all cards must match, and an empty
        // array passes.
        return _selfRecord.selectableHandCardsTypeFilter?.let { filters ->
            for (card in cards) {
                if (!filters.contains(card.type())) {
                    return false
                }
            }
            true
        } ?: true
    }

    fun isHandCardPlayable(cards: SharkBiteCard): Boolean {
        return _selfRecord.selectableHandCardsTypeFilter?.contains(cards.type()) ?: true
    }

    fun processHandCardClicked(card: SharkBiteCard) {
        // Clicks from the main thread are handed to the worker thread so selection runs in one
        // place.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            _workerThreadMessageSender.postDelayed({ processHandCardClicked(card) }, 0)
        } else {
            innerSelectHandCard(card)
        }
    }

    /**
     * 更新最后一张卡牌(卡牌表现)
     */
    private fun updateLastCard(isCardPlaying: Boolean, lastCard: SharkBiteLatestCardEntity?) {
        val oldLastCard = _gameProcessRecord.lastCard
        // Subscribers are told only when the card id or neverCardId differs from the stored last
        // card.
        if (oldLastCard?.card?.cardId != lastCard?.card?.cardId || oldLastCard?.neverCardId != lastCard?.neverCardId) {
            _gameProcessRecord.lastCard = lastCard
            if (!isCardPlaying) {
                provideLastCard()?.let { playedCard ->
                    _otherProcessSubscribers.forEach { subscriber ->
                        subscriber.onCardPlayedOutOfGameProcessTime(playedCard)
                    }
                }
            }
        }
    }

    private fun updateSeatHandCards(@SharkBiteConfig.GameProcess process: Int, players: Array<SharkBiteGameUserEntity>?, inProcessSeatIndices: IntArray?, excludeSeatIndices: IntArray? = null) {
        // Null or empty player lists leave hand cards untouched.
        if (players.isNullOrEmpty()) {
            return
        }
        players.forEach { newPlayer ->
            if (excludeSeatIndices?.isNotEmpty() != true || !excludeSeatIndices.contains(newPlayer.seatIndex)) {
                val seatIndex = newPlayer.seatIndex
                for (index in _allSeats.indices) {
                    if (_allSeats[index].seatIndex == seatIndex) {
                        // Players without cards get the shared empty hand; a seat index not found
                        // in _allSeats is ignored.
                        updateSeatHandCards(process, inProcessSeatIndices?.contains(newPlayer.seatIndex) == true, _allSeats[index], newPlayer.cards ?: _emptyHandCards)
                        break
                    }
                }
            }
        }
    }
}
