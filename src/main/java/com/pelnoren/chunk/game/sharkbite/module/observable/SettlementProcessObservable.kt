/*
 * Holds the current card-settlement step and its direction for one playing seat, and passes
 * changes to three observer queues: step changes, step countdowns and direction changes. Callers
 * call init first, then feed steps through updateProcess, which checks each step, stores it with
 * its start and end times, and notifies observers. Each subscribe call replays the stored state to
 * the new observer before queueing it. For a timed step, the play id, pipeline id and step code
 * are handed to messageSender under MSG_PROCESS_TIME_COUNTDOWN. InnerHandler turns those messages
 * into processTimeCountdownUpdated, which sends out the remaining time again and re-arms itself
 * until time runs out or the step changes.
 */
package com.pelnoren.chunk.game.sharkbite.module.observable

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.entity.process.settlement.SharkBiteSettlementProcessParam

import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue

/**
 * 结算流程通知 类
 */
class SettlementProcessObservable {
    /**
     * Lazy, so it is created on first use by init, release or a countdown tick.
     */
    private val messageSender by lazy {
        MessageSender()
    }
    /**
     * Last known direction: set by init, changed by updateProcess only when the param differs, set
     * always by updateDirection, and replayed to each new direction subscriber.
     */
    @SharkBiteConfig.Direction
    private var direction = 0

    /**
     * Comes from init and is passed to every step and countdown callback; while it is null,
     * updateProcess and ticks return early and no step is replayed.
     */
    private var gameProcessPlayingSeat: SharkBiteSeatEntity? = null

    /**
     * Reads the stored params, so it changes only when init resets them or updateProcess accepts a
     * new param.
     */
    @SharkBiteConfig.SettlementProcess
    val curProcess: Int
        get() = curCardSettlementProcessParams.settlementProcess

    /**
     * Ticks compare their play id, pipeline id and step code against this, so replacing it ends
     * the previous tick chain.
     */
    private var curCardSettlementProcessParams = SharkBiteSettlementProcessParam()
    val curProcessParams: SharkBiteSettlementProcessParam
        get() = curCardSettlementProcessParams

    /**
     * Both are -1 after init and for untimed steps; only values above zero produce a countdown.
     */
    private var curCardSettlementProcessStartTimeMillis: Long = -1
    private var curCardSettlementProcessFinishTimeMillis: Long = -1

    /**
     * LinkedBlockingQueue keeps subscription order, and its iterator does not throw when an
     * observer unsubscribes during forEach. It allows duplicates, so an observer subscribed twice
     * is called twice.
     */
    private val cardSettlementProcessObservers by lazy {
        LinkedBlockingQueue<CardSettlementProcessObserver>()
    }

    /**
     * Must run before updateProcess has any effect, because it supplies the seat. It resets the
     * step and times without notifying anyone, direction observers included.
     */
    fun init(looper: Looper?, playingSeat: SharkBiteSeatEntity, @SharkBiteConfig.Direction direction: Int = 0) {
        messageSender.initial(
            InnerHandler(
                looper,
                this
            )
        )
        this.direction = direction

        this.gameProcessPlayingSeat = playingSeat
        this.curCardSettlementProcessParams = SharkBiteSettlementProcessParam(direction = direction)
        this.curCardSettlementProcessStartTimeMillis = -1
        this.curCardSettlementProcessFinishTimeMillis = -1
    }

    /**
     * Clears the step and countdown queues, so their Subscription objects then report themselves
     * as unsubscribed.
     */
    fun release() {
        messageSender.release(true)

        this.cardSettlementProcessObservers.clear()
        this.cardSettlementProcessTimeCountdownObservers.clear()
    }

    interface CardSettlementProcessObserver {
        fun onCardSettlementChanged(
            @SharkBiteConfig.SettlementProcess process: Int,
            processParams: SharkBiteSettlementProcessParam,
            playingSeat: SharkBiteSeatEntity
        )
    }

