/*
 * Turns console updates into main-thread callbacks for one PressTeethSubscriber, and posts
 * tooth-extraction and escape-card requests for the current room. init() subscribes to the
 * console's game-process and shark-tooth streams. While the game process is 5, it also subscribes
 * to the playing param's settlement countdown, where each tick picks a message code from the
 * settlement stage and from whether the seat belongs to the local user. InnerHandler handles those
 * messages on the main looper: it calls the registered subscriber and hands pooled payload arrays
 * back through recycle(). release() drops every subscription, and init() calls it first so init()
 * can run again.
 */
package com.pelnoren.chunk.game.sharkbite.holder.teeth

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message

import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.tools.memory.ObjectArrayRecycleMapPool
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.console.SharkBiteGameConsole
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteDiagnosticEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteTeethResultEntity
import com.pelnoren.chunk.game.sharkbite.entity.process.SharkBiteProcessParam
import com.pelnoren.chunk.game.sharkbite.entity.process.settlement.SharkBiteSettlementProcessParam
import com.pelnoren.chunk.game.sharkbite.module.observable.SettlementProcessObservable
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameProcessSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameSharkToothSubscriber
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import java.lang.ref.WeakReference
import java.util.Arrays

/**
 * The console must outlive this model, since init() subscribes to its game-process and shark-tooth
 * streams and release() unsubscribes from them.
 */
class SharkBitePressTeethModel(val console: SharkBiteGameConsole) : SharkBitePressTeethContract.IModel {

    private val _tag = "SharkBitePressTeethModel"
    /**
     * Read once at construction. Every settlement stage compares the acting seat's user id with it
     * to decide whether the local user is the one acting.
     */
    private val _selfUserId = SharkBiteConfig.User.provideSelfUserId()

    /**
     * Set by init() and cleared by release(). In stage 1 it decides whether the local player gets
     * the tooth count and countdown or the screen is finished.
     */
    internal var _isSelfPress: Boolean = false
    /**
     * Last counts from the console, starting at 0. A report is forwarded only when either count
     * differs, and the handler reads these fields when it handles MSG_SHARK_TEETH_DATA, so it
     * shows the values current at that moment.
     */
    private var _availableToothCount: Int = 0
    private var _dangerToothCount: Int = 0
    /**
     * Compared by identity, so only a new param object resets the settlement subscription. Both
     * request methods return without sending while it is null, which is the case from init() until
     * the first game-process callback.
     */
    private var _gameProcessParam: SharkBiteProcessParam? = null
    private var _gameProcessSubscription: Subscription? = null
    private var _gameProcessSubscriber: SharkBiteGameProcessSubscriber? = null
    /**
     * Countdown subscription on the current playing param. It is replaced whenever a new
     * game-process param arrives and cancelled by release().
     */
    private var _cardSettlementProcessSubscription: Subscription? = null
    /**
     * Last settlement param seen. A tick carrying the same object only refreshes the countdown,
     * while a different object runs the full stage handling once.
     */
    internal var _cardSettlementProcessParam: SharkBiteSettlementProcessParam? = null
    private var _cardSettlementProcessObserver: SettlementProcessObservable.CardSettlementProcessTimeCountdownObserver? = null
    private var _sharkToothSubscription: Subscription? = null
    private var _sharkToothSubscriber: SharkBiteGameSharkToothSubscriber? = null
    internal val messageSender: MessageSender
    /**
     * Supplies the Object arrays used as message payloads. Each handler case that receives one
     * passes it to recycle() after use.
     */
    internal val mObjectArrayPool: ObjectArrayRecycleMapPool
    /**
     * Holds at most one subscriber, and subscribe() overwrites it. Network callbacks and handler
     * cases read it when they run, so an event arriving while it is null is dropped.
     */
    internal var mSharkBitePressTeethSubscriber: SharkBitePressTeethContract.IModel.PressTeethSubscriber? = null

