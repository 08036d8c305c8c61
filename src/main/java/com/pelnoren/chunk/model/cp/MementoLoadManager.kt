/*
 * Loads memento resources once per id and hands the result to every waiting listener, keeping
 * per-id state in a small LRU cache. loadResource runs under lock and either starts a fetch
 * through CpMementoResourceManager or acts on the cached entry's state. A MementoLoadingListener
 * carries the fetch result back into processMementoLoadSucceed. That method decodes any enter and
 * standby SVGA files with the shared parser, then queues a success or failure Task to mHandler. On
 * success, mHandler does its work in a background Task and posts each listener callback through
 * postToUI; failure callbacks are invoked inside the handler.
 */
package com.pelnoren.chunk.model.cp

import android.content.Context
import androidx.collection.LruCache
import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.utils.LogUtil
import com.opensource.svgaplayer.SVGAParser
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * 厘米秀展示使用
 */
class MementoLoadManager private constructor() {

    /**
     * Created on the first loadResource call, using that call's Context, and reused for all later
     * decodes; while it is null, processMementoLoadSucceed skips decoding and marks that stage as
     * succeeded.
     */
    private var mShareParser: SVGAParser? = null

    /**
     * Holds at most 15 entries, because LruCache counts each entry as size 1 unless sizeOf is
     * overridden; the least recently used id is evicted first, and a later request for that id
     * starts a new fetch.
     */
    private val mCacheMap = LruCache<String, MementoCacheInfo>(15)

    private val mMementoResManager by lazy { CpMementoResourceManager() }

    /**
     * Guards parser creation and the cache in loadResource and clearCache;
     * processMementoLoadSucceed and mHandler do not acquire it.
     */
    val lock = ReentrantLock()

