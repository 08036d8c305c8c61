/*
 * Keeps one seat's drawing packets (GuessDrawEntity) in step for the current play and round. Local
 * packets are merged, numbered after the highest accepted id, cached and passed as bytes to a send
 * callback. Remote packets are checked by seat, play and round and then cached in id order. Gaps
 * in the ids get a start time and are fetched over HTTP in pieces of at most 100 ids, with one
 * request in flight and retries 2000 to 7999 ms later; ids that time out are marked missed. Entry
 * points pack arguments under CanvasInnerHandler message codes, and the inner* methods change
 * state under the reentrant locker.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw

import android.content.Context
import android.os.Looper
import android.util.SparseArray
import android.util.SparseBooleanArray
import android.util.SparseLongArray
import androidx.core.util.valueIterator
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.tools.memory.ObjectArrayRecycleMapPool
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.Base64Utils
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw.canvas.CanvasModuleReadableSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw.canvas.CanvasModuleWriteableSubscriber
import com.pelnoren.chunk.model.guess.game.guessdraw.canvas.GuessDrawEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.canvas.GuessDrawPointEntity
import com.pelnoren.chunk.model.guess.game.protoc.VoiceChatRoomProtoTypeDef
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import party.xlog.android.sdk.LogApi
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.Arrays
import java.util.LinkedList
import java.util.Random
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.locks.ReentrantLock

/**
 * 语音房内>画布>互动组件
 */
class CanvasModule {

    /**
     * Int values kept in mCurState and passed to updateState. release sets STATE_NONE and init
     * sets STATE_INITIALED. A first full fetch sets STATE_LOADING and a gap fetch sets
     * STATE_SYNCING. STATE_SYNCED comes from a reset, a drop, a closed gap or a failed fetch that
     * will not be retried.
     */
    @Retention(AnnotationRetention.RUNTIME)
    internal annotation class CanvasState {
        companion object {
            /**
             * 未初始化
             */
            const val STATE_NONE = 0

            /**
             * 初始化完成,等待被订阅者订阅
             */
            const val STATE_INITIALED = 1

            /**
             * 等待初始化同步数据包
             */
            const val STATE_LOADING = 2

            /**
             * 正在同步数据包
             */
            const val STATE_SYNCING = 3

            /**
             * 数据包同步完成
             */
            const val STATE_SYNCED = 4
        }
    }

    /**
     * The context is held only weakly; once it is gone, requestServerDatapack turns each fetch
     * into a failure message instead of an HTTP request. seatNo is the seat whose packets this
     * module accepts. A dataSyncTimeoutMillis of 0 or less skips the delayed gap fetch in
     * innerProcessCheckDataPack and innerProcessRecvDataPack and leaves the state unchanged there.
     */
    constructor(debug: Boolean, context: Context?, seatNo: Int, dataSyncTimeoutMillis: Long, callback: CanvasModuleDataPackSendCallback?) {
        this.mSeatNo = seatNo
        this.mContextReference = WeakReference(context)
        this.DEBUG = debug
        this.dataSyncTimeoutMillis = dataSyncTimeoutMillis
        this.mDataPackSendCallback = callback
    }

    private val dataSyncRequestLimitMinRetryDelayTimeMillis = 2000L  //请求限制错误后,最小重试延时
    /**
     * Exclusive bound for Random.nextInt; added to the 2000 ms minimum, it gives every delayed
     * fetch or retry a delay between 2000 and 7999 ms.
     */
    private val dataSyncRequestLimitRandomRetryDelayTimeMillis = 6000  //请求限制错误后,最大重试随机延时
    /**
     * Default passed to SparseLongArray.get, so an absent id reads as -1. Stored values are
     * System.currentTimeMillis() readings, so -1 can only mean the id is not being fetched.
     */
    private val dataSyncNoTime = -1L
    /**
     * innerSyncDataPacks cuts larger id arrays into pieces of this size; for example, 250 ids
     * become requests of 100, 100 and 50.
     */
    private val dataSyncMaxPackIdsSize = 100 //同步(请求)数据包时单次传参的最大数量
    /**
     * Compared with mSendDataPackCount after each accepted local send. On reaching it, the count
     * returns to zero and an ask is scheduled 3000 ms later, with the packet just sent as its max
     * id.
     */
    private val askServerMissedPackPerSendCount = 100 //每发送多少个数据包,就询问一次服务端是否丢数据包
    private val askServerMissedPackDelayTimeMillis = 3000L  //询问服务端是否丢数据包的延迟时间
    private val random by lazy { Random() }
    /**
     * Source of the Array<Any?> parameter arrays handed to mMessageSender; provideParams takes
     * them by length and recycleParams gives them back.
     */
    private val mParamsPool by lazy { ObjectArrayRecycleMapPool() }
    /**
     * LinkedBlockingQueue iterators are weakly consistent, so subscribeRead can add a reader while
     * inner methods loop over the queue to deliver packets.
     */
    internal val mReadSubscribers by lazy { LinkedBlockingQueue<CanvasModuleReadableSubscriber>() }
    internal val DEBUG: Boolean
    private val mContextReference: WeakReference<Context?>

    private val mSeatNo: Int
    /**
     * Stays 0 until innerReset sets it. While it is 0, requestServerDatapack fails every fetch
     * without a request, and processRecvDataPack drops every packet whose pid differs.
     */
    internal var mPlayId: Long = 0 //当前缓存的画布所属的 playId
    internal var mRoundNo = 0 //当前缓存的画布所属的 roundNo
    internal var mWriteSubscriber: CanvasModuleWriteableSubscriber? = null //当前拿到画布使用权的可写入数据包订阅者
    private val dataSyncTimeoutMillis: Long  //(因网络异常导致丢失)数据包请求超时时间
    internal var isSyncingDatapack = false //是否正在同步数据包
    @CanvasState
    private var mCurState = 0 //当前的画布状态
    /**
     * Highest packet id accepted so far, with 0 meaning none. A packet that skips ahead moves it
     * straight to its own id while the skipped ids wait in mSyncingDataPacks, and
     * innerProcessCheckDataPack moves it to the server's max. Local sends and drops take this
     * value plus one as their id.
     */
    private var mLastDataPackId = 0 //当前数据包已接收到最大Id
    /**
     * Null until innerReset creates it, so packets offered before the first reset are lost in the
     * ?. calls. It is re-sorted by packageIndex once a gap closes. Its entries are the same
     * objects that subscriber snapshots and mWaitingResendDataPacks hold.
     */
    private var mReceivedDataPacks: LinkedList<GuessDrawEntity>? = null //当前已接收到的数据包
    /**
     * Created on demand by innerProcessSendDataPack and drained, at most 20 packets per pass, by
     * innerProcessWaitingSendDataPack.
     */
    private var mWaitingSendDataPacks: LinkedBlockingQueue<GuessDrawEntity>? = null //从画布接收到的准备上传的数据包队列
    /**
     * Set back to 0 by a rejected local send, a drop, a reset and each time it reaches
     * askServerMissedPackPerSendCount.
     */
    private var mSendDataPackCount = 0 //已成功发送数据包的累计(当达到数量时,回调是否缺包)
    /**
     * Holds entries taken from mReceivedDataPacks that the server reported missing. Each pass of
     * innerProcessWaitingSendDataPack sends one of them before any new packet.
     */
    private var mWaitingResendDataPacks: LinkedBlockingQueue<GuessDrawEntity>? = null //当服务端反馈有缺包待重发的数据包
    /**
     * Fetches that came in while isSyncingDatapack was true. onRequestEnd takes one of them per
     * finished request and sets the field back to null once the queue is empty.
     */
    internal var mWaitingRequestDataPacks: LinkedBlockingQueue<WaitingRequestMissedDatapacks>? = null //等待请求同步的缺失数据包
    /**
     * Set when a full fetch starts from id 0. A full request carries no id list, so its
     * maxDataPackId is what tells innerProcessDataPackSyncSucceed how many packets a complete
     * answer holds.
     */
    private var mInitialDatapackSyncRecord: InitialDatapackSyncRecord? = null //原始数据包同步记录
    /**
     * Maps a pack id to the millisecond time its fetch began. An id leaves when its packet arrives
     * or when it is declared missed, and STATE_SYNCED is reached once this map is empty.
     */
    private var mSyncingDataPacks: SparseLongArray? = null //当前正在同步的数据包
    /**
     * Ids given up as lost, either after a timeout or after a failed fetch with no retry. If such
     * a packet turns up later, it is still inserted and the cache is re-sorted.
     */
    private var mMissedDataPacks: SparseBooleanArray? = null //当前缺失的数据包
    private val mDataPackSendCallback: CanvasModuleDataPackSendCallback?//数据包发送回调
    private var mSubscribeCallback: SubscribeCallback? = null //等待画布初始化完成的回调

