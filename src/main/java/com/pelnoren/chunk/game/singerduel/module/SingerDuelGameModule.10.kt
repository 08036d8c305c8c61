package com.pelnoren.chunk.game.singerduel.module

import android.util.SparseArray
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.AbsGameModel
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameCardChangedPlayerEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGamePipelineEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelTurnAnimationEntity
import com.pelnoren.chunk.game.singerduel.entity.process.card.CardProcessParams
import com.pelnoren.chunk.game.singerduel.entity.process.game.GameProcessParams
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelModuleInnerListener

class SingerDuelGameModule : AbsGameModel() {

    private var _anyCardSelectableFilter: IntArray
    private var _isAutoStartGame: Boolean
    private val _listener: SingerDuelModuleInnerListener?
    private val _selfUserId: Int
    private val _allSeatNotProcessIndices: IntArray
    private val _allSeatInProcessIndices: IntArray
    private val _allSeats: Array<SingerDuelSeatEntity>

    // Methods that move the game into each process state (waiting, starting, dealing, shuffling, turn
    // starting, playing, discarding and dying) and update the seats and hand cards for it.
    private fun changeGameProcessToWaiting(roomId: String, playId: String, msgSeq: Int,
                                           game1x1RestTimeout: Long, processStartTimeMillis: Long) {
        // Every transition starts by checking play id, message sequence and start time, so late or
        // duplicate process messages change nothing.
        if (!isGameProcessAvailable(playId, msgSeq, processStartTimeMillis)) {
            return
        }
        // Waiting uses process 0 with turn and pipeline 0 and round seat, start, finish and
        // duration set to -1, since no round is running.
        val newGameProcessParams = SingerDuelGameProcessParams(roomId, playId, 0,
                -1, 0,
                0, -1, -1, -1)
        var isSeatChanged = false

        changeGameProcess(true, newGameProcessParams, _allSeatInProcessIndices, null, null)

        // All seats are reset and emptied; any seat whose status changed triggers one
        // cleared-run-away callback at the end, not one per seat.
        _allSeats.forEach {
            if (resetSeatStatus(it)) {
                isSeatChanged = true
            }
            updateSeatHandCards(newGameProcessParams.process, true, it, _emptyHandCards, null)
        }

        updateSelfSelectableTypeFilters(_anyCardUnselectableFilter)

        // The auto-start prepare timeout is restarted on every entry into waiting when auto start
        // is enabled.
        if (_isAutoStartGame) {
            processAutoStartGameSelfPrepareTimeoutChanged(game1x1RestTimeout)
        }

        if (isSeatChanged) {
            _listener?.onClearedRunAwayUsers()
        }
    }

    private fun changeGameProcessToStarting(isInProcess: Boolean, roomId: String, game: SingerDuelGameEntity,
                                            processStartTimeMillis: Long, processFinishTimeMillis: Long) {
        if (!isGameProcessAvailable(game.playId, game.msgSeq, processStartTimeMillis)) {
            return
        }
        // Duration is finish minus start, e.g. start 1000 and finish 4000 give 3000 ms.
        val newGameProcessParams = SingerDuelGameProcessParams(roomId, game.playId, game.turn,
                game.roundUserSeatIndex, 1,
                0, processStartTimeMillis,
                processFinishTimeMillis, processFinishTimeMillis - processStartTimeMillis)
        // Seats are keyed by seatIndex; if two seats share an index, the later one wins.
        val seatParams = SparseArray<SingerDuelSeatEntity>()
        _allSeats.forEach {
            seatParams.put(it.seatIndex, it)
        }

        val startingProcessParams = GameProcessParams.StartingProcessParams(processStartTimeMillis,
                processFinishTimeMillis, seatParams)
        newGameProcessParams.setStartingProcessParams(startingProcessParams)

        changeGameProcess(isInProcess, newGameProcessParams, _allSeatInProcessIndices, game.players, null)

        // Hands stay empty while starting; cards arrive with dealing, yet the own hand is already
        // made selectable.
        _allSeats.forEach {
            updateSeatHandCards(newGameProcessParams.process, true, it, _emptyHandCards, null)
        }

        updateSelfSelectableTypeFilters(_anyCardSelectableFilter)
    }

