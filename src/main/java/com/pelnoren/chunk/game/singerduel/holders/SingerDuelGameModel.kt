/*
 * Subscribes to the room, audio and singer duel events of a VoiceChatRoomConsole and hands them to
 * messageSender as message codes, which InnerHandler, bound to the main looper, turns into calls
 * on at most one subscriber of each kind set through the subscribe methods. It also starts, pauses
 * and stops background music on the game's sound pool according to the game process and card
 * settlement state. init first calls release, which cancels every console subscription, the card
 * settlement subscription and the cached process, so init can run again. Payload arrays come from
 * a pool and go back cleared once InnerHandler has read them.
 */
package com.pelnoren.chunk.game.singerduel.holders

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.tools.memory.ObjectArrayRecycleMapPool
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomMemberChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomAudioModuleSubscriberImp
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.adapter.VoiceChatRoomModuleSubscriberAdapter
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.card.SingerDuelCardSettlementProcessParams
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams
import com.pelnoren.chunk.game.singerduel.module.SingerDuelGameModule
import com.pelnoren.chunk.game.singerduel.module.observable.CardSettlementProcessObservable
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameMemberRefreshedSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameProcessSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelSelfIdentitySubscriber
import java.lang.ref.WeakReference
import java.util.Arrays
import java.util.concurrent.LinkedBlockingQueue

/**
 * <p>对唱游戏模块</p>
 *
 */
class SingerDuelGameModel : SingerDuelGameContract.IModel {

    /**
     * Created on first use; every init attaches a fresh InnerHandler to it after release has been
     * called on it.
     */
    private val messageSender: MessageSender by lazy {
        MessageSender()
    }
    /**
     * One slot per subscriber kind: a later subscribe call overwrites the earlier subscriber, and
     * the Subscription classes at the end read and clear these slots.
     */
    private var _gameProcessSubscriber: SingerDuelGameContract.IModel.GameProcessSubscriber? = null
    private var _selfIdentitySubscriber: SingerDuelGameContract.IModel.SelfIdentitySubscriber? = null
    private var _voiceChatRoomSubscriber: SingerDuelGameContract.IModel.VoiceChatRoomSubscriber? = null
    private var _modelSubscriber: SingerDuelGameContract.IModel.IModelSubscriber? = null
    /**
     * Supplies the Object arrays used as message payloads; provideOA takes one and recycle clears
     * and returns it.
     */
    private val mObjectArrayPool: ObjectArrayRecycleMapPool by lazy {
        ObjectArrayRecycleMapPool()
    }

    //需要自动销毁的订阅关系（例如该模块在其余模块中订阅了某一事件）
    private var _needDestroySubscriptions: LinkedBlockingQueue<Subscription>? = null
    /**
     * Last game process that was forwarded, compared against each new callback to drop repeats;
     * release resets it to null so the first process after init always passes.
     */
    private var _curProcessParams: SingerDuelGameProcessParams? = null
    /**
     * Subscription to the current card settlement observable; it is replaced each time process 4
     * arrives and cancelled for every other process and in release.
     */
    private var _subscribeCardSettlementProcess: Subscription? = null


