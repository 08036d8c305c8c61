/*
 * Keeps the local player's hand-card area state and relays it to a single view-side
 * HandCardsSubscriber. init subscribes to the game console for play-id, identity, game-process,
 * own-hand and other-seat hand events. Each callback updates cached fields and posts a numbered
 * message through _messageSender, and InnerHandler on the main looper then reads the cached fields
 * and calls the subscriber. Besides the cards, it works out whether teammate hands can be viewed,
 * the energy-card hint, the first-playing and first-discarding hints, and the beginner's
 * choose-a-target hint. Event arguments travel in arrays borrowed from _paramsPool, which the
 * handler hands back. release drops every console and nested subscription and resets the cached
 * state.
 */
package com.pelnoren.chunk.game.singerduel.holders.handcards

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.tools.memory.ObjectArrayRecycleMapPool
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.console.SingerDuelGameConsole
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.card.CardProcessParams
import com.pelnoren.chunk.game.singerduel.entity.process.card.SingerDuelCardSettlementProcessParams
import com.pelnoren.chunk.game.singerduel.entity.process.game.GameProcessParams
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams
import com.pelnoren.chunk.game.singerduel.module.observable.CardSettlementProcessObservable
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGamePlayIdChangedSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameProcessSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelOthersHandCardsSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelSelfHandCardsSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelSelfIdentitySubscriber

import java.lang.ref.WeakReference

class SingerDuelHandCardsAreaModel : SingerDuelHandCardsAreaContract.IModel {

    //////////////////////////////////////外部引用及资源///////////////////////////////////
    private var _console: SingerDuelGameConsole? = null
    /**
     * The one view-side listener. HandCardsSubscription compares against this field to tell
     * whether it is still current, so a second subscribeHandCards replaces the first.
     */
    private var _handCardsSubscriber: SingerDuelHandCardsAreaContract.IModel.HandCardsSubscriber? = null

    /**
     * Created on first use. init hands it an InnerHandler, and every state change in this class
     * reaches the subscriber only as a message posted through it.
     */
    private val _messageSender by lazy { MessageSender() }
    /**
     * Supplies the Object arrays that carry event arguments. A subscriber in init fills each
     * array, and InnerHandler gives it back with recycle after calling the view.
     */
    private val _paramsPool by lazy { ObjectArrayRecycleMapPool() }
    //////////////////////////////////////外部引用及资源///////////////////////////////////

    /////////////////////////////////////基础信息///////////////////////////////////////////
    /** 当前展示的手牌是否用于角色扮演 */
    private var _isSelfInSeat = false
    /**
     * Updated only from onSelfSeatEliminatedStatusChanged, and sent together with _isSelfInSeat in
     * the eliminate-state message.
     */
    private var _isSelfEliminated = false

    /** 当前展示的手牌 */
    private var _selfHandCards: Array<SingerDuelCard>? = null
    /** 当前选中的手牌 */
    private var _selfSelectedCards: Array<SingerDuelCard>? = null
    //选中牌所选的目标
    private var _selfSelectedSeat: SingerDuelSeatEntity? = null
    /** 是否需要关注当前手牌可手牌区域是否需要展示游戏中提示 */
    private var _carePlayingProcessHint = false
    /** 是否需要关注当前手牌可手牌区域是否需要展示弃牌提示 */
    private var _careDiscardingProcessHint = false


    /**
     * True when the console reports more than one seat in the player's team. A team count of 2
     * gives true, while 1 or no seat gives false.
     */
    private var _hasTeamMate = false
    /**
     * Comes from the game process alone: false for -2, 0 and 1, true for any other value.
     */
    private var _gameProcessCouldViewTeamMateHandCards = false
    @SingerDuelConfig.GameProcess
    private var _gameProcess = -2
    /**
     * Cached AND of _gameProcessCouldViewTeamMateHandCards, _isSelfInSeat and _hasTeamMate. A
     * message goes out only when it flips.
     */
    private var _canViewTeammateHandCards = false
    /**
     * 0, 1 or 2, as set by refreshEnergyCardHintState and its heal-seat listener.
     */
    @SingerDuelHandCardsAreaContract.EnergyCardHintState
    private var _energyCardHintState = 0
    /**
     * 0 hides and 1 shows the first-playing hint. It changes only through
     * updatePlayingProcessHintState.
     */
    @SingerDuelHandCardsAreaContract.SingerDuelHandCardAreaHintState
    private var _playingProcessHintState = 0
    /**
     * Same 0/1 scheme for the first-discarding hint. It changes only through
     * updateDiscardingProcessHintState.
     */
    @SingerDuelHandCardsAreaContract.SingerDuelHandCardAreaHintState
    private var _discardingProcessHintState = 0


    /**
     * Compared with seat users' userId to decide whether the player is the one playing,
     * discarding, dying or able to heal. release sets it back to the invalid id.
     */
    private var _selfUserId = SingerDuelConfig.User.provideInvalidUserId()
    /** 是否在回合进行中 */
    private var _isSelfPlaying = false
    /** 是否在弃牌进行中 */
    private var _isSelfDiscarding = false

    /**
     * Last seat given by the identity or hand-card callbacks. The handler reads its seatIndex, or
     * -1 when null, when reporting own-hand changes.
     */
    private var _selfSeat: SingerDuelSeatEntity? = null

    /** 在当前playId中是否已经弹过"选择牌的目标"的提示 */
    private var _hasShowSelectCardTargetHintInPlayId = false
    /** 是否需要关注"请选择要指定的目标"提示，仅新手用户需要 */
    private var _careSelectCardTargetHint = false
    /**
     * Turn number saved when the target hint is shown; 0 means none has been shown in this play
     * id. A later game-process update with a different turn hides the hint and blocks it for the
     * rest of the play id.
     */
    private var _selectCardTargetHintShownTurn = 0
    /**
     * The state most recently requested for the target hint by a settlement observer or a process
     * change. It is kept so that a selection change can recompute the hint with it.
     */
    @SingerDuelHandCardsAreaContract.SingerDuelHandCardAreaHintState
    private var _selectCardTargetHintGameProcessState = 0
    /**
     * What the view was last told. It is 1 only when the requested state is 1 and the first
     * selected card qualifies for choosing a target.
     */
    @SingerDuelHandCardsAreaContract.SingerDuelHandCardAreaHintState
    private var _selectCardTargetHintTotallyState = 0
    /**
     * Last filter array from the console. Arrays are compared by content, so an equal new array
     * posts nothing.
     */
    private var _selectableCardTypeFilters : IntArray? = null

    /**
     * Latest params from onGameProcessChanged. Only its turn is read here, when the target hint is
     * shown.
     */
    private var _gameProcessParams : SingerDuelGameProcessParams? = null
    /////////////////////////////////////基础信息///////////////////////////////////////////

