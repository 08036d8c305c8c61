/*
 * Tracks the current card-settlement stage of a singer duel round and pushes it, with a
 * remaining-time countdown, to two queues of observers. updateProcess takes incoming stage params,
 * reads start and finish times from the stage-specific sub-object, stores them and notifies both
 * queues. It then posts delayed messages to an InnerHandler, whose ticks call
 * processTimeCountdownUpdated to recompute and resend the countdown until it reaches zero.
 * Subscribing replays the stored state to the new observer at once. init must run first, since it
 * binds the handler and sets the playing seat that every notification needs; release calls into
 * the sender and clears both observer queues.
 */
package com.pelnoren.chunk.game.singerduel.module.observable

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.card.SingerDuelCardSettlementProcessParams

import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue

/**
 * 卡牌结算环节
 */
class CardSettlementProcessObservable {

    /**
     * Runs the countdown ticks on the given looper, or on the main looper when none is passed. It
     * holds the observable only weakly, so a pending tick does not keep it alive, and a tick that
     * arrives after it has been collected is dropped.
     */
    private class InnerHandler(looper: Looper?, observable: CardSettlementProcessObservable) : Handler(looper ?: Looper.getMainLooper()) {

        private val _observableRef = WeakReference(observable)

        override fun handleMessage(msg: Message) {
            val observable = _observableRef.get() ?: return
            // The tick reads obj as playId, arg1 as pipelineId and arg2 as the stage.
            // processTimeCountdownUpdated compares these three values with the current params to
            // drop stale ticks.
            if (msg.what == MSG_PROCESS_TIME_COUNTDOWN) {
                observable.processTimeCountdownUpdated(msg.obj as String?, msg.arg1, msg.arg2)
            }
        }

        companion object {
            const val MSG_PROCESS_TIME_COUNTDOWN = 1
        }
    }

    /**
     * Subscription handle for stage observers: it counts as unsubscribed once the observer is no
     * longer in the queue, so a clear by release also marks it unsubscribed. If the same observer
     * was subscribed twice, one unsubscribe removes only one entry and the handle still reports
     * subscribed.
     */
    private class CardSettlementProcessSubscription(o: CardSettlementProcessObservable, s: CardSettlementProcessObserver) : SubscriptionImpl<CardSettlementProcessObservable, CardSettlementProcessObserver>(o, s) {
        override fun isUnsubscribed(observer: CardSettlementProcessObservable, subscriber: CardSettlementProcessObserver): Boolean {
            return !observer._cardSettlementProcessObservers.contains(subscriber)
        }

        override fun unsubscribe(observer: CardSettlementProcessObservable, subscriber: CardSettlementProcessObserver) {
            observer._cardSettlementProcessObservers.remove(subscriber)
        }

    }

    /**
     * Same handle for countdown observers, backed by the countdown queue and with the same
     * duplicate behaviour.
     */
    private class CardSettlementProcessTimeCountdownSubscription(o: CardSettlementProcessObservable, s: CardSettlementProcessTimeCountdownObserver) : SubscriptionImpl<CardSettlementProcessObservable, CardSettlementProcessTimeCountdownObserver>(o, s) {
        override fun isUnsubscribed(observer: CardSettlementProcessObservable, subscriber: CardSettlementProcessTimeCountdownObserver): Boolean {
            return !observer._cardSettlementProcessTimeCountdownObservers.contains(subscriber)
        }

        override fun unsubscribe(observer: CardSettlementProcessObservable, subscriber: CardSettlementProcessTimeCountdownObserver) {
            observer._cardSettlementProcessTimeCountdownObservers.remove(subscriber)
        }

    }

    private val _messageSender by lazy { MessageSender() }

    /**
     * Set by init and null until then; every update, tick and replay returns or skips while it is
     * null.
     */
    private var _gameProcessPlayingSeat: SingerDuelSeatEntity? = null
    private var _gameProcessSelectableCardTypeFilter: IntArray? = null

    /**
     * A cardSettlementProcess of -1 in these params is treated by both subscribe methods as no
     * stage applied yet. Times of -1 fail every greater-than-zero check, so no countdown is
     * computed from them.
     */
    private var _curCardSettlementProcessParams: SingerDuelCardSettlementProcessParams = SingerDuelCardSettlementProcessParams(null, 0, -1)
    private var _curCardSettlementProcessStartTimeMillis: Long = -1L
    private var _curCardSettlementProcessFinishTimeMillis: Long = -1L