    /**
     * Every console subscription made here goes into the destroy queue so release can cancel it.
     * onInitComplete fires synchronously at the end, so a model subscriber only hears it if
     * subscribeModel was called before init.
     */
    override fun init(console: VoiceChatRoomConsole) {
        release()
        messageSender.initial(InnerHandler(this))
        this.appendSubscription(console.room().subscribe(object : VoiceChatRoomModuleSubscriberAdapter() {
            override fun onFirstSyncStatusFinished() {
                super.onFirstSyncStatusFinished()
                messageSender.sWithoutMultiply(InnerHandler.MSG_JOIN_GROUP_SUCCEED)
            }

        }))
        this.appendSubscription(console.singerDuelGame().subscribeSelfIdentity(object : SingerDuelSelfIdentitySubscriber {
            override fun onSelfIdentityChanged(selfTeam: Int, isSelfInSeat: Boolean, seatEntity: SingerDuelSeatEntity?) {
                // Two-entry payload that InnerHandler reads back as an Int team and a Boolean seat
                // flag; seatEntity is not included.
                var array = provideOA(2)
                array[0] = selfTeam
                array[1] = isSelfInSeat
                messageSender.s(InnerHandler.MSG_SELF_IDENTITY_CHANGE, array)
            }

            override fun onSelfSeatEliminatedStatusChanged(@SingerDuelConfig.Team selfTeam: Int, isSelfInSeat: Boolean, isSelfEliminated: Boolean) {
            }
        }))
        this.appendSubscription(console.singerDuelGame().subscribeGameProcess(object : SingerDuelGameProcessSubscriber {
            override fun onGameProcessChanged(isAddition: Boolean, @SingerDuelConfig.GameProcess process: Int, processParams: SingerDuelGameProcessParams, selfSeatEntity: SingerDuelSeatEntity?) {
                // A callback for the same process as the cached one returns here, before the music
                // handling below, so a repeated delivery changes nothing.
                if (_curProcessParams == null || !_curProcessParams!!.isSameGameProcess(processParams)) {
                    _curProcessParams = processParams
                    var array = provideOA(2)
                    array[0] = processParams
                    array[1] = selfSeatEntity
                    messageSender.s(InnerHandler.MSG_GAME_PROCESS_CHANGED, array)
                } else {
                    return
                }
                // Process 4 resubscribes to card settlement; -2, 1 and -1 only drop that
                // subscription and leave the music alone; any other process drops it and calls
                // playBgm(true).
                when (process) {
                    4 -> {
                        // The previous observer is cancelled before the new one is stored, so at
                        // most one card settlement observer is live.
                        _subscribeCardSettlementProcess?.unsubscribe()
                        _subscribeCardSettlementProcess = processParams.playingProcessParams?.cardSettlementProcessObservable?.subscribeCardSettlementProcess(object : CardSettlementProcessObservable.CardSettlementProcessObserver {
                            override fun onCardSettlementChanged(processState: Int, processParams: SingerDuelCardSettlementProcessParams, playingSeat: SingerDuelSeatEntity) {
                                // In settlement state 4 with a singing entry the music is paused
                                // until the singing ends; every other state calls playBgm(true).
                                if (processState == 4) {
                                    processParams.singing?.let {
                                        var delayTime = it.finishTimeMillis - SingerDuelConfig.Time.provideCurrentTimeMillis()
                                        // Example: if finishTimeMillis is 3000 ms ahead,
                                        // pauseBgm(3000) is called and a task calling playBgm is
                                        // posted with a 3000 ms delay; at 500 ms or less nothing
                                        // is paused.
                                        if (delayTime > 500) {
                                            val instance = SingerDuelGameModule.soundPool()
                                            instance?.pauseBgm(delayTime)
                                            requestPostDelayTask(Runnable {
                                                SingerDuelGameModule.soundPool()?.playBgm()
                                            }, delayTime)
                                        }
                                    }
                                } else {
                                    SingerDuelGameModule.soundPool()?.playBgm(true)
                                }
                            }
                        })
                    }
                    -2, 1, -1 -> {
                        _subscribeCardSettlementProcess?.unsubscribe()
                        _subscribeCardSettlementProcess = null
                    }
                    else -> {
                        _subscribeCardSettlementProcess?.unsubscribe()
                        _subscribeCardSettlementProcess = null
                        SingerDuelGameModule.soundPool()?.playBgm(true)
                    }
                }
            }
        }))
        this.appendSubscription(console.audio().subscribe(object : VoiceChatRoomAudioModuleSubscriberImp() {
            override fun onRtcConnected() {
                super.onRtcConnected()
                messageSender.sWithoutMultiply(InnerHandler.MSG_JOIN_RTC_SUCCEED)
            }

            // Switching the effect on does not start music while the current card settlement
            // process is 4, which keeps the pause set above in place; switching it off stops the
            // music whatever the state.
            override fun onBgmEffectStatusChanged(isOn: Boolean) {
                super.onBgmEffectStatusChanged(isOn)
                SingerDuelGameModule.soundPool()?.let {
                    if (isOn) {
                        if (console.singerDuelGame().provideCurrentCardSettlementProcess() != 4) {
                            it.playBgm()
                        }
                    } else {
                        it.stopBgm()
                    }
                }
            }
        }))
        this.appendSubscription(console.singerDuelGame().subscribeMemberRefreshed(object : SingerDuelGameMemberRefreshedSubscriber {
            override fun onSeatsMemberRefreshed(@VoiceChatRoomMemberChangeReason reason: Int) {
                // Reasons 8 and 12 send no message; every other reason sends
                // MSG_MEMBER_LIST_CHANGE.
                when (reason) {
                    8, 12 -> {

                    }
                    else -> {
                        messageSender.sWithoutMultiply(InnerHandler.MSG_MEMBER_LIST_CHANGE)
                    }
                }
            }

            override fun onSeatsLockStatusRefreshed() {
                messageSender.sWithoutMultiply(InnerHandler.MSG_SEAT_LOCK_STATUS_CHANGE)
            }
        }))
        _modelSubscriber?.onInitComplete()
    }