    /////////////////////////////////////订阅信息///////////////////////////////////////////
    /** playId 改变订阅 */
    private var _innerPlayIdChangedSubscription: Subscription? = null
    private var _innerPlayIdChangedSubscriber: SingerDuelGamePlayIdChangedSubscriber? = null
    /** 当前用户手牌订阅 */
    private var _innerSelfHandCardsSubscription: Subscription? = null
    private var _innerSelfHandCardsSubscriber: SingerDuelSelfHandCardsSubscriber? = null
    /** 其他座位手牌订阅 */
    private var _innerOthersHandCardsSubscription: Subscription? = null
    /**
     * Besides being held for release, this subscriber is called directly by the own-hand callbacks
     * when the player is not seated.
     */
    private var _innerOthersHandCardsSubscriber: SingerDuelOthersHandCardsSubscriber? = null
    /** 身份订阅 */
    private var _innerSelfIdentitySubscription: Subscription? = null
    private var _innerSelfIdentitySubscriber: SingerDuelSelfIdentitySubscriber? = null
    /** 游戏进度订阅 */
    private var _innerGameProcessSubscription: Subscription? = null
    private var _innerGameProcessSubscriber : SingerDuelGameProcessSubscriber? = null

    /**
     * Held while waiting for the card-settlement stage that shows the first-playing hint. It is
     * dropped once a later stage hides the hint.
     */
    private var _innerCardSettlementProcessSubscriptionForPlayingProcessHint: Subscription? = null
    /**
     * Listener on the current dying params' heal seats. It is replaced on every game-process
     * change.
     */
    private var _dyingProcessParamsSubscription: Subscription? = null

    /**
     * Waits for the player's first discard result in order to hide the discarding hint.
     */
    private var _discardingResultSubscription: Subscription? = null
    /**
     * Settlement observer that drives the target hint. It is unsubscribed when the player stops
     * playing or leaves the seat, or when release runs.
     */
    private var _innerCardSettlementProcessSubscriptionForSelectTargetHint: Subscription? = null
    /////////////////////////////////////订阅信息///////////////////////////////////////////



