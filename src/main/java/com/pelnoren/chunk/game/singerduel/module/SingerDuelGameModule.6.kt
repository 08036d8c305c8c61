package com.pelnoren.chunk.game.singerduel.module

import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameGrabCardMessage
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameGrabCardResultMessage
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameStartSingMessage
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.AbsGameModel
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity

/**
 * Turns the singer duel room messages (sing start, grab card start, grab card result) into game
 * process changes, timed against the times each message carries.
 */
class SingerDuelGameModule : AbsGameModel() {

    companion object

    private val _selfUserId: Int

    private val _redTeamSeats: Array<SingerDuelSeatEntity>

    private val _blueTeamSeats: Array<SingerDuelSeatEntity>

    /**
     * Passed wherever no single seat is singled out, as opposed to intArrayOf(seatIndex).
     */
    private val _allSeatNotProcessIndices: IntArray

    fun processStartSingMessage(message: SingerDuelGameStartSingMessage) {
        // Messages without game or pipeline info return before the lock is taken.
        val gameInfo = message.gameInfo ?: return
        val pipelineInfo = gameInfo.pipelineInfo ?: return
        // Every process change below is made under _lock. Blocks posted to
        // _workerThreadMessageSender run later, outside this lock.
        _lock.lock()
        try {
            // Messages that isMessageAvailable rejects change nothing.
            if (!isMessageAvailable(gameInfo)) {
                return
            }
            val curTime = SingerDuelConfig.Time.provideCurrentTimeMillis()
            val animationStartTime = message.animationStartTime
            val animationEndTime = message.animationEndTime
            val singStartTime = message.singStartTime
            val singEndTime = message.singEndTime
            // Arrived after singing ended: go straight to the singing state with the original
            // start and end times, and skip both the delay and the card animation.
            if (curTime > singEndTime) {
                changeGameProcessToPlaying(false,
                        message.roomId,
                        gameInfo,
                        pipelineInfo,
                        false,
                        false,
                        -1L,
                        -1L,
                        message.playCardTypes,
                        _allSeatNotProcessIndices,
                        null)
                changeCardSettlementProcessToSinging(gameInfo,
                        pipelineInfo,
                        message.singerSeatIndex,
                        message.singPartEntity,
                        message.playCardTypes,
                        message.selectSongEntities,
                        message.nextPlaySingCardSeatIndex,
                        message.originalPlayDurationMs,
                        singStartTime,
                        singEndTime)
            } else {
                // Example: curTime 1000 and singStartTime 3000 post the singing switch 2000 ms
                // later. A delay of zero or less with singing not yet over switches at once in the
                // else branch below.
                val singDelay = singStartTime - curTime
                if (singDelay > 0) {
                    _workerThreadMessageSender.postDelayed({
                        changeGameProcessToPlaying(false,
                                message.roomId,
                                gameInfo,
                                pipelineInfo,
                                false,
                                false,
                                -1L,
                                -1L,
                                message.playCardTypes,
                                _allSeatNotProcessIndices,
                                null)
                        changeCardSettlementProcessToSinging(gameInfo,
                                pipelineInfo,
                                message.singerSeatIndex,
                                message.singPartEntity,
                                message.playCardTypes,
                                message.selectSongEntities,
                                message.nextPlaySingCardSeatIndex,
                                message.originalPlayDurationMs,
                                singStartTime,
                                singEndTime)
                    }, singDelay)
                    // The card animation is only played when its window is non-empty. It is
                    // scheduled on its own against animationStartTime, apart from the singing
                    // switch.
                    if (animationEndTime > animationStartTime) {
                        val runnable = Runnable {
                            val cardInfo = pipelineInfo.firstCard
                            val cardDetailInfo = cardInfo?.card
                            val card = cardDetailInfo?.let {
                                SingerDuelCard.buildCard(it.cardId,
                                        it.cardType,
                                        _redTeamSeats.size,
                                        _blueTeamSeats.size)
                            }
                            val inPlaySeat = findSeatWithSeatIndex(message.singerSeatIndex)
                            // A missing seat or unknown card throws only in DEBUG builds; in
                            // release the animation step is dropped and the posted singing switch
                            // still happens.
                            if (inPlaySeat == null || card == null) {
                                if (SingerDuelConfig.DEBUG) {
                                    throw IllegalStateException("received sing start with error params, unbelievable!")
                                } else {
                                    return@Runnable
                                }
                            }
                            // Card types other than the two below give no animation step.
                            when (card.type()) {
                                100000 -> {
                                    val param = buildPlayingCardCardSettlementProcessParam(gameInfo,
                                            pipelineInfo,
                                            true,
                                            false,
                                            animationStartTime,
                                            animationEndTime,
                                            null)
                                    // A null param leaves the process unchanged and drops the card
                                    // animation.
                                    if (param != null) {
                                        changeGameProcessToPlaying(false,
                                                message.roomId,
                                                gameInfo,
                                                pipelineInfo,
                                                false,
                                                false,
                                                -1L,
                                                -1L,
                                                message.playCardTypes,
                                                _allSeatNotProcessIndices,
                                                null)
                                        changeCardSettlementProcessToPlayingCard(gameInfo,
                                                pipelineInfo,
                                                param)
                                    }
                                }
                                // PK card: subscribers are told that the PK singing has started
                                700000 -> {
                                    _cardSettlementResultSubscribers.forEach { subscriber ->
                                        subscriber.onPKCardSingStarted(card,
                                                inPlaySeat,
                                                animationStartTime,
                                                animationEndTime)
                                    }
                                }
                                else -> Unit
                            }
                        }
                        _cardSettlementResultSubscribers
                        // Example: curTime 1000 and animationStartTime 1500 run the animation
                        // block 500 ms later. A start already passed runs it right away while the
                        // lock is held.
                        val animationDelay = animationStartTime - curTime
                        if (animationDelay > 0) {
                            _workerThreadMessageSender.postDelayed({
                                runnable.run()
                            }, animationDelay)
                        } else {
                            runnable.run()
                        }
                    }
                } else {
                    // Singing start already reached but end not passed: the card animation is
                    // skipped entirely.
                    changeGameProcessToPlaying(false,
                            message.roomId,
                            gameInfo,
                            pipelineInfo,
                            false,
                            false,
                            -1L,
                            -1L,
                            message.playCardTypes,
                            _allSeatNotProcessIndices,
                            null)
                    changeCardSettlementProcessToSinging(gameInfo,
                            pipelineInfo,
                            message.singerSeatIndex,
                            message.singPartEntity,
                            message.playCardTypes,
                            message.selectSongEntities,
                            message.nextPlaySingCardSeatIndex,
                            message.originalPlayDurationMs,
                            singStartTime,
                            singEndTime)
                }
            }
        } finally {
            _lock.unlock()
        }
    }

