package com.pelnoren.chunk.game.singerduel.module

import android.app.Application
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameFinalResultMessage
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameInterruptedMessage
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGamePlayerDyingMessage
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGamePrepareDiscardCardMessage
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameSelectSongChangedMessage
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.AbsGameModel
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import kotlin.concurrent.withLock

class SingerDuelGameModule(application: Application) : AbsGameModel(application) {

    // Seat filter meaning that no seat is currently in process
    private val _allSeatNotProcessIndices: IntArray = IntArray(0)

    /**
     * Each timed message follows the same three cases. If now is past the window end, the state is
     * applied at once with the first flag false. If now is before the window start, the change is
     * posted for the gap. Otherwise it is applied at once.
     */
    fun processDiscardingMessage(message: SingerDuelGamePrepareDiscardCardMessage) {
        val game = message.gameInfo ?: return
        val pipeline = game.pipelineInfo ?: return
        // All state changes and scheduling happen under the module lock, and messages that
        // isMessageAvailable rejects are ignored.
        _lock.withLock {
            if (isMessageAvailable(game)) {
                val currentTimeMillis = SingerDuelConfig.Time.provideCurrentTimeMillis()
                val discardStartTime = message.discardStartTime
                val discardEndTime = message.discardEndTime
                if (currentTimeMillis > discardEndTime) {
                    // The discard phase is already over
                    changeGameProcessToDiscarding(
                        false, message.roomId, game, pipeline, message.discardCardNum,
                        discardStartTime, discardEndTime
                    )
                } else {
                    // For example, with now at 1000 and discardStartTime at 1500, the change is
                    // posted 500 ms later. A zero or negative delay means the window has already
                    // opened.
                    val delay = discardStartTime - currentTimeMillis
                    if (delay > 0L) {
                        _workerThreadMessageSender.postDelayed({
                            changeGameProcessToDiscarding(
                                true, message.roomId, game, pipeline, message.discardCardNum,
                                discardStartTime, discardEndTime
                            )
                        }, delay)
                    } else {
                        changeGameProcessToDiscarding(
                            true, message.roomId, game, pipeline, message.discardCardNum,
                            discardStartTime, discardEndTime
                        )
                    }
                }
            }
        }
    }

    /**
     * Same timing rules as discarding, measured against the play-card window instead.
     */
    fun processDyingMessage(message: SingerDuelGamePlayerDyingMessage) {
        val game = message.gameInfo ?: return
        val pipeline = game.pipelineInfo ?: return
        _lock.withLock {
            if (isMessageAvailable(game)) {
                val currentTimeMillis = SingerDuelConfig.Time.provideCurrentTimeMillis()
                val playCardStartTime = message.playCardStartTime
                val playCardEndTime = message.playCardEndTime
                if (currentTimeMillis > playCardEndTime) {
                    changeGameProcessToDying(
                        false, message.roomId, game, pipeline, message.dyingUserSeatIndex,
                        message.playCardAvailableSeatIndices, message.playCardTypes,
                        playCardStartTime, playCardEndTime
                    )
                } else {
                    val delay = playCardStartTime - currentTimeMillis
                    if (delay > 0L) {
                        _workerThreadMessageSender.postDelayed({
                            // Scheduled before the dying seat is announced, so subscribers hear
                            // about the seat now and the phase change follows when play-card time
                            // starts.
                            changeGameProcessToDying(
                                false, message.roomId, game, pipeline, message.dyingUserSeatIndex,
                                message.playCardAvailableSeatIndices, message.playCardTypes,
                                playCardStartTime, playCardEndTime
                            )
                        }, delay)
                        // Announce the dying seat right away, before the dying phase starts
                        val seat = findSeatWithSeatIndex(message.dyingUserSeatIndex)
                        if (seat != null) {
                            for (subscriber in _cardSettlementResultSubscribers) {
                                subscriber.onSeatDying(seat)
                            }
                        } else if (SingerDuelConfig.DEBUG) {
                            // A missing dying seat only throws in debug builds. Otherwise
                            // subscribers are simply not told.
                            throw IllegalStateException("game process changed to dying,but could not find dying seat, unbelievable!")
                        }
                    } else {
                        changeGameProcessToDying(
                            false, message.roomId, game, pipeline, message.dyingUserSeatIndex,
                            message.playCardAvailableSeatIndices, message.playCardTypes,
                            playCardStartTime, playCardEndTime
                        )
                    }
                }
            }
        }
    }

    /**
     * Finishing shows the final result, then moves to waiting 1000 ms later. If the display window
     * has already ended, the result is skipped and the game goes straight to waiting.
     */
    fun processGameFinishMessage(message: SingerDuelGameFinalResultMessage) {
        _lock.withLock {
            // The check uses the message sequence, because this message carries no game info.
            if (isMessageAvailable(message.msgSeq)) {
                val currentTimeMillis = SingerDuelConfig.Time.provideCurrentTimeMillis()
                val displayStartTime = message.displayStartTime
                val displayFinishTime = message.displayFinishTime
                if (currentTimeMillis > displayFinishTime) {
                    // The result display is already over, go straight back to waiting
                    _workerThreadMessageSender.clear()
                    changeGameProcessToWaiting(
                        message.roomId, message.playId, message.msgSeq,
                        message.prepareTimeout, message.sendTime
                    )
                } else {
                    // For example, with now at 2000 and displayStartTime at 2300, the result
                    // display is posted 300 ms later, and waiting follows at about 3300.
                    val delay = displayStartTime - currentTimeMillis
                    if (delay > 0L) {
                        _workerThreadMessageSender.postDelayed({
                            changeGameProcessToFinishing(
                                true, message.msgSeq, message.roomId, message.playId, message.turn,
                                message.winner, message.red, message.blue, message.sendTime, displayFinishTime,
                                message.damageStat, message.singStat, message.playcardStat, message.discardStat
                            )
                            // Clearing inside the delayed task drops any steps still queued from
                            // earlier messages, so only the waiting step below can follow the
                            // finishing step.
                            _workerThreadMessageSender.clear()
                            _workerThreadMessageSender.postDelayed({
                                changeGameProcessToWaiting(
                                    message.roomId, message.playId, message.msgSeq,
                                    message.prepareTimeout, 1000L + message.sendTime
                                )
                            }, 1000L)
                        }, delay)
                    } else {
                        changeGameProcessToFinishing(
                            true, message.msgSeq, message.roomId, message.playId, message.turn,
                            message.winner, message.red, message.blue, message.sendTime, displayFinishTime,
                            message.damageStat, message.singStat, message.playcardStat, message.discardStat
                        )
                        _workerThreadMessageSender.clear()
                        _workerThreadMessageSender.postDelayed({
                            changeGameProcessToWaiting(
                                message.roomId, message.playId, message.msgSeq,
                                message.prepareTimeout, 1000L + message.sendTime
                            )
                        }, 1000L)
                    }
                }
            }
        }
    }