    /////////////////////////////////////初始化及释放///////////////////////////////////////////
    override fun init(selfUserId: Int, c: SingerDuelGameConsole) {
        // Clearing first lets init run again on the same object without stacking console
        // subscriptions or keeping old state.
        release()

        _selfUserId = selfUserId
        _console = c
        // The handler keeps only a weak reference to this model, so queued messages do not keep it
        // alive.
        _messageSender.initial(InnerHandler(this))

        //play id 改变订阅
        val playIdChangedSubscriber = object : SingerDuelGamePlayIdChangedSubscriber{
            // Runs on each play id change and lets the target hint show again in the new play id.
            override fun onSingerDuelGamePlayIdChanged(prePlayId: String?, postPlayId: String?) {
                //进入下个play id重置"在当前process中是否已经弹过"选择牌的目标的提示
                _hasShowSelectCardTargetHintInPlayId = false
                _selectCardTargetHintShownTurn = 0
            }
        }
        _innerPlayIdChangedSubscription = c.subscribePlayIdChanged(playIdChangedSubscriber)
        _innerPlayIdChangedSubscriber = playIdChangedSubscriber
        //身份订阅
        val selfIdentitySubscriber = object : SingerDuelSelfIdentitySubscriber {
            override fun onSelfIdentityChanged(@SingerDuelConfig.Team identity: Int, isSelfInSeat: Boolean, selfSeat: SingerDuelSeatEntity?) {
                // Seat, teammate and hint bookkeeping is shared with the hand-card callbacks
                // through refreshSelfInSeatState.
                refreshSelfInSeatState(isSelfInSeat, selfSeat)
            }

            override fun onSelfSeatEliminatedStatusChanged(@SingerDuelConfig.Team identity: Int, isSelfInSeat: Boolean, isSelfEliminated: Boolean) {
                // Posts only on an actual change. The identity value itself is not stored here.
                if (_isSelfEliminated != isSelfEliminated){
                    _isSelfEliminated = isSelfEliminated
                    _messageSender.sWithoutMultiply(InnerHandler.MSG_SELF_ELIMINATE_STATE_CHANGED)
                }
            }

        }
        _innerSelfIdentitySubscription = c.subscribeSelfIdentity(selfIdentitySubscriber)
        _innerSelfIdentitySubscriber = selfIdentitySubscriber

        val gameProcessSubscriber = object : SingerDuelGameProcessSubscriber {
            override fun onGameProcessChanged(isInProcess: Boolean, @SingerDuelConfig.GameProcess process: Int, processParams: SingerDuelGameProcessParams, selfSeat: SingerDuelSeatEntity?) {
                // Saved before being overwritten so the checks below can compare the old and new
                // process.
                val lastProcess = _gameProcess
                _gameProcess = process
                _gameProcessParams = processParams

                // For example, a move from 1 to 2 turns this flag true and, if the player is
                // seated with a teammate, posts a teammate-view change.
                val couldViewTeamMateHandCards = when(process){
                    -2, 0, 1 ->{
                        false
                    }else ->{
                        true
                    }
                }

                //是否可以查看队友手牌状态刷新
                if (couldViewTeamMateHandCards != _gameProcessCouldViewTeamMateHandCards){
                    _gameProcessCouldViewTeamMateHandCards = couldViewTeamMateHandCards
                    refreshCouldWatchTeammateHandCards()
                }

                // 切换至等待阶段时需要做的处理
                if (lastProcess != 0 && process == 0) {
                    // Reached only on entering 0 from another value. Repeated updates while
                    // already at 0 post nothing.
                    _messageSender.s(InnerHandler.MSG_GAME_PROCESS_CHANGED_TO_WAITING)
                }

                //进入下一轮之后需要重置回合
                if ( _selectCardTargetHintShownTurn!= 0 && _selectCardTargetHintShownTurn !=processParams.turn
                ){
                    // Setting the flag blocks refreshSelectTargetHintState until the next play id
                    // change. For example, a hint shown in turn 3 followed by an update for turn 4
                    // is hidden and stays hidden. The saved turn is not cleared, so later updates
                    // with another turn take this branch again, but the hide posts nothing once
                    // the state is already 0.
                    _hasShowSelectCardTargetHintInPlayId = true
                    updateSelectTargetHintState(0, false)
                }

                // Energy, playing and discarding states are refreshed on every process update. The
                // last two act only when the player's playing or discarding status actually flips.
                refreshEnergyCardHintState(processParams.dyingProcessParams)
                refreshIsSelfPlaying(isInProcess, processParams, processParams.playingProcessParams)
                refreshIsSelfDiscarding(isInProcess, processParams.discardingProcessParams)


                // canHoldCards looks only at the previous process, while
                // canHoldCardsNow looks only at the new one. When the two disagree, the cached
                // hand is re-sent so the view can show or hide the cards. For example, going from
                // -2 to 2 gives false against true, so a sync is sent.
                val canHoldCards = lastProcess != -2 && lastProcess != 0
                val canHoldCardsNow = when(process){
                    -2, 0 ->{
                        false
                    }else ->{
                        true
                    }
                }
                if (canHoldCards != canHoldCardsNow){
                    // Sends the current cache, possibly null, without changing the cards
                    // themselves.
                    _messageSender.s(InnerHandler.MSG_SELF_HAND_CARDS_SYNCED, _selfHandCards)
                }
            }
        }
        _innerGameProcessSubscription = c.subscribeGameProcess(gameProcessSubscriber)
        _innerGameProcessSubscriber = gameProcessSubscriber

        //手牌订阅
        val selfHandCardsSubscriber = object : SingerDuelSelfHandCardsSubscriber {
            override fun onHandCardsSynced(@SingerDuelConfig.GameProcess process: Int, curCards: Array<SingerDuelCard>) {
                // The sync is posted only while seated. Otherwise the cache is updated silently.
                refreshSelfHandCards(curCards, _isSelfInSeat)
            }

            override fun onHandCardsAppended(@SingerDuelConfig.GameProcess process: Int,isSelfInSeat: Boolean, selfSeat: SingerDuelSeatEntity, preCards: Array<SingerDuelCard>, curCards: Array<SingerDuelCard>, appendedCards: Array<SingerDuelCard>) {
                // Seat state is refreshed first so the handler reports the right seat index and
                // in-seat flag.
                refreshSelfInSeatState(isSelfInSeat, selfSeat)
                if (isSelfInSeat) {
                    // Syncing preCards with notify first lets the view catch up if the cache
                    // differs from the pre-change hand. The cache then moves to curCards silently,
                    // because the appended message carries the change. For example, with cache
                    // [a,b], pre [a,b] and cur [a,b,c], no sync is posted, the cache becomes cur,
                    // and one appended message follows.
                    refreshSelfHandCards(preCards, true)
                    refreshSelfHandCards(curCards, false)

                    // Four slots, matching the size check for MSG_SELF_HAND_CARDS_APPENDED in
                    // InnerHandler. A different size would skip the view callback.
                    val os = _paramsPool.provide(4)
                    os[0] = process
                    os[1] = preCards
                    os[2] = curCards
                    os[3] = appendedCards
                    _messageSender.s(InnerHandler.MSG_SELF_HAND_CARDS_APPENDED, os)
                } else {
                    // When the player is not seated, the event is reported as another seat's
                    // change through the others-hand path, with selfSeat as the seat.
                    refreshSelfHandCards(curCards, false)
                    _innerOthersHandCardsSubscriber?.onHandCardsAppended(process, selfSeat, preCards, curCards, appendedCards)
                }

            }

            override fun onHandCardsRemoved(@SingerDuelConfig.GameProcess process: Int,isSelfInSeat: Boolean, selfSeat: SingerDuelSeatEntity, preCards: Array<SingerDuelCard>, curCards: Array<SingerDuelCard>, removedCards: Array<SingerDuelCard>, byCards: CardProcessParams.CardPlaying?) {
                refreshSelfInSeatState(isSelfInSeat, selfSeat)
                if (isSelfInSeat) {
                    // Same pre-sync followed by a silent update as in onHandCardsAppended.
                    refreshSelfHandCards(preCards, true)
                    refreshSelfHandCards(curCards, false)

                    // Five slots, matching the size check for MSG_SELF_HAND_CARDS_REMOVED. byCards
                    // may be null.
                    val os = _paramsPool.provide(5)
                    os[0] = process
                    os[1] = preCards
                    os[2] = curCards
                    os[3] = removedCards
                    os[4] = byCards
                    _messageSender.s(InnerHandler.MSG_SELF_HAND_CARDS_REMOVED, os)
                } else {
                    refreshSelfHandCards(curCards, false)
                    _innerOthersHandCardsSubscriber?.onHandCardsRemoved(process, selfSeat, preCards, curCards, removedCards, byCards)
                }

            }

            override fun onHandCardsRemovedAndAppended(@SingerDuelConfig.GameProcess process: Int,isSelfInSeat: Boolean, selfSeat: SingerDuelSeatEntity, preCards: Array<SingerDuelCard>, curCards: Array<SingerDuelCard>, appendedCards: Array<SingerDuelCard>, removedCards: Array<SingerDuelCard>, byCards: CardProcessParams.CardPlaying?) {
                refreshSelfInSeatState(isSelfInSeat, selfSeat)
                if (isSelfInSeat) {
                    refreshSelfHandCards(preCards, true)
                    refreshSelfHandCards(curCards, false)

                    // Six slots, matching the size check for
                    // MSG_SELF_HAND_CARDS_REMOVED_AND_APPENDED.
                    val os = _paramsPool.provide(6)
                    os[0] = process
                    os[1] = preCards
                    os[2] = curCards
                    os[3] = appendedCards
                    os[4] = removedCards
                    os[5] = byCards
                    _messageSender.s(InnerHandler.MSG_SELF_HAND_CARDS_REMOVED_AND_APPENDED, os)
                } else {
                    refreshSelfHandCards(curCards, false)
                    _innerOthersHandCardsSubscriber?.onHandCardsRemovedAndAppended(process, selfSeat, preCards, curCards, appendedCards, removedCards, byCards)
                }

            }

            override fun onSelfSelectedCardsChanged(@SingerDuelConfig.GameProcess process: Int, processParams: SingerDuelGameProcessParams, handCards: Array<SingerDuelCard>, selectedCards: Array<SingerDuelCard>?,selectedSeat: SingerDuelSeatEntity?) {
                // Brings the cache in line with the hand the selection refers to before the
                // selection is stored.
                refreshSelfHandCards(handCards, true)
                _selfSelectedCards = selectedCards
                this@SingerDuelHandCardsAreaModel._selfSelectedSeat = selectedSeat
                _messageSender.sWithoutMultiply(InnerHandler.MSG_SELF_SELECTED_CARDS_CHANGED)

                // Re-evaluates the target hint with the last requested state. Passing true makes a
                // resulting show post through sd with 350L instead of s.
                updateSelectTargetHintState(_selectCardTargetHintGameProcessState,true)
            }

            override fun onHandCardsSelectableTypeFiltersChanged(selectableCardTypeFilters: IntArray?) {
                // contentEquals on nullable arrays treats two nulls as equal, so a null-to-null
                // update posts nothing.
                if (!_selectableCardTypeFilters.contentEquals(selectableCardTypeFilters)) {
                    _selectableCardTypeFilters = selectableCardTypeFilters
                    _messageSender.sWithoutMultiply(InnerHandler.MSG_SELF_HAND_CARDS_SELECTABLE_FILTERS_CHANGED)
                }
            }
        }
        _innerSelfHandCardsSubscription = c.subscribeSelfHandCards(selfHandCardsSubscriber)
        _innerSelfHandCardsSubscriber = selfHandCardsSubscriber

        val othersHandCardsSubscriber = object : SingerDuelOthersHandCardsSubscriber {
            // Full syncs for other seats are ignored; only deltas and snatches reach the view.
            override fun onHandCardsSynced(@SingerDuelConfig.GameProcess process: Int, seat: SingerDuelSeatEntity, curCards: Array<SingerDuelCard>) {

            }

            override fun onHandCardsAppended(@SingerDuelConfig.GameProcess process: Int, seat: SingerDuelSeatEntity, preCards: Array<SingerDuelCard>, curCards: Array<SingerDuelCard>, appendedCards: Array<SingerDuelCard>) {
                // Each other-seat event copies its arguments into a pooled array sized to match
                // the handler's check: 5 here, 6 for removed, 7 for removed-and-appended and 3 for
                // snatched.
                val os = _paramsPool.provide(5)
                os[0] = process
                os[1] = seat
                os[2] = preCards
                os[3] = curCards
                os[4] = appendedCards
                _messageSender.s(InnerHandler.MSG_SEAT_CARDS_APPENDED, os)
            }

            override fun onHandCardsRemoved(@SingerDuelConfig.GameProcess process: Int, seat: SingerDuelSeatEntity, preCards: Array<SingerDuelCard>, curCards: Array<SingerDuelCard>, removedCards: Array<SingerDuelCard>, byCards: CardProcessParams.CardPlaying?) {
                val os = _paramsPool.provide(6)
                os[0] = process
                os[1] = seat
                os[2] = preCards
                os[3] = curCards
                os[4] = removedCards
                os[5] = byCards
                _messageSender.s(InnerHandler.MSG_SEAT_CARDS_REMOVED, os)
            }

            override fun onHandCardsRemovedAndAppended(@SingerDuelConfig.GameProcess process: Int, seat: SingerDuelSeatEntity, preCards: Array<SingerDuelCard>, curCards: Array<SingerDuelCard>, appendedCards: Array<SingerDuelCard>, removedCards: Array<SingerDuelCard>, byCards: CardProcessParams.CardPlaying?) {
                val os = _paramsPool.provide(7)
                os[0] = process
                os[1] = seat
                os[2] = preCards
                os[3] = curCards
                os[4] = appendedCards
                os[5] = removedCards
                os[6] = byCards
                _messageSender.s(InnerHandler.MSG_SEAT_CARDS_REMOVED_AND_APPENDED, os)
            }

            override fun onHandCardsSnatched(handCard: SingerDuelCard, fromSeatIndex: Int, toSeatIndex: Int) {
                val os = _paramsPool.provide(3)
                os[0] = handCard
                os[1] = fromSeatIndex
                os[2] = toSeatIndex
                _messageSender.s(InnerHandler.MSG_SEAT_CARDS_SNATCHED, os)
            }

        }
        _innerOthersHandCardsSubscription = c.subscribeOthersHandCards(othersHandCardsSubscriber)
        _innerOthersHandCardsSubscriber = othersHandCardsSubscriber

        // 初始化状态
        _carePlayingProcessHint = HelperUtils.getHelperAppInstance().isFirstTimePlayCardInVoiceChatGameSingerDuelModel(_selfUserId)
        _careDiscardingProcessHint = HelperUtils.getHelperAppInstance().hasNotIntoSingerDuelDiscardingProcess(_selfUserId)

    }

