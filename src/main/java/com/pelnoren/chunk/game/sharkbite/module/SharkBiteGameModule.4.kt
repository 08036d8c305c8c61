package com.pelnoren.chunk.game.sharkbite.module

import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.AbsGameModel
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteDiagnosticEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGamePlayDiagnosticMessage
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGamePlayDiagnosticResultMessage
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGamePlaySnatchMessage
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameModuleInnerListener
import kotlin.concurrent.withLock

class SharkBiteGameModule : AbsGameModel(){

    /**
     * This is never assigned in this class, so updateSeatHandCards always gets null here unless
     * another class sets it.
     */
    private var _allSeatNotProcessIndices: IntArray? = null
    private val _listener: SharkBiteGameModuleInnerListener? = null

    fun messageProcessDiagnosticCard(message: SharkBiteGamePlayDiagnosticMessage){
        val gameBase = message.gameBaseEntity ?: return
        val round = gameBase.round ?: return
        val playId = gameBase.playId
        // A message with no playId, or one already handled for this playId and msgSeq, is dropped,
        // so a replayed or duplicate message never schedules a second animation.
        if(playId.isNullOrEmpty() || isMessageProcessed(playId, gameBase.msgSeq)){
            return
        }
        //触发玩家座位号
        val seat = findSeatWithSeatIndex(round.seatIndex)
                ?: throw IllegalStateException("received diagnostic teeth msg, but could not find round user.")
        val diagnosticTime = message.selectToothTime
                ?: throw IllegalStateException("received diagnostic teeth msg, but could not find diagnostic teeth time.")
        _lock.withLock {
            val currentTimeMillis = SharkBiteConfig.Time.provideCurrentTimeMillis()
            val gameStartPlayTimeMillis: Long = diagnosticTime.startTime
            // A message that arrives after its diagnostic window has ended skips every animation
            // and takes the server state as is.
            if(currentTimeMillis >= diagnosticTime.endTime){
                //无需处理诊断阶段，直接同状态服务器结果
                syncSharkModelState(gameBase, null)
                updateSeatHandCards(5, gameBase.players, _allSeatNotProcessIndices)
            }else{
                val sayRunnable = Runnable {
                    changeGameProcessToPlaying(gameBase, round, gameStartPlayTimeMillis, seat, false)
                    changeCardSettlementProcessToDiagnosticTooth(gameBase, round, diagnosticTime, seat, message.selectToothNum)
                }
                // If the diagnostic phase has not begun yet, the diagnostic step is queued for its
                // start time and the card that led to it is replayed first. Once the phase has
                // begun, it is entered at once and the card animation is skipped.
                val delayTimeMillis: Long = gameStartPlayTimeMillis - currentTimeMillis
                if(delayTimeMillis > 0){
                    // Posting comes before the card animation checks below, so if one of them
                    // throws, the diagnostic step is still queued.
                    _workerThreadMessageSender.postDelayed(sayRunnable, delayTimeMillis)
                    //需要播放牌动画
                    val cardAnimation = message.cardAnimation
                    //下牌的人
                    var seatOfPlayedCard: SharkBiteSeatEntity? = null
                    //要打出的牌
                    var playedCard: SharkBiteCard? = null
                    val latestCard = gameBase.latestCard
                    latestCard?.let {
                        val cardEntity = it.card
                        if(cardEntity != null){
                            playedCard = SharkBiteCard.buildCard(cardEntity.cardId, cardEntity.cardType)
                        }
                        seatOfPlayedCard = findSeatWithSeatIndex(it.seatIndex)
                    }
                    //必须具有时间、下牌的人员和所下的牌(牌面)
                    if(cardAnimation == null
                            || seatOfPlayedCard == null
                            || playedCard == null){
                        throw IllegalStateException("received diagnostic teeth msg, but could not find played card time or played seat or played card!")
                    }
                    // cardAnimation and the other two values are read inside a let lambda or held
                    // in var properties, so smart casts do not apply here; the null check above is
                    // what makes these !! reads hold.
                    val startTime: Long = cardAnimation!!.startTime
                    // If the card animation window has already closed, only the hand cards are
                    // synced from the server players and no animation runs.
                    if (currentTimeMillis >= cardAnimation!!.endTime) {
                        //已经过了打牌阶段
                        updateSeatHandCards(5, gameBase.players, _allSeatNotProcessIndices)
                    } else {
                        val card = playedCard!!
                        val seat2 = seatOfPlayedCard!!
                        val playCardRunnable = Runnable {
                            changeGameProcessToPlaying(gameBase, round, startTime, seat, false)
                            changeCardSettlementProcessToPlayingCard(gameBase, round, cardAnimation, card, seat2, null, null, null)
                        }
                        // Example: card animation starts at 1000 and now is 400, so the play runs
                        // 600 ms later. If the start is at or before now, it runs at once inside
                        // the lock.
                        val playCardDelayMillis = startTime - currentTimeMillis
                        if (playCardDelayMillis > 0) {
                            _workerThreadMessageSender.postDelayed(playCardRunnable, playCardDelayMillis)
                        } else {
                            playCardRunnable.run()
                        }
                    }
                }else{
                    sayRunnable.run()
                }
            }

        }
    }

