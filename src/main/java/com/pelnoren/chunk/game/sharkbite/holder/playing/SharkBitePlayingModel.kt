/*
 * Connects the shark-bite game console to the playing screen. init subscribes to the user's
 * identity, the game process, seat members, other-process events and hand cards. Each callback
 * folds its event into private fields and passes a message code to a main-looper handler, which
 * reads the current fields and calls the single PlayingGameSubscriber or SharkToothSubscriber
 * registered through subscribe and subscribeSharkTeeth. While the game is in play, extra
 * subscriptions follow the settlement countdown and direction to decide whether the user may act,
 * whether the system-sync panel shows and when the extraction panel opens on its own. playCard and
 * silenceSyncModelMatrixToServer send POST requests, and release ends every subscription and
 * resets the per-game state.
 */
package com.pelnoren.chunk.game.sharkbite.holder.playing

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message

import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.tools.memory.ObjectArrayRecycleMapPool
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteDiagnosticEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteOutedPlayerEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteTeethResultEntity
import com.pelnoren.chunk.game.sharkbite.entity.process.SharkBiteProcessParam
import com.pelnoren.chunk.game.sharkbite.entity.process.settlement.SettlementProcessParams
import com.pelnoren.chunk.game.sharkbite.entity.process.settlement.SharkBiteSettlementProcessParam
import com.pelnoren.chunk.game.sharkbite.module.observable.SettlementProcessObservable
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameMemberChangedSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameProcessSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameSharkToothSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteSelfIdentitySubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.card.SharkBiteSelfHandCardsSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.model.SharkBiteGameModelRenderSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.others.SharkBiteOtherProcessSubscriber
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue

import org.json.JSONArray

/**
 * Playing state lives in plain fields that console callbacks write and InnerPlayingHandler reads
 * later; _console is the only source of game events and the only constructor dependency.
 */
class SharkBitePlayingModel(private val _console: VoiceChatRoomConsole) : SharkBitePlayingConstruct.IModel {