    init {
        messageSender = MessageSender()
        mObjectArrayPool = ObjectArrayRecycleMapPool()
    }

    /**
     * Clears every slot so the pooled array keeps no references to entities or float arrays. Null
     * or empty arrays skip the fill but are still passed to the pool.
     */
    private fun recycle(oa: Array<*>?) {
        if (oa != null && oa.size != 0) {
            Arrays.fill(oa, null)
        }
        mObjectArrayPool.recycle(oa)
    }

    /**
     * Replaces any earlier subscriber. The returned subscription reports itself unsubscribed as
     * soon as another subscriber takes this one's place.
     */
    override fun subscribe(subscriber: SharkBitePressTeethContract.IModel.PressTeethSubscriber): Subscription {
        mSharkBitePressTeethSubscriber = subscriber
        return TakeCardSubscription(this, subscriber)
    }

    /**
     * Sends nothing if the context is null, if no game-process param has arrived yet, or if roomId
     * differs from the param's room. Null roomId or positions are sent as empty strings.
     */
    override fun requestPressTeeth(context: Context?, roomId: String?, positions: String?) {
        if (context == null) {
            return
        }
        val param = _gameProcessParam ?: return
        if (param.roomId == roomId) {
            // Success and failure are forwarded to whichever subscriber is registered when the
            // response arrives. The request carries roomId, playId and pipelineId from the current
            // game-process param, plus the positions string.
            OwnRequest.OwnRequestBuilder(context, object : OwnRequest.SimpleCallback() {
                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    if (mSharkBitePressTeethSubscriber != null) {
                        mSharkBitePressTeethSubscriber!!.onPressTeethFail(errno, errMsg)
                    }
                }

                override fun onRequestSuccess(`object`: Any) {
                    if (mSharkBitePressTeethSubscriber != null) {
                        mSharkBitePressTeethSubscriber!!.onPressTeethSuccess()
                    }
                }
            })
                    .interfaceName("/v3/api/sharkbite/extract/tooth")
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .param("roomId", roomId ?: "")
                    .param("playId", param.playId ?: "")
                    .param("pipelineId", param.pipelineId.toString())
                    .param("positions", positions ?: "")
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                    .buildOwn()
                    .enqueue()
        }
    }

    /**
     * Uses the same guards and the same room, play and pipeline parameters as requestPressTeeth,
     * but without positions. Neither outcome is passed to the subscriber.
     */
    override fun playEscapeCard(context: Context?, roomId: String?) {
        if (context == null) {
            return
        }
        val param = _gameProcessParam ?: return
        if (param.roomId == roomId) {
            OwnRequest.OwnRequestBuilder(context, object : OwnRequest.SimpleCallback() {
                override fun onRequestFailed(errno: Int, errMsg: String?) {
                }

                override fun onRequestSuccess(`object`: Any) {
                }
            })
                    .interfaceName("/v3/api/sharkbite/play/escape-card")
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .param("roomId", roomId ?: "")
                    .param("playId", param.playId ?: "")
                    .param("pipelineId", param.pipelineId.toString())
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                    .buildOwn()
                    .enqueue()
        }
    }

    /**
     * A null runnable is ignored. Otherwise the runnable is handed to messageSender.
     */
    override fun requestCancelDelayTask(runnable: Runnable?) {
        if (runnable != null) {
            messageSender.c(runnable)
        }
    }

    /**
     * A null runnable is ignored. Otherwise it is handed to messageSender together with
     * delayTimeMillis.
     */
    override fun requestPostDelayTask(runnable: Runnable?, delayTimeMillis: Long) {
        if (runnable != null) {
            messageSender.p(runnable, delayTimeMillis)
        }
    }

    /**
     * Must run before any callback can arrive. Calling release() first keeps repeated init() calls
     * from stacking console subscriptions. Clearing _gameProcessParam makes the first game-process
     * callback always count as new.
     */
    override fun init(isSelfPress: Boolean) {
        release()
        _isSelfPress = isSelfPress
        _gameProcessParam = null
        // A fresh InnerHandler per init(). It holds this model only weakly.
        messageSender.initial(InnerHandler(this))
        val gameProcessSubscriber: SharkBiteGameProcessSubscriber = object : SharkBiteGameProcessSubscriber {
            override fun onGameProcessChanged(isInProcess: Boolean,
                                              process: Int,
                                              processParam: SharkBiteProcessParam,
                                              seat: SharkBiteSeatEntity?) {
                // Identity check. The console can report the same param object again, and only a
                // different object reruns the setup below.
                if (_gameProcessParam !== processParam) {
                    _gameProcessParam = processParam
                    // The old countdown subscription is cancelled before the new process is
                    // examined, so ticks from a previous playing param stop reaching this model.
                    if (_cardSettlementProcessSubscription != null) {
                        _cardSettlementProcessSubscription!!.unsubscribe()
                    }
                    _cardSettlementProcessSubscription = null
                    _cardSettlementProcessObserver = null
                    // 5: 游戏进行中
                    if (processParam.gameProcess == 5) {
                        // Game process 5 without playing params only logs an error, leaving no
                        // countdown subscription until a new param arrives.
                        val playingParam = processParam.playingParam
                        if (playingParam != null) {
                            // Called on each countdown tick. The first branch handles a new
                            // settlement param, and the else branch handles a repeated one, which
                            // only refreshes the countdown.
                            val subscriber: SettlementProcessObservable.CardSettlementProcessTimeCountdownObserver = object : SettlementProcessObservable.CardSettlementProcessTimeCountdownObserver {
                                override fun onCardSettlementTimeCountdownChanged(@SharkBiteConfig.SettlementProcess process: Int,
                                                                                  processParams: SharkBiteSettlementProcessParam,
                                                                                  playingSeat: SharkBiteSeatEntity,
                                                                                  remainTimeMillis: Long,
                                                                                  maxTimeMillis: Long) {
                                    // Stages 1, 2, 8, 9 and 10 are handled; any other stage
                                    // finishes the screen. Stages whose params are missing only
                                    // log.
                                    if (_cardSettlementProcessParam !== processParams) {
                                        //当前进程的条件还未更新
                                        _cardSettlementProcessParam = processParams
                                        when (processParams.settlementProcess) {
                                            1 -> {
                                                // 出牌或拔牙
                                                val waitingPlayOrExtractToothParam = processParams.waitingPlayOrExtractToothParam
                                                if (waitingPlayOrExtractToothParam != null) {
                                                    val user = waitingPlayOrExtractToothParam.processSeat.user
                                                    // A seat with no user counts as someone else's turn
                                                    // and finishes the screen.
                                                    if (user != null && user.userId == _selfUserId) {
                                                        // A new stage-1 param that is already past its
                                                        // deadline asks the subscriber to press teeth for
                                                        // the player instead of showing the count.
                                                        if (remainTimeMillis <= 0) {
                                                            //超时,通知系统为玩家按牙齿
                                                            messageSender.s(InnerHandler.MSG_SYS_TRUSTEESHIP)
                                                        } else {
                                                            //正常牙齿发送
                                                            if (_isSelfPress) {
                                                                // Slot order (guide position, guide location,
                                                                // diagnostics) must match the casts in the
                                                                // MSG_SHARK_TEETH_NUM handler. The number of teeth
                                                                // to extract travels as arg1.
                                                                val data = mObjectArrayPool.provide(3)
                                                                data[0] = waitingPlayOrExtractToothParam.extractGuidePosition
                                                                data[1] = waitingPlayOrExtractToothParam.guideLocation
                                                                data[2] = waitingPlayOrExtractToothParam.diagnostic
                                                                messageSender.s(InnerHandler.MSG_SHARK_TEETH_NUM, data, waitingPlayOrExtractToothParam.extractToothNum, 0)
                                                                // arg1 0 selects the normal countdown callback.
                                                                // Stage 9 uses 1 for the escape countdown.
                                                                val progressData = mObjectArrayPool.provide(2)
                                                                progressData[0] = remainTimeMillis
                                                                progressData[1] = maxTimeMillis
                                                                messageSender.s(InnerHandler.MSG_COUNT_DOWN_PROGRESS, progressData, 0, 0)
                                                            } else {
                                                                // It is the local user's stage-1 turn, but this
                                                                // instance was initialised without self press, so it
                                                                // finishes.
                                                                finishSelf()
                                                            }
                                                        }
                                                    } else {
                                                        finishSelf()
                                                    }
                                                } else {
                                                    LogUtil.e(_tag, "card settlement process changed to prepare play, but there has not params")
                                                }
                                            }
                                            2 -> {
                                                // 出牌中（只发逃生牌）
                                                val playingCardParam = processParams.playingCardParam
                                                if (playingCardParam != null) {
                                                    val user = playingCardParam.playedSeat.user
                                                    // The card's type must be exactly "escape" and the
                                                    // card must be played by the local user. Any other
                                                    // played card, or another player's card, finishes
                                                    // the screen.
                                                    if (user != null && user.userId == _selfUserId && "escape" == playingCardParam.curCard.type()) {
                                                        messageSender.s(InnerHandler.MSG_PLAY_ESCAPED_CARD, playingCardParam.curCard)
                                                    } else {
                                                        finishSelf()
                                                    }
                                                } else {
                                                    LogUtil.e(_tag, "card settlement process changed to playing card, but there has not params")
                                                }
                                            }
                                            8 -> {
                                                // 拔牙结果展示
                                                val extractToothResultParam = processParams.extractToothResultParam
                                                if (extractToothResultParam != null) {
                                                    val user = extractToothResultParam.extractToothSeat.user
                                                    if (user != null && user.userId == _selfUserId) {
                                                        // Result entity first, rotation second, matching the
                                                        // casts in the MSG_TEETH_RESULT handler.
                                                        val data = mObjectArrayPool.provide(2)
                                                        val sharkRotation = extractToothResultParam.sharkRotation
                                                        data[0] = extractToothResultParam.extractToothResult
                                                        data[1] = sharkRotation
                                                        // Converts the absolute start time into a delay,
                                                        // clamped at zero. For example, a start time 1500 ms
                                                        // after now gives 1500. A start time already past
                                                        // gives 0, so the result is passed along at once and
                                                        // no pre-rotation is sent.
                                                        val startTime = Math.max(0L, extractToothResultParam.startTime - SharkBiteConfig.Time.provideCurrentTimeMillis())
                                                        // Pre-rotation goes out only when the result still
                                                        // lies ahead and the rotation holds exactly two
                                                        // values.
                                                        if (startTime > 0 && sharkRotation != null && sharkRotation.size == 2) {
                                                            messageSender.s(InnerHandler.MSG_PRE_ROTATION_SHARK, sharkRotation)
                                                        }
                                                        // The result message carries startTime as its delay,
                                                        // so the result follows any pre-rotation.
                                                        messageSender.sd(InnerHandler.MSG_TEETH_RESULT, data, startTime)
                                                    } else {
                                                        // 他人拔牙（不需要展示）
                                                    }
                                                } else {
                                                    LogUtil.e(_tag, "card settlement process changed to extract tooth result, but there has not params")
                                                }
                                            }
                                            9 -> {
                                                // 等待逃生（只发等待逃生）
                                                val waitingEscapeParam = processParams.waitingEscapeParam
                                                if (waitingEscapeParam != null) {
                                                    val user = waitingEscapeParam.extractedSeat.user
                                                    if (user != null && user.userId == _selfUserId) {
                                                        val sharkRotation = waitingEscapeParam.sharkRotation
                                                        val data = mObjectArrayPool.provide(2)
                                                        data[0] = waitingEscapeParam.extractToothResult
                                                        data[1] = sharkRotation
                                                        // Left unclamped here: a past start time fails the >
                                                        // 0 check below and is clamped only where it is
                                                        // passed to sd.
                                                        val startTime = waitingEscapeParam.startTime - SharkBiteConfig.Time.provideCurrentTimeMillis()
                                                        if (startTime > 0 && sharkRotation != null && sharkRotation.size == 2) {
                                                            messageSender.s(InnerHandler.MSG_PRE_ROTATION_SHARK, sharkRotation)
                                                        }
                                                        // Result entity first, rotation second, matching the
                                                        // casts in the MSG_ESCAPE_RESULT handler.
                                                        messageSender.sd(InnerHandler.MSG_ESCAPE_RESULT, data, Math.max(0L, startTime))
                                                        // 展示倒计时界面
                                                        val progressData = mObjectArrayPool.provide(2)
                                                        progressData[0] = remainTimeMillis
                                                        progressData[1] = maxTimeMillis
                                                        // arg1 1 routes this countdown to
                                                        // onReceivedEscapeCountDown instead of the progress
                                                        // callback.
                                                        messageSender.s(InnerHandler.MSG_COUNT_DOWN_PROGRESS, progressData, 1, 0)
                                                    } else {
                                                        // 他人拔牙（不需要展示）
                                                    }
                                                } else {
                                                    LogUtil.e(_tag, "card settlement process changed to waiting escape , but there has not params")
                                                }
                                            }
                                            // Sent whoever the acting seat belongs to, since no
                                            // seat check is made in this stage.
                                            10 -> {
                                                // 逃生结果：通知鲨鱼咬下
                                                messageSender.s(InnerHandler.MSG_SHARK_BITTEN)
                                            }
                                            else -> finishSelf()
                                        }
                                    } else {
                                        //进程参数未变化,只更新倒计时
                                        if (remainTimeMillis <= 0 && _cardSettlementProcessParam != null
                                                && _cardSettlementProcessParam!!.settlementProcess == 1) {
                                            //超时,通知系统为玩家按牙齿
                                            messageSender.s(InnerHandler.MSG_SYS_TRUSTEESHIP)
                                        }
                                        // Same param object as last tick. In stage 1, a remaining
                                        // time of zero or less sends the trusteeship message again
                                        // on every such tick. The countdown is re-sent with arg1 1
                                        // only in stage 9, so an ended stage 2 or 8 keeps
                                        // receiving plain progress updates.
                                        val progressData = mObjectArrayPool.provide(2)
                                        progressData[0] = remainTimeMillis
                                        progressData[1] = maxTimeMillis
                                        messageSender.s(InnerHandler.MSG_COUNT_DOWN_PROGRESS, progressData, if (processParams.settlementProcess == 9) 1 else 0, 0)
                                    }
                                }
                            }
                            // The observer is stored next to its subscription so that both are
                            // replaced or cleared together, by a later process change or by
                            // release().
                            _cardSettlementProcessSubscription = playingParam.settlementProcessObservable.subscribeCardSettlementProcessTimeCountdown(subscriber)
                            _cardSettlementProcessObserver = subscriber
                        } else {
                            LogUtil.e(_tag, "game process changed to playing, but has empty playing params")
                        }
                    } else {
                        // Any game process other than 5 finishes the screen, but only when the
                        // param object is new.
                        finishSelf()
                    }
                }
            }
        }
        // Subscribing may deliver the current process before this returns. Because
        // _gameProcessParam was cleared above, such a delivery counts as new.
        _gameProcessSubscription = console.subscribeGameProcess(gameProcessSubscriber)
        _gameProcessSubscriber = gameProcessSubscriber
        val sharkToothSubscriber: SharkBiteGameSharkToothSubscriber = object : SharkBiteGameSharkToothSubscriber {
            // The message carries no counts. The handler reads the model's fields when it runs, so
            // several quick changes show the latest pair.
            override fun onAvailableOrDangerToothCountChanged(availableToothCount: Int, dangerToothCount: Int) {
                if (_availableToothCount != availableToothCount || _dangerToothCount != dangerToothCount) {
                    _availableToothCount = availableToothCount
                    _dangerToothCount = dangerToothCount
                    messageSender.s(InnerHandler.MSG_SHARK_TEETH_DATA)
                }
            }
        }
        _sharkToothSubscription = console.subscribeSharkTooth(sharkToothSubscriber)
        _sharkToothSubscriber = sharkToothSubscriber
    }

    /**
     * Used whenever the state shows the local user has nothing to do on this screen. The
     * subscriber receives onReceivedFinish on the main thread.
     */
    internal fun finishSelf() {
        messageSender.s(InnerHandler.MSG_FINISH_SELF)
    }

    /**
     * Safe to call repeatedly, since each subscription is nulled after unsubscribing. The
     * press-teeth subscriber and the last tooth counts are left as they are.
     */
    override fun release() {
        if (_gameProcessSubscription != null) {
            _gameProcessSubscription!!.unsubscribe()
            _gameProcessSubscription = null
        }
        _gameProcessSubscriber = null
        if (_cardSettlementProcessSubscription != null) {
            _cardSettlementProcessSubscription!!.unsubscribe()
            _cardSettlementProcessSubscription = null
        }
        _cardSettlementProcessObserver = null
        if (_sharkToothSubscription != null) {
            _sharkToothSubscription!!.unsubscribe()
            _sharkToothSubscription = null
        }
        _cardSettlementProcessParam = null
        // Called after the settlement param has been cleared.
        messageSender.release(true)
        _isSelfPress = false
    }

    /**
     * Ties a subscriber to this model without any list: its status is read from the model's single
     * subscriber field.
     */
    class TakeCardSubscription(observer: SharkBitePressTeethModel,
                               subscriber: SharkBitePressTeethContract.IModel.PressTeethSubscriber)
        : SubscriptionImpl<SharkBitePressTeethModel, SharkBitePressTeethContract.IModel.PressTeethSubscriber>(observer, subscriber) {

        /**
         * True once the model holds a different subscriber or none at all.
         */
        override fun isUnsubscribed(observer: SharkBitePressTeethModel, subscriber: SharkBitePressTeethContract.IModel.PressTeethSubscriber): Boolean {
            return observer.mSharkBitePressTeethSubscriber != subscriber
        }

        /**
         * Clears the model's field even if a newer subscriber has replaced this one since.
         */
        override fun unsubscribe(observer: SharkBitePressTeethModel, subscriber: SharkBitePressTeethContract.IModel.PressTeethSubscriber) {
            observer.mSharkBitePressTeethSubscriber = null
        }
    }

    /**
     * Bound to the main looper, so every subscriber callback runs on the main thread whichever
     * thread sent the message.
     */
    class InnerHandler(model: SharkBitePressTeethModel) : Handler(Looper.getMainLooper()) {
        private val modelReference: WeakReference<SharkBitePressTeethModel>?

        init {
            // A weak reference, so pending messages do not keep the model reachable. Once the
            // model is collected, remaining messages are ignored.
            modelReference = WeakReference(model)
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            modelReference?.get()?.let { model ->
                when (msg.what) {
                    MSG_TEETH_RESULT -> {
                        // A payload that is not an array is ignored. An array of the wrong size is
                        // still recycled, but without a callback.
                        if (msg.obj is Array<*>) {
                            val data = msg.obj as Array<*>
                            if (data.size == 2) {
                                model.mSharkBitePressTeethSubscriber?.onReceivedTeethResult(data[0] as SharkBiteTeethResultEntity, data[1] as FloatArray?)
                            }
                            model.recycle(data)
                        }
                    }
                    MSG_ESCAPE_RESULT -> {
                        if (msg.obj is Array<*>) {
                            val data = msg.obj as Array<*>
                            if (data.size == 2) {
                                model.mSharkBitePressTeethSubscriber?.onReceivedEscapeResult(data[0] as SharkBiteTeethResultEntity, data[1] as FloatArray?)
                            }
                            model.recycle(data)
                        }
                    }
                    MSG_SHARK_BITTEN -> {
                        model.mSharkBitePressTeethSubscriber?.onReceivedSharkBitten()
                    }
                    MSG_SYS_TRUSTEESHIP -> {
                        model.mSharkBitePressTeethSubscriber?.onReceivedSysPressTeeth()
                    }
                    // The slot casts rely on the three-slot layout built for stage 1. The tooth
                    // count comes from arg1, not from the array.
                    MSG_SHARK_TEETH_NUM -> {
                        if (msg.obj is Array<*>) {
                            val data = msg.obj as Array<*>
                            val guidePosition = data[0] as Int
                            val guideLocation = data[1] as FloatArray?
                            val diagnostic = data[2] as Array<SharkBiteDiagnosticEntity>?
                            model.mSharkBitePressTeethSubscriber?.onReceivedPressTeethNum(msg.arg1, guidePosition, guideLocation, diagnostic)
                            model.recycle(data)
                        }
                    }
                    MSG_PRE_ROTATION_SHARK -> {
                        // The rotation array is not from the pool and is passed through without
                        // recycling.
                        if (msg.obj is FloatArray) {
                            val data = msg.obj as FloatArray
                            model.mSharkBitePressTeethSubscriber?.onReceivedPreRotateShark(data)
                        }
                    }
                    MSG_PLAY_ESCAPED_CARD -> {
                        // Only stage 2 sends this code, and there the card is put directly in obj.
                        model.mSharkBitePressTeethSubscriber?.onReceivedPlayEscapedCard(msg.obj as SharkBiteCard)
                    }
                    // Slot 0 is the remaining time and slot 1 the maximum. arg1 1 marks the
                    // stage-9 escape countdown, which passes only the remaining time.
                    MSG_COUNT_DOWN_PROGRESS -> {
                        if (msg.obj is Array<*>) {
                            val data = msg.obj as Array<*>
                            val remainTimeMillis = data[0] as Long
                            val maxTimeMillis = data[1] as Long
                            if (msg.arg1 == 1) {
                                model.mSharkBitePressTeethSubscriber?.onReceivedEscapeCountDown(remainTimeMillis)
                            } else {
                                model.mSharkBitePressTeethSubscriber?.onReceivedCountDownProgress(remainTimeMillis, maxTimeMillis)
                            }
                            model.recycle(data)
                        }
                    }
                    MSG_SHARK_TEETH_DATA -> {
                        // Reads the model's current counts rather than values captured when the
                        // message was sent.
                        model.mSharkBitePressTeethSubscriber?.onReceivedSharkTeeth(model._availableToothCount, model._dangerToothCount)
                    }
                    MSG_FINISH_SELF -> {
                        // Sent by finishSelf() from every state where the local user has no action
                        // on this screen.
                        model.mSharkBitePressTeethSubscriber?.onReceivedFinish()
                    }
                }
            }
        }

        /**
         * Message codes shared by the model's senders and handleMessage. Each value from 1 to 10
         * is used once.
         */
        companion object {
            const val MSG_COUNT_DOWN_PROGRESS = 1
            const val MSG_SHARK_TEETH_NUM = 2
            const val MSG_PRE_ROTATION_SHARK = 3
            const val MSG_TEETH_RESULT = 4
            const val MSG_ESCAPE_RESULT = 5

            const val MSG_SHARK_TEETH_DATA = 6
            const val MSG_PLAY_ESCAPED_CARD = 7

            const val MSG_SHARK_BITTEN = 8
            const val MSG_SYS_TRUSTEESHIP = 9
            const val MSG_FINISH_SELF = 10
        }
    }
}
