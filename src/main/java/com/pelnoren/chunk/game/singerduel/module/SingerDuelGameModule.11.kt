package com.pelnoren.chunk.game.singerduel.module

import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.AbsGameModel
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGamePipelineEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGamePlayerEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameResultDamageStatEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameResultSingStatEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameResultStatCardEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameTeamEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.card.CardProcessParams
import com.pelnoren.chunk.game.singerduel.entity.process.card.SingerDuelCardSettlementProcessParams
import com.pelnoren.chunk.game.singerduel.entity.process.game.GameProcessParams
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelModuleInnerListener

class SingerDuelGameModule : AbsGameModel() {
    
    
    private val _listener: SingerDuelModuleInnerListener?
    private val _selfUserId: Int
    
    private val _redTeamSeats: Array<SingerDuelSeatEntity>
    private val _blueTeamSeats: Array<SingerDuelSeatEntity>
    private val _allSeatNotProcessIndices: IntArray
    private val _allSeats: Array<SingerDuelSeatEntity>
    
    /**
     * 切卡游戏流程结束
     * */
    private fun changeGameProcessToFinishing(isInProcess: Boolean,
                                             msgSeq: Int,
                                             roomId: String,
                                             playId: String,
                                             turn: Int,
                                             winner: String,
                                             red: SingerDuelGameTeamEntity,
                                             blue: SingerDuelGameTeamEntity,
                                             displayStartTimeMillis: Long,
                                             displayFinishTime: Long,
                                             damageStat: SingerDuelGameResultDamageStatEntity,
                                             singStat: SingerDuelGameResultSingStatEntity,
                                             playcardStat: ArrayList<SingerDuelGameResultStatCardEntity>,
                                             discardStat: ArrayList<SingerDuelGameResultStatCardEntity>) {
        if (!isGameProcessAvailable(playId,msgSeq,displayStartTimeMillis)) {
            //如果游戏进程不可用
            return
        }
        
        // Process 7 is the finishing process; the -1 and 0 values are unused by it.
        val curGameProcessParams = SingerDuelGameProcessParams(roomId,
                playId,
                turn,
                -1,//结束游戏流程，不需要该参数
                7,//结束流程
                0,//结束游戏流程，不需要参数
                -1L,//结束游戏流程，不需要参数
                -1L,//结束游戏流程，不需要参数
                -1L//结束游戏流程，不需要参数
        )
        
        //更新流程
        curGameProcessParams.finishingProcessParams = GameProcessParams.FinishingProcessParams(
                _redTeamSeats.size == 1 && _blueTeamSeats.size == 1,
                winner,//winner
                red,//redTeam
                blue,//blueTeam
                displayFinishTime,//displayFinishTime
                //自己在座位上且所在队伍未获胜时为13，否则为12
                if (_selfRecord.isInSeat && _selfRecord.team != 0) (if ((_selfRecord.team == 1 && "red" == winner)
                                || ((_selfRecord.team == 2 && "blue" == winner))
                        ) 12
                        else 13) else 12,
                damageStat,//damageStat
                singStat,//singStat
                playcardStat,//playcardStat
                discardStat)//discardStat
        // Every seat index is passed as not in process, and no players or process seat are given.
        changeGameProcess(isInProcess, curGameProcessParams,
                _allSeatNotProcessIndices,
                null,null)
        //重置所有手牌
        var runAwayCleared: Boolean = false
        _allSeats.forEach {
            //重置所有逃跑标记
            if (resetSeatStatus(seat=it)) {
                runAwayCleared = true
            }
            
            // Every seat's hand is emptied, whether or not it was marked run-away.
            updateSeatHandCards(curGameProcessParams.gameProcess,
                    true,
                    it,
                    _emptyHandCards,
                    null)
        }
        //重置自己可出牌选择
        updateSelfSelectableTypeFilters(_anyCardUnselectableFilter)
        if (runAwayCleared) {
            _listener?.onClearedRunAwayUsers()
        }
    }
    
