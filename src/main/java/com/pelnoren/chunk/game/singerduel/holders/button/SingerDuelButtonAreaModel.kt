/*
 * Turns the local player's singer duel state into button refresh events for one subscriber, and
 * sends the player's actions as HTTP requests. init opens three console subscriptions (self
 * identity, game process countdown, selected cards) that fill the fields. Entering the playing
 * process adds a card settlement observer, and each process or settlement step may add per-step
 * listeners that are dropped when the step changes. Each state change goes through
 * refreshButtonStatus or refreshTimeCountdown, which store the countdown and post a message to a
 * main-looper handler. That handler reads the fields on delivery and calls the
 * GameProcessSubscriber.
 */
package com.pelnoren.chunk.game.singerduel.holders.button

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.card.CardProcessParams
import com.pelnoren.chunk.game.singerduel.entity.process.card.SingerDuelCardSettlementProcessParams
import com.pelnoren.chunk.game.singerduel.entity.process.game.GameProcessParams
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams
import com.pelnoren.chunk.game.singerduel.module.observable.CardSettlementProcessObservable
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameProcessTimeCountdownSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelSelfHandCardsSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelSelfIdentitySubscriber
import com.pelnoren.chunk.toStringParam
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONArray
import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue

/**
 * Implements the button area model contract. The mutable state lives in the fields declared
 * further down, and InnerHandler reads those fields when it handles a queued message.
 */
class SingerDuelButtonAreaModel : SingerDuelButtonAreaContract.IModel {

    /**
     * Created on first use. init binds it to a new InnerHandler, and release calls release(true)
     * on it before the subscriptions are dropped.
     */
    internal val _messageSender by lazy { MessageSender() }

