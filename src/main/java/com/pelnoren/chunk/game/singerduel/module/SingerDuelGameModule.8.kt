package com.pelnoren.chunk.game.singerduel.module

import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameCardSettlementResultMessage
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.AbsGameModel
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams
import kotlin.concurrent.withLock

class SingerDuelGameModule : AbsGameModel() {

    private var _isAutoStartGame = false
    private var _roomId: String? = null
    private var _autoStartGamePrepareTimeout = 0L
    private val _redTeamSeats: Array<SingerDuelSeatEntity> = arrayOf()
    private val _blueTeamSeats: Array<SingerDuelSeatEntity> = arrayOf()

    private val _allSeatNotProcessIndices = IntArray(0)

    fun processCardSettlementMessage(message: SingerDuelGameCardSettlementResultMessage) {
        val game = message.gameInfo ?: return
        val pipeline = game.pipelineInfo ?: return
        get_lock().withLock {
            // A stale or unrelated message is dropped under the lock, so it cannot change the game
            // process.
            if (!isMessageAvailable(game)) return
            // The timeout is recorded on the current song selection before any timing branch is
            // taken. It is marked even when the rest of the settlement is skipped.
            if (message.reason == "selectSnippetTimeout") {
                _gameProcessRecord.processParams.playingProcessParams?.cardSettlementProcessObservable?.curProcessParams?.selectingSong?.markTimeout()
            }
            val currentTimeMillis = SingerDuelConfig.Time.provideCurrentTimeMillis()
            val settlementStartTime = message.settlementStartTime
            val settlementEndTime = message.settlementEndTime
            val hpChangeStartTime = message.hpChangeStartTime
            val hpChangeEndTime = message.hpChangeEndTime
            // A message without seat indices is ignored entirely. Every path below needs them,
            // including the late path that uses none of them.
            val settlementSeatIndices = message.settlementSeatIndices ?: return
            // Once the HP-change window has already closed, the settlement animation is skipped
            // entirely and the game goes straight back to playing with no seats marked as
            // processing.
            if (currentTimeMillis > hpChangeEndTime) {
                changeGameProcessToPlaying(
                    false,
                    message.roomId,
                    game,
                    pipeline,
                    false,
                    false,
                    -1L,
                    -1L,
                    get_anyCardUnselectableFilter(),
                    _allSeatNotProcessIndices,
                    null
                )
                return
            }
            // A positive delay means the HP change is still ahead. The return to playing is then
            // deferred until it starts, and settlement callbacks may be scheduled before it. For
            // example, with hpChangeStartTime at 5000 and the current time at 3500, the switch
            // runs 1500 ms later.
            val delay = hpChangeStartTime - currentTimeMillis
            if (delay > 0L) {
                get_workerThreadMessageSender().p(Runnable {
                    changeGameProcessToPlaying(
                        false,
                        message.roomId,
                        game,
                        pipeline,
                        false,
                        false,
                        -1L,
                        -1L,
                        get_anyCardUnselectableFilter(),
                        settlementSeatIndices,
                        null
                    )
                }, delay)
                // Settlement callbacks fire only when the message carries a non-empty settlement
                // window. Otherwise only the deferred switch to playing happens.
                if (settlementEndTime > settlementStartTime) {
                    val settlementAction = Runnable {
                        when (message.reason) {
                            "playerOuted" -> {
                                // Obsoleting a player expects exactly one seat. In non-debug
                                // builds a wrong count or an unknown seat silently does nothing.
                                var seat: SingerDuelSeatEntity? = null
                                if (settlementSeatIndices.size != 1) {
                                    if (SingerDuelConfig.DEBUG) {
                                        throw IllegalStateException("card settlement with reason ${message.reason} with multi seats, unbelievable!")
                                    }
                                } else {
                                    seat = findSeatWithSeatIndex(settlementSeatIndices[0])
                                    if (seat == null) {
                                        if (SingerDuelConfig.DEBUG) {
                                            throw IllegalStateException("card settlement with reason ${message.reason} with unknown seat, unbelievable!")
                                        }
                                    } else {
                                        seat.let { seat1 ->
                                            _cardSettlementResultSubscribers.forEach {
                                                it.onSeatObsoleted(seat1, settlementStartTime, settlementEndTime)
                                            }
                                        }

                                        // The runnable may run after the pipeline has moved on.
                                        // The dying-heal state is only touched when the record
                                        // still refers to this room, play and pipeline.
                                        val dyingProcessParams = _gameProcessRecord.processParams.dyingProcessParams
                                        if (!_gameProcessRecord.processParams.isSamePipeline(
                                                message.roomId,
                                                game.playId,
                                                pipeline.pipelineId
                                            )) {
                                            return@Runnable
                                        }
                                        dyingProcessParams?.let {
                                            // When the dying seat itself leaves during the healing
                                            // phase, the heal-available seats are cleared, so
                                            // nobody can heal it any more.
                                            if (it.dyingSeat.seatIndex == seat.seatIndex) {//处于濒死回血阶段时，发现濒死座位离开，将其从可回血座位移除
                                                it.updateHealAvailableSeats(arrayOf())
                                            }
                                        }
                                    }
                                }
                            }
                            "playedHpCard" -> {
                                // The reference seat is only resolved when there is exactly one
                                // index. With more than one, it stays null and the card is still
                                // built with a null reference in non-debug builds.
                                var referenceSeat: SingerDuelSeatEntity? = null
                                if (settlementSeatIndices.size == 1) {
                                    referenceSeat = findSeatWithSeatIndex(settlementSeatIndices[0])
                                }
                                if (referenceSeat == null && SingerDuelConfig.DEBUG) {
                                    throw IllegalStateException("play energy card without any target,unbelievable!")
                                }

                                // If no playing-card parameters can be built, both the switch to
                                // playing and the card-settlement change are skipped.
                                val cardPlaying =
                                    buildPlayingCardCardSettlementProcessParam(game, pipeline, false, false, settlementStartTime, settlementEndTime, referenceSeat)
                                        ?: return@Runnable
                                changeGameProcessToPlaying(
                                    false,
                                    message.roomId,
                                    game,
                                    pipeline,
                                    true,
                                    false,
                                    -1L,
                                    -1L,
                                    get_anyCardUnselectableFilter(),
                                    intArrayOf(cardPlaying.curCardSeat.seatIndex),
                                    cardPlaying
                                )
                                changeCardSettlementProcessToPlayingCard(game, pipeline, cardPlaying)
                            }
                            "selectSnippetTimeout" -> {
                                // Unknown seat indices are skipped. The callback fires only if at
                                // least one seat resolves.
                                val seats = ArrayList<SingerDuelSeatEntity>()
                                settlementSeatIndices.forEach {
                                    val seat = findSeatWithSeatIndex(it)
                                    if (seat != null) {
                                        seats += seat
                                    }
                                }
                                if (seats.size < 1) {
                                    if (SingerDuelConfig.DEBUG) {
                                        throw IllegalStateException("card settlement with reason ${message.reason} with empty seats, unbelievable!")
                                    }
                                    return@Runnable
                                }
                                // The card is rebuilt from the pipeline's first card, using both
                                // team sizes. With no first card, nothing is notified.
                                val singedCard = pipeline.firstCard?.card?.let { firstCard -> SingerDuelCard.buildCard(firstCard.cardId, firstCard.cardType, _redTeamSeats.size, _blueTeamSeats.size) }
                                    ?: let {
                                        if (SingerDuelConfig.DEBUG) {
                                            throw IllegalStateException("card settlement with reason ${message.reason} with inSettlement card, unbelievable!")
                                        }
                                        return@Runnable
                                    }

                                val seatArray = seats.toTypedArray()
                                _cardSettlementResultSubscribers.forEach {
                                    it.onSelectSnippedTimeout(singedCard, seatArray, settlementStartTime, settlementEndTime)
                                }
                            }
                            "singFinished" -> {
                                val seats = ArrayList<SingerDuelSeatEntity>()
                                settlementSeatIndices.forEach {
                                    val seat = findSeatWithSeatIndex(it)
                                    if (seat != null) {
                                        seats += seat
                                    }
                                }
                                if (seats.size < 1) {
                                    if (SingerDuelConfig.DEBUG) {
                                        throw IllegalStateException("card settlement with reason ${message.reason} with zero seats, unbelievable!")
                                    }
                                    return@Runnable
                                }
                                val seatArray = seats.toTypedArray()
                                // Unlike the selection timeout, a missing card here only skips the
                                // subscriber notification. The singing result is still recorded
                                // below.
                                val singedCard = pipeline.firstCard?.card?.let { firstCard -> SingerDuelCard.buildCard(firstCard.cardId, firstCard.cardType, _redTeamSeats.size, _blueTeamSeats.size) }
                                    ?: let {
                                        if (SingerDuelConfig.DEBUG) {
                                            throw IllegalStateException("card settlement with reason ${message.reason} with inSettlement card, unbelievable!")
                                        }
                                        null
                                    }

                                if (singedCard != null) {
                                    _cardSettlementResultSubscribers.forEach {
                                        it.onSingFinished(
                                            message.roomId,
                                            game.playId,
                                            pipeline.pipelineId,
                                            singedCard,
                                            seatArray,
                                            message.snippet,
                                            message.singResult,
                                            message.singScore,
                                            message.pkFinished,
                                            settlementStartTime,
                                            settlementEndTime
                                        )
                                    }
                                }
                                // The sing result is stored against the first resolved seat only,
                                // and only while the record still matches this pipeline.
                                val processParams = _gameProcessRecord.processParams
                                if (processParams.isSamePipeline(
                                        message.roomId,
                                        game.playId,
                                        pipeline.pipelineId
                                    )) {
                                    processParams.playingProcessParams?.cardSettlementProcessObservable?.curProcessParams?.singing?.updateSingingResult(
                                        seats[0].seatIndex,
                                        message.singResult
                                    )
                                }
                            }
                            "skipPlayCard" -> {
                                // Skipping also needs exactly one known seat and a first card. If
                                // either is missing, nothing is notified.
                                var seat: SingerDuelSeatEntity? = null
                                if (settlementSeatIndices.size != 1) {
                                    if (SingerDuelConfig.DEBUG) {
                                        throw IllegalStateException("card settlement with reason ${message.reason} with multi seats, unbelievable!")
                                    }
                                } else {
                                    seat = findSeatWithSeatIndex(settlementSeatIndices[0])
                                    if (seat == null) {
                                        if (SingerDuelConfig.DEBUG) {
                                            throw IllegalStateException("card settlement with reason ${message.reason} with unknown seat, unbelievable!")
                                        }
                                    }
                                }
                                if (seat == null) {
                                    return@Runnable
                                }
                                val singedCard = pipeline.firstCard?.card?.let { firstCard -> SingerDuelCard.buildCard(firstCard.cardId, firstCard.cardType, _redTeamSeats.size, _blueTeamSeats.size) }
                                    ?: let {
                                        if (SingerDuelConfig.DEBUG) {
                                            throw IllegalStateException("card settlement with reason ${message.reason} with inSettlement card, unbelievable!")
                                        }
                                        null
                                    }
                                if (singedCard == null) {
                                    return@Runnable
                                }
                                _cardSettlementResultSubscribers.forEach {
                                    it.onSkipPlayCard(singedCard, seat, settlementStartTime, settlementEndTime)
                                }
                            }
                        }
                    }
                    // If settlementStartTime is still ahead, the settlement is posted with that
                    // delay. If it has already begun, the settlement runs at once, while the lock
                    // is still held. For example, a start of 4000 at a current time of 3500 gives
                    // a 500 ms delay.
                    val delay1 = settlementStartTime - currentTimeMillis
                    if (delay1 > 0) {
                        get_workerThreadMessageSender().p(Runnable {
                            settlementAction.run()
                        }, delay1)
                    } else {
                        settlementAction.run()
                    }
                }
                return
            }
            // This is reached when the HP change has started but not yet ended. The switch to
            // playing happens immediately, marking only the settled seats.
            changeGameProcessToPlaying(
                false,
                message.roomId,
                game,
                pipeline,
                false,
                false,
                -1L,
                -1L,
                get_anyCardUnselectableFilter(),
                settlementSeatIndices,
                null
            )
        }
    }

