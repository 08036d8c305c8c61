/*
 * Keeps one shared cache of chat bubble loads, keyed by bubble id, dialogue flag, send flag and
 * usage scenario, so repeated requests for the same key join one in-flight load or reuse its
 * result. loadResource reads the cached entry's state and then does one of four things: queues the
 * listener, answers it at once through its interceptor, posts a copy of the finished result, or
 * starts a fetch through ChatBubbleResManager. Fetch outcomes return through onBubbleInfoSuccess,
 * onBubbleInfoFailed, processMementoLoadSucceed and processResourceLoadCompleteWithIntercept,
 * which turn them into Task messages for mHandler. mHandler moves work between worker and UI
 * threads, builds per-listener copies of decoded effect items and drains each entry's listener
 * list. The lock guards the cache map, the lazy parser setup and the success drain.
 */
package com.pelnoren.chunk.model.bubble

import android.content.Context
import androidx.collection.LruCache
import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.utils.LogUtil
import com.opensource.svgaplayer.SVGAParser
import java.io.File
import java.util.concurrent.locks.ReentrantLock

/**
 * <pre>
 *    @desc   : 聊天框 视图加载管理器
 * </pre>
 */
class ChatBubbleLoadManager private constructor() {

    /**
     * Codes 1 and 2 are posted with postToBackground and handled on a worker thread; codes 4 to 6
     * are posted with postToUI; mHandler reads all of them.
     */
    companion object {
        const val TAG = "ChatBubbleLoadManager"

        const val MSG_WORKER_THREAD_PREPARE_CACHE_CALLBACKS_SUCCEED = 1//准备缓存完毕，等待回调
        const val MSG_WORKER_THREAD_PREPARE_SINGLE_CALLBACK_SUCCEED = 2//准备缓存单个加载完毕，等待回调

        const val MSG_MAIN_THREAD_CALLBACK_SUCCEED = 4//回调加载完成
        const val MSG_MAIN_THREAD_CALLBACK_FAILED = 5//回调加载故障

        const val MSG_MAIN_THREAD_CALLBACK_SUCCEED_INTERCEPTED = 6//回调加载完成并被拦截

        /**
         * Built once on first access; getLoadManager hands Java callers the same instance.
         */
        @JvmStatic
        @get:JvmName("getLoadManagerProperty")
        val loadManager: ChatBubbleLoadManager by lazy {
            ChatBubbleLoadManager()
        }

        @JvmStatic
        fun getLoadManager(): ChatBubbleLoadManager = loadManager
    }

    /**
     * Holds at most 15 entries, since LruCache counts each entry as one by default; when an entry
     * is evicted, the next request for its key starts a fresh fetch.
     */
    private val mCacheMap = LruCache<String, BubbleCacheInfo>(15)
    /**
     * Created on first use by loadResource or preload.
     */
    private val mChatBubbleResManager: ChatBubbleResManager by lazy {
        ChatBubbleResManager()
    }
    /**
     * Set once, inside loadResource under the lock; while it is null, processMementoLoadSucceed
     * starts no decode, and with both decodes skipped the load is reported as failed.
     */
    private var mShareParser: SVGAParser? = null


    /**
     * Held around mCacheMap access, parser setup and the code-1 drain; the code-5 and code-6
     * drains on the UI thread iterate listener lists without it.
     */
    val lock = ReentrantLock()


