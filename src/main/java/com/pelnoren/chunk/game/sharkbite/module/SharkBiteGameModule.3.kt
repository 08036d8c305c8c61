package com.pelnoren.chunk.game.sharkbite.module

import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.AbsGameModel
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteAnimationEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteGameBaseEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.entity.process.ProcessParams
import com.pelnoren.chunk.game.sharkbite.entity.process.SharkBiteProcessParam
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGamePrepareCardMessage
import kotlin.concurrent.withLock

class SharkBiteGameModule : AbsGameModel() {

    private val _tag = "SharkBiteGameModule" // log tag

    private val _selfUserId: Int = SharkBiteConfig.User.provideInvalidUserId()
    private var _roomId : String? = null
    private var _allSeatNotProcessIndices: IntArray = IntArray(0)
    private val _allSeatInProcessIndices: IntArray = IntArray(0)

    /**
     * 切换到开局阶段：开局动画、发牌动画和手牌刷新
     */
    private fun changeGameProcessToStarting(msgSendTime: Long, gameBase: SharkBiteGameBaseEntity?,
            starting: SharkBiteAnimationEntity?, initCard: SharkBiteAnimationEntity?) {
        if (gameBase != null && starting != null && initCard != null) {
            // Drop the whole starting sequence when this play/sequence is no longer current or the
            // deal animation has already ended, so a stale message cannot rewind the table.
            if (isGameProcessAvailable(gameBase.playId, gameBase.msgSeq, initCard.endTime)) {
                val initCardStartTime = initCard.startTime
                val currentTime: Long = SharkBiteConfig.Time.provideCurrentTimeMillis()
                val teeth = gameBase.teeth
                // A missing teeth entity is only logged; the rest of the starting sequence still
                // runs on the previous shark model state.
                if (teeth != null) {
                    _sharkModelModule.resetTeeth(teeth)
                } else {
                    LogUtil.e(_tag,
                            "changeGameProcessToStarting \u9ca8\u9c7c\u6a21\u578b\u4fe1\u606f\u5f02\u5e38: teethEntity null")
                }
                val startingStartTime = starting.startTime
                val startingEndTime = starting.endTime
                // Schedule the opening animation only while its end is still in the future. The
                // start delay is clamped at zero, so a message arriving mid-animation plays it at
                // once.
                if (0L.coerceAtLeast(startingEndTime - currentTime) > 0L) {
                    val startingParam = SharkBiteProcessParam(_roomId, gameBase.playId,
                            SharkBiteConfig.User.provideInvalidUserId(), 2, 0, startingStartTime, startingEndTime,
                            startingEndTime - startingStartTime, null)
                    startingParam.startingParam = ProcessParams.StartingProcessParam(startingStartTime, startingEndTime)
                    _workerThreadMessageSender.postDelayed(Runnable {
                        changeGameProcess(true, startingParam, gameBase.players, null,
                                gameBase.latestCard, isRoundStarting = false)
                    }, 0L.coerceAtLeast(startingStartTime - currentTime))
                }
                val initCardEndTime = initCard.endTime
                // Remaining deal time, clamped at zero. For example, endTime 5000 and now 4800
                // give 200.
                val initCardRemainTime = 0L.coerceAtLeast(initCardEndTime - currentTime)
                val initCardParam = SharkBiteProcessParam(_roomId, gameBase.playId,
                        SharkBiteConfig.User.provideInvalidUserId(), 3, 0, initCardStartTime, initCardEndTime,
                        initCardEndTime - initCardStartTime, null)
                initCardParam.initCardParam = ProcessParams.InitCardProcessParam(initCardStartTime, initCardEndTime)
                // With more than 500 ms of the deal left, it is animated at its own start time.
                // With less, the process is switched without animation (first argument false) so a
                // clipped animation never shows.
                if (initCardRemainTime > 500L) {
                    _workerThreadMessageSender.postDelayed(Runnable {
                        changeGameProcess(true, initCardParam, gameBase.players, null,
                                gameBase.latestCard, isRoundStarting = false)
                    }, 0L.coerceAtLeast(initCardStartTime - currentTime))
                } else {
                    changeGameProcess(false, initCardParam, gameBase.players, null, gameBase.latestCard,
                            isRoundStarting = false)
                }
                // 发牌动画进行到一半时刷新手牌
                _workerThreadMessageSender.postDelayed(Runnable {
                    // This runs at the middle of the deal animation. For example, startTime 1000,
                    // remainTime 2000 and now 1200 give a delay of 1000 + 1000 − 1200 = 800 ms.
                    // Until then the deal reads as still in progress.
                    updateSeatHandCards(3, gameBase.players, _allSeatInProcessIndices)
                    updateSelfSelectableTypeFilters(_anyCardUnselectableFilter)
                    SharkBiteConfig.Resources.playEffect(0, false)
                }, 0L.coerceAtLeast(initCard.remainTime / 2 + initCard.startTime - currentTime))
            } else {
                LogUtil.e(_tag, "changeGameProcessToStarting unavailable: sendTime:$msgSendTime")
            }
        } else {
            LogUtil.e(_tag, "changeGameProcessToStarting param null: $gameBase, $starting, $initCard")
        }
    }

