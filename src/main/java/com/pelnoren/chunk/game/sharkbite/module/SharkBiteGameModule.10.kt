package com.pelnoren.chunk.game.sharkbite.module

import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomIdentity
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.AbsGameModel
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteDiagnosticEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteGameBaseEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.entity.process.SharkBiteProcessParam
import com.pelnoren.chunk.game.sharkbite.message.SharkBitePlayerOutMessage
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteSnatchSyncMessage
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import java.util.concurrent.LinkedBlockingQueue

/**
 * Hand-card, card-selection, auto-start countdown and seat queries for one SharkBite game. State
 * shared with message handlers is read under _lock.
 */
class SharkBiteGameModule : AbsGameModel() {

    /**
     * 座位上玩家的手牌发生了变化
     * [process] 当前游戏流程
     * [isInProcess] 是否在游戏过程中
     */
    private fun updateSeatHandCards(@SharkBiteConfig.GameProcess process: Int, isInProcess: Boolean, seat: SharkBiteSeatEntity, curCards: Array<SharkBiteCard>) {
        // The previous hand is captured before refreshCards so that subscribers receive both the
        // old hand and the new one.
        val preHandCards = seat.cards

        // Working copy of the new hand. Every card matched to a previous card is removed from it,
        // so what is left is exactly the added cards.
        val tempCurHandCards = ArrayList<SharkBiteCard>()
        tempCurHandCards.addAll(curCards)

        val add = ArrayList<SharkBiteCard>()
        val reduce = ArrayList<SharkBiteCard>()

        var exist = false
        // Cards are matched by id() one for one, so duplicates count separately. Previous [a, a,
        // b] against new [a, c] gives reduce = [a, b] and add = [c].
        for (preCard in preHandCards) {
            exist = false
            val tempCurIterator = tempCurHandCards.iterator()
            var tempCurCard: SharkBiteCard
            while (tempCurIterator.hasNext()) {
                tempCurCard = tempCurIterator.next();
                if (tempCurCard.id() == preCard.id()) {
                    exist = true
                    tempCurIterator.remove()
                    break
                }
            }
            if (!exist) {
                reduce.add(preCard)
            }
        }

        // Only cards with no previous match remain in the working copy. With an empty previous
        // hand, every new card counts as added.
        add.addAll(tempCurHandCards)

        // When the ids are the same on both sides, nothing is refreshed and no subscriber is
        // notified, even if the card order differs.
        if (add.isNotEmpty() || reduce.isNotEmpty()) {
            // 更新玩家手牌
            seat.refreshCards(curCards)
            val selfRecord = seat.user?.userId == _selfUserId
            // Outside the game process the whole hand is resynced, with no added or removed
            // detail.
            if (!isInProcess) {
                if (selfRecord) {
                    for (subscriber in _selfHandCardsSubscribers) {
                        subscriber.onHandCardsSynced(process, curCards)
                    }
                } else {
                    for (subscriber in _othersHandCardsSubscribers) {
                        subscriber.onHandCardsSynced(process, seat, curCards)
                    }
                }
            } else {// 游戏过程中，手牌变化
                // A pure addition, such as a draw or a swap, carries the swap parameters. A pure
                // removal also carries the playing parameters, and so does a mixed change.
                if (add.isNotEmpty() && reduce.isEmpty()) {
                    // 添加牌 新的数组
                    val newCards = add.toTypedArray()
                    if (selfRecord) {
                        for (subscriber in _selfHandCardsSubscribers) {
                            subscriber.onHandCardsAppended(process, _selfRecord.isInSeat(), seat, preHandCards, curCards, newCards, _cardSettlementProcessObservable.curProcessParams.swapCardParam)
                        }
                    } else {
                        for (subscriber in _othersHandCardsSubscribers) {
                            subscriber.onHandCardsAppended(process, seat, preHandCards, curCards, newCards, _cardSettlementProcessObservable.curProcessParams.swapCardParam)
                        }
                    }
                } else if (add.isEmpty()) {
                    // 移除手牌 移除的数组
                    val oldCards = reduce.toTypedArray()
                    if (selfRecord) {
                        for (subscriber in _selfHandCardsSubscribers) {
                            subscriber.onHandCardsRemoved(process, _selfRecord.isInSeat(), seat, preHandCards, curCards, oldCards, _cardSettlementProcessObservable.curProcessParams.playingCardParam, _cardSettlementProcessObservable.curProcessParams.swapCardParam)
                        }
                    } else {
                        for (subscriber in _othersHandCardsSubscribers) {
                            subscriber.onHandCardsRemoved(process, seat, preHandCards, curCards, oldCards, _cardSettlementProcessObservable.curProcessParams.playingCardParam, _cardSettlementProcessObservable.curProcessParams.swapCardParam)
                        }
                    }
                } else {
                    // 移除添加新的手牌 移除和添加数组
                    val newCards = add.toTypedArray()
                    val oldCards = reduce.toTypedArray()
                    if (selfRecord) {
                        for (subscriber in _selfHandCardsSubscribers) {
                            subscriber.onHandCardsRemovedAndAppended(process, _selfRecord.isInSeat(), seat, preHandCards, curCards, newCards, oldCards, _cardSettlementProcessObservable.curProcessParams.playingCardParam, _cardSettlementProcessObservable.curProcessParams.swapCardParam)
                        }
                    } else {
                        for (subscriber in _othersHandCardsSubscribers) {
                            subscriber.onHandCardsRemovedAndAppended(process, seat, preHandCards, curCards, newCards, oldCards, _cardSettlementProcessObservable.curProcessParams.playingCardParam, _cardSettlementProcessObservable.curProcessParams.swapCardParam)
                        }
                    }
                }
            }
            // If any removed card is still selected, the whole selection is cleared so that no
            // removed card stays selected. This only happens for the own seat.
            if (selfRecord && reduce.isNotEmpty()) {
                val oldCards = reduce.toTypedArray()
                val selectedCards = _selfRecord.selectingCards
                if (!selectedCards.isNullOrEmpty()) {
                    var clear = false
                    for (selectedCard in selectedCards) {
                        for (removeCard in oldCards) {
                            if (selectedCard.id() == removeCard.id()) {
                                clear = true
                                break
                            }
                        }
                        if (clear) {
                            break
                        }
                    }
                    if (clear) {
                        clearSelectedHandCards()// 清空选定手牌
                    }
                }
            }
        }
    }

