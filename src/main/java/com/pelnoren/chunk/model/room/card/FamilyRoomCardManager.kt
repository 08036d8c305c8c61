/*
 * Loads and caches family room card effects for an id. The caller's entry point is
 * getRoomCardPriorityCacheRes. It holds the lock while it reads or creates an entry in a 25-entry
 * LRU cache. Depending on that entry's state, it queues the caller's listener, answers it at once,
 * or starts getRoomCardRes. getRoomCardRes fetches the config, obtains a resource folder, and
 * picks the files named left and right. It reports back through mILoadRoomCardResListener into
 * processRoomCardLoadSucceed, which decodes those files with one shared SVGA parser. All replies
 * go through mHandler: items are copied on a worker thread, queued listeners are called on the UI
 * thread, and each one is removed once it has been answered.
 */
package com.pelnoren.chunk.model.room.card

import android.content.Context
import androidx.collection.LruCache
import com.pelnoren.chunk.app.base.Progress
import com.pelnoren.chunk.app.common.BaseResourceManager
import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.app.tools.hint.animation.ResConfLoadProxy
import com.pelnoren.chunk.app.tools.other.ResConfManager
import com.opensource.svgaplayer.SVGAParser
import java.io.File
import java.util.concurrent.locks.ReentrantLock

/**
 * 家族房间卡片管理
 *
 * 1.管理roomCard资源的下载，以及svga合成
 * 2.管理缓存的加入（线程安全）
 */
class FamilyRoomCardManager private constructor() : BaseResourceManager() {

    /**
     * Created on the first getRoomCardPriorityCacheRes call. While it is still null,
     * processRoomCardLoadSucceed treats both sides as having no animation.
     */
    private var mShareParser: SVGAParser? = null

    /**
     * Keeps at most 25 ids, since androidx LruCache counts each entry as size 1 by default. If a
     * result arrives for an id that is no longer in the map, the result is ignored.
     */
    private val mCacheMap: LruCache<Int, FamilyRoomCardCacheInfo> = LruCache<Int, FamilyRoomCardCacheInfo>(25)

    /**
     * Held only by getRoomCardPriorityCacheRes and clearCache. The load callbacks read mCacheMap
     * without taking it.
     */
    val lock = ReentrantLock()

    override fun provideResourceRootPath(): String = SDCardConfig.FAMILY_ROOM_CARD_EFFECT

    /**
     * Every resourceId gets the same temp root; the id is not part of the returned path.
     */
    override fun provideResourceTempRootPath(resourceId: String): String = SDCardConfig.FAMILY_ROOM_CARD_EFFECT_TEMP


    /**
     * 强制更新房间卡片资源，处理完毕后回调 loadListener
     */
    fun updateResultForce(context: Context, id: Int, loadListener: ResConfManager.AbsResourcedOnline) {
        // An id of 0 or less skips the config lookup, and onNext is called straight away at the
        // else branch.
        if (id > 0) {
            val proxy = ResConfLoadProxy()
            proxy.getResConf(context, id, ResConfManager.Internal.Type.FAMILY_ROOM_CARD,
                    object : ResConfLoadProxy.IConfCallback<FamilyRoomCardEntity> {
                        override fun onConfResult(frcEffectInfo: FamilyRoomCardEntity?) {

                            // allCount counts loads started (0 or 1 here) and progress counts
                            // loads finished. Each of the four end callbacks bumps progress and
                            // calls onNext when the two match. Example: allCount 1, and the
                            // download fails, so progress becomes 1, 1 == 1, and onNext runs once.
                            val progress = Progress()
                            if (frcEffectInfo != null && !frcEffectInfo.effectUrl.isNullOrEmpty()) {
                                progress.allCount.incrementAndGet()

                                // Uses the same resource id and extra arguments as
                                // getRoomCardPriorityCacheRes, so both paths share one downloaded
                                // resource per id.
                                getResourceFileById(id.toString(), frcEffectInfo.effectUrl,
                                        object : BaseResourceManager.IResourcedLoadListener {

                                            override fun onNativeResourceFileSuccess(resourceId: String, file: File) {
                                                if (progress.progress.incrementAndGet() == progress.allCount.get()) loadListener.onNext()
                                            }

                                            override fun onNetResourceDownloadSuccess(resourceId: String, file: File, hasOldResource: Boolean) {
                                                if (progress.progress.incrementAndGet() == progress.allCount.get()) loadListener.onNext()
                                            }

                                            override fun onNetResourceDownloadFailed(resourceId: String, errorMsg: String?) {
                                                if (progress.progress.incrementAndGet() == progress.allCount.get()) loadListener.onNext()
                                            }

                                            override fun onNativeResourceFileFailed(resourceId: String) {
                                                if (progress.progress.incrementAndGet() == progress.allCount.get()) loadListener.onNext()
                                            }

                                            // The start of a download does not count toward
                                            // progress, so onNext waits for one of the end
                                            // callbacks.
                                            override fun onResourceStartDownload(resourceId: String) {

                                            }

                                        }, "frcEffect", "frc_effect", 10)
                            }

                            // When there is no effectUrl, allCount stays 0 and onNext fires here at
                            // once. When a load was started, its callback fires onNext once
                            // progress matches allCount.
                            if (progress.allCount.get() == 0) {
                                loadListener.onNext()
                            }
                        }
                    })
        } else {
            loadListener.onNext()
        }
    }