    /**
     * Short-lived subscriptions tied to the current game process or card settlement step. The game
     * process callback and _cardSettlementProcessSubscriber both add to this queue and both empty
     * it, so a change of either one also drops the listeners added by the other.
     */
    private val _paramsStateChangeSubscriptions by lazy { LinkedBlockingQueue<Subscription>() }
    /**
     * One observer object, created once and reused. It is handed to the playing params' observable
     * each time the game enters the process that carries playingProcessParams. It keeps
     * _cardSettlementProcessParam in step with the observable and adds per-step listeners only
     * when the local seat is the one concerned.
     */
    private val _cardSettlementProcessSubscriber by lazy {
        object : CardSettlementProcessObservable.CardSettlementProcessTimeCountdownObserverWithNotInitialed {
            /**
             * With no settlement step running, the per-step listeners and the stored step are
             * cleared. The buttons are then redrawn with the countdown already held, because this
             * call brings no timer values.
             */
            override fun onCardSettlementTimeCountdownNotInitialed() {
                unsubscribeParamsStateChangeSubscriptions()
                _cardSettlementProcessParam = null
                refreshButtonStatus(_buttonTimeCountdownProgress, _buttonTimeCountdownMax)
            }

            override fun onCardSettlementTimeCountdownChanged(
                @SingerDuelConfig.CardSettlementProcess process: Int,
                processParams: SingerDuelCardSettlementProcessParams,
                playingSeat: SingerDuelSeatEntity,
                remainTimeMillis: Long,
                maxTimeMillis: Long
            ) {
                // Steps are compared by reference. A new params object counts as a new step even
                // if it is equal to the old one, while repeated callbacks with the same object are
                // only countdown ticks, handled by refreshTimeCountdown.
                if (_cardSettlementProcessParam !== processParams) {
                    unsubscribeParamsStateChangeSubscriptions()
                    // Stored before the listeners below are added, so their identity checks
                    // compare against this step.
                    _cardSettlementProcessParam = processParams
                    refreshButtonStatus(remainTimeMillis, maxTimeMillis)
                    // Only the waiting-response step (3) and the singing step (4) attach
                    // listeners; every other step gets just the refresh above.
                    when (process) {
                        3 -> {
                            val waitingPlaySingCard = processParams.waitingPlaySingCard
                            if (waitingPlaySingCard != null) {
                                val selfSeat = _selfSeat
                                // A listener is attached only when the seat being waited on is the
                                // local seat. With no known self seat, nothing is attached.
                                if (selfSeat != null && waitingPlaySingCard.duringSeat.seatIndex == selfSeat.seatIndex) {
                                    appendParamsStateChangeSubscription(
                                        waitingPlaySingCard.subscribeResponseResult(
                                            object : CardProcessParams.WaitingPlaySingCard.WaitingPlaySingCardResultSubscriber {
                                                override fun onResponseResult(result: Int) {
                                                    // Redraws only if this step is still the current
                                                    // one, so a result that arrives after the step has
                                                    // moved on changes nothing.
                                                    if (_cardSettlementProcessParam === processParams) {
                                                        refreshButtonStatus(_buttonTimeCountdownProgress, _buttonTimeCountdownMax)
                                                    }
                                                }
                                            }
                                        )
                                    )
                                }
                            } else {
                                // Missing waiting params throw only when SingerDuelConfig.DEBUG is
                                // set; otherwise the step runs without a listener.
                                if (SingerDuelConfig.DEBUG) {
                                    throw IllegalStateException("card settlement process changed to waiting responding, but has null waiting responding params, unbelievable!")
                                }
                            }
                        }

                        4 -> {
                            val singing = processParams.singing
                            if (singing != null) {
                                val selfSeat = _selfSeat
                                // Same rule as the waiting step: only the local seat's singing
                                // result is listened for.
                                if (selfSeat != null && singing.singingSeat.seatIndex == selfSeat.seatIndex) {
                                    appendParamsStateChangeSubscription(
                                        singing.subscribeSingingResult(
                                            object : CardProcessParams.Singing.SingResultSubscriber {
                                                override fun onSingingResult(result: Int) {
                                                    if (_cardSettlementProcessParam === processParams) {
                                                        refreshButtonStatus(_buttonTimeCountdownProgress, _buttonTimeCountdownMax)
                                                    }
                                                }
                                            }
                                        )
                                    )
                                }
                            } else {
                                if (SingerDuelConfig.DEBUG) {
                                    throw IllegalStateException("card settlement process changed to singing, but has null singing params, unbelievable!")
                                }
                            }
                        }
                    }
                } else {
                    refreshTimeCountdown(remainTimeMillis, maxTimeMillis)
                }
                // Checked on every callback, for a new step and for a tick alike. For example,
                // remainTimeMillis 0 posts the finish message and 1 does not. The handler then
                // reports the finish with the game and step params current at delivery.
                if (processParams.cardSettlementProcess == 4) {
                    if (remainTimeMillis <= 0) {
                        _messageSender.s(InnerHandler.MSG_SINGING_CARD_SETTLEMENT_PROCESS_FINISHED)
                    }
                }
            }
        }
    }