    override fun release() {
        // Also runs at the start of init. Console subscriptions and the nested settlement, heal
        // and discard listeners are all unsubscribed before the cached state is reset.
        _selfUserId = SingerDuelConfig.User.provideInvalidUserId()
        _console = null

        _innerPlayIdChangedSubscription?.unsubscribe()
        _innerPlayIdChangedSubscription = null
        _innerPlayIdChangedSubscriber = null

        _innerSelfIdentitySubscription?.unsubscribe()
        _innerSelfIdentitySubscription = null
        _innerSelfIdentitySubscriber = null

        _innerGameProcessSubscription?.unsubscribe()
        _innerGameProcessSubscription = null
        _innerGameProcessSubscriber = null

        _innerCardSettlementProcessSubscriptionForPlayingProcessHint?.unsubscribe()
        _innerCardSettlementProcessSubscriptionForPlayingProcessHint = null
        _innerCardSettlementProcessSubscriptionForSelectTargetHint?.unsubscribe()
        _innerCardSettlementProcessSubscriptionForSelectTargetHint = null

        _innerSelfHandCardsSubscription?.unsubscribe()
        _innerSelfHandCardsSubscription = null
        _innerSelfHandCardsSubscriber = null

        _innerOthersHandCardsSubscription?.unsubscribe()
        _innerOthersHandCardsSubscription = null
        _innerOthersHandCardsSubscriber = null

        _dyingProcessParamsSubscription?.unsubscribe()
        _dyingProcessParamsSubscription = null

        _discardingResultSubscription?.unsubscribe()
        _discardingResultSubscription = null

        _messageSender.release(true)

        // The listed fields go back to their declared starting values, so a later init and
        // subscribeHandCards report from scratch.
        _isSelfInSeat = false
        _isSelfEliminated = false
        _selfSeat = null
        _selfHandCards = null
        _selfSelectedCards = null
        this@SingerDuelHandCardsAreaModel._selfSelectedSeat = null

        _carePlayingProcessHint = false

        _gameProcessCouldViewTeamMateHandCards = false
        _hasTeamMate = false
        _isSelfPlaying = false
        _isSelfDiscarding = false

        _gameProcess = -2

        _canViewTeammateHandCards = false
        _energyCardHintState = 0
        _playingProcessHintState = 0
        _discardingProcessHintState = 0
        _selectCardTargetHintTotallyState = 0
        _hasShowSelectCardTargetHintInPlayId = false
        _selectCardTargetHintShownTurn = 0
        _careSelectCardTargetHint = false
    }

    /**
     * Replaces any earlier subscriber. It then queues the current filters, hand, teammate-view
     * state and eliminate state so a late subscriber catches up; energy and hint states are not
     * replayed here.
     */
    override fun subscribeHandCards(s: SingerDuelHandCardsAreaContract.IModel.HandCardsSubscriber): Subscription {
        _handCardsSubscriber = s
        _messageSender.sWithoutMultiply(InnerHandler.MSG_SELF_HAND_CARDS_SELECTABLE_FILTERS_CHANGED)
        _messageSender.s(InnerHandler.MSG_SELF_HAND_CARDS_SYNCED, _selfHandCards)
        _messageSender.sWithoutMultiply(InnerHandler.MSG_CAN_VIEW_TEAMMATE_HAND_CARDS_STATE_CHANGED)
        _messageSender.sWithoutMultiply(InnerHandler.MSG_SELF_ELIMINATE_STATE_CHANGED)
        // The returned subscription stays effective only while this subscriber is the current one.
        return HandCardsSubscription(this, s)
    }

    @SingerDuelHandCardsAreaContract.EnergyCardHintState
    override fun provideEnergyCardHintState(): Int {
        return _energyCardHintState
    }

    override fun provideSelfHandCards(): Array<SingerDuelCard>? {
        return _selfHandCards
    }

    override fun provideSelfSelectedCards(): Array<SingerDuelCard>? {
        return _selfSelectedCards
    }