    /**
     * Toggles one card in the own selection. This only happens while seated and not obsoleted.
     */
    private fun innerSelectHandCard(card: SharkBiteCard) {
        if (_selfRecord.isInSeat() && !_selfRecord.isObsoleted()) {
            var selectedCards: Array<SharkBiteCard>? = null

            var handCardsUpdate = false
            lateinit var processParams: SharkBiteProcessParam
            var selfHandCards: Array<SharkBiteCard>? = null
            // The hand check, the selection change and the clearing of the selected seat happen
            // together under _lock. Subscribers are notified after unlock.
            _lock.lock()
            try {
                processParams = _gameProcessRecord.processParams
                selfHandCards = _selfRecord.seat?.cards
                handCardsUpdate = hasHandCard(card.id(), selfHandCards)
                // A card that is not in the current hand is not selected. Subscribers get a full
                // resync instead, with an empty array standing in for a null hand.
                if (handCardsUpdate) {
                    selectedCards = innerSelectSingleHandCardInLock(card)
                    _selfRecord.selectingSeat = null
                }
            } finally {
                _lock.unlock()
            }

            if (handCardsUpdate) {
                SharkBiteConfig.Resources.playEffect(2, false)
                for (subscriber in _selfHandCardsSubscribers) {
                    subscriber.onSelfSelectedCardsChanged(processParams.gameProcess, processParams, selfHandCards
                            ?: _emptyHandCards, selectedCards, _selfRecord.selectingSeat)
                }
            } else {
                for (subscriber in _selfHandCardsSubscribers) {
                    subscriber.onHandCardsSynced(processParams.gameProcess, selfHandCards
                            ?: _emptyHandCards)
                }
            }
        }
    }