    /**
     * 逻辑：家族房间卡片资源是否下载完毕，如果下载完毕就直接回调，没有下载完就开启下载任务。
     */
    private fun getRoomCardRes(context: Context, id: Int, listener: ILoadRoomCardResListener?) {

        // The config lookup is posted to a background task. When this is called under the lock,
        // the call only queues the work and returns.
        Task(-1, { _, _, _ ->

            val proxy = ResConfLoadProxy()
            proxy.getResConf(context, id, ResConfManager.Internal.Type.FAMILY_ROOM_CARD,
                    object : ResConfLoadProxy.IConfCallback<FamilyRoomCardEntity> {

                        override fun onConfResult(frcEffectInfo: FamilyRoomCardEntity?) {
                            if (frcEffectInfo != null && !frcEffectInfo.effectUrl.isNullOrEmpty()) {
                                getResourceFileById(id.toString(), frcEffectInfo.effectUrl, object : BaseResourceManager.IResourcedLoadListener {

                                    override fun onNativeResourceFileSuccess(resourceId: String, file: File) {

                                        // The resource is expected to be a folder. A plain file is
                                        // reported to the listener as a failure.
                                        if (file.isDirectory) {
                                            val files = file.listFiles()
                                            // Success is reported only when the folder holds at
                                            // least two entries. With fewer, onFileFailed is
                                            // called.
                                            if (files != null && files.size >= 2) {
                                                // A side is picked when its name, with directory and
                                                // extension stripped, equals "left" or "right". For
                                                // example, ".../left.svga" gives "left". Other files
                                                // are ignored, and if two files match one side, the
                                                // later one in listFiles order wins.
                                                var left: File? = null
                                                var right: File? = null
                                                for (temp in files) {
                                                    val fileName = getFileName(temp.absolutePath)
                                                    if (leftEffectPrefix == fileName) {
                                                        left = temp
                                                    }
                                                    if (rightEffectPrefix == fileName) {
                                                        right = temp
                                                    }
                                                }
                                                // left 和 right 中可能存在 null，方法里面会根据此判断
                                                listener?.onFileSuccess(id, frcEffectInfo.backgroundBoxUrl, left, right)
                                            } else {
                                                listener?.onFileFailed(id)
                                            }
                                        } else {
                                            listener?.onFileFailed(id)
                                        }
                                    }

                                    // Handles a freshly downloaded folder exactly like a local
                                    // one; hasOldResource is not used.
                                    override fun onNetResourceDownloadSuccess(resourceId: String, file: File, hasOldResource: Boolean) {
                                        if (file.isDirectory) {
                                            val files = file.listFiles()
                                            if (files != null && files.size >= 2) {
                                                var left: File? = null
                                                var right: File? = null
                                                for (temp in files) {
                                                    val fileName = getFileName(temp.absolutePath)
                                                    if (leftEffectPrefix == fileName) {
                                                        left = temp
                                                    }
                                                    if (rightEffectPrefix == fileName) {
                                                        right = temp
                                                    }
                                                }
                                                // left 和 right 中可能存在 null，方法里面会根据此判断
                                                listener?.onFileSuccess(id, frcEffectInfo.backgroundBoxUrl, left, right)
                                            } else {
                                                listener?.onFileFailed(id)
                                            }
                                        } else {
                                            listener?.onFileFailed(id)
                                        }
                                    }

                                    // A failed download is reported to the listener with only the
                                    // id, so its cache entry ends in the failed state.
                                    override fun onNetResourceDownloadFailed(resourceId: String, errorMsg: String?) {

                                        listener?.onFileFailed(id)
                                    }

                                    // Unlike a failed download, this reports nothing to the
                                    // listener, so the cache entry is left in the state it already
                                    // had.
                                    override fun onNativeResourceFileFailed(resourceId: String) {
                                    }

                                    override fun onResourceStartDownload(resourceId: String) {
                                    }
                                }, "frcEffect", "frc_effect", 10)
                            } else {
                                // A missing config or empty effectUrl fails the id. The failure is
                                // posted to the UI thread rather than raised from this background
                                // callback.
                                Task(258, { _, _, _ -> listener?.onFileFailed(id) }).postToUI()
                            }
                        }
                    })

        }).postToBackground()
    }