    /////////////////////////////////////初始化及释放///////////////////////////////////////////


    /////////////////////////////////////更新状态///////////////////////////////////////////
    private fun refreshSelfInSeatState(isSelfInSeat: Boolean, selfSeat: SingerDuelSeatEntity?) {
        // The seat and the beginner flag are refreshed on every call, even when the in-seat flag
        // is unchanged.
        this@SingerDuelHandCardsAreaModel._selfSeat = selfSeat
        // A null seat or user counts as not a beginner, which turns the target hint off.
        this@SingerDuelHandCardsAreaModel._careSelectCardTargetHint = selfSeat?.user?.isSingerDuelBeginner ?: false

        if (_isSelfInSeat != isSelfInSeat) {
            _isSelfInSeat = isSelfInSeat
            // Re-sending the cache lets the view show or hide the hand for the new seating,
            // because the handler attaches _isSelfInSeat.
            _messageSender.s(InnerHandler.MSG_SELF_HAND_CARDS_SYNCED, _selfHandCards)
            if (isSelfInSeat) {
                // Counts the seats in the player's team, where more than one means a teammate.
                // With no seat or console the count is 0, giving false.
                _hasTeamMate = (selfSeat?.run { _console?.provideTeamSeatsCount(selfSeat.seatTeam) } ?: 0) > 1
            } else { // 离开座位后要立即隐藏掉所有的可手牌区域提示
                updatePlayingProcessHintState(0)
                updateDiscardingProcessHintState(0)
                updateSelectTargetHintState(0, false)
            }
            // The energy message carries _isSelfInSeat, so a visible energy hint is sent again
            // when seating changes.
            if (_energyCardHintState != 0) {
                _messageSender.sWithoutMultiply(InnerHandler.MSG_ENERGY_CARD_HINT_STATE_CHANGED)
            }

            refreshCouldWatchTeammateHandCards()
            _messageSender.sWithoutMultiply(InnerHandler.MSG_SELF_ELIMINATE_STATE_CHANGED)
        } else {
            // With seating unchanged, the team may still change size; for example, a teammate
            // leaving drops the count from 2 to 1.
            val hasTeamMate = (selfSeat?.run { _console?.provideTeamSeatsCount(selfSeat.seatTeam) } ?: 0) > 1
            if (_hasTeamMate != hasTeamMate) {
                _hasTeamMate = hasTeamMate
                refreshCouldWatchTeammateHandCards()
            }
        }
    }

    private fun refreshCouldWatchTeammateHandCards() {
        // For example, process 2 with the player seated and a team count of 2 gives true. Leaving
        // the seat then makes it false and posts once.
        val canViewTeammateHandCards = _gameProcessCouldViewTeamMateHandCards && _isSelfInSeat && _hasTeamMate
        if (canViewTeammateHandCards != _canViewTeammateHandCards) {
            _canViewTeammateHandCards = canViewTeammateHandCards
            _messageSender.sWithoutMultiply(InnerHandler.MSG_CAN_VIEW_TEAMMATE_HAND_CARDS_STATE_CHANGED)
        }
    }

    private fun refreshEnergyCardHintState(dyingProcessParams: GameProcessParams.DyingProcessParams?) {
        // The listener for the previous dying params is dropped first, so only the params passed
        // now are watched.
        _dyingProcessParamsSubscription?.unsubscribe()
        _dyingProcessParamsSubscription = null

        // 0：隐藏；1：濒死的是自己；2：濒死的是其他人
        @SingerDuelHandCardsAreaContract.EnergyCardHintState
        val newState = if (dyingProcessParams != null) {
            // The player can heal when their user id appears among the heal-available seats. Only
            // then is a listener registered for later changes.
            val hasHealState = dyingProcessParams.healAvailableSeats.isNotEmpty() && dyingProcessParams.healAvailableSeats.any { it.user?.userId == _selfUserId }
            if (hasHealState) {
                // Later changes to the heal seats recompute the same 0/1/2 rule and post only when
                // the result differs. The listener stays registered after the state drops to 0,
                // until the next process update or release.
                _dyingProcessParamsSubscription = dyingProcessParams.subscribeHealAvailableSeatChangedListener(object : GameProcessParams.DyingProcessParams.HealAvailableSeatChangedSubscriber {
                    override fun onHealAvailableSeatChanged(healAvailableSeats: Array<SingerDuelSeatEntity>) {
                        @SingerDuelHandCardsAreaContract.EnergyCardHintState
                        val newState2 = if (healAvailableSeats.isNotEmpty() && healAvailableSeats.any { it.user?.userId == _selfUserId }) {
                            if (dyingProcessParams.dyingSeat.user?.userId == _selfUserId) {
                                1
                            } else {
                                2
                            }
                        } else {
                            0
                        }

                        if (newState2 != _energyCardHintState) {
                            _energyCardHintState = newState2
                            _messageSender.sWithoutMultiply(InnerHandler.MSG_ENERGY_CARD_HINT_STATE_CHANGED)
                        }
                    }
                })
                // For example: if the player is dying and may heal, the state is 1; if another
                // seat is dying and the player may heal, it is 2; if the player may not heal, it
                // is 0.
                if (dyingProcessParams.dyingSeat.user?.userId == _selfUserId) {
                    1
                } else {
                    2
                }
            } else {
                0
            }
        } else {
            0
        }

        if (newState != _energyCardHintState) {
            _energyCardHintState = newState
            _messageSender.sWithoutMultiply(InnerHandler.MSG_ENERGY_CARD_HINT_STATE_CHANGED)
        }
    }

    private fun refreshIsSelfPlaying(isInProcess: Boolean, processParams: SingerDuelGameProcessParams, playingProcessParams: GameProcessParams.PlayingProcessParams?) {
        // True only when playing params exist and their playing seat's user is the player.
        val isSelfPlaying = playingProcessParams != null && playingProcessParams.playingSeat.user?.userId == _selfUserId
        // Hints are refreshed only on a flip, so repeated process updates within the same turn
        // keep existing settlement subscriptions.
        if (isSelfPlaying != _isSelfPlaying) {
            _isSelfPlaying = isSelfPlaying
            refreshPlayingProcessHintState(isInProcess, playingProcessParams)
            refreshSelectTargetHintState(isInProcess, playingProcessParams)
        }
    }

    private fun refreshIsSelfDiscarding(isInProcess: Boolean, discardingProcessParams: GameProcessParams.DiscardingProcessParams?) {
        // Same rule as refreshIsSelfPlaying, applied to the discarding seat.
        val isSelfDiscarding = discardingProcessParams != null && discardingProcessParams.discardingSeat.user?.userId == _selfUserId
        if (isSelfDiscarding != _isSelfDiscarding) {
            _isSelfDiscarding = isSelfDiscarding
            refreshDiscardingProcessHintState(isInProcess, discardingProcessParams)
        }
    }