    /**
     * Calls release first, so a repeated init does not stack console subscriptions or keep old
     * handler messages. It then binds the sender to a fresh handler before any subscriber can
     * post. The three console subscriptions stay in _needDestroySubscriptions until release.
     */
    override fun init(console: VoiceChatRoomConsole) {
        release()
        // Each init creates its own handler, which holds this model only weakly.
        _messageSender.initial(InnerHandler(this))
        appendSubscription(
            console
                .singerDuelGame()
                .subscribeSelfIdentity(object : SingerDuelSelfIdentitySubscriber {
                    override fun onSelfIdentityChanged(team: Int, isInSeat: Boolean, seat: SingerDuelSeatEntity?) {
                        // The seat is compared by seatIndex only, and team is ignored. So a new
                        // seat object with the same index and an unchanged isInSeat is skipped,
                        // while a move from a seat to null, or back, counts as a change.
                        if (_isSelfInSeat == isInSeat && _selfSeat?.seatIndex == seat?.seatIndex) return
                        _isSelfInSeat = isInSeat
                        _selfSeat = seat
                        refreshButtonStatus(_buttonTimeCountdownProgress, _buttonTimeCountdownMax)
                    }

                    override fun onSelfSeatEliminatedStatusChanged(
                        @SingerDuelConfig.Team team: Int,
                        isInSeat: Boolean,
                        isEliminated: Boolean
                    ) {
                        // Only a real flip of the eliminated flag redraws; team and isInSeat from
                        // this callback are not stored.
                        if (_isSelfEliminated == isEliminated) return
                        _isSelfEliminated = isEliminated
                        refreshButtonStatus(_buttonTimeCountdownProgress, _buttonTimeCountdownMax)
                    }
                })
        )
        appendSubscription(
            console
                .singerDuelGame()
                .subscribeGameProcessTimeCountdown(object : SingerDuelGameProcessTimeCountdownSubscriber {
                    override fun onGameProcessTimeCountdownChanged(
                        @SingerDuelConfig.GameProcess process: Int,
                        processParams: SingerDuelGameProcessParams,
                        seat: SingerDuelSeatEntity?,
                        remainTimeMillis: Long,
                        maxTimeMillis: Long
                    ) {
                        // With no previous params, the safe call yields null and null != true, so
                        // the first callback always counts as a new process. Later calls are
                        // decided by isSameGameProcess.
                        val isNewProcess = _gameProcessParams?.isSameGameProcess(processParams) != true
                        if (isNewProcess) {
                            _gameProcessParams = processParams
                            // The per-step listeners and the card settlement subscription of the
                            // old process are dropped before any new ones are made, so they cannot
                            // fire against the new process.
                            unsubscribeParamsStateChangeSubscriptions()
                            unsubscribeCardSettlementSubscriptions()
                            if (process == 4) {
                                // Present for the playing process; its observable drives the card
                                // settlement steps.
                                val playingProcessParams = processParams.playingProcessParams
                                if (playingProcessParams != null) {
                                    // No refresh is posted in this branch. The buttons are updated
                                    // through the callbacks of _cardSettlementProcessSubscriber
                                    // instead.
                                    _cardSettlementSubscription =
                                            playingProcessParams
                                                    .cardSettlementProcessObservable
                                                    .subscribeCardSettlementProcessTimeCountdown(_cardSettlementProcessSubscriber)
                                } else {
                                    if (SingerDuelConfig.DEBUG) {
                                        throw IllegalStateException("game process changed to playing, but has null playing params, unbelievable!")
                                    }
                                }
                            } else {
                                // Outside the playing process no settlement step applies, so it is
                                // cleared before the refresh passes state on to the subscriber.
                                _cardSettlementProcessParam = null
                                refreshButtonStatus(remainTimeMillis, maxTimeMillis)
                            }
                        } else {
                            // Same process, so only the timer has moved.
                            refreshTimeCountdown(remainTimeMillis, maxTimeMillis)
                        }
                        if (isNewProcess) {
                            // The subscriptions for processes 3, 5 and 6 are made once, when the
                            // process changes. They are cleared when the process or card
                            // settlement step changes.
                            when (process) {
                                3 -> {
                                    // Read once per shuffling process; the listener stays until
                                    // the process or step changes.
                                    val shufflingProcessParams = processParams.shufflingProcessParams
                                    if (shufflingProcessParams != null) {
                                        appendParamsStateChangeSubscription(
                                            shufflingProcessParams.subscribeShuffleStateChanged(
                                                object : GameProcessParams.ShufflingProcessParams.ShuffleStateSubscriber {
                                                    // Fires for any seat's shuffle result, but redraws
                                                    // only for the local seat's result and only while
                                                    // this params object is still current. That check
                                                    // uses equals, unlike the reference check used for
                                                    // settlement steps.
                                                    override fun onShuffleStateChanged(seatIndex: Int, result: Int) {
                                                        if (_gameProcessParams == processParams) {
                                                            val selfSeat = _selfSeat
                                                            if (selfSeat != null && seatIndex == selfSeat.seatIndex) {
                                                                refreshButtonStatus(
                                                                    _buttonTimeCountdownProgress,
                                                                    _buttonTimeCountdownMax
                                                                )
                                                            }
                                                        }
                                                    }
                                                }
                                            )
                                        )
                                    } else {
                                        if (SingerDuelConfig.DEBUG) {
                                            throw IllegalStateException("game process changed to shuffling, but has null shuffling params, unbelievable!")
                                        }
                                    }
                                }
                                5 -> {
                                    // Read once per discarding process.
                                    val discardingProcessParams = processParams.discardingProcessParams
                                    if (discardingProcessParams != null) {
                                        appendParamsStateChangeSubscription(
                                            discardingProcessParams.subscribeDiscardingResult(
                                                object : GameProcessParams.DiscardingProcessParams.DiscardingResultSubscriber {
                                                    // Any discard result in the current discarding
                                                    // process redraws, using the countdown already held;
                                                    // the discarded cards themselves are not stored.
                                                    override fun onDiscardResult(discardedCards: Array<SingerDuelCard>) {
                                                        if (_gameProcessParams == processParams) {
                                                            refreshButtonStatus(
                                                                _buttonTimeCountdownProgress,
                                                                _buttonTimeCountdownMax
                                                            )
                                                        }
                                                    }
                                                }
                                            )
                                        )
                                    } else {
                                        if (SingerDuelConfig.DEBUG) {
                                            throw IllegalStateException("game process changed to discarding, but has null discarding params, unbelievable!")
                                        }
                                    }
                                }
                                6 -> {
                                    // Read once per dying process.
                                    val dyingProcessParams = processParams.dyingProcessParams
                                    if (dyingProcessParams != null) {
                                        appendParamsStateChangeSubscription(
                                            dyingProcessParams.subscribeHealAvailableSeatChangedListener(
                                                object :
                                                    GameProcessParams.DyingProcessParams.HealAvailableSeatChangedSubscriber {
                                                    // A change in which seats can heal redraws the
                                                    // buttons while this dying process is current. The
                                                    // seat list itself is not kept by the model.
                                                    override fun onHealAvailableSeatChanged(healAvailableSeats: Array<SingerDuelSeatEntity>) {
                                                        if (_gameProcessParams == processParams) {
                                                            refreshButtonStatus(
                                                                _buttonTimeCountdownProgress,
                                                                _buttonTimeCountdownMax
                                                            )
                                                        }
                                                    }
                                                }
                                            )
                                        )
                                    } else {
                                        if (SingerDuelConfig.DEBUG) {
                                            throw IllegalStateException("game process changed to dying, but has null dying params, unbelievable!")
                                        }
                                    }
                                }
                            }
                        }
                    }
                })
        )
        appendSubscription(
            console
                .singerDuelGame()
                .subscribeSelfHandCards(object : SingerDuelSelfHandCardsSubscriber {
                    // Hand card additions, removals, filters and syncs do not change the button
                    // area. Only the selection callback below updates state.
                    override fun onHandCardsRemoved(
                        @SingerDuelConfig.GameProcess process: Int,
                        isInSeat: Boolean,
                        seat: SingerDuelSeatEntity,
                        preCards: Array<SingerDuelCard>,
                        curCards: Array<SingerDuelCard>,
                        removedCards: Array<SingerDuelCard>,
                        cardPlaying: CardProcessParams.CardPlaying?
                    ) {
                    }

                    override fun onHandCardsAppended(
                        @SingerDuelConfig.GameProcess process: Int,
                        isInSeat: Boolean,
                        seat: SingerDuelSeatEntity,
                        preCards: Array<SingerDuelCard>,
                        curCards: Array<SingerDuelCard>,
                        appendedCards: Array<SingerDuelCard>
                    ) {
                    }

                    override fun onHandCardsSelectableTypeFiltersChanged(selectableCardTypeFilters: IntArray?) {}

                    override fun onHandCardsRemovedAndAppended(
                        @SingerDuelConfig.GameProcess process: Int,
                        isInSeat: Boolean,
                        seat: SingerDuelSeatEntity,
                        preCards: Array<SingerDuelCard>,
                        curCards: Array<SingerDuelCard>,
                        appendedCards: Array<SingerDuelCard>,
                        removedCards: Array<SingerDuelCard>,
                        cardPlaying: CardProcessParams.CardPlaying?
                    ) {
                    }

                    override fun onSelfSelectedCardsChanged(
                        @SingerDuelConfig.GameProcess process: Int,
                        processParams: SingerDuelGameProcessParams,
                        handCards: Array<SingerDuelCard>,
                        selectedCards: Array<SingerDuelCard>?,
                        selectedSeat: SingerDuelSeatEntity?
                    ) {
                        // Compared by reference. A new array holding the same cards still counts
                        // as a change and redraws, while a repeated call passing the same array
                        // and seat objects does not.
                        if (_selectedCards !== selectedCards || _selectedSeat !== selectedSeat) {
                            _selectedCards = selectedCards
                            _selectedSeat = selectedSeat
                            refreshButtonStatus(_buttonTimeCountdownProgress, _buttonTimeCountdownMax)
                        }
                    }

                    override fun onHandCardsSynced(process: Int, curCards: Array<SingerDuelCard>) {
                    }
                })
        )
    }


