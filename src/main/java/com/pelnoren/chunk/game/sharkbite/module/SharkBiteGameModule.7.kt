package com.pelnoren.chunk.game.sharkbite.module

import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.AbsGameModel
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteAnimationEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteCardEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteDiagnosticEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteGameBaseEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteGameOverUserEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteOutedPlayerEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteRoundEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteTeethResultEntity
import com.pelnoren.chunk.game.sharkbite.entity.process.ProcessParams
import com.pelnoren.chunk.game.sharkbite.entity.process.SharkBiteProcessParam
import com.pelnoren.chunk.game.sharkbite.entity.process.settlement.SettlementProcessParams
import com.pelnoren.chunk.game.sharkbite.entity.process.settlement.SharkBiteSettlementProcessParam
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGameInterruptedMessage
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGameOverMessage
import com.pelnoren.chunk.model.guess.game.sharkbite.SharkBiteModelMessage

class SharkBiteGameModule : AbsGameModel() {
    private var _allSeatNotProcessIndices: IntArray? = null
    private var _isAutoStartGame: Boolean = false

    private var _lastGameProcessPlayId: String? = null
    private var _roomId: String? = null

    /**
     * Each changeCardSettlementProcessTo* method follows the same order: drop stale updates by
     * play, sequence and start time, publish the settlement param, then refresh the last card,
     * shark model and hand cards so they match the published step.
     */
    private fun changeCardSettlementProcessToPlayingCard(
        gameBase: SharkBiteGameBaseEntity,
        gameRound: SharkBiteRoundEntity,
        processTime: SharkBiteAnimationEntity,
        playedCard: SharkBiteCard,
        playedSeat: SharkBiteSeatEntity,
        targetSeat: SharkBiteSeatEntity?,
        excludeSyncCardSeatIndices: IntArray,
        excludeServerToothPosition: IntArray
    ) {
        // Returns without any state change when this settlement step is outdated, so late messages
        // cannot roll the table back.
        if (!isCardSettlementProcessAvailable(
                gameBase.playId,
                gameBase.msgSeq,
                processTime.startTime
            )
        ) {
            return
        }
        val param = SharkBiteSettlementProcessParam(
            gameBase.playId, gameRound.pipelineId, 2,
            gameBase.direction
        )
        param.playingCardParam = SettlementProcessParams.CardPlayingParam(
            processTime.startTime,
            processTime.endTime, playedCard, playedSeat, targetSeat
        )
        _cardSettlementProcessObservable.updateProcess(param)
        // Only a played card marks the last card as freshly played; every other settlement step
        // passes false.
        updateLastCard(true, gameBase.latestCard)
        // Tooth positions passed here are excluded from the server sync, so locally animated teeth
        // are not overwritten mid-animation.
        syncSharkModelState(gameBase, excludeServerToothPosition)
        // The playing seat is refreshed, while seats in the exclusion list keep their local hand
        // until their own sync.
        updateSeatHandCards(
            5,
            gameBase.players, intArrayOf(playedSeat.seatIndex), excludeSyncCardSeatIndices
        )
    }

    private fun changeCardSettlementProcessToSnatchCard(
        gameBase: SharkBiteGameBaseEntity,
        gameRound: SharkBiteRoundEntity,
        snatchCardId: Int,
        processTime: SharkBiteAnimationEntity,
        snatchSeat: SharkBiteSeatEntity,
        beSnatchSeat: SharkBiteSeatEntity,
        snatchableCards: Array<SharkBiteCard>
    ) {
        if (!isCardSettlementProcessAvailable(
                gameBase.playId,
                gameBase.msgSeq,
                processTime.startTime
            )
        ) {
            return
        }
        val param = SharkBiteSettlementProcessParam(
            gameBase.playId, gameRound.pipelineId, 5,
            gameBase.direction
        )
        param.snatchCardParam = SettlementProcessParams.SnatchCardParam(
            processTime.startTime,
            processTime.endTime, snatchCardId, snatchSeat, beSnatchSeat, snatchableCards
        )
        _cardSettlementProcessObservable.updateProcess(param)
        updateLastCard(false, gameBase.latestCard)
        syncSharkModelState(gameBase, null)
        updateSeatHandCards(
            5,
            gameBase.players, _allSeatNotProcessIndices
        )
    }

