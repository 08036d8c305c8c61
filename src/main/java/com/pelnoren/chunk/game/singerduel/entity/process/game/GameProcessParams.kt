/*
 * Holds the parameters that each phase of a singer-duel game process receives: starting,
 * shuffling, turn start, playing, discarding, dying and finishing. Most holders only carry values;
 * the shuffling, discarding and dying holders also keep a LinkedBlockingQueue of subscribers and
 * return a Subscription whose unsubscribe removes that subscriber from the queue. Shuffling
 * forwards seat binder callbacks to subscribers straight away on the calling thread. Discarding
 * and dying instead post a message to a main-looper Handler, so their subscribers are called on
 * the main thread. Those handlers hold their holder only weakly, so a message handled after the
 * holder is collected is dropped.
 */
package com.pelnoren.chunk.game.singerduel.entity.process.game

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.SparseArray

import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameResultDamageStatEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameResultSingStatEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameResultStatCardEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameTeamEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelTurnAnimationEntity
import com.pelnoren.chunk.game.singerduel.module.observable.CardSettlementProcessObservable

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.LinkedBlockingQueue

/**
 * Declares no members of its own and only groups the nested holder classes.
 */
interface GameProcessParams {

    class StartingProcessParams(val animationStartTimeMillis: Long, val animationEndTimeMillis: Long, val seats: SparseArray<SingerDuelSeatEntity>)

    class ShufflingProcessParams(
            val shuffleAvailableSeats: Array<SingerDuelSeatEntity>,
            val selectableCardTypeFilter: IntArray?
    ) {

        /**
         * Iterating a LinkedBlockingQueue is weakly consistent, so a subscriber added or removed
         * during a callback loop does not throw; it may or may not be visited in that pass.
         */
        internal val _shuffleStateSubscribers: LinkedBlockingQueue<ShuffleStateSubscriber> by lazy { LinkedBlockingQueue<ShuffleStateSubscriber>() }

        /**
         * One binder instance is shared by every shuffle-available seat. It turns each seat
         * callback into a call carrying seat.seatIndex and the state, made to every subscriber on
         * whatever thread the seat reports from.
         */
        private val _shuffleStatusBinder: SingerDuelSeatEntity.SingerDuelSeatBinder.ShuffleStatusBinder by lazy {
            object : SingerDuelSeatEntity.SingerDuelSeatBinder.ShuffleStatusBinder {
                override fun onShuffleStateChanged(seat: SingerDuelSeatEntity, @SingerDuelConfig.ShuffleStatus state: Int) {
                    for (it in _shuffleStateSubscribers) {
                        it.onShuffleStateChanged(seat.seatIndex, state)
                    }
                }
            }
        }

        init {
            for (it in shuffleAvailableSeats) {
                // Binding happens at construction, before anyone can subscribe, so state changes
                // reported before the first subscribe reach an empty queue and are lost. The
                // arguments 5 and false are passed to bind as they stand.
                it.bind(5, _shuffleStatusBinder, false)
            }
        }

        /**
         * Subscribing the same subscriber twice queues it twice, so it is called twice per change.
         * One unsubscribe removes only one occurrence, and isUnsubscribed still reports false
         * after it.
         */
        fun subscribeShuffleStateChanged(s: ShuffleStateSubscriber): Subscription {
            _shuffleStateSubscribers.offer(s)
            return ShuffleStateSubscription(this, s)
        }

        private class ShuffleStateSubscription(o: ShufflingProcessParams, s: ShuffleStateSubscriber) : SubscriptionImpl<ShufflingProcessParams, ShuffleStateSubscriber>(o, s) {

            override fun isUnsubscribed(observer: ShufflingProcessParams, subscriber: ShuffleStateSubscriber): Boolean {
                // Checks live queue membership, so a removal made through any path counts as
                // unsubscribed.
                return !observer._shuffleStateSubscribers.contains(subscriber)
            }

            override fun unsubscribe(observer: ShufflingProcessParams, subscriber: ShuffleStateSubscriber) {
                observer._shuffleStateSubscribers.remove(subscriber)
            }

        }

        interface ShuffleStateSubscriber {
            fun onShuffleStateChanged(seatIndex: Int, @SingerDuelConfig.ShuffleStatus result: Int)
        }

    }