    /**
     * Stops queued handler messages first, so no refresh lands after teardown, then drops the
     * long-lived subscriptions and the card settlement subscription. Per-step param subscriptions
     * are cleared here as well.
     */
    override fun release() {
        _messageSender.release(true)
        unsubscribeSubscriptions()
        unsubscribeCardSettlementSubscriptions()
        unsubscribeParamsStateChangeSubscriptions()
    }

    /**
     * Holds at most one subscriber. A second subscribeGameProcess replaces the first, and the
     * first one's Subscription then reports itself as unsubscribed.
     */
    private var _gameProcessSubscriber: SingerDuelButtonAreaContract.IModel.GameProcessSubscriber? = null
    override fun subscribeGameProcess(s: SingerDuelButtonAreaContract.IModel.GameProcessSubscriber): Subscription {
        _gameProcessSubscriber = s
        return GameProcessSubscription(this, s)
    }

    private class GameProcessSubscription(
            o: SingerDuelButtonAreaModel,
            s: SingerDuelButtonAreaContract.IModel.GameProcessSubscriber
    ) :
            SubscriptionImpl<SingerDuelButtonAreaModel, SingerDuelButtonAreaContract.IModel.GameProcessSubscriber>(o, s) {
        override fun isUnsubscribed(
                observer: SingerDuelButtonAreaModel,
                subscriber: SingerDuelButtonAreaContract.IModel.GameProcessSubscriber
        ): Boolean {
            // True once the model holds a different subscriber or none. For example, this happens
            // after another subscribeGameProcess call or after unsubscribe.
            return observer._gameProcessSubscriber != subscriber
        }

        override fun unsubscribe(
                observer: SingerDuelButtonAreaModel,
                subscriber: SingerDuelButtonAreaContract.IModel.GameProcessSubscriber
        ) {
            observer._gameProcessSubscriber = null
        }
    }