    /**
     * 缓存安全获取，会根据以下情况：
     * 1，缓存内没有该资源，会进行资源的缓存提升；
     * 2，缓存内有该资源，会根据内部状态直接回调或等待加载完成后回调
     */
    fun getRoomCardPriorityCacheRes(context: Context, id: Int, listener: ILoadRoomCardEntityListener) {
        // The lock covers the parser setup and the whole check-then-put on the cache. A second
        // call for an id that is already loading therefore sees the entry in EMPTY and only adds
        // its listener, instead of starting a second load.
        lock.lock()
        try {
            // The parser is initialised once, with the context of the first caller.
            if (mShareParser == null) {
                val parser = SVGAParser.shareParser()
                parser.init(context)
                mShareParser = parser
            }

            var cacheInfo = mCacheMap.get(id)
            if (cacheInfo != null) {
                when (cacheInfo.state) {
                    // A load for this id is already running. The listener waits in the queue until
                    // the handler's shared success or failure case drains it.
                    FamilyRoomCardCacheInfo.STATE_CACHE_EMPTY -> cacheInfo.addListener(listener)
                    // The listener is both added to the queue and sent a single reply built from
                    // the items the entry holds right now.
                    FamilyRoomCardCacheInfo.STATE_MERGE_EFFECT_PROCESSING -> {
                        cacheInfo.addListener(listener)
                        Task(MSG_WORKER_THREAD_PREPARE_SINGLE_CALLBACK_SUCCEED, mHandler, cacheInfo, listener).postToBackground()
                    }
                    // The entry is complete, so this caller gets its own reply and is not added to
                    // the queue.
                    FamilyRoomCardCacheInfo.STATE_CACHE_FULL -> Task(MSG_WORKER_THREAD_PREPARE_SINGLE_CALLBACK_SUCCEED, mHandler, cacheInfo, listener).postToBackground()
                    // A failed entry is reset to EMPTY and loaded again. The put also marks it as
                    // most recently used.
                    FamilyRoomCardCacheInfo.STATE_CACHE_FAILED -> {
                        cacheInfo.state = FamilyRoomCardCacheInfo.STATE_CACHE_EMPTY
                        cacheInfo.addListener(listener)
                        mCacheMap.put(id, cacheInfo)
                        getRoomCardRes(context, id, mILoadRoomCardResListener)
                    }
                }
            } else {
                // No entry yet, so a fresh one is created in EMPTY with this listener queued, then
                // the load is started.
                cacheInfo = FamilyRoomCardCacheInfo(id)
                cacheInfo.state = FamilyRoomCardCacheInfo.STATE_CACHE_EMPTY
                cacheInfo.addListener(listener)
                mCacheMap.put(id, cacheInfo)

                getRoomCardRes(context, id, mILoadRoomCardResListener)
            }
        } catch (e: Exception) {
        } finally {
            lock.unlock()
        }
    }

