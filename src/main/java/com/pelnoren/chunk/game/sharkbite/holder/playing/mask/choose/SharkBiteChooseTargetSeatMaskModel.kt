/*
 * Decides when the choose-target-seat mask must close, based on the console's game-process,
 * self-identity and seat-member streams. On process 5, and only when the local user holds the
 * playing seat, it subscribes to that round's settlement and countdown observables. Those
 * observers, any other process change, leaving the seat and becoming obsolete can all call
 * detachHolder. Detach and member-change notices reach the single _gameSubscriber only through
 * UIHandler on the main looper. subscribe must run before any events are handled, and release
 * undoes everything subscribe set up.
 */
package com.pelnoren.chunk.game.sharkbite.holder.playing.mask.choose

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.console.SharkBiteGameConsole
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.entity.process.SharkBiteProcessParam
import com.pelnoren.chunk.game.sharkbite.entity.process.settlement.SharkBiteSettlementProcessParam
import com.pelnoren.chunk.game.sharkbite.module.observable.SettlementProcessObservable
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameMemberChangedSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameProcessSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteSelfIdentitySubscriber
import java.lang.ref.WeakReference

class SharkBiteChooseTargetSeatMaskModel(private val console: SharkBiteGameConsole) : SharkBiteChooseTargetSeatMaskContract.IModel {
    private val _messageSender = MessageSender()
    private var _gameSubscriber: SharkBiteChooseTargetSeatMaskContract.IModel.IGameSubscriber? = null
    /**
     * Last process acted on. A repeated value is ignored, and release resets it so the next
     * subscribe reacts again.
     */
    @SharkBiteConfig.GameProcess
    private var _gameProcess = 0
    private var _gameProcessSubscription: Subscription? = null
    private var _settlementProcessSubscription: Subscription? = null
    private var _settlementProcessCountDownSubscription: Subscription? = null
    private var _selfIdentifySubscription: Subscription? = null
    private var _memberChangedSubscription: Subscription? = null
    /**
     * Null until the first member delivery. UIHandler reads it when MSG_MEMBER_CHANGED is handled,
     * not when the message is sent.
     */
    private var _seats: Array<SharkBiteSeatEntity>? = null

    private lateinit var _settlementProcessObserver: SettlementProcessObservable.CardSettlementProcessObserver

    private lateinit var _settlementProcessTimeCountdownObserver: SettlementProcessObservable.CardSettlementProcessTimeCountdownObserver

    /**
     * Both settlement observers are built here, before subscribe can run, so the process callback
     * can pass them straight to the settlement observable.
     */
    init {
        _settlementProcessObserver = object : SettlementProcessObservable.CardSettlementProcessObserver {
            override fun onCardSettlementChanged(process: Int, processParams: SharkBiteSettlementProcessParam, playingSeat: SharkBiteSeatEntity) {
                // The mask stays only while the settling seat is the local user's and
                // settlementProcess is 1. Any other settlement update detaches it.
                if (playingSeat.user?.userId == SharkBiteConfig.User.provideSelfUserId() && processParams.settlementProcess == 1) {

                } else {
                    this@SharkBiteChooseTargetSeatMaskModel.detachHolder()
                }
            }
        }

        _settlementProcessTimeCountdownObserver = object : SettlementProcessObservable.CardSettlementProcessTimeCountdownObserver {
            override fun onCardSettlementTimeCountdownChanged(process: Int, processParams: SharkBiteSettlementProcessParam, playingSeat: SharkBiteSeatEntity, remainTimeMillis: Long, maxTimeMillis: Long) {
                // This is the same test plus remainTimeMillis > 0, so a tick reporting 0 ms
                // remaining detaches the mask.
                if (playingSeat.user?.userId == SharkBiteConfig.User.provideSelfUserId() && processParams.settlementProcess == 1 && remainTimeMillis > 0) {

                } else {
                    this@SharkBiteChooseTargetSeatMaskModel.detachHolder()
                }
            }
        }
    }

