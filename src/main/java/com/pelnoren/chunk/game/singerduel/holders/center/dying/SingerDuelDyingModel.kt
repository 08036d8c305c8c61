/*
 * Tracks which seat is dying, which dead seats may help heal it, and whether the local user sits
 * in a seat, and pushes that snapshot to a single DyingSeatSubscriber. init subscribes to the
 * console's self-identity and game-process streams; each relevant change updates the fields and
 * queues MSG_DYING_SEAT_CHANGED through the MessageSender, whose InnerHandler on the main looper
 * reads the current fields when it delivers. Subscribing also queues a message, so a new
 * subscriber gets the current state. release undoes init's subscriptions and resets the tracked
 * state, and init calls it first, so calling init again replaces the earlier subscriptions.
 */
package com.pelnoren.chunk.game.singerduel.holders.center.dying

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.console.SingerDuelGameConsole
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams
import com.pelnoren.chunk.game.singerduel.holders.center.dying.SingerDuelDyingContract.IModel
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameProcessSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelSelfIdentitySubscriber
import java.lang.ref.WeakReference

/** 歌手决斗对局中濒死状态Model */
class SingerDuelDyingModel: IModel {

    //region Logic
    private var _selfUserId: Int = SingerDuelConfig.User.provideInvalidUserId()
    //endregion
    //region Subscriber
    /** 全局对局控制台的订阅器 */
    private var _innerGameProcessSubscription: Subscription? = null
    /**
     * Kept alongside its subscription so release can drop both; the subscription is what gets
     * unsubscribed.
     */
    private var _innerGameProcessSubscriber: SingerDuelGameProcessSubscriber? = null

    private var _innerSelfIdentitySubscription: Subscription? = null
    private var _innerSelfIdentitySubscriber: SingerDuelSelfIdentitySubscriber? = null

    /**
     * Only one subscriber is held; a later subscribeDyingSeat call replaces it.
     */
    private var _dyingSeatSubscriber: IModel.DyingSeatSubscriber? = null
    //endregion
    //region Data
    /** 濒死座位 */
    private var _dyingSeat: SingerDuelSeatEntity? = null

    /** 濒死玩家生存期间可以帮助复活的死亡玩家座位集合 */
    private var _healAvailableSeats: Array<out SingerDuelSeatEntity>? = null

    /** 自己是否在座位 */
    private var _isSelfInSeat: Boolean = false
    //endregion
    //region Message
    /** 消息发送器 */
    private val _messageSender: MessageSender by lazy { MessageSender() }
    //endregion
    //region Override
    override fun init(console: SingerDuelGameConsole, selfUserId: Int) {
        // Dropping earlier subscriptions and state first lets init be called again without leaving
        // a second pair of console subscriptions.
        release()

        // Installed before subscribing, since the console subscribers below queue their messages
        // through this sender.
        _messageSender.initial(InnerHandler(this))

        _selfUserId = selfUserId

        with(object: SingerDuelSelfIdentitySubscriber {
            override fun onSelfIdentityChanged(@SingerDuelConfig.Team team: Int, isInSeat: Boolean, seat: SingerDuelSeatEntity?) {
                // Only an actual change of the in-seat flag queues a message; the team and seat
                // arguments are not stored.
                if (_isSelfInSeat != isInSeat) {
                    _isSelfInSeat = isInSeat
                    _messageSender.sWithoutMultiply(InnerHandler.MSG_DYING_SEAT_CHANGED)
                }
            }

            override fun onSelfSeatEliminatedStatusChanged(team: Int, isInSeat: Boolean, isEliminated: Boolean) {

            }
        }) {
            _innerSelfIdentitySubscription = console.subscribeSelfIdentity(this)
            _innerSelfIdentitySubscriber = this
        }

        with(object: SingerDuelGameProcessSubscriber {
            override fun onGameProcessChanged(
                isInProcess: Boolean,
                @SingerDuelConfig.GameProcess process: Int,
                processParams: SingerDuelGameProcessParams,
                seat: SingerDuelSeatEntity?
            ) {
                // Only process value 6 is considered. The seat is compared by seatIndex and the
                // heal list by reference, so a new array holding the same seats still notifies.
                // Example: stored seat index 2 with the same array instance again sends nothing;
                // seat index 3, or a fresh array, sends a message. Null seats on both sides
                // compare equal.
                if (process == 6 && (_dyingSeat?.seatIndex != seat?.seatIndex || _healAvailableSeats !== processParams.dyingProcessParams?.healAvailableSeats)) {
                    _dyingSeat = seat
                    _healAvailableSeats = processParams.dyingProcessParams?.healAvailableSeats

                    _messageSender.sWithoutMultiply(InnerHandler.MSG_DYING_SEAT_CHANGED)
                }
            }
        }) {
            _innerGameProcessSubscription = console.subscribeGameProcess(this)
            _innerGameProcessSubscriber = this
        }
    }