    override fun requestPostDelayTask(runnable: Runnable?, delayTimeMillis: Long) {
        // A null runnable is ignored; any other runnable is passed to the message sender together
        // with its delay.
        if (runnable == null) return
        _messageSender.p(runnable, delayTimeMillis)
    }

    override fun requestRemoveDelayTask(runnable: Runnable) {
        // Needs the same Runnable instance that was given to requestPostDelayTask.
        _messageSender.c(runnable)
    }

    /**
     * Bound to the main looper, so subscriber callbacks run on the main thread whichever thread
     * posted the message. It holds the model weakly and drops messages once the model has been
     * collected.
     */
    private class InnerHandler(model: SingerDuelButtonAreaModel) : Handler(Looper.getMainLooper()) {

        private val _modelRef = WeakReference(model)

        companion object {
            const val MSG_BUTTON_STATE_REFRESH = 1
            const val MSG_BUTTON_TIME_COUNTDOWN_CHANGED = 2
            const val MSG_SINGING_CARD_SETTLEMENT_PROCESS_FINISHED = 3
        }

        override fun handleMessage(msg: Message) {
            // Fields are read when the message is handled, not when it was sent. If several
            // refreshes happen between two deliveries, the subscriber sees the latest values.
            val model = _modelRef.get() ?: return
            when (msg.what) {
                MSG_BUTTON_STATE_REFRESH -> {
                    // Full redraw: every state field the model keeps, plus both countdown values.
                    model
                            ._gameProcessSubscriber
                            ?.onRefreshButtonState(
                                    model._gameProcessParams,
                                    model._cardSettlementProcessParam,
                                    model._isSelfInSeat,
                                    model._isSelfEliminated,
                                    model._selfSeat,
                                    model._selectedCards,
                                    model._selectedSeat,
                                    model._buttonTimeCountdownProgress,
                                    model._buttonTimeCountdownMax
                            )
                }
                MSG_BUTTON_TIME_COUNTDOWN_CHANGED -> {
                    // Tick only: just the two countdown values, so the subscriber can update a
                    // timer without redrawing the buttons.
                    model
                            ._gameProcessSubscriber
                            ?.onRefreshButtonTimeCountdown(
                                    model._buttonTimeCountdownProgress,
                                    model._buttonTimeCountdownMax
                            )
                }
                MSG_SINGING_CARD_SETTLEMENT_PROCESS_FINISHED -> {
                    // Reports the end of the singing step with the current game and step params
                    // and the self seat state. Selection and countdown are not passed.
                    model
                            ._gameProcessSubscriber
                            ?.onSingingCardSettlementProcessFinished(
                                    model._gameProcessParams,
                                    model._cardSettlementProcessParam,
                                    model._isSelfInSeat,
                                    model._isSelfEliminated,
                                    model._selfSeat
                            )
                }
            }
        }
    }

