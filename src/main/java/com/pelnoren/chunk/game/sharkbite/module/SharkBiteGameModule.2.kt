package com.pelnoren.chunk.game.sharkbite.module

import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.AbsGameModel
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGameStartMessage
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteAutoStartGameSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameMemberChangedSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGamePlayIdChangedSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameProcessCountdownSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameProcessSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameSharkToothSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteSelfGameDataSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteSelfIdentitySubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.card.SharkBiteOthersHandCardsSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.card.SharkBiteSelfHandCardsSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.card.SharkBiteSnatchCardSynSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.model.SharkBiteGameModelRenderSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.others.SharkBiteGameOverSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.others.SharkBiteOtherProcessSubscriber
import com.pelnoren.chunk.model.guess.VoiceChatRoomEntity
import com.pelnoren.chunk.model.guess.game.sharkbite.SharkBiteModelMessage
import kotlin.concurrent.withLock

class SharkBiteGameModule : AbsGameModel {
    private var _enterRoomSource: String?
    private var _isAutoStartGame: Boolean
    private var _lastGameProcessPlayId: String?
    @JvmField
    internal val _selfUserId: Int
    private var _autoStartGamePrepareTimeout: Long
    private val _allSeats: Array<SharkBiteSeatEntity>
    private var _lastUpdateTime: Long
    private var _autoStartTime: Long

    private class GameProcessSubscription(o: SharkBiteGameModule?, s: SharkBiteGameProcessSubscriber?) :
        SubscriptionImpl<SharkBiteGameModule, SharkBiteGameProcessSubscriber>(o, s) {
        override fun isUnsubscribed(observer: SharkBiteGameModule, subscriber: SharkBiteGameProcessSubscriber): Boolean {
            // A subscription counts as ended once its subscriber is no longer in the module's
            // list, whoever removed it.
            return !observer._processSubscribers.contains(subscriber)
        }

        override fun unsubscribe(observer: SharkBiteGameModule, subscriber: SharkBiteGameProcessSubscriber) {
            observer._processSubscribers.remove(subscriber)
        }
    }

    private class SharkBiteGameOverSubscription(o: SharkBiteGameModule?, s: SharkBiteGameOverSubscriber?) :
        SubscriptionImpl<SharkBiteGameModule, SharkBiteGameOverSubscriber>(o, s) {
        override fun isUnsubscribed(observer: SharkBiteGameModule, subscriber: SharkBiteGameOverSubscriber): Boolean {
            return !observer._gameOverSubscribers.contains(subscriber)
        }

        override fun unsubscribe(observer: SharkBiteGameModule, subscriber: SharkBiteGameOverSubscriber) {
            observer._gameOverSubscribers.remove(subscriber)
        }
    }

    fun sync(sync: VoiceChatRoomEntity) {
        val lastMessage = sync.lastMessage
        // A null or empty last message is treated as the end of the message stream, so pending
        // sender messages are dropped and the game is reset to waiting.
        if (lastMessage == null || lastMessage.isEmpty()) {
            // 游戏状态从任意状态切换到等待或预备状态都意味着消息流已经终结,这里可以清理残留的消息数据
            get_workerThreadMessageSender().clear()

            // The reset uses playId "none", sequence 0 and start time -1; the shark model keeps
            // the room's current matrix when one is sent, else the initial matrix.
            changeGameProcessToWaiting(
                roomId = sync.roomId,
                playId = "none",
                msgSeq = 0,
                startTimeMillis = -1,
                modelMatrix = sync.sharkBiteStatus?.modelMatrix ?: SharkBiteConfig.SharkModel.INITIAL_MODEL_MATRIX
            )
        }

        // The prepare timeout is applied on every sync, not only when the message stream ended.
        processAutoStartGameSelfPrepareTimeoutChanged(sync.prepareTimeout)

        /*
            检测离座玩家并回填到座位上,同时更新自己的座位信息。
         */
        var isSeatsChanged = false
        val sgbStatus = sync.sharkBiteStatus
        val offSeatPlayers = sgbStatus?.offSeatPlayers
        var status_isInSeat = _selfRecord.isInSeat
        var status_seat = _selfRecord.seat
        // Seats are only back-filled while the game is not in the waiting process; in waiting,
        // off-seat players are ignored and no seat is touched.
        _lock.withLock {
            if (!SharkBiteConfig.GameProcess.isWaiting(_gameProcessRecord.processParams.gameProcess) && offSeatPlayers?.isNotEmpty() == true) {
                for (sgbPlayer in offSeatPlayers) {
                    val user = sgbPlayer.member
                    user?.let { user1 ->
                        val userSeatIndex = user1.seatIndex
                        for (seat in _allSeats) {
                            if (seat.seatIndex == userSeatIndex) {
                                // A seat that already holds a user is kept as is, so a player
                                // still seated wins over an off-seat record for the same index.
                                if (seat.user == null) {
                                    seat.updateUser(user1)

                                    // A runaway player gets seat user state 1, any other off-seat
                                    // player gets state 2; both are marked as having left.
                                    if (sgbPlayer.isRunaway) {
                                        seat.updateSeatUserState(1)
                                    } else {
                                        seat.updateSeatUserState(2)
                                    }
                                    seat.updateSeatUserLeavedState(true)
                                    // When the back-filled player is the local user, the self
                                    // status becomes "not in seat" but still points at that seat,
                                    // so later seat lookups keep working.
                                    if (user1.userId == _selfUserId) {
                                        status_isInSeat = false
                                        status_seat = seat
                                    }
                                    isSeatsChanged = true
                                }
                                // Seat indexes are matched one to one, so the search stops at the
                                // first seat with the same index whether or not it was filled.
                                break
                            }
                        }
                    }
                }
            }
        }

        // Self status and member subscribers are only notified when at least one seat was filled,
        // so a sync with no change causes no redraw.
        if (isSeatsChanged) {
            updateSelfStatus(status_isInSeat, status_seat)
            for (subscriber in _memberRefreshedSubscribers) {
                // The second argument is -1 here, while a fresh subscription passes 0 for the same
                // callback.
                subscriber.onSeatsMemberChanged(_allSeats, -1)
            }
        }
    }