    /**
     * messageSender is released first, then the console subscriptions are cancelled, and only then
     * are the cached process and the card settlement subscription cleared.
     */
    override fun release() {
        messageSender.release(true)
        unsubscribeSubscriptions()
        _curProcessParams = null
        _subscribeCardSettlementProcess?.unsubscribe()
        _subscribeCardSettlementProcess = null
    }

    /**
     * Each subscribe method stores the subscriber in its slot and returns a Subscription bound to
     * that exact subscriber, so cancelling it clears the slot.
     */
    override fun subscribeGameProcess(s: SingerDuelGameContract.IModel.GameProcessSubscriber?): Subscription {
        this._gameProcessSubscriber = s
        return GameProcessSubscription(this, s)
    }

    override fun subscribeVoiceChatRoom(s: SingerDuelGameContract.IModel.VoiceChatRoomSubscriber?): Subscription {
        this._voiceChatRoomSubscriber = s
        return VoiceChatRoomSubscription(this, s)
    }

    override fun subscribeSelfIdentity(s: SingerDuelGameContract.IModel.SelfIdentitySubscriber?): Subscription {
        this._selfIdentitySubscriber = s
        return SelfIdentitySubscription(this, s)
    }

    /**
     * A null runnable is ignored; otherwise it goes to messageSender with its delay, as init does
     * to resume music after singing.
     */
    override fun requestPostDelayTask(runnable: Runnable?, delayTimeMillis: Long) {
        if (runnable != null) {
            messageSender.p(runnable, delayTimeMillis)
        }
    }

    /**
     * Same null guard as requestPostDelayTask, except that the runnable is passed to
     * messageSender.c before messageSender.p.
     */
    override fun requestWithoutMultiPostDelayTask(runnable: Runnable?, delayTimeMillis: Long) {
        if (runnable != null) {
            messageSender.c(runnable)
            messageSender.p(runnable, delayTimeMillis)
        }
    }

    override fun subscribeModel(s: SingerDuelGameContract.IModel.IModelSubscriber?): Subscription {
        this._modelSubscriber = s
        return ModelSubscription(this, s)
    }


    /**
     * Null subscriptions are skipped; the queue is created lazily, so after
     * unsubscribeSubscriptions the next call starts a new one.
     */
    private fun appendSubscription(s: Subscription?) {
        if (s != null) {
            if (_needDestroySubscriptions == null) {
                _needDestroySubscriptions = LinkedBlockingQueue()
            }
            _needDestroySubscriptions!!.offer(s)
        }
    }

    /**
     * After every queued subscription is cancelled, the queue is dropped, so a second call, as
     * when init runs release, does nothing.
     */
    private fun unsubscribeSubscriptions() {
        if (_needDestroySubscriptions != null) {
            for (s in _needDestroySubscriptions!!) {
                s.unsubscribe()
            }
        }
        _needDestroySubscriptions = null
    }

    private fun provideOA(size: Int): Array<Any?> {
        return mObjectArrayPool.provide(size)
    }

    /**
     * Entries are nulled before the array returns to the pool, so a pooled array keeps no process
     * params, seat entities or boxed values alive.
     */
    private fun recycle(oa: Array<Any?>) {
        if (!oa.isEmpty()) {
            Arrays.fill(oa, null)
        }
        mObjectArrayPool.recycle(oa)
    }

    /**
     * Runs on the main looper, so every subscriber callback is made on the main thread whatever
     * thread the console events came from.
     */
    private class InnerHandler(model: SingerDuelGameModel) : Handler(Looper.getMainLooper()) {

        companion object {
            const val MSG_GAME_PROCESS_CHANGED = 0x01
            const val MSG_JOIN_GROUP_SUCCEED = 0x02
            const val MSG_JOIN_RTC_SUCCEED = 0x03
            const val MSG_SELF_IDENTITY_CHANGE = 0x04
            const val MSG_MEMBER_LIST_CHANGE = 0x05
            const val MSG_SEAT_LOCK_STATUS_CHANGE = 0x06
        }

        /**
         * A weak reference, so a pending message does not keep the model alive; once the model is
         * collected, handleMessage returns without doing anything.
         */
        private val _modelRef = WeakReference<SingerDuelGameModel>(model)

