/*
 * Loads the background and float effect files for one user-profile decoration record and reports
 * the record's state to a listener through messages posted to the UI. getResourceFileById leaves
 * the main thread by posting a GET_RESOURCE_FILE task to taskHandler, which calls the same method
 * again off the main thread. There it looks up the record through UserResourceDaoManager and asks
 * each of two resource managers for its part. Every state change goes through callback, which
 * posts a RES_LOAD_* message; taskHandler unpacks it and calls the listener. updateResultForce
 * deletes cached files, re-downloads the network URLs, and counts finished downloads in a shared
 * Progress until updateCallback calls onNext.
 */
package com.pelnoren.chunk.model.user

import android.content.Context
import android.os.Looper
import android.text.TextUtils
import android.webkit.URLUtil
import com.pelnoren.chunk.analysis.BuglyManager
import com.pelnoren.chunk.app.base.Progress
import com.pelnoren.chunk.app.common.BaseResourceManager
import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.database.user.UserResourceDaoManager
import com.pelnoren.chunk.app.tools.other.ResConfManager
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.chunk.model.user.effect.FloatEffectResourceManager
import com.pelnoren.chunk.model.user.effect.UserProfileBgEffectResourceManager
import java.io.File

/**
 * Every call on one instance shares the same two part managers.
 */
class UserProfileEffectManager {
    /**
     * Fetches the file behind floatResourceUrl, requested under the tag "userHomeFloat".
     */
    private val floatResourceManager = FloatEffectResourceManager()
    /**
     * Fetches the file behind backgroundResourceUrl, requested under the tag "userHomeBg".
     */
    private val bgResourceManager = UserProfileBgEffectResourceManager()

    /**
     * 回调接口
     */
    interface IUserHomeEffectResourceListener {
        // Called when callback finds that info.downloading() holds and loadComplete() does not.
        fun onResLoading(profileEffectsInfo: ProfileEffectsInfo)
        // Called when callback finds that the record's loadComplete() holds.
        fun onResLoadComplete(profileEffectsInfo: ProfileEffectsInfo)
        // Called when no record was found for the id, or when the posted record argument is not a
        // ProfileEffectsInfo.
        fun onResLoadFailed(resourceId: String)
    }

    /**内部Handler*/
    private val taskHandler = ITaskHandler { task, msg, args ->
        when (msg) {
            // The arguments must arrive in the order callback posts them: resourceId, record,
            // listener. A message with any other count is dropped without a call.
            RES_LOAD_LOADING -> {
                //加载中回调
                if (null != args && args.size == 3) {
                    // These casts throw if the posting order in callback changes.
                    var resourceId = args[0] as String
                    var profileEffectsInfo = args[1]

                    // A null listener is allowed; the message is then unpacked and nothing is
                    // called.
                    var loadListener = args[2] as IUserHomeEffectResourceListener?
                    if (profileEffectsInfo is ProfileEffectsInfo) {
                        loadListener?.onResLoading(profileEffectsInfo)
                    } else {
                        // A record argument that is not a ProfileEffectsInfo, such as null, is
                        // reported as a failure for the id.
                        loadListener?.onResLoadFailed(resourceId)
                    }

                }
            }
            RES_LOAD_COMPLETE -> {
                //加载成功回调
                if (null != args && args.size == 3) {
                    var resourceId = args[0] as String
                    var profileEffectsInfo = args[1]
                    var loadListener = args[2] as IUserHomeEffectResourceListener?
                    if (profileEffectsInfo is ProfileEffectsInfo) {
                        loadListener?.onResLoadComplete(profileEffectsInfo)
                    } else {
                        loadListener?.onResLoadFailed(resourceId)
                    }
                }
            }
            // Only callback posts this message, with two arguments, when the lookup returned no
            // record.
            RES_LOAD_FAILED -> {
                //加载失败回调
                if (null != args && args.size == 2) {
                    var resourceId = args[0] as String
                    var loadListener = args[1] as IUserHomeEffectResourceListener?
                    loadListener?.onResLoadFailed(resourceId)
                }
            }
            // The six arguments follow the order getResourceFileById passes to Task. The handler
            // runs this off the main thread, so the repeated call gets past the Looper check and
            // does the work.
            GET_RESOURCE_FILE -> {
                if (null != args && args.size == 6) {
                    var context = args[0] as Context
                    var resourceId = args[1] as String
                    var interceptEffectRes = args[2] as Boolean
                    var loadListener = args[3] as IUserHomeEffectResourceListener?
                    var reason = args[4] as String?
                    var priority = args[5] as Int
                    getResourceFileById(context, resourceId, interceptEffectRes, loadListener, reason, priority)
                }
            }
        }
    }