    class TurnStartProcessParams(
            val turn: Int,
            val animation: SingerDuelTurnAnimationEntity,
            val startTimeMillis: Long,
            val endTimeMillis: Long
    )

    class PlayingProcessParams(
            val isFirstPlayingProcess: Boolean,
            val playingSeat: SingerDuelSeatEntity,
            val cardSettlementProcessObservable: CardSettlementProcessObservable,
            val animationStartTimeMillis: Long,
            val animationFinishTimeMillis: Long,
            val selectableCardTypeFilter: IntArray?
    )

    class DiscardingProcessParams(
            val discardingSeat: SingerDuelSeatEntity,
            val discardCount: Int,
            val selectableCardTypeFilter: IntArray?
    ) {

        /**
         * Created on the first matching updateDiscardingResult. Every message it sends is handled
         * on the main looper.
         */
        private val _innerHandler: Handler by lazy { InnerMainThreadHandler(this) }

        private val _discardingResultSubscribers: LinkedBlockingQueue<DiscardingResultSubscriber> by lazy { LinkedBlockingQueue<DiscardingResultSubscriber>() }

        /**
         * Set on the caller's thread before the notification is posted, so a reader can see true
         * before subscribers have run. Nothing here resets it.
         */
        var discarded = false

        fun subscribeDiscardingResult(l: DiscardingResultSubscriber): Subscription {
            _discardingResultSubscribers.offer(l)
            return DiscardingResultSubscriptionImpl(this, l)
        }

        /**
         * Results for other seats are ignored. For example, with discardingSeat.seatIndex 2, a
         * call with seatIndex 3 neither sets discarded nor notifies anyone.
         */
        fun updateDiscardingResult(seatIndex: Int, discardedCards: Array<SingerDuelCard>) {
            if (seatIndex == discardingSeat.seatIndex) {
                discarded = true
                // The cards travel as the message object and are delivered later on the main
                // thread, not during this call.
                _innerHandler.sendMessage(Message.obtain(_innerHandler, -1, discardedCards))
            }
        }

        /**
         * Reached only from the handler, so subscribers always run on the main thread.
         */
        private fun innerUpdateDiscardingResult(discardedCards: Array<SingerDuelCard>) {
            for (it in _discardingResultSubscribers) {
                it.onDiscardResult(discardedCards)
            }
        }

        private class DiscardingResultSubscriptionImpl(o: DiscardingProcessParams, s: DiscardingResultSubscriber) : SubscriptionImpl<DiscardingProcessParams, DiscardingResultSubscriber>(o, s) {

            override fun isUnsubscribed(observer: DiscardingProcessParams, subscriber: DiscardingResultSubscriber): Boolean {
                return !observer._discardingResultSubscribers.contains(subscriber)
            }

            override fun unsubscribe(observer: DiscardingProcessParams, subscriber: DiscardingResultSubscriber) {
                observer._discardingResultSubscribers.remove(subscriber)
            }

        }

        private class InnerMainThreadHandler(discarding: DiscardingProcessParams) : Handler(Looper.getMainLooper()) {

            private val _discardingRef: WeakReference<DiscardingProcessParams> = WeakReference<DiscardingProcessParams>(discarding)

            override fun handleMessage(msg: Message) {
                val discarding = _discardingRef.get() ?: return
                // A message whose object is not an Array<SingerDuelCard> is dropped without
                // notifying anyone.
                discarding.innerUpdateDiscardingResult(msg.obj as? Array<SingerDuelCard> ?: return)
            }

        }

        interface DiscardingResultSubscriber {
            fun onDiscardResult(discardedCards: Array<SingerDuelCard>)
        }

    }