    private fun changeGameProcess(isInProcess: Boolean, curGameProcessParams: SingerDuelGameProcessParams,
                                  isInProcessSeatIndices: IntArray,
                                  players: Array<SingerDuelGamePlayerEntity>?,
                                  processSeat: SingerDuelSeatEntity?): Boolean {
        var needRefreshThis = false

        // When the process is unchanged, only seat status is refreshed, no subscriber is notified,
        // and the method returns false.
        if (!_gameProcessRecord.processParams.isSameGameProcess(curGameProcessParams)) {
            //如果更新的流程和旧流程不一致
            var preGamePlayId = _gameProcessRecord.processParams.playId
            // Holds the previous params; the record is overwritten below, and the checks on the
            // previous process still need the old values.
            var change = _gameProcessRecord.processParams
            var curGamePlayId = curGameProcessParams.playId
            // PlayId subscribers are told before the record changes, so they see the old and new
            // ids before any process callback.
            if (preGamePlayId != curGamePlayId) {
                _playIdChangedSubscribers.forEach {
                    it.onSingerDuelGamePlayIdChanged(preGamePlayId, curGamePlayId)
                }
            }
            //更新记录的流程
            _gameProcessRecord.processParams = curGameProcessParams
            _gameProcessRecord.curProcessSeat = processSeat
            // Process 0 resets the start time to -1; any other process sets it only once, so it
            // keeps the first non-zero process time.
            if (curGameProcessParams.gameProcess != 0) {
                if (_gameProcessRecord.gameStartedTimeMillis == -1L) {
                    _gameProcessRecord.gameStartedTimeMillis = SingerDuelConfig.Time.provideCurrentTimeMillis()
                }
                processAutoStartGameSelfPrepareTimeoutChanged(-1L)
            }else {
                _gameProcessRecord.gameStartedTimeMillis = -1L
            }
            //更新卡牌结算流程
            val playingProcess = curGameProcessParams.playingProcessParams
            // The settlement observable is re-initialised only when the new playing params share
            // this module's observable; every other process releases it.
            if (playingProcess != null && playingProcess.cardSettlementProcessObservable == _cardSettlementProcessObservable) {
                //如果卡牌结算流程一致
                _cardSettlementProcessObservable.init(
                    _workerThreadMessageSender.looper(),
                    playingProcess.playingSeat,
                    playingProcess.selectableCardTypeFilter
                )
            }else {
                _cardSettlementProcessObservable.release()
            }

            var delay200Shuffling = false
            if (playingProcess != null && playingProcess.isFirstPlayingProcess) {
                // The extra 500 ms lets the first-play animation finish before the round seat is
                // shown; e.g. animation ends at 10,000 and now is 9,800, so the delay is 700 ms.
                val delay = playingProcess.animationFinishTimeMillis - SingerDuelConfig.Time.provideCurrentTimeMillis() + 500L
                if (delay > 0L) {
                    delay200Shuffling = true
                    //第一次进入出牌流程且动画未结束
                    //先以无回合座位更新座位状态
                    updateSeatStatus(curGameProcessParams.gameProcess,
                            -1,
                            isInProcessSeatIndices,
                            players)
                    _workerThreadMessageSender.p({
                        // Compares against the record at run time, so a later process change
                        // cancels this delayed seat update instead of overwriting newer state.
                        if (curGameProcessParams == _gameProcessRecord.processParams) {
                            //当前流程未变动
                            //延迟一段时间后更新运行的座位
                            updateSeatStatus(curGameProcessParams.gameProcess,
                                    curGameProcessParams.roundUserSeatIndex,
                                    isInProcessSeatIndices,
                                    players)
                        }
                    }, delay)
                }
            }
            if (!delay200Shuffling) {
                //更新所有座位的流程状态
                updateSeatStatus(curGameProcessParams.gameProcess,
                        curGameProcessParams.roundUserSeatIndex,
                        isInProcessSeatIndices,
                        players)
            }
            
            val curGameProcess = curGameProcessParams.gameProcess
            val curMaxTime: Long
            val curFinishTime: Long
            val curCountdownMillis: Long
            // A non-positive maxTimeMillis means the process has no countdown, and subscribers get
            // -1 for max, finish and remaining time.
            if (curGameProcessParams.maxTimeMillis > 0L) {
                curMaxTime = curGameProcessParams.maxTimeMillis
                curFinishTime = curGameProcessParams.finishTimeMillis
                // Clamped at 0, so a finish time already past gives 0 rather than a negative
                // countdown.
                curCountdownMillis = (curFinishTime - SingerDuelConfig.Time.provideCurrentTimeMillis()).coerceAtLeast(0L)
                _workerThreadMessageSender.s(1,
                        curGameProcessParams)
            }else {
                curMaxTime = -1L
                curFinishTime = -1L
                curCountdownMillis = -1L
            }

            val preGameProcess = change.gameProcess
            
            // Leaving the shuffle process while self still had a pending shuffle means the hand
            // selection is stale and is cleared.
            if (preGameProcess == 3) {
                //上一个流程是洗牌流程
                val preShuffleProcess = change.shufflingProcessParams
                if (preShuffleProcess != null) {
                    if (preShuffleProcess.shuffleAvailableSeats.isNotEmpty()) {
                        for (i in 0 until preShuffleProcess.shuffleAvailableSeats.size) {
                            val userId = preShuffleProcess.shuffleAvailableSeats[i].user?.userId
                            if (userId == _selfUserId && preShuffleProcess.shuffleAvailableSeats[i].hasNoneOperateShuffle) {
                                //自己还未操作洗牌
                                needRefreshThis = true
                                break
                            }
                        }
                    }
                }else if (SingerDuelConfig.DEBUG) {
                    
                    var msg = "game process changed , pre[${change.gameProcess}] without process params, unbelievable!"
                    
                    // Only in debug builds; a shuffle process without params otherwise passes
                    // silently.
                    throw IllegalStateException(msg)
                }
            }
            
            // Self had the previous round: selection is cleared if the round moves to another
            // seat, or on a move to process 5 when self both played and now discards.
            if (preGameProcess == 4) {
                //上一个流程的回合座位是自己
                val preChangeSeatIndex = change.roundUserSeatIndex
                val selfSeatIndex = _selfRecord.seat?.seatIndex
                if (selfSeatIndex != null && _selfRecord.isInSeat && preChangeSeatIndex == selfSeatIndex) {
                    if (curGameProcessParams.roundUserSeatIndex == selfSeatIndex) {
                        //下一个流程的回合座位依然是自己
                        if (curGameProcess == 5
                                && change.playingProcessParams?.playingSeat?.seatIndex == selfSeatIndex
                                && curGameProcessParams.discardingProcessParams?.discardingSeat?.seatIndex == selfSeatIndex) {
                            needRefreshThis = true
                        }
                    }else {
                        //下一个流程的回合座位不是自己
                        needRefreshThis = true
                    }
                }
            }
            
            // Clearing and the forced notify below are exclusive, so the selected hand cards are
            // published exactly once per process change.
            if (needRefreshThis) {
                //是否清空卡牌
                // 1.清空点击选中
                innerClearSelectedHandCards()
            }

            _processSubscribers.forEach {
                it.onGameProcessChanged(isInProcess,
                        curGameProcessParams.gameProcess,
                        curGameProcessParams,
                        processSeat)
            }
            
            _processTimeCountdownSubscribers.forEach {
                it.onGameProcessTimeCountdownChanged(curGameProcessParams.gameProcess,
                        curGameProcessParams,
                        processSeat,
                        curCountdownMillis,
                        curMaxTime)
            }

            if (!needRefreshThis) {
                //不需要清空
                // 1.更新选择状态
                forceNotifySelectedHandCards()
            }

            
            return true
        }else {
            //更新所有座位的流程状态
            updateSeatStatus(curGameProcessParams.gameProcess,
                    curGameProcessParams.roundUserSeatIndex,
                    isInProcessSeatIndices,
                    players)
            return false
        }
    }
    
