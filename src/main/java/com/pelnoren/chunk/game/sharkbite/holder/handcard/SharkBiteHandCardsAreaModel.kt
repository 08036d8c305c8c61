/*
 * Keeps a local copy of the player's own hand, selection, seat, game process and elimination
 * state, and relays every change to one HandCardsSubscriber. The data comes from five
 * subscriptions that init opens on a SharkBiteGameConsole. Console callbacks update the fields at
 * once, then post a message code through MessageSender into InnerHandler, sometimes with a pooled
 * Object array of arguments. InnerHandler runs on the main looper and calls the subscriber.
 * Own-hand events that arrive while the player is not seated are rerouted into the other-seats
 * path. init must run before events flow: it calls release first, and release closes every console
 * subscription and resets the cached state.
 */
package com.pelnoren.chunk.game.sharkbite.holder.handcard

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.tools.memory.ObjectArrayRecycleMapPool
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.console.SharkBiteGameConsole
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteOutedPlayerEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.entity.process.SharkBiteProcessParam
import com.pelnoren.chunk.game.sharkbite.entity.process.settlement.SettlementProcessParams.CardPlayingParam
import com.pelnoren.chunk.game.sharkbite.entity.process.settlement.SettlementProcessParams.SwapCardParam
import com.pelnoren.chunk.game.sharkbite.entity.process.settlement.SharkBiteSettlementProcessParam
import com.pelnoren.chunk.game.sharkbite.holder.handcard.SharkBiteHandCardsAreaContract.IModel.HandCardsSubscriber
import com.pelnoren.chunk.game.sharkbite.module.observable.SettlementProcessObservable.CardSettlementProcessObserver
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameProcessSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteSelfGameDataSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteSelfIdentitySubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.card.SharkBiteOthersHandCardsSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.card.SharkBiteSelfHandCardsSubscriber
import java.lang.ref.WeakReference
import java.util.Arrays

/**
 * Console callbacks write the fields, and InnerHandler reads the same fields later. Values such as
 * _gameProcess, _selfSeat and _isSelfInSeat are read when a message is handled, not captured when
 * it was posted; only the array payloads carry values frozen at posting time.
 */
class SharkBiteHandCardsAreaModel : SharkBiteHandCardsAreaContract.IModel {
    /**
     * Handle returned by subscribeHandCards. It ties one HandCardsSubscriber to this model through
     * the model's single _handCardsSubscriber slot.
     */
    private class HandCardsSubscription(
        observer: SharkBiteHandCardsAreaModel?,
        subscriber: HandCardsSubscriber?
    ) :
        SubscriptionImpl<SharkBiteHandCardsAreaModel, HandCardsSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(
            observer: SharkBiteHandCardsAreaModel,
            subscriber: HandCardsSubscriber
        ): Boolean {
            // A handle counts as unsubscribed once the model holds a different subscriber,
            // compared with equals through !=. A newer subscribeHandCards call therefore ends
            // every older handle without any call on them.
            return observer._handCardsSubscriber != subscriber
        }