    private fun hasHandCard(id: Int, handCards: Array<SharkBiteCard>?): Boolean {
        if (handCards == null) {
            return false
        }
        for (handCard in handCards) {
            if (handCard.id() == id) {
                return true
            }
        }
        return false
    }

    /**
     * Call this only while holding _lock. The selection holds at most one card. Selecting the same
     * card again deselects it and returns null. Selecting a different card replaces the current
     * one.
     */
    private fun innerSelectSingleHandCardInLock(card: SharkBiteCard): Array<SharkBiteCard>? {
        var selectedCards = _selfRecord.selectingCards
        if (selectedCards != null) {
            var cardInHandExisted = false
            var selectedIterator = selectedCards.iterator()
            var selectedCard: SharkBiteCard
            while (selectedIterator.hasNext()) {
                selectedCard = selectedIterator.next()
                if (selectedCard.id() == card.id()) {
                    cardInHandExisted = true
                    // The matched card is removed first, but when it was the only card, the queue
                    // is dropped entirely in the next branch, leaving selectingCards null.
                    selectedIterator.remove()
                    break
                }
            }
            if (!cardInHandExisted) {
                // Clearing before the offer keeps the selection to a single card.
                selectedCards.clear()
                selectedCards.offer(card)
                return arrayOf(card)
            } else {
                _selfRecord.selectingCards = null
                return null
            }
        } else {
            selectedCards = LinkedBlockingQueue()
            selectedCards.offer(card)
            _selfRecord.selectingCards = selectedCards
            return arrayOf(card)
        }
    }

    private val _selfUserId: Int
    /**
     * 执行当前用户身份发生变化
     * @param identity
     */
    fun onSelfIdentityChanged(@VoiceChatRoomIdentity identity: Int) {
        /**
         * 清空自动开始相关的属性
         */
        if (identity != 1) {// 清空自动开始游戏的时间
            _lastUpdateTime = -1L
            _autoStartTime = -1L
            _autoStartGamePrepareTimeout = -1L
            refreshAutoStartTimeCountDown()
        }
    }

    private var _lastUpdateTime = 0L

    private var _autoStartTime: Long = 0
    // 自动开始游戏的系统时间

    fun onReceivedAutoStartMessage(lastUpdateTime: Long, autoStartTime: Long) {
        // Messages whose lastUpdateTime is not newer are ignored, so stale or repeated messages
        // cannot move the start time back. The countdown is refreshed only when the start time
        // actually changes.
        if (lastUpdateTime > _lastUpdateTime) {
            _lastUpdateTime = lastUpdateTime
            if (_autoStartTime != autoStartTime) {
                _autoStartTime = autoStartTime;
                refreshAutoStartTimeCountDown()
            }
        }
    }

    private var _autoStartGamePrepareTimeout = 0L
    // 游戏准备等待的超时时间