    /**
     * Stores the countdown unconditionally and asks for a full redraw. Callers with no new timer
     * values pass the stored progress and max back in, which leaves the countdown unchanged.
     */
    internal fun refreshButtonStatus(remainTimeMillis: Long, maxTimeMillis: Long) {
        _buttonTimeCountdownProgress = remainTimeMillis
        _buttonTimeCountdownMax = maxTimeMillis
        _messageSender.sWithoutMultiply(InnerHandler.MSG_BUTTON_STATE_REFRESH)
    }

    internal fun refreshTimeCountdown(remainTimeMillis: Long, maxTimeMillis: Long) {
        // Posts a tick only when a value differs. With 5000 and 10000 stored, a call with 5000 and
        // 10000 does nothing. A call with 4000 and 10000 updates the progress and posts
        // MSG_BUTTON_TIME_COUNTDOWN_CHANGED.
        if (_buttonTimeCountdownProgress != remainTimeMillis || _buttonTimeCountdownMax != maxTimeMillis) {
            _buttonTimeCountdownProgress = remainTimeMillis
            _buttonTimeCountdownMax = maxTimeMillis
            _messageSender.s(InnerHandler.MSG_BUTTON_TIME_COUNTDOWN_CHANGED)
        }
    }

    /**
     * Long-lived console subscriptions from init. The queue is created on the first append and set
     * back to null by unsubscribeSubscriptions, so each init starts empty.
     */
    private var _needDestroySubscriptions: LinkedBlockingQueue<Subscription>? = null
    private fun appendSubscription(s: Subscription?) {
        if (s == null) return
        var queue = _needDestroySubscriptions
        if (queue == null) {
            queue = LinkedBlockingQueue<Subscription>()
            _needDestroySubscriptions = queue
        }
        queue.offer(s)
    }

