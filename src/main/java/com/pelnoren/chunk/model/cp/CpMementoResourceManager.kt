/*
 * Loads the config record for a memento resource id, downloads its enter and standby files, and
 * reports to a listener on the UI thread. A call made on the main thread is handed to a background
 * Task, which calls getResourceFileById again off the main thread and queries the config through
 * ResConfLoadProxy. The config callback posts a query-success message, asks the listener whether
 * to intercept, and if not starts enter and standby downloads that fill in the same
 * MementoResourceInfo. Every listener notification except isInterceptAll goes through the single
 * handler as a Task message. updateResultForce deletes the local resource directories and
 * downloads both URLs again, calling onNext once the finished count equals the started count.
 */
package com.pelnoren.chunk.model.cp

import android.content.Context
import android.os.Looper
import android.text.TextUtils
import android.webkit.URLUtil
import com.pelnoren.chunk.analysis.BuglyManager
import com.pelnoren.chunk.app.base.Progress
import com.pelnoren.chunk.app.common.BaseResourceManager
import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.database.cp.CPMementoResourceDaoManager
import com.pelnoren.chunk.app.tools.hint.animation.ResConfLoadProxy
import com.pelnoren.chunk.app.tools.other.ResConfManager
import com.pelnoren.chunk.app.utils.SDCardUtils
import java.io.File

class CpMementoResourceManager {

    /**
     * Dispatches Task messages. Each case checks the argument count before casting, so a Task with
     * a different number of args is dropped without notice. The three UI cases expect args as
     * [info, listener, resourceId] and skip the call when the listener is null or of another type.
     */
    private val handler = ITaskHandler { task, msg, args ->
        when (msg) {
            ON_BACKGROUND_GET_RESOURCE -> {
                if (args?.size != 5) return@ITaskHandler
                // The args follow the order posted from getResourceFileById. This runs off the
                // main thread, so the call takes the config-query branch instead of posting again.
                getResourceFileById(args[0] as Context, args[1] as String, args[2] as MementoResourceLoadListener2?, args[3] as String?, args[4] as Int)
            }
            ON_MAIN_CALL_BACK_QUERY_SUCCESS -> {
                if (args?.size != 3) return@ITaskHandler
                args[1].takeIf { it is MementoResourceLoadListener2 }?.let { (it as MementoResourceLoadListener2).onResourceQuerySuccess(args[2] as String, args[0] as MementoResourceInfo?) }
            }
            ON_MAIN_CALL_BACK_SUCCESS -> {
                if (args?.size != 3) return@ITaskHandler
                args[1].takeIf { it is MementoResourceLoadListener2 }?.let { (it as MementoResourceLoadListener2).onResourceLoadComplete(args[2] as String, args[0] as MementoResourceInfo?) }
            }
            ON_MAIN_INTERCEPT_CALL_BACK_SUCCESS -> {
                if (args?.size != 3) return@ITaskHandler
                args[1].takeIf { it is MementoResourceLoadListener2 }?.let { (it as MementoResourceLoadListener2).onResourceLoadCompleteWithIntercept(args[2] as String, args[0] as MementoResourceInfo?) }
            }
        }
    }

    /**
     * Separate managers for the enter and standby files; updateResultForce also uses them to find
     * the local root directories it deletes.
     */
    private val enterManager = CPMementoEnterResManager()
    private val standbyManager = CPMementoStandbyResManager()


    /**
     * Message codes shared between the Task posts and the handler's dispatch.
     */
    companion object {
        const val ON_BACKGROUND_GET_RESOURCE = 0x101
        const val ON_MAIN_CALL_BACK_QUERY_SUCCESS = 0x102
        const val ON_MAIN_CALL_BACK_SUCCESS = 0x103
        const val ON_MAIN_INTERCEPT_CALL_BACK_SUCCESS = 0x104
    }

