package com.pelnoren.chunk.game.singerduel.module

import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.AbsGameModel
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameCardEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameExamineCardSeatStatusEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGamePipelineEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGamePlayerEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSingSelectSongPartEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.card.CardProcessParams
import com.pelnoren.chunk.game.singerduel.entity.process.card.SingerDuelCardSettlementProcessParams

/**
 * 歌者对决游戏数据模块
 */
class SingerDuelGameModule : AbsGameModel() {

    /** 红方队伍 */
    private val _redTeamSeats: Array<SingerDuelSeatEntity> = emptyArray()
    /** 蓝方队伍 */
    private val _blueTeamSeats: Array<SingerDuelSeatEntity> = emptyArray()
    /** 所有麦位 */
    private val _allSeats: Array<SingerDuelSeatEntity> = emptyArray()

    /**
     * 修改流程模块的数据为选歌中
     */
    private fun changeCardSettlementProcessToSelectingSong(
        roomId: String,
        game: SingerDuelGameEntity,
        pipeline: SingerDuelGamePipelineEntity,
        @SingerDuelConfig.SelectSongReason reason: Int,
        availableSeatIndices: IntArray?,
        selectableSongs: ArrayList<SingerDuelGameSelectSongEntity>?,
        startTimeMillis: Long,
        endTimeMillis: Long
    ) {
        // Rejects stale or out-of-order updates for this play before any state is touched.
        if (!isCardSettlementProcessAvailable(game.playId, game.msgSeq, startTimeMillis)) return
        // A selecting-song process is reused only when it belongs to the same room, play and
        // pipeline; otherwise a fresh one is built below.
        val existSelectingSongParams =
            if (_gameProcessRecord.processParams.isSamePipeline(roomId, game.playId, pipeline.pipelineId)) {
                _gameProcessRecord.processParams.playingProcessParams?.cardSettlementProcessObservable?.curProcessParams?.selectingSong
            } else null
        // When the process already exists, only the selected seat of matching songs is merged in;
        // song data, seats and times from the new request are ignored.
        if (existSelectingSongParams != null) {
            if (!selectableSongs.isNullOrEmpty()) {
                existSelectingSongParams.selectableSongs.forEach { existSelectableSong: SingerDuelGameSelectSongEntity ->
                    for (i in selectableSongs.indices) {
                        // 判断请求过来的歌曲选项是否已经存在，是就更新请求中的歌曲选择信息（不取歌曲数据）
                        if (selectableSongs[i].partEntity?.snippetId == existSelectableSong.partEntity?.snippetId) {
                            // A negative selectedSeatIndex means no seat has picked this song yet,
                            // so the stored selection is left unchanged.
                            if (selectableSongs[i].selectedSeatIndex >= 0) {
                                existSelectableSong.updateSelectedSeat(
                                    selectableSongs[i].selectedSeatIndex,
                                    findSeatWithSeatIndex(selectableSongs[i].selectedSeatIndex)
                                )
                            }
                            // Each stored song takes the first matching incoming entry; later
                            // duplicates with the same snippetId are ignored.
                            break
                        }
                    }
                }
            }
        } else {
            val firstCard = pipeline.getFirstCard()
            // Seat and target lookups may return null for an unknown index; only a null current
            // seat blocks the transition below.
            val curSeat = if (firstCard != null) findSeatWithSeatIndex(firstCard.getSeatIndex()) else null
            val targetSeat = if (firstCard != null) findSeatWithSeatIndex(firstCard.getTargetSeatIndex()) else null
            val curCard =
                if (firstCard?.getCard() != null)
                    // Cards are rebuilt from id and type together with both team sizes, so the
                    // resulting card depends on the current seat layout.
                    SingerDuelCard.buildCard(
                        firstCard.getCard().getCardId(),
                        firstCard.getCard().getCardType(),
                        _redTeamSeats.size,
                        _blueTeamSeats.size
                    )
                else null
            val availableSeats = mutableListOf<SingerDuelSeatEntity>()
            // Unknown seat indices are dropped quietly instead of failing the whole update.
            availableSeatIndices?.forEach {
                val availableSeat = findSeatWithSeatIndex(it)
                if (availableSeat != null) {
                    availableSeats.add(availableSeat)
                }
            }
            val optimizeAvailableSeats =
                if (availableSeats.isNotEmpty()) availableSeats.toTypedArray()
                else null
            var optimizeAvailableSongs = selectableSongs?.toTypedArray()
            // 更新选择歌曲的座位信息
            optimizeAvailableSongs?.forEach {
                if (it.selectedSeatIndex >= 0) {
                    it.updateSelectedSeat(
                        it.selectedSeatIndex,
                        findSeatWithSeatIndex(it.selectedSeatIndex)
                    )
                }
            }
            // An empty song list counts as absent, so the check below rejects it the same as null
            // and no selecting-song process is built.
            if (optimizeAvailableSongs != null && optimizeAvailableSongs.isEmpty()) {
                optimizeAvailableSongs = null
            }
            // All four parts are required; targetSeat may stay null. In debug builds a missing
            // part throws, in release it is silently ignored.
            if (curSeat != null && curCard != null && !optimizeAvailableSeats.isNullOrEmpty() && !optimizeAvailableSongs.isNullOrEmpty()) {
                val processParams =
                    SingerDuelCardSettlementProcessParams(
                        game.playId,
                        pipeline.pipelineId,
                        2
                    )
                processParams.selectingSong =
                    CardProcessParams.SelectingSong(
                        curCard,
                        targetSeat,
                        optimizeAvailableSeats,
                        optimizeAvailableSongs,
                        startTimeMillis,
                        endTimeMillis
                    )
                val playingProcessParams = _gameProcessRecord.processParams.playingProcessParams
                if (playingProcessParams != null) {
                    playingProcessParams.cardSettlementProcessObservable.updateProcess(processParams)
                    // 进入了选歌流程则所有手牌都不可选
                    updateSelfSelectableTypeFilters(_anyCardUnselectableFilter)
                    // Forced so the hand-card view redraws even when the selection itself did not
                    // change.
                    forceNotifySelectedHandCards()
                }
            } else if (SingerDuelConfig.DEBUG) {
                throw IllegalStateException("change card settlement state to selecting song with null params, unbelievable!")
            }
        }
    }

