/*
 * Backs a snatch-card mask. It takes over pending SnatchMaskData on construction, and after
 * initModel it listens to the console's game-process and snatch-card sync streams and forwards
 * them to one registered SnatchCardSubscriber. While the game process is 5, it subscribes once
 * each to the settlement observable's process and countdown events: settlement step 6 delivers the
 * snatch result, step-5 countdown ticks are posted through a main-looper handler, and other steps
 * or leaving process 5 post a detach. Outgoing actions are a sync message through the console and
 * a POST for the chosen card. release() drops the sender, every subscription and the data.
 */
package com.pelnoren.chunk.game.sharkbite.holder.playing.mask.snatch

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.console.SharkBiteGameConsole
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.entity.process.SharkBiteProcessParam
import com.pelnoren.chunk.game.sharkbite.entity.process.settlement.SharkBiteSettlementProcessParam
import com.pelnoren.chunk.game.sharkbite.module.observable.SettlementProcessObservable
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameProcessSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.card.SharkBiteSnatchCardSynSubscriber
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject
import java.lang.ref.WeakReference

class SharkBiteSnatchMaskModel(private val console: SharkBiteGameConsole) :
    SharkBiteSnatchMaskContract.IModel {

    companion object {
        // Pending data handed to the next created model, which takes it over once
        var data: SharkBiteSnatchMaskContract.IModel.SnatchMaskData? = null
    }

    /**
     * Property initializers and init blocks run in declaration order, so this reads the companion
     * value before the init block below clears it.
     */
    private var _data: SharkBiteSnatchMaskContract.IModel.SnatchMaskData? = data

    init {
        // Clearing makes the hand-off single-use: a model created later starts with null data
        // unless the companion is set again first.
        data = null
    }

    private var _settlementProcessSubscription: Subscription? = null
    private var _processSubscription: Subscription? = null
    private var _snatchCardSyncSubscription: Subscription? = null
    private var _settlementProcessCountdownSubscription: Subscription? = null

    /**
     * Internal so InnerHandler and SnatchCardSubscription can reach it. Only one subscriber is
     * held, and each subscribe() replaces the previous one.
     */
    internal var _subscriber: SharkBiteSnatchMaskContract.IModel.SnatchCardSubscriber? = null
    internal var _messageSender: MessageSender? = null

    override fun initModel() {
        val messageSender = MessageSender()
        _messageSender = messageSender
        // The handler runs on the main looper, so COUNTDOWN and DETACH reach the subscriber on the
        // main thread. Snatch results and sync updates are instead called directly on the thread
        // that delivers them.
        messageSender.initial(InnerHandler(this, Looper.getMainLooper()))

        _processSubscription = console.subscribeGameProcess(object : SharkBiteGameProcessSubscriber {
            override fun onGameProcessChanged(
                isInProcess: Boolean,
                process: Int,
                processParam: SharkBiteProcessParam, seat: SharkBiteSeatEntity?
            ) {
                // Only game process 5 keeps the mask active; any other process value posts DETACH.
                if (process == 5) {
                    val currentSubscription = _settlementProcessSubscription
                    // The guard stops repeated process-5 notifications from stacking observers. If
                    // playingParam or its observable is null, the field stays null and the next
                    // notification tries again.
                    if (currentSubscription == null || currentSubscription.isUnsubscribed) {
                        _settlementProcessSubscription =
                            processParam.playingParam?.settlementProcessObservable?.subscribeCardSettlementProcess(

                                object : SettlementProcessObservable.CardSettlementProcessObserver {
                                    override fun onCardSettlementChanged(
                                        process: Int,
                                        processParams: SharkBiteSettlementProcessParam,
                                        playingSeat: SharkBiteSeatEntity
                                    ) {
                                        // Step 6 carries the result and step 5 is the countdown
                                        // phase handled below, so it is ignored here. Every other
                                        // step posts DETACH.
                                        if (processParams.settlementProcess == 6) {
                                            val snatchResultParam = processParams.snatchResultParam
                                            _subscriber?.onSnatchCardResult(snatchResultParam)
                                        } else if (processParams.settlementProcess != 5) {
                                            _messageSender?.s(InnerHandler.DETACH)
                                        }
                                    }
                                }
                            )
                    }
                    val currentCountdownSubscription = _settlementProcessCountdownSubscription
                    if (currentCountdownSubscription == null || currentCountdownSubscription.isUnsubscribed) {
                        // The returned subscription is stored, so a repeated process-5
                        // notification does not subscribe again and release() can unsubscribe
                        // this observer.
                        _settlementProcessCountdownSubscription =
                        processParam.playingParam?.settlementProcessObservable?.subscribeCardSettlementProcessTimeCountdown(

                            object : SettlementProcessObservable.CardSettlementProcessTimeCountdownObserver {
                                override fun onCardSettlementTimeCountdownChanged(
                                    process: Int,
                                    processParams: SharkBiteSettlementProcessParam,
                                    playingSeat: SharkBiteSeatEntity,
                                    remainTimeMillis: Long,
                                    maxTimeMillis: Long
                                ) {
                                    // A tick is forwarded only when the remaining time differs
                                    // from the last stored value. For example, ticks of 3000, 3000
                                    // and 2000 post two COUNTDOWN messages. The value is stored
                                    // before posting, so the handler reads the latest value.
                                    if (processParams.settlementProcess == 5
                                        && _prepareSnatchRemainTimeMillis != remainTimeMillis
                                    ) {
                                        _prepareSnatchRemainTimeMillis = remainTimeMillis
                                        _messageSender?.sWithoutMultiply(InnerHandler.COUNTDOWN)
                                    }
                                }
                            }
                        )
                    }
                } else {
                    _messageSender?.s(InnerHandler.DETACH)
                }
            }
        })

       _snatchCardSyncSubscription = console.subscribeSnatchCardSync(object : SharkBiteSnatchCardSynSubscriber {
            override fun onReceivedSnatchCardSynInfo(
                updateTime: Long?,
                snatchCardId: Int?,
                currentSelectedCardId: Int?
            ) {
                // A sync update is accepted only if it matches this mask's snatchCardId and is
                // strictly newer than the last one. With last = 100, times 90 and 100 are ignored
                // and 150 is accepted. When _data is null, the null id never equals a non-null
                // one, so every update is ignored.
                if (updateTime != null && snatchCardId != null) {
                    val data = _data
                    if (data?.snatchCardId == snatchCardId && updateTime > _synUpdateTime) {
                        _synUpdateTime = updateTime
                        _subscriber?.onReceivedSnatchCardSync(currentSelectedCardId)
                    }
                }
            }
        })
    }

    /**
     * After this, _data is null. The request and sync-send methods then return without acting, and
     * incoming sync updates are ignored.
     */
    override fun release() {
        _messageSender?.release()

        _settlementProcessSubscription?.unsubscribe()
        _settlementProcessSubscription = null
        _processSubscription?.unsubscribe()
        _processSubscription = null
        _snatchCardSyncSubscription?.unsubscribe()
        _snatchCardSyncSubscription = null
        _settlementProcessCountdownSubscription?.unsubscribe()
        _settlementProcessCountdownSubscription = null

        _data = null
    }

    /**
     * A message is sent only when roomId, playId and snatchCardId are all present. The selected id
     * may be null and is passed on unchanged.
     */
    override fun sendSelectSnatchCardChangedMessage(id: Int?) {
        val console = this.console
        val roomId = _data?.roomId
        if (roomId != null) {
            val playId = _data?.playId
            if (playId != null) {
                val time = SharkBiteConfig.Time.provideCurrentTimeMillis()
                val snatchCardId = _data?.snatchCardId
                if (snatchCardId != null) {
                    console.sendSnatchCardSynMessage(roomId, playId, time, snatchCardId, id)
                }
            }
        }

    }

    override fun provideSnatchCardArray(): Array<SharkBiteCard>? {
        return _data?.snatchCardArray
    }

    override fun provideSnatchUser(): BaseUserEntity? {
        return _data?.snatchUser
    }

    /**
     * Any previously registered subscriber is replaced. The returned subscription refers to this
     * subscriber only.
     */
    override fun subscribe(subscriber: SharkBiteSnatchMaskContract.IModel.SnatchCardSubscriber): Subscription {
        _subscriber = subscriber
        return SnatchCardSubscription(this, subscriber)
    }

    /**
     * The model is held through a WeakReference so that queued messages do not keep it reachable.
     */
    private class InnerHandler(model: SharkBiteSnatchMaskModel, looper: Looper) : Handler(looper) {
        companion object {
            const val COUNTDOWN = 1
            const val DETACH = 2
        }

        private val modelRef = WeakReference<SharkBiteSnatchMaskModel>(model)

        override fun handleMessage(msg: Message) {
            // If the model has already been collected, the message is dropped.
            val model = modelRef.get() ?: return
            when (msg.what) {
                COUNTDOWN -> {
                    // The field is read when the message is handled, not when it was posted, so
                    // several posts still show the newest value.
                    model._subscriber?.onReceivedPrepareSnatchCardCountdown(model._prepareSnatchRemainTimeMillis)
                }
                DETACH -> {
                    model._subscriber?.onReceivedDetachMask()
                }
            }
        }
    }

    /**
     * Holds the last forwarded remaining time. It starts at 0, so a first tick reporting 0 is not
     * forwarded.
     */
    private var _prepareSnatchRemainTimeMillis: Long = 0

    class SnatchCardSubscription(model: SharkBiteSnatchMaskModel, subscriber: SharkBiteSnatchMaskContract.IModel.SnatchCardSubscriber) :
        SubscriptionImpl<SharkBiteSnatchMaskModel, SharkBiteSnatchMaskContract.IModel.SnatchCardSubscriber>(model, subscriber) {

        override fun isUnsubscribed(
            observer: SharkBiteSnatchMaskModel,
            subscriber: SharkBiteSnatchMaskContract.IModel.SnatchCardSubscriber
        ): Boolean {
            // Returns true once this subscriber is no longer the registered one.
            return observer._subscriber != subscriber
        }

        override fun unsubscribe(
            observer: SharkBiteSnatchMaskModel,
            subscriber: SharkBiteSnatchMaskContract.IModel.SnatchCardSubscriber
        ) {
            // Clearing the single slot stops result, sync, countdown and detach callbacks until
            // subscribe() is called again.
            observer._subscriber = null
        }

    }

    /**
     * Holds the updateTime of the last accepted sync. Starting at 0 means any first positive time
     * is accepted.
     */
    private var _synUpdateTime: Long = 0

    override fun requestSnatchCard(
        context: Context,
        cardId: Int,
        callback: SharkBiteSnatchMaskContract.IModel.IRequestSnatchCardCallback
    ) {
        // If roomId, playId or pipelineId is missing, the method returns without a request and
        // without calling the callback.
        val roomId = _data?.roomId ?: return
        val playId = _data?.playId ?: return
        val pipelineId = _data?.pipelineId ?: return

        // The callback is invoked only on success, after the base class handles the response. No
        // failure callback is wired here.
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.JsonCallback() {
            override fun onRequestSuccess(o: JSONObject) {
                super.onRequestSuccess(o)
                callback.onRequestSuccess()
            }
        }).interfaceName("/v3/api/sharkbite/extract/card")
            .httpMethodEnum(HttpMethodEnum.POST)
            .param("roomId", roomId)
            .param("playId", playId)
            .param("pipelineId", pipelineId.toString())
            .param("cardId", cardId.toString())
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
            .buildOwn()
            .enqueue()
    }

}