    /**
     * Thread-safe queues that keep subscription order; their forEach is weakly consistent, so an
     * observer that unsubscribes inside a callback does not break the loop.
     */
    private val _cardSettlementProcessObservers by lazy { LinkedBlockingQueue<CardSettlementProcessObserver>() }
    private val _cardSettlementProcessTimeCountdownObservers by lazy { LinkedBlockingQueue<CardSettlementProcessTimeCountdownObserver>() }

    @SingerDuelConfig.CardSettlementProcess
    val curProcess: Int
        get() = _curCardSettlementProcessParams.cardSettlementProcess

    val curProcessParams: SingerDuelCardSettlementProcessParams get() {
        return _curCardSettlementProcessParams
    }

    /**
     * Resets all stage state so a reused instance starts as if no stage had been applied, and
     * binds a new handler for ticks to the sender.
     */
    fun init(looper: Looper?, playingSeat: SingerDuelSeatEntity, selectableCardTypeFilter: IntArray?) {
        _messageSender.initial(InnerHandler(looper, this))

        _gameProcessPlayingSeat = playingSeat
        _gameProcessSelectableCardTypeFilter = selectableCardTypeFilter

        _curCardSettlementProcessParams = SingerDuelCardSettlementProcessParams(null, 0, -1)
        _curCardSettlementProcessStartTimeMillis = -1L
        _curCardSettlementProcessFinishTimeMillis = -1L
    }

    /**
     * Clearing both queues makes every existing Subscription handle report unsubscribed afterward.
     */
    fun release() {
        _messageSender.release(true)
        _cardSettlementProcessObservers.clear()
        _cardSettlementProcessTimeCountdownObservers.clear()
    }

    /**
     * 订阅 - 游戏当前结算环节变化回调
     */
    fun subscribeCardSettlementProcess(observer: CardSettlementProcessObserver): Subscription {
        val params = _curCardSettlementProcessParams
        val playingSeat = _gameProcessPlayingSeat

        // Sticky replay: a new observer gets the current stage before it is queued, so this call
        // never tells it twice. Skipped when no stage is set yet or init has not run.
        if (params.cardSettlementProcess != -1 && playingSeat != null) {
            observer.onCardSettlementChanged(params.cardSettlementProcess, params, playingSeat)
        }
        _cardSettlementProcessObservers.offer(observer)
        return CardSettlementProcessSubscription(this, observer)
    }

    /**
     * 订阅 - 游戏当前结算环节剩余时间变化回调
     */
    fun subscribeCardSettlementProcessTimeCountdown(observer: CardSettlementProcessTimeCountdownObserver): Subscription {
        val params = _curCardSettlementProcessParams
        val startTimeMillis = _curCardSettlementProcessStartTimeMillis
        val finishTimeMillis = _curCardSettlementProcessFinishTimeMillis
        val playingSeat = _gameProcessPlayingSeat

        when {
            // With no stage yet, only observers implementing the NotInitialed variant hear about
            // it; plain ones are just queued.
            params.cardSettlementProcess == -1 -> {
                if (observer is CardSettlementProcessTimeCountdownObserverWithNotInitialed) {
                    observer.onCardSettlementTimeCountdownNotInitialed()
                }
            }

            // Needs real times, so during an instant stage, whose times are -1, a new subscriber
            // gets no immediate countdown and waits for the next updateProcess.
            playingSeat != null && startTimeMillis > 0 && finishTimeMillis > 0 -> {
                //4、计算剩余时间
                val remainTimeMillis = (finishTimeMillis - SingerDuelConfig.Time.provideCurrentTimeMillis()).coerceAtLeast(0L)
                val maxTimeMillis = (finishTimeMillis - startTimeMillis).coerceAtLeast(0L)

                observer.onCardSettlementTimeCountdownChanged(params.cardSettlementProcess, params, playingSeat, remainTimeMillis, maxTimeMillis)
            }

        }

        _cardSettlementProcessTimeCountdownObservers.offer(observer)
        return CardSettlementProcessTimeCountdownSubscription(this, observer)
    }