    private fun updatePlayingProcessHintState(@SingerDuelHandCardsAreaContract.SingerDuelHandCardAreaHintState state: Int) {
        // Posting only on change keeps repeated hides from producing messages.
        if (state != _playingProcessHintState) {
            _playingProcessHintState = state
            _messageSender.s(InnerHandler.MSG_PLAYING_PROCESS_HINT_STATE_CHANGED)
        }
    }

    private fun refreshPlayingProcessHintState(isInProcess: Boolean, playingProcessParams: GameProcessParams.PlayingProcessParams?) {
        // The care flag is cleared and persisted as soon as the player first plays while seated,
        // whether or not the hint ends up shown. Because only init sets it again, the subscription
        // below is created at most once per init.
        if (_carePlayingProcessHint && _isSelfPlaying && _isSelfInSeat && playingProcessParams != null) {
            _carePlayingProcessHint = false
            HelperUtils.getHelperAppInstance().setFirstTimePlayCardInVoiceChatGameSingerDuelModel(_selfUserId)
            // The hint is tied only to the first playing process and only when nothing is selected
            // yet. Otherwise it is hidden at once.
            if (isInProcess && playingProcessParams.isFirstPlayingProcess && (_selfSelectedCards.isNullOrEmpty())) {
                _innerCardSettlementProcessSubscriptionForPlayingProcessHint = playingProcessParams.cardSettlementProcessObservable.subscribeCardSettlementProcess(object : CardSettlementProcessObservable.CardSettlementProcessObserver {
                    override fun onCardSettlementChanged(@SingerDuelConfig.CardSettlementProcess process: Int, processParams: SingerDuelCardSettlementProcessParams, playingSeat: SingerDuelSeatEntity) {
                        // Settlement 0 shows the hint if the player is still seated and playing,
                        // and -1 is ignored. Any other value hides the hint and ends this
                        // subscription.
                        if (process == 0) {
                            if (_isSelfInSeat && _isSelfPlaying) {
                                updatePlayingProcessHintState(1)
                            } else {
                                updatePlayingProcessHintState(0)
                            }
                        } else if (process != -1) {
                            updatePlayingProcessHintState(0)
                            _innerCardSettlementProcessSubscriptionForPlayingProcessHint?.unsubscribe()
                            _innerCardSettlementProcessSubscriptionForPlayingProcessHint = null
                        }
                    }
                })
            } else {
                _innerCardSettlementProcessSubscriptionForPlayingProcessHint?.unsubscribe()
                _innerCardSettlementProcessSubscriptionForPlayingProcessHint = null
                updatePlayingProcessHintState(0)
            }
        } else { // 已经关注过提示或者不处于回合状态或者本身未入座
            // Covers every other case, including a later flip of _isSelfPlaying to false, which
            // ends a pending subscription and hides the hint.
            _innerCardSettlementProcessSubscriptionForPlayingProcessHint?.unsubscribe()
            _innerCardSettlementProcessSubscriptionForPlayingProcessHint = null
            updatePlayingProcessHintState(0)
        }
    }

    private fun updateDiscardingProcessHintState(@SingerDuelHandCardsAreaContract.SingerDuelHandCardAreaHintState state: Int) {
        if (state != _discardingProcessHintState) {
            _discardingProcessHintState = state
            _messageSender.s(InnerHandler.MSG_DISCARDING_PROCESS_HINT_STATE_CHANGED)
        }
    }

    private fun refreshDiscardingProcessHintState(isInProcess: Boolean, discardingProcessParams: GameProcessParams.DiscardingProcessParams?) {
        // The previous discard-result listener is dropped before deciding, because each call
        // follows a flip of _isSelfDiscarding.
        _discardingResultSubscription?.unsubscribe()
        _discardingResultSubscription = null

        // Same one-shot pattern as the playing hint: the flag is cleared and persisted on the
        // player's first seated discard.
        if (_careDiscardingProcessHint && _isSelfDiscarding && _isSelfInSeat && discardingProcessParams != null) {
            _careDiscardingProcessHint = false
            HelperUtils.getHelperAppInstance().setHasIntoSingerDuelDiscardingProcess(_selfUserId)
            // The hint is shown at once only if the player has not discarded and has nothing
            // selected. The first discard result then hides it and removes the listener.
            if (isInProcess && !discardingProcessParams.discarded &&_selfSelectedCards.isNullOrEmpty()) {
                _discardingResultSubscription = discardingProcessParams.subscribeDiscardingResult(object : GameProcessParams.DiscardingProcessParams.DiscardingResultSubscriber {
                    override fun onDiscardResult(cards: Array<SingerDuelCard>) {
                        updateDiscardingProcessHintState(0)
                        _discardingResultSubscription?.unsubscribe()
                        _discardingResultSubscription = null
                    }
                })
                updateDiscardingProcessHintState(1)
            } else {
                updateDiscardingProcessHintState(0)
            }
        } else { // 已经进入弃牌过程或者不处于弃牌过程或者本身未入座
            updateDiscardingProcessHintState(0)
        }
    }


    private  fun updateSelectTargetHintState(@SingerDuelHandCardsAreaContract.SingerDuelHandCardAreaHintState state: Int, isSelectedCardChanged: Boolean){
        // Stored before the card checks so a later selection change can reuse it.
        _selectCardTargetHintGameProcessState = state

        // Only the first selected card decides the hint.
        val card = _selfSelectedCards?.getOrNull(0)

        // 类型为 300000 的牌不提示选择目标
        val totallyState = if ((state == 1) && _selfSelectedSeat == null
                && card != null && !card.is1v1ModeCard() && card.isDirectionalType() && 300000 != card.type()) 1 else 0
    // A repeated 1 still passes the check below, so every qualifying call posts again and records
    // the current turn again.
    val isTotallyStateChanged = totallyState != _selectCardTargetHintTotallyState

         if(isTotallyStateChanged || totallyState == 1 ){

            _selectCardTargetHintTotallyState = totallyState

             if (_selectCardTargetHintTotallyState == 1){
                 // Records the turn for the next-turn check in onGameProcessChanged, or 0 when no
                 // process params have arrived yet.
                 _selectCardTargetHintShownTurn = _gameProcessParams?.turn ?:0
                 if (isSelectedCardChanged){
                     // A show caused by a selection change goes through sd with 350L. Shows from
                     // settlement stages post through s.
                     _messageSender.sd(InnerHandler.MSG_SELECT_TARGET_HINT_STATE_CHANGED,350L)
                 }else{
                     _messageSender.s(InnerHandler.MSG_SELECT_TARGET_HINT_STATE_CHANGED)
                 }
             }else{
                 // Hides go through s, never sd.
                 _messageSender.s(InnerHandler.MSG_SELECT_TARGET_HINT_STATE_CHANGED)
             }
        }
    }