    private fun unsubscribeSubscriptions() {
        // Each entry is unsubscribed before the queue is dropped.
        _needDestroySubscriptions?.forEach { it.unsubscribe() }
        _needDestroySubscriptions = null
    }

    /**
     * Holds at most one card settlement subscription. A new one is assigned only when a new game
     * process starts, right after the previous one has been unsubscribed.
     */
    private var _cardSettlementSubscription: Subscription? = null
    private fun unsubscribeCardSettlementSubscriptions() {
        _cardSettlementSubscription?.unsubscribe()
        _cardSettlementSubscription = null
    }

    /**
     * Current game process params, null until the first process callback. The room, play and
     * pipeline ids used by the requests come from it.
     */
    internal var _gameProcessParams: SingerDuelGameProcessParams? = null

    /**
     * Remaining milliseconds of the countdown as last reported. Both countdown values go to the
     * subscriber with every refresh and every tick.
     */
    internal var _buttonTimeCountdownProgress: Long = 0
    internal var _buttonTimeCountdownMax: Long = 0

    /**
     * These two flags are written only by the self identity callbacks.
     */
    private var _isSelfInSeat: Boolean = false
    private var _isSelfEliminated: Boolean = false
    internal var _selfSeat: SingerDuelSeatEntity? = null

    /**
     * Last selection from the hand cards subscriber. The same array object is kept, so the
     * reference check in onSelfSelectedCardsChanged compares against it.
     */
    private var _selectedCards: Array<SingerDuelCard>? = null
    private var _selectedSeat: SingerDuelSeatEntity? = null

    /**
     * Current card settlement step. It is set by each new step and cleared when no step is running
     * or the game leaves the playing process.
     */
    internal var _cardSettlementProcessParam: SingerDuelCardSettlementProcessParams? = null

    internal fun appendParamsStateChangeSubscription(s: Subscription) {
        _paramsStateChangeSubscriptions.offer(s)
    }

    /**
     * Unsubscribes and removes each entry through the iterator. The queue ends empty, and the
     * lazily created queue object is kept for reuse.
     */
    internal fun unsubscribeParamsStateChangeSubscriptions() {
        val iterator = _paramsStateChangeSubscriptions.iterator()
        while (iterator.hasNext()) {
            iterator.next().unsubscribe()
            iterator.remove()
        }
    }

    /**
     * This provider and the two below return null until the first game process callback has stored
     * params.
     */
    private fun provideRoomId(): String? {
        return _gameProcessParams?.roomId
    }

    private fun providePlayId(): String? {
        return _gameProcessParams?.playId
    }

    internal fun providePipelineId(): Int? {
        return _gameProcessParams?.pipelineId
    }

    /**
     * Skips the card change, sending room and play ids only. On success, the callback gets the
     * pipeline id read when the response arrives, so it reflects the process current at that
     * moment rather than at sending.
     */
    override fun requestNotShuffleCard(context: Context, callback: SingerDuelButtonAreaContract.IModel.ISimpleRequestCallback?) {
        OwnRequest.OwnRequestBuilder(
                context,
                object : OwnRequest.SimpleCallback() {
                    override fun onRequestSuccess(o: Any) {
                        super.onRequestSuccess(o)
                        callback?.onRequestSuccess(providePipelineId())
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        super.onRequestFailed(errno, errMsg)
                        callback?.onRequestFailed(errno, errMsg)
                    }
                }
        )
                .httpMethodEnum(HttpMethodEnum.POST)
                .interfaceName("/v3/api/singerduel/skip/change/cards")
                .param("roomId", provideRoomId())
                .param("playId", providePlayId())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue()
    }

