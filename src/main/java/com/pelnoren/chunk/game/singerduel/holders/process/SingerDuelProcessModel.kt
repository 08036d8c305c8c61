/*
 * Turns the singer-duel game's millisecond countdown streams into whole-second snapshots and
 * delivers them on the main thread to one ProcessSubscriber. init subscribes to the game's process
 * countdown and to room admin changes. Each callback updates the _cur* fields and then posts a
 * message id, and InnerHandler reads those fields as they stand when the message is handled.
 * Entering process 0 adds a style subscription and entering process 4 adds a card-settlement
 * countdown subscription; both are dropped when the process leaves that value. release undoes all
 * subscriptions and resets the fields, and init calls it first.
 */
package com.pelnoren.chunk.game.singerduel.holders.process

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.adapter.VoiceChatRoomModuleSubscriberAdapter
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.console.SingerDuelGameConsole
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.card.SingerDuelCardSettlementProcessParams
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams
import com.pelnoren.chunk.game.singerduel.module.observable.CardSettlementProcessObservable
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameProcessTimeCountdownSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameStyleSubscriber
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelStyleEntity

import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue

class SingerDuelProcessModel : SingerDuelProcessContract.IModel {
    /**
     * Lazy, so it is built on first use; init gives it an InnerHandler, and every notification to
     * the subscriber goes through it.
     */
    private val _messageSender by lazy { MessageSender() }

    /**
     * Subscriptions made in init; the queue is created on the first append and set back to null
     * once all of them are unsubscribed.
     */
    private var _needDestroySubscriptions: LinkedBlockingQueue<Subscription>? = null

    private var _curProcessSeat: SingerDuelSeatEntity? = null
    @SingerDuelConfig.GameProcess
    private var _curProcess: Int = -2
    private var _curProcessRemainSeconds = -1
    private var _curStyle: SingerDuelStyleEntity? = null
    private var _curCardProcess: Int = -1
    private var _curCardProcessRemainTimeSeconds: Int = -1

    /**
     * Only one subscriber is held; subscribeProcess overwrites it.
     */
    private var _processSubscriber: SingerDuelProcessContract.IModel.ProcessSubscriber? = null

    /**
     * Compared with each incoming card-settlement params object to detect a new settlement;
     * resetCardProcess leaves it unchanged.
     */
    private var _curCardProcessParams: SingerDuelCardSettlementProcessParams? = null

    private var _innerStyleSubscriber: SingerDuelGameStyleSubscriber? = null
    private var _innerStyleSubscription: Subscription? = null

    private var _innerCardProcessSubscriber: CardSettlementProcessObservable.CardSettlementProcessTimeCountdownObserver? = null
    private var _innerCardProcessSubscription: Subscription? = null

