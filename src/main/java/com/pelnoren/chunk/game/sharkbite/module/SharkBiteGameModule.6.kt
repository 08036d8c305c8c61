package com.pelnoren.chunk.game.sharkbite.module

import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.AbsGameModel
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteAnimationEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteGameBaseEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteRoundEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteTeethResultEntity
import com.pelnoren.chunk.game.sharkbite.entity.process.ProcessParams
import com.pelnoren.chunk.game.sharkbite.entity.process.SharkBiteProcessParam
import com.pelnoren.chunk.game.sharkbite.entity.process.settlement.SettlementProcessParams
import com.pelnoren.chunk.game.sharkbite.entity.process.settlement.SharkBiteSettlementProcessParam
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGameExtractToothResultMessage
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameModuleInnerListener
import com.pelnoren.chunk.model.room.BaseUserEntity

class SharkBiteGameModule(
    params: AbsGameModelParams
) : AbsGameModel(params) {

    private val _selfUserId = get_loginModule().userID

    private val _listener: SharkBiteGameModuleInnerListener? = object : SharkBiteGameModuleInnerListener {
        override fun onSystemAutomateExtractTooth(automate: Int, user: BaseUserEntity) {
            listener?.onSystemAutomateExtractTooth(automate, user)
        }
    }

    private var _roomId: String? = null

    private var _allSeatNotProcessIndices: IntArray = intArrayOf()

    /**
     * 处理拔牙结果消息：按各段动画的时间安排拔牙结果、等待逃跑和出逃跑牌的进程，
     * 并更新鲨鱼模型、手牌和自己能出的牌。
     */
    fun messageProcessExtractToothResult(message: SharkBiteGameExtractToothResultMessage, sync: Boolean) {

        val entity = message.gameBaseEntity ?: return
        val round = entity.round ?: return

        val playId = entity.playId
        // A missing playId, or a sequence already handled for this play, drops the message so a
        // replayed or duplicate result is not applied twice.
        if (playId.isNullOrEmpty() || isMessageProcessed(playId, entity.msgSeq)) return

        // A result for a seat or player that cannot be resolved is treated as a broken message and
        // throws, unlike a missing entity or round, which are silently ignored.
        val extractTeethRoundLocation = findSeatWithSeatIndex(round.seatIndex)
            ?: throw IllegalStateException("received extract teeth result msg, but could not find round user.")

        val player = entity.players?.firstOrNull { it.seatIndex == extractTeethRoundLocation.seatIndex }
            ?: throw IllegalStateException("received extract teeth result msg, but could not find player.")

        val teeth = message.teeth
        if (teeth == null || teeth.isEmpty())
            throw IllegalStateException("received extract teeth result msg, but has not extract teeth results.")

        // ---- 系统代替玩家操作
        if (message.isSendAutomateMsg && message.automate != 0)
            // This notification fires before the lock is taken and before any timing checks, so it
            // is sent even when every animation has already finished.
            extractTeethRoundLocation.user?.apply { _listener?.onSystemAutomateExtractTooth(message.automate, this) }

        // Everything from here, including runnables that run at once, happens under _lock. The
        // finally block releases it on the early return as well.
        _lock.lock()
        try {

            // 当前时间
            val serverTimeMillis = SharkBiteConfig.Time.provideCurrentTimeMillis()

            // region ---- 自己座位的系统代替拔牙（automate == 1）直接同步状态

            if (message.automate == 1 && _selfRecord.isInSeat && extractTeethRoundLocation.seatIndex == _selfRecord.seat?.seatIndex) {

                syncSharkModelState(entity, null)
                updateSeatHandCards(5, entity.players, _allSeatNotProcessIndices)
                updateSelfSelectableTypeFilters(message.playCardTypes)

                return
            }

            // endregion

            var extractToothStartTime: Long = Long.MAX_VALUE // 淘牌开始时间
            var extractToothEndTime: Long = 0L // 淘牌结束时间

            // Each tooth either has a card, which means a tooth-extraction animation, or has no
            // card, which means an escape countdown driven by message.escapeTime.
            teeth.forEachIndexed { extractTeethTargetIndex, sharkBiteTeethResultEntity ->

                if (sharkBiteTeethResultEntity.card != null) {

                    val teethAnimation = sharkBiteTeethResultEntity.toothAnimation
                    if (teethAnimation != null) {

                        val startTime = teethAnimation.startTime
                        val endTime = teethAnimation.endTime

                        extractToothStartTime = extractToothStartTime.coerceAtMost(startTime)
                        extractToothEndTime = extractToothEndTime.coerceAtLeast(endTime)

                        // Every tooth's start and end feed the overall window before branching, so
                        // the "not started yet" check after the loop sees all of them, including
                        // ones already finished.
                        if (endTime <= serverTimeMillis) {

                            // 实际拔牙的动画已经播放完成
                            _sharkModelModule.syncTooth(sharkBiteTeethResultEntity.position, 5)
                        } else {

                            // 程序需要处理拔牙的动画场景
                            val spTargetIndex = extractTeethTargetIndex

                            // 根据多次吃牌，事前去除那些因为稍后吃牌，卡牌不在手牌的情形，就不需要临时加入手牌队列。
                            val handCardsWaitingDelete = ArrayList<SharkBiteCard>()

                            // 将之后的拔牙结果所用的卡牌去除。
                            player.cards?.forEach { card ->
                                val check = (spTargetIndex + 1 until teeth.size).any { teeth[it].card?.cardId == card.id() }
                                if (!check) handCardsWaitingDelete.add(card)
                            }

                            // The snapshot is copied into an array here, before the runnable may
                            // run later, so each delayed step shows the hand as it stood at that
                            // step.
                            val handCardsWaitingToUpdate = handCardsWaitingDelete.toTypedArray()

                            val runnable = Runnable {
                                changeGameProcessToPlaying(entity, round, startTime, extractTeethRoundLocation, false)
                                // Only the final tooth in the list is flagged as the last one, via
                                // extractTeethTargetIndex == teeth.size - 1.
                                changeCardSettlementProcessToExtractToothResult(entity, round, teethAnimation, extractTeethRoundLocation, sharkBiteTeethResultEntity, extractTeethTargetIndex == teeth.size - 1, message.automate, message.sharkRotation, message.playCardTypes, message.extractPositions, handCardsWaitingToUpdate)
                            }

                            // A zero or negative delay means the animation has already started, so
                            // the step runs at once under the lock, not on the worker queue.
                            val delayTime = startTime - serverTimeMillis
                            if (delayTime > 0)
                                _workerThreadMessageSender.postDelayed(runnable, delayTime)
                            else
                                runnable.run()
                        }
                    }
                } else {

                    // All card-less teeth share the single escapeTime of the message.
                    val escapeTime = message.escapeTime
                    if (escapeTime != null) {

                        val startTime = escapeTime.startTime
                        val endTime = escapeTime.endTime

                        extractToothStartTime = extractToothStartTime.coerceAtMost(startTime)
                        extractToothEndTime = extractToothEndTime.coerceAtLeast(endTime)

                        if (endTime <= serverTimeMillis) {

                            // 逃跑倒计时已经结束
                            _sharkModelModule.syncTooth(sharkBiteTeethResultEntity.position, 5)

                        } else {
                            val runnable = Runnable {
                                changeGameProcessToPlaying(entity, round, startTime, extractTeethRoundLocation, false)
                                changeCardSettlementProcessToWaitingEscape(entity, round, escapeTime, extractTeethRoundLocation, sharkBiteTeethResultEntity, message.automate, message.sharkRotation, message.playCardTypes, message.extractPositions)
                            }

                            val delayTime = startTime - serverTimeMillis
                            if (delayTime > 0)
                                _workerThreadMessageSender.postDelayed(runnable, delayTime)
                            else
                                runnable.run()
                        }
                    }
                }
            }

            // 拔牙的动画尚未开始播放
            if (serverTimeMillis < extractToothStartTime) {

                // 根据当前手牌，保留未被拔牙结果使用的卡牌
                val handCardsWaitingDelete = ArrayList<SharkBiteCard>()

                // 将已经吃牌的卡牌删除。
                player.cards?.forEach { card -> if (teeth.none { it.card?.cardId == card.id() }) handCardsWaitingDelete.add(card) }

                val handCardsWaitingToUpdate = handCardsWaitingDelete.toTypedArray()

                // 修正淘牌引导
                _sharkModelModule.syncToothSelectedState(message.extractPositions)
                message.sharkRotation?.let {
                    // A rotation is applied only when it has exactly two values. Any other length
                    // is ignored.
                    if (it.size == 2)
                        _sharkModelModule.processRemoteModelRotateInstructions(it[0], it[1])
                }

                message.cardAnimation?.let {
                    // A cardAnimation without a latest card is inconsistent, so it throws. The
                    // same exception is thrown when the card cannot be built.
                    entity.latestCard?.card?.let { cardEntity ->
                        val card = SharkBiteCard.buildCard(cardEntity.cardId, cardEntity.cardType
                                ?: "unknown")
                                ?: throw IllegalStateException("received extract teeth result msg with escape card player, but has not latest card")

                        val startTime = it.startTime
                        val endTime = it.endTime
                        // The comparison is strict, so an animation ending exactly now still takes
                        // the animated branch and runs immediately.
                        if (endTime < serverTimeMillis) { // 卡牌动画已经结束，移除手牌操作，设置能出的牌就可以

                            updateSeatHandCards(5, entity.players, _allSeatNotProcessIndices)

                            // 更新手牌状态
                            updateSelfSelectableTypeFilters(
                                if (round.seatIndex == _selfRecord.seat?.seatIndex)
                                    message.playCardTypes
                                else
                                    _anyCardUnselectableFilter
                            )

                        } else { // 卡牌动画

                            val runnable = Runnable {
                                changeGameProcessToPlaying(entity, round, startTime, extractTeethRoundLocation, false)
                                changeCardSettlementProcessToPlayingCard(entity, round, it, card, extractTeethRoundLocation, null, intArrayOf(extractTeethRoundLocation.seatIndex), message.extractPositions)
                                // The played-card animation shows the hand without any card that
                                // this result eats.
                                updateSeatHandCards(5, true, extractTeethRoundLocation, handCardsWaitingToUpdate)
                            }

                            val delayTime = startTime - serverTimeMillis
                            if (delayTime > 0)
                                _workerThreadMessageSender.postDelayed(runnable, delayTime)
                            else
                                runnable.run()
                        }

                    } ?: throw IllegalStateException("received extract teeth result msg with escape card player, but has not latest card")
                }
            }
        } finally {
            _lock.unlock()
        }
    }

    private fun changeGameProcessToPlaying(gameBase: SharkBiteGameBaseEntity, gameRound: SharkBiteRoundEntity, processStartTimeMillis: Long, playingSeat: SharkBiteSeatEntity, isRoundStarting: Boolean) {

        // Any step that no longer matches the current play, sequence or start time is skipped.
        // This lets stale delayed runnables from an older message do nothing.
        if (isGameProcessAvailable(gameBase.playId, gameBase.msgSeq, processStartTimeMillis)) {

            val updateModel = SharkBiteProcessParam(_roomId,
                    gameBase.playId,
                    playingSeat.seatIndex,
                    5,
                    gameRound.pipelineId,
                    startEndTimeMillis = -1L,
                    endEndTimeMillis = -1L,
                    countEndTimeMillis = -1L,
                    direction = gameBase.direction)

            // Start, end and count end times are -1 here, so the playing process carries no
            // countdown of its own. Timing comes from the card-settlement process passed in.
            updateModel.playingParam = ProcessParams.PlayingProcessParam(playingSeat, _cardSettlementProcessObservable)

            changeGameProcess(true, updateModel, gameBase.players, playingSeat, gameBase.latestCard, gameBase.direction, isRoundStarting)
        }
    }

    /**
     * 切换卡牌结算进程到拔牙结果
     *
     * @param gameBase               基础数据
     * @param gameRound              游戏关键数据
     * @param processTime            淘牌动画展示时间
     * @param extractToothSeat       淘牌角色
     * @param extractToothResult     淘牌的结果
     * @param automate               系统代替玩家操作的类型
     * @param extractToothPlayerCards 淘牌角色要展示的手牌内容
     */
    private fun changeCardSettlementProcessToExtractToothResult(gameBase: SharkBiteGameBaseEntity, gameRound: SharkBiteRoundEntity, processTime: SharkBiteAnimationEntity,
                                                                extractToothSeat: SharkBiteSeatEntity, extractToothResult: SharkBiteTeethResultEntity, isLastTooth: Boolean,
                                                                automate: Int, sharkRotation: FloatArray?, playCardTypes: Array<String>?, extractPositions: IntArray?,
                                                                extractToothPlayerCards: Array<SharkBiteCard>) {

        // This has the same staleness guard as the playing process. A delayed runnable overtaken
        // by a newer message is skipped.
        if (isCardSettlementProcessAvailable(gameBase.playId, gameBase.msgSeq, processTime.startTime)) {

            val updateModel = SharkBiteSettlementProcessParam(gameBase.playId, gameRound.pipelineId, 8, gameBase.direction)
            updateModel.extractToothResultParam = SettlementProcessParams.ExtractToothResultParam(processTime.startTime, processTime.endTime, extractToothSeat, extractToothResult, isLastTooth, automate, sharkRotation)
            _cardSettlementProcessObservable.updateProcess(updateModel)

            // The order is process update, then last card, then shark model, then hands, then
            // filters. Observers of the settlement process therefore see the new state before the
            // model and hands change.
            updateLastCard(false, gameBase.latestCard)

            syncSharkModelState(gameBase, extractPositions)
            _sharkModelModule.updateToothStateInGameProcess(extractToothResult.position, 5)

            // The extracting seat is excluded from the general hand refresh, then drawn separately
            // from the snapshot handed in, so its hand is not overwritten with the final server
            // hand.
            updateSeatHandCards(5, gameBase.players, _allSeatNotProcessIndices, intArrayOf(extractToothSeat.seatIndex))
            updateSeatHandCards(5, true, extractToothSeat, extractToothPlayerCards)

            updateSelfSelectableTypeFilters(
                if (gameRound.seatIndex == _selfRecord.seat?.seatIndex)
                    playCardTypes
                else
                    _anyCardUnselectableFilter
            )
        }
    }

    private fun changeCardSettlementProcessToWaitingPlayCardOrExtractTooth(gameBase: SharkBiteGameBaseEntity, gameRound: SharkBiteRoundEntity, processTime: SharkBiteAnimationEntity,
                                                                           processSeat: SharkBiteSeatEntity, extractToothNum: Int, playCardTypes: Array<String>?,
                                                                           extractGuidePosition: Int, guideLocation: FloatArray?, isInRoundAnimation: Boolean) {

        if (isCardSettlementProcessAvailable(gameBase.playId, gameBase.msgSeq, processTime.startTime)) {

            val updateModel = SharkBiteSettlementProcessParam(gameBase.playId, gameRound.pipelineId, 1, gameBase.direction)
            val players = gameBase.players
            // Only our own player's diagnostics are passed on. The value is null when we are not
            // in players.
            val selfIndiana = players?.firstOrNull { it.userId == _selfUserId }?.diagnostics
            updateModel.waitingPlayOrExtractToothParam = SettlementProcessParams.WaitingPlayOrExtractToothParam(processTime.startTime, processTime.endTime, processSeat, extractToothNum, extractGuidePosition, guideLocation, selfIndiana)

            _cardSettlementProcessObservable.updateProcess(updateModel)

            updateLastCard(false, gameBase.latestCard)

            syncSharkModelState(gameBase, null)
            updateSeatHandCards(5, players, intArrayOf(processSeat.seatIndex))

            // 根据自己是否在当前处理的座位上，确定能出什么牌。
            updateSelfSelectableTypeFilters(
                if (processSeat.seatIndex == _selfRecord.seat?.seatIndex)
                    playCardTypes
                else
                    _anyCardUnselectableFilter
            )

            // Hand-card selection is forced only on our own turn and only outside the round-start
            // animation, so the prompt does not appear during that animation.
            if (processSeat.seatIndex == _selfRecord.seat?.seatIndex && !isInRoundAnimation) {
                forceNotifySelectHandCards()
            }

        }
    }

}