    /**
     * The sync parameter is never read in this method.
     */
    fun messageProcessDiagnosticCardResult(message: SharkBiteGamePlayDiagnosticResultMessage, sync: Boolean){
        val gameBase = message.gameBaseEntity ?: return
        val round = gameBase.round ?: return
        val playId = gameBase.playId
        if(playId.isNullOrEmpty() || isMessageProcessed(playId, gameBase.msgSeq)){
            return
        }
        //触发玩家座位号
        val seat = findSeatWithSeatIndex(round.seatIndex)
                ?: throw IllegalStateException("received diagnostic teeth result msg, but could not find round user.")
        val diagnosticTimeResult = message.resultAnimation
                ?: throw IllegalStateException("received diagnostic teeth result msg, but could not find diagnostic teeth time.")
        val positions = message.positions
        val diagnoses:MutableList<SharkBiteDiagnosticEntity> = mutableListOf()
        val players = gameBase.players
        if(!players.isNullOrEmpty()){
            var diagnosticsOfSeat: Array<SharkBiteDiagnosticEntity>? = null
            for(player in players){
                val seatIndex = player.seatIndex
                if(seatIndex == seat.seatIndex){
                    diagnosticsOfSeat = player.diagnostics
                    break
                }
            }
            // Each server position is matched to the first candidate tooth with the same position.
            // Positions with no match are skipped, and if none match at all the method throws
            // below.
            if(!diagnosticsOfSeat.isNullOrEmpty() && positions != null && positions.isNotEmpty()){
                for(position in positions){
                    //服务器返回position，则在备选牙齿中获取牙齿
                    for(index in diagnosticsOfSeat.indices){
                        val diagnostic = diagnosticsOfSeat[index]
                        if(diagnostic.position == position){
                            diagnoses.add(diagnostic)
                            break
                        }
                    }
                }
            }
        }
        if(diagnoses.isEmpty()){
            throw IllegalStateException("received diagnostic teeth result msg, but could not find diagnostic result.")
        }
        // Any non-zero automate value is reported to the listener, but only the value 1 triggers
        // the direct state sync further down.
        if(message.automate != 0){
            val user = seat.user
            user?.let {
                // _listener is declared val and set to null, so with the code shown this
                // notification never happens.
                _listener?.onSystemAutomateDiagnosticTooth(message.automate, user)
            }
        }
        val diagnosticResults = diagnoses.toTypedArray()
        _lock.withLock {

            //同步远端的鲨鱼模型旋转
            message.sharkRotation?.let {
                // Rotation is applied only when exactly two values are sent. Any other length is
                // ignored without an error.
                if(it.size == 2){
                    _sharkModelModule.processRemoteModelRotateInstructions(it[0], it[1])
                }
            }

            val currentTimeMillis = SharkBiteConfig.Time.provideCurrentTimeMillis()
            //系统自动诊断的是自己的座位时，直接同步服务器结果
            if(message.automate == 1){
                if(_selfRecord.isInSeat){
                    val selfSeat = _selfRecord.seat
                    if(selfSeat != null && seat.seatIndex == selfSeat.seatIndex){
                        //无需处理诊断阶段，直接同状态服务器结果
                        syncSharkModelState(gameBase, null)
                        updateSeatHandCards(5, gameBase.players, _allSeatNotProcessIndices)
                        return
                    }
                }
            }

            val startTime: Long = diagnosticTimeResult.startTime
            var endTime: Long = diagnosticTimeResult.endTime
            val user = seat.user
            // For the local user the phase ends at roundUserEndTime rather than endTime, so the
            // decision to skip or animate uses the local user's own deadline.
            if(user != null && user.userId == SharkBiteConfig.User.provideSelfUserId()){
                //如果是本人操作的诊断
                endTime = diagnosticTimeResult.roundUserEndTime
            }
            if(currentTimeMillis >= endTime){
                //已经过了诊断结果阶段
                syncSharkModelState(gameBase, null)
            }else{
                //此处需要再次为用户设置为选择过
                _sharkModelModule.syncToothSelectedState(positions)
                val processRunnable = Runnable {
                    //一旦是诊断结果，则不管是否自己
                    changeGameProcessToPlaying(gameBase, round, startTime, seat, false)
                    changeCardSettlementProcessToDiagnosticToothResult(gameBase, round, startTime, endTime, seat, diagnosticResults, positions, message.automate,message.sharkRotation)
                }
                // This uses the original startTime, not the adjusted endTime, so only the end
                // cutoff changes for the local user.
                val delayTimeMillis: Long = startTime - currentTimeMillis
                if (delayTimeMillis > 0) {
                    _workerThreadMessageSender.postDelayed(processRunnable, delayTimeMillis)
                } else {
                    processRunnable.run()
                }
            }
        }
    }