    /**
     * Must be reentrant because inner methods nest while holding it.
     * innerProcessWaitingSendDataPack and innerProcessDropDataPack call innerProcessRecvDataPack,
     * and most callers of updateState already hold the lock.
     */
    private val locker = ReentrantLock()//线程锁
    private val mMessageSender = MessageSender()//内部消息发送器

    //------------------------------------------------------DataPack 操作---------------------------------------------------------

    companion object {

        private val TAG by lazy { "CanvasModule" }
        /**
         * 解析数据包实体
         * @param debug
         * @param bytes 从网络接收或从本地读取到的byte[]数据包
         * @param source 数据来源(从网络?可用于log区分问题来源)
         * @return
         */
        fun parseDataPacks(debug: Boolean, bytes: ByteArray?, source: String): GuessDrawEntity? {
            // Null or zero-length input yields null and, in debug builds, an error log naming the
            // source. Any other input goes to GuessDrawEntity.fromByteArray, whose result may
            // itself be null.
            if ( bytes == null || bytes.size == 0 ) {
                if ( debug ) {
                    LogUtil.e(TAG, "parse data packs error: data bytes is empty, source = $source.")
                }
                return null
            }
            return GuessDrawEntity.fromByteArray(bytes, debug, TAG, source)
        }

        /**
         * 数据包转byte[]
         */
        fun fromDataPack(dataPack: GuessDrawEntity): ByteArray {
            // The reverse of parseDataPacks. Its output is exactly what onSendDataPack receives
            // for each local send, resend and drop.
            return GuessDrawEntity.toByteArray(dataPack)
        }
    }

    /**
     * 配置订阅信息
     */

    internal fun subscribeRead(subscriber: CanvasModuleReadableSubscriber): Subscription {
        // The reader joins mReadSubscribers, so it gets onDataPackAppended for later in-sequence
        // packets and the snapshots from callbackCurrentDatapacksNow. The current
        // mSubscribeCallback then schedules its first state-specific callback; if
        // innerCallbackCurCanvasState has not run yet, nothing is scheduled.
        mReadSubscribers.offer(subscriber)
        mSubscribeCallback?.onSubscribe(subscriber) ?: 0

        return ReadSubscriptionImpl(this, subscriber)
    }

    internal fun startWrite(subscriber: CanvasModuleWriteableSubscriber): Subscription {
        // Only one writer holds the canvas. A different subscriber replaces the old one without
        // the old one being told. Calling again with the current writer only returns a fresh
        // subscription and fires no callback.
        if (mWriteSubscriber != subscriber) {
            mWriteSubscriber = subscriber
            mSubscribeCallback?.onSubscribe(subscriber) ?: 0
        }
        return WriteSubscriptionImpl(this, subscriber)
    }

    internal fun isWriting(subscriber: CanvasModuleWriteableSubscriber): Boolean {
        return mWriteSubscriber == subscriber
    }

    internal fun stopWrite(subscriber: CanvasModuleWriteableSubscriber) {
        // Only the current writer can stop writing; a stale subscriber changes nothing.
        if (mWriteSubscriber == subscriber) {
            mWriteSubscriber = null
            // If packets are still queued, no ask is made here; innerProcessWaitingSendDataPack
            // asks itself once it drains the queue and finds no writer. Otherwise the server is
            // asked at once about ids up to mLastDataPackId.
            if (mWaitingSendDataPacks != null && mWaitingSendDataPacks!!.isEmpty()) {
                askServerMissedDatapack(null, false)
            }
        }
    }

    /**
     * 初始化并准备作画(在画布启用后调用)
     * @param looper 主线程的Looper
     */
    internal fun init(looper: Looper) {
        locker.lock()
        try {
            // The handler is built on the given looper with a reference to this module, and the
            // state then moves to STATE_INITIALED under the same lock.
            mMessageSender.initial(CanvasInnerHandler(looper, this))
            updateState(CanvasState.STATE_INITIALED)
        } finally {
            locker.unlock()
        }
    }

    /**
     * 释放画布,清理画布数据
     */
    internal fun release() {
        // Undoes init and the cached round. Afterwards mPlayId is 0, every cache is null and the
        // state is STATE_NONE, so no packet matches until another reset. Unlike innerReset, this
        // clears cached packets without calling recycle on them.
        locker.lock()
        try {
            mMessageSender.release(true)
            mPlayId = 0
            mRoundNo = 0
            isSyncingDatapack = false
            if (mReceivedDataPacks != null) {
                mReceivedDataPacks!!.clear()
                mReceivedDataPacks = null
            }
            if (mWaitingSendDataPacks != null) {
                mWaitingSendDataPacks!!.clear()
                mWaitingSendDataPacks = null
            }
            mSendDataPackCount = 0
            if (mWaitingResendDataPacks != null) {
                mWaitingResendDataPacks!!.clear()
                mWaitingResendDataPacks = null
            }
            if (mWaitingRequestDataPacks != null) {
                mWaitingRequestDataPacks!!.clear()
                mWaitingRequestDataPacks = null
            }
            mInitialDatapackSyncRecord = null
            if (mSyncingDataPacks != null) {
                mSyncingDataPacks!!.clear()
                mSyncingDataPacks = null
            }
            if (mMissedDataPacks != null) {
                mMissedDataPacks!!.clear()
                mMissedDataPacks = null
            }
            mReadSubscribers.clear()
            mWriteSubscriber = null

            mParamsPool.release()

            updateState(CanvasState.STATE_NONE)
        } finally {
            locker.unlock()
        }
    }

    internal fun reset(playId: Long, roundNumber: Int) {
        // clear is called on mMessageSender before MSG_RESET is sent with the new play and round.
        // The switch itself, in innerReset, acts only when either value differs.
        mMessageSender.clear()
        mMessageSender.s(CanvasInnerHandler.MSG_RESET, playId, roundNumber, 0)
    }

    internal fun checkDataPack(playId: Long, roundNo: Int, maxDataPackId: Int, isInitial: Boolean) {
        // A four-slot pooled array carries playId, roundNo, the server's max id and isInitial in
        // that order, the same four values innerProcessCheckDataPack takes.
        val params = provideParams(4)
        params[0] = playId
        params[1] = roundNo
        params[2] = maxDataPackId
        params[3] = isInitial
        mMessageSender.s(CanvasInnerHandler.MSG_CHECK_DATA_PACK, params)
    }

    /**
     * 服务端反馈有缺失数据包,直接重新发送本地已存在的数据包
     * @param playId
     * @param roundNo
     * @param missedPackIds
     */
    internal fun resendDataPackByServerMissed(playId: Long, roundNo: Int, missedPackIds: IntArray) {
        // The three slots hold playId, roundNo and the id array itself by reference.
        // innerResendServerMissedDataPack sorts whatever array it receives in place.
        val params = provideParams(3)
        params[0] = playId
        params[1] = roundNo
        params[2] = missedPackIds
        mMessageSender.s(CanvasInnerHandler.MSG_RESEND_DATA_PACK, params)
    }


    /**
     * 调用画板的处理数据包接口
     * @param dataPack
     */
    internal fun processWriteDataPack(dataPack: GuessDrawEntity) {
        mMessageSender.s(CanvasInnerHandler.MSG_SEND_DATA_PACK, dataPack)
    }

    internal fun processDropDataPack(clearDataPack: GuessDrawEntity) {
        // A clear packet gets its id only inside innerProcessDropDataPack, so it is numbered after
        // everything accepted before it runs.
        mMessageSender.s(CanvasInnerHandler.MSG_DROP_DATA_PACK, clearDataPack)
    }

    internal fun processRecvDataPack(dataPack: GuessDrawEntity) {
        // Seat and play are checked before queuing, and the round is checked later in
        // innerProcessRecvDataPack. A packet of the current play but an older round is therefore
        // queued and dropped there.
        if (dataPack.seatNo == mSeatNo && dataPack.pid == mPlayId) { //只处理相应当前模块seat广播的命令
            mMessageSender.s(CanvasInnerHandler.MSG_RECV_DATA_PACK, dataPack)
        }
    }

    /**
     * 同步数据包
     * @param playId
     * @param roundNo
     * @param dataPackIds
     */

