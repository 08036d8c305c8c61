package com.pelnoren.chunk.game.singerduel.module

import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameChangeSingerCardMessage
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameRaidCardMessage
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.AbsGameModel
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig

/**
 * 功能模块-实时接口-游戏
 */
class SingerDuelGameModule : AbsGameModel() {

    private val _allSeatNotProcessIndices: IntArray

    /**
     * Handles a change-singer card message by comparing the local clock with the message's
     * animation window. After the window ends, the game drops to plain playing with no seat
     * highlighted; before it, the card settlement is scheduled or applied immediately.
     */
    fun processPlayPanCardMessage(message: SingerDuelGameChangeSingerCardMessage) {
        val game = message.gameInfo ?: return
        val pipeline = game.pipelineInfo ?: return

        // Everything after the null checks runs under _lock. Posted blocks run later on the worker
        // thread, outside this lock.
        _lock.lock()
        try {
            // Stale or foreign messages are dropped before any state change.
            if (isMessageAvailable(game).not()) {
                return
            }
            val curTime = SingerDuelConfig.Time.provideCurrentTimeMillis()
            val cardAnimationStartTime = message.cardAnimationStartTime
            val cardAnimationEndTime = message.cardAnimationEndTime
            // The animation is already over, so no card settlement is shown; all seats are reset.
            if (curTime > cardAnimationEndTime) {
                changeGameProcessToPlaying(
                    false,
                    message.roomId, game, pipeline,
                    false, false,
                    -1, -1,
                    _anyCardUnselectableFilter,
                    _allSeatNotProcessIndices,
                    null
                )
            } else if (cardAnimationEndTime > cardAnimationStartTime) {
                // Positive only when the animation has not begun yet. Example: now=1000,
                // start=1300 gives a 300 ms post.
                val delayTime = cardAnimationStartTime - curTime
                if (delayTime > 0) {
                    _workerThreadMessageSender.postDelayed({
                        // Params are built inside the delayed block so they reflect game state at
                        // fire time; a null result means nothing is applied.
                        val processParams = buildPlayingCardCardSettlementProcessParam(
                            game, pipeline,
                            false, false,
                            cardAnimationStartTime, cardAnimationEndTime,
                            null
                        )
                        if (processParams != null) {
                            // Only the seat of the current card is marked as processing, and
                            // changing the process must come before the settlement step that
                            // follows it.
                            changeGameProcessToPlaying(
                                false,
                                message.roomId, game, pipeline,
                                false, false,
                                -1, -1,
                                _anyCardUnselectableFilter,
                                intArrayOf(processParams.curCardSeat.seatIndex),
                                processParams
                            )
                            changeCardSettlementProcessToPlayingCard(game, pipeline, processParams)
                        }
                    }, delayTime)
                } else {
                    // The animation is already running but not finished, so it is applied at once.
                    val processParams = buildPlayingCardCardSettlementProcessParam(
                        game, pipeline,
                        false, false,
                        cardAnimationStartTime, cardAnimationEndTime,
                        null
                    )
                    if (processParams != null) {
                        changeGameProcessToPlaying(
                            false,
                            message.roomId, game, pipeline,
                            false, false,
                            -1, -1,
                            _anyCardUnselectableFilter,
                            intArrayOf(processParams.curCardSeat.seatIndex),
                            processParams
                        )
                        changeCardSettlementProcessToPlayingCard(game, pipeline, processParams)
                    }
                }
            }
        } finally {
            _lock.unlock()
        }
    }

