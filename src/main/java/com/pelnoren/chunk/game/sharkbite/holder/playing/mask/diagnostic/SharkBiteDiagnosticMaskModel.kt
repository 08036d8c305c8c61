/*
 * Feeds the diagnostic mask with shark-bite game state and posts a single diagnostic request to
 * the server. init subscribes to the console's game-process, shark-tooth and self-identity
 * streams, and through the process parameter to the settlement countdown. Each callback stores its
 * values in fields, then queues a message type on a main-looper handler. When the message is
 * delivered, the handler reads those fields and calls the one registered DiagnosticSubscriber.
 * release undoes all of this, and init calls it first, so subscribe must be called after init or
 * its subscriber is dropped.
 */
package com.pelnoren.chunk.game.sharkbite.holder.playing.mask.diagnostic

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.console.SharkBiteGameConsole
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.entity.process.SharkBiteProcessParam
import com.pelnoren.chunk.game.sharkbite.entity.process.settlement.SettlementProcessParams
import com.pelnoren.chunk.game.sharkbite.entity.process.settlement.SharkBiteSettlementProcessParam
import com.pelnoren.chunk.game.sharkbite.module.observable.SettlementProcessObservable
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameProcessSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameSharkToothSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteSelfIdentitySubscriber
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import java.lang.ref.WeakReference

/**
 * console is the only event source, and nothing is subscribed until init runs.
 */
class SharkBiteDiagnosticMaskModel constructor(val console : SharkBiteGameConsole) : SharkBiteDiagnosticMaskContract.IModel {

    /**
     * These public fields are written in observer callbacks and read only when a handler message
     * is delivered, so a delivered message always carries the latest value rather than the one
     * current when it was queued.
     */
    var _diagnosticResultParam: SettlementProcessParams.DiagnosticResultParam? = null
    /**
     * This is an absolute time in the same clock as SharkBiteConfig.Time.provideCurrentTimeMillis,
     * not a duration.
     */
    var _afterDiagnosticEndTime = 0L
    var _beforeDiagnosticRemainTime = 0L
    var _beforeDiagnosticMaxTime = 0L

    private var _gameProcessSubscription : Subscription? = null
    private var _toothResultSubscription : Subscription? = null
    private var _sharkToothSubscription : Subscription? = null
    private var _selfIdentifySubscription : Subscription? = null
    private var _subscriber : SharkBiteDiagnosticMaskContract.IModel.DiagnosticSubscriber? = null

    /**
     * It is true until the first tooth-count callback after init, and release sets it back.
     */
    private var isNotInit = true

    private var _availableToothCount = 0
    private var _dangerToothCount = 0

    /**
     * Compared with != (equals) to filter out repeated process callbacks that carry an equal
     * parameter.
     */
    private var _processParam: SharkBiteProcessParam? = null

    val messageSender = MessageSender()


    private class InnerHandler(model: SharkBiteDiagnosticMaskModel, looper: Looper) : Handler(looper) {

        private val _modelRef = WeakReference<SharkBiteDiagnosticMaskModel>(model)