    /**
     * 处理一轮游戏开始消息
     */
    fun messageProcessPrepareCard(message: SharkBiteGamePrepareCardMessage) {
        val gameBaseEntity = message.getGameBaseEntity()
        if (gameBaseEntity == null) {
            return
        }
        val round = gameBaseEntity.round
        if (round == null) {
            return
        }
        val playId = gameBaseEntity.playId
        // Messages without a playId, or already handled for this playId and msgSeq, are ignored so
        // a repeated round start is not applied twice.
        if (!playId.isNullOrEmpty() && !isMessageProcessed(playId, gameBaseEntity.msgSeq)) {
            // A prepare message whose round seat or action time cannot be resolved is treated as
            // corrupt and throws, instead of leaving the round half set up.
            val playingSeat = findSeatWithSeatIndex(round.seatIndex)
                ?: throw IllegalStateException("received prepare card msg, but could not find round user.")
            val playingTime = message.getPlayerActionTime() ?:
                throw IllegalStateException("received prepare card msg, but has empty player action time.")
            // All scheduling below happens under _lock, and currentTime is read once here. Every
            // delay is measured from the same instant.
            _lock.withLock {
                val currentTime: Long = SharkBiteConfig.Time.provideCurrentTimeMillis()
                val playCardStartTime = playingTime.startTime
                // The player's action window has already closed, so all animations are skipped and
                // the model, hand cards and filters are synced directly to the message state.
                if (playingTime.endTime < currentTime) {
                    syncSharkModelState(gameBaseEntity, null)
                    updateSeatHandCards(5, gameBaseEntity.players, _allSeatNotProcessIndices)
                    val seat = _selfRecord.seat
                    // Only the seat whose turn it is gets the playable card types. Everyone else
                    // gets a filter that makes every card unselectable.
                    updateSelfSelectableTypeFilters(if (seat != null && round.seatIndex == seat.seatIndex)
                        message.getPlayCardTypes() else _anyCardUnselectableFilter)
                } else {
                    val dispatchCardTask = Runnable {
                        val roundStartAnimation = message.getRoundStartAnimation()
                        // The round start animation is announced only if it had not ended when the
                        // message was handled. The playing-process switch below still runs either
                        // way.
                        if (roundStartAnimation != null && roundStartAnimation.endTime >= currentTime) {
                            val user = playingSeat.user
                            if (user != null && user.userId == _selfUserId) {
                                clearSelectedHandCards()
                                SharkBiteConfig.Resources.playEffect(16, false)
                            }
                            _otherProcessSubscribers.forEach {
                                it.onRoundStart(playingSeat, roundStartAnimation.startTime, roundStartAnimation.endTime)
                            }
                        }
                        changeGameProcessToPlaying(gameBaseEntity, round, playCardStartTime, playingSeat,
                                message.getRoundStartAnimation() != null)
                        changeCardSettlementProcessToWaitingPlayCardOrExtractTooth(gameBaseEntity, round, playingTime,
                                playingSeat, message.getExtractToothNum(), message.getPlayCardTypes(),
                                message.getGuideToothPosition(), message.getGuideLocation(),
                                message.getRoundStartAnimation() != null)
                    }
                    var goingToDispatchCard = false
                    val delayTime: Long = playCardStartTime - currentTime
                    // A positive delay means play has not started yet. The last card, never card
                    // or bite animation is replayed in the gap before dispatchCardTask fires at
                    // playCardStartTime.
                    if (delayTime > 0) {
                        _workerThreadMessageSender.postDelayed(dispatchCardTask, delayTime)
                        val cardAnimation = message.getCardAnimation()
                        if (cardAnimation != null) {
                            var playedCard: SharkBiteCard? = null
                            var playedSeat: SharkBiteSeatEntity? = null
                            var targetSeat: SharkBiteSeatEntity? = null
                            val latestCard = gameBaseEntity.latestCard
                            if (latestCard != null) {
                                val entity = latestCard.card
                                if (entity != null) {
                                    playedCard = SharkBiteCard.buildCard(entity.cardId, entity.cardType)
                                }
                                playedSeat = findSeatWithSeatIndex(latestCard.seatIndex)
                                targetSeat = findSeatWithSeatIndex(latestCard.targetSeatIndex)
                            }
                            // A card animation without a resolvable played card and seat cannot be
                            // replayed, so it throws.
                            if (playedCard == null || playedSeat == null) {
                                throw IllegalStateException("received prepare card msg, there has card animation param, but could not find played seat or played card!")
                            }
                            var neverCard: SharkBiteCard? = null
                            val neverCardAnimation = message.getNeverCardAnimation()
                            if (neverCardAnimation != null) {
                                val neverCardId = message.getNeverCardId()
                                if (neverCardId != null) {
                                    neverCard = SharkBiteCard.buildCard(neverCardId, "never")
                                }
                                // A never-card animation needs both a target seat and a never card
                                // id.
                                if (targetSeat == null || neverCard == null) {
                                    throw IllegalStateException("received prepare card msg, there has never card animation param, but could not find target seat or never card!")
                                }
                                val startTime = neverCardAnimation.startTime
                                if (currentTime < neverCardAnimation.endTime) {
                                    val neverTask = Runnable {
                                        val processParams = _gameProcessRecord.processParams
                                        val playingParam = processParams.getPlayingParam()
                                        // This task runs later, so it acts only if the process
                                        // record still holds the same room and play and the same
                                        // seat is playing. Otherwise a newer round has taken over.
                                        if (processParams.isSamePlayRound(message.getRoomId(), gameBaseEntity.playId) && playingParam != null && playingParam.getPlayingSeat().seatIndex == playedSeat.seatIndex) {
                                            changeCardSettlementProcessToPlayingCard(gameBaseEntity, round, neverCardAnimation,
                                                neverCard!!, targetSeat, playedSeat, null, null)
                                        }
                                    }
                                    val delayInMsTime: Long = startTime - currentTime
                                    if (startTime <= 0) {
                                        neverTask.run()
                                    } else {
                                        _workerThreadMessageSender.postDelayed(neverTask, delayInMsTime)
                                        // goingToDispatchCard is set only when the never-card task
                                        // is posted for later. The following card animation is
                                        // then scheduled alongside it. If the never animation has
                                        // already ended, the card animation is skipped as well.
                                        goingToDispatchCard = true
                                    }
                                }
                            } else {
                                // No never card means the played card animation is replayed
                                // directly.
                                goingToDispatchCard = true
                            }
                            if (goingToDispatchCard) {
                                val startTime = cardAnimation.startTime
                                if (currentTime < cardAnimation.endTime) {
                                    val playCardTask = Runnable {
                                        val processParams = _gameProcessRecord.processParams
                                        val playingParam = processParams.getPlayingParam()
                                        if (processParams.isSamePlayRound(message.getRoomId(), gameBaseEntity.playId) && playingParam != null && playingParam.getPlayingSeat().seatIndex == playedSeat.seatIndex) {
                                            // When a never card was involved, the target seat
                                            // index is passed as the extra seat list for the
                                            // settlement.
                                            if (neverCard != null && targetSeat != null) {
                                                changeCardSettlementProcessToPlayingCard(gameBaseEntity, round, cardAnimation, playedCard, playedSeat,
                                                    targetSeat, intArrayOf(targetSeat.seatIndex), null)
                                            } else {
                                                changeCardSettlementProcessToPlayingCard(gameBaseEntity, round, cardAnimation, playedCard, playedSeat,
                                                    targetSeat, null, null)
                                            }
                                        }
                                    }
                                    val delayInMsTime: Long = startTime - currentTime
                                    // A card animation that has already begun but not ended is
                                    // applied immediately instead of being delayed.
                                    if (delayInMsTime > 0) {
                                        _workerThreadMessageSender.postDelayed(playCardTask, delayInMsTime)
                                    } else {
                                        playCardTask.run()
                                    }
                                }
                            }
                        } else {
                            val bittenAnimation = message.getBittenAnimation()
                            val outedPlayer = message.getOutedPlayer()
                            if (bittenAnimation != null) {
                                if (outedPlayer == null) {
                                    throw IllegalStateException("received prepare card msg, there has shark bitten animation param, but has empty outed player!")
                                }
                                val bittenSeat = findSeatWithSeatIndex(outedPlayer.seatIndex)
                                    ?: throw IllegalStateException("received prepare card msg, there has shark bitten animation param, but could not find obsoleted seat!")
                                val startTime = bittenAnimation.startTime
                                if (currentTime < bittenAnimation.endTime) {
                                    val sharkBittenTask = Runnable {
                                        val processParams = _gameProcessRecord.processParams
                                        val playingParam = processParams.getPlayingParam()
                                        // A bite is applied only if the bitten seat is still the
                                        // playing seat in the same play. The out data, settlement
                                        // and shark mouth then change together.
                                        if (processParams.isSamePlayRound(message.getRoomId(), gameBaseEntity.playId) && playingParam != null && playingParam.getPlayingSeat().seatIndex == bittenSeat.seatIndex) {
                                            updateSelfOutPlayerData(outedPlayer)
                                            changeCardSettlementProcessToSharkBitten(
                                                    gameBaseEntity,
                                                    round,
                                                    bittenAnimation,
                                                    bittenSeat,
                                                    outedPlayer
                                            )
                                            val sharkModelModule = _sharkModelModule
                                            val seat = _selfRecord.seat
                                            sharkModelModule.closeSharkMouth(
                                                    outedPlayer,
                                                    seat != null && outedPlayer.seatIndex == seat.seatIndex)
                                        }
                                    }
                                    val delayInMsTime: Long = startTime - currentTime
                                    if (delayInMsTime > 0) {
                                        _workerThreadMessageSender.postDelayed(sharkBittenTask, delayInMsTime)
                                    } else {
                                        sharkBittenTask.run()
                                    }
                                }
                            } else if (outedPlayer != null) {
                                // With no bite animation to replay, the outed player's data is
                                // applied at once (second argument true).
                                updateSelfOutPlayerData(outedPlayer, true)
                            }
                        }
                    } else {
                        // Play has already started, so the round is dispatched immediately with no
                        // replayed animations. Any outed player is applied straight after.
                        dispatchCardTask.run()
                        val outedPlayer = message.getOutedPlayer()
                        if (outedPlayer != null) {
                            updateSelfOutPlayerData(outedPlayer, true)
                        }
                    }
                }
            }
        }
    }

}