    private fun changeCardSettlementProcessToSnatchCardResult(
        gameBase: SharkBiteGameBaseEntity,
        gameRound: SharkBiteRoundEntity,
        startTime: Long,
        endTime: Long,
        snatchSeat: SharkBiteSeatEntity,
        beSnatchSeat: SharkBiteSeatEntity,
        snatchedCard: SharkBiteCard,
        @SharkBiteConfig.AutoManage automate: Int,
        card: SharkBiteCardEntity?
    ) {
        if (!isCardSettlementProcessAvailable(gameBase.playId, gameBase.msgSeq, startTime)) {
            return
        }
        val param = SharkBiteSettlementProcessParam(
            gameBase.playId,
            gameRound.pipelineId, 6, gameBase.direction
        )
        param.snatchResultParam = SettlementProcessParams.SnatchResultParam(
            startTime, endTime,
            snatchSeat, beSnatchSeat, snatchedCard, automate, card
        )
        _cardSettlementProcessObservable.updateProcess(param)
        updateLastCard(false, gameBase.latestCard)
        syncSharkModelState(gameBase, null)
        updateSeatHandCards(
            5,
            gameBase.players, _allSeatNotProcessIndices
        )
    }

    private fun changeCardSettlementProcessToSwapCard(
        gameBase: SharkBiteGameBaseEntity,
        gameRound: SharkBiteRoundEntity,
        processTime: SharkBiteAnimationEntity,
        swapSeat: SharkBiteSeatEntity,
        beSwapSeat: SharkBiteSeatEntity
    ) {
        if (!isCardSettlementProcessAvailable(
                gameBase.playId,
                gameBase.msgSeq,
                processTime.startTime
            )
        ) {
            return
        }
        val param = SharkBiteSettlementProcessParam(
            gameBase.playId, gameRound.pipelineId, 7,
            gameBase.direction
        )
        param.swapCardParam = SettlementProcessParams.SwapCardParam(
            processTime.startTime,
            processTime.endTime, swapSeat, beSwapSeat
        )
        _cardSettlementProcessObservable.updateProcess(param)
        updateLastCard(false, gameBase.latestCard)
        syncSharkModelState(gameBase, null)
        // Only the two seats that swapped hands are refreshed.
        updateSeatHandCards(
            5,
            gameBase.players, intArrayOf(swapSeat.seatIndex, beSwapSeat.seatIndex)
        )
    }

    private fun changeCardSettlementProcessToDiagnosticTooth(
        gameBase: SharkBiteGameBaseEntity,
        gameRound: SharkBiteRoundEntity,
        processTime: SharkBiteAnimationEntity,
        diagnosticToothSeat: SharkBiteSeatEntity,
        diagnosticToothCount: Int
    ) {
        if (!isCardSettlementProcessAvailable(
                gameBase.playId,
                gameBase.msgSeq,
                processTime.startTime
            )
        ) {
            return
        }
        val param = SharkBiteSettlementProcessParam(
            gameBase.playId,
            gameRound.pipelineId, 3, gameBase.direction
        )
        param.diagnosticToothParam = SettlementProcessParams.DiagnosticToothParam(
            processTime.startTime,
            processTime.endTime, diagnosticToothSeat, diagnosticToothCount
        )
        _cardSettlementProcessObservable.updateProcess(param)
        updateLastCard(false, gameBase.latestCard)
        syncSharkModelState(gameBase, null)
        updateSeatHandCards(
            5,
            gameBase.players, _allSeatNotProcessIndices
        )
    }