    /**
     * 修改流程模块的数据为演唱中
     */
    private fun changeCardSettlementProcessToSinging(
        game: SingerDuelGameEntity,
        pipeline: SingerDuelGamePipelineEntity,
        singerSeatIndex: Int,
        snippet: SingerDuelGameSingSelectSongPartEntity,
        selectableCardTypeFilter: IntArray?,
        selectSongEntities: ArrayList<SingerDuelGameSelectSongEntity>?,
        nextPlaySingCardSeatIndex: Int,
        originalPlayDurationMs: Long,
        startTimeMillis: Long,
        endTimeMillis: Long
    ) {
        if (!isCardSettlementProcessAvailable(game.playId, game.msgSeq, startTimeMillis)) return
        val singerSeat: SingerDuelSeatEntity? = findSeatWithSeatIndex(singerSeatIndex)
        val firstCard = pipeline.getFirstCard()
        val curCard =
            if (firstCard?.getCard() != null)
                SingerDuelCard.buildCard(
                    firstCard.getCard().getCardId(),
                    firstCard.getCard().getCardType(),
                    _redTeamSeats.size,
                    _blueTeamSeats.size
                )
            else null
        val lastCard = pipeline.getLastCard()
        // With no last card, the final card falls back to the first card, so finalCard equals
        // curCard for a single-card pipeline.
        val finalCard =
            if (lastCard?.getCard() != null)
                SingerDuelCard.buildCard(
                    lastCard.getCard().getCardId(),
                    lastCard.getCard().getCardType(),
                    _redTeamSeats.size,
                    _blueTeamSeats.size
                )
            else curCard
        // Selected seats are resolved before the array copy, so the copy holds the same updated
        // entities.
        selectSongEntities?.forEach {
            if (it.selectedSeatIndex >= 0) {
                it.updateSelectedSeat(
                    it.selectedSeatIndex,
                    findSeatWithSeatIndex(it.selectedSeatIndex)
                )
            }
        }
        val optimizeSelectSongEntities = selectSongEntities?.toTypedArray()
        // 选中并演唱中
        if (singerSeat != null && curCard != null) {
            val processParams =
                SingerDuelCardSettlementProcessParams(
                    game.playId,
                    pipeline.pipelineId,
                    4
                )
            processParams.singing =
                CardProcessParams.Singing(
                    curCard,
                    finalCard ?: curCard,
                    singerSeat,
                    snippet,
                    selectableCardTypeFilter,
                    optimizeSelectSongEntities,
                    nextPlaySingCardSeatIndex,
                    originalPlayDurationMs,
                    startTimeMillis,
                    endTimeMillis
                )
            val playingProcessParams = _gameProcessRecord.processParams.playingProcessParams
            if (playingProcessParams != null) {
                playingProcessParams.cardSettlementProcessObservable.updateProcess(processParams)
                // 进入了自己的演唱流程则根据演唱类型更新可选过滤的列表
                val selfSinging = (_selfRecord.seat != null && singerSeat.seatIndex == _selfRecord.seat!!.seatIndex)
                updateSelfSelectableTypeFilters(
                    if (selfSinging) selectableCardTypeFilter
                    else _anyCardUnselectableFilter
                )
                forceNotifySelectedHandCards()
                // 自己演唱
                if (selfSinging) {
                    // Cleared after the notify, so the singer starts the turn with no carried-over
                    // selection.
                    innerClearSelectedHandCards()
                }
            }
        } else if (SingerDuelConfig.DEBUG) {
            throw IllegalStateException("change card settlement state to singing with unknown seats, unbelievable!")
        }
    }