    override fun subscribe(subscriber: SharkBiteChooseTargetSeatMaskContract.IModel.IGameSubscriber): Subscription {
        // Subscriber callbacks are made only from UIHandler.handleMessage, so they always run on
        // the main looper.
        _messageSender.initial(UIHandler(this, Looper.getMainLooper()))
        this._gameSubscriber = subscriber
        _gameProcessSubscription = console.subscribeGameProcess(object : SharkBiteGameProcessSubscriber {
            override fun onGameProcessChanged(isInProcess: Boolean, process: Int, processParam: SharkBiteProcessParam, seat: SharkBiteSeatEntity?) {
                // Process 4 neither updates _gameProcess nor detaches, so the state from the
                // previous process is kept.
                if (process == 4) {
                    return
                }

                // A second report of the same process, for example process 5 twice, is dropped
                // without re-checking the playing seat.
                if (this@SharkBiteChooseTargetSeatMaskModel._gameProcess == process) {
                    return
                }

                this@SharkBiteChooseTargetSeatMaskModel._gameProcess = process
                if (process == 5) {

                    val isCurrentPlayingSeat = processParam.playingParam?.playingSeat?.user?.userId == SharkBiteConfig.User.provideSelfUserId()
                    if (isCurrentPlayingSeat) {
                        // Subscribes only when there is no live subscription, so re-entering
                        // process 5 does not stack observers. A null observable leaves the field
                        // null, and it is retried on the next entry.
                        if (_settlementProcessSubscription == null || _settlementProcessSubscription?.isUnsubscribed() == true) {
                            _settlementProcessSubscription = processParam.playingParam?.settlementProcessObservable?.subscribeCardSettlementProcess(_settlementProcessObserver)
                        }

                        if (_settlementProcessCountDownSubscription == null || _settlementProcessCountDownSubscription?.isUnsubscribed() == true) {
                            _settlementProcessCountDownSubscription = processParam.playingParam?.settlementProcessObservable?.subscribeCardSettlementProcessTimeCountdown(_settlementProcessTimeCountdownObserver)
                        }
                    } else {
                        detachHolder()
                    }
                } else {
                    // Any process other than 4 and 5 ends both settlement subscriptions and then
                    // detaches.
                    _settlementProcessSubscription?.unsubscribe()
                    _settlementProcessCountDownSubscription?.unsubscribe()
                    detachHolder()
                }
            }
        })

        _selfIdentifySubscription = console.subscribeSelfIdentityStatus(object : SharkBiteSelfIdentitySubscriber {
            override fun onSelfIdentifyChanged(inSeat: Boolean, seat: SharkBiteSeatEntity?) {
                // Losing the seat or becoming obsolete removes the mask. The opposite transitions
                // do nothing.
                if (!inSeat) {
                    this@SharkBiteChooseTargetSeatMaskModel.detachHolder()
                }
            }

            override fun onSelfObsolescenceChanged(isObsoleted: Boolean) {
                if (isObsoleted) {
                    this@SharkBiteChooseTargetSeatMaskModel.detachHolder()
                }
            }
        })

        _memberChangedSubscription = console.subscribeMemberChanged(object : SharkBiteGameMemberChangedSubscriber {
            override fun onSeatsMemberChanged(seats: Array<SharkBiteSeatEntity>, memberChangeReason: Int) {
                // The first delivery only stores the array. Later deliveries also post
                // MSG_MEMBER_CHANGED.
                val isInit = this@SharkBiteChooseTargetSeatMaskModel._seats != null
                this@SharkBiteChooseTargetSeatMaskModel._seats = seats
                if (isInit) {
                    this@SharkBiteChooseTargetSeatMaskModel._messageSender.s(UIHandler.MSG_MEMBER_CHANGED)
                }
            }

            override fun onSeatsLockStatusChanged() {

            }

        })
        // The returned handle only clears _gameSubscriber. The console subscriptions stay until
        // release.
        return GameSubscription(this, subscriber)
    }

    private fun detachHolder() {
        _messageSender.clear()
        _messageSender.s(UIHandler.MSG_DETACH)
    }

    /**
     * After release, a message that is still delivered finds _gameSubscriber null and has no
     * effect.
     */
    override fun release() {
        _messageSender.release()
        this._gameSubscriber = null

        this._gameProcess = 0

        this._gameProcessSubscription?.unsubscribe()
        this._settlementProcessSubscription?.unsubscribe()
        this._settlementProcessCountDownSubscription?.unsubscribe()
        this._selfIdentifySubscription?.unsubscribe()
        this._memberChangedSubscription?.unsubscribe()
    }

    /**
     * The model is held weakly, so posted messages do not keep it reachable. Once it is collected,
     * handled messages are dropped.
     */
    private class UIHandler(model: SharkBiteChooseTargetSeatMaskModel, looper: Looper) : Handler(looper) {
        private val _modelRef = WeakReference<SharkBiteChooseTargetSeatMaskModel>(model)

        companion object {
            const val MSG_INIT = 1
            const val MSG_DETACH = 2
            const val MSG_MEMBER_CHANGED = 3
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            val model = _modelRef.get() ?: return
            when (msg.what) {
                MSG_DETACH -> {
                    model._gameSubscriber?.onReceivedDetachHolder()
                }
                MSG_MEMBER_CHANGED -> {
                    // Because _seats is read here, the newest array is passed even if it changed
                    // after the message was sent.
                    model._gameSubscriber?.onReceivedMemberChanged(model._seats)
                }
            }
        }
    }

    /**
     * The handle reports unsubscribed once the model's current subscriber is a different one, for
     * example after subscribe is called again with a new subscriber.
     */
    private inner class GameSubscription(model: SharkBiteChooseTargetSeatMaskModel, subscriber: SharkBiteChooseTargetSeatMaskContract.IModel.IGameSubscriber) : SubscriptionImpl<SharkBiteChooseTargetSeatMaskModel, SharkBiteChooseTargetSeatMaskContract.IModel.IGameSubscriber>(model, subscriber) {
        override fun isUnsubscribed(observer: SharkBiteChooseTargetSeatMaskModel, subscriber: SharkBiteChooseTargetSeatMaskContract.IModel.IGameSubscriber): Boolean {
            return observer._gameSubscriber != subscriber
        }

        override fun unsubscribe(observer: SharkBiteChooseTargetSeatMaskModel, subscriber: SharkBiteChooseTargetSeatMaskContract.IModel.IGameSubscriber) {
            observer._gameSubscriber = null
        }
    }
}