    private fun refreshSelectTargetHintState(isInProcess: Boolean, playingProcessParams: GameProcessParams.PlayingProcessParams?){
        // Requires a beginner who is seated and playing, a hint not yet blocked in this play id,
        // and playing params.
        if (_careSelectCardTargetHint && _isSelfPlaying && _isSelfInSeat && !_hasShowSelectCardTargetHintInPlayId && playingProcessParams != null){

            if (isInProcess){
                // Settlement 0 requests state 1 if the player is still seated and playing, -1 is
                // ignored, and any other value requests 0. Unlike the playing-hint observer, this
                // one stays subscribed until the next refresh or release.
                _innerCardSettlementProcessSubscriptionForSelectTargetHint = playingProcessParams.cardSettlementProcessObservable.subscribeCardSettlementProcess(object : CardSettlementProcessObservable.CardSettlementProcessObserver{

                    override fun onCardSettlementChanged(@SingerDuelConfig.CardSettlementProcess process: Int, processParams: SingerDuelCardSettlementProcessParams, playingSeat: SingerDuelSeatEntity) {
                        if (process == 0) {
                            if (_isSelfInSeat && _isSelfPlaying) {
                                updateSelectTargetHintState(1, false)
                            } else {
                                updateSelectTargetHintState(0, false)
                            }
                        } else if (process != -1) {
                            updateSelectTargetHintState(0, false)
                        }
                    }
                })
            }else{
                // Outside an active process, the observer is dropped and the hint is cleared.
                _innerCardSettlementProcessSubscriptionForSelectTargetHint?.unsubscribe()
                _innerCardSettlementProcessSubscriptionForSelectTargetHint = null
                updateSelectTargetHintState(0, false)
            }
        }else {
            _innerCardSettlementProcessSubscriptionForSelectTargetHint?.unsubscribe()
            _innerCardSettlementProcessSubscriptionForSelectTargetHint = null
            updateSelectTargetHintState(0, false)
        }
    }

    /**
     * Compares cards by id, in order. For example, cache ids [1,2,3] against [1,3,2] differ at
     * index 1, so the cache is replaced. Against a new array with ids [1,2,3] nothing changes and
     * the cached objects are kept. Both null counts as unchanged, and exactly one null counts as
     * changed.
     */
    private fun refreshSelfHandCards(handCards: Array<SingerDuelCard>?, notify: Boolean) {
        var handCardsChanged = false
        val thisSelfHandCards = _selfHandCards
        if (thisSelfHandCards != null && handCards != null) {
            if (thisSelfHandCards.size == handCards.size) {
                for (i in thisSelfHandCards.indices) {
                    val card = thisSelfHandCards[i]
                    if (card.id() != handCards[i].id()) {
                        handCardsChanged = true
                        _selfHandCards = handCards
                        break
                    }
                }
            } else {
                handCardsChanged = true
                _selfHandCards = handCards
            }
        } else if (!(thisSelfHandCards == null && handCards == null)) {
            _selfHandCards = handCards
            handCardsChanged = true
        }

        // Callers pass notify=false to update the cache quietly when another message already
        // describes the change.
        if (handCardsChanged && notify) {
            _messageSender.s(InnerHandler.MSG_SELF_HAND_CARDS_SYNCED, handCards)
        }
    }
    /////////////////////////////////////更新状态///////////////////////////////////////////


    private class InnerHandler constructor(model: SingerDuelHandCardsAreaModel) : Handler(Looper.getMainLooper()) {
        /**
         * Weak so that pending messages do not keep the model reachable. Once the model is gone,
         * handleMessage returns without doing anything.
         */
        private val _modelRef = WeakReference<SingerDuelHandCardsAreaModel>(model)

        /**
         * Message ids posted through _messageSender. Each one maps to a single subscriber callback
         * below.
         */
        companion object {
            const val MSG_SELF_HAND_CARDS_SELECTABLE_FILTERS_CHANGED = 1
            const val MSG_SELF_HAND_CARDS_SYNCED = 2
            const val MSG_SELF_HAND_CARDS_APPENDED = 3
            const val MSG_SELF_HAND_CARDS_REMOVED = 4
            const val MSG_SELF_HAND_CARDS_REMOVED_AND_APPENDED = 5
            const val MSG_SELF_SELECTED_CARDS_CHANGED = 6
            const val MSG_SEAT_CARDS_APPENDED = 7
            const val MSG_SEAT_CARDS_REMOVED = 8
            const val MSG_SEAT_CARDS_REMOVED_AND_APPENDED = 9
            const val MSG_SEAT_CARDS_SNATCHED = 10
            const val MSG_CAN_VIEW_TEAMMATE_HAND_CARDS_STATE_CHANGED = 11
            const val MSG_SELF_ELIMINATE_STATE_CHANGED = 12
            const val MSG_PLAYING_PROCESS_HINT_STATE_CHANGED = 13
            const val MSG_DISCARDING_PROCESS_HINT_STATE_CHANGED = 14
            const val MSG_SELECT_TARGET_HINT_STATE_CHANGED = 15
            const val MSG_GAME_PROCESS_CHANGED_TO_WAITING = 16
            const val MSG_ENERGY_CARD_HINT_STATE_CHANGED = 17
        }