    /**
     * Applies a stage pushed from outside. Stages 0 and 2 to 5 carry their times in a
     * stage-specific sub-object; stage 1 has none and applies at once. In debug builds a missing
     * sub-object or an unknown stage throws; otherwise the times stay -1 and the range check
     * ignores the update.
     */
    fun updateProcess(processParams: SingerDuelCardSettlementProcessParams) {
        // Before init there is no seat, so the update is dropped silently and not stored.
        val playingSeat = _gameProcessPlayingSeat ?: return

        var startTimeMillis = -1L
        var finishTimeMillis = -1L
        var instantProcess = false
        when (processParams.cardSettlementProcess) {
            0 -> {
                //1、获取关键参数
                val params = processParams.waiting
                if (params != null) {
                    startTimeMillis = params.startTimeMillis
                    finishTimeMillis = params.finishTimeMillis
                } else if (SingerDuelConfig.DEBUG) {
                    throw IllegalStateException("CardSettlementProcess : ${processParams.cardSettlementProcess} with null param")
                }
            }
            // 该环节无时间参数，直接生效
            1 -> instantProcess = true
            2 -> {
                //1、获取关键参数
                val params = processParams.selectingSong
                if (params != null) {
                    startTimeMillis = params.startTimeMillis
                    finishTimeMillis = params.finishTimeMillis
                } else if (SingerDuelConfig.DEBUG) {
                    throw IllegalStateException("CardSettlementProcess : ${processParams.cardSettlementProcess} with null param")
                }
            }
            3 -> {
                //1、获取关键参数
                val params = processParams.waitingPlaySingCard
                if (params != null) {
                    startTimeMillis = params.startTimeMillis
                    finishTimeMillis = params.finishTimeMillis
                } else if (SingerDuelConfig.DEBUG) {
                    throw IllegalStateException("CardSettlementProcess : ${processParams.cardSettlementProcess} with null param")
                }
            }
            4 -> {
                //1、获取关键参数
                val params = processParams.singing
                if (params != null) {
                    startTimeMillis = params.startTimeMillis
                    finishTimeMillis = params.finishTimeMillis
                } else if (SingerDuelConfig.DEBUG) {
                    throw IllegalStateException("CardSettlementProcess : ${processParams.cardSettlementProcess} with null param")
                }
            }
            5 -> {
                //1、获取关键参数
                val params = processParams.snatchCard
                if (params != null) {
                    startTimeMillis = params.startTimeMillis
                    finishTimeMillis = params.finishTimeMillis
                } else if (SingerDuelConfig.DEBUG) {
                    throw IllegalStateException("CardSettlementProcess : ${processParams.cardSettlementProcess} with null param")
                }
            }
            else -> {
                if (SingerDuelConfig.DEBUG) {
                    throw IllegalStateException("unknown CardSettlementProcess : ${processParams.cardSettlementProcess}")
                }
            }
        }
        //2、范围合理性检查
        if (instantProcess || (startTimeMillis > 0 && finishTimeMillis > 0)) {
            //3、兼容重复回调
            if (_curCardSettlementProcessParams == processParams) {
                // Equality uses the params type's equals; an equal repeat neither notifies
                // observers again nor starts a second polling chain.
                return
            }
            //4、更新关键数据
            _curCardSettlementProcessParams = processParams
            _curCardSettlementProcessStartTimeMillis = startTimeMillis
            _curCardSettlementProcessFinishTimeMillis = finishTimeMillis

            //5、通知结算环节变化回调
            _cardSettlementProcessObservers.forEach {
                it.onCardSettlementChanged(processParams.cardSettlementProcess, processParams, playingSeat)
            }
            //6、通知结算环节剩余时间变化回调
            //6-1、计算剩余时间
            val remainTimeMillis = (finishTimeMillis - SingerDuelConfig.Time.provideCurrentTimeMillis()).coerceAtLeast(0L)
            // Example: start 1000, finish 11000 and clock 4000 give remain 7000 and max 10000. For
            // instant stage 1 both times are -1, so remain and max are both 0 and no tick is
            // posted.
            val maxTimeMillis = (finishTimeMillis - startTimeMillis).coerceAtLeast(0L)

            _cardSettlementProcessTimeCountdownObservers.forEach {
                it.onCardSettlementTimeCountdownChanged(processParams.cardSettlementProcess, processParams, playingSeat, remainTimeMillis, maxTimeMillis)
            }

            // The first tick fires after at most 300 ms; a remain of 120 schedules it at 120, so
            // that tick lands on the finish time. Later ticks use the
            // PROGRESS_TIME_COUNTDOWN_INTERVAL cap instead.
            if (remainTimeMillis > 0) {
                //6-2、发送延迟更新轮询消息
                this._messageSender.sd(InnerHandler.MSG_PROCESS_TIME_COUNTDOWN, processParams.playId, processParams.pipelineId, processParams.cardSettlementProcess, remainTimeMillis.coerceAtMost(300L))
            }
        }
    }