    @SingerDuelConfig.GameProcess
    fun provideCurrentGameProcess() = _gameProcessRecord.processParams.gameProcess

    @SingerDuelConfig.CardSettlementProcess
    fun provideCurrentCardSettlementProcess(): Int {
        // -1 is returned when there is no playing phase or no card-settlement state.
        return _gameProcessRecord.processParams.playingProcessParams?.cardSettlementProcessObservable?.curProcessParams?.cardSettlementProcess
            ?: -1
    }

    fun queryCardTargetSeats(playingSeat: SingerDuelSeatEntity, selectedCard: SingerDuelCard): Array<SingerDuelSeatEntity>? {
        var targetSeats: ArrayList<SingerDuelSeatEntity>? = null
        // Directional cards target the opposing team: team 1 targets blue seats and team 2 targets
        // red seats. Obsoleted seats are excluded. A non-directional card, or a seat on any other
        // team, yields null instead of an empty array.
        if (selectedCard.isDirectionalType) {
            if (playingSeat.seatTeam == 1) {
                targetSeats = ArrayList()
                _blueTeamSeats.forEach {
                    if (!it.isObsoleted) {
                        targetSeats.add(it)
                    }
                }
            } else if (playingSeat.seatTeam == 2) {
                targetSeats = ArrayList()
                _redTeamSeats.forEach {
                    if (!it.isObsoleted) {
                        targetSeats.add(it)
                    }
                }
            }
        }
        // Type 200000 cards can only target seats that still hold cards, so seats with empty hands
        // are removed. The result may be an empty array.
        if (targetSeats != null && targetSeats.isNotEmpty() && selectedCard.type() == 200000) {//排除没有手牌的座位
            val it = targetSeats.iterator()
            while (it.hasNext()) {
                val next = it.next()
                if (next.cards.size == 0) {
                    it.remove()
                }
            }
        }
        return targetSeats?.toTypedArray()
    }