    /**
     * 修改流程模块的数据为抢牌中
     */
    private fun changeCardSettlementProcessToGrabCard(
        game: SingerDuelGameEntity,
        pipeline: SingerDuelGamePipelineEntity,
        cards: ArrayList<SingerDuelGameCardEntity>?,
        startTimeMillis: Long,
        endTimeMillis: Long
    ) {
        if (!isCardSettlementProcessAvailable(game.playId, game.msgSeq, startTimeMillis)) return
        val firstCard = pipeline.getFirstCard()
        val curCard =
            if (firstCard?.getCard() != null)
                SingerDuelCard.buildCard(
                    firstCard.getCard()!!.getCardId(),
                    firstCard.getCard()!!.getCardType(),
                    _redTeamSeats.size,
                    _blueTeamSeats.size
                )
            else null
        val targetSeat = if (firstCard != null) findSeatWithSeatIndex(firstCard.getTargetSeatIndex()) else null
        // 抢牌中
        if (curCard != null && targetSeat != null) {
            // Grab state needs at least one grabbable card; an empty result is treated as invalid
            // input.
            val optimizeCards = buildHandCards(cards?.toTypedArray())
            if (optimizeCards.isNotEmpty()) {
                val processParams =
                    SingerDuelCardSettlementProcessParams(
                        game.playId,
                        pipeline.pipelineId,
                        5
                    )
                processParams.snatchCard =
                    CardProcessParams.SnatchCard(
                        curCard,
                        targetSeat,
                        optimizeCards,
                        startTimeMillis,
                        endTimeMillis
                    )
                val playingProcessParams = _gameProcessRecord.processParams.playingProcessParams
                if (playingProcessParams != null) {
                    playingProcessParams.cardSettlementProcessObservable.updateProcess(processParams)
                    // While cards are being grabbed, all hand cards are locked.
                    updateSelfSelectableTypeFilters(_anyCardUnselectableFilter)
                    forceNotifySelectedHandCards()
                }
            } else if (SingerDuelConfig.DEBUG) {
                throw IllegalStateException("change card settlement state to grab card with empty cards, unbelievable!")
            }
        } else if (SingerDuelConfig.DEBUG) {
            throw IllegalStateException("change card settlement state to grab card with unknown seat, unbelievable!")
        }
    }