    /**
     * 根据资源id获取资源文件
     * @param resourceId 资源id
     * @param priority 执行优先级
     */
    @JvmOverloads
    fun getResourceFileById(context: Context, resourceId: String, interceptEffectRes: Boolean, loadListener: IUserHomeEffectResourceListener?, reason: String?, priority: Int = 10) {
        // On the main thread nothing is read here. The same arguments are queued for background
        // work and the call returns at once, so the listener hears back only later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            //主线程转子线程
            Task(GET_RESOURCE_FILE, taskHandler, context, resourceId, interceptEffectRes, loadListener, reason, priority).postToBackground()
            return
        }
        // A new DAO manager is built on each background call.
        val resourceDaoManager = UserResourceDaoManager(context)
        // A null result skips both parts, so the final callback posts RES_LOAD_FAILED.
        val info = resourceDaoManager.findItem(resourceId)
        if (null != info) {
            // The record gets the intercept flag before its effect checks below.
            info.interceptEffectRes(interceptEffectRes)
            // When the background is an effect and the caller intercepts effects, the part is
            // marked complete with no request and no backgroundFile set.
            if (info.backgroundIsEffect() && interceptEffectRes) {
                info.setBgResStatus(ResFileState.STATE_NATIVE_RES_COMPLETER)
            } else {
                // With an empty URL no request is made and the background status is left as it
                // was.
                if (!TextUtils.isEmpty(info.backgroundResourceUrl)) {
                    // Each callback below ignores results whose id differs from info.decorationId.
                    // Otherwise it updates only the background state and calls callback again, so
                    // one load can reach the listener several times.
                    bgResourceManager.getResourceFileById(info.decorationId, info.backgroundResourceUrl, object : BaseResourceManager.IResourcedLoadListener {
                        override fun onNativeResourceFileSuccess(resourceId: String, file: File) {
                            if (TextUtils.equals(info.decorationId, resourceId)) {
                                // For a directory the first entry returned by listFiles is used.
                                // An empty or unreadable directory leaves backgroundFile as it
                                // was, but the status is still set to complete.
                                if (file.isDirectory) {
                                    file.listFiles()?.let {
                                        if (it.isNotEmpty()) {
                                            info.backgroundFile = it[0]
                                        }
                                    }
                                } else {
                                    info.backgroundFile = file
                                }
                                info.setBgResStatus(ResFileState.STATE_NATIVE_RES_COMPLETER)
                                callback(resourceId, info, loadListener)
                            }
                        }

                        // A local failure is still marked STATE_NATIVE_RES_COMPLETER, so the part
                        // counts as finished without a file.
                        override fun onNativeResourceFileFailed(resourceId: String) {
                            if (TextUtils.equals(info.decorationId, resourceId)) {
                                info.setBgResStatus(ResFileState.STATE_NATIVE_RES_COMPLETER)
                                callback(resourceId, info, loadListener)
                            }
                        }

                        override fun onNetResourceDownloadSuccess(resourceId: String, file: File, hasOldResource: Boolean) {
                            if (TextUtils.equals(info.decorationId, resourceId)) {
                                if (file.isDirectory) {
                                    file.listFiles()?.let {
                                        if (it.isNotEmpty()) {
                                            info.backgroundFile = it[0]
                                        }
                                    }
                                } else {
                                    info.backgroundFile = file
                                }
                                // A downloaded file is marked STATE_DOWNLOADING_SUCCESS rather
                                // than the local-file state.
                                info.setBgResStatus(ResFileState.STATE_DOWNLOADING_SUCCESS)
                                callback(resourceId, info, loadListener)
                            }
                        }

                        // After a failed download, callback posts a message only if loadComplete()
                        // or downloading() holds for the record; otherwise the listener hears
                        // nothing.
                        override fun onNetResourceDownloadFailed(resourceId: String, errorMsg: String?) {
                            if (TextUtils.equals(info.decorationId, resourceId)) {
                                info.setBgResStatus(ResFileState.STATE_DOWNLOADING_FAILED)
                                callback(resourceId, info, loadListener)
                            }
                        }

                        // This posts RES_LOAD_LOADING when the record's downloading() holds and
                        // loadComplete() does not.
                        override fun onResourceStartDownload(resourceId: String) {
                            if (TextUtils.equals(info.decorationId, resourceId)) {
                                info.setBgResStatus(ResFileState.STATE_DOWNLOADING)
                                callback(resourceId, info, loadListener)
                            }
                        }
                    }, "userHomeBg", reason, priority)
                }
            }
            // The float part is handled on its own by the same rules, so the two parts can be in
            // different states at any moment.
            if (info.floatIsEffect() && interceptEffectRes) {
                info.setFloatResStatus(ResFileState.STATE_NATIVE_RES_COMPLETER)
            } else {
                if (!TextUtils.isEmpty(info.floatResourceUrl)) {
                    // This mirrors the background request, but writes floatFile and the float
                    // status.
                    floatResourceManager.getResourceFileById(info.decorationId, info.floatResourceUrl, object : BaseResourceManager.IResourcedLoadListener {
                        override fun onNativeResourceFileSuccess(resourceId: String, file: File) {
                            if (TextUtils.equals(info.decorationId, resourceId)) {
                                if (file.isDirectory) {
                                    file.listFiles()?.let {
                                        if (it.isNotEmpty()) {
                                            info.floatFile = it[0]
                                        }
                                    }
                                } else {
                                    info.floatFile = file
                                }
                                info.setFloatResStatus(ResFileState.STATE_NATIVE_RES_COMPLETER)
                                callback(resourceId, info, loadListener)
                            }
                        }

                        override fun onNativeResourceFileFailed(resourceId: String) {
                            if (TextUtils.equals(info.decorationId, resourceId)) {
                                info.setFloatResStatus(ResFileState.STATE_NATIVE_RES_COMPLETER)
                                callback(resourceId, info, loadListener)
                            }
                        }

                        override fun onNetResourceDownloadSuccess(resourceId: String, file: File, hasOldResource: Boolean) {
                            if (TextUtils.equals(info.decorationId, resourceId)) {
                                if (file.isDirectory) {
                                    file.listFiles()?.let {
                                        if (it.isNotEmpty()) {
                                            info.floatFile = it[0]
                                        }
                                    }
                                } else {
                                    info.floatFile = file
                                }
                                info.setFloatResStatus(ResFileState.STATE_DOWNLOADING_SUCCESS)
                                callback(resourceId, info, loadListener)
                            }
                        }

                        override fun onNetResourceDownloadFailed(resourceId: String, errorMsg: String?) {
                            if (TextUtils.equals(info.decorationId, resourceId)) {
                                info.setFloatResStatus(ResFileState.STATE_DOWNLOADING_FAILED)
                                callback(resourceId, info, loadListener)
                            }
                        }

                        override fun onResourceStartDownload(resourceId: String) {
                            if (TextUtils.equals(info.decorationId, resourceId)) {
                                info.setFloatResStatus(ResFileState.STATE_DOWNLOADING)
                                callback(resourceId, info, loadListener)
                            }
                        }
                    }, "userHomeFloat", reason, priority)
                }
            }
        }
        // This reports the record's state after both requests are issued, or a failure when no
        // record exists. The managers' callbacks also call callback, so the listener may get more
        // than one message for one request.
        callback(resourceId, info, loadListener)
    }

    /**
     * 回调在主线程执行
     */
    internal fun callback(resourceId: String, profileEffectsInfo: ProfileEffectsInfo?, loadListener: IUserHomeEffectResourceListener?) {
        // A missing record is the only case that posts RES_LOAD_FAILED.
        if (null == profileEffectsInfo) {
            Task(RES_LOAD_FAILED, taskHandler, resourceId, loadListener).postToUI()
            return
        }
        // Completeness is checked before downloading. When neither holds, no message is posted at
        // all.
        if (profileEffectsInfo.loadComplete()) {
            Task(RES_LOAD_COMPLETE, taskHandler, resourceId, profileEffectsInfo, loadListener).postToUI()
            return
        }
        if (profileEffectsInfo.downloading()) {
            Task(RES_LOAD_LOADING, taskHandler, resourceId, profileEffectsInfo, loadListener).postToUI()
            return
        }
    }

    /**
     * 强制更新
     * @param itemId 资源id
     */
    fun updateResultForce(context: Context, itemId: Int, loadListener: ResConfManager.AbsResourcedOnline) {
        // An id of zero or below skips deletion and downloads and calls onNext directly.
        if (itemId > 0) {
            val resourceDaoManager = UserResourceDaoManager(context)
            // For example, 42 becomes "42". That string is both the lookup key and the key for
            // each manager's target folder.
            val decorationId = itemId.toString()
            val info = resourceDaoManager.findItem(decorationId)

            //清空旧文件
            try {
                // Old files are deleted even when no record is found. Any exception is reported to
                // BuglyManager and the update goes on.
                val bgFile = File(bgResourceManager.getTargetResourceRootPath(decorationId))
                val floatFile = File(floatResourceManager.getTargetResourceRootPath(decorationId))
                SDCardUtils.delete(bgFile)
                SDCardUtils.delete(floatFile)
            } catch (e: Exception) {
                BuglyManager.report(e)
            }

            if (null != info) {
                //强制更新所有资源
                val progress = Progress()
                // Success and failure both count as finished, so a failed download still lets
                // onNext fire. A download start is ignored.
                val listener = object : BaseResourceManager.IResourcedOnlineLoadListener {
                    override fun onResourceStartDownload(resourceId: String) {}

                    override fun onNetResourceDownloadSuccess(resourceId: String, file: File, hasOldResource: Boolean) {
                        progress.progress.incrementAndGet()
                        updateCallback(progress, loadListener)
                    }

                    override fun onNetResourceDownloadFailed(resourceId: String, errorMsg: String?) {
                        progress.progress.incrementAndGet()
                        updateCallback(progress, loadListener)
                    }
                }
                // Only http or https URLs count, so an empty URL or a local path is neither
                // counted nor downloaded.
                val bgOnline = URLUtil.isNetworkUrl(info.backgroundResourceUrl)
                val floatOnline = URLUtil.isNetworkUrl(info.floatResourceUrl)
                // Both parts are counted before either download starts. Otherwise a finished first
                // download would see progress 1 equal to allCount 1 and call onNext early. With
                // both online: allCount is 2, the first result gives 1 ≠ 2, and the second gives 2
                // = 2 and calls onNext.
                if (bgOnline) {
                    progress.allCount.incrementAndGet()
                }
                if (floatOnline) {
                    progress.allCount.incrementAndGet()
                }
                if (bgOnline) {
                    bgResourceManager.getResourceFileOnlineById(decorationId, listener, info.backgroundResourceUrl, null, 0, "userHomeBg", "im")
                }
                if (floatOnline) {
                    floatResourceManager.getResourceFileOnlineById(decorationId, listener, info.floatResourceUrl, null, 0, "userHomeFloat", "im")
                }
                // When no URL was a network URL, allCount and progress are both 0, so this call
                // fires onNext at once; otherwise the download callbacks fire it.
                if (progress.allCount.get() == 0) {
                    updateCallback(progress, loadListener)
                }
            } else {
                // With no record there is nothing to download, so the flow continues at once,
                // after the old files were deleted.
                loadListener.onNext()
            }
        } else {
            loadListener.onNext()
        }
    }

    /**
     * 全部资源处理完后回调
     */
    internal fun updateCallback(progress: Progress, loadListener: ResConfManager.AbsResourcedOnline) {
        // Only equality triggers onNext, so it fires once when the last download reports, since
        // allCount is complete before any download starts.
        if (progress.progress.get() == progress.allCount.get()) {
            // Called with no arguments, so the listener learns nothing about which downloads
            // failed.
            loadListener.onNext()
        }
    }

    /**
     * Message codes used by taskHandler. GET_RESOURCE_FILE asks for background work; the three
     * RES_LOAD_* codes carry results to the UI.
     */
    companion object {
        //资源加载中
        const val RES_LOAD_LOADING = 257
        //资源加载完成
        const val RES_LOAD_COMPLETE = 258
        //资源加载失败
        const val RES_LOAD_FAILED = 259
        //获取资源文件
        const val GET_RESOURCE_FILE = 17
    }
}