    /**
     * Dispatches the four MSG_ codes; each branch checks the args count and types and ignores any
     * Task whose arguments do not match.
     */
    private val mHandler : ITaskHandler = object :ITaskHandler{
        override fun handler(task: Task?, msg: Int, args: Array<out Any?>?) {
            when (msg) {
                MSG_WORKER_THREAD_PREPARE_CACHE_CALLBACKS_SUCCEED -> {
                    if (args?.size == 1) {
                        val cacheInfo = args[0]
                        if (cacheInfo is MementoCacheInfo) {
                            // The entry is marked loaded before listeners are notified, so
                            // loadResource calls that arrive afterwards take the
                            // STATE_LOAD_SUCCEED path instead of joining the list.
                            cacheInfo.state = MementoCacheInfo.STATE_LOAD_SUCCEED
                            val listeners = cacheInfo.listeners
                            val iterator = listeners.iterator()
                            val resInfo = cacheInfo.mementoResourceInfo
                            // 准备好了出称信息才处理Listener的通知
                            while (iterator.hasNext()) {
                                val listener = iterator.next()
                                if (listener != null) {
                                    // A listener that intercepts this id and animation flag stays
                                    // in the list and is not notified; every other listener is
                                    // notified once and removed. With no resource info there is
                                    // nothing to test, so all listeners are notified.
                                    if (resInfo == null ||
                                        !listener.isInterceptResLoad(resInfo.mementoId.toString(), resInfo.hasAnim())
                                    ) {
                                        val mementoId = cacheInfo.mementoId
                                        val info = cacheInfo.mementoResourceInfo
                                        val enterVideoItem = cacheInfo.enterVideoItem?.copy()
                                        val standbyVideoItem = cacheInfo.standbyVideoItem?.copy()
                                        // 确保移动到UI线程去执行
                                        val callbackTask = Task(MSG_MAIN_THREAD_CALLBACK_SUCCEED, this, Runnable {
                                            listener.onLoadComplete(
                                                MementoLoadInfo(
                                                    mementoId,
                                                    info,
                                                    enterVideoItem,
                                                    standbyVideoItem
                                                )
                                            )
                                        })
                                        callbackTask.postToUI()
                                        // 处理完通知后移除
                                        iterator.remove()
                                    }
                                } else {
                                    // Null entries are dropped, so the list keeps only listeners
                                    // that are still waiting for a result.
                                    iterator.remove()
                                }
                            }
                        }

                    }
                }
                // Serves one listener from an already prepared entry; it does not change the state
                // and does not remove the listener from the entry's list.
                MSG_WORKER_THREAD_PREPARE_SINGLE_CALLBACK_SUCCEED -> {
                    if (args?.size == 2) {
                        val cacheInfo = args[0]
                        val listener = args[1]
                        if (cacheInfo is MementoCacheInfo && listener is IMementoLoadListener) {
                            val mementoId = cacheInfo.mementoId
                            val resInfo = cacheInfo.mementoResourceInfo
                            val enterVideoItem = cacheInfo.enterVideoItem?.copy()
                            val standbyVideoItem = cacheInfo.standbyVideoItem?.copy()
                            // 确保移动到UI线程去执行
                            val task = Task(MSG_MAIN_THREAD_CALLBACK_SUCCEED, this, Runnable {
                                listener.onLoadComplete(
                                    MementoLoadInfo(
                                        mementoId,
                                        resInfo,
                                        enterVideoItem,
                                        standbyVideoItem
                                    )
                                )
                            })
                            task.postToUI()
                        }
                    }
                }
                // Last step of both success paths: it runs the Runnable built in the branches
                // above.
                MSG_MAIN_THREAD_CALLBACK_SUCCEED -> {
                    if (args?.size == 1) {
                        val runnable = args[0]
                        if (runnable is Runnable) {
                            runnable.run()
                        }
                    }
                }
                // Unlike the success path, failure callbacks are invoked here directly, without
                // another postToUI, and receive null enter and standby video items.
                MSG_MAIN_THREAD_CALLBACK_FAILED -> {
                    if (args?.size == 1) {
                        val cacheInfo = args[0]
                        if (cacheInfo is MementoCacheInfo) {
                            cacheInfo.state = MementoCacheInfo.STATE_LOAD_FAILED
                            val listeners = cacheInfo.listeners
                            // 准备好了出称信息才处理Listener的通知
                            val iterator = listeners.iterator()
                            val resInfo = cacheInfo.mementoResourceInfo
                            while (iterator.hasNext()) {
                                val listener = iterator.next()
                                if (listener != null) {
                                    if (resInfo == null ||
                                        !listener.isInterceptResLoad(resInfo.mementoId.toString(), resInfo.hasAnim())
                                    ) {
                                        val loadInfo = MementoLoadInfo(
                                            cacheInfo.mementoId,
                                            cacheInfo.mementoResourceInfo,
                                            null,
                                            null
                                        )
                                        listener.onLoadComplete(loadInfo)
                                        // 处理完通知后移除
                                        iterator.remove()
                                    }
                                } else {
                                    iterator.remove()
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Registers listener for mementoId and, depending on the cached state, waits, replies from the
     * cache, or starts the fetch again. Example: the first call for id "a" creates an INIT entry
     * and starts a fetch; a second call while the entry is INIT or LOADING only joins the listener
     * list; once the entry is loaded, each new call gets its own single-callback task.
     */
    fun loadResource(context: Context, mementoId: String, listener: IMementoLoadListener) {
        lock.withLock {
            // The parser is created once, with the context of whichever call comes first.
            if (mShareParser == null) {
                mShareParser = SVGAParser.shareParser().apply { init(context) }
            }
            val cacheInfo = mCacheMap[mementoId]
            if (cacheInfo != null) {
                when (cacheInfo.state) {
                    // A fetch has already started, so the listener waits for mHandler to notify
                    // the listener list.
                    MementoCacheInfo.STATE_INIT -> {
                        cacheInfo.addListener(listener)
                    }
                    // The listener is queued and is also served at once by a single-callback task.
                    MementoCacheInfo.STATE_DOWNLOAD_SUCCEED -> {
                        cacheInfo.addListener(listener)
                        val cacheTask =
                            Task(
                                MSG_WORKER_THREAD_PREPARE_SINGLE_CALLBACK_SUCCEED,
                                mHandler,
                                cacheInfo,
                                listener
                            )
                        cacheTask.postToBackground()
                    }
                    MementoCacheInfo.STATE_LOAD_SUCCEED -> {
                        // An intercepting listener gets its answer synchronously with the slice
                        // URL, if there is one, and no Task is posted.
                        if (listener.isInterceptResLoad(
                                cacheInfo.mementoId,
                                cacheInfo.hasAnim()
                            )
                        ) {
                            listener.onLoadCompleteWithIntercept(
                                cacheInfo.mementoId,
                                cacheInfo.mementoResourceInfo?.sliceUrl
                            )
                            // Non-local return from the withLock lambda; withLock still releases
                            // the lock in its finally block.
                            return
                        }
                        val cacheTask =
                            Task(
                                MSG_WORKER_THREAD_PREPARE_SINGLE_CALLBACK_SUCCEED,
                                mHandler,
                                cacheInfo,
                                listener
                            )
                        cacheTask.postToBackground()
                    }
                    MementoCacheInfo.STATE_LOAD_FAILED -> {
                        // A failed entry is reused for a retry: resetting it to INIT makes later
                        // callers join this new fetch instead of starting another.
                        cacheInfo.state = MementoCacheInfo.STATE_INIT
                        cacheInfo.addListener(listener)
                        // 获取
                        mMementoResManager.getResourceFileById(
                            context,
                            mementoId,
                            MementoLoadingListener(this, cacheInfo), "normal"
                        )
                    }
                    MementoCacheInfo.STATE_LOADING -> {
                        if (listener.isInterceptResLoad(
                                cacheInfo.mementoId,
                                cacheInfo.hasAnim()
                            )
                        ) {
                            // An intercepting caller gets its answer now and is not added to the
                            // listeners, so it gets no second notification when loading finishes.
                            listener.onLoadCompleteWithIntercept(
                                cacheInfo.mementoId,
                                cacheInfo.mementoResourceInfo?.sliceUrl
                            )
                            return
                        }
                        cacheInfo.addListener(listener)
                    }
                }
            } else {
                // 当前不存在缓存
                val tempCache = MementoCacheInfo(mementoId)
                // The entry is cached before the fetch starts, so concurrent calls for the same id
                // find it in STATE_INIT and only add their listener.
                tempCache.state = MementoCacheInfo.STATE_INIT
                mCacheMap.put(mementoId, tempCache)
                tempCache.addListener(listener)
                // 拿资源
                mMementoResManager.getResourceFileById(context, mementoId,
                    MementoLoadingListener(this, tempCache), "normal")
            }
        }
    }

    fun clearCache() {
        lock.withLock {
            // trimToSize(0) evicts every entry. A fetch already in progress keeps its
            // MementoLoadingListener and entry, so its listeners are still answered, but the next
            // request for that id starts a new fetch.
            mCacheMap.trimToSize(0)
        }
    }

    /**
     * Called when a fetch completes; it stores resInfo and then decides the outcome. Null info
     * fails, and info without animation succeeds at once. Animated info succeeds only after both
     * the enter and standby decode stages leave STATE_INIT and neither has failed.
     */
    internal fun processMementoLoadSucceed(mementoId: String, cacheInfo: MementoCacheInfo, resInfo: MementoResourceInfo?){
        cacheInfo.mementoResourceInfo = resInfo
        if(resInfo == null){
            // 认为没资源,里面保护了listener的取出与调用,所以不需要处理listener
            Task(MSG_MAIN_THREAD_CALLBACK_FAILED, mHandler, cacheInfo).postToUI()
        } else {
            if (resInfo.hasAnim()) {
                if (resInfo.isReadyAllResource()) {
                    // Invoked after each decode finishes. It returns early while either stage is
                    // still STATE_INIT, so an outcome is posted only after both stages have
                    // settled. A single STATE_FAILED makes the whole load fail.
                    val callbackChecker: () -> Unit = lambda@{
                        if(cacheInfo.standbyDecodeState == CacheInfo.STATE_INIT || cacheInfo.enterDecodeState ==  CacheInfo.STATE_INIT){
                            return@lambda
                        }
                        if (cacheInfo.standbyDecodeState == CacheInfo.STATE_FAILED || cacheInfo.enterDecodeState == CacheInfo.STATE_FAILED) {
                            // 只要有一个解码失败就回调失败
                            Task(MSG_MAIN_THREAD_CALLBACK_FAILED, mHandler, cacheInfo).postToUI()
                        } else {
                            Task(MSG_WORKER_THREAD_PREPARE_CACHE_CALLBACKS_SUCCEED, mHandler, cacheInfo).postToBackground()
                        }
                    }
                    val enterFile = resInfo.enterFile
                    val standbyFile = resInfo.standbyFile
                    LogUtil.d(TAG,"cacheInfo--->${cacheInfo.mementoId}  hasEnterAnim: ${resInfo.hasEnterAnim()} hasStandbyAnim:${resInfo.hasStandbyAnim()}")
                    // The decodes are wrapped in Runnables and started only after both decode
                    // states are assigned. This way a decode that finishes immediately cannot read
                    // the other stage's state left over from an earlier load.
                    var enterTask: Runnable? = null
                    var standbyTask: Runnable? = null
                    if (resInfo.hasEnterAnim() && enterFile != null) {
                        val shareParser = mShareParser
                        if (shareParser != null) {
                            // 解码状态在开始解码前统一置为初始状态
                            cacheInfo.enterDecodeState = CacheInfo.STATE_INIT
                            enterTask = Runnable {
                                shareParser.decodeFromFile(
                                    enterFile,
                                    MementoEnterAnimDecodeListener(cacheInfo){
                                        callbackChecker()
                                    })
                            }
                        } else {
                            // Without a parser this stage counts as succeeded but no task is
                            // created; if that leaves both tasks null, the load is reported as
                            // failed.
                            cacheInfo.enterDecodeState = CacheInfo.STATE_SUCCEED
                        }
                    } else {
                        LogUtil.d(TAG,"cacheInfo--->${cacheInfo.mementoId} enterDecodeState--> CPMementoResourceState.STATE_SUCCEED")
                        cacheInfo.enterDecodeState = CacheInfo.STATE_SUCCEED
                    }
                    if (resInfo.hasStandbyAnim() && standbyFile != null) {
                        val shareParser = mShareParser
                        if (shareParser != null) {
                            cacheInfo.standbyDecodeState = CacheInfo.STATE_INIT
                            standbyTask = Runnable {
                                shareParser.decodeFromFile(
                                    standbyFile,
                                    MementoStandbyAnimDecodeListener(cacheInfo){
                                        callbackChecker()
                                    })
                            }
                        } else {
                            cacheInfo.standbyDecodeState = CacheInfo.STATE_SUCCEED
                        }
                    } else {
                        LogUtil.d(TAG,"cacheInfo--->${cacheInfo.mementoId} standbyDecodeState--> CPMementoResourceState.STATE_SUCCEED")
                        cacheInfo.standbyDecodeState = CacheInfo.STATE_SUCCEED
                    }
                    // Example: hasEnterAnim is true and enterFile exists, but mShareParser is
                    // null, and there is no standby animation. Both states become STATE_SUCCEED
                    // and both tasks stay null, so this branch posts failure rather than success.
                    if (enterTask == null && standbyTask == null) {
                        // 认为动画读取失败
                        Task(MSG_MAIN_THREAD_CALLBACK_FAILED, mHandler, cacheInfo).postToUI()
                    } else {
                        // The enter decode is started before the standby decode, both from the
                        // calling thread.
                        enterTask?.run()
                        standbyTask?.run()
                    }
                } else {
                    // 认为动画读取失败
                    Task(MSG_MAIN_THREAD_CALLBACK_FAILED, mHandler, cacheInfo).postToUI()
                }
            } else {
                // Resources without animation need no decoding and go straight to notifying the
                // listeners.
                Task(MSG_WORKER_THREAD_PREPARE_CACHE_CALLBACKS_SUCCEED, mHandler, cacheInfo).postToBackground()
            }
        }
    }


    companion object {

        /**
         * The JvmName rename stops the property getter from clashing on the JVM with the
         * getLoadManager() function below.
         */
        @get:JvmName("getLoadManagerProperty")
        val loadManager : MementoLoadManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MementoLoadManager() }

        fun getLoadManager(): MementoLoadManager = loadManager

        /**
         * 在后台线程中执行状态转移
         * [MementoCacheInfo.state] from [MementoCacheInfo.STATE_DOWNLOAD_SUCCEED] to [MementoCacheInfo.STATE_LOAD_SUCCEED]
         * [Task.args] [MementoCacheInfo]
         */
        const val MSG_WORKER_THREAD_PREPARE_CACHE_CALLBACKS_SUCCEED = 1
        /**
         * 在后台线程中准备好单次回调的数据并将回调任务切回到主线程中去执行
         * 不存在状态转移
         * [Task.args] [MementoCacheInfo], [IMementoLoadListener]
         */
        const val MSG_WORKER_THREAD_PREPARE_SINGLE_CALLBACK_SUCCEED = 2
        /**
         * 在主线程中执行回调任务
         * 不存在状态转移
         * [Task.args] [java.lang.Runnable]
         */
        const val MSG_MAIN_THREAD_CALLBACK_SUCCEED = 3
        /**
         * 在主线程中，出错
         * [MementoCacheInfo.state] from [MementoCacheInfo.STATE_DOWNLOAD_SUCCEED] to [MementoCacheInfo.STATE_LOAD_FAILED]
         * [Task.args] [MementoCacheInfo]
         */
        const val MSG_MAIN_THREAD_CALLBACK_FAILED = 4
        const val TAG = "MementoLoadManager"
    }



}