    /**
     * Changes the given cards with PATCH on the same path that requestDiscard calls with DELETE.
     * cardIds is serialized with toStringParam.
     */
    override fun requestShuffleCard(
        context: Context,
        cardIds: JSONArray,
        callback: SingerDuelButtonAreaContract.IModel.ISimpleRequestCallback?
    ) {
        OwnRequest.OwnRequestBuilder(
                context,
                object : OwnRequest.SimpleCallback() {
                    override fun onRequestSuccess(o: Any) {
                        super.onRequestSuccess(o)
                        callback?.onRequestSuccess(providePipelineId())
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        super.onRequestFailed(errno, errMsg)
                        callback?.onRequestFailed(errno, errMsg)
                    }
                }
        )
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .interfaceName("/v3/api/singerduel/player/cards")
                .param("roomId", provideRoomId())
                .param("playId", providePlayId())
                .param("cardIds", cardIds.toStringParam())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue()
    }

    /**
     * Skips playing a card. A missing pipeline id is sent as 0.
     */
    override fun requestSkipPlayCard(context: Context, callback: SingerDuelButtonAreaContract.IModel.ISimpleRequestCallback?) {
        OwnRequest.OwnRequestBuilder(
                context,
                object : OwnRequest.SimpleCallback() {
                    override fun onRequestSuccess(o: Any) {
                        super.onRequestSuccess(o)
                        callback?.onRequestSuccess(providePipelineId())
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        super.onRequestFailed(errno, errMsg)
                        callback?.onRequestFailed(errno, errMsg)
                    }
                }
        )
                .httpMethodEnum(HttpMethodEnum.POST)
                .interfaceName("/v3/api/singerduel/skip/playcard")
                .param("roomId", provideRoomId())
                .param("playId", providePlayId())
                .param("pipelineId", (providePipelineId() ?: 0).toString())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue()
    }

    /**
     * Plays one card, optionally at a target seat. Both cardId and targetSeatNo are attached even
     * when null, and a missing pipeline id is sent as 0.
     */
    override fun requestPlayCard(context: Context, cardId: Int?, targetSeatNo: Int?, callback: SingerDuelButtonAreaContract.IModel.ISimpleRequestCallback?) {
        OwnRequest.OwnRequestBuilder(
                context,
                object : OwnRequest.SimpleCallback() {
                    override fun onRequestSuccess(o: Any) {
                        super.onRequestSuccess(o)
                        callback?.onRequestSuccess(providePipelineId())
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        super.onRequestFailed(errno, errMsg)
                        callback?.onRequestFailed(errno, errMsg)
                    }
                }
        )
                .httpMethodEnum(HttpMethodEnum.POST)
                .interfaceName("/v3/api/singerduel/playcard")
                .param("roomId", provideRoomId())
                .param("playId", providePlayId())
                .param("pipelineId", (providePipelineId() ?: 0).toString())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("cardId", cardId?.toString() ?: "")
                .param("targetSeatNo", targetSeatNo?.toString() ?: "")
                .buildOwn()
                .enqueue()
    }

    /**
     * Discards the given cards with DELETE, sending the pipeline id (0 when none is known) and the
     * card ids serialized by toStringParam.
     */
    override fun requestDiscard(
        context: Context,
        cardIds: JSONArray,
        callback: SingerDuelButtonAreaContract.IModel.ISimpleRequestCallback?
    ) {
        OwnRequest.OwnRequestBuilder(
                context,
                object : OwnRequest.SimpleCallback() {
                    override fun onRequestSuccess(o: Any) {
                        super.onRequestSuccess(o)
                        callback?.onRequestSuccess(providePipelineId())
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        super.onRequestFailed(errno, errMsg)
                        callback?.onRequestFailed(errno, errMsg)
                    }
                }
        )
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .interfaceName("/v3/api/singerduel/player/cards")
                .param("roomId", provideRoomId())
                .param("playId", providePlayId())
                .param("pipelineId", (providePipelineId() ?: 0).toString())
                .param("cardIds", cardIds.toStringParam())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue()
    }

}