    /**
     * Handles every Task built with it: msg picks the branch and objs carries the payload, and a
     * payload of the wrong size or type is silently ignored.
     */
    internal val mHandler: ITaskHandler = object : ITaskHandler {
        override fun handler(task: Task, msg: Int, objs: Array<out Any?>?) {
            when (msg) {
                MSG_WORKER_THREAD_PREPARE_CACHE_CALLBACKS_SUCCEED -> {
                    if (objs != null && objs.size == 1 && objs[0] is BubbleCacheInfo) {
                        // The state becomes succeeded before the drain, so a loadResource call
                        // that comes after this takes the SUCCEED branch and gets its own single
                        // callback.
                        val item = objs[0] as BubbleCacheInfo
                        // 加载完成
                        item.state = BubbleLoadState.STATE_SUCCEED

                        // loadResource adds listeners under this same lock, so adding and draining
                        // never interleave.
                        lock.lock()
                        try {
                        val iterator = item.listeners.iterator()
                        while (iterator.hasNext()) {
                            val listener = iterator.next()
                            listener?.apply {
                                this@ChatBubbleLoadManager.run {
                                    val bubbleId = item.bubbleId
                                    val bubbleResInfo = item.bubbleResInfo
                                    // Each listener gets its own copies of both decoded items,
                                    // made here on the worker thread; a null item stays null.
                                    val videoItem1 = item.videoItem1?.copy()
                                    val videoItem2 = item.videoItem2?.copy()
                                    // Wrapped in a code-4 Task, so mHandler runs the Runnable on
                                    // the UI thread and onLoadComplete fires there.
                                    Task(MSG_MAIN_THREAD_CALLBACK_SUCCEED, this@ChatBubbleLoadManager.mHandler, Runnable {
                                        listener.onLoadComplete(BubbleLoadInfo(
                                                bubbleId,
                                                bubbleResInfo,
                                                videoItem1,
                                                videoItem2))
                                    }).postToUI()
                                }
                            }
                            // Removed once its callback is posted, so each queued listener is
                            // answered once and the list is empty after the loop.
                            iterator.remove()
                        }
                        } finally {
                            lock.unlock()
                        }
                    }
                }
                MSG_WORKER_THREAD_PREPARE_SINGLE_CALLBACK_SUCCEED -> {
                    // Serves one listener without changing the entry's listener list; in the
                    // old-version case the same listener was also queued in the list by
                    // loadResource.
                    if (objs != null && objs.size == 2 && objs[0] is BubbleCacheInfo && objs[1] is IBubbleLoadListener) {
                        val cacheInfo = objs[0] as BubbleCacheInfo
                        val listener = objs[1] as IBubbleLoadListener
                        val loadInfo = BubbleLoadInfo(cacheInfo.bubbleId,
                                cacheInfo.bubbleResInfo,
                                cacheInfo.videoItem1?.copy(),
                                cacheInfo.videoItem2?.copy())
                        Task(MSG_MAIN_THREAD_CALLBACK_SUCCEED, this, Runnable {
                            listener.onLoadComplete(loadInfo)
                        }).postToUI()
                    }
                }
                MSG_MAIN_THREAD_CALLBACK_SUCCEED -> {
                    // Last hop: runs the callback prepared on the worker thread, now on the UI
                    // thread.
                    if (objs != null && objs.size == 1 && objs[0] is Runnable) {
                        val run = objs[0] as Runnable
                        run.run()
                    }
                }
                MSG_MAIN_THREAD_CALLBACK_FAILED -> {
                    // Every waiting listener gets a result with the bubble id and resource info
                    // but no video items, and is then removed. With the state set to failed, the
                    // next loadResource for this key retries the fetch.
                    if (objs != null && objs.size == 1 && objs[0] is BubbleCacheInfo) {
                        val item = objs[0] as BubbleCacheInfo
                        // 加载失败
                        item.state = BubbleLoadState.STATE_FAILED

                        val iterator = item.listeners.iterator()
                        while (iterator.hasNext()) {
                            val listener = iterator.next()
                            listener?.onLoadComplete(BubbleLoadInfo(item.bubbleId, item.bubbleResInfo, null, null))
                            iterator.remove()
                        }
                    }
                }
                MSG_MAIN_THREAD_CALLBACK_SUCCEED_INTERCEPTED -> {
                    // Answers only the listeners whose interceptor accepts this bubble id and
                    // effect flag, and removes them; the others stay queued for a later success or
                    // failure drain. The entry state is left as the caller set it.
                    if (objs != null && objs.size == 1 && objs[0] is BubbleCacheInfo) {
                        val item = objs[0] as BubbleCacheInfo
                        val bubbleId = item.bubbleId
                        val hasDressEffect = item.hasEffect()

                        val iterator = item.listeners.iterator()
                        while (iterator.hasNext()) {
                            val listener = iterator.next()
                            val interceptor = listener.getInterceptor()

                            if (interceptor != null && interceptor.isInterceptResLoad(bubbleId, hasDressEffect)) {
                                listener.getInterceptor()?.onLoadCompleteWithIntercept(item.bubbleId)
                                iterator.remove()
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Joins the parts without separators, e.g. id 12, dialogue true, send false, scenario "chat"
     * gives "12isDialogue:trueisSend:falsechat"; the scenario comes last so
     * clearCacheByUsageScenario can match by suffix.
     */
    private fun getCacheKey(bubbleId: Int, isDialogue: Boolean, isSend: Boolean, usageScenario: String): String {
        return "$bubbleId" + "isDialogue:$isDialogue" + "isSend:$isSend" + usageScenario
    }

    fun clearCacheByUsageScenario(usageScenario: String) {
        lock.lock()
        try {
            // Iterates over a copy, so removing from mCacheMap inside the loop does not disturb
            // the iteration.
            val snapshot = mCacheMap.snapshot()
            LogUtil.d(TAG, "clearCacheByUsageScenario snapshot.size:${snapshot.size}")
            snapshot?.entries?.forEach {
                val key = it.key
                LogUtil.d(TAG, "clearCacheByUsageScenario key:$key")
                // This is a suffix test, so clearing "chat" also removes keys whose scenario is
                // "groupchat".
                if (key.endsWith(usageScenario)) {
                    mCacheMap.remove(key)
                    LogUtil.d(TAG, "clearCacheByUsageScenario remove key:$key")
                }
            }
        } finally {
            lock.unlock()
        }
    }

    /**
     * @param usageScenario 使用场景，作为缓存键的一部分
     */
    fun loadResource(context: Context, bubbleId: Int, usageScenario: String
                     , listener: BubbleLoadListener, grabReason: String?, priority: Int = 10,
                     isDialogue: Boolean, isSend: Boolean) {

        lock.lock()
        try {
            // Created and initialised with the Context of the first call only; later Contexts are
            // not passed to it.
            if (mShareParser == null) {
                mShareParser = SVGAParser.shareParser()
                mShareParser!!.init(context)
            }
            val key = getCacheKey(bubbleId, isDialogue, isSend, usageScenario)
            var cacheInfo = mCacheMap.get(key)
            if (cacheInfo != null) {
                when (cacheInfo.state) {
                    // Info is still being fetched, so the listener only joins the list and is
                    // answered by a later drain.
                    BubbleLoadState.STATE_LOADING -> { // 加载中
                        cacheInfo.addListener(listener)
                    }
                    // An intercepting listener is answered at once and never queued; any other
                    // listener waits for the final drain.
                    BubbleLoadState.STATE_INFO_SUCCESS -> {
                        val interceptor = listener.getInterceptor()
                        val hasDressEffect = cacheInfo.hasEffect();
                        if (interceptor != null && interceptor.isInterceptResLoad(cacheInfo.bubbleId, hasDressEffect)) {
                            listener.getInterceptor()?.onLoadCompleteWithIntercept(cacheInfo.bubbleId)
                        } else {
                            cacheInfo.addListener(listener)
                        }

                    }
                    BubbleLoadState.STATE_RES_LOADING -> {

                        val interceptor = listener.getInterceptor()
                        val hasDressEffect = cacheInfo.hasEffect();
                        if (interceptor != null && interceptor.isInterceptResLoad(cacheInfo.bubbleId, hasDressEffect)) {
                            listener.getInterceptor()?.onLoadCompleteWithIntercept(cacheInfo.bubbleId)
                        } else {
                            cacheInfo.addListener(listener)
                        }
                    }
                    // The listener is queued and also gets an immediate single callback, built on
                    // a worker thread from the entry's current items.
                    BubbleLoadState.STATE_OLD_VERSION_SUCCEED -> { // 子线程来触发回调
                        cacheInfo.addListener(listener)
                        Task(MSG_WORKER_THREAD_PREPARE_SINGLE_CALLBACK_SUCCEED, mHandler, cacheInfo, listener).postToBackground()
                    }
                    // Nothing is queued; a worker task builds fresh copies for this listener
                    // alone.
                    BubbleLoadState.STATE_SUCCEED -> { // 加载完成
                        val interceptor = listener.getInterceptor()
                        val hasDressEffect = cacheInfo.hasEffect();
                        if (interceptor != null && interceptor.isInterceptResLoad(cacheInfo.bubbleId, hasDressEffect)) {
                            listener.getInterceptor()?.onLoadCompleteWithIntercept(cacheInfo.bubbleId)
                        } else {
                            Task(MSG_WORKER_THREAD_PREPARE_SINGLE_CALLBACK_SUCCEED, mHandler, cacheInfo, listener).postToBackground()
                        }
                    }
                    // The failed entry is reused: back to loading, listener queued, and a new
                    // fetch started with a new BubbleLoadingListener on the same entry.
                    BubbleLoadState.STATE_FAILED -> { // 加载失败
                        // 重试
                        cacheInfo.state = BubbleLoadState.STATE_LOADING
                        cacheInfo.addListener(listener)
                        mChatBubbleResManager.getResourceFileById(context, bubbleId,
                                BubbleLoadingListener(this, cacheInfo), grabReason, priority, isDialogue, isSend)
                    }
                    // An intercepted result only serves intercepting listeners; any other caller
                    // sets the same entry back to loading and starts a full reload.
                    BubbleLoadState.STATE_SUCCEED_WITH_INTERCEPTED -> { // 加载完成并被拦截

                        val interceptor = listener.getInterceptor()
                        val hasDressEffect = cacheInfo.hasEffect();
                        if (interceptor != null && interceptor.isInterceptResLoad(cacheInfo.bubbleId, hasDressEffect)) {
                            listener.getInterceptor()?.onLoadCompleteWithIntercept(cacheInfo.bubbleId)
                        } else {
                            cacheInfo.state = BubbleLoadState.STATE_LOADING
                            cacheInfo.addListener(listener)
                            mChatBubbleResManager.getResourceFileById(context, bubbleId, BubbleLoadingListener(this, cacheInfo), grabReason, priority, isDialogue, isSend)
                        }
                    }
                }
            } else {
                // The entry is cached before the fetch starts, so calls for the same key made
                // before the fetch answers find it loading and only join.
                cacheInfo = BubbleCacheInfo(bubbleId.toString())
                cacheInfo.state = BubbleLoadState.STATE_LOADING
                mCacheMap.put(key, cacheInfo)
                cacheInfo.addListener(listener)

                // 获取资源信息
                mChatBubbleResManager.getResourceFileById(context, bubbleId, BubbleLoadingListener(this, cacheInfo), grabReason, priority, isDialogue, isSend)

            }
        } finally {
            lock.unlock()
        }
    }


    fun clearCache() {
        lock.lock()
        try {
            // Evicts every entry, so each key asked for afterwards starts a new fetch.
            mCacheMap.trimToSize(0)
        } finally {
            lock.unlock()
        }

    }


    /*获取资源包文件成功*/
    internal fun onBubbleInfoSuccess(cacheInfo: BubbleCacheInfo, resourceInfo: BubbleResInfo) {

        // Marks the info as ready and sends the entry to the code-6 UI drain, which answers
        // intercepting listeners early; other listeners wait for a later success or failure
        // callback.
        cacheInfo.bubbleResInfo = resourceInfo
        cacheInfo.state = BubbleLoadState.STATE_INFO_SUCCESS

        Task(MSG_MAIN_THREAD_CALLBACK_SUCCEED_INTERCEPTED, mHandler, cacheInfo).postToUI()
    }

    /*获取资源包文件失败*/
    internal fun onBubbleInfoFailed(cacheInfo: BubbleCacheInfo) {

        // Clears the resource info and hands the entry to the code-5 drain, which marks it failed
        // and answers everyone.
        cacheInfo.bubbleResInfo = null
        Task(MSG_MAIN_THREAD_CALLBACK_FAILED, mHandler, cacheInfo).postToUI()
    }


    internal fun processMementoLoadSucceed(bubbleId: Int, cacheInfo: BubbleCacheInfo, resourceInfo: BubbleResInfo?) {
        cacheInfo.bubbleResInfo = resourceInfo

        // Null resource info counts as a failure.
        if (resourceInfo == null) {
            Task(MSG_MAIN_THREAD_CALLBACK_FAILED, mHandler, cacheInfo).postToUI()
            return
        }

        // If effects are flagged but not every resource is ready, the load also fails (code 5 in
        // the else branch).
        if (resourceInfo.hasEffect) { // 有装饰特效
            if (resourceInfo.isReadyAllResource()) {

                val effectList = resourceInfo.effectList;

                var topEffectFile: File? = null;
                var topEffectInfo: BubbleEffectInfo? = null;
                var bottomEffectFile: File? = null;
                var bottomEffectInfo: BubbleEffectInfo? = null;


                //解析装饰特效（顶、底）完成后检查：两者都结束才回调，任一解析失败（状态 5）则回调失败
                val effectRunnable: (() -> Unit)? = {
                    if (cacheInfo.videoItem1DecodeState != BubbleLoadState.STATE_LOADING && cacheInfo.voideoItem2DecodeState != BubbleLoadState.STATE_LOADING) {
                        // Passed to both decode listeners; it reports only when neither decode
                        // state is still loading. Example: top finished and bottom still loading
                        // returns silently; once bottom ends, any failed state sends code 5,
                        // otherwise code 1.
                        if (cacheInfo.videoItem1DecodeState == BubbleLoadState.STATE_FAILED || cacheInfo.voideoItem2DecodeState == BubbleLoadState.STATE_FAILED) {//解析失败
                            Task(MSG_MAIN_THREAD_CALLBACK_FAILED, mHandler, cacheInfo).postToUI()
                        } else {
                            Task(MSG_WORKER_THREAD_PREPARE_CACHE_CALLBACKS_SUCCEED, mHandler, cacheInfo).postToBackground()
                        }
                    }
                }

                // Only sizes 1 and 2 choose files: the first effect is top and the second is
                // bottom. Any other size leaves both empty, which ends in failure below.
                when (effectList.size) {
                    1 -> {
                        topEffectInfo = resourceInfo.effectList[0]
                        topEffectFile = topEffectInfo.effectFile
                    }
                    2 -> {
                        topEffectInfo = resourceInfo.effectList[0]
                        topEffectFile = topEffectInfo.effectFile
                        bottomEffectInfo = resourceInfo.effectList[1]
                        bottomEffectFile = bottomEffectInfo.effectFile
                    }
                }

                LogUtil.d(TAG, "processMementoLoadSucceed--->${cacheInfo.bubbleId}" + "  hasEnterAnim: ${resourceInfo.hasEffect}");

                //解析顶部特效
                val taskTopDecodeEntity = if (topEffectInfo?.effectUrl != null && topEffectFile != null) {
                    val parser = mShareParser
                    if (parser != null) {
                        // Set to loading before either decode runs, so the settle check cannot
                        // pass while this decode is pending.
                        cacheInfo.videoItem1DecodeState = BubbleLoadState.STATE_LOADING
                        Runnable {
                            parser.decodeFromFile(topEffectFile, TopEffectDecodeListener(cacheInfo, {
                                effectRunnable?.invoke()
                            }))
                        }
                    } else {
                        // Without a parser this slot counts as settled but yields no task.
                        cacheInfo.videoItem1DecodeState = BubbleLoadState.STATE_SUCCEED
                        null
                    }
                } else {
                    LogUtil.d(TAG, "processMementoLoadSucceed--->${cacheInfo.bubbleId}" + " effectResource1 资源文件不存在 ${topEffectInfo?.effectUrl}");
                    // A missing URL or file counts as settled, so the check only waits on decodes
                    // that actually start.
                    cacheInfo.videoItem1DecodeState = BubbleLoadState.STATE_SUCCEED
                    null
                }

                //解析底部特效
                val taskBottomDecodeEntity = if (bottomEffectInfo?.effectUrl != null && bottomEffectFile != null) {
                    val parser = mShareParser
                    if (parser != null) {
                        // Same rule as the top slot: marked loading before any decode runs.
                        cacheInfo.voideoItem2DecodeState = BubbleLoadState.STATE_LOADING
                        Runnable {
                            parser.decodeFromFile(bottomEffectFile, BottomEffectDecodeListener(cacheInfo, {
                                effectRunnable?.invoke()
                            }))
                        }
                    } else {
                        cacheInfo.voideoItem2DecodeState = BubbleLoadState.STATE_SUCCEED
                        null
                    }
                } else {
                    LogUtil.d(TAG, "processMementoLoadSucceed--->${cacheInfo.bubbleId}" + " effectResource2资源文件不存在 ${bottomEffectInfo?.effectUrl}");
                    cacheInfo.voideoItem2DecodeState = BubbleLoadState.STATE_SUCCEED
                    null
                }

                // Neither slot yielded a decode, so the load fails even though effects were
                // flagged.
                if (taskTopDecodeEntity == null && taskBottomDecodeEntity == null) { // 没有装饰特效，也认为加载失败
                    Task(MSG_MAIN_THREAD_CALLBACK_FAILED, mHandler, cacheInfo).postToUI()
                } else {
                    // Both decode states are already set when these run, so if the top decode
                    // reports before the bottom one starts, the check still sees bottom as
                    // loading.
                    taskTopDecodeEntity?.run()
                    taskBottomDecodeEntity?.run()
                }


            } else {
                Task(MSG_MAIN_THREAD_CALLBACK_FAILED, mHandler, cacheInfo).postToUI()
            }
        } else {
            // 不需要解析效果
            Task(MSG_WORKER_THREAD_PREPARE_CACHE_CALLBACKS_SUCCEED, mHandler, cacheInfo).postToBackground()
        }

    }

    /**
     * Stores the info and marks the entry intercepted; the code-6 drain answers intercepting
     * listeners, and a later non-intercepting caller reloads through loadResource.
     */
    internal fun processResourceLoadCompleteWithIntercept(cacheInfo: BubbleCacheInfo, resourceInfo: BubbleResInfo?) {

        cacheInfo.bubbleResInfo = resourceInfo
        cacheInfo.state = BubbleLoadState.STATE_SUCCEED_WITH_INTERCEPTED

        Task(MSG_MAIN_THREAD_CALLBACK_SUCCEED_INTERCEPTED, mHandler, cacheInfo).postToUI()

    }

    /**
     * Requests three dialogue/send pairs (true/true, true/false, false/false) with reason
     * "preload" and priority 30, all sharing one entry; this method puts that entry in no cache
     * map and queues no listener on it.
     */
    fun preload(context: Context, bubbleId: Int) {
        val cacheInfo = BubbleCacheInfo(bubbleId.toString())
        cacheInfo.state = BubbleLoadState.STATE_LOADING
        mChatBubbleResManager.getResourceFileById(context, bubbleId, BubbleLoadingListener(this, cacheInfo)
                , "preload", 30, true, true)
        mChatBubbleResManager.getResourceFileById(context, bubbleId, BubbleLoadingListener(this, cacheInfo)
                , "preload", 30, true, false)
        mChatBubbleResManager.getResourceFileById(context, bubbleId, BubbleLoadingListener(this, cacheInfo)
                , "preload", 30, false, false)
    }
}