    /**
     * 修改流程模块的数据为等待演唱中
     */
    private fun changeCardSettlementProcessToWaitingPlaySingCard(
        game: SingerDuelGameEntity,
        pipeline: SingerDuelGamePipelineEntity,
        seatStatus: Array<SingerDuelGameExamineCardSeatStatusEntity>?,
        selectableCardTypeFilter: IntArray?,
        startTimeMillis: Long,
        endTimeMillis: Long
    ) {
        // No freshness check happens up front; it is made only in the branch that builds a new
        // process.
        val firstCard = pipeline.getFirstCard()
        val curCard =
            if (firstCard?.getCard() != null)
                SingerDuelCard.buildCard(
                    firstCard.getCard()!!.getCardId(),
                    firstCard.getCard()!!.getCardType(),
                    _redTeamSeats.size,
                    _blueTeamSeats.size
                )
            else null
        var successSeat: SingerDuelSeatEntity? = null
        val allSeats: Array<SingerDuelSeatEntity>? = if (!seatStatus.isNullOrEmpty()) {
            val seats = mutableListOf<SingerDuelSeatEntity>()
            for (status in seatStatus) {
                val seat = findSeatWithSeatIndex(status.seatIndex)
                if (seat != null) {
                    seat.updateExamineCardStatus(status.seatStatus)
                    seats.add(seat)
                    // 3：该座位检牌成功
                    if (status.seatStatus == 3) {
                        successSeat = seat
                    }
                } else {
                    // One unknown seat index discards the whole status list, so allSeats becomes
                    // null and no waiting or examine state is applied for this update.
                    seats.clear()
                    successSeat = null
                    break
                }
            }
            if (seats.isNotEmpty()) seats.toTypedArray() else null
        } else null
        // 等待应答牌中，已经在检牌中
        if (curCard != null && allSeats != null) {
            val waitingPlaySingCardProcess = _gameProcessRecord.processParams.playingProcessParams?.cardSettlementProcessObservable?.curProcessParams?.waitingPlaySingCard
            val inSettlementCard = waitingPlaySingCardProcess?.inSettlementCard
            // 等待应答牌中
            if (waitingPlaySingCardProcess != null && inSettlementCard != null && inSettlementCard.id() == curCard.id() && successSeat == null) {
                // 检牌中已经存在，则只更新检牌座位的定格信息
                val allInSettlementSeats = waitingPlaySingCardProcess.allInSettlementSeats
                if (!seatStatus.isNullOrEmpty()) {
                    for (storeSeat in allInSettlementSeats) {
                        for (status in seatStatus) {
                            // 更新检牌中的座位检牌信息
                            if (status.seatIndex == storeSeat.seatIndex) {
                                storeSeat.updateExamineCardStatus(status.seatStatus)
                                waitingPlaySingCardProcess.updateResponseResult(
                                    storeSeat.seatIndex,
                                    status.seatStatus
                                )
                                break
                            }
                        }
                    }
                }
            } else
            // 如果进入到了应答牌中，则构建检牌中的相关信息
                if (successSeat != null) {
                    // The freshness check runs only here, when a new process is built; the
                    // in-place status refresh above skips it.
                    if (isCardSettlementProcessAvailable(game.playId, game.msgSeq, startTimeMillis)) {
                        val processParams =
                            SingerDuelCardSettlementProcessParams(
                                game.playId,
                                pipeline.pipelineId,
                                3
                            )
                        processParams.waitingPlaySingCard =
                            CardProcessParams.WaitingPlaySingCard(
                                curCard,
                                successSeat!!,
                                allSeats,
                                startTimeMillis,
                                endTimeMillis
                            )
                        val playingProcessParams = _gameProcessRecord.processParams.playingProcessParams
                        if (playingProcessParams != null) {
                            playingProcessParams.cardSettlementProcessObservable.updateProcess(processParams)
                            // 进入了自己的演唱流程则根据演唱类型更新可选过滤的列表
                            val selfSinging = (_selfRecord.seat != null && successSeat!!.seatIndex == _selfRecord.seat!!.seatIndex)
                            updateSelfSelectableTypeFilters(
                                if (selfSinging) selectableCardTypeFilter
                                else _anyCardUnselectableFilter
                            )
                            forceNotifySelectedHandCards()
                        }
                    }
                }
        } else if (SingerDuelConfig.DEBUG) {
            throw IllegalStateException("change card settlement state to grab card with unknown seat, unbelievable!")
        }
    }

    /**
     * 校验手牌是否可选
     */
    private fun isHandCardSelectable(filters: IntArray?, type: Int): Boolean {
        // A null filter means no restriction; an empty filter makes every type unselectable.
        return filters == null || filters.contains(type)
    }

    /**
     * 是否拥有牌
     */
    private fun hasHandCard(id: Int, cards: Array<SingerDuelCard>?): Boolean {
        // Null or empty hand is treated as not owning the card.
        if (!cards.isNullOrEmpty()) {
            for (card in cards) {
                if (card.id() == id) return true
            }
        }
        return false
    }

    /**
     * 更新麦位手牌信息
     */
    private fun updateSeatHandCards(
        @SingerDuelConfig.GameProcess process: Int,
        players: Array<SingerDuelGamePlayerEntity>?,
        inProcessSeatIndices: IntArray?,
        cardPlaying: CardProcessParams.CardPlaying?
    ) {
        if (!players.isNullOrEmpty()) {
            players.forEach {
                // Players whose seatIndex is not among the known seats are skipped.
                for (i in 0 until _allSeats.size) {
                    if (_allSeats[i].seatIndex == it.seatIndex) {
                        updateSeatHandCards(
                            process,
                            (inProcessSeatIndices != null && inProcessSeatIndices.contains(it.seatIndex)),
                            _allSeats[i],
                            buildHandCards(it.cards),
                            cardPlaying
                        )
                        break
                    }
                }
            }
        }
    }

}