    /**
     * 流程切卡->等待出牌
     * */
    private fun changeCardSettlementProcessToWaiting(game: SingerDuelGameEntity,
                                                     pipeline: SingerDuelGamePipelineEntity,
                                                     startTimeMillis: Long,
                                                     endTimeMillis: Long,
                                                     selectableCardTypeFilter: IntArray) {
        // Stale or out-of-order updates for this playId, msgSeq and start time are dropped.
        if (!isCardSettlementProcessAvailable(game.playId,game.msgSeq,startTimeMillis)) {
            //结算流程未刷新
            return
        }
        // Settlement state 0 is waiting; the playing step uses 1.
        val cardSettlementProcessParams = SingerDuelCardSettlementProcessParams(
                game.playId,
                pipeline.pipelineId,
                0
        )
        cardSettlementProcessParams.waiting = CardProcessParams.WaitingPlay(startTimeMillis,
                endTimeMillis,
                selectableCardTypeFilter
        )
        val playingProcessParams = _gameProcessRecord.processParams.playingProcessParams
        // With no playing params recorded the waiting step is dropped, and self's filters and
        // selection are left unchanged.
        if (playingProcessParams != null) {
            //更新流程
            playingProcessParams.cardSettlementProcessObservable.updateProcess(cardSettlementProcessParams)
        
            //更新自己的可选类型
            val selfSeat = _selfRecord.seat
            // Only the seat whose turn it is gets the server filter; every other seat, or self not
            // seated, can select nothing.
            updateSelfSelectableTypeFilters(if (selfSeat != null && playingProcessParams.playingSeat.seatIndex == selfSeat.seatIndex) selectableCardTypeFilter else _anyCardUnselectableFilter)
            forceNotifySelectedHandCards()
        }
    }
    
