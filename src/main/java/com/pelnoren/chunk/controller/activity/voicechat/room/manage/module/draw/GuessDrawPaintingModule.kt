/*
 * Coordinates six per-seat CanvasModule objects for a draw-and-guess round. init builds the
 * canvases and starts a HandlerThread; once its looper is ready, the message sender and every
 * canvas are bound to it. Bytes that arrive through the two notify methods are packed with a
 * source label into pooled arrays and handed to mMessageSender, and PaintingModuleInnerHandler
 * then calls innerRecvBytes on the loop thread, which routes each parsed pack by seat. Packets and
 * missed-pack requests coming back from the canvases go through one shared callback to the single
 * inner subscriber. curPlayId and curRoundNo, guarded by mLock, filter reset, checkDataPack and
 * resend calls.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw

import android.content.Context
import android.os.HandlerThread
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.tools.memory.ObjectArrayRecycleMapPool
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawGameConfigEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.canvas.GuessDrawEntity
import com.pelnoren.chunk.model.guess.game.protoc.VoiceChatRoomProtoTypeDef
import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.locks.ReentrantLock

/**
 * DEBUG is passed unchanged to every CanvasModule constructor and to CanvasModule.parseDataPacks.
 */
class GuessDrawPaintingModule constructor(val DEBUG: Boolean) {

    companion object {
        /**
         * Source labels go with received bytes into parseDataPacks; onDoodleStreamMsgNotify uses
         * RECEIVE_DATA_AUDIENCE and onCustomCmdMsgNotify uses RECEIVE_DATA_TRTC.
         */
        const val RECEIVE_DATA_AUDIENCE = "观众端"
        const val RECEIVE_DATA_SERVER = "服务端"
        const val RECEIVE_DATA_TRTC = "主播端"
    }

    interface GuessDrawPaintingSubscriber {
        /**
         * Receives the whole seat array, which may hold only nulls before init or after release.
         */
        fun onCanvasModuleChanged(canvas: Array<CanvasModule?>)
    }

    interface InnerGuessDrawPaintingModuleSubscriber {

        /**
         * Called on the loop thread, after every canvas has been given the looper and reset.
         */
        fun onInitialed()

        fun onSendGuessDrawCanvasDatapack(
            @VoiceChatRoomProtoTypeDef datapackType: Int,
            bytes: ByteArray
        )

        fun onAskServerMissedDataPack(playId: Long, roundNo: Int, seatNo: Int, maxPackageId: Int)
    }

    /**
     * Guards the canvas array, the current play and round, mInitialTag and mLoopThread across the
     * caller threads and the loop thread.
     */
    private val mLock: ReentrantLock by lazy { ReentrantLock() }

    /**
     * Parameter arrays come out through provideParams and return through recycleParams in the
     * handler, so each received packet reuses an array.
     */
    private val mParamsPool: ObjectArrayRecycleMapPool by lazy { ObjectArrayRecycleMapPool() }

    private val mMessageSender: MessageSender = MessageSender()

    /**
     * Index i holds seat i + 1, so seats 1 to 6 are valid; seat 0 or 7 maps through getOrNull to
     * null and is ignored.
     */
    private val mCanvasModules: Array<CanvasModule?> = arrayOfNulls(6)

    /**
     * A concurrent queue, because subscribe can offer while the loop thread iterates it in
     * onLooperPrepared.
     */
    private val mSubscribers: LinkedBlockingQueue<GuessDrawPaintingSubscriber?> =
        LinkedBlockingQueue()

    /**
     * Only one inner subscriber exists; each subscribeInnerModule call replaces the previous one.
     */
    private var mInnerSubscriber: InnerGuessDrawPaintingModuleSubscriber? = null

    /**
     * Seconds from the config times 1000; for example, 5 gives 5000. It is read only when init
     * builds the canvases, so calling configuration after init does not change the existing
     * canvases.
     */
    private var mDataSyncTimeoutMillis: Long = 0

    private var curPlayId: Long = 0

    private var curRoundNo: Int = 0

    private var mLoopThread: HandlerThread? = null

    /**
     * Marks the latest init call; release sets it to 0 so that no pending loop thread acts.
     */
    private var mInitialTag: Long = 0

    /**
     * A null subscriber is not stored and gets no callback, but it still receives a Subscription
     * object.
     */
    fun subscribe(s: GuessDrawPaintingSubscriber?): Subscription {
        if (s != null) mSubscribers.offer(s)
        s?.onCanvasModuleChanged(mCanvasModules)
        return GuessDrawPaintingSubscriptionImpl(this, s)
    }

    fun subscribeInnerModule(mGuessDrawListener: InnerGuessDrawPaintingModuleSubscriber): Subscription {
        mInnerSubscriber = mGuessDrawListener
        return InnerGuessDrawPaintingModuleSubscriptionImpl(this, mGuessDrawListener)
    }

    fun configuration(guessDrawGameConfig: GuessDrawGameConfigEntity?) {
        // A null config or a missing duration gives a timeout of 0.
        val paletteSyncMaxDuration: Int = guessDrawGameConfig?.paletteSyncMaxDuration ?: 0
        mDataSyncTimeoutMillis = paletteSyncMaxDuration * 1000L
    }

