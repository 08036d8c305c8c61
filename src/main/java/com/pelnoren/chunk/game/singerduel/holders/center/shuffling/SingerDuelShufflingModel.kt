/*
 * Turns the console's self-identity and game-process events, plus the player's own seat shuffle
 * state, into two outputs for a single subscriber: the array of seats that can shuffle and an
 * integer banner status. Both listeners registered in init write shared fields, and
 * refreshShufflingBannerStatus recomputes the banner from those fields. Changes are requested as
 * messages that InnerHandler, bound to the main looper, turns into subscriber callbacks. The
 * presenter must call init before subscribeShufflingStatus, and call release to drop every console
 * subscription and seat binding.
 */
package com.pelnoren.chunk.game.singerduel.holders.center.shuffling

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.console.SingerDuelGameConsole
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameProcessSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelSelfIdentitySubscriber
import com.pelnoren.chunk.game.singerduel.holders.center.shuffling.SingerDuelShufflingContract.IModel.ShufflingStatusSubscriber
import java.lang.ref.WeakReference

/**
 * function: 单挑-随机顺序Holder Model层
 */
internal class SingerDuelShufflingModel : SingerDuelShufflingContract.IModel {

    /**
     * Calling release first means a repeated init drops the listeners, seat binding and cached
     * state left by the previous console.
     */
    override fun init(console: SingerDuelGameConsole, selfUserId: Int) {
        release()

        // Pending messages were discarded by release, so a new handler is attached before any
        // listener can request a notification.
        _messageSender.initial(InnerHandler(this))

        _console = console
        _selfUserId = selfUserId
        //自身身份变更监听
        val selfIdentitySubscriber: SingerDuelSelfIdentitySubscriber = object : SingerDuelSelfIdentitySubscriber {
            override fun onSelfIdentityChanged(@SingerDuelConfig.Team team: Int, isInSeat: Boolean, seat: SingerDuelSeatEntity?) {
                // The banner is recomputed only when seat membership actually flips, so repeated
                // identical events send nothing.
                if (_isSelfInSeat != isInSeat) {
                    _isSelfInSeat = isInSeat
                    refreshShufflingBannerStatus()
                }
            }

            // Elimination status does not affect the banner, so this callback does nothing.
            override fun onSelfSeatEliminatedStatusChanged(@SingerDuelConfig.Team team: Int, isInSeat: Boolean, isEliminated: Boolean) {
            }
        }
        _innerSelfIdentitySubscription = console.subscribeSelfIdentity(selfIdentitySubscriber)
        _innerSelfIdentitySubscriber = selfIdentitySubscriber

        //游戏过程监听
        val gameProcessSubscriber: SingerDuelGameProcessSubscriber = object : SingerDuelGameProcessSubscriber {
            override fun onGameProcessChanged(isInProcess: Boolean, @SingerDuelConfig.GameProcess process: Int, processParams: SingerDuelGameProcessParams, seat: SingerDuelSeatEntity?) {
                //清理座位状态监听
                _innerShufflingStatusSubscription?.unbind()
                // Any previous seat binding is dropped on every process change, so at most one
                // seat is bound at a time and a later non-3 process leaves none.
                _innerShufflingStatusSubscription = null
                if (process == 3) {
                    //打乱排序
                    val shuffleAvailableSeats = processParams.shufflingProcessParams?.shuffleAvailableSeats
                    // A null array gives false, while an empty or single-seat array gives true,
                    // which selects the 1v1 banner text (status 4).
                    _justOnlyOneSeatShuffleAvailable = shuffleAvailableSeats != null && shuffleAvailableSeats.size <= 1
                    _seats = shuffleAvailableSeats
                    //遍历查找自身是否在参与排序的座位
                    var isSeatFindWhichCanShuffle = false
                    // Only the seat whose user id equals _selfUserId is bound, and the loop stops
                    // at the first match.
                    if ((shuffleAvailableSeats?.size ?: 0) > 0) {
                        for (chunkSeat in shuffleAvailableSeats!!) {
                            if (chunkSeat.user?.userId == _selfUserId) {
                                isSeatFindWhichCanShuffle = true
                                //绑定打乱排序事件
                                val innerShufflingStatusBinder = _innerShufflingStatusBinder
                                        ?: object : SingerDuelSeatEntity.SingerDuelSeatBinder.ShuffleStatusBinder {
                                            // The binder is created once per init and reused on
                                            // later rebinds; it refreshes the banner only when the
                                            // reported state differs from the stored one.
                                            override fun onShuffleStateChanged(seat: SingerDuelSeatEntity, @SingerDuelConfig.ShuffleStatus state: Int) {
                                                if (_selfShufflingState != state) {
                                                    //更新
                                                    _selfShufflingState = state
                                                    //刷新Banner显示状态
                                                    refreshShufflingBannerStatus()
                                                }
                                            }
                                        }.also {
                                            _innerShufflingStatusBinder = it
                                        }
                                //添加打乱排序监听
                                _innerShufflingStatusSubscription = chunkSeat.bind(5, innerShufflingStatusBinder, true)

                                // The bind call passes true, whose effect depends on the seat
                                // entity's bind and is not shown here.
                                break
                            }
                        }
                    }
                    // If the player has no shuffle-capable seat, the state is forced to -1, so
                    // refreshShufflingBannerStatus takes the waiting or 1v1 branch instead of
                    // status 1.
                    if (!isSeatFindWhichCanShuffle) {
                        if (_selfShufflingState != -1) {
                            _selfShufflingState = -1
                            refreshShufflingBannerStatus()
                        }
                    }

                    _messageSender.sWithoutMultiply(InnerHandler.MSG_SHUFFLE_AVAILABLE_SEATS_CHANGED)
                } else {
                    // With _seats null, the handler exits before onShuffleAvailableSeatsChanged,
                    // so the subscriber receives no seat callback for this change.
                    _seats = null
                    _messageSender.sWithoutMultiply(InnerHandler.MSG_SHUFFLE_AVAILABLE_SEATS_CHANGED)
                }
            }
        }
        _innerGameProcessSubscription = console.subscribeGameProcess(gameProcessSubscriber)
        _innerGameProcessSubscriber = gameProcessSubscriber
    }