    override fun init(console: VoiceChatRoomConsole) {
        // Releasing first keeps a repeated init from stacking a second set of subscriptions and
        // message handling.
        release()
        _messageSender.initial(InnerHandler(this))
        appendSubscription(console.singerDuelGame().subscribeGameProcessTimeCountdown(object: SingerDuelGameProcessTimeCountdownSubscriber {
            override fun onGameProcessTimeCountdownChanged(@SingerDuelConfig.GameProcess process: Int, processParams: SingerDuelGameProcessParams, seat: SingerDuelSeatEntity?, remainTimeMillis: Long, maxTimeMillis: Long) {
                var sendProcessChangedMsg = false
                // A new process or a different seatIndex counts as a new phase; when both seats
                // are null they compare equal, so only the process decides.
                if (_curProcess != process || _curProcessSeat?.seatIndex != seat?.seatIndex) {
                    _curProcessRemainSeconds = (remainTimeMillis / 1000).toInt()
                    _curProcess = process
                    _curProcessSeat = seat
                    processGameProcessChanged(process, processParams, console.singerDuelGame())
                    sendProcessChangedMsg = true
                }
                // Rounds to the nearest second and clamps at zero: 2499 ms gives 2, 2500 ms gives
                // 3, and -1800 ms gives -1, which coerceAtLeast raises to 0.
                val remainSeconds = (remainTimeMillis / 1000F + 0.5F).toInt().coerceAtLeast(0)
                // Within one phase a message is posted only when the rounded second changes, so
                // repeated callbacks within the same second post nothing.
                if (sendProcessChangedMsg || _curProcessRemainSeconds != remainSeconds) {
                    _curProcessRemainSeconds = remainSeconds
                    _messageSender.sWithoutMultiply(InnerHandler.MSG_GAME_PROCESS_TIME_COUNTDOWN_UPDATED)
                    // For process 4 the generic change message is left to the card-settlement
                    // observer, which posts it when the settlement params change.
                    if (sendProcessChangedMsg && process != 4) {
                        _messageSender.sWithoutMultiply(InnerHandler.MSG_GAME_PROCESS_OR_CARD_SETTLEMENT_PROCESS_CHANGED)
                    }
                }
            }
        }))
        appendSubscription(console.room().subscribe(object: VoiceChatRoomModuleSubscriberAdapter() {
            override fun onSelfAdminStatusChanged(isSubscribe: Boolean, preIsAdmin: Boolean, postIsAdmin: Boolean) {
                // Forwarded only when isSubscribe is false and the current process is 0.
                if (!isSubscribe && _curProcess == 0) {
                    _messageSender.s(InnerHandler.MSG_MANAGE_PERMISSION_CHANGED_DURING_WAITING_PROCESS)
                }
            }
        }))
    }

    /**
     * Clears the init subscriptions, then the style and card observers, then the sender, and
     * restores the starting field values so a later init starts fresh; _curStyle and
     * _curCardProcessParams are kept.
     */
    override fun release() {
        unsubscribeSubscriptions()
        _innerStyleSubscription?.unsubscribe()
        _innerStyleSubscription = null
        _innerStyleSubscriber = null
        _innerCardProcessSubscription?.unsubscribe()
        _innerCardProcessSubscription = null
        _innerCardProcessSubscriber = null
        _messageSender.release(true)
        _curProcess = -2
        _curProcessRemainSeconds = -1
        _curProcessSeat = null
        resetCardProcess()
    }

    /**
     * Replays the current countdown and permission state at once so a new subscriber starts in
     * sync, plus the last style when the process is 0; the style message still delivers nothing if
     * no style has arrived yet.
     */
    override fun subscribeProcess(s: SingerDuelProcessContract.IModel.ProcessSubscriber?): Subscription {
        _processSubscriber = s
        if (s != null) {
            _messageSender.sWithoutMultiply(InnerHandler.MSG_GAME_PROCESS_TIME_COUNTDOWN_UPDATED)
            _messageSender.sWithoutMultiply(InnerHandler.MSG_MANAGE_PERMISSION_CHANGED_DURING_WAITING_PROCESS)
            if (_curProcess == 0) {
                _messageSender.sWithoutMultiply(InnerHandler.MSG_GAME_STYLE_CHANGED)
            }
        }
        // Unsubscribing the returned object clears the model's subscriber; once a different
        // subscriber replaces it, it reports itself as unsubscribed.
        return ProcessSubscription(this, s)
    }

    /**
     * Null subscriptions are skipped.
     */
    private fun appendSubscription(s: Subscription?) {
        if (s != null) {
            if (_needDestroySubscriptions == null) {
                _needDestroySubscriptions = LinkedBlockingQueue()
            }
            _needDestroySubscriptions!!.offer(s)
        }
    }

    private fun unsubscribeSubscriptions() {
        _needDestroySubscriptions?.forEach { s ->
            s.unsubscribe()
        }
        _needDestroySubscriptions = null
    }