    /**
     * Bridges getRoomCardRes results back to the cache. It looks entries up by id because the
     * entry may have been evicted or cleared since the load began, in which case nothing happens.
     */
    internal val mILoadRoomCardResListener: ILoadRoomCardResListener = object : ILoadRoomCardResListener {

        override fun onFileSuccess(effectId: Int, backgroundBoxUrl: String?, leftEffect: File?, rightEffect: File?) {
            val cacheInfo = mCacheMap.get(effectId)
            if (cacheInfo != null) {
                // The background URL is stored before processing, so that every later reply built
                // from this entry includes it.
                cacheInfo.backgroundBoxUrl = backgroundBoxUrl
                val resourceInfo = FamilyRoomCardResourceInfo(effectId)
                resourceInfo.leftFile = leftEffect
                resourceInfo.rightFile = rightEffect

                processRoomCardLoadSucceed(cacheInfo, resourceInfo)
            }
        }

        override fun onFileFailed(effectId: Int) {
            val cacheInfo = mCacheMap.get(effectId)
            if (cacheInfo != null) {
                // The state is set to failed here and again when the failure task runs on the UI
                // thread.
                cacheInfo.state = FamilyRoomCardCacheInfo.STATE_CACHE_FAILED
                processRoomCardLoadSucceed(cacheInfo, null)
            }
        }
    }

    /**
     * Handles both outcomes: a null resourceInfo means failure. When resourceInfo is not null, the
     * animation files are decoded before listeners hear about the result, and a background-only
     * result is reported as success straight away.
     */
    internal fun processRoomCardLoadSucceed(cacheInfo: FamilyRoomCardCacheInfo, resourceInfo: FamilyRoomCardResourceInfo?) {
        cacheInfo.familyRoomCardResourceInfo = resourceInfo

        if (resourceInfo == null) {
            // 资源下载失败，合成失败（success/failed）
            Task(MSG_MAIN_THREAD_CALLBACK_FAILED, mHandler, cacheInfo).postToUI()
        } else if (resourceInfo.hasAnimResource()) { // 先合成再通知
            // 资源下载成功，合成成功（success/failed）
            val callbackChecker = callbackChecker@{
                // The decode listeners receive this checker. It returns early while either side is
                // still EMPTY, so it only goes on once both sides have moved out of EMPTY.
                // Example: left is FULL because it has no animation and right is EMPTY, so nothing
                // is posted until right's decode moves it out of EMPTY.
                if (cacheInfo.leftState == FamilyRoomCardCacheInfo.STATE_CACHE_EMPTY || cacheInfo.rightState == FamilyRoomCardCacheInfo.STATE_CACHE_EMPTY) {
                    return@callbackChecker
                }
                if (cacheInfo.leftState == FamilyRoomCardCacheInfo.STATE_CACHE_FAILED || cacheInfo.rightState == FamilyRoomCardCacheInfo.STATE_CACHE_FAILED) {
                    Task(MSG_MAIN_THREAD_CALLBACK_FAILED, mHandler, cacheInfo).postToUI()
                } else {
                    Task(MSG_WORKER_THREAD_PREPARE_CACHE_CALLBACKS_SUCCEED, mHandler, cacheInfo).postToBackground()
                }
            }

            // Both side states are assigned before either runnable runs. A decode that finishes
            // fast and calls the checker therefore sees the other side's real state, not one left
            // over from an earlier load.
            var leftRunnable: Runnable? = null
            var rightRunnable: Runnable? = null

            // 合成左右的动画资源
            val left: File? = resourceInfo.leftFile
            val right: File? = resourceInfo.rightFile
            // A side with no animation, no file, or no parser yet is marked FULL. That lets the
            // checker pass that side.
            if (resourceInfo.hasLeftAnim() && left != null && mShareParser != null) {
                cacheInfo.leftState = FamilyRoomCardCacheInfo.STATE_CACHE_EMPTY
                leftRunnable = Runnable {
                    mShareParser!!.decodeFromFile(left, RoomCardLeftAnimDecodeListener(cacheInfo, callbackChecker))
                }
            } else {// 仅有background背景图，不设置动画view
                cacheInfo.leftState = FamilyRoomCardCacheInfo.STATE_CACHE_FULL
            }

            if (resourceInfo.hasRightAnim() && right != null && mShareParser != null) {
                cacheInfo.rightState = FamilyRoomCardCacheInfo.STATE_CACHE_EMPTY
                rightRunnable = Runnable {
                    mShareParser!!.decodeFromFile(right, RoomCardRightAnimDecodeListener(cacheInfo, callbackChecker))
                }
            } else {// 仅有background背景图，不设置动画view
                cacheInfo.rightState = FamilyRoomCardCacheInfo.STATE_CACHE_FULL
            }

            // Even though hasAnimResource was true, there may be nothing to decode, for example
            // when the parser is null or both files are missing. That case is reported as a
            // failure.
            if (leftRunnable == null && rightRunnable == null) { // 无任何资源文件时
                Task(MSG_MAIN_THREAD_CALLBACK_FAILED, mHandler, cacheInfo).postToUI()
            } else { // 有svga资源时（正常情况下，背景图和svga可能同时处于下载中，等svga同时都合成完毕后通知外面）
                // The runnables are run directly on the current thread, left first, then right.
                leftRunnable?.run()
                rightRunnable?.run()
            }
        } else { // 仅有background背景图，不合成svga，直接通知
            // 资源下载成功，合成成功（success/failed）
            Task(MSG_WORKER_THREAD_PREPARE_CACHE_CALLBACKS_SUCCEED, mHandler, cacheInfo).postToBackground()
        }
    }