    /**
     * Handler tick. It drops ticks whose stage, playId or pipelineId no longer match the stored
     * params, so a chain left from an earlier stage ends on its next tick while the chain started
     * by the newer updateProcess goes on.
     */
    private fun processTimeCountdownUpdated(playId: String?, pipelineId: Int, @SingerDuelConfig.CardSettlementProcess process: Int) {
        val playingSeat = _gameProcessPlayingSeat
        if (playingSeat == null) {
            return
        }
        //1、check 兼容重复或过期回调
        val params = _curCardSettlementProcessParams
        if (process != params.cardSettlementProcess || playId != params.playId || pipelineId != params.pipelineId) {
            return
        }
        //2、重新计算剩余时间并回调
        val startTimeMillis = _curCardSettlementProcessStartTimeMillis
        val finishTimeMillis = _curCardSettlementProcessFinishTimeMillis
        //1、check时间合理性
        if (startTimeMillis > 0 && finishTimeMillis > 0) {
            //2、计算剩余时间
            val remainTimeMillis = (finishTimeMillis - SingerDuelConfig.Time.provideCurrentTimeMillis()).coerceAtLeast(0L)
            // Recomputed from the stored times against the current clock, so a tick that runs late
            // still reports the true remaining time.
            val maxTimeMillis = (finishTimeMillis - startTimeMillis).coerceAtLeast(0L)

            _cardSettlementProcessTimeCountdownObservers.forEach {
                it.onCardSettlementTimeCountdownChanged(params.cardSettlementProcess, params, playingSeat, remainTimeMillis, maxTimeMillis)
            }

            // Polling stops once remain reaches 0, and that last tick has already reported 0 to
            // every countdown observer.
            if (remainTimeMillis > 0) {
                //发送延迟更新轮询消息
                this._messageSender.sd(InnerHandler.MSG_PROCESS_TIME_COUNTDOWN, playId, pipelineId, process, remainTimeMillis.coerceAtMost(SingerDuelConfig.Time.PROGRESS_TIME_COUNTDOWN_INTERVAL))
            }
        }
    }

    /**
     * Told once per applied stage change, and once at subscription when a stage is already set.
     */
    interface CardSettlementProcessObserver {
        /**
         * @param process : 卡牌结算环节类型
         * @param processParams : 当前结算环节的附带参数
         * @param playingSeat : 对局行为执行人
         */
        fun onCardSettlementChanged(@SingerDuelConfig.CardSettlementProcess process: Int, processParams: SingerDuelCardSettlementProcessParams, playingSeat: SingerDuelSeatEntity)
    }

    /**
     * Told on each stage change and each tick. remainTimeMillis falls toward 0 and maxTimeMillis
     * is the stage's full length, both clamped at 0.
     */
    interface CardSettlementProcessTimeCountdownObserver {
        /**
         * @param process : 卡牌结算环节类型
         * @param processParams : 当前结算环节的附带参数
         * @param playingSeat : 对局行为执行人
         * @param remainTimeMillis : 剩余时间，单位毫秒
         * @param maxTimeMillis : 最大时间，单位毫秒
         */
        fun onCardSettlementTimeCountdownChanged(@SingerDuelConfig.CardSettlementProcess process: Int, processParams: SingerDuelCardSettlementProcessParams, playingSeat: SingerDuelSeatEntity, remainTimeMillis: Long, maxTimeMillis: Long)
    }

    /**
     * Adds a callback used only at subscription time, when no stage has been applied yet.
     */
    interface CardSettlementProcessTimeCountdownObserverWithNotInitialed : CardSettlementProcessTimeCountdownObserver {
        /**
         * 游戏对局未触发过结算环节回调时触发
         */
        fun onCardSettlementTimeCountdownNotInitialed()
    }
}