    private fun changeCardSettlementProcessToDiagnosticToothResult(
        gameBase: SharkBiteGameBaseEntity,
        gameRound: SharkBiteRoundEntity,
        startTime: Long,
        endTime: Long,
        diagnosticToothSeat: SharkBiteSeatEntity,
        diagnosticToothResult: Array<SharkBiteDiagnosticEntity>,
        diagnosticToothPositions: IntArray,
        @SharkBiteConfig.AutoManage automate: Int,
        sharkRotation: FloatArray
    ) {
        if (!isCardSettlementProcessAvailable(gameBase.playId, gameBase.msgSeq, startTime)) {
            return
        }
        val param = SharkBiteSettlementProcessParam(
            gameBase.playId,
            gameRound.pipelineId, 4,
            gameBase.direction
        )
        param.diagnosticResultParam = SettlementProcessParams.DiagnosticResultParam(
            startTime, endTime,
            diagnosticToothSeat, diagnosticToothResult, automate, sharkRotation
        )
        _cardSettlementProcessObservable.updateProcess(param)
        updateLastCard(false, gameBase.latestCard)
        syncSharkModelState(gameBase, diagnosticToothPositions)

        // Only the diagnosing player sees which teeth hold a card
        if (_selfRecord.seat?.seatIndex == diagnosticToothSeat.seatIndex) {
            val length = diagnosticToothResult.size
            for (i in 0 until length) {
                val entity = diagnosticToothResult[i]
                if (entity.card != null) {
                    _sharkModelModule.updateToothStateInGameProcess(
                        entity.position,
                        4
                    )
                } else {
                    _sharkModelModule.updateToothStateInGameProcess(
                        entity.position,
                        3
                    )
                }
            }
        }
        updateSeatHandCards(
            5,
            gameBase.players, _allSeatNotProcessIndices
        )
    }

    private fun changeCardSettlementProcessToWaitingEscape(
        gameBase: SharkBiteGameBaseEntity,
        gameRound: SharkBiteRoundEntity,
        processTime: SharkBiteAnimationEntity,
        extractedSeat: SharkBiteSeatEntity,
        extractToothResult: SharkBiteTeethResultEntity,
        automate: Int,
        sharkRotation: FloatArray,
        playCardTypes: Array<String>?,
        extractPositions: IntArray
    ) {
        if (!isCardSettlementProcessAvailable(
                gameBase.playId,
                gameBase.msgSeq,
                processTime.startTime
            )
        ) {
            return
        }
        val param = SharkBiteSettlementProcessParam(
            gameBase.playId, gameRound.pipelineId, 9,
            gameBase.direction
        )
        param.waitingEscapeParam = SettlementProcessParams.WaitingEscapeParam(
            processTime.startTime,
            processTime.endTime, extractedSeat, extractToothResult, automate, sharkRotation
        )
        _cardSettlementProcessObservable.updateProcess(param)
        updateLastCard(false, gameBase.latestCard)
        syncSharkModelState(gameBase, extractPositions)
        // The extracted tooth is set to state 5 after the sync, so the sync cannot reset it.
        _sharkModelModule.updateToothStateInGameProcess(
            extractToothResult.position,
            5
        )
        updateSeatHandCards(
            5,
            gameBase.players, _allSeatNotProcessIndices
        )
        // Only the extracted player may pick from the given card types; everyone else gets the
        // filter that makes every card unselectable.
        updateSelfSelectableTypeFilters(
            if (_selfRecord.seat?.seatIndex == extractedSeat.seatIndex) playCardTypes
            else _anyCardUnselectableFilter
        )
    }

    private fun changeCardSettlementProcessToSharkBitten(
        gameBase: SharkBiteGameBaseEntity,
        gameRound: SharkBiteRoundEntity,
        processTime: SharkBiteAnimationEntity,
        obsoletedSeat: SharkBiteSeatEntity,
        outedPlayer: SharkBiteOutedPlayerEntity
    ) {
        if (!isCardSettlementProcessAvailable(
                gameBase.playId,
                gameBase.msgSeq,
                processTime.startTime
            )
        ) {
            return
        }
        val param = SharkBiteSettlementProcessParam(
            gameBase.playId, gameRound.pipelineId, 10,
            gameBase.direction
        )
        param.sharkBittenParam = SettlementProcessParams.SharkBittenParam(
            processTime.startTime,
            processTime.endTime, obsoletedSeat, outedPlayer
        )
        _cardSettlementProcessObservable.updateProcess(param)
        updateLastCard(false, gameBase.latestCard)
        syncSharkModelState(gameBase, null)
        updateSeatHandCards(
            5,
            gameBase.players, _allSeatNotProcessIndices
        )
    }