    /**
     * Keeps no flag of its own; its state is whether the observer is still in the queue.
     */
    private class CardSettlementProcessSubscription(
        o: SettlementProcessObservable,
        s: CardSettlementProcessObserver
    ) : SubscriptionImpl<SettlementProcessObservable, CardSettlementProcessObserver>(o, s) {
        /**
         * True once the observer has left the queue; after a duplicate subscribe it stays false
         * until every copy is removed.
         */
        override fun isUnsubscribed(
            observer: SettlementProcessObservable,
            subscriber: CardSettlementProcessObserver
        ): Boolean =
            !observer.cardSettlementProcessObservers.contains(subscriber)

        /**
         * remove drops only one occurrence, so each subscribe call needs its own unsubscribe.
         */
        override fun unsubscribe(
            observer: SettlementProcessObservable,
            subscriber: CardSettlementProcessObserver
        ) {
            observer.cardSettlementProcessObservers.remove(subscriber)
        }
    }

    /**
     * Replays before offer, so the new observer sees the current step first and gets it once;
     * nothing is replayed while the code is 0 or before init.
     */
    fun subscribeCardSettlementProcess(observer: CardSettlementProcessObserver): Subscription {
        val curCardSettlementProcessParams = this.curCardSettlementProcessParams
        val gameProcessPlayingSeat = this.gameProcessPlayingSeat
        if (curCardSettlementProcessParams.settlementProcess != 0
            && gameProcessPlayingSeat != null
        ) {
            observer.onCardSettlementChanged(
                curCardSettlementProcessParams.settlementProcess,
                curCardSettlementProcessParams,
                gameProcessPlayingSeat
            )
        }

        cardSettlementProcessObservers.offer(observer)
        return CardSettlementProcessSubscription(
            this,
            observer
        )
    }


    interface CardSettlementProcessTimeCountdownObserver {
        fun onCardSettlementTimeCountdownChanged(
            @SharkBiteConfig.SettlementProcess process: Int,
            processParams: SharkBiteSettlementProcessParam,
            playingSeat: SharkBiteSeatEntity,
            remainTimeMillis: Long,
            maxTimeMillis: Long
        )
    }

    /**
     * Same membership-based subscription, applied to the countdown queue.
     */
    private class CardSettlementProcessTimeCountdownSubscription(
        o: SettlementProcessObservable,
        s: CardSettlementProcessTimeCountdownObserver
    ) : SubscriptionImpl<SettlementProcessObservable, CardSettlementProcessTimeCountdownObserver>(o, s) {
        override fun isUnsubscribed(
            observer: SettlementProcessObservable,
            subscriber: CardSettlementProcessTimeCountdownObserver
        ): Boolean =
            !observer.cardSettlementProcessTimeCountdownObservers.contains(subscriber)

        override fun unsubscribe(
            observer: SettlementProcessObservable,
            subscriber: CardSettlementProcessTimeCountdownObserver
        ) {
            observer.cardSettlementProcessTimeCountdownObservers.remove(subscriber)
        }
    }

    /**
     * Lets a countdown observer learn, at subscribe time, that no step is stored yet; plain
     * observers get no call in that case.
     */
    interface CardSettlementProcessTimeCountdownObserverWithNotInitialed : CardSettlementProcessTimeCountdownObserver {
        fun onCardSettlementTimeCountdownNotInitialed()
    }

    private val cardSettlementProcessTimeCountdownObservers by lazy {
        LinkedBlockingQueue<CardSettlementProcessTimeCountdownObserver>()
    }