    /**
     * Dispatches on the message code. Each case checks the number and types of args and returns
     * silently if they do not fit. Cases 1 and 2 are posted to a worker thread; cases 3 and 4 are
     * posted to the UI thread.
     */
    internal val mHandler: ITaskHandler = object : ITaskHandler {
        override fun handler(task: Task?, msg: Int, args: Array<out Any?>?) {
            when (msg) {
                // Marks the entry FULL. Then, for each queued listener, it takes the id, copy() of
                // each video item, and the URL on this worker thread, and posts the onLoadComplete
                // call to the UI. Removing each entry through the iterator empties the queue, so
                // each queued listener is answered once, and null slots are dropped too.
                MSG_WORKER_THREAD_PREPARE_CACHE_CALLBACKS_SUCCEED -> { // worker thread
                    if (args == null || 1 != args.size || args[0] !is FamilyRoomCardCacheInfo) {
                        return
                    }
                    val cacheInfo = args[0] as FamilyRoomCardCacheInfo
                    cacheInfo.state = FamilyRoomCardCacheInfo.STATE_CACHE_FULL
                    val iterator = cacheInfo.listeners.iterator()
                    while (iterator.hasNext()) {
                        val listener = iterator.next()
                        if (listener != null) {
                            val effectId = cacheInfo.effectId
                            val leftVideoItem = cacheInfo.leftVideoItem?.copy()
                            val rightVideoItem = cacheInfo.rightVideoItem?.copy()
                            val backgroundBoxUrl = cacheInfo.backgroundBoxUrl
                            // Goes back through this same handler as message 3. That case just
                            // runs the runnable on the main thread.
                            Task(MSG_MAIN_THREAD_CALLBACK_SUCCEED, this, Runnable {
                                val entityInfo = FamilyRoomCardLoadInfo(effectId, backgroundBoxUrl, leftVideoItem, rightVideoItem)
                                listener.onLoadComplete(entityInfo)
                            }).postToUI()
                        }
                        iterator.remove()
                    }
                }
                // Answers one listener without touching the entry's state or its queue.
                MSG_WORKER_THREAD_PREPARE_SINGLE_CALLBACK_SUCCEED -> { // worker thread
                    if (args == null || 2 != args.size || args[0] !is FamilyRoomCardCacheInfo || args[1] !is ILoadRoomCardEntityListener) {
                        return
                    }
                    val cacheInfo = args[0] as FamilyRoomCardCacheInfo
                    val listener = args[1] as ILoadRoomCardEntityListener
                    val effectId = cacheInfo.effectId
                    val leftVideoItem = cacheInfo.leftVideoItem?.copy()
                    val rightVideoItem = cacheInfo.rightVideoItem?.copy()
                    val backgroundBoxUrl = cacheInfo.backgroundBoxUrl
                    Task(MSG_MAIN_THREAD_CALLBACK_SUCCEED, this, Runnable {
                        val entityInfo = FamilyRoomCardLoadInfo(effectId, backgroundBoxUrl, leftVideoItem, rightVideoItem)
                        listener.onLoadComplete(entityInfo)
                    }).postToUI()
                }
                MSG_MAIN_THREAD_CALLBACK_SUCCEED -> { // main thread
                    if (args == null || 1 != args.size || args[0] !is Runnable) {
                        return
                    }
                    (args[0] as Runnable).run()
                }
                // Sets the entry to failed, then calls onLoadFailed on each queued listener and
                // removes it. The next request for this id will retry through the failed branch in
                // getRoomCardPriorityCacheRes.
                MSG_MAIN_THREAD_CALLBACK_FAILED -> { // main thread
                    if (args == null || 1 != args.size || args[0] !is FamilyRoomCardCacheInfo) {
                        return
                    }
                    (args[0] as FamilyRoomCardCacheInfo).apply {
                        this.state = FamilyRoomCardCacheInfo.STATE_CACHE_FAILED
                        val iterator = listeners.iterator()
                        while (iterator.hasNext()) {
                            val listener = iterator.next()
                            listener?.onLoadFailed(this.effectId)
                            iterator.remove()
                        }
                    }
                }
            }
        }

    }