    private fun resetCardProcess() {
        _curCardProcess = -1
        _curCardProcessRemainTimeSeconds = -1
    }

    /**
     * Runs only when the process or seat has just changed, before the countdown message is posted,
     * so the inner subscriptions already match the new phase.
     */
    private fun processGameProcessChanged(@SingerDuelConfig.GameProcess process: Int, processParams: SingerDuelGameProcessParams, console: SingerDuelGameConsole) {
        if (process == 0) {
            object : SingerDuelGameStyleSubscriber {
                override fun onSingerDuelGameStyleChanged(style: SingerDuelStyleEntity) {
                    //武斗风格发生变化
                    _curStyle = style
                    _messageSender.sWithoutMultiply(InnerHandler.MSG_GAME_STYLE_CHANGED)
                }
            }.also { s ->
                _innerStyleSubscription?.unsubscribe()
                // The old style subscription is dropped before the new one is stored, so at most
                // one style listener is active.
                _innerStyleSubscription = console.subscribeStyle(s)
                _innerStyleSubscriber = s
            }
        } else {
            _innerStyleSubscription?.unsubscribe()
            _innerStyleSubscription = null
            _innerStyleSubscriber = null
        }
        if (process == 4) {
            object : CardSettlementProcessObservable.CardSettlementProcessTimeCountdownObserver {
                override fun onCardSettlementTimeCountdownChanged(@SingerDuelConfig.CardSettlementProcess process: Int, processParams: SingerDuelCardSettlementProcessParams, playingSeat: SingerDuelSeatEntity, remainTimeMillis: Long, maxTimeMillis: Long) {
                    var sendProcessChangedMsg = false
                    var msgIsCardPlaying = false
                    // A new settlement is detected by params inequality, not by process number, so
                    // the same card process with new params still counts as a change.
                    if (_curCardProcessParams != processParams) {
                        //一趟结算流程发生变化
                        sendProcessChangedMsg = true
                        _curCardProcess = process
                        _curCardProcessParams = processParams
                        // Stored with the same rounding used below, so for a new settlement the
                        // comparison below finds equal values and only sendProcessChangedMsg
                        // forces the countdown message.
                        _curCardProcessRemainTimeSeconds = (remainTimeMillis / 1000F + 0.5F).toInt().coerceAtLeast(0)
                        // Card process 1 posts the playing-card message here and suppresses the
                        // generic change message further down.
                        if (process == 1) {
                            msgIsCardPlaying = true
                            _messageSender.sWithoutMultiply(InnerHandler.MSG_CARD_SETTLEMENT_PROCESS_CHANGED_TO_PLAYING_CARD)
                        }
                    }
                    val remainSeconds = (remainTimeMillis / 1000F + 0.5F).toInt().coerceAtLeast(0)
                    if (sendProcessChangedMsg || remainSeconds != _curCardProcessRemainTimeSeconds) {
                        _curCardProcessRemainTimeSeconds = remainSeconds
                        _messageSender.sWithoutMultiply(InnerHandler.MSG_CARD_PROCESS_TIME_COUNTDOWN_UPDATED)
                        if (sendProcessChangedMsg && !msgIsCardPlaying) {
                            _messageSender.sWithoutMultiply(InnerHandler.MSG_GAME_PROCESS_OR_CARD_SETTLEMENT_PROCESS_CHANGED)
                        }
                    }
                }
            }.also { s ->
                _innerCardProcessSubscription?.unsubscribe()
                // If the playing params or their observable are null, the subscription is null and
                // no card countdowns arrive for this phase.
                _innerCardProcessSubscription = processParams.playingProcessParams?.cardSettlementProcessObservable?.subscribeCardSettlementProcessTimeCountdown(s)
                _innerCardProcessSubscriber = s
            }
        } else {
            _innerCardProcessSubscription?.unsubscribe()
            _innerCardProcessSubscription = null
            // Leaving process 4 sets the card process number and seconds back to -1.
            resetCardProcess()
        }
    }