        /**
         * Runs on the main looper. Most branches read the model's fields when the message is
         * delivered rather than when it was posted, so several quick posts report the latest
         * values.
         */
        override fun handleMessage(msg: Message) {
            val model = _modelRef.get() ?: return
            when (msg.what) {
                MSG_SELF_HAND_CARDS_SELECTABLE_FILTERS_CHANGED -> {
                    model._handCardsSubscriber?.onHandCardsSelectableTypeFiltersChanged(model._selectableCardTypeFilters)
                }
                MSG_SELF_HAND_CARDS_SYNCED -> {
                    // The cards come from the message, but the process, seat index (-1 with no
                    // seat) and in-seat flag are read at delivery.
                    val cards = msg.obj as Array<SingerDuelCard>?
                    model._handCardsSubscriber?.onSelfHandCardsSynced(model._gameProcess,model._selfSeat?.seatIndex ?: -1,model._isSelfInSeat,cards)
                }
                MSG_SELF_HAND_CARDS_APPENDED -> {
                    val params = msg.obj
                    // Pooled arrays are checked by type and size before casting. The array is
                    // recycled whatever its size.
                    if (params is Array<*>) {
                        if (params.size == 4) {
                            val process = params[0] as Int
                            val preCards = params[1] as Array<SingerDuelCard>
                            val curCards = params[2] as Array<SingerDuelCard>
                            val appendedCards = params[3] as Array<SingerDuelCard>
                            model._handCardsSubscriber?.onSelfHandCardsAppended(process,model._selfSeat?.seatIndex ?: -1, model._isSelfInSeat, preCards, curCards, appendedCards)
                        }
                        model._paramsPool.recycle(params)
                    }
                }
                MSG_SELF_HAND_CARDS_REMOVED -> {
                    val params = msg.obj
                    if (params is Array<*>) {
                        if (params.size == 5) {
                            val process = params[0] as Int
                            val preCards = params[1] as Array<SingerDuelCard>
                            val curCards = params[2] as Array<SingerDuelCard>
                            val removedCards = params[3] as Array<SingerDuelCard>
                            val byCards = params[4] as CardProcessParams.CardPlaying?
                            model._handCardsSubscriber?.onSelfHandCardsRemoved(process,model._selfSeat?.seatIndex ?: -1, model._isSelfInSeat, preCards, curCards, removedCards, byCards)
                        }
                        model._paramsPool.recycle(params)
                    }
                }
                MSG_SELF_HAND_CARDS_REMOVED_AND_APPENDED -> {
                    val params = msg.obj
                    if (params is Array<*>) {
                        if (params.size == 6) {
                            val process = params[0] as Int
                            val preCards = params[1] as Array<SingerDuelCard>
                            val curCards = params[2] as Array<SingerDuelCard>
                            val appendedCards = params[3] as Array<SingerDuelCard>
                            val removedCards = params[4] as Array<SingerDuelCard>
                            val byCards = params[5] as CardProcessParams.CardPlaying?
                            model._handCardsSubscriber?.onSelfHandCardsRemovedAndAppended(process,model._selfSeat?.seatIndex ?: -1, model._isSelfInSeat, preCards, curCards, appendedCards, removedCards, byCards)
                        }
                        model._paramsPool.recycle(params)
                    }
                }
                MSG_SELF_SELECTED_CARDS_CHANGED -> {
                    // The hand and selection are read from the model, not the message, so they
                    // reflect the latest choice.
                    model._handCardsSubscriber?.onSelfSelectedCardsChanged(model._gameProcess,model._selfHandCards, model._selfSelectedCards)
                }
                MSG_SEAT_CARDS_APPENDED -> {
                    val params = msg.obj
                    if (params is Array<*>) {
                        if (params.size == 5) {
                            val process = params[0] as Int
                            val seat = params[1] as SingerDuelSeatEntity
                            val preCards = params[2] as Array<SingerDuelCard>
                            val curCards = params[3] as Array<SingerDuelCard>
                            val appendedCards = params[4] as Array<SingerDuelCard>
                            // Only the seat's index is passed on, not the seat object.
                            model._handCardsSubscriber?.onOtherSeatCardsAppended(process,seat.seatIndex, preCards, curCards, appendedCards)
                        }
                        model._paramsPool.recycle(params)
                    }
                }
                MSG_SEAT_CARDS_REMOVED -> {
                    val params = msg.obj
                    if (params is Array<*>) {
                        if (params.size == 6) {
                            val process = params[0] as Int
                            val seat = params[1] as SingerDuelSeatEntity
                            val preCards = params[2] as Array<SingerDuelCard>
                            val curCards = params[3] as Array<SingerDuelCard>
                            val removedCards = params[4] as Array<SingerDuelCard>
                            val byCards = params[5] as CardProcessParams.CardPlaying?
                            model._handCardsSubscriber?.onOtherSeatCardsRemoved(process,seat.seatIndex, preCards, curCards, removedCards, byCards)
                        }
                        model._paramsPool.recycle(params)
                    }
                }
                MSG_SEAT_CARDS_REMOVED_AND_APPENDED -> {
                    val params = msg.obj
                    if (params is Array<*>) {
                        if (params.size == 7) {
                            val process = params[0] as Int
                            val seat = params[1] as SingerDuelSeatEntity
                            val preCards = params[2] as Array<SingerDuelCard>
                            val curCards = params[3] as Array<SingerDuelCard>
                            val appendedCards = params[4] as Array<SingerDuelCard>
                            val removedCards = params[5] as Array<SingerDuelCard>
                            val byCards = params[6] as CardProcessParams.CardPlaying?
                            model._handCardsSubscriber?.onOtherSeatCardsRemovedAndAppended(process,seat.seatIndex, preCards, curCards, appendedCards, removedCards, byCards)
                        }
                        model._paramsPool.recycle(params)
                    }
                }
                MSG_SEAT_CARDS_SNATCHED -> {
                    val params = msg.obj
                    if (params is Array<*>) {
                        if (params.size == 3) {
                            val snatchedCard = params[0] as SingerDuelCard
                            val fromSeatIndex = params[1] as Int
                            val toSeatIndex = params[2] as Int
                            model._handCardsSubscriber?.onOtherSeatCardSnatched(snatchedCard, fromSeatIndex, toSeatIndex)
                        }
                        model._paramsPool.recycle(params)
                    }
                }
                MSG_CAN_VIEW_TEAMMATE_HAND_CARDS_STATE_CHANGED -> {
                    model._handCardsSubscriber?.onCanViewTeammateHandCardsStateChanged(model._canViewTeammateHandCards)
                }
                MSG_SELF_ELIMINATE_STATE_CHANGED -> {
                    model._handCardsSubscriber?.onSelfEliminateStateChanged(model._isSelfInSeat, model._isSelfEliminated)
                }
                MSG_PLAYING_PROCESS_HINT_STATE_CHANGED -> {
                    model._handCardsSubscriber?.onPlayingProcessHintStateChanged(model._playingProcessHintState)
                }
                MSG_DISCARDING_PROCESS_HINT_STATE_CHANGED -> {
                    model._handCardsSubscriber?.onDiscardingProcessHintStateChanged(model._discardingProcessHintState)
                }
                MSG_SELECT_TARGET_HINT_STATE_CHANGED -> {
                    // Sends the combined hint state rather than the requested state.
                    model._handCardsSubscriber?.onSelectTargetHintStateChanged(model._selectCardTargetHintTotallyState)
                }
                MSG_GAME_PROCESS_CHANGED_TO_WAITING -> {
                    model._handCardsSubscriber?.onGameProcessChangedToWaiting()
                }
                MSG_ENERGY_CARD_HINT_STATE_CHANGED -> {
                    // Includes _isSelfInSeat, which is why refreshSelfInSeatState posts a nonzero
                    // energy state again when seating changes.
                    model._handCardsSubscriber?.onEnergyCardHintStateChanged(model._isSelfInSeat, model._energyCardHintState)
                }
            }
        }
    }


    /**
     * Ties one subscriber to this model. The subscription counts as ended once the model holds a
     * different subscriber or null, for example after another subscribeHandCards.
     */
    private class HandCardsSubscription constructor(o: SingerDuelHandCardsAreaModel, s: SingerDuelHandCardsAreaContract.IModel.HandCardsSubscriber) :
            SubscriptionImpl<SingerDuelHandCardsAreaModel, SingerDuelHandCardsAreaContract.IModel.HandCardsSubscriber>(o, s) {
        override fun isUnsubscribed(observer: SingerDuelHandCardsAreaModel, subscriber: SingerDuelHandCardsAreaContract.IModel.HandCardsSubscriber): Boolean {
            return observer._handCardsSubscriber != subscriber
        }

        override fun unsubscribe(observer: SingerDuelHandCardsAreaModel, subscriber: SingerDuelHandCardsAreaContract.IModel.HandCardsSubscriber) {
            // Clears the model's slot. Every handler branch calls the subscriber with a null-safe
            // call, so none of them reach a view after this.
            observer._handCardsSubscriber = null
        }
    }
}