    private fun changeGameProcessToDealing(isInProcess: Boolean, roomId: String, game: SingerDuelGameEntity,
                                           processStartTimeMillis: Long, processFinishTimeMillis: Long, processDealCardTimeMillis: Long) {
        if (!isGameProcessAvailable(game.playId, game.msgSeq, processStartTimeMillis)) {
            return
        }
        // Dealing syncs the in-process indices only when this call is in process; the same set is
        // used for the delayed hand update.
        val inProcessSeatIndices = if (isInProcess) _allSeatInProcessIndices else _allSeatNotProcessIndices
        val newGameProcessParams = SingerDuelGameProcessParams(roomId, game.playId, game.turn,
                game.roundUserSeatIndex, 2, 0,
                processStartTimeMillis, processFinishTimeMillis, processFinishTimeMillis - processStartTimeMillis)

        changeGameProcess(isInProcess, newGameProcessParams, inProcessSeatIndices, game.players, null)

        updateSelfSelectableTypeFilters(_anyCardUnselectableFilter)

        // Hand cards are revealed at the deal time; if that moment has already passed (late
        // message or resync), they are applied at once instead of being scheduled.
        val dealDelay = processDealCardTimeMillis - SingerDuelConfig.Time.provideCurrentTimeMillis()
        if (dealDelay > 0) {
            val runnable = Runnable {
                // Re-check the play id, message sequence and start time when the delay fires, so
                // cards from an outdated deal are not applied after the game has moved on.
                if (isGameProcess(game.playId, game.msgSeq, processStartTimeMillis)) {
                    updateSeatHandCards(newGameProcessParams.process, game.players, inProcessSeatIndices, null)
                }
            }
            _workerThreadMessageSender.p(runnable, dealDelay)
        } else {
            updateSeatHandCards(newGameProcessParams.process, game.players, inProcessSeatIndices, null)
        }
    }

    private fun changeGameProcessToShuffling(isInProcess: Boolean, roomId: String, game: SingerDuelGameEntity,
                                             shuffleAvailableSeatIndices: IntArray?,
                                             shuffleStatusPlayers: Array<SingerDuelGameCardChangedPlayerEntity>? = null,
                                             processStartTimeMillis: Long, processFinishTimeMillis: Long) {
        if (!isGameProcessAvailable(game.playId, game.msgSeq, processStartTimeMillis)) {
            return
        }
        val newGameProcessParams = SingerDuelGameProcessParams(roomId, game.playId, game.turn,
                game.roundUserSeatIndex, 3,
                0, processStartTimeMillis,
                processFinishTimeMillis, processFinishTimeMillis - processStartTimeMillis)
        var isSelfShuffled = false
        shuffleStatusPlayers?.forEach {
            val seat = findSeatWithSeatIndex(it.seatIndex)
            seat?.let { s ->
                s.updateShuffleStatus(it.shuffleStatus)
                if (s.user?.userId == _selfUserId) {
                    // Status 1 or 2 counts as already shuffled; the last matching entry for the
                    // own seat decides, and an absent own entry leaves it false.
                    isSelfShuffled = it.shuffleStatus == 1 || it.shuffleStatus == 2
                }
            }
        }
        val shuffleAvailabledSeats = mutableListOf<SingerDuelSeatEntity>()
        if (shuffleAvailableSeatIndices != null && shuffleAvailableSeatIndices.isNotEmpty()) {
            // Keeps the order of shuffleAvailableSeatIndices; indices with no matching seat are
            // skipped, and a null or empty array gives an empty list.
            for (i in shuffleAvailableSeatIndices.indices) {
                for (j in _allSeats.indices) {
                    if (_allSeats[j].seatIndex == shuffleAvailableSeatIndices[i]) {
                        shuffleAvailabledSeats.add(_allSeats[j])
                        break
                    }
                }
            }
        }

        val shufflingProcessParams = GameProcessParams.ShufflingProcessParams(shuffleAvailabledSeats.toTypedArray(),
                _anyCardSelectableFilter)
        newGameProcessParams.setShufflingProcessParams(shufflingProcessParams)

        val isGameProcessChanged = changeGameProcess(isInProcess, newGameProcessParams, _allSeatNotProcessIndices,
                game.players, null)

        // Seats are synced as in process only when this call is in process and changeGameProcess
        // reported no change; otherwise the not-in-process indices are used.
        val inProcessSeatIndices = if (isInProcess && !isGameProcessChanged) _allSeatInProcessIndices else _allSeatNotProcessIndices
        updateSeatHandCards(newGameProcessParams.process, game.players, inProcessSeatIndices, null)
        // The own hand is selectable only if not yet shuffled and the own seat index is among the
        // shuffle-available ones; a missing own seat maps to -1, which matches no index.
        updateSelfSelectableTypeFilters(
                if (!isSelfShuffled) {
                    if (shuffleAvailableSeatIndices != null
                            && shuffleAvailableSeatIndices.contains(_selfRecord.seat?.seatIndex ?: -1))
                        _anyCardSelectableFilter else _anyCardUnselectableFilter
                } else _anyCardUnselectableFilter)

        // After shuffling, any cards still selected are cleared so a stale selection is not
        // carried into the next step.
        if (isSelfShuffled) {
            innerClearSelectedHandCards()
        }
    }