    private class ProcessSubscription(o: SingerDuelProcessModel, s: SingerDuelProcessContract.IModel.ProcessSubscriber?): SubscriptionImpl<SingerDuelProcessModel, SingerDuelProcessContract.IModel.ProcessSubscriber>(o, s) {
        override fun isUnsubscribed(observer: SingerDuelProcessModel, subscriber: SingerDuelProcessContract.IModel.ProcessSubscriber): Boolean {
            // Counts as unsubscribed once the model holds any other subscriber, including null.
            return observer._processSubscriber != subscriber
        }

        override fun unsubscribe(observer: SingerDuelProcessModel, subscriber: SingerDuelProcessContract.IModel.ProcessSubscriber) {
            observer._processSubscriber = null
        }

    }

    /**
     * Bound to the main looper, so every subscriber callback runs on the main thread whichever
     * thread posted the message.
     */
    private class InnerHandler constructor(model: SingerDuelProcessModel): Handler(Looper.getMainLooper()) {

        companion object {
            const val MSG_GAME_STYLE_CHANGED = 0
            const val MSG_GAME_PROCESS_TIME_COUNTDOWN_UPDATED = 1
            const val MSG_MANAGE_PERMISSION_CHANGED_DURING_WAITING_PROCESS = 2
            const val MSG_CARD_PROCESS_TIME_COUNTDOWN_UPDATED = 3
            /**
             * 游戏流程或一趟结算流程发生变化
             */
            const val MSG_GAME_PROCESS_OR_CARD_SETTLEMENT_PROCESS_CHANGED = 4
            /**
             * 一趟结算流程变为出牌阶段
             */
            const val MSG_CARD_SETTLEMENT_PROCESS_CHANGED_TO_PLAYING_CARD = 5
        }

        /**
         * Weak, so a pending message does not keep the model alive; messages handled after the
         * model is collected are dropped.
         */
        private val _modelRef = WeakReference(model)

        override fun handleMessage(msg: Message) {
            val model = _modelRef.get() ?: return
            when (msg.what) {
                MSG_GAME_STYLE_CHANGED -> {
                    // Nothing is sent until a style has been received.
                    model._curStyle?.also { style ->
                        model._processSubscriber?.apply {
                            onGameStyleChanged(model._curProcess, style)
                        }
                    }
                }
                MSG_GAME_PROCESS_TIME_COUNTDOWN_UPDATED -> {
                    model._processSubscriber?.onGameProcessTimeCountdownUpdated(model._curProcess, model._curProcessSeat, model._curProcessRemainSeconds)
                }
                MSG_MANAGE_PERMISSION_CHANGED_DURING_WAITING_PROCESS -> {
                    model._processSubscriber?.onManagePermissionChangedDuringWaitingProcess(model._curProcess)
                }
                MSG_CARD_PROCESS_TIME_COUNTDOWN_UPDATED -> {
                    // Needs both a current process seat and card params; if either is missing,
                    // nothing is delivered.
                    model._curProcessSeat?.also { playingSeat ->
                        val process = model._curCardProcess
                        val processParams = model._curCardProcessParams
                        val remainTimeSeconds = model._curCardProcessRemainTimeSeconds
                        if (processParams == null) {
                            return
                        }
                        model._processSubscriber?.onCardProcessTimeCountdownUpdated(playingSeat, process, processParams, remainTimeSeconds)
                    }
                }
                MSG_GAME_PROCESS_OR_CARD_SETTLEMENT_PROCESS_CHANGED -> {
                    model._processSubscriber?.onGameProcessOrCardSettlementProcessChanged()
                }
                MSG_CARD_SETTLEMENT_PROCESS_CHANGED_TO_PLAYING_CARD -> {
                    model._processSubscriber?.onCardSettlementProcessChangedToPlayingCard()
                }
                else -> {}
            }
        }
    }

}