    /**
     * Replays only when a step is stored and both its times are above zero. An observer
     * subscribing during an untimed step therefore gets nothing until the next timed step.
     */
    fun subscribeCardSettlementProcessTimeCountdown(observer: CardSettlementProcessTimeCountdownObserver): Subscription {
        val curCardSettlementProcessParams = this.curCardSettlementProcessParams
        val curCardSettlementProcessStartTimeMillis = this.curCardSettlementProcessStartTimeMillis
        val curCardSettlementProcessFinishTimeMillis = this.curCardSettlementProcessFinishTimeMillis
        val gameProcessPlayingSeat = this.gameProcessPlayingSeat
        if (curCardSettlementProcessParams.settlementProcess == 0) {
            (observer as? CardSettlementProcessTimeCountdownObserverWithNotInitialed)?.onCardSettlementTimeCountdownNotInitialed()
        } else {
            if (gameProcessPlayingSeat != null
                && curCardSettlementProcessStartTimeMillis > 0
                && curCardSettlementProcessFinishTimeMillis > 0
            ) {
                // With start 10_000, end 25_000 and clock 20_000, remaining is 5_000 and max is
                // 15_000; a clock past the end gives 0, not a negative value.
                val remainTimeMillis =
                    (curCardSettlementProcessFinishTimeMillis - SharkBiteConfig.Time.provideCurrentTimeMillis())
                        .coerceAtLeast(0)
                val maxTimeMillis =
                    (curCardSettlementProcessFinishTimeMillis - curCardSettlementProcessStartTimeMillis).coerceAtLeast(0)
                observer.onCardSettlementTimeCountdownChanged(
                    curCardSettlementProcessParams.settlementProcess,
                    curCardSettlementProcessParams,
                    gameProcessPlayingSeat,
                    remainTimeMillis,
                    maxTimeMillis
                )
            }
        }

        cardSettlementProcessTimeCountdownObservers.offer(observer)
        return CardSettlementProcessTimeCountdownSubscription(
            this,
            observer
        )
    }

    interface CardSettlementProcessDirectionObserver {
        fun onCardSettlementProcessDirectionChanged(@SharkBiteConfig.Direction direction: Int)
    }

    /**
     * Membership-based subscription over the direction queue.
     */
    private class CardSettlementProcessDirectionSubscription(
        o: SettlementProcessObservable,
        s: CardSettlementProcessDirectionObserver
    ) : SubscriptionImpl<SettlementProcessObservable, CardSettlementProcessDirectionObserver>(o, s) {
        override fun isUnsubscribed(
            observer: SettlementProcessObservable,
            subscriber: CardSettlementProcessDirectionObserver
        ): Boolean =
            !observer.cardSettlementProcessDirectionObservers.contains(subscriber)

        override fun unsubscribe(
            observer: SettlementProcessObservable,
            subscriber: CardSettlementProcessDirectionObserver
        ) {
            observer.cardSettlementProcessDirectionObservers.remove(subscriber)
        }
    }

    private val cardSettlementProcessDirectionObservers by lazy {
        LinkedBlockingQueue<CardSettlementProcessDirectionObserver>()
    }

    /**
     * Always replays, since direction holds a value from construction on.
     */
    fun subscribeCardSettlementProcessDirection(observer: CardSettlementProcessDirectionObserver): Subscription {
        observer.onCardSettlementProcessDirectionChanged(this.direction)
        cardSettlementProcessDirectionObservers.offer(observer)
        return CardSettlementProcessDirectionSubscription(
            this,
            observer
        )
    }