        override fun handleMessage(msg: Message) {

            val model = _modelRef.get()
            if (model == null) {
                return
            }
            when (msg.what) {
                // The payload must be a two-entry array of process params and an optional seat
                // entity; an array of any other size is not forwarded but is still recycled.
                MSG_GAME_PROCESS_CHANGED -> {
                    msg.obj?.let {
                        if (it is Array<*>) {
                            val array = it as Array<Any?>
                            if (array.size == 2) {
                                val processParams = array[0] as SingerDuelGameProcessParams
                                val selfSeatEntity = array[1] as SingerDuelSeatEntity?
                                model._gameProcessSubscriber?.onGameProcessChanged(processParams, selfSeatEntity)
                            }
                            // Recycling happens even when no game process subscriber is set, so no
                            // pooled array is left holding a payload.
                            model.recycle(array)
                        }
                    }
                }
                MSG_JOIN_GROUP_SUCCEED -> {
                    model._voiceChatRoomSubscriber?.onJoinGroupSucceed()
                }
                MSG_JOIN_RTC_SUCCEED -> {
                    model._voiceChatRoomSubscriber?.onJoinRoomRTCSucceed()
                }
                MSG_SELF_IDENTITY_CHANGE -> {
                    msg.obj?.let {
                        if (it is Array<*>) {
                            val array = it as Array<Any?>
                            if (array.size == 2) {
                                // Order matches the array filled in onSelfIdentityChanged: index 0
                                // is the team, index 1 is the seat flag.
                                val selfTeam = array[0] as Int
                                val isSelfInSeat = array[1] as Boolean
                                model._selfIdentitySubscriber?.onSelfIdentityChanged(selfTeam, isSelfInSeat)
                            }
                            model.recycle(array)
                        }
                    }
                }
                MSG_MEMBER_LIST_CHANGE -> {
                    model._voiceChatRoomSubscriber?.onMemberListChanged()
                }
                MSG_SEAT_LOCK_STATUS_CHANGE -> {
                    model._voiceChatRoomSubscriber?.onSeatLockStatusChanged()
                }
            }
        }
    }

    /**
     * Each Subscription class clears its model slot on unsubscribe and counts as unsubscribed once
     * the slot holds a different subscriber, for example after a newer subscribe call replaced it.
     */
    private class GameProcessSubscription(o: SingerDuelGameModel, s: SingerDuelGameContract.IModel.GameProcessSubscriber?) : SubscriptionImpl<SingerDuelGameModel, SingerDuelGameContract.IModel.GameProcessSubscriber>(o, s) {
        override fun unsubscribe(observer: SingerDuelGameModel, subscriber: SingerDuelGameContract.IModel.GameProcessSubscriber) {
            observer._gameProcessSubscriber = null
        }

        override fun isUnsubscribed(observer: SingerDuelGameModel, subscriber: SingerDuelGameContract.IModel.GameProcessSubscriber): Boolean {
            // Compares with !=, so equals decides whether the stored subscriber is still this one.
            return observer._gameProcessSubscriber != subscriber
        }

    }

    private class VoiceChatRoomSubscription(o: SingerDuelGameModel, s: SingerDuelGameContract.IModel.VoiceChatRoomSubscriber?) : SubscriptionImpl<SingerDuelGameModel, SingerDuelGameContract.IModel.VoiceChatRoomSubscriber>(o, s) {
        override fun unsubscribe(observer: SingerDuelGameModel, subscriber: SingerDuelGameContract.IModel.VoiceChatRoomSubscriber) {
            observer._voiceChatRoomSubscriber = null
        }

        override fun isUnsubscribed(observer: SingerDuelGameModel, subscriber: SingerDuelGameContract.IModel.VoiceChatRoomSubscriber): Boolean {
            return observer._voiceChatRoomSubscriber != subscriber
        }

    }

    private class SelfIdentitySubscription(o: SingerDuelGameModel, s: SingerDuelGameContract.IModel.SelfIdentitySubscriber?) : SubscriptionImpl<SingerDuelGameModel, SingerDuelGameContract.IModel.SelfIdentitySubscriber>(o, s) {
        override fun unsubscribe(observer: SingerDuelGameModel, subscriber: SingerDuelGameContract.IModel.SelfIdentitySubscriber) {
            observer._selfIdentitySubscriber = null
        }

        override fun isUnsubscribed(observer: SingerDuelGameModel, subscriber: SingerDuelGameContract.IModel.SelfIdentitySubscriber): Boolean {
            return observer._selfIdentitySubscriber != subscriber
        }

    }

    private class ModelSubscription(o: SingerDuelGameModel, s: SingerDuelGameContract.IModel.IModelSubscriber?) : SubscriptionImpl<SingerDuelGameModel, SingerDuelGameContract.IModel.IModelSubscriber>(o, s) {
        override fun unsubscribe(observer: SingerDuelGameModel, subscriber: SingerDuelGameContract.IModel.IModelSubscriber) {
            observer._modelSubscriber = null
        }

        override fun isUnsubscribed(observer: SingerDuelGameModel, subscriber: SingerDuelGameContract.IModel.IModelSubscriber): Boolean {
            return observer._modelSubscriber != subscriber
        }

    }
}