        companion object {
            const val MSG_TEETH_RESULT = 1
            const val MSG_SHARK_TEETH = 2
            const val MSG_SHARK_INIT_TEETH = 3
            const val MSG_COUNTDOWN = 4
            const val MSG_AUTO_COUNTDOWN = 5
            const val MSG_DETACH = 6
            const val MSG_PRE_ROTATION_SHARK = 7
        }


        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val modelRef = _modelRef.get() ?: return
            when (msg.what) {
                MSG_TEETH_RESULT -> {
                    modelRef._subscriber?.onReceivedTeethResult(modelRef._diagnosticResultParam)
                }
                MSG_SHARK_TEETH -> {
                    modelRef._subscriber?.onReceivedSharkTeeth(modelRef._availableToothCount, modelRef._dangerToothCount)
                }
                MSG_SHARK_INIT_TEETH -> {
                    modelRef._subscriber?.onReceivedInitSharkTeeth(modelRef._availableToothCount, modelRef._dangerToothCount)
                }
                MSG_COUNTDOWN -> {
                    modelRef._subscriber?.onReceivedPrepareDiagnosticCountDown(modelRef._beforeDiagnosticRemainTime,modelRef._beforeDiagnosticMaxTime)
                }
                MSG_AUTO_COUNTDOWN -> {
                    // Example: endTime 1000 ms ahead reports 1000 and ticks in 300 ms; at 250 ms
                    // left the next tick is 250 ms away; a past endTime clamps to 0, reports 0
                    // once and stops the loop.
                    val remainTime = (modelRef._afterDiagnosticEndTime - SharkBiteConfig.Time.provideCurrentTimeMillis()).coerceAtLeast(0)
                    modelRef._subscriber?.onReceivedResultCountDown(remainTime)
                    if(remainTime > 0){
                        // tick again after at most 300 ms
                        modelRef.messageSender.s(MSG_AUTO_COUNTDOWN, remainTime.coerceAtMost(300L))
                    }
                }
                MSG_DETACH -> {
                    modelRef._subscriber?.onReceivedDetachHolder()
                }
                MSG_PRE_ROTATION_SHARK -> {
                    // The rotation travels in msg.obj, so anything other than a FloatArray is
                    // ignored.
                    val sharkRotation = msg.obj
                    if(sharkRotation is FloatArray) {
                        modelRef._subscriber?.onReceivedPreRotateShark(sharkRotation)
                    }
                }
            }
        }

    }

    override fun init() {
        // Calling release first keeps a repeated init from stacking a second set of subscriptions
        // on the console.
        release()
        messageSender.initial(InnerHandler(this@SharkBiteDiagnosticMaskModel, Looper.getMainLooper()))
        val gameProcessSubscriber = object : SharkBiteGameProcessSubscriber {
            override fun onGameProcessChanged(isInProcess: Boolean, process: Int, processParam: SharkBiteProcessParam, seat: SharkBiteSeatEntity?) {
                if(_processParam != processParam) {
                    _processParam = processParam
                    // The settlement countdown is subscribed at most once per init; if
                    // playingParam or its observable is null, the field stays null and a later,
                    // different process parameter tries again.
                    if(_toothResultSubscription.let { it == null || it.isUnsubscribed }) {
                        _toothResultSubscription = processParam.playingParam?.settlementProcessObservable?.subscribeCardSettlementProcessTimeCountdown(object : SettlementProcessObservable.CardSettlementProcessTimeCountdownObserver {
                            override fun onCardSettlementTimeCountdownChanged(process: Int, processParams: SharkBiteSettlementProcessParam, playingSeat: SharkBiteSeatEntity, remainTimeMillis: Long, maxTimeMillis: Long) {
                                when {
                                    // countdown before the diagnosis
                                    processParams.settlementProcess == 3 -> {
                                        _beforeDiagnosticRemainTime = remainTimeMillis
                                        _beforeDiagnosticMaxTime = maxTimeMillis
                                        messageSender.s(InnerHandler.MSG_COUNTDOWN)
                                    }
                                    // diagnosis result
                                    processParams.settlementProcess == 4 -> {
                                        // Only the local player's own result schedules the delayed
                                        // reveal, the pre-rotation and the result countdown.
                                        if (playingSeat.user?.userId == SharkBiteConfig.User.provideSelfUserId()) {
                                            _diagnosticResultParam = processParams.diagnosticResultParam
                                            _diagnosticResultParam?.let {
                                                val rotationArray = it.sharkRotation
                                                // Example: startTime 2000 ms ahead gives delayTime
                                                // 2000, so the rotation goes out now and the result
                                                // is passed a delay of 2000; if startTime has
                                                // passed, delayTime is 0 and no pre-rotation is
                                                // sent.
                                                var delayTime = (it.startTime - SharkBiteConfig.Time.provideCurrentTimeMillis()).coerceAtLeast(0)
                                                if (delayTime > 0 && rotationArray != null && rotationArray.size == 2) {
                                                    messageSender.s(InnerHandler.MSG_PRE_ROTATION_SHARK, rotationArray)
                                                }
                                                messageSender.sd(InnerHandler.MSG_TEETH_RESULT, delayTime)
                                                _afterDiagnosticEndTime = it.endTime
                                                messageSender.s(InnerHandler.MSG_AUTO_COUNTDOWN)
                                            }
                                        } else if(_diagnosticResultParam == null){
                                            _diagnosticResultParam = processParams.diagnosticResultParam
                                            messageSender.s(InnerHandler.MSG_TEETH_RESULT)
                                        }
                                    }
                                    // Any settlement stage other than 1, 3 or 4 detaches the mask;
                                    // stage 1 changes nothing.
                                    processParams.settlementProcess != 1 -> {
                                        detachHolder()
                                    }
                                }
                            }
                        })
                    }
                    // the mask only lives during game process 5
                    if(processParam.gameProcess != 5){
                        detachHolder()
                    }
                }

            }
        }
        _gameProcessSubscription = console.subscribeGameProcess(gameProcessSubscriber)
        val sharkToothSubscriber = object : SharkBiteGameSharkToothSubscriber {
            override fun onAvailableOrDangerToothCountChanged(availableToothCount: Int, dangerToothCount: Int) {
                // The first report after init always sends the init message, even when both counts
                // are 0; after that, only a change in either count sends an update.
                if(isNotInit){
                    isNotInit = false
                    _availableToothCount = availableToothCount
                    _dangerToothCount = dangerToothCount
                    messageSender.sWithoutMultiply(InnerHandler.MSG_SHARK_INIT_TEETH)
                } else if(_availableToothCount != availableToothCount || _dangerToothCount != dangerToothCount) {
                    _availableToothCount = availableToothCount
                    _dangerToothCount = dangerToothCount
                    messageSender.s(InnerHandler.MSG_SHARK_TEETH)
                }
            }
        }
        _sharkToothSubscription = console.subscribeSharkTooth(sharkToothSubscriber)
        _selfIdentifySubscription = console.subscribeSelfIdentityStatus(object : SharkBiteSelfIdentitySubscriber {
            override fun onSelfObsolescenceChanged(isObsoleted: Boolean) {
                if(isObsoleted) {
                    detachHolder()
                }
            }

            override fun onSelfIdentifyChanged(inSeat: Boolean, seat: SharkBiteSeatEntity?) {
                if(!inSeat) {
                    detachHolder()
                }
            }
        })
    }

    /**
     * Clearing before sending keeps queued countdown or result messages from firing after the
     * detach message.
     */
    fun detachHolder() {
        messageSender.clear()
        messageSender.s(InnerHandler.MSG_DETACH)
    }

    /**
     * Subscriptions are nulled after unsubscribing so init and the null checks at 167 start again
     * from scratch; _processParam is reset so the next process callback is treated as new.
     */
    override fun release() {
        _gameProcessSubscription?.unsubscribe()
        _gameProcessSubscription = null
        _subscriber = null
        _toothResultSubscription?.unsubscribe()
        _toothResultSubscription = null
        _sharkToothSubscription?.unsubscribe()
        _sharkToothSubscription = null
        _selfIdentifySubscription?.unsubscribe()
        _selfIdentifySubscription = null
        _processParam = null
        isNotInit = true
        messageSender.release(true)
    }

    override fun requestDiagnosticTooth(context: Context, roomId: String?, positions: String) {
        // The request is skipped silently when there is no process parameter, when roomId differs
        // from the stored one (a null roomId counts as different from a non-null one), or when
        // pipelineId is null; a null playId is still passed.
        _processParam ?: return
        if(_processParam?.roomId != roomId) return
        val playId = _processParam?.playId
        val pipelineId = _processParam?.pipelineId ?: return
        OwnRequest.OwnRequestBuilder(context, OwnRequest.SimpleCallback())
                .interfaceName("/v3/api/sharkbite/diagnostic")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("roomId", roomId)
                .param("playId", playId)
                .param("pipelineId", pipelineId.toString())
                .param("positions", positions)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue()
    }

    /**
     * This replaces any previously registered subscriber; the returned subscription counts as
     * unsubscribed once another subscriber takes its place.
     */
    override fun subscribe(subscriber: SharkBiteDiagnosticMaskContract.IModel.DiagnosticSubscriber): Subscription {
        _subscriber = subscriber
        return SharkBiteDiagnosticMaskSubscription(this, subscriber)
    }

    class SharkBiteDiagnosticMaskSubscription constructor(observer: SharkBiteDiagnosticMaskModel,
                                                          subscriber: SharkBiteDiagnosticMaskContract.IModel.DiagnosticSubscriber)
        : SubscriptionImpl<SharkBiteDiagnosticMaskModel, SharkBiteDiagnosticMaskContract.IModel.DiagnosticSubscriber>(observer, subscriber) {

        override fun isUnsubscribed(observer: SharkBiteDiagnosticMaskModel, subscriber: SharkBiteDiagnosticMaskContract.IModel.DiagnosticSubscriber): Boolean {
            // Identity is checked against the model's current subscriber, so a replaced subscriber
            // reports true here.
            return observer._subscriber != subscriber
        }

        override fun unsubscribe(observer: SharkBiteDiagnosticMaskModel, subscriber: SharkBiteDiagnosticMaskContract.IModel.DiagnosticSubscriber) {
            // It clears whatever subscriber the model currently holds.
            observer._subscriber = null
        }

    }

}