    /**
     * All callbacks except isInterceptAll are delivered through the handler after postToUI.
     * isInterceptAll is called directly inside the config callback, before any download starts.
     */
    interface MementoResourceLoadListener2 {
        /**
         * 当资源查询成功
         */
        fun onResourceQuerySuccess(mementoId: String, resourceInfo: MementoResourceInfo?)

        /**
         * 当资源加载完成
         * @param resourceInfo 当该参数为null时代表无整个资源加载失败，否则代表部分或整个资源加载成功
         */
        fun onResourceLoadComplete(mementoId: String, resourceInfo: MementoResourceInfo?)

        /**
         * 资源加载完成，但需要拦截全部
         * @param resourceInfo 当该参数为null时代表无整个资源加载失败，否则代表部分或整个资源加载成功
         */
        fun onResourceLoadCompleteWithIntercept(mementoId: String, resourceInfo: MementoResourceInfo?)

        /**
         * @return 返回true代表拦截全部资源和数据，返回false代表不拦截，默认不拦截
         */
        fun isInterceptAll(bubbleId: String, hasEffect: Boolean): Boolean
    }

    /**
     * JvmOverloads gives Java callers a version without priority, which then defaults to 10. Both
     * download managers receive reason and priority unchanged.
     */
    @JvmOverloads
    fun getResourceFileById(context: Context, resourceId: String,
                            loadListener: MementoResourceLoadListener2?, reason: String?, priority: Int = 10) {
        // On the main thread the work goes to a background Task; on any other thread the config is
        // queried directly.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Task(ON_BACKGROUND_GET_RESOURCE, handler, context, resourceId, loadListener, reason, priority).postToBackground()
        } else {
            // resourceId must parse as an Int here, because toInt throws NumberFormatException for
            // a non-numeric id.
            ResConfLoadProxy().getResConf(context, resourceId.toInt(), ResConfManager.Internal.Type.COUPLING, object : ResConfLoadProxy.IConfCallback<MementoResourceInfo> {
                override fun onConfResult(mementoResourceInfo: MementoResourceInfo?) {
                    // Query success is posted before any download starts, and the info it carries
                    // may be null.
                    Task(ON_MAIN_CALL_BACK_QUERY_SUCCESS, handler, mementoResourceInfo, loadListener, resourceId).postToUI()
                    // result is true only when the info and the listener are both non-null and the
                    // listener asks to intercept. A null listener or null info means no
                    // interception.
                    val result = mementoResourceInfo?.run {
                        loadListener?.isInterceptAll(mementoId.toString(), hasAnim()) ?: false
                    } ?: false

                    // Downloads run only for non-null info that was not intercepted. An empty
                    // enterUrl or standbyUrl skips that half.
                    mementoResourceInfo?.takeIf { !result }?.let { resourceInfo ->
                        if (!TextUtils.isEmpty(resourceInfo.enterUrl)) {
                            enterManager.getResourceFileById(resourceInfo.mementoId.toString(),
                                    resourceInfo.enterUrl,
                                    object : BaseResourceManager.IResourcedLoadListener {

                                        override fun onResourceStartDownload(resourceId: String) {

                                        }

                                        // A directory result is reduced to its single entry. With
                                        // zero or several entries, or a null listing, enterFile
                                        // becomes null: a folder holding one file yields that
                                        // file, and one holding two yields null. A plain file is
                                        // used as it is.
                                        override fun onNativeResourceFileSuccess(resourceId: String, file: File) {
                                            resourceInfo.enterFile = file.let {
                                                if (it.isDirectory) {
                                                    val listFiles = it.listFiles()
                                                    if (listFiles != null && listFiles.size == 1) {
                                                        listFiles.get(0)
                                                    } else
                                                        null
                                                } else it
                                            }
                                            updateCallback2(resourceId, resourceInfo, loadListener)
                                        }

                                        // This failure leaves enterFile and the failed flag
                                        // unchanged but still reports, so updateCallback2 can
                                        // check whether the info is now complete.
                                        override fun onNativeResourceFileFailed(resourceId: String) {
                                            updateCallback2(resourceId, resourceInfo, loadListener)
                                        }

                                        override fun onNetResourceDownloadSuccess(resourceId: String, file: File, hasOldResource: Boolean) {
                                            resourceInfo.enterFile = file.let {
                                                if (it.isDirectory) {
                                                    val listFiles = it.listFiles()
                                                    if (listFiles != null && listFiles.size == 1) {
                                                        listFiles.get(0)
                                                    } else
                                                        null
                                                } else it
                                            }
                                            resourceInfo.enterFileIsOld = !hasOldResource
                                            updateCallback2(resourceId, resourceInfo, loadListener)
                                        }

                                        // Marks the enter half as failed, so completion can be
                                        // judged without a file.
                                        override fun onNetResourceDownloadFailed(resourceId: String, errorMsg: String?) {
                                            resourceInfo.enterFileDownLoadFailed = true
                                            updateCallback2(resourceId, resourceInfo, loadListener)
                                        }
                                    }, "cpMementoEnter", reason, priority)
                        }

                        // Mirrors the enter branch for the standby URL and writes to the standby
                        // fields of the same info object.
                        if (!TextUtils.isEmpty(resourceInfo.standbyUrl)) {
                            standbyManager.getResourceFileById(resourceInfo.mementoId.toString(),
                                    resourceInfo.standbyUrl,
                                    object : BaseResourceManager.IResourcedLoadListener {
                                        override fun onResourceStartDownload(resourceId: String) {
                                        }

                                        override fun onNativeResourceFileSuccess(resourceId: String, file: File) {

                                            // Same directory-to-single-file reduction as for the
                                            // enter file.
                                            resourceInfo.standbyFile = file.let {
                                                if (it.isDirectory) {
                                                    val listFiles = it.listFiles()
                                                    if (listFiles != null && listFiles.size == 1) {
                                                        listFiles.get(0)
                                                    } else
                                                        null
                                                } else it
                                            }
                                            updateCallback2(resourceId, resourceInfo, loadListener)
                                        }

                                        override fun onNativeResourceFileFailed(resourceId: String) {
                                            updateCallback2(resourceId, resourceInfo, loadListener)
                                        }

                                        override fun onNetResourceDownloadSuccess(resourceId: String, file: File, hasOldResource: Boolean) {

                                            resourceInfo.standbyFile = file.let {
                                                if (it.isDirectory) {
                                                    val listFiles = it.listFiles()
                                                    if (listFiles != null && listFiles.size == 1) {
                                                        listFiles.get(0)
                                                    } else
                                                        null
                                                } else it
                                            }
                                            resourceInfo.standbyFileIsOld = !hasOldResource
                                            updateCallback2(resourceId, resourceInfo, loadListener)
                                        }

                                        override fun onNetResourceDownloadFailed(resourceId: String, errorMsg: String?) {
                                            resourceInfo.standbyFileDownLoadFailed = true
                                            updateCallback2(resourceId, resourceInfo, loadListener)
                                        }
                                    }, "cpMementoStandby", reason, priority)
                        }
                    }
                    // Reached right after the downloads are started, so on the non-intercepted
                    // path updateCallback2 checks completion at once. For null info this is the
                    // only completion report, and it carries null.
                    if (result) {
                        updateCallbackWithIntercept(resourceId, mementoResourceInfo, loadListener)
                    } else {
                        updateCallback2(resourceId, mementoResourceInfo, loadListener)
                    }
                }
            }, true, true)
        }
    }

    /**
     * 强制更新资源：先删除本地资源目录，再重新下载 enterUrl 与 standbyUrl 对应的资源
     */
    fun updateResultForce(context: Context, itemId: Int, loadListener: ResConfManager.AbsResourcedOnline) {
        // A non-positive id calls onNext at once. A positive id has its local directories deleted
        // even when no database record exists.
        if (itemId > 0) {
            if (itemId > 0) {
                val dbService = CPMementoResourceDaoManager(context)
                val resourceId = itemId.toString()
                val foundInfo = dbService.findItem(resourceId)
                // A failed deletion is reported and does not stop the downloads.
                try {
                    val enterDirFile = File(enterManager.getTargetResourceRootPath(resourceId))
                    val standbyDirFile = File(standbyManager.getTargetResourceRootPath(resourceId))
                    SDCardUtils.delete(enterDirFile)
                    SDCardUtils.delete(standbyDirFile)
                } catch (e: Exception) {
                    BuglyManager.report(e)
                }
                // With no stored record the elvis branch calls onNext. Otherwise Progress counts
                // downloads started (allCount) and finished (progress).
                foundInfo?.let { resourceInfo ->
                    val progress = Progress()

                    val resourceDownloadListener = object : BaseResourceManager.IResourcedOnlineLoadListener {
                        override fun onResourceStartDownload(resourceId: String) {
                        }

                        // Success and failure both advance the finished count, so onNext waits for
                        // every started download whatever its outcome.
                        override fun onNetResourceDownloadSuccess(resourceId: String, file: File, hasOldResource: Boolean) {
                            progress.progress.incrementAndGet()
                            updateCallback(progress, loadListener)
                        }

                        override fun onNetResourceDownloadFailed(resourceId: String, errorMsg: String?) {
                            progress.progress.incrementAndGet()
                            updateCallback(progress, loadListener)
                        }
                    }
                    // Only URLs that URLUtil.isNetworkUrl accepts (http or https) are counted and
                    // downloaded. Each one adds one to allCount before its download starts.
                    if (URLUtil.isNetworkUrl(resourceInfo.enterUrl)) {
                        progress.allCount.incrementAndGet()
                        enterManager.getResourceFileOnlineById(resourceId, resourceDownloadListener, resourceInfo.enterUrl, null, 0, "cpMementoEnter", "im")

                    }
                    if (URLUtil.isNetworkUrl(resourceInfo.standbyUrl)) {
                        progress.allCount.incrementAndGet()
                        standbyManager.getResourceFileOnlineById(resourceId, resourceDownloadListener, resourceInfo.standbyUrl, null, 0, "cpMementoStandby", "im")
                    }
                    // Covers the case where neither URL is a network URL: 0 started equals 0
                    // finished, so onNext fires here. With two network URLs allCount is 2, so
                    // onNext needs the finished count to reach 2.
                    updateCallback(progress, loadListener)
                }
                        ?: loadListener.onNext()
            } else {
                loadListener.onNext()
            }
        } else {
            loadListener.onNext()
        }

    }

    /**
     * Calls onNext when the finished count equals the started count. It runs after every download
     * callback and once after scheduling.
     */
    private fun updateCallback(progress: Progress, loadListener: ResConfManager.AbsResourcedOnline) {
        if (progress.progress.get() == progress.allCount.get()) {
            loadListener.onNext()
        }
    }

    /**
     * Null info is always reported as a completion carrying null, meaning the load failed.
     * Otherwise completion is posted only when resourceLoadComplete() is true, so partial progress
     * produces no callback.
     */
    private fun updateCallback2(resourceId: String, resourceInfo: MementoResourceInfo?, loadListener: MementoResourceLoadListener2?) {
        if (null == resourceInfo) {
            Task(ON_MAIN_CALL_BACK_SUCCESS, handler, null, loadListener, resourceId).postToUI()
        } else {
            if (resourceInfo.resourceLoadComplete()) {
                Task(ON_MAIN_CALL_BACK_SUCCESS, handler, resourceInfo, loadListener, resourceId).postToUI()
            }
        }
    }

    /**
     * Posts the intercept completion without any completeness check, since no downloads were
     * started.
     */
    private fun updateCallbackWithIntercept(resourceId: String, resourceInfo: MementoResourceInfo?, loadListener: MementoResourceLoadListener2?) {
        Task(ON_MAIN_INTERCEPT_CALL_BACK_SUCCESS, handler, resourceInfo, loadListener, resourceId).postToUI()

    }
}