    /**
     * Used when game over interrupts the round, so there is no bitten seat or outed player to
     * report, and hand cards are not touched.
     */
    private fun changeCardSettlementProcessToSharkBittenByGameOver(
        playId: String,
        msgSeq: Int,
        pipelineId: Int,
        @SharkBiteConfig.Direction direction: Int,
        processTime: SharkBiteAnimationEntity
    ) {
        if (!isCardSettlementProcessAvailable(
                playId,
                msgSeq,
                processTime.startTime
            )
        ) {
            return
        }
        val param = SharkBiteSettlementProcessParam(
            playId, pipelineId, 10,
            direction
        )
        param.sharkBittenParam = SettlementProcessParams.SharkBittenParam(
            processTime.startTime,
            processTime.endTime, null, null
        )
        _cardSettlementProcessObservable.updateProcess(param)
    }

    fun messageProcessGameOver(message: SharkBiteGameOverMessage) {
        val playId = message.playId
        if (playId.isNullOrEmpty()) {
            return
        }
        // Duplicate or already handled messages for this play are ignored.
        if (isMessageProcessed(playId, message.msgSeq)) {
            return
        }
        var hasOpHr = false
        _lock.lock()
        try {
            val curTime = SharkBiteConfig.Time.provideCurrentTimeMillis()
            val overAnimationStartTime = message.displayTime?.startTime ?: -1L
            val overAnimationEndTime = message.displayTime?.endTime ?: -1L
            // If the over animation has already ended (or no display time came, so the end is -1),
            // skip straight to the waiting process and drop any queued delayed work.
            if (curTime >= overAnimationEndTime) {
                // Clearing first stops delayed bitten or game-over runnables from an earlier
                // message overwriting the waiting state.
                _workerThreadMessageSender.clear()
                changeGameProcessToWaiting(
                    _roomId.orEmpty(), message.playId, message.msgSeq,
                    message.sendTime, SharkBiteConfig.SharkModel.INITIAL_MODEL_MATRIX
                )
                if (_selfRecord.isInSeat()) {
                    processAutoStartGameSelfPrepareTimeoutChanged(message.prepareTimeout)
                }
                return
            }
            val bittenAnimation = message.bittenAnimation
            // The bitten animation is replayed only if it has not finished; a negative delay means
            // it already started, so it runs immediately to catch up.
            if (bittenAnimation != null) {
                if (bittenAnimation.endTime > curTime) {
                    val module = this
                    val runnable = Runnable {
                        val processParams = _gameProcessRecord.processParams
                        val playingParam = processParams.playingParam
                        // The bitten process is applied only if the current process still belongs
                        // to the same room and play and a playing card is in effect, since the
                        // delay may outlast the round.
                        if (processParams.isSamePlayRound(message.roomId, playId)
                            && playingParam != null
                        ) {
                            module.changeCardSettlementProcessToSharkBittenByGameOver(
                                playId, message.msgSeq,
                                processParams.pipelineId, processParams.direction ?: 0, bittenAnimation
                            )
                        }
                        // The mouth is closed even when the bitten process is skipped, so the
                        // model never stays open after game over.
                        _sharkModelModule.closeSharkMouth(null, false)
                    }
                    val delay = bittenAnimation.startTime - curTime
                    if (delay > 0) {
                        _workerThreadMessageSender.postDelayed(runnable, delay)
                    } else {
                        runnable.run()
                    }
                }
            }
            // The game-over process is posted only while the over animation has not started yet;
            // otherwise it runs at once and is told it is not in process.
            hasOpHr = overAnimationStartTime - curTime > 0
            val finalHasOpHr = hasOpHr
            val runnable = Runnable {
                changeGameProcessToGameOver(
                    finalHasOpHr, _roomId.orEmpty(), message.playId, message.msgSeq,
                    message.sendTime, message.displayTime, message.prepareTimeout, message.players
                )
                // Clearing here drops the pending bitten runnable and anything else queued, so
                // only the return-to-waiting step below survives.
                _workerThreadMessageSender.clear()
                // Return to the waiting process one second after the game over process
                val run: Runnable = Runnable {
                    _sharkModelModule.updateModelMatrix(
                        SharkBiteConfig.SharkModel.INITIAL_MODEL_MATRIX, true
                    )
                    // The send time is shifted by the same 1000 ms delay so the waiting process is
                    // not rejected as older than the game-over process.
                    changeGameProcessToWaiting(
                        _roomId.orEmpty(), message.playId, message.msgSeq,
                        1000L + message.sendTime, SharkBiteConfig.SharkModel.INITIAL_MODEL_MATRIX
                    )

                    if (_selfRecord.isInSeat()) {
                        processAutoStartGameSelfPrepareTimeoutChanged(message.prepareTimeout)
                    }
                }
                _workerThreadMessageSender.postDelayed(run, 1000L)
            }
            if (finalHasOpHr) {
                _workerThreadMessageSender.postDelayed(runnable, overAnimationStartTime - curTime)
            } else {
                runnable.run()
            }
        } finally {
            _lock.unlock()
        }
    }