    /**
     * Applies the interruption right away with no timing window. It only goes through if the
     * sequence check passes.
     */
    fun processGameInterceptMessage(message: SingerDuelGameInterruptedMessage) {
        _lock.withLock {
            if (isMessageAvailable(message.msgSeq)) {
                // An interruption cancels every scheduled step before returning to waiting, so
                // queued phase changes from the interrupted round cannot fire later.
                _workerThreadMessageSender.clear()
                changeGameProcessToWaiting(
                    message.roomId, message.playId, message.msgSeq,
                    message.prepareTimeout, message.sendTime
                )
            }
        }
    }

    /**
     * The select-song message covers two phases: an optional card animation, then song selection.
     * The game process is switched to playing before the settlement step changes.
     */
    fun processSelectSongStateChangedMessage(message: SingerDuelGameSelectSongChangedMessage) {
        val game = message.gameInfo ?: return
        val pipeline = game.pipelineInfo ?: return
        _lock.withLock {
            if (!isMessageAvailable(game)) {
                return
            }
            val currentTimeMillis = SingerDuelConfig.Time.provideCurrentTimeMillis()
            val animationStartTime = message.animationStartTime
            val animationEndTime = message.animationEndTime
            val selectSnippetStartTime = message.selectSnippetStartTime
            val selectSnippetEndTime = message.selectSnippetEndTime
            // Past the snippet window, the late state is still applied, with no seat in process
            // and no playing-card parameter.
            if (currentTimeMillis > selectSnippetEndTime) {
                changeGameProcessToPlaying(
                    false, message.roomId, game, pipeline, false, false, -1L, -1L,
                    _anyCardUnselectableFilter, _allSeatNotProcessIndices, null
                )
                changeCardSettlementProcessToSelectingSong(
                    message.roomId, game, pipeline, message.reason,
                    message.availableSeatIndices, message.selectSongEntities,
                    selectSnippetStartTime, selectSnippetEndTime
                )
                return
            }
            // The wait is measured to the end of the card animation, not to the snippet start. For
            // example, if now is 1000 and the animation ends at 1800, song selection is posted 800
            // ms later.
            val selectingSongDelay = animationEndTime - currentTimeMillis
            if (selectingSongDelay <= 0L) {
                changeGameProcessToPlaying(
                    false, message.roomId, game, pipeline, false, false, -1L, -1L,
                    _anyCardUnselectableFilter, _allSeatNotProcessIndices, null
                )
                changeCardSettlementProcessToSelectingSong(
                    message.roomId, game, pipeline, message.reason,
                    message.availableSeatIndices, message.selectSongEntities,
                    selectSnippetStartTime, selectSnippetEndTime
                )
                return
            }
            // Song selection starts once the card animation has ended
            _workerThreadMessageSender.postDelayed({
                changeCardSettlementProcessToSelectingSong(
                    message.roomId, game, pipeline, message.reason,
                    message.availableSeatIndices, message.selectSongEntities,
                    selectSnippetStartTime, selectSnippetEndTime
                )
            }, selectingSongDelay)
            // An empty or inverted animation window means there is no card to animate, so only the
            // song-selection step posted above will run.
            if (animationEndTime <= animationStartTime) {
                return
            }
            // If the animation has not started yet, both the playing state and the card settlement
            // wait for its start. If it has started but not ended, they are applied at once.
            val playingCardDelay = animationStartTime - currentTimeMillis
            if (playingCardDelay > 0L) {
                _workerThreadMessageSender.postDelayed({
                    val playing = buildPlayingCardCardSettlementProcessParam(
                        game, pipeline, false, false, animationStartTime, animationEndTime, null
                    )
                    // If no playing-card parameter can be built, neither the game process nor the
                    // card settlement changes when this task runs.
                    if (playing != null) {
                        changeGameProcessToPlaying(
                            false, message.roomId, game, pipeline, false, false, -1L, -1L,
                            _anyCardUnselectableFilter, intArrayOf(playing.curCardSeat.seatIndex), playing
                        )
                        changeCardSettlementProcessToPlayingCard(game, pipeline, playing)
                    }
                }, playingCardDelay)
                return
            }
            val playing = buildPlayingCardCardSettlementProcessParam(
                game, pipeline, false, false, animationStartTime, animationEndTime, null
            ) ?: return
            changeGameProcessToPlaying(
                false, message.roomId, game, pipeline, false, false, -1L, -1L,
                _anyCardUnselectableFilter, intArrayOf(playing.curCardSeat.seatIndex), playing
            )
            changeCardSettlementProcessToPlayingCard(game, pipeline, playing)
        }
    }

}