    internal fun innerSyncDataPacks(playId: Long, roundNo: Int, dataPackIds: IntArray?) {
        // Ids are split only when there are more than 100. For example, 230 ids give pieces at 0
        // to 99, 100 to 199 and a remainder of 30, while exactly 200 ids give two pieces and no
        // remainder. A null array passes through whole and means a full fetch.
        if (dataSyncMaxPackIdsSize > 0 && dataPackIds != null && dataPackIds.size > dataSyncMaxPackIdsSize) {
            var from = 0
            while (dataPackIds.size - from >= dataSyncMaxPackIdsSize) {
                val subDataPackIds = IntArray(dataSyncMaxPackIdsSize)
                System.arraycopy(dataPackIds, from, subDataPackIds, 0, subDataPackIds.size)
                // Once the first piece starts a request, isSyncingDatapack is true. Each later
                // piece of the same call then lands in mWaitingRequestDataPacks, and onRequestEnd
                // takes one per finished request.
                requestServerDatapack(playId, roundNo, subDataPackIds)
                from += dataSyncMaxPackIdsSize
            }
            if (dataPackIds.size - from > 0) {
                val subDataPackIds = IntArray(dataPackIds.size - from)
                System.arraycopy(dataPackIds, from, subDataPackIds, 0, subDataPackIds.size)
                requestServerDatapack(playId, roundNo, subDataPackIds)
            }
        } else {
            requestServerDatapack(playId, roundNo, dataPackIds)
        }
    }