    //抢牌
    fun messageProcessSnatchCard(message: SharkBiteGamePlaySnatchMessage){
        val gameBase = message.gameBaseEntity ?: return
        val round = gameBase.round ?: return
        val playId = gameBase.playId
        if(playId.isNullOrEmpty() || isMessageProcessed(playId, gameBase.msgSeq)){
            return
        }
        val preparedCards = message.preparedCards
        val snatchableCards:MutableList<SharkBiteCard> = mutableListOf()
        if(!preparedCards.isNullOrEmpty()){
            for(preparedCard in preparedCards){
                // Cards that buildCard cannot build are dropped. If none can be built, the message
                // is rejected below.
                SharkBiteCard.buildCard(preparedCard.cardId, preparedCard.cardType)?.let { snatchableCards.add(it) }
            }
        }
        if(snatchableCards.isEmpty()){
            throw IllegalStateException("received play snatch card msg, but could not find snatchable cards.")
        }
        //该出牌的座位
        var snatchingSeat: SharkBiteSeatEntity? = null
        //被抢牌的人员
        var beSnatchedSeat: SharkBiteSeatEntity? = null
        var playedCard: SharkBiteCard? = null
        val snatchCardTime = message.selectCardTime
        val latestCard = gameBase.latestCard
        latestCard?.let {
            val cardEntity = it.card
            if(cardEntity != null) {
                playedCard = SharkBiteCard.buildCard(cardEntity.cardId, cardEntity.cardType)
            }
            snatchingSeat = findSeatWithSeatIndex(it.seatIndex)
            beSnatchedSeat = findSeatWithSeatIndex(it.targetSeatIndex)
        }
        // The snatching seat is the one that played latestCard, and the seat being snatched from
        // is its targetSeatIndex.
        if(playedCard == null || snatchingSeat == null || beSnatchedSeat == null || snatchCardTime == null){
            //校验失败
            throw IllegalStateException("received play snatch card msg, but could not find played card or played seat or target seat or snatch card time.")
        }

        // These non-null copies let the Runnables capture stable values instead of the mutable
        // vars that the let lambda assigned.
        val acquiredPlayedCard = playedCard!!
        val acquiredSnatchingSeat = snatchingSeat!!
        val acquiredBeSnatchedSeat = beSnatchedSeat!!
        val cards = snatchableCards.toTypedArray()
        _lock.withLock {
            val currentTimeMillis = SharkBiteConfig.Time.provideCurrentTimeMillis()
            val gameStartPlayTimeMillis: Long = snatchCardTime.startTime
            if(currentTimeMillis >= snatchCardTime.endTime){
                //无需处理抢牌阶段，直接同状态服务器结果
                syncSharkModelState(gameBase, null)
                updateSeatHandCards(5, gameBase.players, _allSeatNotProcessIndices)
            }else{
                val sayRunnable = Runnable {
                    changeGameProcessToPlaying(gameBase, round, gameStartPlayTimeMillis, acquiredSnatchingSeat, false)
                    changeCardSettlementProcessToSnatchCard(gameBase, round, acquiredPlayedCard.id(), snatchCardTime, acquiredSnatchingSeat, acquiredBeSnatchedSeat, cards)
                }
                val delayTimeMillis: Long = gameStartPlayTimeMillis - currentTimeMillis
                if(delayTimeMillis > 0){
                    // As in the diagnostic handler, the snatch step is queued before the card
                    // animation is checked, and a missing cardAnimation throws only after that
                    // post has been made.
                    _workerThreadMessageSender.postDelayed(sayRunnable, delayTimeMillis)
                    //需要播放牌动画
                    val cardAnimation = message.cardAnimation
                            ?: throw IllegalStateException("received play snatch card msg, but could not find played card time.")
                    val startTime: Long = cardAnimation.startTime
                    if (currentTimeMillis >= cardAnimation.endTime) {
                        //已经过了打牌阶段
                        updateSeatHandCards(5, gameBase.players, _allSeatNotProcessIndices)
                    } else {
                        // Unlike the diagnostic case, this play animation passes the seat being
                        // snatched from as the target seat.
                        val playCardRunnable = Runnable {
                            changeGameProcessToPlaying(gameBase, round, startTime, acquiredSnatchingSeat, false)
                            changeCardSettlementProcessToPlayingCard(gameBase, round, cardAnimation, acquiredPlayedCard, acquiredSnatchingSeat, acquiredBeSnatchedSeat, null, null)
                        }
                        val playCardDelayMillis = startTime - currentTimeMillis
                        if (playCardDelayMillis > 0) {
                            _workerThreadMessageSender.postDelayed(playCardRunnable, playCardDelayMillis)
                        } else {
                            playCardRunnable.run()
                        }
                    }
                }else{
                    sayRunnable.run()
                }
            }

        }
    }

}