    /**
     * Throws IllegalStateException, before any state changes, for an unknown code or for a timed
     * code whose param is null. The direction check at the end runs even when the step itself is
     * not accepted.
     */
    fun updateProcess(processParams: SharkBiteSettlementProcessParam) {
        // Before init nothing is stored or notified, and direction is not updated either.
        val gameProcessPlayingSeat = this.gameProcessPlayingSeat ?: return

        // processes that carry no start/end time are applied without a countdown
        var isUntimedProcess = false
        // -1 stays in place for untimed codes and fails the check for values above zero, so
        // untimed steps never arm a tick.
        var processStartTimeMillis: Long = -1
        var processFinishTimeMillis: Long = -1
        // Each timed code reads start and end from its own param, converted with toLong: 1 from
        // waitingPlayOrExtractToothParam, 3 from diagnosticToothParam, 5 from snatchCardParam, 6
        // from snatchResultParam, 9 from waitingEscapeParam.
        when (processParams.settlementProcess) {
            1 -> {
                val param = processParams.waitingPlayOrExtractToothParam ?: throw IllegalStateException(
                    "SettlementProcess : ${processParams.settlementProcess} with null param"
                )
                processStartTimeMillis = param.startTime.toLong()
                processFinishTimeMillis = param.endTime.toLong()
            }
            2, 4, 7, 8, 10 -> {
                isUntimedProcess = true
            }
            3 -> {
                val param = processParams.diagnosticToothParam ?: throw IllegalStateException(
                    "SettlementProcess : ${processParams.settlementProcess} with null param"
                )
                processStartTimeMillis = param.startTime.toLong()
                processFinishTimeMillis = param.endTime.toLong()
            }
            5 -> {
                val param = processParams.snatchCardParam ?: throw IllegalStateException(
                    "SettlementProcess : ${processParams.settlementProcess} with null param"
                )
                processStartTimeMillis = param.startTime.toLong()
                processFinishTimeMillis = param.endTime.toLong()
            }
            6 -> {
                val param = processParams.snatchResultParam ?: throw IllegalStateException(
                    "SettlementProcess : ${processParams.settlementProcess} with null param"
                )
                processStartTimeMillis = param.startTime.toLong()
                processFinishTimeMillis = param.endTime.toLong()
            }
            9 -> {
                val param = processParams.waitingEscapeParam ?: throw IllegalStateException(
                    "SettlementProcess : ${processParams.settlementProcess} with null param"
                )
                processStartTimeMillis = param.startTime.toLong()
                processFinishTimeMillis = param.endTime.toLong()
            }
            else -> {
                // Code 0 also lands here, so updateProcess can never store the state that triggers
                // onCardSettlementTimeCountdownNotInitialed.
                throw IllegalStateException(
                    "unknown SettlementProcess : ${processParams.settlementProcess}"
                )
            }
        }
        // A timed step with a start or end that is not above zero is dropped entirely. So is a
        // param equal to the stored one, which keeps a repeated push from re-notifying observers.
        if ((isUntimedProcess
                    || (processStartTimeMillis > 0 && processFinishTimeMillis > 0))
            && this.curCardSettlementProcessParams != processParams
        ) {
            this.curCardSettlementProcessParams = processParams
            this.curCardSettlementProcessStartTimeMillis = processStartTimeMillis
            this.curCardSettlementProcessFinishTimeMillis = processFinishTimeMillis
            // The new params are stored before this loop, so step observers can read them through
            // curProcessParams.
            this.cardSettlementProcessObservers.forEach {
                it.onCardSettlementChanged(
                    processParams.settlementProcess,
                    processParams,
                    gameProcessPlayingSeat
                )
            }

            // For untimed steps both times are -1, so remaining is coerced from a negative value
            // to 0 and max is 0; countdown observers still receive this 0/0 call.
            val remainTimeMillis = (processFinishTimeMillis - SharkBiteConfig.Time.provideCurrentTimeMillis())
                .coerceAtLeast(0)
            val maxTimeMillis = (processFinishTimeMillis - processStartTimeMillis).coerceAtLeast(0)

            // The seat carried in the param, if any, gets the same countdown; it is separate from
            // the seat given to init.
            processParams.currentPlayingSeat?.updatePlayingCountdown(remainTimeMillis, maxTimeMillis)

            this.cardSettlementProcessTimeCountdownObservers.forEach {
                it.onCardSettlementTimeCountdownChanged(
                    processParams.settlementProcess,
                    processParams,
                    gameProcessPlayingSeat,
                    remainTimeMillis,
                    maxTimeMillis
                )
            }

            // A step that has already ended arms no tick.
            if (remainTimeMillis > 0) {
                // With 5_000 ms left the delay is 300; with 120 ms left it is 120.
                val delayMillis: Long = remainTimeMillis.coerceAtMost(300)
                messageSender.sd(
                    InnerHandler.MSG_PROCESS_TIME_COUNTDOWN,
                    processParams.playId,
                    processParams.pipelineId,
                    processParams.settlementProcess,
                    delayMillis
                )
            }
        }

        // Direction follows the param even when the step was rejected above, and observers hear
        // only real changes.
        if (processParams.direction != direction) {
            direction = processParams.direction
            cardSettlementProcessDirectionObservers.forEach {
                it.onCardSettlementProcessDirectionChanged(direction)
            }
        }
    }