    /**
     * Resets the sync-panel flag, binds the message sender to a new InnerPlayingHandler, then
     * queues five console subscriptions in _subscriptions. The tooth and model-render subscribers
     * are only built here and are registered later by subscribeSharkTeeth. Calling init again
     * without release adds another set of subscriptions to the queue.
     */
    override fun init(selfUserId: Int) {
        _selfUserId = selfUserId
        _showSyncData = false
        _messageSender.clear()
        // The handler is bound before any subscription is made, so callbacks that arrive as soon
        // as a subscription exists already have a target.
        _messageSender.initial(InnerPlayingHandler(this))

        // 订阅用户自身的座位上的身份变化
        _subscriptions.offer(_console.sharkBiteGame().subscribeSelfIdentityStatus(object : SharkBiteSelfIdentitySubscriber {
            override fun onSelfIdentifyChanged(inSeat: Boolean, seat: SharkBiteSeatEntity?) {
                // _selfInSeat is kept for later MSG_MEMBER_CHANGED and MSG_SELECT_CARD handling,
                // but the hand-card-area message below goes out on every call, changed or not.
                if (inSeat != _selfInSeat) {
                    _selfInSeat = inSeat
                }
                // The value is 0 only when the user is out of a seat and no seat entity is given;
                // being out of a seat while a seat entity is given still yields 1.
                _messageSender.s(InnerPlayingHandler.MSG_SHOW_HAND_CARD_AREA, null, if (!inSeat && seat == null) 0 else 1, 0)
            }

            override fun onSelfObsolescenceChanged(isObsoleted: Boolean) {
                // Only a real change is reported, so repeated identical notifications produce no
                // message.
                if (_isSelfEliminated != isObsoleted) {
                    _isSelfEliminated = isObsoleted
                    _messageSender.s(InnerPlayingHandler.MSG_SELF_ELIMINATE_STATE_CHANGED, null, if (_isSelfEliminated) 1 else 0, 0)
                }
            }

        }))
        // 订阅当前游戏流程的变化
        _subscriptions.offer(_console.sharkBiteGame().subscribeGameProcess(object : SharkBiteGameProcessSubscriber {
            override fun onGameProcessChanged(isInProcess: Boolean, process: Int,
                                              processParam: SharkBiteProcessParam, seat: SharkBiteSeatEntity?) {
                // Compared with equals, not identity, so an equal param object arriving again is
                // ignored entirely, including its seat and direction.
                if (_processParam != processParam) {
                    _processParam = processParam
                    _playingSeat = seat
                    // A direction carried by the process param is reported with flag 0; the
                    // settlement direction observer further down reports with flag 1.
                    if (_direction != processParam.direction) {
                        _direction = processParam.direction
                        _messageSender.sWithoutMultiply(InnerPlayingHandler.MSG_GAME_DIRECTION_CHANGED, null, 0, 0)
                    }
                    // Old settlement subscriptions are dropped on every accepted process change
                    // before the branch decides whether new ones are needed, so at most one
                    // countdown and one direction subscription are alive at a time.
                    _cardSettlementProcessObserver = null
                    _cardSettlementProcessSubscription?.unsubscribe()
                    _cardSettlementProcessSubscription = null
                    _settlementProcessDirectionSubscription?.unsubscribe()
                    _settlementProcessDirectionSubscription = null
                    when (process) {
                        // 游戏进行中
                        5 -> {
                            // playingParam carries the settlement observable; without it nothing
                            // is subscribed and only an error is logged.
                            val playing = processParam.playingParam
                            if (playing != null) {
                                // Called on countdown ticks of a settlement stage. A params object
                                // not seen before, checked by identity, runs the stage handling
                                // once; later ticks carrying the same object only check whether
                                // the extraction panel must open on timeout.
                                _cardSettlementProcessObserver = object : SettlementProcessObservable.CardSettlementProcessTimeCountdownObserver {
                                    override fun onCardSettlementTimeCountdownChanged(@SharkBiteConfig.SettlementProcess process: Int
                                                                                      , processParams: SharkBiteSettlementProcessParam
                                                                                      , playingSeat: SharkBiteSeatEntity
                                                                                      , remainTimeMillis: Long, maxTimeMillis: Long) {
                                        if (_cardSettlementProcessParam !== processParams) {
                                            _cardSettlementProcessParam = processParams
                                            // 结算信息刷新
                                            _messageSender.s(InnerPlayingHandler.MSG_SETTLEMENT_PROCESS_CHANGED)
                                            // Starts false for each new stage. Stages that never
                                            // set it (2, 10 and any unlisted one) therefore switch
                                            // the action buttons off through the change check at
                                            // the end.
                                            var isSelfPlayOrExtractNow = false
                                            when (processParams.settlementProcess) {
                                                1 -> {
                                                    // 等待出牌或提牙
                                                    val waitingPlayOrExtractToothParam = processParams.waitingPlayOrExtractToothParam
                                                    if (waitingPlayOrExtractToothParam != null) {
                                                        // 当前用户是否可出牌
                                                        isSelfPlayOrExtractNow = waitingPlayOrExtractToothParam.processSeat.user?.userId == _selfUserId
                                                        // 根据返回数据判断底部按钮的显示
                                                        _pressTeethNum = waitingPlayOrExtractToothParam.extractToothNum
                                                        // 判断当前超过限时时间，若当前用户自动唤起提牙面板
                                                        if (isSelfPlayOrExtractNow && remainTimeMillis <= 0) {
                                                            // A remaining time at or below zero on the first
                                                            // tick of this stage means the time has already run
                                                            // out; the panel is then asked to open after 500 ms.
                                                            autoOpenPressTeethPanel(500L)
                                                        }
                                                        // Stage 1 always closes a system-sync panel, which
                                                        // only the result stages 4, 6, 8 and 9 open.
                                                        closeSyncDataPanel()
                                                    } else {
                                                        LogUtil.e(_tag, "card settlement process changed to prepare play, but there has not params")
                                                    }
                                                }
                                                // Stage 2 changes no state here, and
                                                // isSelfPlayOrExtractNow stays false.
                                                2 -> {

                                                }
                                                4 -> {
                                                    // 比牌结果
                                                    val diagnosticResultParam = processParams.diagnosticResultParam
                                                    if (diagnosticResultParam != null) {
                                                        val processSeat = processParams.currentPlayingSeat
                                                        // A null currentPlayingSeat or user resolves to
                                                        // null, which never equals the Int _selfUserId, so
                                                        // the user is treated as not acting.
                                                        isSelfPlayOrExtractNow = processSeat?.user?.userId == _selfUserId
                                                        // For the user's own stage-4 result only the sync
                                                        // panel may open. For another player's result the
                                                        // rotation, the start of the diagnostic animation
                                                        // and its delayed end are sent. The delay is endTime
                                                        // minus now, clamped at zero: endTime 10 000 and now
                                                        // 9 200 give 800 ms, while now 10 500 gives 0.
                                                        if (isSelfPlayOrExtractNow) {
                                                            // 获取系统托管信息
                                                            if (SharkBiteConfig.isSysHost(diagnosticResultParam.automate)) {
                                                                // _showSyncData set here makes the countdown's
                                                                // repeated-tick branch skip the auto-open, and
                                                                // closeSyncDataPanel clears it.
                                                                _showSyncData = true
                                                                _messageSender.s(InnerPlayingHandler.MSG_SYS_SYNC_DATA, null, 1, 0)
                                                            }
                                                        } else {
                                                            // 鲨鱼旋转
                                                            if (diagnosticResultParam.automate != 0) {
                                                                // Rotation is forwarded only for a non-zero automate
                                                                // and a non-null sharkRotation.
                                                                diagnosticResultParam.sharkRotation?.let { rotation ->
                                                                    _messageSender.s(InnerPlayingHandler.MSG_SHARK_MODEL_ROTATION_CHANGED, rotation)
                                                                }
                                                            }
                                                            // 其他人的比牌结果展示
                                                            _messageSender.s(InnerPlayingHandler.MSG_OTHER_DIAGNOSTIC_RESULT_ANIMATION_START, diagnosticResultParam.diagnosticResults)
                                                            // 延时结束比牌动画
                                                            _messageSender.sd(InnerPlayingHandler.MSG_OTHER_DIAGNOSTIC_RESULT_ANIMATION_END,
                                                                    (diagnosticResultParam.endTime - SharkBiteConfig.Time.provideCurrentTimeMillis()).coerceAtLeast(0L))
                                                        }
                                                    }
                                                }
                                                6 -> {
                                                    // 抢牌结果
                                                    val snatchResultParam = processParams.snatchResultParam
                                                    if (snatchResultParam != null) {
                                                        val processSeat = processParams.currentPlayingSeat
                                                        // Stage 6 reacts only to the user's own seat, and
                                                        // only by opening the sync panel under system
                                                        // hosting; other players' results send nothing.
                                                        isSelfPlayOrExtractNow = processSeat?.user?.userId == _selfUserId
                                                        // 获取系统托管信息
                                                        if (isSelfPlayOrExtractNow && SharkBiteConfig.isSysHost(snatchResultParam.automate)) {
                                                            _showSyncData = true
                                                            _messageSender.s(InnerPlayingHandler.MSG_SYS_SYNC_DATA, null, 1, 0)
                                                        }
                                                    }
                                                }
                                                8 -> {
                                                    // 拔牙结果
                                                    val extractToothResultParam = processParams.extractToothResultParam
                                                    if (extractToothResultParam != null) {

                                                        // isLastTooth is forwarded only for other players'
                                                        // results; the user's own result path does not use
                                                        // it.
                                                        val isLastTooth = extractToothResultParam.isLastTooth
                                                        val processSeat = processParams.currentPlayingSeat
                                                        isSelfPlayOrExtractNow = processSeat?.user?.userId == _selfUserId
                                                        // For the user's own result the sync panel opens
                                                        // under system hosting; otherwise the extraction
                                                        // panel is asked to open with no delay.
                                                        if (isSelfPlayOrExtractNow) {
                                                            // 获取系统托管信息
                                                            if (SharkBiteConfig.isSysHost(extractToothResultParam.automate)) {
                                                                _showSyncData = true
                                                                _messageSender.s(InnerPlayingHandler.MSG_SYS_SYNC_DATA, null, 1, 0)
                                                            } else {
                                                                // 自动唤起提牙面板
                                                                autoOpenPressTeethPanel(0L)
                                                            }
                                                        } else {
                                                            // An automate of 0 suppresses the rotation, so the
                                                            // handler receives a null rotation array.
                                                            val rotate = if (extractToothResultParam.automate == 0) null else extractToothResultParam.sharkRotation
                                                            // 发送提牙结果
                                                            val params: Array<Any?> = _paramsPool.provide(3)
                                                            params[0] = extractToothResultParam.extractToothResult
                                                            params[1] = isLastTooth
                                                            params[2] = rotate
                                                            _messageSender.s(InnerPlayingHandler.MSG_TEETH_RESULT, params)
                                                        }
                                                    } else {
                                                        LogUtil.e(_tag, "card settlement process changed to extract tooth result, but there has not params")
                                                    }
                                                }
                                                9 -> {
                                                    // 逃跑结果
                                                    val waitingEscapeParam = processParams.waitingEscapeParam
                                                    if (waitingEscapeParam != null) {
                                                        val processSeat = processParams.currentPlayingSeat
                                                        isSelfPlayOrExtractNow = processSeat?.user?.userId == _selfUserId
                                                        // Same split as stage 8: the user's own seat opens
                                                        // either the sync panel or the extraction panel, and
                                                        // other seats get their result and rotation sent.
                                                        if (isSelfPlayOrExtractNow) {
                                                            // 获取系统托管信息
                                                            if (SharkBiteConfig.isSysHost(waitingEscapeParam.automate)) {
                                                                _showSyncData = true
                                                                _messageSender.s(InnerPlayingHandler.MSG_SYS_SYNC_DATA, null, 1, 0)
                                                            } else {
                                                                // 自动唤起提牙面板
                                                                autoOpenPressTeethPanel(0L)
                                                            }
                                                        } else {
                                                            val rotate = if (waitingEscapeParam.automate == 0) null else waitingEscapeParam.sharkRotation
                                                            // 逃跑结果
                                                            val params: Array<Any?> = _paramsPool.provide(2)
                                                            params[0] = waitingEscapeParam.extractToothResult
                                                            params[1] = rotate
                                                            _messageSender.s(InnerPlayingHandler.MSG_ESCAPE_RESULT, params)
                                                        }
                                                    } else {
                                                        LogUtil.e(_tag, "card settlement process changed to waiting escape , but there has not params")
                                                    }
                                                }
                                                10 -> {
                                                    // 被鲨鱼咬伤的结果展示
                                                    if (processParams.sharkBittenParam == null) {
                                                        LogUtil.e(_tag, "card settlement process changed to shark bitten , but there has not params")
                                                    }
                                                }
                                                else -> {
                                                    // Any stage not listed closes the sync panel.
                                                    closeSyncDataPanel()
                                                }
                                            }
                                            // Button visibility is reported only on a change,
                                            // together with the latest _pressTeethNum. For
                                            // example, the user's own stage 1 with extractToothNum
                                            // 2 sends 1 and 2, and a following stage 2 sends 0
                                            // with the stored 2.
                                            if (isSelfPlayOrExtractNow != _isSelfCouldPlatCardOrExtractTooth) {
                                                _isSelfCouldPlatCardOrExtractTooth = isSelfPlayOrExtractNow
                                                _messageSender.s(InnerPlayingHandler.MSG_BUTTON_VISIBLE, null,
                                                        if (isSelfPlayOrExtractNow) 1 else 0, _pressTeethNum)
                                            }
                                        } else {
                                            // Same params object as before, so this is a later
                                            // tick. Nothing happens while the sync panel shows or
                                            // while time remains.
                                            if (!_showSyncData && remainTimeMillis <= 0) {
                                                // 若为自己的提牙时间，自动唤起提牙面板
                                                _cardSettlementProcessParam?.let { param ->
                                                    if (param.settlementProcess == 1) {
                                                        // The seat comes from processParams, which in this
                                                        // branch is the very object held in
                                                        // _cardSettlementProcessParam.
                                                        val processSeat = processParams.waitingPlayOrExtractToothParam?.processSeat
                                                        if (processSeat?.user?.userId == _selfUserId) {
                                                            autoOpenPressTeethPanel(500L)
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }.also { observer ->
                                    _cardSettlementProcessSubscription = playing.settlementProcessObservable
                                            .subscribeCardSettlementProcessTimeCountdown(observer)
                                }
                                // Direction changes during settlement are tracked apart from the
                                // process param's direction and reported with flag 1.
                                _settlementProcessDirectionSubscription = playing.settlementProcessObservable
                                        .subscribeCardSettlementProcessDirection(object : SettlementProcessObservable.CardSettlementProcessDirectionObserver {
                                            override fun onCardSettlementProcessDirectionChanged(direction: Int) {
                                                // A null _direction, before any direction has been
                                                // seen, always counts as a change.
                                                if (_direction == null || _direction != direction) {
                                                    _direction = direction
                                                    _messageSender.sWithoutMultiply(InnerPlayingHandler.MSG_GAME_DIRECTION_CHANGED, null, 1, 0)
                                                }
                                            }
                                        })
                            } else {
                                LogUtil.e(_tag, "game process changed to playing, but has empty playing params")
                            }
                        }
                        else -> {
                            // Leaving the in-play process turns the buttons off, closes the sync
                            // panel, forgets the extraction count and drops settlement state, so a
                            // later return starts from reset values.
                            if (_isSelfCouldPlatCardOrExtractTooth) {
                                _isSelfCouldPlatCardOrExtractTooth = false
                                _messageSender.s(InnerPlayingHandler.MSG_BUTTON_VISIBLE, null, 0, 0)
                            }
                            closeSyncDataPanel()
                            _pressTeethNum = 0

                            _settlementProcessDirectionSubscription?.unsubscribe()
                            _settlementProcessDirectionSubscription = null
                            _cardSettlementProcessSubscription?.unsubscribe()
                            _cardSettlementProcessSubscription = null
                            _cardSettlementProcessParam = null
                        }
                    }
                    // Sent for every accepted process change. The handler reads _processParam when
                    // it handles the message, so it reports the latest process rather than the one
                    // current at sending time.
                    _messageSender.sWithoutMultiply(InnerPlayingHandler.MSG_GAME_PROCESS_CHANGED)
                }
            }
        }))
        // 订阅座位成员变化
        _subscriptions.offer(_console.sharkBiteGame().subscribeMemberChanged(object : SharkBiteGameMemberChangedSubscriber {
            override fun onSeatsMemberChanged(seats: Array<SharkBiteSeatEntity>, memberChangeReason: Int) {
                // Keeps only seats with a user; six seats of which four are taken give an array of
                // four. The stored array is replaced, never changed in place.
                val handlerSeats = ArrayList<SharkBiteSeatEntity>()
                for (seat in seats) {
                    if (seat.user != null) {
                        handlerSeats.add(seat)
                    }
                }
                _seatArrays = handlerSeats.toTypedArray()
                _messageSender.sWithoutMultiply(InnerPlayingHandler.MSG_MEMBER_CHANGED)
            }

            override fun onSeatsLockStatusChanged() {

            }

        }))
        // 订阅除了用户自己的其他业务同步 && 系统同步业务
        _subscriptions.offer(_console.sharkBiteGame().subscribeOtherProcess(object : SharkBiteOtherProcessSubscriber {
            override fun onRoundStart(roundSeat: SharkBiteSeatEntity, processStartTimeMillis: Long, processEndTimeMillis: Long) {
                // A seat without a user maps to 0 before the comparison.
                val isSelfRound = (roundSeat.user?.userId ?: 0) == _selfUserId
                // Only a change of whose round it is gets reported, so two rounds of other players
                // in a row send nothing.
                if (isSelfRound != _isSelfRound) {
                    _isSelfRound = isSelfRound
                    _messageSender.s(InnerPlayingHandler.MSG_ROUND_START, null, if (_isSelfRound) 1 else 0, 0)
                }
            }

            // Forwarded on every call, with no change check.
            override fun onWaitingEscapeStateChanged(isWaitingEscape: Boolean) {
                _messageSender.s(InnerPlayingHandler.MSG_REFRESH_WAITING_ESCAPE_STATE, null, if (isWaitingEscape) 1 else 0, 0)
            }

            override fun onCardPlayedOutOfGameProcessTime(playedCard: SharkBiteCard) {
                // 超过游戏时间出牌
                _messageSender.s(InnerPlayingHandler.MSG_CARD_PLAYED_OUT_OF_PROCESS_TIME, playedCard)
            }

            override fun onPlayersMismatched() {
                // 游戏人员对不上
                _messageSender.s(InnerPlayingHandler.MSG_PLAYER_MISMATCHED)
            }

        }))
        // 订阅游戏中用户手牌同步业务
        val handCardsSubscriber = object : SharkBiteSelfHandCardsSubscriber {
            override fun onSelfSelectedCardsChanged(process: Int, processParams: SharkBiteProcessParam, handCards: Array<SharkBiteCard>
                                                    , selectedCards: Array<SharkBiteCard>?, selectedSeat: SharkBiteSeatEntity?) {
                // Compared by identity, so a new array holding the same cards still counts as a
                // change.
                if (_selectedCards !== selectedCards || _selectedSeat !== selectedSeat) {
                    _selectedCards = selectedCards
                    _selectedSeat = selectedSeat
                    _messageSender.sWithoutMultiply(InnerPlayingHandler.MSG_SELECT_CARD)
                }
            }

            override fun onHandCardsSelectableTypeFiltersChanged(selectableCardTypeFilters: Array<String>?) {

            }

            // All four hand-card callbacks reduce to refreshCardHintStateChanged on the current
            // cards; appended, removed and swap details are not used here.
            override fun onHandCardsSynced(process: Int, curCards: Array<SharkBiteCard>) {
                refreshCardHintStateChanged(curCards)
            }

            override fun onHandCardsAppended(@SharkBiteConfig.GameProcess process: Int, isInSeat: Boolean, seat: SharkBiteSeatEntity
                                             , preCards: Array<SharkBiteCard>, curCards: Array<SharkBiteCard>
                                             , appendedCards: Array<SharkBiteCard>, swapCardParam: SettlementProcessParams.SwapCardParam?) {
                refreshCardHintStateChanged(curCards)
            }

            override fun onHandCardsRemoved(@SharkBiteConfig.GameProcess process: Int, isInSeat: Boolean, seat: SharkBiteSeatEntity
                                            , preCards: Array<SharkBiteCard>, curCards: Array<SharkBiteCard>
                                            , removedCards: Array<SharkBiteCard>, cardPlaying: SettlementProcessParams.CardPlayingParam?, swapCardParam: SettlementProcessParams.SwapCardParam?) {
                refreshCardHintStateChanged(curCards)
            }

            override fun onHandCardsRemovedAndAppended(process: Int, isInSeat: Boolean, seat: SharkBiteSeatEntity
                                                       , preCards: Array<SharkBiteCard>, curCards: Array<SharkBiteCard>, appendedCards: Array<SharkBiteCard>
                                                       , removedCards: Array<SharkBiteCard>, cardPlaying: SettlementProcessParams.CardPlayingParam?, swapCardParam: SettlementProcessParams.SwapCardParam?) {
                refreshCardHintStateChanged(curCards)
            }
        }
        _subscriptions.offer(_console.sharkBiteGame().subscribeSelfHandCards(handCardsSubscriber))
        // Only kept as a field; the live subscription is the one queued in _subscriptions.
        _innerSelfHandCardsSubscriber = handCardsSubscriber
        // 订阅当前鲨鱼可选/危险牙齿的变化
        _innerToothSubscriber = object : SharkBiteGameSharkToothSubscriber {
            override fun onAvailableOrDangerToothCountChanged(availableToothCount: Int, dangerToothCount: Int) {
                _messageSender.s(InnerPlayingHandler.MSG_TOOTH_AVAILABLE_OR_DANGER_COUNT_CHANGED, null, availableToothCount, dangerToothCount)
            }
        }
        // 订阅当前模型渲染信号
        _innerModelRenderSubscriber = object : SharkBiteGameModelRenderSubscriber {
            override fun onModelMatrixUpdated(mm: FloatArray) {
                _sharkToothSubscriber?.onModelMatrixUpdated(mm)
            }

            override fun onReceivedRemoteModelRotateInstruction(rotateX: Float, rotateY: Float) {
                // Packs both angles into a two-element array; the handler branch checks for size 2
                // before unpacking.
                _messageSender.s(InnerPlayingHandler.MSG_REMOTE_ROTATION_INSTRUCTION, floatArrayOf(rotateX, rotateY))
            }

            override fun onModelMatrixShouldSyncToServer(roomId: String, playId: String, mm: FloatArray) {
                _sharkToothSubscriber?.onModelMatrixShouldSyncToServer(roomId, playId, mm)
            }

            override fun onTeethReset(unavailableToothIndices: IntArray?) {
                _sharkToothSubscriber?.onTeethReset(unavailableToothIndices)
            }

            override fun onToothStateSynced(toothIndex: Int, @SharkBiteConfig.SharkModel.SharkToothState state: Int) {
                _sharkToothSubscriber?.onToothSynced(toothIndex, state)
            }

            override fun onSharkMouthClosed(outedPlayer: SharkBiteOutedPlayerEntity?, isSelf: Boolean, @SharkBiteConfig.SharkModel.SharkToothState teethState: IntArray) {
                // Two-slot pooled array that the MSG_SHARK_MOUSE_CLOSED branch reads as outed
                // player then teeth state; isSelf becomes the 1 or 0 value.
                val objs: Array<Any?> = _paramsPool.provide(2)
                objs[0] = outedPlayer
                objs[1] = teethState
                _messageSender.s(InnerPlayingHandler.MSG_SHARK_MOUSE_CLOSED, objs, if (isSelf) 1 else 0, 0)
            }
        }
    }

    /**
     * Holds a single subscriber, so a second call replaces the first. The first one's subscription
     * then no longer matches by identity, and unsubscribing it leaves the new subscriber in place.
     */
    override fun subscribe(subscriber: SharkBitePlayingConstruct.IModel.PlayingGameSubscriber): Subscription {
        _playingGameSubscriber = subscriber
        return PlayingGameSubscription(this, subscriber)
    }

    /**
     * Replaces the tooth subscriber and re-registers both inner console subscriptions, ending any
     * previous ones first so repeated calls never stack them. Relies on init having built
     * _innerToothSubscriber and _innerModelRenderSubscriber, which release sets back to null.
     */
    override fun subscribeSharkTeeth(subscriber: SharkBitePlayingConstruct.IModel.SharkToothSubscriber): Subscription {
        _sharkToothSubscriber = subscriber
        _innerToothSubscription?.unsubscribe()
        _innerToothSubscription = null
        _innerToothSubscription = _console.sharkBiteGame().subscribeSharkTooth(_innerToothSubscriber)
        _innerModelRenderSubscription?.unsubscribe()
        _innerModelRenderSubscription = null
        _innerModelRenderSubscription = _console.sharkBiteGame().subscribeSharkModelRender(_innerModelRenderSubscriber)
        return SharkTeethSubscription(this, subscriber)
    }

    /**
     * Unsubscribes every queued subscription plus the inner and settlement ones, then resets the
     * user id and per-game state. The registered playing and tooth subscribers, seats, selection,
     * seat flags and direction are left as they are.
     */
    override fun release() {
        for (subscription in _subscriptions) {
            subscription.unsubscribe()
        }
        _showSyncData = false
        _innerToothSubscription?.unsubscribe()
        _innerToothSubscription = null
        _innerToothSubscriber = null
        _innerModelRenderSubscription?.unsubscribe()
        _innerModelRenderSubscription = null
        _innerModelRenderSubscriber = null
        _cardSettlementProcessSubscription?.unsubscribe()
        _cardSettlementProcessSubscription = null
        _settlementProcessDirectionSubscription?.unsubscribe()
        _settlementProcessDirectionSubscription = null
        // Same invalid id the field starts with.
        _selfUserId = SharkBiteConfig.User.provideInvalidUserId()
        _processParam = null
        _cardSettlementProcessParam = null
        _isSelfCouldPlatCardOrExtractTooth = false
        _pressTeethNum = 0
        _isSelfRound = false
    }

    override fun provideConsole(): VoiceChatRoomConsole {
        return _console
    }

    /**
     * Returns the first selected card, or null when the selection is null or empty; two selected
     * cards give the first of them.
     */
    override fun provideSelectCard(): SharkBiteCard? {
        return if (_selectedCards.isNullOrEmpty()) {
            null
        } else {
            _selectedCards!![0]
        }
    }

    override fun provideProcessParam(): SharkBiteProcessParam? {
        return _processParam
    }

    /**
     * Does nothing, and calls no callback, when no process param is known yet or context is null.
     * A failure calls back with targetSeatNo minus one, so seat 3 becomes 2; success is ignored.
     */
    override fun playCard(context: Context?, card: SharkBiteCard, targetSeatNo: Int, callback: SharkBitePlayingConstruct.IModel.IRequestPlayCardCallback) {
        val param = _processParam ?: return
        if (context != null) {
            val result = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.SimpleCallback() {
                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    callback.onRequestFail(targetSeatNo - 1, errno, errMsg)
                }

                override fun onRequestSuccess(o: Any) {
                }

            })
                    .interfaceName("/v3/api/sharkbite/play/card")
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .param("roomId", param.roomId)
                    .param("playId", param.playId)
                    .param("pipelineId", "${param.pipelineId}")
                    .param("cardId", "${card.id()}")
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
            // Only positive seat numbers are sent. A value of 0 or less posts without a target,
            // and a failure then reports -1 or lower.
            if (targetSeatNo > 0) {
                result.param("targetSeatNo", "$targetSeatNo")
            }
            result.buildOwn().enqueue()
        }
    }

    override fun silenceSyncModelMatrixToServer(context: Context, roomId: String, playId: String, mm: FloatArray) {
        // Each float goes in as its string form, so [1.0, 0.5] is sent as the JSON text
        // ["1.0","0.5"].
        val array = JSONArray()
        mm.forEach {
            array.put(it.toString())
        }
        // Uses a plain SimpleCallback, HTTP_LOADING_NONE and toasts turned off, so neither the
        // result nor a failure is acted on here.
        OwnRequest.OwnRequestBuilder(context, OwnRequest.SimpleCallback())
                .interfaceName("/v3/api/sharkbite/rotation")
                .param("roomId", roomId)
                .param("playId", playId)
                .param("modelMatrix", array.toString())
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn().enqueue()
    }

    /**
     * Lazily created pool of object arrays, used to carry several values in one message.
     */
    private val _paramsPool: ObjectArrayRecycleMapPool by lazy { ObjectArrayRecycleMapPool() }
    /**
     * Single sender for every message code; init binds it to a handler.
     */
    private val _messageSender = MessageSender()
    /**
     * Filled by init; release unsubscribes every entry.
     */
    private val _subscriptions = LinkedBlockingQueue<Subscription>()
    /**
     * Compared with seat user ids throughout the callbacks to tell the user's own turns from other
     * players' turns.
     */
    private var _selfUserId = SharkBiteConfig.User.provideInvalidUserId()
    private var _selfInSeat = false
    private var _seatArrays: Array<SharkBiteSeatEntity>? = null
    private var _selectedCards: Array<SharkBiteCard>? = null
    private var _selectedSeat: SharkBiteSeatEntity? = null
    /**
     * Last reported button state, used to suppress duplicate MSG_BUTTON_VISIBLE messages.
     */
    private var _isSelfCouldPlatCardOrExtractTooth = false
    private var _isSelfEliminated = false
    private var _playingSeat: SharkBiteSeatEntity? = null // 需要保存吗？
    private var _processParam: SharkBiteProcessParam? = null //需要保存吗？
    /**
     * Null until a direction is first seen.
     */
    private var _direction: Int? = null // 需要保存吗？
    /**
     * Extraction count from the last stage 1, sent along with button visibility and reset to 0
     * outside the in-play process.
     */
    private var _pressTeethNum = 0
    /**
     * Only one playing subscriber is held at a time; the handler reads it when it handles each
     * message.
     */
    private var _playingGameSubscriber: SharkBitePlayingConstruct.IModel.PlayingGameSubscriber? = null
    private var _sharkToothSubscriber: SharkBitePlayingConstruct.IModel.SharkToothSubscriber? = null
    private var _innerToothSubscriber: SharkBiteGameSharkToothSubscriber? = null
    private var _innerToothSubscription: Subscription? = null
    private var _innerModelRenderSubscriber: SharkBiteGameModelRenderSubscriber? = null
    private var _innerModelRenderSubscription: Subscription? = null
    private var _cardSettlementProcessObserver: SettlementProcessObservable.CardSettlementProcessTimeCountdownObserver? = null
    private var _cardSettlementProcessSubscription: Subscription? = null
    private var _settlementProcessDirectionSubscription: Subscription? = null
    /**
     * The last settlement params handled, compared by identity to tell a new stage from a repeated
     * countdown tick.
     */
    private var _cardSettlementProcessParam: SharkBiteSettlementProcessParam? = null
    private var _isSelfRound = false
    /**
     * Starts false, so the first non-empty hand triggers a refresh.
     */
    private var _hasAnyHandCards = false
    private var _innerSelfHandCardsSubscriber: SharkBiteSelfHandCardsSubscriber? = null
    /**
    是否展示系统同步数据面板
     */
    private var _showSyncData = false

    /**
     * Reports only the switch between an empty and a non-empty hand. Going from 3 cards to 2 sends
     * nothing, and going from 1 to 0 sends MSG_CARD_STATE_REFRESH.
     */
    private fun refreshCardHintStateChanged(curCards: Array<SharkBiteCard>) {
        val curHasAnyCards = !curCards.isNullOrEmpty()
        if (_hasAnyHandCards != curHasAnyCards) {
            _hasAnyHandCards = curHasAnyCards

            _messageSender.s(InnerPlayingHandler.MSG_CARD_STATE_REFRESH)
        }
    }

    /**
     * 自动唤起提牙界面
     */
    private fun autoOpenPressTeethPanel(delayTime: Long) {
        // Both calls use the same code, whose handler branch only calls
        // onReceivedAutoOpenPressTeethPanel. Callers pass 500 ms after a timeout in stage 1 and 0
        // after the user's own extraction or escape result.
        _messageSender.r(SharkBitePlayingModel.InnerPlayingHandler.MSG_AUTO_OPEN_PRESS_TEETH_PANEL)
        _messageSender.sd(SharkBitePlayingModel.InnerPlayingHandler.MSG_AUTO_OPEN_PRESS_TEETH_PANEL, delayTime)
    }

    /**
     * 关闭系统同步数据面板
     */
    private fun closeSyncDataPanel() {
        // Sends only when the panel was marked as shown, so several stages can call it without
        // checking first.
        if (_showSyncData) {
            _showSyncData = false
            _messageSender.s(InnerPlayingHandler.MSG_SYS_SYNC_DATA, null, 0, 0)
        }
    }

    private val _tag = "SharkBitePlayingModel"

    /**
     * Runs on the main looper, so every subscriber call made from handleMessage happens on the
     * main thread. It holds the model weakly, and once the model is collected, queued messages are
     * dropped.
     */
    private class InnerPlayingHandler(playingModel: SharkBitePlayingModel) : Handler(Looper.getMainLooper()) {

        private val _modelRef = WeakReference<SharkBitePlayingModel>(playingModel)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val model = _modelRef.get() ?: return
            // Each branch reads model fields at handling time rather than values from sending
            // time, except where data travels in msg.obj.
            when (msg.what) {
                MSG_MEMBER_CHANGED -> {
                    model._playingGameSubscriber?.onSeatMembersChanged(model._selfInSeat, model._seatArrays)
                }
                MSG_BUTTON_VISIBLE -> {
                    model._playingGameSubscriber?.onRefreshButtonVisible(msg.arg1 == 1, msg.arg2)
                }
                MSG_SELECT_CARD -> {
                    model._playingGameSubscriber?.onReceivedSelectCard(model._selfInSeat, model._isSelfEliminated, model._selectedCards, model._selectedSeat)
                }
                MSG_CARD_STATE_REFRESH -> {
                    model._playingGameSubscriber?.onReceivedRefreshPlayCardsState(model._hasAnyHandCards)
                }
                MSG_ROUND_START -> {
                    model._playingGameSubscriber?.onRefreshRoundStart(msg.arg1 == 1)
                }
                MSG_GAME_PROCESS_CHANGED -> {
                    model._processParam?.let { processParam ->
                        model._playingGameSubscriber?.onGameProcessChanged(processParam.gameProcess)
                    }
                }
                MSG_GAME_DIRECTION_CHANGED -> {
                    model._playingGameSubscriber?.onGameDirectionChanged(msg.arg1 == 1, model._direction)
                }
                MSG_TOOTH_AVAILABLE_OR_DANGER_COUNT_CHANGED -> {
                    val availableCount = msg.arg1
                    val dangerCount = msg.arg2
                    model._sharkToothSubscriber?.onAvailableOrDangerToothCountChanged(availableCount, dangerCount)
                }
                MSG_SETTLEMENT_PROCESS_CHANGED -> {
                    model._playingGameSubscriber?.onReceivedSettlementProcessChanged(model._cardSettlementProcessParam)
                }
                MSG_TEETH_RESULT -> {
                    val objs = msg.obj
                    // A message whose obj is not an array is skipped without touching the pool.
                    if (objs is Array<*>) {
                        val tooth = objs[0] as SharkBiteTeethResultEntity
                        val isLastTooth = objs[1] as Boolean
                        val outSuccessRotation = objs[2] as FloatArray?
                        model._playingGameSubscriber?.onReceivedTeethResult(tooth, isLastTooth, outSuccessRotation)
                        // Recycled only after the subscriber call, because the array is read up to
                        // that point.
                        model._paramsPool.recycle(objs)
                    }
                }
                MSG_ESCAPE_RESULT -> {
                    val objs = msg.obj
                    if (objs is Array<*>) {
                        val tooth = objs[0] as SharkBiteTeethResultEntity
                        val outSuccessRotation = objs[1] as FloatArray?
                        model._playingGameSubscriber?.onReceivedEscapeResult(tooth, outSuccessRotation)
                        model._paramsPool.recycle(objs)
                    }
                }
                MSG_SYS_SYNC_DATA -> {
                    model._playingGameSubscriber?.onReceivedSysSyncData(msg.arg1 == 1)
                }
                MSG_AUTO_OPEN_PRESS_TEETH_PANEL -> {
                    model._playingGameSubscriber?.onReceivedAutoOpenPressTeethPanel()
                }
                MSG_SHOW_HAND_CARD_AREA -> {
                    model._playingGameSubscriber?.onReceivedShowHandCardState(msg.arg1 == 1)
                }
                MSG_SHARK_MODEL_ROTATION_CHANGED -> {
                    val obj = msg.obj
                    if (obj is FloatArray) {
                        model._playingGameSubscriber?.onReceivedSharkModelRotationChanged(obj)
                    }
                }
                MSG_REFRESH_WAITING_ESCAPE_STATE -> {
                    model._playingGameSubscriber?.onReceivedRefreshWaitingEscapeState(msg.arg1 == 1)
                }
                MSG_REMOTE_ROTATION_INSTRUCTION -> {
                    val obj = msg.obj
                    // Anything but a two-element float array is ignored.
                    if (obj is FloatArray && obj.size == 2) {
                        model._sharkToothSubscriber?.onReceivedRemoteModelRotateInstruction(obj[0], obj[1])
                    }
                }
                MSG_SHARK_MOUSE_CLOSED -> {
                    val objs = msg.obj
                    if (objs is Array<*>) {
                        val outedPlayer = objs[0] as SharkBiteOutedPlayerEntity?
                        val teethState = objs[1] as IntArray
                        model._sharkToothSubscriber?.onSharkMouthClosed(outedPlayer, msg.arg1 == 1, teethState)
                    }
                }
                MSG_OTHER_DIAGNOSTIC_RESULT_ANIMATION_START -> {
                    val obj = msg.obj
                    if (obj is Array<*>) {
                        // The array is cast as a whole to diagnostic entities, matching the
                        // diagnosticResults the stage-4 path sends.
                        model._sharkToothSubscriber?.onSharkToothSelectAnimation(obj as Array<SharkBiteDiagnosticEntity>)
                    }
                }
                MSG_OTHER_DIAGNOSTIC_RESULT_ANIMATION_END -> {
                    model._sharkToothSubscriber?.onSharkToothSelectAnimationEnd()
                }
                MSG_CARD_PLAYED_OUT_OF_PROCESS_TIME -> {
                    val obj = msg.obj
                    if (obj is SharkBiteCard) {
                        model._playingGameSubscriber?.onCardPlayedOutOfProcessTime(obj)
                    }
                }
                MSG_SELF_ELIMINATE_STATE_CHANGED -> {
                    model._playingGameSubscriber?.onSelfEliminateStateChanged(msg.arg1 == 1)
                }
                MSG_PLAYER_MISMATCHED -> {
                    model._playingGameSubscriber?.onPlayerMismatched()
                }
                else -> {

                }
            }
        }

        /**
         * Codes must stay distinct because handleMessage dispatches on msg.what alone; 18 and 22
         * are declared out of order but are still unique.
         */
        companion object {
            const val MSG_INIT_SUCCESS = 1
            const val MSG_MEMBER_CHANGED = 2
            const val MSG_BUTTON_VISIBLE = 3
            const val MSG_SELECT_CARD = 4
            const val MSG_CARD_STATE_REFRESH = 5
            const val MSG_ROUND_START = 6
            const val MSG_GAME_PROCESS_CHANGED = 7
            const val MSG_GAME_DIRECTION_CHANGED = 8
            const val MSG_TOOTH_AVAILABLE_OR_DANGER_COUNT_CHANGED = 9
            const val MSG_SETTLEMENT_PROCESS_CHANGED = 10
            const val MSG_TEETH_RESULT = 11
            const val MSG_ESCAPE_RESULT = 12
            const val MSG_SYS_SYNC_DATA = 13
            const val MSG_AUTO_OPEN_PRESS_TEETH_PANEL = 14
            const val MSG_SHOW_HAND_CARD_AREA = 15
            const val MSG_SHARK_MODEL_ROTATION_CHANGED = 16
            const val MSG_REFRESH_WAITING_ESCAPE_STATE = 17
            const val MSG_SHARK_MOUSE_CLOSED = 19
            const val MSG_OTHER_DIAGNOSTIC_RESULT_ANIMATION_START = 20
            const val MSG_OTHER_DIAGNOSTIC_RESULT_ANIMATION_END = 21
            const val MSG_REMOTE_ROTATION_INSTRUCTION = 18
            const val MSG_SELF_ELIMINATE_STATE_CHANGED = 23
            const val MSG_CARD_PLAYED_OUT_OF_PROCESS_TIME = 22
            const val MSG_PLAYER_MISMATCHED = 24
        }
    }

    /**
     * Handle returned by subscribe. Both references are weak, so holding the handle keeps neither
     * the model nor the subscriber alive.
     */
    class PlayingGameSubscription(playingModel: SharkBitePlayingModel, subscriber: SharkBitePlayingConstruct.IModel.PlayingGameSubscriber) : Subscription {
        private var _modelRef: WeakReference<SharkBitePlayingModel> = WeakReference(playingModel)
        private var _subsRef: WeakReference<SharkBitePlayingConstruct.IModel.PlayingGameSubscriber> = WeakReference(subscriber)
        override fun isUnsubscribed(): Boolean {
            // Reports unsubscribed once either side has been collected or cleared by unsubscribe.
            return _modelRef.get() == null || _subsRef.get() == null
        }

        /**
         * Clears the model's subscriber only if it is still the one this subscription was made
         * for.
         */
        override fun unsubscribe() {
            _modelRef.get()?.let { model ->
                if (model._playingGameSubscriber === _subsRef.get()) {
                    model._playingGameSubscriber = null
                }
            }
            // Clearing both references makes later unsubscribe calls do nothing and makes
            // isUnsubscribed return true.
            _modelRef.clear()
            _subsRef.clear()
        }

    }

    /**
     * Handle returned by subscribeSharkTeeth, built on SubscriptionImpl with the model and the
     * tooth subscriber.
     */
    private class SharkTeethSubscription(o: SharkBitePlayingModel, s: SharkBitePlayingConstruct.IModel.SharkToothSubscriber?) : SubscriptionImpl<SharkBitePlayingModel, SharkBitePlayingConstruct.IModel.SharkToothSubscriber>(o, s) {
        override fun isUnsubscribed(observer: SharkBitePlayingModel, subscriber: SharkBitePlayingConstruct.IModel.SharkToothSubscriber): Boolean {
            // Counts as unsubscribed once the model holds a different tooth subscriber by equals,
            // including null.
            return observer._sharkToothSubscriber != subscriber
        }

        override fun unsubscribe(observer: SharkBitePlayingModel, subscriber: SharkBitePlayingConstruct.IModel.SharkToothSubscriber) {
            // Clears the model's tooth subscriber. The inner console subscriptions stay registered
            // until subscribeSharkTeeth replaces them or release ends them.
            observer._sharkToothSubscriber = null
        }
    }

}