    /**
     * Each call builds six new canvases and a new loop thread. The canvases become usable only
     * after onLooperPrepared binds them to that thread's looper.
     */
    fun init(context: Context) {
        mLock.lock()
        try {

            // 首次初始化时， 创建所有画布模型对象
            var canvasModule: CanvasModule?
            for (i in mCanvasModules.indices) {
                canvasModule = CanvasModule(
                    DEBUG,
                    context,
                    i + 1,
                    mDataSyncTimeoutMillis,
                    mCanvasModuleDataPackSendCallback
                )
                mCanvasModules[i] = canvasModule
            }

            // If init runs again before this looper is ready, for example with tag T1 followed by
            // T2, thread 1 sees mInitialTag == T2 and skips setup.
            val initialTag = System.currentTimeMillis()
            mInitialTag = initialTag

            try {
                mLoopThread?.also {
                    // Stops the previous thread so that only the newest looper handles messages.
                    it.quitSafely()
                }
            } catch (e: Exception) {
            }

            val loopThread = object : HandlerThread("GuessDrawCanvas") {
                override fun onLooperPrepared() {
                    // The unlocked check skips stale threads cheaply; the check is repeated under
                    // the lock because release or another init may change the tag while this
                    // thread waits.
                    if (mInitialTag == initialTag) {
                        mLock.lock()
                        try {
                            if (mInitialTag == initialTag) {
                                mMessageSender.initial(PaintingModuleInnerHandler(looper, this@GuessDrawPaintingModule))
                                mCanvasModules.forEach { canvasModule ->
                                    canvasModule?.run {
                                        init(looper)
                                        // Applies the current play and round, so reset calls made
                                        // before the looper was ready still take effect.
                                        reset(curPlayId, curRoundNo)
                                    }
                                }
                                mInnerSubscriber?.onInitialed()
                                mSubscribers.forEach {
                                    it?.onCanvasModuleChanged(mCanvasModules)
                                }
                            }
                        } catch (e: Exception) {
                        } finally {
                            mLock.unlock()
                        }
                    }
                }
            }
            loopThread.start()
            mLoopThread = loopThread

        } catch (e: Exception) {
        } finally {
            mLock.unlock()
        }
    }

    /**
     * Shared by all six canvases; it reads mInnerSubscriber at call time, so packets are dropped
     * while no inner subscriber is set.
     */
    private val mCanvasModuleDataPackSendCallback: CanvasModule.CanvasModuleDataPackSendCallback =
        object : CanvasModule.CanvasModuleDataPackSendCallback {
            override fun onSendDataPack(
                @VoiceChatRoomProtoTypeDef dataPackType: Int,
                bytes: ByteArray
            ) {
                mInnerSubscriber?.onSendGuessDrawCanvasDatapack(dataPackType, bytes)
            }

            override fun onAskServerMissedDataPack(
                playId: Long,
                roundNo: Int,
                seatNo: Int,
                maxPackageId: Int
            ) {
                mInnerSubscriber?.onAskServerMissedDataPack(
                    playId,
                    roundNo,
                    seatNo,
                    maxPackageId
                )
            }
        }

    /**
     * 各画布模块重置
     */
    fun reset(playId: String?, roundNo: Int) {
        mLock.lock()
        try {
            // A null or non-numeric playId becomes 0; for example, "abc" gives 0.
            val innerPlayId = playId?.toLongOrNull() ?: 0
            // The canvases are reset only when the play or the round changes; repeating the same
            // pair does nothing.
            if (curPlayId != innerPlayId || curRoundNo != roundNo) {
                curPlayId = innerPlayId
                curRoundNo = roundNo

                // 游戏重置
                mCanvasModules.forEach { canvasModule ->
                    canvasModule?.reset(innerPlayId, roundNo)
                }
            }
        } finally {
            mLock.unlock()
        }
    }

    /**
     * 检查缺失的包并补偿
     */
    fun checkDataPack(
        playId: String?,
        roundNo: Int,
        seatNo: Int,
        maxPalettePackage: Int,
        isInitial: Boolean
    ) {
        mLock.lock()
        try {
            val innerPlayId = playId?.toLongOrNull() ?: 0
            // Reports for any other play or round are ignored; seat 3 maps to index 2.
            if (curPlayId == innerPlayId && curRoundNo == roundNo) {
                val canvasModule: CanvasModule? = mCanvasModules.getOrNull(seatNo - 1)
                canvasModule?.checkDataPack(innerPlayId, roundNo, maxPalettePackage, isInitial)
            }
        } finally {
            mLock.unlock()
        }
    }

    /**
     * 服务器通知画布模块缺失包id，请求重发
     */
    fun resendDataPackByServerMissed(
        playId: Long,
        roundNo: Int,
        seatNo: Int,
        missedPackIds: IntArray
    ) {
        mLock.lock()
        try {
            // playId arrives here already as a Long, so it is compared directly without parsing.
            if (curPlayId == playId && curRoundNo == roundNo) {
                val canvasModule: CanvasModule? = mCanvasModules.getOrNull(seatNo - 1)
                canvasModule?.resendDataPackByServerMissed(playId, roundNo, missedPackIds)
            }
        } finally {
            mLock.unlock()
        }
    }