    fun refreshAutoStartTimeCountDown() {
        var autoStartTime = 0L
        // Auto-start applies only in process 0 or 1. In any other process, message 2 is removed
        // and subscribers get -1.
        if (_gameProcessRecord.processParams.gameProcess == 0 || _gameProcessRecord.processParams.gameProcess == 1) {
            // A positive prepare timeout takes priority over the auto-start time that the server
            // broadcasts.
            if (_autoStartGamePrepareTimeout > 0) {// 开启游戏准备的超时时间
                autoStartTime = _autoStartGamePrepareTimeout
            } else {
                autoStartTime = _autoStartTime
            }
            // The check is strictly below -1, so the reset value -1 itself takes the countdown
            // branch. Its countdown is negative and clamps to 0.
            if (autoStartTime < -1) {// 不自动开启游戏
                _workerThreadMessageSender.r(2)
                for (subscriber in _autoStartGameSubscribers) {
                    subscriber.onAutoStartTimeCountdown(-1L)
                }
            } else {// 开始自动开始游戏的时间 以毫秒为单位
                val curTime = SharkBiteConfig.Time.provideCurrentTimeMillis();
                var countdown = autoStartTime - curTime// 合理的倒计时
                // A start time already in the past is reported as 0, never as negative.
                if (countdown < 0L) {
                    countdown = 0L
                }
                for (subscriber in _autoStartGameSubscribers) {
                    subscriber.onAutoStartTimeCountdown(countdown)
                }

                // The countdown is re-posted at most every 300 ms. For example, with 2500 ms left
                // it is re-checked after 300 ms. With 120 ms left it is re-checked after 120 ms.
                countdown = if (countdown <= 300L) {
                    countdown
                } else {
                    300L// 最大不超过300毫秒
                }

                _workerThreadMessageSender.sd(2, countdown, countdown)
            }
        } else {
            _workerThreadMessageSender.r(2)
            for (subscriber in _autoStartGameSubscribers) {
                subscriber.onAutoStartTimeCountdown(-1L)
            }
        }
    }

    /**
     * 清空自动开启游戏的时间
     */
    private fun clearAutoStartTime() {
        // This only acts when auto-start is on and a time is actually pending, so refresh is not
        // called redundantly.
        if (_isAutoStartGame && (_autoStartTime > 0 || _autoStartGamePrepareTimeout > 0)) {// 取消自动开始游戏
            _autoStartGamePrepareTimeout = -1L
            _autoStartTime = -1L
            _lastUpdateTime = -1L
            refreshAutoStartTimeCountDown()
        }
    }

    /**
     * [gameProcessParams] 当前要检测的游戏流程参数
     * 定时检测流程时间
     */
    internal fun processGameProcessTimeCountdownInterval(gameProcessParams: SharkBiteProcessParam) {
        // The identity check (===) drops ticks scheduled for an earlier process object. Once the
        // process changes, the old tick chain stops.
        if (_gameProcessRecord.processParams === gameProcessParams) {
            val curTime = SharkBiteConfig.Time.provideCurrentTimeMillis()
            val startTime = _gameProcessRecord.processParams.startTimeMillis
            val finishedTime = _gameProcessRecord.processParams.finishTimeMillis
            // For example, with start 0, finish 15000 and now 9000, the countdown is 6000 and the
            // interval is 15000. The countdown never goes below 0.
            val countdown = (finishedTime - curTime).coerceAtLeast(0L)
            val interval = finishedTime - startTime
            for (subscriber in _processTimeCountdownSubscribers) {
                subscriber.onGameProcessTimeCountdownChanged(_gameProcessRecord.processParams.gameProcess, _gameProcessRecord.processParams, _gameProcessRecord.curProcessSeat, countdown, interval)
            }

            if (countdown > 0L) {
                // Ticks come every 40 ms, or sooner near the end. The chain stops once the
                // countdown reaches 0.
                _workerThreadMessageSender.sd(1, gameProcessParams, countdown.coerceAtMost(40L))
            }
        }
    }

    private var _lastGameProcessPlayId: String? = null
    // 当前正在进行游戏渐进状态的唯一标识，用于对游戏中途接收到的服务器消息过滤

    fun isSelfCardEmpty(): Boolean {
        val selfHandCards = _selfRecord.seat?.cards
        return selfHandCards == null || selfHandCards.isEmpty()

    }

    fun hasHandCard(cardType: String): Boolean {
        var has = false
        val selfHandCards = _selfRecord.seat?.cards
        if (selfHandCards != null) {
            for (selfHandCard in selfHandCards) {
                if (selfHandCard.type() == cardType) {
                    has = true
                    break
                }
            }
        }
        return has
    }

