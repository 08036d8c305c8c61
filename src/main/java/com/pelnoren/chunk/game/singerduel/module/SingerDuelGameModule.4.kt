package com.pelnoren.chunk.game.singerduel.module

import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGamePlayerChangedCardMessage
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGamePrepareCardMessage
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameStartMessage
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelStyleChangedMessage
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.AbsGameModel
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGamePlayerEntity
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams
import com.pelnoren.chunk.game.singerduel.module.audio.SingerDuelGameSingingDetect
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameStyleSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelModuleInnerListener
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelSingingDetectSubscriber
import com.pelnoren.chunk.model.guess.VoiceChatRoomResetSeatsEntity
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelStyleEntity

class SingerDuelGameModule
 : AbsGameModel(){
    companion object

    private var _singingDetect: SingerDuelGameSingingDetect? = null
    private var _singingDetectSubscriber: SingerDuelSingingDetectSubscriber? = null

    private val _selfUserId: Int = 0
    private val _listener: SingerDuelModuleInnerListener? = null
    private var _style: SingerDuelStyleEntity? = null
    private var _styleUpdateTime: Long = 0L
    private var _uploadAudioFile: Boolean = false


    // The detect() result is computed before the subscriber is checked, so detection runs even
    // when no subscriber is set.
    private fun notifySelfSingingDetected(singingDetect: SingerDuelGameSingingDetect,  module: SingerDuelGameModule){
        val detect = singingDetect.detect()
        module._singingDetectSubscriber?.onSelfSingingDetected(module._uploadAudioFile, singingDetect.roomId
                , singingDetect.playId, singingDetect.pipelineId, singingDetect.snippetId
                , singingDetect.audioFile, detect)
    }
    // Null frames are ignored, and frames are dropped while no singing detector exists.
    fun processLocalProcessedAudioFrame(data: ByteArray?){
        if(data!==null){
            _singingDetect?.write(data)
        }
    }
    fun processStyleChangedMessage(message: SingerDuelStyleChangedMessage){
        val updateTime = message.updateTime
        val style = message.style
        // Only a strictly newer update time is applied. Messages with equal or older times are
        // ignored, so out-of-order style messages cannot roll the style back.
        if(updateTime > _styleUpdateTime){
            _styleUpdateTime = updateTime
            _style = style
            for (subscriber: SingerDuelGameStyleSubscriber in _styleSubscribers){
                subscriber.onSingerDuelGameStyleChanged(style)
            }
        }
    }
    fun processGameStartMessage(message: SingerDuelGameStartMessage){
        val gameInfo = message.gameInfo
        if(gameInfo == null) {
            return
        }
        // Every phase check and every scheduling decision below runs under _lock. Delayed
        // runnables run later on the worker sender, outside this lock.
        _lock.lock()
        try {
            // Messages that fail the availability check for this game are dropped before any time
            // is read or any work is scheduled.
            if(!isMessageAvailable(gameInfo)) {
                return
            }
            val currentTimeMillis = SingerDuelConfig.Time.provideCurrentTimeMillis()
            val startTime = message.animationStartTime
            val endTime = message.animationEndTime
            val dealingStartTime = message.initCardStartTime
            val dealingEndTime = message.initCardEndTime
            // Deal time is the opening animation end plus 750 ms, so dealing visibly starts 750 ms
            // after the opening animation finishes.
            val dealTime = endTime + 750
            val changeCardStartTime = message.changeCardStartTime
            val changeCardEndTime = message.changeCardEndTime

            val seatResetRunnable = Runnable{
                val players = message.gameInfo.players
                // mapNotNull never drops an element here, because the lambda always builds an
                // entity. Seat numbers passed on are one-based (seatIndex + 1). Null or empty
                // players means no reset is reported.
                val resetSeats = if(players !== null && players.isNotEmpty()) players.mapNotNull {
                    VoiceChatRoomResetSeatsEntity(it.userId, (it.seatIndex + 1)) }.toTypedArray()
                else null
                if(resetSeats !== null && resetSeats.isNotEmpty()){
                    _listener?.onSeatsReset(resetSeats, message.memberUpdateTime)
                }
            }
            // Past the change-card end time every earlier phase is over, so seats are reset at
            // once and the shuffle phase is entered without animation (flag false).
            if(currentTimeMillis > changeCardEndTime){
                seatResetRunnable.run()
                //换牌阶段已结束，直接进入换牌状态
                changeGameProcessToShuffling(false, message.roomId, gameInfo
                        , message.changeCardAvailableSeatIndices
                        ,null, changeCardStartTime, changeCardEndTime)
            }else{
                // A positive delay means dealing has not finished yet. The shuffle transition is
                // scheduled for the dealing end time, and the earlier phases are placed in front
                // of it.
                val dealingDelay = dealingEndTime - currentTimeMillis
                if(dealingDelay > 0){
                    _workerThreadMessageSender.postDelayed({
                        //进入换牌阶段
                        changeGameProcessToShuffling(true, message.roomId, gameInfo
                                , message.changeCardAvailableSeatIndices
                                ,null, changeCardStartTime, changeCardEndTime)
                    }, dealingDelay)

                    // This compares against the animation end, not its start. Any time before the
                    // end still gets the dealing transition, scheduled for that end.
                    val startAnimationDelay = endTime - currentTimeMillis
                    if(startAnimationDelay > 0){
                        val animationStartingDelay = startTime - currentTimeMillis
                        //开场动画结束后进入发牌阶段（发牌时间为开场动画结束后750ms）
                        _workerThreadMessageSender.postDelayed({
                            changeGameProcessToDealing(true, message.roomId , gameInfo, dealingStartTime
                                    , dealingEndTime, dealTime)
                        }, startAnimationDelay)

                        // Seats are reset inside the delayed starting transition only when the
                        // animation lies fully in the future. Otherwise the reset runs right away,
                        // because the moment has already passed.
                        if(animationStartingDelay > 0){
                            //进入开场动画
                            _workerThreadMessageSender.postDelayed({
                                seatResetRunnable.run()
                                changeGameProcessToStarting(true, message.roomId
                                        , gameInfo, startTime, endTime)

                            }, animationStartingDelay)
                            val processParams = SingerDuelGameProcessParams(message.roomId, gameInfo.playId
                                    , gameInfo.turn, gameInfo.roundUserSeatIndex, 0, 0
                                    , currentTimeMillis, startTime, animationStartingDelay)
                            // Message code 3 carries the time left until the animation starts
                            // (animationStartingDelay), measured from currentTimeMillis. Example:
                            // start 10 000, now 7 000 gives 3 000 ms.
                            _workerThreadMessageSender.sendMessage(3, processParams)

                        }else{
                            //动画开始时间已过，直接进入开场阶段
                            seatResetRunnable.run()
                            changeGameProcessToStarting(false, message.roomId
                            , gameInfo, startTime, endTime)


                        }

                    }else{
                        //开场动画已结束，直接进入发牌阶段
                        seatResetRunnable.run()
                        changeGameProcessToDealing(false, message.roomId
                                , gameInfo, dealingStartTime, dealingEndTime, dealTime)

                    }


                }else{
                    //发牌已结束，直接进入换牌阶段
                    seatResetRunnable.run()
                    changeGameProcessToShuffling(false, message.roomId
                            , gameInfo, message.changeCardAvailableSeatIndices
                            ,null, changeCardStartTime, changeCardEndTime)

                }
            }
        } finally {
            _lock.unlock()
        }
    }

    // A card-change message only keeps the shuffle phase going with animation, passing on the
    // players who changed cards. No timing is checked here.
    fun processShuffledMessage(message: SingerDuelGamePlayerChangedCardMessage) {
        val gameInfo = message.gameInfo
        if(gameInfo == null) {
            return
        }
        _lock.lock()
        try {
            if(!isMessageAvailable(gameInfo)) {
                return
            }
            //继续动画即可
            changeGameProcessToShuffling(true, message.roomId, gameInfo
                    , message.changeCardAvailableSeatIndices, message.cardChangedPlayers
                    , message.changeCardStartTime, message.changeCardEndTime)
        } finally {
            _lock.unlock()
        }
    }

    fun processPlayingMessage(message: SingerDuelGamePrepareCardMessage){
        val game = message.gameInfo
        if(game == null){
            return
        }
        // A message with no pipeline info is dropped before the lock is taken.
        val pipeline = game.pipelineInfo ?: return
        _lock.lock()
        try {
            if(!isMessageAvailable(game)) {
                return
            }

            val currentTimeMillis = SingerDuelConfig.Time.provideCurrentTimeMillis()
            val isRoundStart = message.isRoundStart
            val animationStartTime = message.animationStartTime
            val animationEndTime = message.animationEndTime
            val cardSettlementStartTime = message.playCardStartTime
            val cardSettlementEndTime = message.playCardEndTime
            // Once the play-card window has ended, both the playing state and the settlement wait
            // are applied immediately, in that order.
            if(currentTimeMillis > cardSettlementEndTime){
                changeGameProcessToPlaying(true, message.roomId, game
                        , pipeline, false, isRoundStart, animationStartTime
                        , animationEndTime, message.playCardTypes, intArrayOf(game.roundUserSeatIndex), null)

                changeCardSettlementProcessToWaiting(game, pipeline, cardSettlementStartTime
                        , cardSettlementEndTime, message.playCardTypes)
            }else{
                // While settlement has not started, the settlement wait is delayed until its start
                // time. For a non-round-start message the playing state is set in the same
                // runnable, just before the wait.
                val cardSettlementDelay = cardSettlementStartTime - currentTimeMillis
                if(cardSettlementDelay > 0){
                    _workerThreadMessageSender.postDelayed({
                        if (!isRoundStart) {
                            changeGameProcessToPlaying(true, message.roomId, game
                                    , pipeline, false, false, animationStartTime
                                    , animationEndTime, message.playCardTypes, intArrayOf(game.roundUserSeatIndex), null)
                        }
                        changeCardSettlementProcessToWaiting(game, pipeline, cardSettlementStartTime
                                , cardSettlementEndTime, message.playCardTypes)
                    }, cardSettlementDelay)

                    // At a round start the playing state is applied on its own at the animation
                    // start time. The settlement runnable therefore skips it, so it is not applied
                    // twice.
                    if(isRoundStart){
                        val animationDelay = animationStartTime - currentTimeMillis
                        if(animationDelay > 0){
                            _workerThreadMessageSender.postDelayed({
                                //进入playing阶段(单次)
                                changeGameProcessToPlaying(true, message.roomId, game
                                        , pipeline, false, true, animationStartTime
                                        , animationEndTime, message.playCardTypes, intArrayOf(game.roundUserSeatIndex), null)

                            }, animationDelay)

                            val turnAnimation = message.turnAnimation
                            if(turnAnimation !== null){
                                //计算判定回合动画开始/结束时间
                                val turnAnimationStartTime = turnAnimation.startTime
                                val turnAnimationEndTime = turnAnimation.endTime
                                val turnStartDelay = turnAnimationStartTime - currentTimeMillis
                                // The turn-start transition and the optional auto-skip toast are
                                // delayed until the turn animation starts. If that time has
                                // passed, both run at once.
                                if (turnStartDelay > 0) {
                                    //计算完回合动画时间未过，等待回合动画
                                    _workerThreadMessageSender.postDelayed({
                                        if (message.isLastRoundAutoSkip) {
                                            // The self seat number is one-based, and it becomes 0
                                            // when the own seat is unknown (-1 + 1). A toast that
                                            // is returned is shown and cancelled 3000 ms later.
                                            _listener?.onLastRoundAutoSkipped(message.seatNoOfLastRound(), (_selfRecord.seat?.seatIndex ?: -1) + 1)?.let {
                                                toast -> toast.show()
                                                //3s后清空toast
                                                _workerThreadMessageSender.postDelayed({toast.cancel()}, 3000)
                                            }
                                        }
                                        //进入回合开始阶段
                                        changeGameProcessToTurnStarting(true, message.roomId, game, pipeline, turnAnimation
                                                , turnAnimationStartTime, turnAnimationEndTime)

                                    }, turnStartDelay)
                                }else{

                                    if (message.isLastRoundAutoSkip) {
                                        _listener?.onLastRoundAutoSkipped(message.seatNoOfLastRound(), (_selfRecord.seat?.seatIndex ?: -1) + 1)?.let {
                                            toast -> toast.show()
                                            //3s后清空toast
                                            _workerThreadMessageSender.postDelayed({toast.cancel()}, 3000)
                                        }
                                    }
                                    //回合动画开始时间已过，直接进入回合开始阶段
                                    changeGameProcessToTurnStarting(true, message.roomId, game
                                            , pipeline, turnAnimation, turnAnimationStartTime, turnAnimationEndTime)
                                }

                            }


                        }else{
                            //动画时间已过，直接进入playing阶段(单次)
                            changeGameProcessToPlaying(true, message.roomId, game
                                    , pipeline, false, true, animationStartTime
                                    , animationEndTime, message.playCardTypes, intArrayOf(game.roundUserSeatIndex), null)

                        }
                    }
                    val discardingEntity = message.lastRoundDiscardEntity
                    if(discardingEntity !== null){
                        // The previous discard is applied only when both a seat and a player with
                        // that seat index exist. Otherwise it is skipped silently.
                        val seat = findSeatWithSeatIndex(discardingEntity.seatIndex)
                        val player: SingerDuelGamePlayerEntity? = game.players?.firstOrNull {
                            it.seatIndex == discardingEntity.seatIndex
                        }
                        if(seat !== null && player !== null){
                            val currentDiscardingParams = _gameProcessRecord.processParams.discardingProcessParams
                            // Animation for this discard counts as current only if the recorded
                            // process is the same room and play, and its discarding seat matches
                            // this seat.
                            val isCurrentDiscardingAnimation = if (_gameProcessRecord.processParams.isSamePlayRound(message.roomId, game.playId)) {
                                if (currentDiscardingParams?.discardingSeat?.seatIndex == seat.seatIndex) {
                                    true
                                } else {
                                    false
                                }
                            } else {
                                false
                            }
                            val cards = buildHandCards(player.cards)
                            val discardingStartTime = discardingEntity.cardAnimationStartTime
                            val discardingEndTime = discardingEntity.cardAnimationEndTime
                            val discardingDelay = discardingStartTime - currentTimeMillis
                            if(discardingDelay > 0){
                                _workerThreadMessageSender.postDelayed({
                                    // The discarding params are read when the message arrives but
                                    // updated when the delayed runnable runs. The hand cards are
                                    // built once, up front.
                                    currentDiscardingParams?.updateDiscardingResult(seat.seatIndex, cards)
                                    // Update type 5 is passed for the previous round's discard
                                    // result.
                                    updateSeatHandCards(5, isCurrentDiscardingAnimation, seat, cards, null)
                                }, discardingDelay)
                            }else{
                                currentDiscardingParams?.updateDiscardingResult(seat.seatIndex, cards)
                                updateSeatHandCards(5
                                    , isCurrentDiscardingAnimation, seat, cards, null)

                            }
                            // When the discarding player is the local user, the local hand-card
                            // selection is cleared right away, not at the animation time.
                            if(player.userId == _selfUserId){
                                innerClearSelectedHandCards()
                            }
                        }

                    }
                }else{
                    //动画时间已过（补全动画）
                    changeGameProcessToPlaying(true, message.roomId, game
                            , pipeline, false, isRoundStart, animationStartTime
                            , animationEndTime, message.playCardTypes, intArrayOf(game.roundUserSeatIndex), null)

                    changeCardSettlementProcessToWaiting(game, pipeline, cardSettlementStartTime
                            , cardSettlementEndTime, message.playCardTypes)

                }
            }
        } finally {
            _lock.unlock()
        }
    }

}