    class DyingProcessParams(
            val dyingSeat: SingerDuelSeatEntity,
            healAvailableSeats: Array<SingerDuelSeatEntity>,
            val selectableCardTypeFilter: IntArray?
    ) {

        var healAvailableSeats: Array<SingerDuelSeatEntity> = healAvailableSeats
            /**
             * Changed only through updateHealAvailableSeats.
             */
            private set

        private val _innerMainThreadHandler: Handler by lazy { InnerMainThreadHandler(this) }

        private val _healAvailableSeatChangedSubscribers: LinkedBlockingQueue<HealAvailableSeatChangedSubscriber> by lazy { LinkedBlockingQueue<HealAvailableSeatChangedSubscriber>() }

        /**
         * The current value is delivered at once on the caller's thread before the subscriber is
         * queued. A change posted earlier but not yet handled will reach this subscriber a second
         * time when its message runs.
         */
        fun subscribeHealAvailableSeatChangedListener(s: HealAvailableSeatChangedSubscriber): Subscription {
            s.onHealAvailableSeatChanged(healAvailableSeats)
            _healAvailableSeatChangedSubscribers.offer(s)
            return HealAvailableSeatChangedSubscriptionImpl(this, s)
        }

        fun updateHealAvailableSeats(healAvailableSeats: Array<SingerDuelSeatEntity>) {
            // The comparison is by reference. A new array with the same contents still notifies,
            // but the same array instance mutated in place and passed again does not.
            if (healAvailableSeats !== this.healAvailableSeats) {
                this.healAvailableSeats = healAvailableSeats
                // The message carries no data; the handler reads healAvailableSeats when it runs.
                // Two quick updates therefore send two messages, and both deliver the later array.
                _innerMainThreadHandler.sendEmptyMessage(-1)
            }
        }

        private fun notifyHealAvailableChanged() {
            for (it in _healAvailableSeatChangedSubscribers) {
                it.onHealAvailableSeatChanged(healAvailableSeats)
            }
        }

        private class HealAvailableSeatChangedSubscriptionImpl(o: DyingProcessParams, s: HealAvailableSeatChangedSubscriber) : SubscriptionImpl<DyingProcessParams, HealAvailableSeatChangedSubscriber>(o, s) {

            override fun isUnsubscribed(observer: DyingProcessParams, subscriber: HealAvailableSeatChangedSubscriber): Boolean {
                return !observer._healAvailableSeatChangedSubscribers.contains(subscriber)
            }

            override fun unsubscribe(observer: DyingProcessParams, subscriber: HealAvailableSeatChangedSubscriber) {
                observer._healAvailableSeatChangedSubscribers.remove(subscriber)
            }

        }

        private class InnerMainThreadHandler(dying: DyingProcessParams) : Handler(Looper.getMainLooper()) {

            private val _dyingRef: WeakReference<DyingProcessParams> = WeakReference<DyingProcessParams>(dying)

            override fun handleMessage(msg: Message) {
                // Does nothing if the holder has already been collected.
                _dyingRef.get()?.notifyHealAvailableChanged()
            }

        }

        interface HealAvailableSeatChangedSubscriber {
            fun onHealAvailableSeatChanged(healAvailableSeats: Array<SingerDuelSeatEntity>)
        }

    }

    /**
     * Carries result values only. The stat fields may be null, and this class fills in no
     * defaults.
     */
    class FinishingProcessParams(
            val is1v1: Boolean,
            val winner: String,
            val red: SingerDuelGameTeamEntity,
            val blue: SingerDuelGameTeamEntity,
            val displayFinishTime: Long, val bgId: Int,
            val damageStat: SingerDuelGameResultDamageStatEntity?,
            val singStat: SingerDuelGameResultSingStatEntity?,
            val playcardStat: ArrayList<SingerDuelGameResultStatCardEntity>?,
            val discardStat: ArrayList<SingerDuelGameResultStatCardEntity>?
    )

}