    /**
     * Returns null when the first card, its type or the last card's seat cannot be resolved, so
     * the caller must skip the step.
     */
    private fun buildPlayingCardCardSettlementProcessParam(game: SingerDuelGameEntity,
                                                           pipeline: SingerDuelGamePipelineEntity,
                                                           isPostCardAttackPlaying: Boolean,
                                                           isRespondingExamineCard: Boolean,
                                                           startTimeMillis: Long,
                                                           endTimeMillis: Long,
                                                           energyCardTargetSeat: SingerDuelSeatEntity): CardProcessParams.CardPlaying? {
        var firstCardType: SingerDuelCard? = null
        var firstCardSeat: SingerDuelSeatEntity? = null
        var firstCardTarget: SingerDuelSeatEntity? = null
    
        var lastCardType: SingerDuelCard? = null
        var lastCardSeat: SingerDuelSeatEntity? = null
        var lastCardTarget: SingerDuelSeatEntity? = null
    
        pipeline.firstCard?.let {
            firstCardSeat = findSeatWithSeatIndex(it.seatIndex)
            firstCardTarget = findSeatWithSeatIndex(it.targetSeatIndex)
            it.card?.let {
                firstCardType = SingerDuelCard.buildCard(it.cardId,
                        it.cardType,
                        _redTeamSeats.size,
                        _blueTeamSeats.size)
            }
        }
        val lastCard = pipeline.lastCard
        if (lastCard != null) {
            lastCardSeat = findSeatWithSeatIndex(lastCard.seatIndex)
            lastCardTarget = findSeatWithSeatIndex(lastCard.targetSeatIndex)
            lastCard.card?.let {
                lastCardType = SingerDuelCard.buildCard(it.cardId,
                        it.cardType,
                        _redTeamSeats.size,
                        _blueTeamSeats.size)
            }
        } else {
            //没有最后一张牌时沿用第一张牌的数据
            lastCardSeat = firstCardSeat
            lastCardTarget = firstCardTarget
            lastCardType = firstCardType
        }
    
        // lastCardTarget may stay null; the card may have no target seat.
        if (firstCardType == null || lastCardSeat == null || lastCardType == null) {
            //无法构建流程，数据错误
            return null
        }
    
        return CardProcessParams.CardPlaying(firstCardType!!,
                lastCardTarget,
                energyCardTargetSeat,
                lastCardSeat!!,
                lastCardType!!,
                isPostCardAttackPlaying,
                isRespondingExamineCard,
                startTimeMillis,
                endTimeMillis)
    }
    
    /**
     * 切卡流程->出牌
     * */
    private fun changeCardSettlementProcessToPlayingCard(game: SingerDuelGameEntity,
                                                         pipeline: SingerDuelGamePipelineEntity,
                                                         cardPlaying: CardProcessParams.CardPlaying) {
        // Same stale-update check as the waiting step, keyed on the playing start time.
        if (!isCardSettlementProcessAvailable(game.playId,game.msgSeq,cardPlaying.startTimeMillis)) {
            //结算流程未刷新
            return
        }
        val cardSettlementProcessParams = SingerDuelCardSettlementProcessParams(
                game.playId,
                pipeline.pipelineId,
                1
        )
        cardSettlementProcessParams.playing = cardPlaying
        //更新流程
        _gameProcessRecord.processParams.playingProcessParams?.cardSettlementProcessObservable?.updateProcess(cardSettlementProcessParams)
        forceNotifySelectedHandCards()
    }
    
}