    fun processSnatchCardStartMessage(message: SingerDuelGameGrabCardMessage) {
        val gameInfo = message.gameInfo ?: return
        val pipelineInfo = gameInfo.pipelineInfo ?: return
        _lock.lock()
        try {
            if (!isMessageAvailable(gameInfo)) {
                return
            }
            val curTime = SingerDuelConfig.Time.provideCurrentTimeMillis()
            val cardAnimationStartTime = message.cardAnimationStartTime
            val cardAnimationEndTime = message.cardAnimationEndTime
            val selectCardStartTime = message.selectCardStartTime
            val selectCardEndTime = message.selectCardEndTime
            // Arrived after card selection closed: only the playing state is set, with every card
            // unselectable, and no grab card phase is entered.
            if (curTime > selectCardEndTime) {
                changeGameProcessToPlaying(false,
                        message.roomId,
                        gameInfo,
                        pipelineInfo,
                        false,
                        false,
                        -1L,
                        -1L,
                        _anyCardUnselectableFilter,
                        _allSeatNotProcessIndices,
                        null)
            } else {
                // Example: curTime 1000 and selectCardStartTime 4000 post the grab card phase 3000
                // ms later. The card animation below is scheduled separately and may come before
                // it.
                val startDelay = selectCardStartTime - curTime
                if (startDelay > 0) {
                    _workerThreadMessageSender.postDelayed({
                        changeGameProcessToPlaying(false,
                                message.roomId,
                                gameInfo,
                                pipelineInfo,
                                false,
                                false,
                                -1L,
                                -1L,
                                _anyCardUnselectableFilter,
                                _allSeatNotProcessIndices,
                                null)
                        changeCardSettlementProcessToGrabCard(gameInfo,
                                pipelineInfo,
                                message.selectCards,
                                selectCardStartTime,
                                selectCardEndTime)
                    }, startDelay)
                    // Played only for a non-empty animation window. An animation start already
                    // passed runs it immediately under the lock.
                    if (cardAnimationEndTime > cardAnimationStartTime) {
                        val animationDelay = cardAnimationStartTime - curTime
                        if (animationDelay > 0) {
                            _workerThreadMessageSender.postDelayed({
                                val playingProcessParams = buildPlayingCardCardSettlementProcessParam(gameInfo,
                                        pipelineInfo,
                                        false,
                                        false, cardAnimationStartTime, cardAnimationEndTime, null)
                                if (playingProcessParams != null) {
                                    changeGameProcessToPlaying(false,
                                            message.roomId,
                                            gameInfo,
                                            pipelineInfo,
                                            false,
                                            false,
                                            -1L,
                                            -1L,
                                            _anyCardUnselectableFilter,
                                            intArrayOf(playingProcessParams.curCardSeat.seatIndex),
                                            playingProcessParams)
                                    changeCardSettlementProcessToPlayingCard(gameInfo,
                                            pipelineInfo,
                                            playingProcessParams)
                                }
                            }, animationDelay)
                        } else {
                            val playingProcessParams = buildPlayingCardCardSettlementProcessParam(gameInfo,
                                    pipelineInfo,
                                    false,
                                    false, cardAnimationStartTime, cardAnimationEndTime, null)
                            if (playingProcessParams != null) {
                                changeGameProcessToPlaying(false,
                                        message.roomId,
                                        gameInfo,
                                        pipelineInfo,
                                        false,
                                        false,
                                        -1L,
                                        -1L,
                                        _anyCardUnselectableFilter,
                                        intArrayOf(playingProcessParams.curCardSeat.seatIndex),
                                        playingProcessParams)
                                changeCardSettlementProcessToPlayingCard(gameInfo,
                                        pipelineInfo,
                                        playingProcessParams)
                            }
                        }
                    }
                } else {
                    changeGameProcessToPlaying(false,
                            message.roomId,
                            gameInfo,
                            pipelineInfo,
                            false,
                            false,
                            -1L,
                            -1L,
                            _anyCardUnselectableFilter,
                            _allSeatNotProcessIndices,
                            null)
                    changeCardSettlementProcessToGrabCard(gameInfo,
                            pipelineInfo,
                            message.selectCards,
                            selectCardStartTime,
                            selectCardEndTime)
                }
            }
        } finally {
            _lock.unlock()
        }
    }