    fun release() {
        _sharkModelModule.release()
        _workerThreadMessageSender.release(true)
        _enterRoomSource = null
        _isAutoStartGame = false
        _autoStartTime = -1
        _lastUpdateTime = -1
        SharkBiteConfig.audioConsole?.let {
            // The console field is cleared before release is called, so nothing reached through
            // the config picks up a console that is being released.
            SharkBiteConfig.audioConsole = null
            it.release()
        }
        SharkBiteConfig.eventTrackConsole = null
        SharkBiteModelMessage.releaseRecyclerPool()
        _cardSettlementProcessObservable.release()
    }
    /*
===================================================================
>*************************** 对外提供订阅 Start
===================================================================
     */
    fun subscribePlayIdChanged(s: SharkBiteGamePlayIdChangedSubscriber?): Subscription {
        // Every subscribe method follows the same pattern: push the current state once, then add
        // the subscriber. A null subscriber gets a subscription with no observer and is never
        // added.
        s?.let {
            it.onGamePlayIdChanged(null, _gameProcessRecord.processParams.playId)
            _playIdChangedSubscribers.offer(it)
            return PlayIdChangedSubscription(this, it)
        }

        return PlayIdChangedSubscription(null, null)
    }

    fun subscribeMemberChanged(s: SharkBiteGameMemberChangedSubscriber?): Subscription {
        s?.let {
            it.onSeatsMemberChanged(_allSeats, 0)
            _memberRefreshedSubscribers.offer(it)
            return MemberRefreshedSubscription(this, it)
        }
        return MemberRefreshedSubscription(null, null)
    }

    fun subscribeAutoStartGame(s: SharkBiteAutoStartGameSubscriber?): Subscription {
        s?.let {
            //订阅时将订阅前的更新广播一次
            if (_isAutoStartGame) {
                val prepareTimeout = _autoStartGamePrepareTimeout
                val nowMillis = SharkBiteConfig.Time.provideCurrentTimeMillis()
                // A positive prepare timeout wins over the auto start time; e.g. a timeout of
                // 10_000 with now at 4_000 reports 6_000. Past deadlines report 0, and -1 means no
                // countdown is known.
                if (prepareTimeout > 0) {
                    val prepareTimeHold = prepareTimeout - nowMillis
                    it.onAutoStartTimeCountdown(prepareTimeHold.coerceAtLeast(0))
                } else if (_autoStartTime > 0) {
                    val countdown = _autoStartTime - nowMillis
                    it.onAutoStartTimeCountdown(countdown.coerceAtLeast(0))
                } else {
                    it.onAutoStartTimeCountdown(-1)
                }
                _autoStartGameSubscribers.offer(it)
            }
            return AutoStartGameSubscription(this, it)
        }
        return AutoStartGameSubscription(null, null)
    }

    fun subscribeGameProcess(s: SharkBiteGameProcessSubscriber?): Subscription {
        s?.let {
            val processParams = _gameProcessRecord.processParams
            it.onGameProcessChanged(false, processParams.gameProcess, processParams, _gameProcessRecord.curProcessSeat)
            _processSubscribers.offer(it)
            return GameProcessSubscription(this, it)
        }
        return GameProcessSubscription(null, null)
    }

    fun subscribeGameProcessTimeCountdown(s: SharkBiteGameProcessCountdownSubscriber?): Subscription {
        s?.let {
            // Here the subscriber is added before the first callback, unlike the other subscribe
            // methods.
            _processTimeCountdownSubscribers.offer(it)
            val processParams = _gameProcessRecord.processParams
            it.onGameProcessTimeCountdownChanged(
                processParams.gameProcess,
                processParams,
                _gameProcessRecord.curProcessSeat,
                (processParams.finishTimeMillis - SharkBiteConfig.Time.provideCurrentTimeMillis()).coerceAtLeast(-1),
                processParams.processRemainMaxTimeMillis
            )

            return GameProcessTimeCountdownSubscription(this, it)
        }

        return GameProcessTimeCountdownSubscription(null, null)
    }