        override fun unsubscribe(
            observer: SharkBiteHandCardsAreaModel,
            subscriber: HandCardsSubscriber
        ) {
            // Clears the single slot, so the null checks in InnerHandler stop all later delivery
            // until subscribeHandCards is called again.
            observer._handCardsSubscriber = null
        }
    }

    /**
     * Delivers queued events to the HandCardsSubscriber on the main looper, so every subscriber
     * callback runs on the main thread, whichever thread posted the event.
     */
    private class InnerHandler(model: SharkBiteHandCardsAreaModel) : Handler(Looper.getMainLooper()) {
        companion object {
            /**
             * Carries no payload. The handler reads the current _selectableCardTypeFilters when it
             * runs. The doc comments on the later codes give the exact slot order that the posting
             * code fills and the handler's size check expects.
             */
            const val MSG_SELF_HAND_CARDS_SELECTABLE_FILTERS_CHANGED = 1

            /** (curHandCards) */
            const val MSG_SELF_HAND_CARDS_SYNCED = 2

            /** (process, preCards, curCards, appendedCards, swapCardParam) */
            const val MSG_SELF_HAND_CARDS_APPENDED = 3

            /** (process, preCards, curCards, removedCards, cardPlayingParam, swapCardParam) */
            const val MSG_SELF_HAND_CARDS_REMOVED = 4

            /** (process, preCards, curCards, appendedCards, removedCards, cardPlayingParam, swapCardParam) */
            const val MSG_SELF_HAND_CARDS_REMOVED_AND_APPENDED = 5

            /**
             * No payload. The handler reads the cached hand and the selection from the model at
             * handling time.
             */
            const val MSG_SELF_SELECTED_CARDS_CHANGED = 6

            /** (process, seat, preCards, curCards, appended, swapCardParam) */
            const val MSG_SEAT_CARDS_APPENDED = 7

            /** (process, seat, preCards, curCards, removed, cardPlayingParam, swapCardParam) */
            const val MSG_SEAT_CARDS_REMOVED = 8

            /** (process, seat, preCards, curCards, appended, removed, cardPlayingParam, swapCardParam) */
            const val MSG_SEAT_CARDS_REMOVED_AND_APPENDED = 9

            /** (card, snatchedSeatIndex, beSnatchedSeatIndex)*/
            const val MSG_SEAT_CARDS_SNATCHED = 10

            /**
             * No payload. The handler reads _isSelfEliminated and _outedPlayerEntity at handling
             * time.
             */
            const val MSG_SELF_ELIMINATE_STATE_CHANGED = 12

            /**
             * No payload; it only signals that the process has entered a waiting state.
             */
            const val MSG_GAME_PROCESS_CHANGED_TO_WAITING = 13

            /**
             * No payload; it is posted by the settlement observer set up in onGameProcessChanged.
             */
            const val MSG_SELF_HAND_CARDS_REFRESH = 14
        }

        /**
         * Weak, so queued messages never keep the model alive. Once the model is collected,
         * handleMessage returns without calling anyone.
         */
        private val _modelRef: WeakReference<SharkBiteHandCardsAreaModel>

        init {
            _modelRef = WeakReference<SharkBiteHandCardsAreaModel>(model)
        }

        override fun handleMessage(msg: Message) {
            // When the model is gone, a pooled array in msg.obj is not handed back to _paramsPool;
            // it is simply dropped with the message.
            val model: SharkBiteHandCardsAreaModel = _modelRef.get() ?: return
            val subscriber: HandCardsSubscriber?
            val whatVal: Int = msg.what
            // Each branch fetches _handCardsSubscriber at handling time. A subscriber set between
            // post and delivery receives the event, and a slot cleared in the meantime drops it.
            when (whatVal) {
                MSG_SELF_HAND_CARDS_SELECTABLE_FILTERS_CHANGED -> {
                    subscriber = model._handCardsSubscriber
                    if (subscriber != null) {
                        subscriber.onHandCardsSelectableTypeFiltersChanged(model._selectableCardTypeFilters)
                    }
                }

                MSG_SELF_HAND_CARDS_SYNCED -> {
                    // msg.obj is the array given to s. It may be null when no hand is cached yet,
                    // and it is forwarded as it is.
                    val curHandCards: Array<SharkBiteCard>? = msg.obj as Array<SharkBiteCard>?
                    subscriber = model._handCardsSubscriber
                    if (subscriber != null) {
                        val selfSeat = model._selfSeat
                        // The process, the seat index and the in-seat flag come from the model's
                        // fields at handling time. -1 is passed when _selfSeat is null.
                        subscriber.onSelfHandCardsSynced(
                            model._gameProcess,
                            selfSeat?.seatIndex ?: -1,
                            model._isSelfInSeat,
                            curHandCards
                        )
                    }
                }

                MSG_SELF_HAND_CARDS_APPENDED -> {
                    var msgObj: Any? = msg.obj
                    // Array payloads come from _paramsPool and follow the layout in the constant's
                    // comment. The size check guards the casts: an array of another size is
                    // skipped, but it is still recycled below.
                    if (msgObj is Array<*>) {
                        val paramsArr: Array<Any?> = msgObj as Array<Any?>
                        if (paramsArr.size == 5) {
                            msgObj = paramsArr[0]
                            // Unlike in the SYNCED branch, the process here is the value captured
                            // when the console event arrived.
                            val gameProcess: Int = msgObj as Int
                            msgObj = paramsArr[1]
                            val preCards: Array<SharkBiteCard> = msgObj as Array<SharkBiteCard>
                            msgObj = paramsArr[2]
                            val curCards: Array<SharkBiteCard> = msgObj as Array<SharkBiteCard>
                            msgObj = paramsArr[3]
                            val appendedCards: Array<SharkBiteCard> = msgObj as Array<SharkBiteCard>
                            msgObj = paramsArr[4]
                            val swapCardParam: SwapCardParam? = msgObj as SwapCardParam?
                            subscriber = model._handCardsSubscriber
                            if (subscriber != null) {
                                val selfSeat = model._selfSeat
                                subscriber.onSelfHandCardsAppended(
                                    gameProcess,
                                    selfSeat?.seatIndex ?: -1,
                                    model._isSelfInSeat,
                                    preCards,
                                    curCards,
                                    appendedCards,
                                    swapCardParam
                                )
                            }
                        }
                        // Recycled whether or not a subscriber was present. The subscriber only
                        // receives the values taken out of the array, never paramsArr itself.
                        model._paramsPool.recycle(paramsArr)
                    }
                }

                MSG_SELF_HAND_CARDS_REMOVED -> {
                    var msgObj: Any? = msg.obj
                    if (msgObj is Array<*>) {
                        val paramsArr: Array<Any?> = msgObj as Array<Any?>
                        // Six slots: process, pre, cur, removed, card-playing param and swap
                        // param. This matches provide(6) in the self onHandCardsRemoved callback.
                        if (paramsArr.size == 6) {
                            msgObj = paramsArr[0]
                            val gameProcess: Int = msgObj as Int
                            msgObj = paramsArr[1]
                            val preCards: Array<SharkBiteCard> = msgObj as Array<SharkBiteCard>
                            msgObj = paramsArr[2]
                            val curCards: Array<SharkBiteCard> = msgObj as Array<SharkBiteCard>
                            msgObj = paramsArr[3]
                            val removedCards: Array<SharkBiteCard> = msgObj as Array<SharkBiteCard>
                            msgObj = paramsArr[4]
                            val cardPlayingParam: CardPlayingParam? = msgObj as CardPlayingParam?
                            msgObj = paramsArr[5]
                            val swapCardParam: SwapCardParam? = msgObj as SwapCardParam?
                            subscriber = model._handCardsSubscriber
                            if (subscriber != null) {
                                val selfSeat = model._selfSeat
                                subscriber.onSelfHandCardsRemoved(
                                    gameProcess,
                                    selfSeat?.seatIndex ?: -1,
                                    model._isSelfInSeat,
                                    preCards,
                                    curCards,
                                    removedCards,
                                    cardPlayingParam,
                                    swapCardParam
                                )
                            }
                        }
                        model._paramsPool.recycle(paramsArr)
                    }
                }

                MSG_SELF_HAND_CARDS_REMOVED_AND_APPENDED -> {
                    var msgObj: Any? = msg.obj
                    if (msgObj is Array<*>) {
                        val paramsArr: Array<Any?> = msgObj as Array<Any?>
                        // Seven slots, with appended before removed. This is the same order in
                        // which onHandCardsRemovedAndAppended fills them.
                        if (paramsArr.size == 7) {
                            msgObj = paramsArr[0]
                            val gameProcess: Int = msgObj as Int
                            msgObj = paramsArr[1]
                            val preCards: Array<SharkBiteCard> = msgObj as Array<SharkBiteCard>
                            msgObj = paramsArr[2]
                            val curCards: Array<SharkBiteCard> = msgObj as Array<SharkBiteCard>
                            msgObj = paramsArr[3]
                            val appendedCards: Array<SharkBiteCard> = msgObj as Array<SharkBiteCard>
                            msgObj = paramsArr[4]
                            val removedCards: Array<SharkBiteCard> = msgObj as Array<SharkBiteCard>
                            msgObj = paramsArr[5]
                            val cardPlaying: CardPlayingParam? = msgObj as CardPlayingParam?
                            msgObj = paramsArr[6]
                            val swapCard: SwapCardParam? = msgObj as SwapCardParam?
                            subscriber = model._handCardsSubscriber
                            if (subscriber != null) {
                                val selfSeat = model._selfSeat
                                // The subscriber receives appendedCards before removedCards,
                                // mirroring the slot order.
                                subscriber.onSelfHandCardsRemovedAndAppended(
                                    gameProcess,
                                    selfSeat?.seatIndex ?: -1,
                                    model._isSelfInSeat,
                                    preCards,
                                    curCards,
                                    appendedCards,
                                    removedCards,
                                    cardPlaying,
                                    swapCard
                                )
                            }
                        }
                        model._paramsPool.recycle(paramsArr)
                    }
                }

                // Selection events carry no array. The cached hand and selection are read now, so
                // two quick changes both deliver the latest pair.
                MSG_SELF_SELECTED_CARDS_CHANGED -> {
                    subscriber = model._handCardsSubscriber
                    if (subscriber != null) {
                        subscriber.onSelfSelectedCardsChanged(
                            model._gameProcess,
                            model._selfHandCards,
                            model._selfSelectedCards
                        )
                    }
                }

                MSG_SEAT_CARDS_APPENDED -> {
                    var msgObj: Any? = msg.obj
                    if (msgObj is Array<*>) {
                        val paramsArr: Array<Any?> = msgObj as Array<Any?>
                        // Other-seat payloads add the seat entity at index 1. Every later slot
                        // shifts by one compared with the matching self message.
                        if (paramsArr.size == 6) {
                            msgObj = paramsArr[0]
                            val gameProcess: Int = msgObj as Int
                            msgObj = paramsArr[1]
                            val seat: SharkBiteSeatEntity = msgObj as SharkBiteSeatEntity
                            msgObj = paramsArr[2]
                            val preCards: Array<SharkBiteCard> = msgObj as Array<SharkBiteCard>
                            msgObj = paramsArr[3]
                            val curCards: Array<SharkBiteCard> = msgObj as Array<SharkBiteCard>
                            msgObj = paramsArr[4]
                            val appendedCards: Array<SharkBiteCard> = msgObj as Array<SharkBiteCard>
                            msgObj = paramsArr[5]
                            val swapCardParam: SwapCardParam? = msgObj as SwapCardParam?
                            subscriber = model._handCardsSubscriber
                            if (subscriber != null) {
                                // Only the seat index is passed on; the seat entity itself goes no
                                // further.
                                subscriber.onOtherSeatCardsAppended(
                                    gameProcess,
                                    seat.seatIndex,
                                    preCards,
                                    curCards,
                                    appendedCards,
                                    swapCardParam
                                )
                            }
                        }
                        model._paramsPool.recycle(paramsArr)
                    }
                }

                MSG_SEAT_CARDS_REMOVED -> {
                    var msgObj: Any? = msg.obj
                    if (msgObj is Array<*>) {
                        val paramsArr: Array<Any?> = msgObj as Array<Any?>
                        // Seven slots, with the seat at index 1, matching provide(7) in the others
                        // onHandCardsRemoved.
                        if (paramsArr.size == 7) {
                            msgObj = paramsArr[0]
                            val gameProcess: Int = msgObj as Int
                            msgObj = paramsArr[1]
                            val seat: SharkBiteSeatEntity = msgObj as SharkBiteSeatEntity
                            msgObj = paramsArr[2]
                            val preCards: Array<SharkBiteCard> = msgObj as Array<SharkBiteCard>
                            msgObj = paramsArr[3]
                            val curCards: Array<SharkBiteCard> = msgObj as Array<SharkBiteCard>
                            msgObj = paramsArr[4]
                            val removedCards: Array<SharkBiteCard> = msgObj as Array<SharkBiteCard>
                            msgObj = paramsArr[5]
                            val cardPlayingParam: CardPlayingParam? = msgObj as CardPlayingParam?
                            msgObj = paramsArr[6]
                            val swapCardParam: SwapCardParam? = msgObj as SwapCardParam?
                            subscriber = model._handCardsSubscriber
                            if (subscriber != null) {
                                subscriber.onOtherSeatCardsRemoved(
                                    gameProcess,
                                    seat.seatIndex,
                                    preCards,
                                    curCards,
                                    removedCards,
                                    cardPlayingParam,
                                    swapCardParam
                                )
                            }
                        }
                        model._paramsPool.recycle(paramsArr)
                    }
                }

                MSG_SEAT_CARDS_REMOVED_AND_APPENDED -> {
                    var msgObj: Any? = msg.obj
                    if (msgObj is Array<*>) {
                        val paramsArr: Array<Any?> = msgObj as Array<Any?>
                        // Eight slots, the largest payload: process, seat, pre, cur, appended,
                        // removed, card-playing param and swap param.
                        if (paramsArr.size == 8) {
                            msgObj = paramsArr[0]
                            val gameProcess: Int = msgObj as Int
                            msgObj = paramsArr[1]
                            val seat: SharkBiteSeatEntity = msgObj as SharkBiteSeatEntity
                            msgObj = paramsArr[2]
                            val preCards: Array<SharkBiteCard> = msgObj as Array<SharkBiteCard>
                            msgObj = paramsArr[3]
                            val curCards: Array<SharkBiteCard> = msgObj as Array<SharkBiteCard>
                            msgObj = paramsArr[4]
                            val appendedCards: Array<SharkBiteCard> = msgObj as Array<SharkBiteCard>
                            msgObj = paramsArr[5]
                            val removedCards: Array<SharkBiteCard> = msgObj as Array<SharkBiteCard>
                            msgObj = paramsArr[6]
                            val cardPlayingParam: CardPlayingParam? = msgObj as CardPlayingParam?
                            msgObj = paramsArr[7]
                            val swapCardParam: SwapCardParam? = msgObj as SwapCardParam?
                            subscriber = model._handCardsSubscriber
                            if (subscriber != null) {
                                subscriber.onOtherSeatCardsRemovedAndAppended(
                                    gameProcess,
                                    seat.seatIndex,
                                    preCards,
                                    curCards,
                                    appendedCards,
                                    removedCards,
                                    cardPlayingParam,
                                    swapCardParam
                                )
                            }
                        }
                        model._paramsPool.recycle(paramsArr)
                    }
                }

                MSG_SEAT_CARDS_SNATCHED -> {
                    var msgObj: Any? = msg.obj
                    if (msgObj is Array<*>) {
                        val paramsArr: Array<Any?> = msgObj as Array<Any?>
                        // Three slots: the card, the index of the seat that snatched, and the
                        // index of the seat it was taken from. The indices arrive boxed and are
                        // unboxed by the Int casts.
                        if (paramsArr.size == 3) {
                            msgObj = paramsArr[0]
                            val snatchedCard: SharkBiteCard? = msgObj as SharkBiteCard
                            msgObj = paramsArr[1]
                            val snatchedSeat: Int = msgObj as Int
                            msgObj = paramsArr[2]
                            val beSnatchedSeat: Int = msgObj as Int
                            subscriber = model._handCardsSubscriber
                            if (subscriber != null) {
                                subscriber.onOtherSeatCardSnatched(
                                    snatchedCard!!,
                                    snatchedSeat,
                                    beSnatchedSeat
                                )
                            }
                        }
                        model._paramsPool.recycle(paramsArr)
                    }
                }

                MSG_SELF_ELIMINATE_STATE_CHANGED -> {
                    subscriber = model._handCardsSubscriber
                    if (subscriber != null) {
                        // The outed entity may still be null here if no out-player data has
                        // arrived yet; it is forwarded as it is.
                        subscriber.onSelfEliminateStateChanged(
                            model._isSelfEliminated,
                            model._outedPlayerEntity
                        )
                    }
                }

                MSG_GAME_PROCESS_CHANGED_TO_WAITING -> {
                    subscriber = model._handCardsSubscriber
                    // Safe-call form: when no subscriber is set, the message is consumed with no
                    // effect.
                    subscriber?.onGameProcessChangedToWaiting()
                }

                MSG_SELF_HAND_CARDS_REFRESH -> {
                    subscriber = model._handCardsSubscriber
                    // Asks the subscriber to refresh the visibility of its own cards. It is posted
                    // only from the card settlement observer.
                    subscriber?.onRefreshSelfHandCardVisibility()
                }
            }
        }
    }

    /**
     * Holds the id given to init. The constructor and release both set it to the value from
     * SharkBiteConfig.User.provideInvalidUserId().
     */
    private var _selfUserId: Int = 0

    /**
     * The console passed to init, kept until release.
     */
    private var _console: SharkBiteGameConsole? = null
    /**
     * Each console stream keeps its anonymous subscriber and its Subscription handle in a pair of
     * fields. release unsubscribes the handle and nulls both.
     */
    private var _innerSelfGameDataSubscriber: SharkBiteSelfGameDataSubscriber? = null

    private var _innerSelfGameDataSubscription: Subscription? = null

    private var _innerSelfIdentitySubscriber: SharkBiteSelfIdentitySubscriber? = null

    private var _innerSelfIdentitySubscription: Subscription? = null

    private var _innerGameProcessSubscriber: SharkBiteGameProcessSubscriber? = null

    private var _innerGameProcessSubscription: Subscription? = null

    private var _innerSelfHandCardsSubscriber: SharkBiteSelfHandCardsSubscriber? = null

    private var _innerSelfHandCardsSubscription: Subscription? = null

    /**
     * Also read by the self-hand-cards subscriber. While the player is not seated, it forwards
     * own-hand events here so they go out as seat messages.
     */
    private var _innerOthersHandCardsSubscriber: SharkBiteOthersHandCardsSubscriber? = null

    private var _dyingProcessParamsSubscription: Subscription? = null

    private var _innerOthersHandCardsSubscription: Subscription? = null

    /**
     * Created on first use. Each init gives it a fresh InnerHandler.
     */
    private val _messageSender: MessageSender by lazy { MessageSender() }
    /**
     * Supplies the Object arrays used as message payloads. The posting callbacks call provide(n),
     * and InnerHandler calls recycle after delivery.
     */
    private val _paramsPool: ObjectArrayRecycleMapPool by lazy {
        ObjectArrayRecycleMapPool()
    }

    /**
     * The one UI-facing subscriber. subscribeHandCards replaces it and HandCardsSubscription
     * clears it; release leaves it as it is.
     */
    private var _handCardsSubscriber: HandCardsSubscriber? = null
    /**
     * Set by onReceivedSelfOuted or onSelfObsolescenceChanged, and reset to false by release.
     */
    private var _isSelfEliminated: Boolean = false

    /**
     * Latest outed-player data, forwarded with the eliminate message. release does not reset it.
     */
    private var _outedPlayerEntity: SharkBiteOutedPlayerEntity? = null
    /**
     * Written together with _selfSeat, and only by refreshSelfInSeatState or release.
     */
    private var _isSelfInSeat: Boolean = false

    private var _selfSeat: SharkBiteSeatEntity? = null

    /**
     * The cached own hand, stored by reference. Only refreshSelfHandCards replaces it, and release
     * nulls it.
     */
    private var _selfHandCards: Array<SharkBiteCard>? = null

    /**
     * Set from onSelfSelectedCardsChanged and may be null. release nulls it.
     */
    private var _selfSelectedCards: Array<SharkBiteCard>? = null

    /**
     * Compared element by element before it is replaced. It survives release.
     */
    private var _selectableCardTypeFilters: Array<String>? = null

    /**
     * The last process from onGameProcessChanged, and 0 after release. The old and new values are
     * compared to detect a move into or out of a waiting state.
     */
    @SharkBiteConfig.GameProcess
    private var _gameProcess: Int = 0

    /**
     * The last process param. It is compared with != to decide whether the card settlement
     * subscription must be rebuilt.
     */
    private var _processParam: SharkBiteProcessParam? = null

    /**
     * Exists only while the process is 5 and its param has a playingParam. It is dropped on every
     * param change and on release.
     */
    private var _cardSettlementProcessSubscription: Subscription? = null

    private var _cardSettlementProcessObserver: CardSettlementProcessObserver? = null

    /**
     * The last settlement param the observer saw, compared by reference to skip repeats.
     */
    private var _cardSettlementProcessParam: SharkBiteSettlementProcessParam? = null
    init {
        _selfUserId = SharkBiteConfig.User.provideInvalidUserId()
    }

    override fun init(selfUserId: Int, c: SharkBiteGameConsole) {
        // Calling release first makes init repeatable. A second init closes the previous console's
        // subscriptions and clears the cached hand, seat and process before subscribing again.
        release()
        _selfUserId = selfUserId
        _console = c
        // A new InnerHandler is built on every init. It reaches this model only through its
        // WeakReference.
        _messageSender.initial(InnerHandler(this))
        _innerSelfGameDataSubscription = c.subscribeSelfGameData(object : SharkBiteSelfGameDataSubscriber {
            override fun onSelfOutPlayerDataChanged(outedPlayerEntity: SharkBiteOutedPlayerEntity?) {
                _outedPlayerEntity = outedPlayerEntity
                // Out-player data alone posts nothing unless the player is already eliminated.
                // Otherwise the data waits and goes out with the next eliminate message.
                if (_isSelfEliminated) {
                    _messageSender.sWithoutMultiply(InnerHandler.MSG_SELF_ELIMINATE_STATE_CHANGED)
                }
            }

            override fun onReceivedSelfOuted(outedPlayerEntity: SharkBiteOutedPlayerEntity?) {
                _outedPlayerEntity = outedPlayerEntity
                // Being outed always sets the flag and posts, even when the flag was already true.
                _isSelfEliminated = true

                _messageSender.s(InnerHandler.MSG_SELF_ELIMINATE_STATE_CHANGED)
            }
        }.also {
            _innerSelfGameDataSubscriber = it
        })
        _innerSelfIdentitySubscription =
            c.subscribeSelfIdentityStatus(object : SharkBiteSelfIdentitySubscriber {
                override fun onSelfIdentifyChanged(
                    inSeat: Boolean, seat: SharkBiteSeatEntity?
                ) {
                    // Only stores the seat and the flag; no message is posted. The subscriber sees
                    // the new values with the next message that reads them.
                    refreshSelfInSeatState(inSeat, seat)
                }

                override fun onSelfObsolescenceChanged(isObsoleted: Boolean) {
                    // Posts only when the flag actually changes, unlike onReceivedSelfOuted.
                    if (_isSelfEliminated != isObsoleted) {
                        _isSelfEliminated = isObsoleted

                        _messageSender.sWithoutMultiply(InnerHandler.MSG_SELF_ELIMINATE_STATE_CHANGED)
                    }
                }
            }.also {
                _innerSelfIdentitySubscriber = it
            })
        _innerGameProcessSubscription =
            c.subscribeGameProcess(object : SharkBiteGameProcessSubscriber {
                override fun onGameProcessChanged(isInProcess: Boolean, process: Int, processParam: SharkBiteProcessParam, seat: SharkBiteSeatEntity?) {
                    val beforeGameProcess: Int = _gameProcess
                    _gameProcess = process
                    val beforeIsWaitingProcess: Boolean = SharkBiteConfig.GameProcess.isWaiting(beforeGameProcess)
                    val afterIsWaitingProcess: Boolean = SharkBiteConfig.GameProcess.isWaiting(process)
                    // Only crossing the waiting boundary matters. Going from a non-waiting process
                    // to a waiting one posts WAITING and then SYNCED, the reverse posts only
                    // SYNCED, and moving between two non-waiting processes posts nothing.
                    if (beforeIsWaitingProcess != afterIsWaitingProcess) {
                        if (afterIsWaitingProcess) {
                            _messageSender.s(InnerHandler.MSG_GAME_PROCESS_CHANGED_TO_WAITING)
                        }

                        //刷新手牌的显示
                        _messageSender.s(
                            InnerHandler.MSG_SELF_HAND_CARDS_SYNCED,
                            _selfHandCards
                        )
                    }
                    // != uses equals. While the param stays equal, the current settlement observer
                    // stays attached.
                    if (_processParam != processParam) {
                        _processParam = processParam

                        // The previous settlement subscription is always dropped before a new one
                        // may be made, so at most one observer is attached at any time.
                        _cardSettlementProcessObserver = null
                        _cardSettlementProcessSubscription?.unsubscribe()
                        _cardSettlementProcessSubscription = null
                        // Only process 5 with a non-null playingParam gets a settlement observer.
                        // Every other process also forgets the last settlement param.
                        when (process) {
                            5 -> {
                                val playingParam = processParam.playingParam
                                if (playingParam != null) {
                                    val observer =
                                        object : CardSettlementProcessObserver {
                                            override fun onCardSettlementChanged(
                                                process: Int,
                                                processParams: SharkBiteSettlementProcessParam,
                                                playingSeat: SharkBiteSeatEntity
                                            ) {
                                                // Reference comparison: a new param instance with
                                                // equal content still counts as a change, while the
                                                // same instance delivered again posts nothing.
                                                if (_cardSettlementProcessParam !== processParams) {
                                                    _cardSettlementProcessParam =
                                                        processParams

                                                    // Only a settlementProcess of 1 posts the refresh.
                                                    // Other values just update the stored param.
                                                    if (processParams.settlementProcess == 1) {
                                                        _messageSender.s(InnerHandler.MSG_SELF_HAND_CARDS_REFRESH)
                                                    }
                                                }
                                            }
                                        }

                                    _cardSettlementProcessSubscription =
                                        playingParam.settlementProcessObservable.subscribeCardSettlementProcess(
                                            observer
                                        )
                                    _cardSettlementProcessObserver = observer
                                }
                            }

                            else -> {
                                _cardSettlementProcessSubscription?.unsubscribe()
                                _cardSettlementProcessSubscription = null
                                // Clearing the last settlement param means the next observer
                                // treats its first param as new.
                                _cardSettlementProcessParam = null
                            }
                        }

                    }
                }
            }.also {
                _innerGameProcessSubscriber = it
            })
        _innerSelfHandCardsSubscription =
            c.subscribeSelfHandCards(object : SharkBiteSelfHandCardsSubscriber {
                override fun onHandCardsSelectableTypeFiltersChanged(selectableCardTypeFilters: Array<String>?) {
                    // Arrays.equals treats two nulls as equal and compares elements in order with
                    // equals. An unchanged list posts nothing.
                    if (!Arrays.equals(
                            _selectableCardTypeFilters,
                            selectableCardTypeFilters
                        )
                    ) {
                        _selectableCardTypeFilters = selectableCardTypeFilters
                        _messageSender.sWithoutMultiply(InnerHandler.MSG_SELF_HAND_CARDS_SELECTABLE_FILTERS_CHANGED)
                    }
                }

                override fun onHandCardsSynced(
                    process: Int, curCards: Array<SharkBiteCard>
                ) {
                    // Notifies only while the player is seated. When not in seat, the cache still
                    // follows curCards but no SYNCED message is posted.
                    refreshSelfHandCards(curCards, _isSelfInSeat)
                }

                override fun onHandCardsAppended(
                    @SharkBiteConfig.GameProcess process: Int,
                    isInSeat: Boolean,
                    seat: SharkBiteSeatEntity,
                    preCards: Array<SharkBiteCard>,
                    curCards: Array<SharkBiteCard>,
                    appendedCards: Array<SharkBiteCard>,
                    swapCardParam: SwapCardParam?
                ) {
                    // Seat state is stored before the hand is touched, so a later SYNCED message
                    // reports the seat from this event.
                    refreshSelfInSeatState(isInSeat, seat)
                    if (isInSeat) {
                        // Example: the cache is [A,B], preCards is [A,C] and curCards is [A,C,D].
                        // The first call finds C differs from B, caches preCards and posts SYNCED
                        // with [A,C]. The second sees size 3 against 2 and caches curCards
                        // silently. APPENDED then follows. If the cache already matched preCards,
                        // only APPENDED is posted.
                        refreshSelfHandCards(preCards, true)
                        refreshSelfHandCards(curCards, false)
                        // Slot layout matches the comment on MSG_SELF_HAND_CARDS_APPENDED and the
                        // size-5 check in the handler.
                        val paramsArr: Array<Any?> =
                            _paramsPool.provide(5)
                        paramsArr[0] = process
                        paramsArr[1] = preCards
                        paramsArr[2] = curCards
                        paramsArr[3] = appendedCards
                        paramsArr[4] = swapCardParam
                        _messageSender.s(
                            InnerHandler.Companion.MSG_SELF_HAND_CARDS_APPENDED,
                            paramsArr
                        )
                    } else {
                        // When not seated, the cache follows curCards silently. The others
                        // subscriber repackages the event as MSG_SEAT_CARDS_APPENDED, with the
                        // seat at index 1.
                        refreshSelfHandCards(curCards, false)
                        // This field is null before init creates the others subscriber and after
                        // release. In those cases the event is not forwarded.
                        if (_innerOthersHandCardsSubscriber != null) {
                            _innerOthersHandCardsSubscriber!!.onHandCardsAppended(
                                process,
                                seat,
                                preCards,
                                curCards,
                                appendedCards,
                                swapCardParam
                            )
                        }
                    }
                }

                override fun onHandCardsRemoved(
                    @SharkBiteConfig.GameProcess process: Int,
                    isInSeat: Boolean,
                    seat: SharkBiteSeatEntity,
                    preCards: Array<SharkBiteCard>,
                    curCards: Array<SharkBiteCard>,
                    removedCards: Array<SharkBiteCard>,
                    cardPlaying: CardPlayingParam?,
                    swapCardParam: SwapCardParam?
                ) {
                    refreshSelfInSeatState(isInSeat, seat)

                    if (isInSeat) {
                        // Same pre-then-cur order as in onHandCardsAppended, so any SYNCED for
                        // preCards is queued ahead of REMOVED.
                        refreshSelfHandCards(preCards, true)
                        refreshSelfHandCards(curCards, false)
                        // Six slots, checked by the size-6 test in the MSG_SELF_HAND_CARDS_REMOVED
                        // branch.
                        val paramsArr: Array<Any?> =
                            _paramsPool.provide(6)
                        paramsArr[0] = process
                        paramsArr[1] = preCards
                        paramsArr[2] = curCards
                        paramsArr[3] = removedCards
                        paramsArr[4] = cardPlaying
                        paramsArr[5] = swapCardParam
                        _messageSender.s(
                            InnerHandler.Companion.MSG_SELF_HAND_CARDS_REMOVED,
                            paramsArr
                        )
                    } else {
                        refreshSelfHandCards(curCards, false)
                        if (_innerOthersHandCardsSubscriber != null) {
                            _innerOthersHandCardsSubscriber!!.onHandCardsRemoved(
                                process,
                                seat,
                                preCards,
                                curCards,
                                removedCards,
                                cardPlaying,
                                swapCardParam
                            )
                        }
                    }
                }

                override fun onHandCardsRemovedAndAppended(
                    process: Int,
                    isInSeat: Boolean,
                    seat: SharkBiteSeatEntity,
                    preCards: Array<SharkBiteCard>,
                    curCards: Array<SharkBiteCard>,
                    appendedCards: Array<SharkBiteCard>,
                    removedCards: Array<SharkBiteCard>,
                    cardPlaying: CardPlayingParam?,
                    swapCardParam: SwapCardParam?
                ) {
                    refreshSelfInSeatState(isInSeat, seat)
                    if (isInSeat) {
                        // Same pre-then-cur order again. A stale cache is first synced to
                        // preCards, then the combined delta follows.
                        refreshSelfHandCards(preCards, true)
                        refreshSelfHandCards(curCards, false)
                        // Seven slots, with appended placed before removed.
                        val paramsArr: Array<Any?> =
                            _paramsPool.provide(7)
                        paramsArr[0] = process
                        paramsArr[1] = preCards
                        paramsArr[2] = curCards
                        paramsArr[3] = appendedCards
                        paramsArr[4] = removedCards
                        paramsArr[5] = cardPlaying
                        paramsArr[6] = swapCardParam
                        _messageSender.s(
                            InnerHandler.Companion.MSG_SELF_HAND_CARDS_REMOVED_AND_APPENDED,
                            paramsArr
                        )
                    } else {
                        refreshSelfHandCards(curCards, false)
                        if (_innerOthersHandCardsSubscriber != null) {
                            _innerOthersHandCardsSubscriber!!.onHandCardsRemovedAndAppended(
                                process,
                                seat,
                                preCards,
                                curCards,
                                appendedCards,
                                removedCards,
                                cardPlaying,
                                swapCardParam
                            )
                        }
                    }
                }

                override fun onSelfSelectedCardsChanged(
                    process: Int,
                    processParams: SharkBiteProcessParam,
                    handCards: Array<SharkBiteCard>,
                    selectedCards: Array<SharkBiteCard>?,
                    selectedSeat: SharkBiteSeatEntity?
                ) {
                    // notify is true here. If the hand changed, SYNCED is queued before SELECTED,
                    // so the subscriber gets the new hand before the selection that refers to it.
                    refreshSelfHandCards(handCards, true)
                    // The selection is stored after the hand, so the SELECTED handler reads both
                    // updated values.
                    _selfSelectedCards = selectedCards
                    _messageSender.sWithoutMultiply(InnerHandler.Companion.MSG_SELF_SELECTED_CARDS_CHANGED)
                }
            }.also {
                _innerSelfHandCardsSubscriber = it
            })
        _innerOthersHandCardsSubscription =
            c.subscribeOthersHandCards(object : SharkBiteOthersHandCardsSubscriber {
                // Another seat's full sync is ignored. Only its deltas and snatches reach the
                // subscriber.
                override fun onHandCardsSynced(
                    process: Int,
                    seat: SharkBiteSeatEntity,
                    curCards: Array<SharkBiteCard>
                ) {
                }

                override fun onHandCardsAppended(
                    @SharkBiteConfig.GameProcess process: Int,
                    seat: SharkBiteSeatEntity,
                    preCards: Array<SharkBiteCard>,
                    curCards: Array<SharkBiteCard>,
                    appendedCards: Array<SharkBiteCard>,
                    swapCardParam: SwapCardParam?
                ) {
                    // Each delta gets its own pooled array, which InnerHandler recycles after
                    // delivery. The seat sits at index 1, matching the handler's size-6 check.
                    val paramsArr: Array<Any?> = _paramsPool.provide(6)
                    paramsArr[0] = process
                    paramsArr[1] = seat
                    paramsArr[2] = preCards
                    paramsArr[3] = curCards
                    paramsArr[4] = appendedCards
                    paramsArr[5] = swapCardParam
                    _messageSender.s(InnerHandler.MSG_SEAT_CARDS_APPENDED, paramsArr)
                }

                override fun onHandCardsRemoved(
                    @SharkBiteConfig.GameProcess process: Int,
                    seat: SharkBiteSeatEntity,
                    preCards: Array<SharkBiteCard>,
                    curCards: Array<SharkBiteCard>,
                    removedCards: Array<SharkBiteCard>,
                    cardPlaying: CardPlayingParam?,
                    swapCardParam: SwapCardParam?
                ) {
                    // Seven slots: the seat at index 1, then pre, cur, removed, card-playing param
                    // and swap param.
                    val paramsArr: Array<Any?> = _paramsPool.provide(7)
                    paramsArr[0] = process
                    paramsArr[1] = seat
                    paramsArr[2] = preCards
                    paramsArr[3] = curCards
                    paramsArr[4] = removedCards
                    paramsArr[5] = cardPlaying
                    paramsArr[6] = swapCardParam
                    _messageSender.s(InnerHandler.MSG_SEAT_CARDS_REMOVED, paramsArr)
                }

                override fun onHandCardsRemovedAndAppended(
                    @SharkBiteConfig.GameProcess process: Int,
                    seat: SharkBiteSeatEntity,
                    preCards: Array<SharkBiteCard>,
                    curCards: Array<SharkBiteCard>,
                    appendedCards: Array<SharkBiteCard>,
                    removedCards: Array<SharkBiteCard>,
                    cardPlaying: CardPlayingParam?,
                    swapCard: SwapCardParam?
                ) {
                    // Eight slots, filled in the order the MSG_SEAT_CARDS_REMOVED_AND_APPENDED
                    // branch reads them.
                    val paramsArr: Array<Any?> = _paramsPool.provide(8)
                    paramsArr[0] = process
                    paramsArr[1] = seat
                    paramsArr[2] = preCards
                    paramsArr[3] = curCards
                    paramsArr[4] = appendedCards
                    paramsArr[5] = removedCards
                    paramsArr[6] = cardPlaying
                    paramsArr[7] = swapCard
                    _messageSender.s(
                        InnerHandler.MSG_SEAT_CARDS_REMOVED_AND_APPENDED,
                        paramsArr
                    )
                }

                override fun onHandCardsSnatched(
                    card: SharkBiteCard,
                    snatchedSeatIndex: Int,
                    beSnatchedSeatIndex: Int
                ) {
                    // The boxed seat indices go into slots 1 and 2, and the handler casts them
                    // back to Int.
                    val paramsArr: Array<Any?> = _paramsPool.provide(3)
                    paramsArr[0] = card
                    paramsArr[1] = snatchedSeatIndex
                    paramsArr[2] = beSnatchedSeatIndex
                    _messageSender.s(InnerHandler.MSG_SEAT_CARDS_SNATCHED, paramsArr)
                }
            }.also {
                _innerOthersHandCardsSubscriber = it
            })
    }

    /**
     * Closes every console subscription, drops the settlement observer, releases the sender and
     * resets the hand, selection, seat, process and flags. _handCardsSubscriber,
     * _selectableCardTypeFilters and _outedPlayerEntity are not reset.
     */
    override fun release() {
        _selfUserId = SharkBiteConfig.User.provideInvalidUserId()
        _console = null
        _dyingProcessParamsSubscription?.unsubscribe()
        _dyingProcessParamsSubscription = null
        _innerSelfIdentitySubscription?.unsubscribe()
        _innerSelfIdentitySubscription = null
        _innerSelfGameDataSubscription?.unsubscribe()
        _innerSelfGameDataSubscription = null
        _innerSelfGameDataSubscriber = null
        _innerGameProcessSubscriber = null
        _innerGameProcessSubscription?.unsubscribe()
        _innerGameProcessSubscription = null
        _innerGameProcessSubscriber = null
        _innerSelfHandCardsSubscription?.unsubscribe()
        _innerSelfHandCardsSubscription = null
        _innerSelfHandCardsSubscriber = null
        _innerOthersHandCardsSubscription?.unsubscribe()
        _innerOthersHandCardsSubscription = null
        _innerOthersHandCardsSubscriber = null
        _cardSettlementProcessSubscription?.unsubscribe()
        _cardSettlementProcessSubscription = null
        _cardSettlementProcessParam = null
        _processParam = null
        // Released only after all console subscriptions above have been closed.
        _messageSender.release(true)
        _isSelfInSeat = false
        _isSelfEliminated = false
        _selfSeat = null
        _selfHandCards = null
        _selfSelectedCards = null
        // 0 is also the starting value, so after a re-init the waiting check compares against the
        // same baseline as on first use.
        _gameProcess = 0
    }

    /**
     * Replays the current state to the new subscriber by posting the filters, the cached hand and
     * the elimination state right away. A late subscriber does not wait for the next console
     * event. A null s still posts; the handler then finds no subscriber and drops each message.
     */
    override fun subscribeHandCards(s: HandCardsSubscriber?): Subscription {
        _handCardsSubscriber = s
        _messageSender.sWithoutMultiply(InnerHandler.MSG_SELF_HAND_CARDS_SELECTABLE_FILTERS_CHANGED)
        _messageSender.s(InnerHandler.Companion.MSG_SELF_HAND_CARDS_SYNCED, _selfHandCards)
        _messageSender.sWithoutMultiply(InnerHandler.Companion.MSG_SELF_ELIMINATE_STATE_CHANGED)
        // The returned handle goes stale as soon as another subscriber replaces this one.
        return HandCardsSubscription(this, s)
    }

    override fun provideSelfHandCards(): Array<SharkBiteCard>? {
        // Returns the cached array itself, not a copy. Writing into it changes the model's cache.
        return _selfHandCards
    }

    override fun provideSelfSelectedCards(): Array<SharkBiteCard>? {
        // Returns the stored selection array, or null when none has been set since init or
        // release.
        return _selfSelectedCards
    }

    // Replaces the cached hand when it differs by card ids; optionally notifies the subscriber.
    private fun refreshSelfHandCards(
        handCards: Array<SharkBiteCard>?, notify: Boolean
    ) {
        // Example: a cache of [A,B] and handCards of [B,A] differ at index 0, so the reordered
        // array replaces the cache. A new array with ids [A,B] counts as equal, and the old
        // instance is kept.
        var needRefresh: Boolean = false
        val srcCards: Array<SharkBiteCard>? = _selfHandCards
        if (srcCards == null || handCards == null) {
            // Both null means no change. Exactly one null always replaces the cache, including
            // replacing a hand with null.
            if (srcCards == null && handCards == null) {
            } else {
                needRefresh = true
                _selfHandCards = handCards
            }
        } else if (srcCards.size != handCards.size) {
            needRefresh = true
            _selfHandCards = handCards
        } else {
            // The sizes are equal here, so indexing handCards with srcIndex stays in range.
            for (srcIndex in srcCards.indices) {
                if (srcCards[srcIndex].id() != handCards[srcIndex].id()) {
                    _selfHandCards = handCards
                    needRefresh = true
                    break
                }
            }
        }
        if (needRefresh && notify) {
            // The posted array is handCards, which is now also the cache.
            _messageSender.s(
                InnerHandler.Companion.MSG_SELF_HAND_CARDS_SYNCED,
                handCards
            )
        }
    }

    private fun refreshSelfInSeatState(
        isInSeat: Boolean, seat: SharkBiteSeatEntity?
    ) {
        // Only records the seat and the flag; none of its callers post a message. The change
        // reaches the subscriber with the next message that reads these fields.
        _selfSeat = seat
        _isSelfInSeat = isInSeat
    }
}