    fun processGameInterceptMessage(message: SharkBiteGameInterruptedMessage) {
        val playId = message.playId
        if (playId.isNullOrEmpty()) {
            return
        }
        if (isMessageProcessed(playId, message.msgSeq)) {
            return
        }
        _lock.lock()
        try {
            // Only an interruption for the play currently shown resets the game; one for another
            // play is consumed without effect.
            if (_lastGameProcessPlayId == message.playId) {
                _workerThreadMessageSender.clear()
                changeGameProcessToWaiting(
                    message.roomId, message.playId, message.msgSeq, message.sendTime,
                    SharkBiteConfig.SharkModel.INITIAL_MODEL_MATRIX
                )
                if (_selfRecord.isInSeat()) {
                    processAutoStartGameSelfPrepareTimeoutChanged(message.prepareTimeout)
                }
            }
        } finally {
            _lock.unlock()
        }
    }

    public fun rtcMessageModel(sharkBiteModelMessage: SharkBiteModelMessage) {
        val curProcessSeat = _gameProcessRecord.curProcessSeat
        // Seat numbers in model messages are one-based
        if (curProcessSeat?.seatIndex == sharkBiteModelMessage.seatNo - 1) {
            _sharkModelModule.updateModelMatrix(sharkBiteModelMessage.mm, true)
            _sharkModelModule.syncToothSelectedState(sharkBiteModelMessage.selectedPositions)
        }
        // The message is recycled in every case, so it must not be used after this call.
        SharkBiteModelMessage.recycle(sharkBiteModelMessage)
    }

    private fun changeGameProcessToGameOver(
        isInProcess: Boolean,
        roomId: String,
        playId: String,
        msgSeq: Int,
        sendTime: Long,
        displayTime: SharkBiteAnimationEntity?,
        prepareTimeout: Long,
        players: Array<SharkBiteGameOverUserEntity>
    ) {
        // A game-over process older than the current one by play, sequence or send time is
        // dropped, and subscribers are not notified.
        if (!isGameProcessAvailable(
                playId,
                msgSeq,
                sendTime
            )
        ) {
            return
        }
        // The -1 and -1L values fill slots that have no meaning once the game is over.
        val param =
            SharkBiteProcessParam(roomId, playId, -1, 6, 0, -1L, -1L, -1L, null)
        param.finishingParam = ProcessParams.FinishingProcessParam(
            roomId, playId, displayTime, prepareTimeout, players
        )
        changeGameProcess(isInProcess, param, null, null, null, 0, false)
        // Subscribers receive the same param object that was applied, after the process has
        // changed.
        for (subscriber in _gameOverSubscribers) {
            subscriber.onGameOver(isInProcess, param)
        }
    }

    override fun isAutoStartGame(): Boolean {
        return _isAutoStartGame
    }
}