    fun release() {
        mLock.lock()
        try {
            // Zeroing the tag makes any thread whose looper is not yet prepared skip its setup.
            mInitialTag = 0
            try {
                mLoopThread?.also {
                    it.quitSafely()
                }
                mLoopThread = null
            } catch (e: Exception) {
            }
            mMessageSender.release(true)
            mCanvasModules.forEach { canvasModule ->
                canvasModule?.release()
            }
            // After this, provideCanvas and innerRecvBytes find no canvas until init runs again.
            mCanvasModules.fill(null)
            GuessDrawEntity.clearRecyclerPool()
        } catch (e: Exception) {
        } finally {
            mLock.unlock()
        }
    }

    /**
     * Returns null for a seat outside 1 to 6, and before init or after release.
     */
    fun provideCanvas(seatNo: Int): CanvasModule? {
        return mCanvasModules.getOrNull(seatNo - 1)
    }

    fun onDoodleStreamMsgNotify(bytes: ByteArray?) {
        if (bytes != null) {
            // The size 2 matches the handler's check params.size == 2; a null bytes argument sends
            // nothing.
            val params: Array<Any?> = provideParams(2) // 最大参数数量为2个
            params[0] = bytes
            params[1] = RECEIVE_DATA_AUDIENCE
            mMessageSender.s(PaintingModuleInnerHandler.MSG_RECV_DATA, params)
        }
    }

    fun onCustomCmdMsgNotify(bytes: ByteArray?) {
        if (bytes != null) {
            val params: Array<Any?> = provideParams(2) // 最大参数数量为2个
            params[0] = bytes
            params[1] = RECEIVE_DATA_TRTC
            mMessageSender.s(PaintingModuleInnerHandler.MSG_RECV_DATA, params)
        }
    }

    /**
     * Runs on the loop thread through the handler; a pack that fails to parse or has an
     * out-of-range seat is dropped.
     */
    internal fun innerRecvBytes(bytes: ByteArray, source: String) {
        val dataPack: GuessDrawEntity? = CanvasModule.parseDataPacks(DEBUG, bytes, source)
        dataPack?.run {
            mCanvasModules.getOrNull(seatNo - 1)?.also {
                it.processRecvDataPack(this)
            }
        }
    }

    internal fun provideParams(size: Int): Array<Any?> {
        return mParamsPool.provide(size)
    }

    internal fun recycleParams(params: Array<Any?>?) {
        params?.also {
            mParamsPool.recycle(it)
        }

    }

    private class GuessDrawPaintingSubscriptionImpl(
        observer: GuessDrawPaintingModule,
        subscriber: GuessDrawPaintingSubscriber?
    ) : SubscriptionImpl<GuessDrawPaintingModule, GuessDrawPaintingSubscriber>(observer, subscriber) {

        override fun isUnsubscribed(
            observer: GuessDrawPaintingModule,
            subscriber: GuessDrawPaintingSubscriber
        ): Boolean {
            // Membership in mSubscribers is the only test of whether a subscriber is still
            // subscribed.
            return !observer.mSubscribers.contains(subscriber)
        }

        override fun unsubscribe(
            observer: GuessDrawPaintingModule,
            subscriber: GuessDrawPaintingSubscriber
        ) {
            observer.mSubscribers.remove(subscriber)
            // Unsubscribing any public subscriber also releases the whole module, including the
            // loop thread and all canvases.
            observer.release()
        }
    }

    private class InnerGuessDrawPaintingModuleSubscriptionImpl(
        module: GuessDrawPaintingModule,
        subscriber: InnerGuessDrawPaintingModuleSubscriber
    ) : Subscription {

        /**
         * Weak references keep the subscription from holding the module or the listener alive.
         */
        private val mObservableReference: WeakReference<GuessDrawPaintingModule> =
            WeakReference(module)

        private val mSubscriberReference: WeakReference<InnerGuessDrawPaintingModuleSubscriber> =
            WeakReference(subscriber)

        override fun isUnsubscribed(): Boolean {
            val module: GuessDrawPaintingModule? = mObservableReference.get()
            val subscriber: InnerGuessDrawPaintingModuleSubscriber? = mSubscriberReference.get()
            // Also reports unsubscribed once another listener has replaced this one.
            return module == null || subscriber == null || module.mInnerSubscriber !== subscriber
        }

        override fun unsubscribe() {
            val module: GuessDrawPaintingModule? = mObservableReference.get()
            val subscriber: InnerGuessDrawPaintingModuleSubscriber? = mSubscriberReference.get()
            // The current listener is cleared only if it is still this one, so a stale
            // subscription cannot remove a newer listener.
            if (module != null && subscriber != null && module.mInnerSubscriber === subscriber) {
                module.mInnerSubscriber = null
            }
            mObservableReference.clear()
            mSubscriberReference.clear()
        }
    }
}