    /**
     * Unsubscribes from the console and resets the tracked state to its defaults; the registered
     * DyingSeatSubscriber is kept.
     */
    override fun release() {
        _innerGameProcessSubscription?.unsubscribe()
        _innerGameProcessSubscription = null
        _innerGameProcessSubscriber = null

        _innerSelfIdentitySubscription?.unsubscribe()
        _innerSelfIdentitySubscription = null
        _innerSelfIdentitySubscriber = null

        _selfUserId = SingerDuelConfig.User.provideInvalidUserId()

        _isSelfInSeat = false
        _dyingSeat = null
        _healAvailableSeats = null

        _messageSender.release(true)
    }

    /**
     * Queues a message so the new subscriber is sent the current state; delivery happens later
     * through the handler, not inside this call.
     */
    override fun subscribeDyingSeat(subscriber: IModel.DyingSeatSubscriber): Subscription {
        _dyingSeatSubscriber = subscriber
        _messageSender.sWithoutMultiply(InnerHandler.MSG_DYING_SEAT_CHANGED)
        return DyingSeatSubscription(this, subscriber)
    }
    //endregion
    //region private Subscription Wrapper
    private class DyingSeatSubscription(
        o: SingerDuelDyingModel,
        s: IModel.DyingSeatSubscriber
    ): SubscriptionImpl<SingerDuelDyingModel, IModel.DyingSeatSubscriber>(o, s) {
        /**
         * Reports unsubscribed once the model holds a different subscriber or none, for example
         * after another subscribeDyingSeat call replaced this one.
         */
        override fun isUnsubscribed(observer: SingerDuelDyingModel, subscriber: IModel.DyingSeatSubscriber)
            = observer._dyingSeatSubscriber != subscriber

        override fun unsubscribe(observer: SingerDuelDyingModel, subscriber: IModel.DyingSeatSubscriber) {
            observer._dyingSeatSubscriber = null
        }
    }
    //endregion
    //region Handler
    private class InnerHandler: Handler {
        /**
         * Weak so that queued messages do not keep the model alive; once it is collected, messages
         * are dropped.
         */
        private val _modelRef: WeakReference<SingerDuelDyingModel>

        /**
         * Bound to the main looper, so the subscriber is called on the main thread whichever
         * thread the console reports on.
         */
        constructor(model: SingerDuelDyingModel): super(Looper.getMainLooper()) {
            _modelRef = WeakReference(model)
        }

        companion object {
            const val MSG_DYING_SEAT_CHANGED = 1
        }

        /**
         * Reads the fields at delivery time, so several changes queued before delivery all report
         * the latest state.
         */
        override fun handleMessage(msg: Message) {
            val model = _modelRef.get() ?: return
            when(msg.what) {
                MSG_DYING_SEAT_CHANGED -> {
                    model._dyingSeatSubscriber?.onDyingSeatChanged(model._dyingSeat, model._isSelfInSeat, model._healAvailableSeats)
                }
            }
        }
    }
    //endregion
}