    fun processAutoStartGameSelfPrepareTimeoutChanged(prepareTimeout: Long) {
        // The countdown restarts only when auto-start is on and the deadline actually changed,
        // which avoids stacking duplicate ticks.
        if (_isAutoStartGame && _autoStartGamePrepareTimeout != prepareTimeout) {
            _autoStartGamePrepareTimeout = prepareTimeout
            processAutoStartGameSelfPrepareTimeoutCountdown(_roomId)
        }
    }

    fun processAutoStartGameWillStartTimeCountdown(gameProcessParams: SingerDuelGameProcessParams?) {
        gameProcessParams ?: return
        if (_isAutoStartGame && _roomId == gameProcessParams.roomId) {
            val currentTimeMillis = SingerDuelConfig.Time.provideCurrentTimeMillis()
            val delay = gameProcessParams.finishTimeMillis - currentTimeMillis
            // The remaining time is clamped at zero for display. A deadline that has already
            // passed reports 0 and stops the countdown.
            val timeRemain = 0L.coerceAtLeast(delay)

            _autoStartGameSubscribers.forEach {
                it.onAutoStartGameWillStartTimeCountdownUpdated(timeRemain)
            }

            if (delay > 0) {
                // The countdown re-ticks at most every 300 ms, and sooner when less time remains.
                // For example, 1000 ms remaining ticks at 300, then 700, and so on. What 3 means
                // as a message code is not shown.
                get_workerThreadMessageSender().sd(3, gameProcessParams, delay.coerceAtMost(300L))
            }
        }
    }

    fun processAutoStartGameSelfPrepareTimeoutCountdown(roomId: String?) {
        if (_isAutoStartGame && _roomId == roomId) {
            val currentTimeMillis = SingerDuelConfig.Time.provideCurrentTimeMillis()
            // This uses the same clamping and 300 ms re-tick pattern as the will-start countdown,
            // measured against the self-prepare deadline. The stored room id is posted, not the
            // argument; the two are equal whenever this point is reached.
            val delay = _autoStartGamePrepareTimeout - currentTimeMillis
            val timeRemain = 0L.coerceAtLeast(delay)

            _autoStartGameSubscribers.forEach {
                it.onAutoStartGameSelfPrepareTimeoutUpdated(timeRemain)
            }

            if (delay > 0) {
                get_workerThreadMessageSender().sd(2, _roomId, delay.coerceAtMost(300L))
            }
        }
    }
}