    /**
     * Notifies even when the value is unchanged.
     */
    fun updateDirection(@SharkBiteConfig.Direction direction: Int) {
        this.direction = direction
        cardSettlementProcessDirectionObservers.forEach {
            it.onCardSettlementProcessDirectionChanged(this.direction)
        }
    }

    /**
     * Recomputes the remaining time from the stored end time on every tick instead of subtracting
     * the interval, so a late tick does not add drift.
     */
    private fun processTimeCountdownUpdated(
        playId: String,
        pipelineId: Int,
        @SharkBiteConfig.SettlementProcess settlementProcess: Int
    ) {

        val gameProcessPlayingSeat = this.gameProcessPlayingSeat ?: return
        val curCardSettlementProcessParams =  this.curCardSettlementProcessParams
        // A mismatch means a newer step has replaced the one this tick was armed for, so the chain
        // ends without notifying.
        if (settlementProcess != curCardSettlementProcessParams.settlementProcess
            || playId != curCardSettlementProcessParams.playId
            || pipelineId != curCardSettlementProcessParams.pipelineId
        ) {
            //process changed
            return
        }
        val curCardSettlementProcessStartTimeMillis = this.curCardSettlementProcessStartTimeMillis
        val curCardSettlementProcessFinishTimeMillis = this.curCardSettlementProcessFinishTimeMillis
        // Untimed steps store -1, so a matching tick for them does nothing.
        if (curCardSettlementProcessStartTimeMillis > 0
            && curCardSettlementProcessFinishTimeMillis > 0
        ) {
            val remainTimeMillis = (curCardSettlementProcessFinishTimeMillis - SharkBiteConfig.Time.provideCurrentTimeMillis())
                .coerceAtLeast(0)
            val maxTimeMillis = (curCardSettlementProcessFinishTimeMillis - curCardSettlementProcessStartTimeMillis)
                .coerceAtLeast(0)

            curCardSettlementProcessParams.currentPlayingSeat?.updatePlayingCountdown(remainTimeMillis, maxTimeMillis)

            this.cardSettlementProcessTimeCountdownObservers.forEach {
                it.onCardSettlementTimeCountdownChanged(
                    curCardSettlementProcessParams.settlementProcess,
                    curCardSettlementProcessParams,
                    gameProcessPlayingSeat,
                    remainTimeMillis,
                    maxTimeMillis
                )
            }

            if (remainTimeMillis > 0) {
                // Caps the delay with PROGRESS_TIME_COUNTDOWN_INTERVAL. Once remaining reaches 0
                // no tick is armed, and the final 0 has already been delivered above.
                val delayMillis: Long = remainTimeMillis.coerceAtMost(SharkBiteConfig.Time.PROGRESS_TIME_COUNTDOWN_INTERVAL)
                messageSender.sd(
                    InnerHandler.MSG_PROCESS_TIME_COUNTDOWN,
                    playId,
                    pipelineId,
                    settlementProcess,
                    delayMillis
                )
            }
        }

    }

    /**
     * Falls back to the main looper when looper is null, so ticks and the observer calls they
     * trigger run on that looper's thread.
     */
    private class InnerHandler(
        looper: Looper?,
        observable: SettlementProcessObservable
    ) : Handler(looper ?: Looper.getMainLooper()) {

        /**
         * Held weakly so a pending tick does not keep the observable reachable; once it is
         * collected, ticks are dropped.
         */
        private val observableRef: WeakReference<SettlementProcessObservable> = WeakReference(observable)
        override fun handleMessage(msg: Message) {
            val observable = observableRef.get() ?: return
            // Messages with any other what are ignored.
            when (msg.what) {
                MSG_PROCESS_TIME_COUNTDOWN -> {
                    // obj must be the String play id, with arg1 the pipeline id and arg2 the step
                    // code; any other obj type throws ClassCastException.
                    observable.processTimeCountdownUpdated(
                        msg.obj as String,
                        msg.arg1,
                        msg.arg2
                    )
                }
            }
        }

        companion object {
            const val MSG_PROCESS_TIME_COUNTDOWN = 0x01
        }

    }

}