    private fun changeGameProcessToTurnStarting(isInProcess: Boolean, roomId: String, game: SingerDuelGameEntity,
                                                pipeline: SingerDuelGamePipelineEntity,
                                                turnAnimationInfo: SingerDuelTurnAnimationEntity?,
                                                processStartTimeMillis: Long, processFinishTimeMillis: Long) {
        if (!isGameProcessAvailable(game.playId, game.msgSeq, processStartTimeMillis)) {
            return
        }
        // Turn start has no round seat or timing in the process params (-1); the times travel in
        // TurnStartProcessParams.
        val newGameProcessParams = SingerDuelGameProcessParams(roomId, game.playId, game.turn,
                -1, -1,
                pipeline.pipelineId, -1L, -1L, -1L)

        val turnStartProcessParams = GameProcessParams.TurnStartProcessParams(game.turn, turnAnimationInfo,
                processStartTimeMillis, processFinishTimeMillis)
        newGameProcessParams.setTurnStartProcessParams(turnStartProcessParams)

        changeGameProcess(isInProcess, newGameProcessParams, _allSeatNotProcessIndices, game.players, null)

        // No card is selectable during the turn-start animation.
        updateSelfSelectableTypeFilters(_anyCardUnselectableFilter)
    }

    private fun changeGameProcessToPlaying(isInProcess: Boolean, roomId: String, game: SingerDuelGameEntity,
                                           pipeline: SingerDuelGamePipelineEntity, ignoreUpdateSeats: Boolean,
                                           isPipelineStart: Boolean, processStartTimeMillis: Long,
                                           processFinishTimeMillis: Long,
                                           roundSeatCardSelectableFilter: IntArray,
                                           inProcessSeatIndices: IntArray,
                                           cardPlaying: CardProcessParams.CardPlaying?) {
        if (!isGameProcessAvailable(game.playId, game.msgSeq, processStartTimeMillis)) {
            return
        }
        val processSeat = findSeatWithSeatIndex(game.roundUserSeatIndex)
        // Playing needs the round seat; if it is unknown, DEBUG builds throw and release builds
        // drop the update.
        if (processSeat == null) {
            if (SingerDuelConfig.DEBUG) {
                throw IllegalStateException("change game process state to playing with unknown seat, unbelievable!")
            }
            return
        }

        val newGameProcessParams = SingerDuelGameProcessParams(roomId, game.playId, game.turn,
                game.roundUserSeatIndex, 4, pipeline.pipelineId, -1, -1, -1)

        val playingProcessParams = GameProcessParams.PlayingProcessParams(isPipelineStart, processSeat,
                _cardSettlementProcessObservable, processStartTimeMillis, processFinishTimeMillis,
                roundSeatCardSelectableFilter)
        newGameProcessParams.setPlayingProcessParams(playingProcessParams)

        // With ignoreUpdateSeats, null players are passed so seat data is not overwritten; hand
        // cards still use game.players.
        val players = if (ignoreUpdateSeats) null else game.players
        changeGameProcess(isInProcess, newGameProcessParams, inProcessSeatIndices, players, processSeat)

        // When a pipeline starts, hand cards change only once this playing step finishes; with no
        // remaining time, or when not a pipeline start, they update immediately.
        val updatingHandCardsDelay = processFinishTimeMillis - SingerDuelConfig.Time.provideCurrentTimeMillis()
        if (isPipelineStart && updatingHandCardsDelay > 0) {
            val runnable = Runnable {
                // Only apply if the process record still holds this exact params object; any later
                // process change replaces it, so a stale delayed hand update is dropped.
                if (_gameProcessRecord.processParams == newGameProcessParams) {
                    updateSeatHandCards(newGameProcessParams.process, game.players, inProcessSeatIndices, cardPlaying)
                }
            }
            _workerThreadMessageSender.p(runnable, updatingHandCardsDelay)
        } else {
            updateSeatHandCards(newGameProcessParams.process, game.players, inProcessSeatIndices, cardPlaying)
        }
    }