    /**
     * Handles a raid-card message: one of three paths by clock versus the play-card window. Past
     * playCardEndTime, resets to plain playing; before playCardStartTime, schedules the waiting
     * state and card animation; otherwise applies the waiting state at once.
     */
    fun processWaitingPlaySingCardMessage(message: SingerDuelGameRaidCardMessage) {
        val game = message.gameInfo ?: return
        val pipeline = game.pipelineInfo ?: return

        _lock.lock()
        try {
            if (isMessageAvailable(game).not()) {
                return
            }
            val curTime = SingerDuelConfig.Time.provideCurrentTimeMillis()
            val cardAnimationStartTime = message.cardAnimationStartTime
            val cardAnimationEndTime = message.cardAnimationEndTime
            val playCardStartTime = message.playCardStartTime
            val playCardEndTime = message.playCardEndTime
            // The play window has closed, so the waiting state is skipped entirely.
            if (curTime > playCardEndTime) {
                changeGameProcessToPlaying(
                    false,
                    message.roomId, game, pipeline,
                    false, false,
                    -1, -1,
                    _anyCardUnselectableFilter,
                    _allSeatNotProcessIndices,
                    null
                )
            } else {
                val delayTime = playCardStartTime - curTime
                // Reason 1 forces the waiting-to-sing state to be posted separately at
                // playCardStartTime.
                val forceSingingWaiting = message.reason == 1
                if (delayTime > 0) {
                    // With reason 1 the waiting state is posted alone at playCardStartTime, not
                    // bundled with the card animation below.
                    if (forceSingingWaiting) {
                        _workerThreadMessageSender.postDelayed({
                            changeGameProcessToPlaying(
                                false,
                                message.roomId, game, pipeline,
                                false, false,
                                -1, -1,
                                _anyCardUnselectableFilter,
                                _allSeatNotProcessIndices,
                                null
                            )
                            changeCardSettlementProcessToWaitingPlaySingCard(
                                game, pipeline,
                                message.seatStatus,
                                message.playCardTypes,
                                playCardStartTime, playCardEndTime
                            )
                        }, delayTime)
                    }

                    if (cardAnimationEndTime > cardAnimationStartTime) {
                        // Reason 2 is passed through to the settlement params; only the shown
                        // code's use of it is known here.
                        val waitingPlayingSingingFirst = message.reason == 2
                        val processParams = buildPlayingCardCardSettlementProcessParam(
                            game, pipeline,
                            false, waitingPlayingSingingFirst,
                            cardAnimationStartTime, cardAnimationEndTime,
                            null
                        )
                        if (processParams != null) {
                            // Measured from the animation start, not the play-card start, so the
                            // animation can fire before the waiting state. Example: now=1000,
                            // animation start=1200, play start=1500 gives 200 ms here and 500 ms
                            // for the reason-1 post.
                            val delayTime2 = cardAnimationStartTime - curTime
                            if (delayTime2 > 0) {
                                _workerThreadMessageSender.postDelayed({
                                    changeGameProcessToPlaying(
                                        false,
                                        message.roomId, game, pipeline,
                                        false, false,
                                        -1, -1,
                                        _anyCardUnselectableFilter,
                                        intArrayOf(processParams.curCardSeat.seatIndex),
                                        processParams
                                    )
                                    // When reason 1 already scheduled the waiting state, it is
                                    // skipped here to avoid applying it twice.
                                    if (forceSingingWaiting.not()) {
                                        changeCardSettlementProcessToWaitingPlaySingCard(
                                            game, pipeline,
                                            message.seatStatus,
                                            message.playCardTypes,
                                            playCardStartTime, playCardEndTime
                                        )
                                    }
                                    changeCardSettlementProcessToPlayingCard(game, pipeline, processParams)
                                }, delayTime2)
                            } else {
                                changeGameProcessToPlaying(
                                    false,
                                    message.roomId, game, pipeline,
                                    false, false,
                                    -1, -1,
                                    _anyCardUnselectableFilter,
                                    intArrayOf(processParams.curCardSeat.seatIndex),
                                    processParams
                                )
                                if (forceSingingWaiting.not()) {
                                    changeCardSettlementProcessToWaitingPlaySingCard(
                                        game, pipeline,
                                        message.seatStatus,
                                        message.playCardTypes,
                                        playCardStartTime, playCardEndTime
                                    )
                                }
                                changeCardSettlementProcessToPlayingCard(game, pipeline, processParams)
                            }
                        }
                    }
                } else {
                    changeGameProcessToPlaying(
                        false,
                        message.roomId, game, pipeline,
                        false, false,
                        -1, -1,
                        _anyCardUnselectableFilter,
                        _allSeatNotProcessIndices,
                        null
                    )
                    changeCardSettlementProcessToWaitingPlaySingCard(
                        game, pipeline,
                        message.seatStatus,
                        message.playCardTypes,
                        playCardStartTime, playCardEndTime
                    )
                }
            }
        } finally {
            _lock.unlock()
        }
    }
}