    /**
     * All state is reset to its initial values, so a later init or subscribe starts from status 0
     * and an invalid user id, but the current subscriber reference is kept.
     */
    override fun release() {
        //中断消息发送
        _messageSender.release(true)

        _innerSelfIdentitySubscription?.unsubscribe()
        _innerSelfIdentitySubscription = null
        _innerSelfIdentitySubscriber = null

        _innerGameProcessSubscription?.unsubscribe()
        _innerGameProcessSubscription = null
        _innerGameProcessSubscriber = null

        _innerShufflingStatusSubscription?.unbind()
        _innerShufflingStatusSubscription = null
        _innerShufflingStatusBinder = null

        _console = null
        _shufflingBannerStatus = 0
        _selfUserId = SingerDuelConfig.User.provideInvalidUserId()
        _isSelfInSeat = false
        _selfShufflingState = 0
        _seats = null
        _justOnlyOneSeatShuffleAvailable = false
    }

    /**
     * Only one subscriber is held, and a new call replaces the previous one. Both current values
     * are sent right away so a late subscriber is brought up to date.
     */
    override fun subscribeShufflingStatus(s: ShufflingStatusSubscriber): Subscription {
        _shufflingStatusSubscriber = s
        //分别向订阅者发送仍然需要订阅的数据
        _messageSender.sWithoutMultiply(InnerHandler.MSG_SHUFFLE_BANNER_STATE_CHANGED)
        _messageSender.sWithoutMultiply(InnerHandler.MSG_SHUFFLE_AVAILABLE_SEATS_CHANGED)
        // The returned subscription reports itself unsubscribed as soon as a different subscriber
        // replaces this one.
        return ShufflingStatusSubscription(this, s)
    }

    /**
     * 刷新Banner状态
     */
    internal fun refreshShufflingBannerStatus() {
        // Worked values: in seat with state 0 gives 1; in seat with state -1 or any other state
        // gives 2, or 4 if at most one seat can shuffle; not in seat gives 3, or 4 for at most one
        // seat.
        val shufflingBannerStatus =
                if (_isSelfInSeat) {
                    if (_selfShufflingState == -1) {
                        if (!_justOnlyOneSeatShuffleAvailable) {
                            //双排文案-等待其他玩家
                            2
                        } else {
                            //1v1文案
                            4
                        }
                    } else if (_selfShufflingState == 0) {
                        //自身打乱排序提示
                        1
                    } else {
                        if (!_justOnlyOneSeatShuffleAvailable) {
                            //双排文案-等待其他玩家
                            2
                        } else {
                            //1v1文案
                            4
                        }
                    }
                } else {
                    if (!_justOnlyOneSeatShuffleAvailable) {
                        //双排文案-等待玩家
                        3
                    } else {
                        //1v1文案
                        4
                    }
                }
        // Only a change is forwarded, so repeated refreshes with the same inputs send no message.
        if (_shufflingBannerStatus != shufflingBannerStatus) {
            _shufflingBannerStatus = shufflingBannerStatus
            _messageSender.sWithoutMultiply(InnerHandler.MSG_SHUFFLE_BANNER_STATE_CHANGED)
        }
    }