    fun subscribeOtherProcess(s: SharkBiteOtherProcessSubscriber?): Subscription {
        s?.let {
            _otherProcessSubscribers.offer(it)
            return OtherProcessSubscription(this, it)
        }

        return OtherProcessSubscription(null, null)
    }

    fun subscribeSelfIdentityStatus(s: SharkBiteSelfIdentitySubscriber?): Subscription {
        s?.let {
            //初始化同步
            it.onSelfIdentifyChanged(_selfRecord.isInSeat, _selfRecord.seat)
            it.onSelfObsolescenceChanged(_selfRecord.isObsoleted)

            _selfIdentitySubscribers.offer(it)
            return SelfIdentityStatusSubscription(this, it)
        }

        return SelfIdentityStatusSubscription(null, null)
    }

    fun subscribeSelfGameData(s: SharkBiteSelfGameDataSubscriber?): Subscription {
        s?.let {
            it.onSelfOutPlayerDataChanged(_selfRecord.userOutedPlayerEntity)
            _selfGamePlayerDataSubscribers.offer(it)
            return SelfGameDataSubscription(this, it)
        }

        return SelfGameDataSubscription(null, null)
    }

    fun subscribeSelfHandCards(s: SharkBiteSelfHandCardsSubscriber?): Subscription {
        s?.let {
            val processParams = _gameProcessRecord.processParams
            it.onHandCardsSelectableTypeFiltersChanged(_selfRecord.selectableHandCardsTypeFilter)
            // Without a seat the local user's cards fall back to the shared empty hand, so
            // subscribers never get null cards.
            it.onHandCardsSynced(processParams.gameProcess, _selfRecord.seat?.cards ?:_emptyHandCards)
            it.onSelfSelectedCardsChanged(processParams.gameProcess,processParams, _selfRecord.seat?.cards ?:_emptyHandCards,
                _selfRecord.selectingCards?.toTypedArray(), _selfRecord.selectingSeat)

            _selfHandCardsSubscribers.offer(it)
            return SelfHandCardsSubscription(this, it)
        }

        return SelfHandCardsSubscription(null, null)
    }

    fun subscribeOthersHandCards(s: SharkBiteOthersHandCardsSubscriber?): Subscription {
        s?.let {
            val processParams = _gameProcessRecord.processParams
            _allSeats.forEach { seat ->
                it.onHandCardsSynced(processParams.gameProcess, seat, seat.cards)
            }

            _othersHandCardsSubscribers.offer(it)
            return OthersHandCardsSubscription(this, it)
        }

        return OthersHandCardsSubscription(null, null)
    }

    fun subscribeSharkTooth(s: SharkBiteGameSharkToothSubscriber?): Subscription {
        return _sharkModelModule.subscribe(s)
    }

    fun subscribeSharkModelRender(s: SharkBiteGameModelRenderSubscriber?): Subscription {
        return _sharkModelModule.subscribeModelRender(s)
    }

    fun subscribeSnatchCardSync(s: SharkBiteSnatchCardSynSubscriber?): Subscription {
        s?.let {
            // A sync record left from an earlier play id is cleared first, so a new subscriber
            // never sees a snatch from a past round.
            if (_snatchCardSynRecord.playId != _lastGameProcessPlayId) {
                _snatchCardSynRecord.clear() // 记录不属于当前局时清空
            }
            it.onReceivedSnatchCardSynInfo(_snatchCardSynRecord.lastUpdateTime, _snatchCardSynRecord.snatchCardId, _snatchCardSynRecord.selectedCardId)
            _snatchCardSynSubscribers.offer(it)

            return SharkBiteSnatchCardSynSubscription(this, it)
        }

        return SharkBiteSnatchCardSynSubscription(null, null)
    }

    fun subscribeGameOver(s: SharkBiteGameOverSubscriber?): Subscription {
        s?.let {
            _gameOverSubscribers.offer(it)
            return SharkBiteGameOverSubscription(this, it)
        }

        return SharkBiteGameOverSubscription(null, null)
    }
/*
===================================================================
>********************************* 对外提供订阅 End
===================================================================
 */
    //处理游戏开始消息
    fun messageProcessGameStart(messageGameStart: SharkBiteGameStartMessage) {
        val gameBaseEntity = messageGameStart.gameBaseEntity ?: return

        var consumedPlayId = gameBaseEntity.playId
        // A missing or empty play id means the start message is ignored.
        if (consumedPlayId != null && consumedPlayId.isNotEmpty()) {
            // Start messages whose play id and sequence were already handled are dropped, so a
            // repeated delivery does not restart the game.
            if (isMessageProcessed(consumedPlayId, gameBaseEntity.msgSeq)) {
                return
            }

            // The process change runs under the lock that also guards the seat back-fill in sync,
            // so the two never interleave.
            _lock.withLock {
                changeGameProcessToStarting(messageGameStart.sendTime, gameBaseEntity, messageGameStart.gameStartAnimation, messageGameStart.initCardTime)
            }
        }
    }
}