    internal fun innerReset(playId: Long, roundNumber: Int) {
        locker.lock()
        try {
            // The same play and round mean nothing to do, so a repeated reset keeps the cache.
            // Otherwise every buffer of the old round is dropped, and received and unsent packets
            // are recycled.
            if (mPlayId != playId || mRoundNo != roundNumber) { //数据校验,且当roundNo或playId有变,则清理画板
                mPlayId = playId
                mRoundNo = roundNumber
                isSyncingDatapack = false
                mLastDataPackId = 0
                val iterator: MutableIterator<GuessDrawEntity>? = mReceivedDataPacks?.iterator()
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        iterator.next().recycle()
                        iterator.remove()
                    }
                }
                // A new list is needed here: until it exists, received packets are discarded by
                // the ?. calls.
                mReceivedDataPacks = LinkedList()
                if (mWaitingSendDataPacks != null) {
                    val iterator2: MutableIterator<GuessDrawEntity> = mWaitingSendDataPacks!!.iterator()
                    while (iterator2.hasNext()) {
                        iterator2.next().recycle()
                        iterator2.remove()
                    }
                    mWaitingSendDataPacks = null
                }
                mSendDataPackCount = 0
                // Resend entries are references into mReceivedDataPacks, which was recycled just
                // above, so this queue is only cleared.
                if (mWaitingResendDataPacks != null) {
                    mWaitingResendDataPacks!!.clear()
                    mWaitingResendDataPacks = null
                }
                if (mWaitingRequestDataPacks != null) {
                    mWaitingRequestDataPacks!!.clear()
                    mWaitingRequestDataPacks = null
                }
                mInitialDatapackSyncRecord = null
                if (mSyncingDataPacks != null) {
                    mSyncingDataPacks!!.clear()
                    mSyncingDataPacks = null
                }
                if (mMissedDataPacks != null) {
                    mMissedDataPacks!!.clear()
                    mMissedDataPacks = null
                }
                // Forced so that message code 2 still goes out even if the state was already
                // STATE_SYNCED. The new round starts empty, and its first local packet will get id
                // 1.
                updateState(CanvasState.STATE_SYNCED, true)
            }
        } finally {
            locker.unlock()
        }
    }

    /**
     * 直接执行当前画布状态对应的指定回调
     */
    internal fun innerCallbackCurCanvasState() {
        locker.lock()
        try {
            // Each state both notifies the current subscribers and installs mSubscribeCallback for
            // those that join later. Before a fetch is under way, readers get onDataPackPreparing
            // and the writer gets onCanvasPreparing; once synced, both get a copy of the cached
            // packets.
            when (mCurState) {
                CanvasState.STATE_NONE, CanvasState.STATE_INITIALED, CanvasState.STATE_LOADING -> {
                    //通知等待订阅者:直接回调 onDataPackPreparing()
                    for (subscriber in mReadSubscribers) {
                        subscriber.onDataPackPreparing()
                    }

                    //回调可写入数据包订阅者:直接回调 onCanvasPreparing()
                    mWriteSubscriber?.onCanvasPreparing(mPlayId, mRoundNo, mSeatNo, WriteableConsoleImpl(this))

                    //准备回调可写入数据包订阅者:等待画布初始化
                    mSubscribeCallback = object : SubscribeCallback {
                        override fun onSubscribe(subscriber: CanvasModuleReadableSubscriber) {
                            mMessageSender.p(object : Runnable {
                                override fun run() {
                                    subscriber.onDataPackPreparing()
                                }
                            }, 0L)
                        }

                        override fun onSubscribe(subscriber: CanvasModuleWriteableSubscriber) {
                            mMessageSender.p(object : Runnable {
                                override fun run() {
                                    subscriber.onCanvasPreparing(mPlayId, mRoundNo, mSeatNo, WriteableConsoleImpl(this@CanvasModule))
                                }
                            }, 0L)
                        }
                    }
                }
                // While a gap is being fetched, subscribers already present get nothing here;
                // readers are updated by callbackCurrentDatapacksNow as replies come in. A reader
                // that joins now gets whatever has arrived so far, and a new writer still gets
                // onCanvasPreparing.
                CanvasState.STATE_SYNCING -> {
                    //准备回调可能的等待读实体订阅者:分割的等待订阅请求中会回调已同步 onDataPackPrepared()
                    mSubscribeCallback = object : SubscribeCallback {
                        override fun onSubscribe(subscriber: CanvasModuleReadableSubscriber) {
                            mMessageSender.p(object : Runnable {
                                override fun run() {
                                    val result: List<GuessDrawEntity>?
                                    locker.lock()
                                    // The snapshot is taken under locker when the Runnable runs,
                                    // not when it is installed, so it includes packets that
                                    // arrived in between. The subscriber itself is called after
                                    // the lock is released.
                                    result = try {
                                        if (mReceivedDataPacks != null) {
                                            val iterator: Iterator<GuessDrawEntity> = mReceivedDataPacks!!.iterator()
                                            var dataPacks: MutableList<GuessDrawEntity>?
                                            dataPacks = ArrayList()
                                            while (iterator.hasNext()) {
                                                (dataPacks as ArrayList<GuessDrawEntity>).add(iterator.next())
                                            }
                                            dataPacks
                                        } else {
                                            null
                                        }
                                    } finally {
                                        locker.unlock()
                                    }
                                    subscriber.onDataPackPrepared(result)
                                }
                            }, 0L)
                        }

                        override fun onSubscribe(subscriber: CanvasModuleWriteableSubscriber) {
                            mMessageSender.p(object : Runnable {
                                override fun run() {
                                    subscriber.onCanvasPreparing(mPlayId, mRoundNo, mSeatNo, WriteableConsoleImpl(this@CanvasModule))
                                }
                            }, 0L)
                        }
                    }
                }
                CanvasState.STATE_SYNCED -> {//通知等待订阅者:直接回调 onDataPackPrepared()
                    // A single ArrayList copy of the cache is shared by every reader and the
                    // writer. The list is new, but its entities are the same objects as in
                    // mReceivedDataPacks.
                    val dataPacks: MutableList<GuessDrawEntity>?
                    dataPacks = if (mReceivedDataPacks != null) {
                        val iterator: Iterator<GuessDrawEntity> = mReceivedDataPacks!!.iterator()
                        val list: MutableList<GuessDrawEntity> = ArrayList()
                        while (iterator.hasNext()) {
                            list.add(iterator.next())
                        }
                        list
                    } else {
                        null
                    }
                    for (subscriber in mReadSubscribers) {
                        subscriber.onDataPackPrepared(dataPacks)
                    }

                    //回调可写入数据包订阅者:直接回调 onPaintingCanvasPrepared()
                    mWriteSubscriber?.onPaintingCanvasPrepared(mPlayId, mRoundNo, mSeatNo, dataPacks, GuessDrawEntity.isAvailablePackId(mLastDataPackId), WriteableConsoleImpl(this))

                    //准备回调可写入数据包订阅者:等待画布初始化
                    mSubscribeCallback = object : SubscribeCallback {
                        override fun onSubscribe(subscriber: CanvasModuleReadableSubscriber) {
                            mMessageSender.p(object : Runnable {
                                override fun run() {
                                    val result: List<GuessDrawEntity>?
                                    locker.lock()
                                    result = try {
                                        if (mReceivedDataPacks != null) {
                                            val iterator: Iterator<GuessDrawEntity> = mReceivedDataPacks!!.iterator()
                                            var dataPacks: MutableList<GuessDrawEntity>?
                                            dataPacks = ArrayList()
                                            while (iterator.hasNext()) {
                                                (dataPacks as ArrayList<GuessDrawEntity>).add(iterator.next())
                                            }
                                            dataPacks
                                        } else {
                                            null
                                        }
                                    } finally {
                                        locker.unlock()
                                    }
                                    subscriber.onDataPackPrepared(result)
                                }
                            }, 0L)
                        }

                        // Same callback as the immediate writer call above, but its snapshot and
                        // mLastDataPackId are read when the Runnable runs.
                        override fun onSubscribe(subscriber: CanvasModuleWriteableSubscriber) {
                            mMessageSender.p(object : Runnable {
                                override fun run() {
                                    val dataPacks: MutableList<GuessDrawEntity>?
                                    locker.lock()
                                    dataPacks = try {
                                        if (mReceivedDataPacks != null) {
                                            val iterator: Iterator<GuessDrawEntity> = mReceivedDataPacks!!.iterator()
                                            val list: MutableList<GuessDrawEntity> = ArrayList()
                                            while (iterator.hasNext()) {
                                                list.add(iterator.next())
                                            }
                                            list
                                        } else {
                                            null
                                        }
                                    } finally {
                                        locker.unlock()
                                    }

                                    subscriber.onPaintingCanvasPrepared(mPlayId, mRoundNo, mSeatNo, dataPacks, GuessDrawEntity.isAvailablePackId(mLastDataPackId), WriteableConsoleImpl(this@CanvasModule))
                                }
                            }, 0L)
                        }
                    }
                }
            }
        } finally {
            locker.unlock()
        }
    }


    //----------------------------------------内部消息 handler 实现----------------------------------------------

    internal fun innerProcessCheckDataPack(playId: Long, roundNo: Int, maxDataPackId: Int, isInitial: Boolean) {
        locker.lock()
        try {
            // Acts only when the server reports more packets than have been accepted locally. For
            // example, a last id of 5 and a max of 9 mark ids 6, 7, 8 and 9 as being fetched with
            // one shared timestamp. A stale play or round, or a max at or below the local one,
            // changes nothing.
            if (playId == mPlayId && roundNo == mRoundNo && mLastDataPackId < maxDataPackId) {
                // Read before mLastDataPackId moves. A value of 0 means nothing has been accepted
                // yet, so the whole round is fetched in one request with no id list.
                val isInitialSync = mLastDataPackId == 0
                val curMillis = System.currentTimeMillis()
                val packIds = IntArray(maxDataPackId - mLastDataPackId)
                for (i in packIds.indices) {
                    val packId = mLastDataPackId + 1 + i
                    run {
                        if (mSyncingDataPacks == null) {
                            mSyncingDataPacks = SparseLongArray()
                        }
                        // append is cheap while keys grow. For a key at or below the last stored
                        // one, SparseLongArray.append behaves like put.
                        mSyncingDataPacks?.append(packId, curMillis) //追加记录需同步数据包
                    }
                    packIds[i] = packId
                }
                if (isInitialSync) { //如果初始化同步
                    //更新状态为"等待初始化同步数据包",且无限制同步
                    updateState(CanvasState.STATE_LOADING)

                    //执行请求同步数据包
                    val params = provideParams(3)
                    params[0] = playId
                    params[1] = roundNo
                    params[2] = null
                    // The record keeps the max so the reply can be checked for completeness. The
                    // null id slot is what makes the request a full one.
                    mInitialDatapackSyncRecord = InitialDatapackSyncRecord(playId, roundNo, maxDataPackId)
                    mMessageSender.s(CanvasInnerHandler.MSG_SYNC_DATA_PACK, params)
                } else if (dataSyncTimeoutMillis > 0L) { //更新状态为"正在同步数据包",且加入限制同步
                    updateState(CanvasState.STATE_SYNCING)

                    //执行请求同步数据包
                    val params = provideParams(3)
                    params[0] = playId
                    params[1] = roundNo
                    params[2] = packIds
                    mMessageSender.sd(CanvasInnerHandler.MSG_SYNC_DATA_PACK, params, dataSyncRequestLimitMinRetryDelayTimeMillis + random.nextInt(dataSyncRequestLimitRandomRetryDelayTimeMillis))
                }

                //更新当前最大数据包id
                mLastDataPackId = maxDataPackId
            }
        } finally {
            locker.unlock()
        }
    }

    /**
     * 处理接收到的远程数据包
     * @param dataPack
     * @return
     */
    internal fun innerProcessRecvDataPack(dataPack: GuessDrawEntity): Boolean {
        locker.lock()
        return try {
            var result = false
            // Returns true whenever seat, play and round match, whichever branch runs, even for a
            // duplicate that the last branch does not cache. The branch is chosen by id: the next
            // id in sequence, an id that skips ahead, or an id at or below mLastDataPackId.
            if (dataPack.seatNo == mSeatNo && dataPack.pid == mPlayId && dataPack.round == mRoundNo) {
                // Example: with a last id of 5, packet 6 is cached, removed from the syncing and
                // missed sets, passed to every reader, and becomes the last id.
                if (mLastDataPackId + 1 == dataPack.packageIndex) { //连续的数据包,直接追加到用户订阅队尾
                    //数据包缓存队伍排队
                    mReceivedDataPacks?.offer(dataPack)

                    //从当前同步中的数据包移除
                    mSyncingDataPacks?.delete(dataPack.packageIndex)

                    //从当前缺失的数据包移除
                    mMissedDataPacks?.delete(dataPack.packageIndex)

                    //触发可读订阅者回调
                    for (subscriber in mReadSubscribers) { //回调追加的数据包
                        subscriber.onDataPackAppended(dataPack)
                    }

                    //记录已连续接收到的最大数据包ID
                    mLastDataPackId = dataPack.packageIndex
                } else if (mLastDataPackId + 1 < dataPack.packageIndex) { //比当前最大Id要大的非连续的数据包(需网络请求同步),直接追加到数据包缓存队尾,再等待发起网络请求
                    // Read before mLastDataPackId moves, since after this packet it is no longer
                    // 0.
                    val isInitialSync = mLastDataPackId == 0

                    //数据包缓存队伍排队
                    mReceivedDataPacks?.offer(dataPack)

                    //计算需要同步的数据包
                    val curMillis = System.currentTimeMillis()
                    // Example: a last id of 5 and packet 9 give ids 6, 7 and 8, each stamped with
                    // the current time. Packet 9 is already cached ahead of them, and sorting
                    // happens when the gap closes.
                    val packIds = IntArray(dataPack.packageIndex - (mLastDataPackId + 1))
                    for (i in packIds.indices) {
                        val packId = mLastDataPackId + 1 + i
                        //追加记录需同步数据包
                        if (mSyncingDataPacks == null) {
                            mSyncingDataPacks = SparseLongArray()
                        }
                        mSyncingDataPacks?.append(packId, curMillis)
                        packIds[i] = packId
                    }

                    //直接发起网络请求同步
                    if (dataSyncTimeoutMillis > 0L) {
                        //修改状态为"正在同步数据包",且加入限制同步
                        updateState(CanvasState.STATE_SYNCING)

                        //执行请求同步数据包
                        val params = provideParams(3)
                        params[0] = dataPack.pid
                        params[1] = dataPack.round
                        // Starting from id 0, the whole round is requested at once with no delay,
                        // and the initial record takes this packet's id as its max. Otherwise only
                        // the gap ids are requested, after the random delay.
                        if (isInitialSync) {
                            params[2] = null
                            //更新初始化同步记录
                            mInitialDatapackSyncRecord = InitialDatapackSyncRecord(dataPack.pid, dataPack.round, dataPack.packageIndex)
                            mMessageSender.s(CanvasInnerHandler.MSG_SYNC_DATA_PACK, params)
                        } else {
                            params[2] = packIds
                            //执行请求同步数据包
                            mMessageSender.sd(CanvasInnerHandler.MSG_SYNC_DATA_PACK, params, dataSyncRequestLimitMinRetryDelayTimeMillis + random.nextInt(dataSyncRequestLimitRandomRetryDelayTimeMillis))
                        }
                    }

                    //记录已连续接收到的最大数据包ID
                    mLastDataPackId = dataPack.packageIndex

                    //触发可读订阅者回调
                    for (subscriber in mReadSubscribers) { //回调追加的数据包
                        subscriber.onDataPackAppended(dataPack)
                    }
                } else { //需要同步的数据包list中,追加数据包到队列中
                    //判断当前是否需要同步的数据包
                    if ((mSyncingDataPacks?.get(dataPack.packageIndex, dataSyncNoTime) ?: dataSyncNoTime) != dataSyncNoTime) { //从异步请求中拿到数据包:直接追加到数据包缓存队尾
                        //数据包缓存队伍排队
                        mReceivedDataPacks?.offer(dataPack)

                        //从当前同步中的数据包移除
                        mSyncingDataPacks?.delete(dataPack.packageIndex)

                        //判断当前异步请求数据是否已全部完成
                        if (mSyncingDataPacks == null || mSyncingDataPacks!!.size() == 0) { //异步全部完成后,对数据包进行正序排序
                            mReceivedDataPacks?.sortWith(Comparator<GuessDrawEntity?> { o1, o2 -> (o1?.packageIndex ?: 0).compareTo(o2?.packageIndex ?: 0) })

                            //更新状态为"已同步数据包"
                            updateState(CanvasState.STATE_SYNCED)
                        }
                    } else { //判断是否因网络异常导致丢失的数据包
                        // A late packet that was given up on is still kept. The cache is re-sorted
                        // and message code 2, the code updateState uses, is passed to
                        // mMessageSender without any change of state.
                        if (mMissedDataPacks != null && mMissedDataPacks!![dataPack.packageIndex]) { //如果是丢失数据包,追加到数据包缓存队尾,且再重新排序
                            //数据包缓存队伍排队
                            mReceivedDataPacks?.offer(dataPack)

                            //从当前缺失的数据包移除
                            mMissedDataPacks?.delete(dataPack.packageIndex)

                            //对数据包进行正序排序
                            mReceivedDataPacks?.sortWith(Comparator<GuessDrawEntity?> { o1, o2 -> (o1?.packageIndex ?: 0).compareTo(o2?.packageIndex ?: 0) })
                            mMessageSender.sWithoutMultiply(2)
                        }
                    }
                }
                result = true
            } else {
                if (DEBUG) {
                    LogUtil.d(TAG, "pid abnormal ,dataPack.pid = " + dataPack.pid + " -- this.mPlayId = " + mPlayId)
                }
            }
            result
        } finally {
            locker.unlock()
        }
    }

    /**
     * 处理从画布接收到的准备发送的数据包
     * @param dataPack
     */
    internal fun innerProcessSendDataPack(dataPack: GuessDrawEntity) {
        // Only queues the packet, with no lock taken. Message code 10, which is also passed after
        // resends are queued, is then handed to mMessageSender.
        if (mWaitingSendDataPacks == null) {
            mWaitingSendDataPacks = LinkedBlockingQueue()
        }
        mWaitingSendDataPacks?.offer(dataPack)
        mMessageSender.sWithoutMultiply(10)
    }

    /**
     * 处理丢弃并通知其它成员清理画布
     * @param clearDataPack
     */
    internal fun innerProcessDropDataPack(clearDataPack: GuessDrawEntity) {
        locker.lock()
        try {
            // The clear packet is numbered as the next id, so it enters the cache in sequence like
            // any local send. If seat, play or round does not match, nothing below runs and
            // nothing is sent.
            clearDataPack.packageIndex = mLastDataPackId + 1
            if (innerProcessRecvDataPack(clearDataPack)) {
                // Everything pending for the old drawing is dropped, but mReceivedDataPacks keeps
                // its packets. Snapshots given to subscribers therefore still list the earlier
                // packets followed by the clear packet.
                if (mWaitingSendDataPacks != null) {
                    mWaitingSendDataPacks!!.clear()
                    mWaitingSendDataPacks = null
                }
                mSendDataPackCount = 0
                if (mWaitingResendDataPacks != null) {
                    mWaitingResendDataPacks!!.clear()
                    mWaitingResendDataPacks = null
                }
                if (mWaitingRequestDataPacks != null) {
                    mWaitingRequestDataPacks!!.clear()
                    mWaitingRequestDataPacks = null
                }
                mInitialDatapackSyncRecord = null
                if (mSyncingDataPacks != null) {
                    mSyncingDataPacks!!.clear()
                    mSyncingDataPacks = null
                }
                if (mMissedDataPacks != null) {
                    mMissedDataPacks!!.clear()
                    mMissedDataPacks = null
                }
                // Gaps and missed ids were just discarded, so the canvas counts as fully synced.
                updateState(CanvasState.STATE_SYNCED)
                if (DEBUG) {
                    LogUtil.d(TAG, "send drop and clear data pack,pack index = " + clearDataPack.packageIndex)
                }

                //回调发送成功
                mDataPackSendCallback?.onSendDataPack(clearDataPack.getDataPackType(), fromDataPack(clearDataPack))
            }
        } finally {
            locker.unlock()
        }

        //另开一个队列准备收新的数据
        if (mWaitingSendDataPacks == null) {
            mWaitingSendDataPacks = LinkedBlockingQueue()
        }
    }

    /**
     * 处理等待发送的数据包
     */
    internal fun innerProcessWaitingSendDataPack() {
        locker.lock()
        try {
            //先找缺包重复发送
            val resendDataPack = mWaitingResendDataPacks?.poll()
            resendDataPack?.run {
                if (DEBUG) {
                    LogUtil.d(TAG, "resend data pack because server missed,[playId=$pid,round=$round,seatNo=$seatNo,datapackId=$packageIndex")
                }

                mDataPackSendCallback?.onSendDataPack(getDataPackType(), fromDataPack(this))

                if (mWaitingResendDataPacks == null || mWaitingResendDataPacks!!.isEmpty()) {
                    if (mWaitingSendDataPacks == null || mWaitingSendDataPacks!!.isEmpty()) {
                        return
                    }
                }
                mMessageSender.sWithoutMultiply(10, 30L)
                return
            }
            //如果没有缺包重复,则再继续发新的数据包
            if (mWaitingSendDataPacks != null && mWaitingSendDataPacks!!.size > 0) {
                var dataPack: GuessDrawEntity? = null
                // take copies the first 20 queued packets into a separate list, so removing items
                // from the queue inside the loop does not disturb the iteration.
                val list = mWaitingSendDataPacks!!.take(20)
                // Merges a leading run of packets that isSameType matches with the first one. For
                // example, a queue of types X, X, Y adds both X points to the first packet,
                // recycles the second and leaves Y for the next pass. The first packet also gets
                // its own point added, because on the first step item is dataPack.
                for (item in list) {
                    if (dataPack == null) {
                        dataPack = item
                    }
                    if (dataPack != item && !(dataPack != null && dataPack.isSameType(item))) {
                        break
                    }
                    dataPack?.addPointEntity(GuessDrawPointEntity(item.xPercent, item.yPercent))
                    mWaitingSendDataPacks!!.remove(item)
                    if (dataPack != item) {
                        item.recycle()
                    }
                }

                if (dataPack != null) {
                    // Numbered as the next id and passed through the receive path, so the local
                    // cache holds the packet before it is sent. The send callback fires only if
                    // that receive step accepts it.
                    dataPack.packageIndex = mLastDataPackId + 1
                    if (innerProcessRecvDataPack(dataPack)) {
                        mSendDataPackCount++
                        if (DEBUG) {
                            LogUtil.d(TAG, "send data pack,pack index = " + dataPack.packageIndex)
                        }

                        //回调发送成功
                        mDataPackSendCallback?.onSendDataPack(dataPack.getDataPackType(), fromDataPack(dataPack))

                        //如果当前发包已达到提问服务器缺包数量,则发起提问
                        if (mSendDataPackCount >= askServerMissedPackPerSendCount) {
                            mSendDataPackCount = 0

                            //询问服务器是否有缺包
                            askServerMissedDatapack(dataPack, true)
                        }
                    } else {
                        //发送失败:清理发送成功计数
                        mSendDataPackCount = 0
                        if (DEBUG) {
                            LogUtil.d(TAG, "send data pack failed ,pack index = " + dataPack.packageIndex)
                        }
                    }
                }
                // With packets left, another pass is requested with the same 30 ms. With the queue
                // empty and the writer gone, the server is asked at once about ids up to this
                // packet.
                if (mWaitingSendDataPacks!!.size > 0) {
                    mMessageSender.sWithoutMultiply(10, 30L)
                } else if (dataPack != null && mWriteSubscriber == null) {
                    askServerMissedDatapack(dataPack, false)
                }
            }
        } finally {
            locker.unlock()
        }
    }

    /**
     * 数据包同步成功
     * @param playId
     * @param roundNo
     * @param dataPackIds
     * @param outsideDataPacksMap
     */
    internal fun innerProcessDataPackSyncSucceed(
            playId: Long,
            roundNo: Int,
            dataPackIds: IntArray?,
            outsideDataPacksMap: SparseArray<GuessDrawEntity>
    ) {
        locker.lock()
        try {
            // A reply for another play or round is ignored.
            if (playId != mPlayId || roundNo != mRoundNo) return

            //保存到内部的数据包缓存队列
            val sizeBeforeSync = outsideDataPacksMap.size()
            if (mReceivedDataPacks != null) {
                val innerIterator: MutableIterator<GuessDrawEntity> = mReceivedDataPacks!!.iterator()
                while (innerIterator.hasNext()) {
                    val dataPack = innerIterator.next()
                    innerIterator.remove()
                    // SparseArray.append with a key not above the last one acts like put. A local
                    // packet therefore replaces a server packet with the same id, and the map
                    // stays keyed and ordered by id.
                    outsideDataPacksMap.append(dataPack.packageIndex, dataPack)
                }
                mReceivedDataPacks!!.clear()
                // Rebuilt from the map, the cache holds each id once, and every id present, local
                // or fetched, leaves mSyncingDataPacks.
                for (dataPack in outsideDataPacksMap.valueIterator()) {
                    mReceivedDataPacks!!.offer(dataPack)
                    if (mSyncingDataPacks != null) {
                        mSyncingDataPacks!!.delete(dataPack.packageIndex)  //完成的部分,移除同步中
                    }
                }
                mReceivedDataPacks!!.sortWith(Comparator<GuessDrawEntity?> { o1, o2 -> (o1?.packageIndex ?: 0).compareTo(o2?.packageIndex ?: 0) })

                //然后据情况而决策
                //如果当前同步中的数据包已完成,则更新状态为"已完成数据包同步"
                //否则根据发起记录判断当前已接收到的包id是否完整,不完整则重新发起请求
                val initialSyncRecord = mInitialDatapackSyncRecord
                // Nothing left to fetch means done. Otherwise, given an id list or an initial
                // record, the reply is checked against the expected count: the initial max for a
                // full fetch, or else the number of ids asked for.
                if (mSyncingDataPacks == null || mSyncingDataPacks!!.size() == 0) {
                    updateState(CanvasState.STATE_SYNCED)
                } else if (dataPackIds != null && dataPackIds.isNotEmpty() || initialSyncRecord != null) {
                    // Example: ids 6, 7 and 8 were asked for and the server returned 6 and 8, so 2
                    // differs from 3 and each id is checked. Id 7 is absent: it is asked for again
                    // if its fetch began within dataSyncTimeoutMillis, and otherwise it is marked
                    // missed and reported.
                    val maxId = if (initialSyncRecord != null) initialSyncRecord.maxDataPackId else (dataPackIds?.size ?: 0)
                    //立马校验当前是否不完整数据包
                    if (maxId != sizeBeforeSync) { //校验不通过,再重新计算同步数据包
                        // A full fetch has no list, so ids 1 through the initial max are walked
                        // instead.
                        val packIdsIterator = (dataPackIds?.iterator() ?: (1..maxId).iterator())
                        val leftSyncPackIds: MutableList<Int> = LinkedList()
                        val curMillis = System.currentTimeMillis()
                        while (packIdsIterator.hasNext()) {
                            val packIdItem = packIdsIterator.next()
                            if (outsideDataPacksMap[packIdItem] == null) { //校验当前索引是否存在于新数据包缓存中
                                val syncTime = mSyncingDataPacks?.get(packIdItem, dataSyncNoTime) ?: dataSyncNoTime //判断当前是否仍然在同步中
                                if (syncTime != dataSyncNoTime) { //(当前索引)没过期的同步,可加入到等待请求同步数据包
                                    // A timed-out id leaves the syncing set, enters
                                    // mMissedDataPacks and is reported through LogApi with play,
                                    // round and id.
                                    if (curMillis - syncTime <= dataSyncTimeoutMillis) {
                                        leftSyncPackIds.add(packIdItem)
                                    } else { //超时的同步,则移出同步,且确定为因网络异常导致丢失的数据包
                                        mSyncingDataPacks?.delete(packIdItem)

                                        //标记为因网络异常导致丢失的数据包
                                        if (mMissedDataPacks == null) {
                                            mMissedDataPacks = SparseBooleanArray()
                                        }
                                        mMissedDataPacks?.append(packIdItem, true)

                                        // 上报丢失
                                        val map = HashMap<String, Any>()
                                        map["playId"] = mPlayId
                                        map["roundId"] = mRoundNo
                                        map["packageIndex"] = packIdItem
                                        LogApi.ins().report("rtcDGRLost", map)
                                    }
                                }
                            }
                        }
                        // The remaining ids are fetched again after the random 2000 to 7999 ms
                        // delay, and readers get the partial cache now.
                        if (leftSyncPackIds.size > 0) {
                            val syncPackIds = IntArray(leftSyncPackIds.size)
                            val iter = leftSyncPackIds.iterator()
                            var paramIsFill = 0
                            while (iter.hasNext()) {
                                val curPackId = iter.next()
                                syncPackIds[paramIsFill++] = curPackId
                            }
                            val params = provideParams(3)
                            params[0] = playId
                            params[1] = roundNo
                            params[2] = syncPackIds


                            //继续执行同步
                            mMessageSender.sd(CanvasInnerHandler.MSG_SYNC_DATA_PACK, params, dataSyncRequestLimitMinRetryDelayTimeMillis + random.nextInt(dataSyncRequestLimitRandomRetryDelayTimeMillis))

                            //数据更新回调
                            callbackCurrentDatapacksNow()
                        } else if (mSyncingDataPacks == null || mSyncingDataPacks!!.size() == 0) {  //判断当前是否仍在同步中
                            //更新状态为"同步数据包完成"
                            updateState(CanvasState.STATE_SYNCED)
                        } else {
                            //数据更新回调
                            callbackCurrentDatapacksNow()
                            if (DEBUG) {
                                LogUtil.d(TAG, "sync data pack type 00 finished but another sync running, there will do noting.")
                            }
                        }
                    } else {
                        //数据更新回调
                        callbackCurrentDatapacksNow()
                        // The reply had the expected count, yet some ids are still in
                        // mSyncingDataPacks, so readers only get the partial cache and the state
                        // stays as it is.
                        if (DEBUG) {
                            LogUtil.d(TAG, "sync data pack type 01 finished but another sync running, there will do noting.")
                        }
                    }
                } else {
                    if (DEBUG) {
                        LogUtil.d(TAG, "sync data pack type 02 finished but another sync running, there will do noting.")
                    }
                }
            }
        } finally {
            locker.unlock()
        }
    }

    /**
     * 数据包同步失败
     * @param playId
     * @param roundNo
     * @param dataPackIds
     * @param canRetry
     * @param isRequestLimit
     */
    internal fun innerProcessDataPackSyncFailed(
            playId: Long,
            roundNo: Int,
            dataPackIds: IntArray?,
            canRetry: Boolean,
            isRequestLimit: Boolean
    ) {
        locker.lock()
        try {
            // Results for another play or round are ignored. A failed full fetch, with null ids,
            // either retries after the random delay or goes straight to STATE_SYNCED with whatever
            // is cached.
            if (mPlayId == playId && mRoundNo == roundNo) {
                if (dataPackIds == null) { //全量同步失败
                    if (canRetry) {
                        //执行请求同步数据包
                        val params = provideParams(3)
                        params[0] = playId
                        params[1] = roundNo
                        params[2] = null
                        //重新同步
                        mMessageSender.sd(CanvasInnerHandler.MSG_SYNC_DATA_PACK, params, dataSyncRequestLimitMinRetryDelayTimeMillis + random.nextInt(dataSyncRequestLimitRandomRetryDelayTimeMillis))
                    } else { //不重请且不继续同步
                        //更新状态为"已同步数据包"
                        updateState(CanvasState.STATE_SYNCED)
                    }
                } else if (canRetry) { //部分同步失败后,执行重请
                    val curMillis = System.currentTimeMillis()
                    val leftSyncPackIds: MutableList<Int> = LinkedList()
                    // 设置同步时间
                    if (mSyncingDataPacks != null) {
                        // Only ids still being fetched are retried. Their start time is reset to
                        // now, so the timeout check in innerProcessDataPackSyncSucceed counts from
                        // this retry.
                        for (packIdItem in dataPackIds) {
                            //判断当前是否仍然在同步中
                            if (mSyncingDataPacks!![packIdItem, dataSyncNoTime] != dataSyncNoTime) {
                                //重置为当前请求时间,表示已再同步
                                mSyncingDataPacks!!.put(packIdItem, curMillis)
                                //(当前索引)需重新同步,即可加入到等待请求同步数据包
                                leftSyncPackIds.add(packIdItem)
                            }
                        }
                    }
                    if (leftSyncPackIds.size > 0) {
                        val syncPackIds = IntArray(leftSyncPackIds.size)
                        val iter = leftSyncPackIds.iterator()
                        var paramIsFill = 0
                        while (iter.hasNext()) {
                            val curPackId = iter.next()
                            syncPackIds[paramIsFill++] = curPackId
                        }
                        val params = provideParams(3)
                        params[0] = playId
                        params[1] = roundNo
                        params[2] = syncPackIds
                        //重新同步
                        mMessageSender.sd(CanvasInnerHandler.MSG_SYNC_DATA_PACK, params, dataSyncRequestLimitMinRetryDelayTimeMillis + random.nextInt(dataSyncRequestLimitRandomRetryDelayTimeMillis))
                    } else if (mSyncingDataPacks == null || mSyncingDataPacks!!.size() == 0) {
                        //更新状态为"已同步数据包"
                        updateState(CanvasState.STATE_SYNCED)
                    }
                } else { //部分同步失败后,不重请且不继续同步
                    //标记为因网络异常导致丢失的数据包
                    if (mSyncingDataPacks != null) {
                        // Without a retry, ids still being fetched become missed at once, and no
                        // LogApi report is made, unlike the timeout path.
                        for (packIdItem in dataPackIds) {
                            //判断当前是否仍然在同步中
                            if (mSyncingDataPacks!![packIdItem, dataSyncNoTime] != dataSyncNoTime) {
                                //移出同步中
                                mSyncingDataPacks!!.delete(packIdItem)

                                //标记为因网络异常导致丢失的数据包
                                if (mMissedDataPacks == null) {
                                    mMissedDataPacks = SparseBooleanArray()
                                }
                                mMissedDataPacks!!.append(packIdItem,
                                        true)
                            }
                        }
                    }
                    // Other fetches may still be running, so STATE_SYNCED waits until the syncing
                    // set is empty.
                    if (mSyncingDataPacks == null || mSyncingDataPacks!!.size() == 0) {
                        //更新状态为"已同步数据包"
                        updateState(CanvasState.STATE_SYNCED)
                    }
                }
            }
        } finally {
            locker.unlock()
        }
    }

    /**
     * 本地已达到发包询问次数,回调是否需要询问服务端有无缺包
     * @param playId
     * @param roundNo
     * @param seatNo
     * @param maxPackageId
     */
    internal fun innerProcessAskServerMissedDataPack(playId: Long, roundNo: Int, seatNo: Int, maxPackageId: Int) { //回调服务端询问缺包
        // The ask may have been scheduled 3000 ms earlier, so it is dropped if play or round
        // changed in the meantime. seatNo and maxPackageId are passed on unchecked.
        if (mPlayId == playId && mRoundNo == roundNo) {
            mDataPackSendCallback?.onAskServerMissedDataPack(playId, roundNo, seatNo, maxPackageId)
            if (DEBUG) {
                LogUtil.d(TAG, "send data pack matched ask server count, callback:[playId=$playId,round=$roundNo,seatNo=$seatNo,maxPackId=$maxPackageId")
            }
        }
    }

    /**
     * 服务端反馈有缺包,重新发送已有数据包
     * @param playId
     * @param roundNo
     * @param missedPackIds
     */
    internal fun innerResendServerMissedDataPack(playId: Long, roundNo: Int, missedPackIds: IntArray) {
        // An empty id array, a stale play or round, or no cache yet ends the call here with no
        // effect; no lock is taken.
        if (mPlayId == playId && mRoundNo == roundNo && missedPackIds.isNotEmpty()) {
            var idx = 0
            var isFound = false
            val iterator = mReceivedDataPacks?.iterator() ?: return

            // The ids are sorted ascending and walked together with the cache in a single pass.
            // For example, a cache of 1 to 10 and missed ids 7, 3 and 12 queue 3 and 7; 12 never
            // matches, so the walk runs to the end of the cache.
            Arrays.sort(missedPackIds)
            while (iterator.hasNext()) {
                val dataPack = iterator.next()

                if (idx < missedPackIds.size) {
                    // The inner loop also moves past missed ids lower than the current packet that
                    // the cache lacks. For example, a cache of 3 and 5 with missed ids 4 and 5
                    // skips 4 at packet 5 and queues 5.
                    do {
                        if (dataPack.packageIndex == missedPackIds[idx]) {
                            if (mWaitingResendDataPacks == null) {
                                mWaitingResendDataPacks = LinkedBlockingQueue()
                            }
                            mWaitingResendDataPacks?.offer(dataPack)
                            if (DEBUG) {
                                LogUtil.d(TAG, "server missed datapack, found in local cache, prepare resend,[playId=" + dataPack.pid + ",round=" + dataPack.round + ",seatNo=" + dataPack.seatNo + ",datapackId=" + dataPack.packageIndex + "")
                            }
                            isFound = true
                            //定位到当前下一个数据包
                            idx++
                        } else if (dataPack.packageIndex > missedPackIds[idx]) {
                            //定位到当前下一个数据包
                            idx++
                        }
                    } while (idx < missedPackIds.size && dataPack.packageIndex >= missedPackIds[idx])
                }

                if (idx >= missedPackIds.size) {
                    break
                }
            }
            if (isFound) {
                // Message code 10 is passed only when something was queued;
                // innerProcessWaitingSendDataPack then sends queued resends one per pass, ahead of
                // new packets.
                mMessageSender.sWithoutMultiply(10)
            }
        }
    }

    //------------------------------------------------内部辅助方法------------------------------------------------

    /**
     * 询问服务器是否有缺失数据包
     * @param dataPack
     * @param isDelay 是否延迟执行
     */
    private fun askServerMissedDatapack(dataPack: GuessDrawEntity?, isDelay: Boolean) {
        var playId: Long = 0
        var roundNo: Int
        var seatNo: Int
        var maxPackId: Int
        // With a packet, the ask uses that packet's play, round, seat and id. With null, it uses
        // the module's current values and mLastDataPackId.
        if (dataPack != null) {
            playId = dataPack.pid
            roundNo = dataPack.round
            seatNo = dataPack.seatNo
            maxPackId = dataPack.packageIndex
        } else {
            playId = mPlayId
            roundNo = mRoundNo
            seatNo = mSeatNo
            maxPackId = mLastDataPackId
        }
        val params = provideParams(4)
        params[0] = playId
        params[1] = roundNo
        params[2] = seatNo
        params[3] = maxPackId
        // The delayed form follows every 100th send. The immediate form, used when writing has
        // stopped, first calls r on mMessageSender with the same code.
        if (isDelay) {
            mMessageSender.sd(CanvasInnerHandler.MSG_ASK_SERVER_MISSED_PACK_ID, params, askServerMissedPackDelayTimeMillis)
        } else { //如果立即发送,则余的队列消息均舍弃
            mMessageSender.r(CanvasInnerHandler.MSG_ASK_SERVER_MISSED_PACK_ID)
            mMessageSender.s(CanvasInnerHandler.MSG_ASK_SERVER_MISSED_PACK_ID, params)
        }
        if (DEBUG) {
            LogUtil.d(TAG, "send data pack matched ask server count,[playId=$playId,round=$roundNo,seatNo=$seatNo,maxPackId=$maxPackId")
        }
    }

    /**
     * 请求同步数据包
     * @param playId
     * @param roundNo
     * @param packIds 当packIds为空时,表更新初始化同步(全量请求)
     */
    private fun requestServerDatapack(playId: Long, roundNo: Int, packIds: IntArray?) {
        locker.lock()
        try {
            // A stale fetch for another play or round returns without any message.
            if (playId != mPlayId || roundNo != mRoundNo) return

            val context = mContextReference.get()
            // A missing context or a play id of 0 becomes an immediate failure message instead of
            // a request, with 0 and 0 as the extra arguments.
            if (context == null || playId == 0L) { //缺少页面上下文或者玩法id时,等待回调
                val params = provideParams(3)
                params[0] = playId
                params[1] = roundNo
                params[2] = packIds
                mMessageSender.s(CanvasInnerHandler.MSG_PROCESS_SYNC_DATA_FAILED, params, 0, 0)
                return
            }
            // Only one request is in flight at a time. Later fetches wait in
            // mWaitingRequestDataPacks with their ids still unfiltered.
            if (isSyncingDatapack) { //如果当前正在执行同步,则等上次执行完成再触发同步
                if (mWaitingRequestDataPacks == null) {
                    mWaitingRequestDataPacks = LinkedBlockingQueue()
                }
                mWaitingRequestDataPacks?.offer(WaitingRequestMissedDatapacks(playId, roundNo, packIds))
                return
            }
            var filteredMissedDataPackIds = packIds //需追加过滤同步中packIds
            // An id list is narrowed to ids still in mSyncingDataPacks. For example, 6, 7 and 8
            // with 7 already received become 6 and 8. If none remain, or there is no syncing map,
            // no request is sent and no message follows.
            if (packIds != null) {
                val syncingDataPacks = mSyncingDataPacks ?: return

                //查找出需要同步的packIds
                val leftSyncPackIds: MutableList<Int> = LinkedList()
                for (packIdItem in packIds) {
                    if (syncingDataPacks[packIdItem, dataSyncNoTime] != dataSyncNoTime) {
                        leftSyncPackIds.add(packIdItem)
                    }
                }
                //如果不存在需要同步的packIds,则直接舍弃
                if (leftSyncPackIds.isEmpty()) {
                    return
                }
                filteredMissedDataPackIds = IntArray(leftSyncPackIds.size)
                for (i in filteredMissedDataPackIds.indices) {
                    filteredMissedDataPackIds[i] = leftSyncPackIds[i]
                }
            }

            //检测OK,更新标记变量,启动异步请求数据包
            isSyncingDatapack = true
            val seatNo = mSeatNo
            val round = mRoundNo
            val ownRequestBuilder = OwnRequest.OwnRequestBuilder<Any>(context, object : OwnRequest.OwnRequestCallback<Any>() {
                override fun onParseData(jsonObject: JSONObject?): Any? {
                    // A reply without a logs array counts as a failure. The failure message
                    // carries the filtered ids, with 1 and 0 as the extra arguments.
                    val logs = jsonObject?.optJSONArray("logs")
                    if (logs == null) { //无logs,同步失败
                        locker.lock()
                        try {
                            if (mPlayId == playId && round == mRoundNo) {
                                val params = provideParams(3)
                                params[0] = playId
                                params[1] = round
                                params[2] = filteredMissedDataPackIds
                                mMessageSender.s(CanvasInnerHandler.MSG_PROCESS_SYNC_DATA_FAILED, params, 1, 0)
                            }
                        } finally {
                            locker.unlock()
                        }
                    } else { //有logs,即需同步
                        //解析数据包
                        val logsLen = logs.length()
                        val dataPacksMap = SparseArray<GuessDrawEntity>()
                        if (logsLen > 0) {
                            // Entries need a positive packageIndex and a non-empty buf, which is
                            // Base64 decoded and parsed. The map is keyed by the packageIndex in
                            // the reply, not by the id inside the parsed packet.
                            for (i in 0 until logsLen) {
                                val log: JSONObject = logs.optJSONObject(i) ?: continue
                                val packageIndex = log.optInt("packageIndex", 0)
                                val buf = log.optString("buf", "")
                                if (packageIndex > 0 && buf.isNotEmpty()) {
                                    val dataPack = parseDataPacks(DEBUG, Base64Utils.decodeToBytes(buf, 0), "服务端")
                                    if (dataPack != null) {
                                        dataPacksMap.put(packageIndex, dataPack)
                                    }
                                }
                            }
                        }
                        locker.lock()
                        try {
                            // Results are handed on only if play and round are unchanged. The map
                            // and the filtered ids go out together in a four-slot array.
                            if (mPlayId == playId && round == mRoundNo) {
                                val params = provideParams(4)
                                params[0] = playId
                                params[1] = round
                                params[2] = filteredMissedDataPackIds
                                params[3] = dataPacksMap
                                mMessageSender.s(CanvasInnerHandler.MSG_PROCESS_SYNC_DATA_SUCCEED, params)
                            }
                        } finally {
                            locker.unlock()
                        }
                    }
                    return OwnRequest.OwnRequestCallback.GENERIC_OBJECT
                }

                override fun onRequestSuccess(t: Any) {}
                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    if (DEBUG) {
                        LogUtil.e(TAG, "sync data packs error: errno = $errno, errMsg = ${errMsg ?: "null"}")
                    }
                    locker.lock()
                    try {
                        if (mPlayId == playId && round == mRoundNo) {
                            val params = provideParams(3)
                            params[0] = playId
                            params[1] = round
                            params[2] = filteredMissedDataPackIds
                            // The last argument is 1 only for error number 4900001 and 0 for every
                            // other error.
                            mMessageSender.s(CanvasInnerHandler.MSG_PROCESS_SYNC_DATA_FAILED, params, 1, if (errno == 4900001) 1 else 0)
                        }
                    } finally {
                        locker.unlock()
                    }
                }

                override fun onRequestEnd() {
                    locker.lock()
                    try {
                        // Clears the in-flight flag and starts at most one waiting fetch. The
                        // queue is set back to null once it is empty.
                        if (playId == mPlayId && roundNo == mRoundNo) {
                            //修改标记变量
                            isSyncingDatapack = false

                            //继续执行后续等待触发的请求
                            if (mWaitingRequestDataPacks != null) {
                                val dataPacks = mWaitingRequestDataPacks!!.poll()
                                if (dataPacks != null) {
                                    val params = provideParams(3)
                                    params[0] = playId
                                    params[1] = roundNo
                                    params[2] = dataPacks.missedPackIds
                                    mMessageSender.s(CanvasInnerHandler.MSG_SYNC_DATA_PACK, params)
                                }
                                if (mWaitingRequestDataPacks!!.isEmpty()) {
                                    mWaitingRequestDataPacks = null
                                }
                            }
                        }
                    } finally {
                        locker.unlock()
                    }
                }
            })
            ownRequestBuilder.interfaceName("/v3/api/drawguess/logs")
            ownRequestBuilder.httpMethodEnum(HttpMethodEnum.POST)
            ownRequestBuilder.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            ownRequestBuilder.param("playId", playId.toString())
            ownRequestBuilder.param("round", round.toString())
            ownRequestBuilder.param("seat", seatNo.toString())
            // Null or empty filtered ids leave out packageIds entirely, which makes this the
            // full-fetch form. Otherwise the ids are joined with commas, for example 6,8.
            if (filteredMissedDataPackIds != null && filteredMissedDataPackIds.isNotEmpty()) {
                ownRequestBuilder.param("packageIds", filteredMissedDataPackIds.joinToString(","))
            }
            ownRequestBuilder.isShowToast(false).buildOwn().enqueue()
        } finally {
            locker.unlock()
        }
    }

    /**
     * 改变画布状态
     * @param state
     */
    private fun updateState(@CanvasState state: Int, force: Boolean = false) {
        // The same state without force does nothing. The check runs once without the lock and
        // again under it, and most callers already hold the reentrant locker. A real change stores
        // the state and passes message code 2 to mMessageSender.
        if (mCurState != state || force) { //相同状态,不改变出发消息
            locker.lock()
            try {
                if (mCurState != state || force) { //相同状态,不改变出发消息
                    mCurState = state
                    mMessageSender.sWithoutMultiply(2)
                }
            } finally {
                locker.unlock()
            }
        }
    }

    /**
     * 同步和数据包更新时自动即时回调数据包更新
     */
    private fun callbackCurrentDatapacksNow() {
        // With no readers, nothing is copied. Otherwise one ArrayList snapshot of the cache goes
        // to every reader's onDataPackPrepared, and the writer is not told. Its only caller holds
        // locker while it runs.
        if (!mReadSubscribers.isEmpty()) {
            val iterator: Iterator<GuessDrawEntity> = mReceivedDataPacks?.iterator() ?: return
            val currentDataPacks: MutableList<GuessDrawEntity> = ArrayList()
            while (iterator.hasNext()) {
                currentDataPacks.add(iterator.next())
            }
            val innerIterator = mReadSubscribers.iterator()
            while (innerIterator.hasNext()) {
                val readDataPackSubscriber = innerIterator.next()
                readDataPackSubscriber.onDataPackPrepared(currentDataPacks)
            }
        }
    }

    /**
     * 从参数池中取出指定长度的参数数组
     */
    private fun provideParams(size: Int): Array<Any?> {
        return mParamsPool.provide(size)
    }

    /**
     * 回收参数数组到参数池
     */
    internal fun recycleParams(params: Array<Any?>?) {
        // Null is ignored; any other array goes back to mParamsPool, the pool provideParams draws
        // from.
        if (params != null) {
            mParamsPool.recycle(params)
        }
    }

    //---------------------------------------------内部类实现-------------------------------------------------

    /**
     * 数据包发送回调接口
     */
    interface CanvasModuleDataPackSendCallback {
        /**
         * Called with the packet type and its serialised bytes for each accepted local send, each
         * resend of a packet the server reported missing, and each accepted drop.
         */
        fun onSendDataPack(@VoiceChatRoomProtoTypeDef dataPackType: Int, bytes: ByteArray)

        /**
         * Called from innerProcessAskServerMissedDataPack, and only while the play and round it
         * was given still match the module's.
         */
        fun onAskServerMissedDataPack(playId: Long, roundNo: Int, seatNo: Int, maxPackageId: Int)
    }

}