    private fun syncSharkModelState(baseInfo: SharkBiteGameBaseEntity, extractedToothPositionList: IntArray) {
        _sharkModelModule.clearToothSelectedState(extractedToothPositionList)
        val teethEntity = baseInfo.teeth
        val players = baseInfo.players
        var playerDiagnostics: Array<SharkBiteDiagnosticEntity>? = null
        if (!players.isNullOrEmpty()) {
            for (i in players.indices) {
                val player = players[i]
                if (player.userId == _selfUserId) {
                    playerDiagnostics = player.diagnostics
                    break
                }
            }
        }
        if (teethEntity != null) {
            _sharkModelModule.syncTeeth(teethEntity, playerDiagnostics, extractedToothPositionList)
        } else {
            LogUtil.e(_tag, "processBaseInfo 鲨鱼模型信息异常: teethEntity null")
        }
    }

    fun processGameSnatchSyncMessage(message: SharkBiteSnatchSyncMessage) {
        _lock.lock()
        try {
            // Snatch messages are forwarded only when playId matches the current play. Messages
            // from another play are dropped.
            if (message.playId == _lastGameProcessPlayId) {// 判断真实性
                for (subscriber in _snatchCardSynSubscribers) {
                    subscriber.onReceivedSnatchCardSynInfo(message.sendTime, message.snatchCardId, message.currentCardId)
                }
            }
        } finally {
            _lock.unlock()
        }
    }

    /**
     * 接收到游戏中有统计出局数据需要处理
     * @param message
     */
    fun processGamePlayerOutedMessage(message: SharkBitePlayerOutMessage) {
        _lock.lock()
        try {
            // The same playId filter applies to player-out messages. The update runs while holding
            // _lock.
            if (message.playId == _lastGameProcessPlayId) {
                updateSelfOutPlayerData(message.outedPlayer, true);
            }
        } finally {
            _lock.unlock()
        }
    }

    private var _isAutoStartGame: Boolean = false

    /**
     * This scans all seats. If more than one seat has the index, the last match wins. It returns
     * null when nothing matches.
     */
    fun provideSeat(seatIndex: Int): SharkBiteSeatEntity? {
        var outSeat: SharkBiteSeatEntity? = null
        for (seat in _allSeats) {
            if (seat.seatIndex == seatIndex) {
                outSeat = seat
            }

        }
        return outSeat
    }

    /**
     * Returns null instead of an empty array when no seat has a user.
     */
    fun provideAllHasMemberSeats(): Array<SharkBiteSeatEntity>? {

        val resultSeats = ArrayList<SharkBiteSeatEntity>()
        for (seat in _allSeats) {
            if (seat.user != null) {
                resultSeats.add(seat)
            }
        }
        val size = resultSeats.size
        return if (size > 0) resultSeats.toTypedArray() else null
    }

    fun provideEscapedUsers(): List<VoiceChatRoomMemberEntity> {

        val users = ArrayList<VoiceChatRoomMemberEntity>()
        var userEntity: VoiceChatRoomMemberEntity?
        for (seat in _allSeats) {
            // A seat that is escaped but has no user is skipped, so the list size can be smaller
            // than the number of escaped seats.
            if (seat.isEscaped) {// 逃跑
                userEntity = seat.user
                if (userEntity != null) {
                    users.add(userEntity)
                }
            }
        }
        return users
    }

    fun provideLeavedUsers(): List<VoiceChatRoomMemberEntity> {

        val users = ArrayList<VoiceChatRoomMemberEntity>()
        var userEntity: VoiceChatRoomMemberEntity?
        for (seat in _allSeats) {
            if (seat.isUserLeaved) {
                userEntity = seat.user
                if (userEntity != null) {
                    users.add(userEntity)
                }
            }
        }
        return users
    }

    fun provideObsoleteUsers(): List<VoiceChatRoomMemberEntity> {

        val users = ArrayList<VoiceChatRoomMemberEntity>()
        var userEntity: VoiceChatRoomMemberEntity?
        for (seat in _allSeats) {
            if (seat.isObsoleted) {
                userEntity = seat.user
                if (userEntity != null) {
                    users.add(userEntity)
                }
            }
        }
        return users
    }

    private val _allSeats: Array<SharkBiteSeatEntity>

    private val _tag: String

}