    /**
     * Handling runs on the main thread. The weak reference means a queued message does not keep
     * the model alive, and the message is dropped if the model has been collected.
     */
    private class InnerHandler(model: SingerDuelShufflingModel) : Handler(Looper.getMainLooper()) {
        companion object {
            /**
             * 打乱排序座位列表改变
             */
            internal const val MSG_SHUFFLE_AVAILABLE_SEATS_CHANGED = 0X01
            /**
             * 打乱排序的状态提示框
             */
            const val MSG_SHUFFLE_BANNER_STATE_CHANGED = 0X02
        }

        private val _modelRef = WeakReference(model)

        override fun handleMessage(msg: Message) {
            val model = _modelRef.get() ?: return
            when (msg.what) {
                MSG_SHUFFLE_AVAILABLE_SEATS_CHANGED -> {
                    model._shufflingStatusSubscriber?.apply {
                        // The `?: return` exits handleMessage when no seat array is set, so a null
                        // array is never passed on.
                        onShuffleAvailableSeatsChanged(model._seats ?: return)
                    }
                }
                MSG_SHUFFLE_BANNER_STATE_CHANGED -> {
                    model._shufflingStatusSubscriber?.apply {
                        onShufflingBannerStatusChanged(model._shufflingBannerStatus)
                    }
                }
            }
        }
    }

    private class ShufflingStatusSubscription(model: SingerDuelShufflingModel, subscriber: ShufflingStatusSubscriber)
        : SubscriptionImpl<SingerDuelShufflingModel, ShufflingStatusSubscriber>(model, subscriber) {
        override fun isUnsubscribed(observer: SingerDuelShufflingModel, subscriber: ShufflingStatusSubscriber): Boolean {
            // The subscription counts as active only while its subscriber is still the one stored
            // in the model.
            return observer._shufflingStatusSubscriber != subscriber
        }

        override fun unsubscribe(observer: SingerDuelShufflingModel, subscriber: ShufflingStatusSubscriber) {
            // Clears the single subscriber slot, so later messages reach no one until
            // subscribeShufflingStatus is called again.
            observer._shufflingStatusSubscriber = null
        }
    }

    /**
     * The sender is created on first use and reused across init and release cycles, being
     * re-initialised with a fresh InnerHandler each time.
     */
    private val _messageSender by lazy { MessageSender() }

    /**
     * 订阅者
     */
    private var _shufflingStatusSubscriber: ShufflingStatusSubscriber? = null

    /**
     * 当前Console
     */
    private var _console: SingerDuelGameConsole? = null

    /**
     * 自身身份监听
     */
    private var _innerSelfIdentitySubscription: Subscription? = null
    /**
     * The listener object is kept alongside its subscription so it stays referenced until release
     * clears both.
     */
    private var _innerSelfIdentitySubscriber: SingerDuelSelfIdentitySubscriber? = null

    /**
     * 游戏过程监听
     */
    private var _innerGameProcessSubscription: Subscription? = null
    private var _innerGameProcessSubscriber: SingerDuelGameProcessSubscriber? = null

    /**
     * 座位状态监听
     */
    private var _innerShufflingStatusSubscription: DataBindingSubscription? = null
    /**
     * Cached across process changes within one init, so rebinding to a new seat reuses the same
     * binder object.
     */
    private var _innerShufflingStatusBinder: SingerDuelSeatEntity.SingerDuelSeatBinder.ShuffleStatusBinder? = null

    /**
     * 打乱排序的状态提示框状态
     */
    @SingerDuelShufflingContract.SingerDuelShufflingBannerStatus
    private var _shufflingBannerStatus = 0

    /**
     * 当前用户ID
     */
    private var _selfUserId = SingerDuelConfig.User.provideInvalidUserId()

    /**
     * 特定用户是否在座
     */
    private var _isSelfInSeat = false

    /**
     * 当前Holder的选手打乱状态
     */
    @SingerDuelConfig.ShuffleStatus
    internal var _selfShufflingState = 0

    /**
     * 打乱排序的座位列表
     */
    private var _seats: Array<SingerDuelSeatEntity>? = null

    /**
     * 当前打乱排序是一个人
     */
    private var _justOnlyOneSeatShuffleAvailable = false
}