    private fun changeGameProcessToDiscarding(isInProcess: Boolean, roomId: String, game: SingerDuelGameEntity,
                                              pipeline: SingerDuelGamePipelineEntity, discardCount: Int,
                                              processStartTimeMillis: Long, processFinishTimeMillis: Long) {
        if (!isGameProcessAvailable(game.playId, game.msgSeq, processStartTimeMillis)) {
            return
        }
        // Discarding is tied to the round seat; an unknown seat throws only in DEBUG and is
        // otherwise ignored.
        val processSeat = findSeatWithSeatIndex(game.roundUserSeatIndex)
        if (processSeat == null) {
            if (SingerDuelConfig.DEBUG) {
                throw IllegalStateException("change game process state to discarding with unknown seat, unbelievable!")
            }
            return
        }
        val selfSeat = _selfRecord.seat
        // The own seat counts only when it is the seat that must discard; every other client gets
        // the unselectable filter.
        val isSelfSeatStillAlive = selfSeat != null && selfSeat.seatIndex == processSeat.seatIndex
        val cardSelectableFilter = _anyCardSelectableFilter

        val newGameProcessParams = SingerDuelGameProcessParams(roomId, game.playId, game.turn,
                game.roundUserSeatIndex, 5, pipeline.pipelineId,
                processStartTimeMillis, processFinishTimeMillis, processFinishTimeMillis - processStartTimeMillis)

        val discardingProcessParams = GameProcessParams.DiscardingProcessParams(processSeat, discardCount,
                cardSelectableFilter)
        newGameProcessParams.setDiscardingProcessParams(discardingProcessParams)

        changeGameProcess(isInProcess, newGameProcessParams, _allSeatNotProcessIndices, game.players, processSeat)

        updateSeatHandCards(newGameProcessParams.process, game.players, _allSeatNotProcessIndices, null)
        updateSelfSelectableTypeFilters(if (isSelfSeatStillAlive) cardSelectableFilter else _anyCardUnselectableFilter)
    }