    /**
     * 从文件路径中取出去掉目录和扩展名的文件名
     */
    private fun getFileName(name: String?): String? {
        // A null or empty path gives null, so it never matches "left" or "right".
        if (name.isNullOrEmpty()) {
            return null
        }
        // Starts from the whole input, so a name with neither a slash nor a dot is returned
        // unchanged.
        var fileName: String = name
        try {
            val slashIndex = name.lastIndexOf("/")
            val dotIndex = name.lastIndexOf(".")
            // Examples: "/a/left.svga" gives "left"; "/a.b/left" has its dot before the slash, so
            // it gives "left"; "/a/left" gives "left"; "left.svga" gives "left".
            if (slashIndex != -1 && dotIndex != -1 && dotIndex > slashIndex) {
                fileName = name.substring(slashIndex + 1, dotIndex)
            } else if (slashIndex != -1 && dotIndex != -1 && dotIndex < slashIndex) {
                fileName = name.substring(slashIndex + 1)
            } else if (slashIndex != -1 && dotIndex == -1) {
                fileName = name.substring(slashIndex + 1)
            } else if (slashIndex == -1 && dotIndex != -1) {
                fileName = name.substring(0, dotIndex)
            }
        } catch (e: StringIndexOutOfBoundsException) {
        }
        return fileName
    }

    /**
     * The internal callback from getRoomCardRes. Its only implementation in this class is
     * mILoadRoomCardResListener.
     */
    interface ILoadRoomCardResListener {
        // 可能存在 left和right 中有 null，这里无需判断，传递给使用者自行判断，便于程序维护
        fun onFileSuccess(effectId: Int, backgroundBoxUrl: String?, leftEffect: File?, rightEffect: File?)

        fun onFileFailed(effectId: Int)
    }

    /**
     * trimToSize(0) evicts every entry. Loads still in flight then find no entry and their results
     * are ignored, and listeners queued on the evicted entries are not called.
     */
    fun clearCache() {
        lock.lock()
        try {
            mCacheMap.trimToSize(0)
        } finally {
            lock.unlock()
        }
    }

    companion object {
        /**
         * Codes 1 and 2 are handled on a worker thread, and 3 and 4 on the main thread. All four
         * are dispatched in mHandler.
         */
        const val MSG_WORKER_THREAD_PREPARE_CACHE_CALLBACKS_SUCCEED = 1
        const val MSG_WORKER_THREAD_PREPARE_SINGLE_CALLBACK_SUCCEED = 2
        const val MSG_MAIN_THREAD_CALLBACK_SUCCEED = 3
        const val MSG_MAIN_THREAD_CALLBACK_FAILED = 4

        /**
         * Compared with the stripped file name by exact, case-sensitive equality.
         */
        const val leftEffectPrefix = "left"
        const val rightEffectPrefix = "right"

        /**
         * Renames the JVM getter of loadManager, because its default name would clash with the
         * getLoadManager() function declared below.
         */
        @get:JvmName("getLoadManagerProperty")
        val loadManager: FamilyRoomCardManager by lazy {
            FamilyRoomCardManager()
        }

        fun getLoadManager(): FamilyRoomCardManager = loadManager
    }
}