    fun processSnatchCardResultMessage(message: SingerDuelGameGrabCardResultMessage) {
        val gameInfo = message.gameInfo ?: return
        val pipelineInfo = gameInfo.pipelineInfo ?: return
        _lock.lock()
        try {
            if (!isMessageAvailable(gameInfo)) {
                return
            }
            // The card is built with both team sizes, so the same id and type depend on the
            // current seat counts.
            val card = message.cardEntity?.let {
                SingerDuelCard.buildCard(it.cardId, it.cardType, _redTeamSeats.size, _blueTeamSeats.size)
            }
            // An unknown card throws only in DEBUG builds; in release the message is dropped.
            if (card == null) {
                if (SingerDuelConfig.DEBUG) {
                    throw IllegalStateException("received snatch card result with unknown card, unbelievable!")
                } else {
                    return@processSnatchCardResultMessage
                }
            }

            val curTime = SingerDuelConfig.Time.provideCurrentTimeMillis()
            val cardAnimationStartTime = message.cardAnimationStartTime
            val cardAnimationEndTime = message.cardAnimationEndTime
            // Read once under the lock; the delayed blocks work on this same object.
            val gameProcessParams = _gameProcessRecord.processParams

            // Closes over gameProcessParams as read on arrival. Returns null when it has already
            // refreshed the hand cards itself: the local user is the snatch target or the playing
            // seat, there is no snatch card, or (with no refresh at all) the pipeline differs.
            // Otherwise it returns a Runnable, so the hand change waits until the snatch result is
            // applied.
            fun buildCardTransitionCallback(): Runnable? {
                if (gameProcessParams.isSamePipeline(message.roomId,
                                gameInfo.playId,
                                pipelineInfo.pipelineId)) {
                    val nextProcess = gameProcessParams.playingProcessParams
                    val snatchCard = nextProcess?.cardSettlementProcessObservable?.getCurProcessParams()?.snatchCard
                    if (snatchCard != null) {
                        if (_selfRecord.isInSeat) {
                            // When the local seated user is involved, every seat is refreshed at
                            // once instead of waiting for the result animation.
                            if (snatchCard.targetSeat.user?.userId == _selfUserId) {
                                updateSeatHandCards(4, gameInfo.players, _allSeatNotProcessIndices, null)
                                return null
                            }
                            if (nextProcess?.playingSeat?.user?.userId == _selfUserId) {
                                updateSeatHandCards(4, gameInfo.players, _allSeatNotProcessIndices, null)
                                return null
                            }
                        }
                        // Deferred path: only the target seat is refreshed from the server
                        // players, and the snatched card is added to the playing seat's hand.
                        return Runnable {
                            updateSeatHandCards(4, gameInfo.players, intArrayOf(snatchCard.targetSeat.seatIndex), null)
                            nextProcess?.playingSeat?.let { playingSeat ->
                                updateSeatHandCards(4, true, playingSeat, arrayOf(card), null)
                            }
                        }
                    } else {
                        updateSeatHandCards(4, gameInfo.players, _allSeatNotProcessIndices, null)
                    }
                }
                return null
            }
            // Built once on arrival, so the hand card updates above happen right away
            val cardTransitionCallback = buildCardTransitionCallback()
            // Arrived after the result animation ended: the result is applied with false where the
            // timely paths pass true, and the callback runs at once.
            if (curTime > cardAnimationEndTime) {
                if (gameProcessParams.isSamePipeline(message.roomId,
                                gameInfo.playId,
                                pipelineInfo.pipelineId)) {
                    gameProcessParams.playingProcessParams
                            ?.cardSettlementProcessObservable
                            ?.getCurProcessParams()
                            ?.snatchCard
                            ?.updateSnatchResult(false,
                                    card,
                                    cardAnimationStartTime,
                                    cardAnimationEndTime)
                    cardTransitionCallback?.run()
                }
            } else {
                val animationStartDelay = cardAnimationStartTime - curTime
                // The posted block runs after this method has released _lock, so it checks
                // isSamePipeline again when it fires; a pipeline that moved on in the meantime is
                // left untouched.
                if (animationStartDelay > 0) {
                    _workerThreadMessageSender.postDelayed({
                        if (gameProcessParams.isSamePipeline(message.roomId,
                                        gameInfo.playId,
                                        pipelineInfo.pipelineId)) {
                            gameProcessParams.playingProcessParams
                                    ?.cardSettlementProcessObservable
                                    ?.getCurProcessParams()
                                    ?.snatchCard
                                    ?.updateSnatchResult(true,
                                            card,
                                            cardAnimationStartTime,
                                            cardAnimationEndTime)
                            cardTransitionCallback?.run()
                        }
                    }, animationStartDelay)
                } else {
                    if (gameProcessParams.isSamePipeline(message.roomId,
                                    gameInfo.playId,
                                    pipelineInfo.pipelineId)) {
                        gameProcessParams.playingProcessParams
                                ?.cardSettlementProcessObservable
                                ?.getCurProcessParams()
                                ?.snatchCard
                                ?.updateSnatchResult(true,
                                        card,
                                        cardAnimationStartTime,
                                        cardAnimationEndTime)
                        cardTransitionCallback?.run()
                    }
                }
            }
        } finally {
            _lock.unlock()
        }
    }
}