    private fun changeGameProcessToDying(isInProcess: Boolean, roomId: String, game: SingerDuelGameEntity,
                                         pipeline: SingerDuelGamePipelineEntity, dyingSeatIndex: Int,
                                         healAvailableSeatIndices: IntArray?,
                                         healableSeatCardSelectableFilter: IntArray,
                                         processStartTimeMillis: Long, processFinishTimeMillis: Long) {
        if (!isGameProcessAvailable(game.playId, game.msgSeq, processStartTimeMillis)) {
            return
        }
        val dyingSeat = findSeatWithSeatIndex(dyingSeatIndex)
        val healAvailableSeats = mutableListOf<SingerDuelSeatEntity>()
        var isSelfCanHeal = false
        // Unknown heal indices are dropped; the own seat among them enables healing for this
        // client.
        healAvailableSeatIndices?.forEach {
            var theSeat = findSeatWithSeatIndex(it)
            theSeat?.let { s ->
                val selfSeat = _selfRecord.seat
                if (selfSeat != null && s.seatIndex == selfSeat.seatIndex) {
                    isSelfCanHeal = true
                }
                healAvailableSeats.add(s)
            }
        }

        // A missing dying seat or no healer skips every state change; in DEBUG builds these cases
        // throw instead.
        if (dyingSeat == null) {
            if (SingerDuelConfig.DEBUG) {
                throw IllegalStateException("game process changed to dying, but could not find dying seat, unbelievable!")
            }
        } else if (healAvailableSeats.size <= 0) {
            if (SingerDuelConfig.DEBUG) {
                throw IllegalStateException("game process changed to dying, but no one could heal it, unbelievable!")
            }
        } else {
            val curHealAvailableSeats = healAvailableSeats.toTypedArray()
            val curDyingProcessParams = _gameProcessRecord.processParams.dyingProcessParams
            // Same pipeline and same dying seat means this is an update to the current dying step:
            // only the heal-available seats are refreshed, and only when their count differs, so a
            // change that keeps the count is ignored.
            if (_gameProcessRecord.processParams.isSamePipeline(roomId, game.playId, pipeline.pipelineId) &&
                    curDyingProcessParams != null && curDyingProcessParams.dyingSeat.seatIndex == dyingSeat.seatIndex) {
                // Comparing counts only, a same-size change of healers leaves the old list and
                // filter in place.
                if (curHealAvailableSeats.size != curDyingProcessParams.healAvailableSeats.size) {
                    curDyingProcessParams.updateHealAvailableSeats(curHealAvailableSeats)
                    updateSelfSelectableTypeFilters(if (isSelfCanHeal) healableSeatCardSelectableFilter else _anyCardUnselectableFilter)
                }
            } else {
                val newGameProcessParams = SingerDuelGameProcessParams(roomId, game.playId, game.turn,
                        game.roundUserSeatIndex, 6, pipeline.pipelineId,
                        processStartTimeMillis, processFinishTimeMillis, processFinishTimeMillis - processStartTimeMillis)

                val dyingProcessParams = GameProcessParams.DyingProcessParams(dyingSeat, curHealAvailableSeats,
                        healableSeatCardSelectableFilter)
                newGameProcessParams.setDyingProcessParams(dyingProcessParams)

                // Only the dying seat is synced through changeGameProcess; the other hands are
                // updated through the not-in-process indices below.
                val syncSeatIndices = intArrayOf(dyingSeat.seatIndex)
                changeGameProcess(isInProcess, newGameProcessParams, syncSeatIndices, game.players, dyingSeat)

                updateSeatHandCards(newGameProcessParams.process, game.players, _allSeatNotProcessIndices, null)
                updateSelfSelectableTypeFilters(if (isSelfCanHeal) healableSeatCardSelectableFilter else _anyCardUnselectableFilter)

                if (isSelfCanHeal) {
                    // Preselect a card of type 400000 from the own hand unless exactly that one card is already selected
                    val selectingCards = _selfRecord.selectingCards
                    // A single selected card of type 400000 is left as is; any other selection,
                    // including several cards, leads to preselecting the first such card in the
                    // own hand.
                    val isTypeCardSelecting = selectingCards != null && selectingCards.size == 1
                            && selectingCards.peek()?.type() == 400000
                    if (!isTypeCardSelecting) {
                        var selfHealCard: SingerDuelCard? = null
                        val cards = _selfRecord.seat?.cards
                        if (cards != null && cards.isNotEmpty()) {
                            for (i in cards.indices) {
                                if (cards[i].type() == 400000) {
                                    selfHealCard = cards[i]
                                    break
                                }
                            }
                        }
                        if (selfHealCard != null) {
                            innerSelectHandCard(selfHealCard)
                        }
                    }
                }
            }
        }
    }

}
