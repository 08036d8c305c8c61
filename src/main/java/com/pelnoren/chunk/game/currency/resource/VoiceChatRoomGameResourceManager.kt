/*
 * Keeps one manager per voice-room play mode that decides whether that mode's game resource
 * package is on disk, fetches the resource config from the server when needed, and downloads,
 * verifies and unzips the package. The public companion methods post work to a background task,
 * which enters checkGameResource. Under a reentrant lock, that method moves a shared download
 * state between NONE, CHECKING, DOWNLOADING, DOWNLOADED and DOWNLOAD_FAILED. Worker threads never
 * call callers directly with results: each outcome is sent as a message to InnerMainThreadHandler,
 * whose handleMessage calls one of the processCallback methods to drain the waiting queues. Three
 * queues hold callers: those waiting for the check, those also following download progress, and
 * wrapped callers kept until the resource is finally prepared.
 */
package com.pelnoren.chunk.game.currency.resource

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.common.download.core.DownloadCallbackThreadImp
import com.pelnoren.chunk.app.common.download.core.DownloadTask
import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.app.image.cache.disc.naming.UriFileNameGenerator
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.HashUtils
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.chunk.app.utils.SystemUtils
import com.pelnoren.chunk.app.utils.ZipUtil
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceResponseEntity
import com.pelnoren.chunk.game.currency.resource.callbacks.VoiceChatRoomGameResourceCheckCallback
import com.pelnoren.chunk.game.currency.resource.callbacks.VoiceChatRoomGameResourceCheckCallbackWithDownloadState
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import net.lingala.zip4j.exception.ZipException
import org.json.JSONObject
import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.roundToInt

/**
 * Built only through getOrCreateInstance, once per playMode.type; every file path, queue and state
 * below belongs to that single mode.
 */
class VoiceChatRoomGameResourceManager private constructor(val playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum) {
    /**
     * Progress uses a 0..10000 scale. The download fills the first 9500 units and the unzip the
     * last 500, so PROGRESS_MAX is 10000 and listeners must divide by the max they are given.
     */
    internal val DOWNLOAD_MAX = 95 * 100
    internal val UNZIP_MAX = 5 * 100
    private val PROGRESS_MAX = DOWNLOAD_MAX + UNZIP_MAX

    /**
     * Reentrant because checkGameResource(context, ...) holds it while calling
     * checkGameResource(config) and updateDownloadState, which lock again on the same thread.
     */
    private val _lock: ReentrantLock by lazy {
        ReentrantLock()
    }

    private val _messageSender: MessageSender by lazy {
        MessageSender()
    }
    /**
     * Temporary zip target and unzip destination, both fixed from playMode at construction by
     * generateDownloadingFile and generateResourcesFolder.
     */
    private val _downloadingFile: File = File(generateDownloadingFile(playMode))
    private val _resourceFolder: File = File(generateResourcesFolder(playMode))
    /**
     * Callers waiting for the outcome of the current check; each processCallbackCheck method
     * empties it on the main thread.
     */
    private val _resourceCheckWaitingCallbacks: LinkedBlockingQueue<VoiceChatRoomGameResourceCheckCallback> by lazy {
        LinkedBlockingQueue<VoiceChatRoomGameResourceCheckCallback>()
    }
    /**
     * Callers that receive onDownloadProgress and the final download result. It is filled in
     * checkGameResource(config), or when a caller arrives mid-download, and emptied by
     * processCallbackDownloadSucceed or processCallbackDownloadFailed.
     */
    private val _listenForDownloadResourceCheckWaitingCallbacks: LinkedBlockingQueue<VoiceChatRoomGameResourceCheckCallbackWithDownloadState> by lazy {
        LinkedBlockingQueue<VoiceChatRoomGameResourceCheckCallbackWithDownloadState>()
    }
    /**
     * Wrapped callers from checkGameResourceStillPrepared that received a non-prepared answer and
     * still wait for a later onResourcePrepared.
     */
    private val _stillPreparedWaitingCallbacks: LinkedBlockingQueue<VoiceChatRoomGameResourceStillPreparedCallback> by lazy {
        LinkedBlockingQueue<VoiceChatRoomGameResourceStillPreparedCallback>()
    }
    /**
     * Read and written under _lock. It decides whether a new caller starts a check, is only
     * queued, or is told that a download is already running.
     */
    @DownloadState
    private var _downloadState: Int = DownloadState.NONE
    /**
     * Last value reported, within 0..PROGRESS_MAX; listeners are notified only when it changes.
     */
    private var _downloadingProgress: Int = 0
    /**
     * Config of the download in flight; it is handed to callers that arrive while the state is
     * DOWNLOADING.
     */
    private var _downloadingResource: VoiceChatRoomGameResourceConfigEntity? = null

    private fun init() {
        // Gives _messageSender the handler whose handleMessage dispatches every MSG_ constant sent
        // below.
        _messageSender.initial(InnerMainThreadHandler(this@VoiceChatRoomGameResourceManager))
    }

    private fun release() {
        _messageSender.release()
    }

    private fun removeCallback(callback: VoiceChatRoomGameResourceCheckCallback) {
        // Drops the callback from the check queue and the progress queue. Wrappers in
        // _stillPreparedWaitingCallbacks are separate objects and are left as they are.
        _resourceCheckWaitingCallbacks.remove(callback)
        _listenForDownloadResourceCheckWaitingCallbacks.remove(callback)
        checkRelease()
    }

    //**持有锁的**//
    private fun checkGameResource(context: Context, resourceConfig: VoiceChatRoomGameResourceConfigEntity?, callback: VoiceChatRoomGameResourceCheckCallback?) {
        // Modes that need no resource skip the lock and the state entirely: the caller is told the
        // resource is prepared, with a null config.
        if (!playMode.shouldDownloadResource) {
            if (callback != null) {
                // Posted with zero delay instead of being called inline, so the callback does not
                // run inside this background task.
                _messageSender.postDelayed({
                    callback.onResourcePrepared(this@VoiceChatRoomGameResourceManager, false, null)
                }, 0)
            }
            return
        }
        _lock.lock()
        try {
            // Example: a second caller that arrives while the first check is CHECKING is only
            // queued, and it receives the same result message when that check ends.
            when (_downloadState) {
                DownloadState.NONE -> {
                    if (callback != null) {
                        _resourceCheckWaitingCallbacks.offer(callback)
                    }
                    // A config supplied by the caller is reused only if it belongs to this mode,
                    // which avoids the network request. Otherwise the server is asked.
                    if (resourceConfig != null && resourceConfig.playMode === playMode) {
                        checkGameResource(resourceConfig)
                    } else {
                        requestResourceConfigInLock(context)
                    }
                }
                DownloadState.CHECKING -> {
                    if (callback != null) {
                        _resourceCheckWaitingCallbacks.offer(callback)
                    }
                }
                // During a download the caller is not queued for the check. It is told
                // STATE_DOWNLOADING with the config in flight, and only progress-aware callers
                // also join the progress queue.
                DownloadState.DOWNLOADING -> {
                    _downloadingResource?.let {
                        if (callback != null) {
                            _messageSender.postDelayed({
                                callback.onResourceMismatched(this@VoiceChatRoomGameResourceManager, it, ResourceMismatchedState.STATE_DOWNLOADING)
                            }, 0)

                            if (callback is VoiceChatRoomGameResourceCheckCallbackWithDownloadState) {
                                _listenForDownloadResourceCheckWaitingCallbacks.offer(callback)
                            }
                        }
                    }
                }
                // DOWNLOADED and DOWNLOAD_FAILED behave like NONE: the config is checked again, so
                // a changed URL or a deleted folder leads to a new download decision.
                DownloadState.DOWNLOADED -> {
                    if (callback != null) {
                        _resourceCheckWaitingCallbacks.offer(callback)
                    }
                    if (resourceConfig != null && resourceConfig.playMode === playMode) {
                        checkGameResource(resourceConfig)
                    } else {
                        requestResourceConfigInLock(context)
                    }
                }
                DownloadState.DOWNLOAD_FAILED -> {
                    if (callback != null) {
                        _resourceCheckWaitingCallbacks.offer(callback)
                    }
                    if (resourceConfig != null && resourceConfig.playMode === playMode) {
                        checkGameResource(resourceConfig)
                    } else {
                        requestResourceConfigInLock(context)
                    }
                }
            }
        } finally {
            _lock.unlock()
        }
    }

    //**持有锁的**//
    private fun requestResourceConfigInLock(context: Context) {
        // The state becomes CHECKING before the request is queued, so callers that arrive
        // meanwhile only wait. It leaves CHECKING in onRequestFailed, or through
        // checkGameResource(config) called from onParseData.
        updateDownloadState(DownloadState.CHECKING)
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<VoiceChatRoomGameResourceConfigEntity>() {
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                when (errno) {
                    // Error 443070, also given to filterErrorCode below, is reported as needing a
                    // higher app version. Every other errno goes out as a check failure with its
                    // message.
                    443070 -> {
                        _messageSender.sendMessage(InnerMainThreadHandler.MSG_CALLBACK_CHECK_RESOURCE_NEED_HIGHER_APP_VERSION)
                    }
                    else -> {
                        _messageSender.sendMessage(InnerMainThreadHandler.MSG_CALLBACK_CHECK_RESOURCE_FAILED, errMsg, errno, 0)
                    }
                }
                // Returns to NONE so the next caller starts a fresh check.
                updateDownloadState(DownloadState.NONE)
            }

            override fun onRequestSuccess(t: VoiceChatRoomGameResourceConfigEntity) {
            }

            override fun onParseData(jsonObject: JSONObject?): VoiceChatRoomGameResourceConfigEntity? {
                // The check runs inside onParseData, not onRequestSuccess.
                // checkGameResource(config) takes _lock itself, because the outer lock was
                // released once the request was enqueued.
                val resourceConfig = VoiceChatRoomGameResourceResponseEntity(playMode, jsonObject).toResourceConfig()
                if (resourceConfig != null) {
                    checkGameResource(resourceConfig)
                }
                return resourceConfig
            }
        }).interfaceName("/v3/api/game/resource")
                .httpMethodEnum(HttpMethodEnum.GET)
                .param("playMode", playMode.type)
                .filterErrorCode(443070)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue()
    }

    //**持有锁的**//
    private fun checkGameResource(resourceConfig: VoiceChatRoomGameResourceConfigEntity) {
        // Decides in a fixed order: app too old, resource already unzipped from the same URL, 100
        // MiB or less free, and finally whether to download. Each branch sends a result message
        // and sets the next state.
        _lock.lock()
        try {
            if (SystemUtils.isAppVersionMinThan(resourceConfig.minAppVersion)) {
                _messageSender.sendMessage(InnerMainThreadHandler.MSG_CALLBACK_CHECK_RESOURCE_NEED_HIGHER_APP_VERSION)
                updateDownloadState(DownloadState.NONE)
            } else if (getDownloadedResourceUrl(playMode) == resourceConfig.androidResourceUrl
                    && _resourceFolder.exists()) {
                // The resource counts as prepared only if the stored URL equals the config's URL
                // and the unzip folder exists. A new URL from the server therefore forces a
                // download.
                _messageSender.sendMessage(InnerMainThreadHandler.MSG_CALLBACK_CHECK_RESOURCE_PREPARED, resourceConfig)
                updateDownloadState(DownloadState.DOWNLOADED)
            } else if (SDCardUtils.getAvailableInternalMemorySize() <= 1024 * 1024 * 100) {
                _messageSender.sendMessage(InnerMainThreadHandler.MSG_CALLBACK_CHECK_RESOURCE_MISMATCHED, resourceConfig, ResourceMismatchedState.STATE_STORAGE_NOT_ENOUGH, 0)
                updateDownloadState(DownloadState.NONE)
            } else {
                // A download starts only if some waiting caller wants it. Any plain progress-aware
                // callback does; a wrapper does only when its target is progress-aware. Example:
                // one non-progress callback plus one wrapper around a non-progress callback gives
                // false, so both get STATE_NONE and nothing is downloaded.
                var needDownload = false
                for (callback in _resourceCheckWaitingCallbacks) {
                    if (callback is VoiceChatRoomGameResourceCheckCallbackWithDownloadState) {
                        if (callback is VoiceChatRoomGameResourceStillPreparedCallback) {
                            if (!needDownload) {
                                needDownload = callback.isDownloadStateCallback()
                            }
                        } else {
                            needDownload = true
                        }
                        // Every progress-aware caller, wrappers included, is added to the progress
                        // queue here.
                        _listenForDownloadResourceCheckWaitingCallbacks.offer(callback)
                    }
                }
                if (needDownload) {
                    // The mismatch message goes out before the download starts, so callers first
                    // see STATE_DOWNLOADING and later the final outcome through the progress
                    // queue.
                    _messageSender.sendMessage(InnerMainThreadHandler.MSG_CALLBACK_CHECK_RESOURCE_MISMATCHED, resourceConfig, ResourceMismatchedState.STATE_DOWNLOADING, 0)
                    startDownloadInLock(resourceConfig)
                } else {
                    _messageSender.sendMessage(InnerMainThreadHandler.MSG_CALLBACK_CHECK_RESOURCE_MISMATCHED, resourceConfig, ResourceMismatchedState.STATE_NONE, 0)
                    updateDownloadState(DownloadState.NONE)
                }
            }
        } finally {
            _lock.unlock()
        }
    }

    //**持有锁的**//
    private fun startDownloadInLock(resourceConfig: VoiceChatRoomGameResourceConfigEntity) {
        // The state, the progress reset and the config in flight are set before any file work, so
        // callers arriving now are told DOWNLOADING.
        updateDownloadState(DownloadState.DOWNLOADING)
        updateDownloadingProgress(0)
        _downloadingResource = resourceConfig
        // sdCardChecked is the result of deleting a leftover temp file. If there is none, it
        // records whether the parent folder exists or could be created. A temp path with no parent
        // gives false.
        val sdCardChecked = if (_downloadingFile.exists()) {
            _downloadingFile.delete()
        } else {
            val parentFolder = _downloadingFile.parentFile
            if (parentFolder == null) {
                false
            } else {
                if (!parentFolder.exists()) {
                    parentFolder.mkdirs()
                } else {
                    true
                }
            }
        }
        if (!sdCardChecked) {
            // Reported through the download-failed path with code 4, so progress listeners hear of
            // it and the state allows a later retry.
            _messageSender.sendMessage(InnerMainThreadHandler.MSG_CALLBACK_CHECK_RESOURCE_DOWNLOAD_FAILED, "SD卡错误", 4, 0)
            updateDownloadState(DownloadState.DOWNLOAD_FAILED)
        } else {
            DownloadTask(resourceConfig.androidResourceUrl,
                    _downloadingFile,
                    object:DownloadCallbackThreadImp(){
                        override fun onStart(totalLength: Long) {

                        }

                        override fun onDownloading(totalLength: Long, totalFinish: Long) {
                            // Example: 50 of 200 bytes gives 0.25 × 9500 = 2375. This runs on the
                            // download callback's thread, outside _lock.
                            val progress = ((totalFinish.toFloat() / totalLength) * DOWNLOAD_MAX).roundToInt()
                            updateDownloadingProgress(progress)
                        }

                        override fun onPrepare() {

                        }

                        override fun onSuccess(file: File) {
                            updateDownloadingProgress(DOWNLOAD_MAX)

                            // The value md5FileCheck compares against is produced from the
                            // download URL by UriFileNameGenerator. A mismatch deletes the temp
                            // file and fails with code 15.
                            val md5 = UriFileNameGenerator().generate(resourceConfig.androidResourceUrl)
                            if (HashUtils().md5FileCheck(md5, _downloadingFile)) {
                                var unzipSuccessFiles: Array<File>? = null
                                try {
                                    // The old folder is removed first so files from an earlier
                                    // package do not remain beside the new ones.
                                    SDCardUtils.deleteDirectory(_resourceFolder)
                                    unzipSuccessFiles = ZipUtil.unzip(_downloadingFile, _resourceFolder, "", object : ZipUtil.ZipProgressListener {
                                        override fun onProgressChanged(percentValue: Int) {
                                            // Unzip fills the last 500 units: at 40 percent, 9500
                                            // + 0.4 × 500 = 9700.
                                            val progress = (DOWNLOAD_MAX + (percentValue / 100f) * UNZIP_MAX).roundToInt()
                                            updateDownloadingProgress(progress)
                                        }

                                    })
                                } catch (e: ZipException) {
                                    // A ZipException leaves unzipSuccessFiles null, and the check
                                    // below treats that as an unzip failure.
                                    LogUtil.e("GameResource", "game resource unzip error: " + e.message)
                                }
                                // An empty result also counts as a failure. In both outcomes the
                                // temp zip is deleted.
                                if (unzipSuccessFiles != null && unzipSuccessFiles.isNotEmpty()) {
                                    updateDownloadingProgress(PROGRESS_MAX)
                                    _downloadingFile.delete()
                                    _messageSender.sendMessage(InnerMainThreadHandler.MSG_CALLBACK_CHECK_RESOURCE_DOWNLOAD_SUCCEED, resourceConfig)
                                    updateDownloadState(DownloadState.DOWNLOADED)
                                    // The URL is stored only after a complete unzip; the next
                                    // check compares against it to skip the download.
                                    setDownloadedResourceUrl(playMode, resourceConfig.androidResourceUrl)
                                } else {
                                    _downloadingFile.delete()
                                    _messageSender.sendMessage(InnerMainThreadHandler.MSG_CALLBACK_CHECK_RESOURCE_DOWNLOAD_FAILED, "文件解压失败", 6, 0)
                                    updateDownloadState(DownloadState.DOWNLOAD_FAILED)
                                }
                            } else {
                                _downloadingFile.delete()
                                _messageSender.sendMessage(InnerMainThreadHandler.MSG_CALLBACK_CHECK_RESOURCE_DOWNLOAD_FAILED, "MD5 mismatched", 15, 0)
                                updateDownloadState(DownloadState.DOWNLOAD_FAILED)
                            }
                        }

                        override fun onFailure(errorCode: Int, errorStr: String?) {
                            // The downloader's own code and message pass unchanged to the progress
                            // listeners.
                            _messageSender.sendMessage(InnerMainThreadHandler.MSG_CALLBACK_CHECK_RESOURCE_DOWNLOAD_FAILED, errorStr, errorCode, 0)
                            updateDownloadState(DownloadState.DOWNLOAD_FAILED)
                        }
                    })
                    .submit()
        }
    }

    /**
     * Takes _lock itself, so code running outside the lock, such as the request and download
     * callbacks, can still change the state.
     */
    private fun updateDownloadState(@DownloadState state: Int) {

        _lock.lock()
        try {
            _downloadState = state
        } finally {
            _lock.unlock()
        }
    }

    /**
     * Called from download threads without _lock, and a repeated value is skipped.
     * LinkedBlockingQueue iterators are weakly consistent, so listeners added or removed during
     * the loop do not break it.
     */
    internal fun updateDownloadingProgress(progress: Int) {

        val downloadingProgressChanged = _downloadingProgress != progress
        if (downloadingProgressChanged) {
            _downloadingProgress = progress

            for (callback in _listenForDownloadResourceCheckWaitingCallbacks) {
                callback.onDownloadProgress(this@VoiceChatRoomGameResourceManager, _downloadingProgress, PROGRESS_MAX)
            }
        }
    }

    //**MainThread**//
    private fun processCallbackCheckPrepared(resourceConfig: VoiceChatRoomGameResourceConfigEntity) {
        // Every MainThread method has the same shape: call each queued caller, remove it, then
        // call checkRelease. Here both the check queue and any waiting wrappers get the prepared
        // result with isDownloadSucceed false.
        var iterator = _resourceCheckWaitingCallbacks.iterator()
        while (iterator.hasNext()) {
            iterator.next().onResourcePrepared(this@VoiceChatRoomGameResourceManager, false, resourceConfig)
            iterator.remove()
        }
        iterator = _stillPreparedWaitingCallbacks.iterator()
        while (iterator.hasNext()) {
            iterator.next().onResourcePrepared(this@VoiceChatRoomGameResourceManager, false, resourceConfig)
            iterator.remove()
        }

        checkRelease()
    }

    //**MainThread**//
    private fun processCallbackCheckMismatched(resourceConfig: VoiceChatRoomGameResourceConfigEntity, @ResourceMismatchedState resourceMismatchedState: Int) {
        // After being told, wrappers move to _stillPreparedWaitingCallbacks, so they receive
        // onResourcePrepared once a later download succeeds.
        val iterator = _resourceCheckWaitingCallbacks.iterator()
        while (iterator.hasNext()) {
            val callback = iterator.next()
            callback.onResourceMismatched(this@VoiceChatRoomGameResourceManager, resourceConfig, resourceMismatchedState)
            iterator.remove()

            if (callback is VoiceChatRoomGameResourceStillPreparedCallback) {
                _stillPreparedWaitingCallbacks.offer(callback)
            }
        }

        checkRelease()
    }

    //**MainThread**//
    private fun processCallbackCheckNeedHigherAppVersion() {
        // Same hand-off as the mismatch case: wrappers keep waiting after the version message.
        val iterator = _resourceCheckWaitingCallbacks.iterator()
        while (iterator.hasNext()) {
            val callback = iterator.next()
            callback.onResourceNeedHigherAppVersion(this@VoiceChatRoomGameResourceManager)
            iterator.remove()

            if (callback is VoiceChatRoomGameResourceStillPreparedCallback) {
                _stillPreparedWaitingCallbacks.offer(callback)
            }
        }

        checkRelease()
    }

    //**MainThread**//
    private fun processCallbackCheckFailed(errno: Int, errMsg: String?) {
        // Check failures report isDownloadFailed false. Wrappers again move to the still-prepared
        // queue.
        val iterator = _resourceCheckWaitingCallbacks.iterator()
        while (iterator.hasNext()) {
            val callback = iterator.next()
            callback.onResourceCheckFailed(this@VoiceChatRoomGameResourceManager, false, errno, errMsg)
            iterator.remove()

            if (callback is VoiceChatRoomGameResourceStillPreparedCallback) {
                _stillPreparedWaitingCallbacks.offer(callback)
            }
        }

        checkRelease()
    }

    //**MainThread**//
    private fun processCallbackDownloadSucceed(resourceConfig: VoiceChatRoomGameResourceConfigEntity) {
        // Progress listeners are told first, with isDownloadSucceed true. A wrapper told here is
        // taken out of _stillPreparedWaitingCallbacks so its target is not called twice. The
        // remaining wrappers, from earlier non-prepared answers, are told next.
        var iterator = _listenForDownloadResourceCheckWaitingCallbacks.iterator()
        while (iterator.hasNext()) {
            val callback = iterator.next()
            callback.onResourcePrepared(this@VoiceChatRoomGameResourceManager, true, resourceConfig)
            iterator.remove()
            if (callback is VoiceChatRoomGameResourceStillPreparedCallback) {
                _stillPreparedWaitingCallbacks.remove(callback)
            }
        }
        iterator = _stillPreparedWaitingCallbacks.iterator()
        while (iterator.hasNext()) {
            iterator.next().onResourcePrepared(this@VoiceChatRoomGameResourceManager, true, resourceConfig)
            iterator.remove()
        }

        checkRelease()
    }

    //**MainThread**//
    private fun processCallbackDownloadFailed(errno: Int, errMsg: String?) {
        // Only progress listeners hear of a download failure, with isDownloadFailed true. Wrappers
        // among them move to the still-prepared queue for a later success.
        val iterator = _listenForDownloadResourceCheckWaitingCallbacks.iterator()
        while (iterator.hasNext()) {
            val callback = iterator.next()
            callback.onResourceCheckFailed(this@VoiceChatRoomGameResourceManager, true, errno, errMsg)
            iterator.remove()

            if (callback is VoiceChatRoomGameResourceStillPreparedCallback) {
                _stillPreparedWaitingCallbacks.offer(callback)
            }
        }

        checkRelease()
    }

    //**MainThread**//
    private fun checkRelease() {
    }

    /**
     * Values of _downloadState; it is changed only through updateDownloadState.
     */
    private annotation class DownloadState {
        companion object {
            const val NONE = 0
            const val CHECKING = 1
            const val DOWNLOADING = 2
            const val DOWNLOADED = 3
            const val DOWNLOAD_FAILED = 4
        }
    }

    /**
     * Passed as resourceMismatchedState. STATE_NONE means no download was started,
     * STATE_DOWNLOADING means one is running, and STATE_STORAGE_NOT_ENOUGH means free space was at
     * or below 100 MiB.
     */
    annotation class ResourceMismatchedState {
        companion object {
            const val STATE_NONE = 0
            const val STATE_STORAGE_NOT_ENOUGH = 1
            const val STATE_DOWNLOADING = 2
        }
    }

    /**
     * Runs on the main looper and holds the manager only weakly; once the manager is collected,
     * handleMessage drops every message.
     */
    private class InnerMainThreadHandler(manager: VoiceChatRoomGameResourceManager) : Handler(Looper.getMainLooper()) {
        private val _managerRef = WeakReference<VoiceChatRoomGameResourceManager>(manager)

        /**
         * Message what codes. arg1 carries an errno or a ResourceMismatchedState, and obj carries
         * a config or an error string.
         */
        companion object {
            const val MSG_CALLBACK_CHECK_RESOURCE_PREPARED = 0
            const val MSG_CALLBACK_CHECK_RESOURCE_MISMATCHED = 1
            const val MSG_CALLBACK_CHECK_RESOURCE_NEED_HIGHER_APP_VERSION = 2
            const val MSG_CALLBACK_CHECK_RESOURCE_FAILED = 3
            const val MSG_CALLBACK_CHECK_RESOURCE_DOWNLOAD_SUCCEED = 4
            const val MSG_CALLBACK_CHECK_RESOURCE_DOWNLOAD_FAILED = 5
        }

        override fun handleMessage(msg: Message) {
            val manager = _managerRef.get() ?: return

            when (msg.what) {
                MSG_CALLBACK_CHECK_RESOURCE_PREPARED -> {
                    // A message whose obj is not a config is ignored, and its callers stay queued.
                    val obj = msg.obj
                    if (obj is VoiceChatRoomGameResourceConfigEntity) {
                        manager.processCallbackCheckPrepared(obj)
                    }
                }
                MSG_CALLBACK_CHECK_RESOURCE_MISMATCHED -> {
                    val obj = msg.obj
                    if (obj is VoiceChatRoomGameResourceConfigEntity) {
                        manager.processCallbackCheckMismatched(obj, msg.arg1)
                    }
                }
                MSG_CALLBACK_CHECK_RESOURCE_NEED_HIGHER_APP_VERSION -> {
                    manager.processCallbackCheckNeedHigherAppVersion()
                }
                MSG_CALLBACK_CHECK_RESOURCE_FAILED -> {
                    val errno = msg.arg1
                    val errMsg = msg.obj
                    // A non-string obj, such as a null message, is passed on as null.
                    manager.processCallbackCheckFailed(errno, if (errMsg is String) errMsg else null)
                }
                MSG_CALLBACK_CHECK_RESOURCE_DOWNLOAD_SUCCEED -> {
                    val obj = msg.obj
                    if (obj is VoiceChatRoomGameResourceConfigEntity) {
                        manager.processCallbackDownloadSucceed(obj)
                    }
                }
                MSG_CALLBACK_CHECK_RESOURCE_DOWNLOAD_FAILED -> {
                    val errno = msg.arg1
                    val errMsg = msg.obj
                    manager.processCallbackDownloadFailed(errno, if (errMsg is String) errMsg else null)
                }
            }
        }
    }

    /**
     * Wraps the caller weakly, so once the caller is collected every forwarded call does nothing.
     * Because it always implements the progress-aware interface, checkGameResource(config) always
     * puts it in the progress queue.
     */
    private class VoiceChatRoomGameResourceStillPreparedCallback(c: VoiceChatRoomGameResourceCheckCallback) : VoiceChatRoomGameResourceCheckCallbackWithDownloadState {
        private val _callbackReference = WeakReference<VoiceChatRoomGameResourceCheckCallback>(c)

        /**
         * Tells checkGameResource(config) whether this wrapper may start a download; it returns
         * false once the target is gone.
         */
        fun isDownloadStateCallback(): Boolean {
            return _callbackReference.get() is VoiceChatRoomGameResourceCheckCallbackWithDownloadState
        }

        override fun onDownloadProgress(manager: VoiceChatRoomGameResourceManager, progress: Int, max: Int) {
            // Progress reaches only targets that are themselves progress-aware.
            val callback = _callbackReference.get() as? VoiceChatRoomGameResourceCheckCallbackWithDownloadState
            callback?.onDownloadProgress(manager, progress, max)
        }

        override fun onResourcePrepared(manager: VoiceChatRoomGameResourceManager, isDownloadSucceed: Boolean, resourceConfig: VoiceChatRoomGameResourceConfigEntity?) {
            val callback = _callbackReference.get()
            callback?.onResourcePrepared(manager, isDownloadSucceed, resourceConfig)
        }

        override fun onResourceMismatched(manager: VoiceChatRoomGameResourceManager, resourceConfig: VoiceChatRoomGameResourceConfigEntity, resourceMismatchedState: Int) {
            val callback = _callbackReference.get()
            callback?.onResourceMismatched(manager, resourceConfig, resourceMismatchedState)
        }

        override fun onResourceNeedHigherAppVersion(manager: VoiceChatRoomGameResourceManager) {
            val callback = _callbackReference.get()
            callback?.onResourceNeedHigherAppVersion(manager)
        }

        override fun onResourceCheckFailed(manager: VoiceChatRoomGameResourceManager, isDownloadFailed: Boolean, errno: Int, errMsg: String?) {
            val callback = _callbackReference.get()
            callback?.onResourceCheckFailed(manager, isDownloadFailed, errno, errMsg)
        }
    }

    companion object {
        /**
         * Guards the per-mode map; it is separate from each manager's _lock.
         */
        private val insLock by lazy {
            ReentrantLock()
        }
        /**
         * Keyed by playMode.type; created on first use and set back to null by destroyInstance
         * once it is empty.
         */
        private var _instance: HashMap<String, VoiceChatRoomGameResourceManager>? = null

        @JvmStatic
        fun checkGameResource(context: Context, playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum, callback: VoiceChatRoomGameResourceCheckCallback?) {
            // Each public entry point only posts work to a background task and returns; results
            // arrive later through the main-thread handler.
            Task(-1, ITaskHandler { _, _, _ ->
                getOrCreateInstance(playMode).checkGameResource(context, null, callback)
            }).postToBackground()
        }

        @JvmStatic
        fun checkGameResource(context: Context, playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum, resourceConfig: VoiceChatRoomGameResourceConfigEntity?, callback: VoiceChatRoomGameResourceCheckCallback?) {
            Task(-1, ITaskHandler { _, _, _ ->
                getOrCreateInstance(playMode).checkGameResource(context, resourceConfig, callback)
            }).postToBackground()
        }

        @JvmStatic
        fun checkGameResourceStillPrepared(context: Context, playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum, resourceConfig: VoiceChatRoomGameResourceConfigEntity?, callback: VoiceChatRoomGameResourceCheckCallback) {
            // Wraps the callback so that, after a non-prepared answer, it still gets
            // onResourcePrepared once a later download succeeds.
            Task(-1, ITaskHandler { _, _, _ ->
                getOrCreateInstance(playMode).checkGameResource(context, resourceConfig, VoiceChatRoomGameResourceStillPreparedCallback(callback))
            }).postToBackground()
        }

        @JvmStatic
        fun removeGameResourceCheckCallback(callback: VoiceChatRoomGameResourceCheckCallback?) {
            if (callback != null) {
                // Looks up every mode without creating managers, so the callback is removed
                // wherever it was registered.
                for (vrpme in VoiceChatRoomConfig.VoiceRoomPlayModeEnum.values()) {
                    val manager = VoiceChatRoomGameResourceManager.getInstance(vrpme)
                    manager?.removeCallback(callback)
                }
            }
        }

        private fun getOrCreateInstance(playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum): VoiceChatRoomGameResourceManager {
            insLock.lock()
            try {
                // Lazy creation under insLock. init runs before the manager is stored, so no
                // caller obtains it before its handler is set.
                if (_instance == null) {
                    _instance = HashMap()
                }
                var ins = _instance!![playMode.type]
                if (ins == null) {
                    ins = VoiceChatRoomGameResourceManager(playMode)
                    ins.init()
                    _instance!![playMode.type] = ins
                }
                return ins
            } finally {
                insLock.unlock()
            }
        }

        private fun getInstance(playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum): VoiceChatRoomGameResourceManager? {
            insLock.lock()
            try {
                return if (_instance != null) {
                    _instance!![playMode.type]
                } else null
            } finally {
                insLock.unlock()
            }
        }

        /**
         * Releases the manager's sender before dropping it from the map, and clears the map when
         * the last manager goes.
         */
        private fun destroyInstance(playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum) {
            insLock.lock()
            try {
                if (_instance != null) {
                    val ins = _instance!![playMode.type]
                    ins?.release()
                    _instance!!.remove(playMode.type)
                    if (_instance!!.isEmpty()) {
                        _instance = null
                    }
                }
            } finally {
                insLock.unlock()
            }
        }

        private fun getDownloadedResourceUrl(playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum): String? {
            // Persisted URL of the last successful unzip for this mode, compared in
            // checkGameResource(config).
            return HelperUtils.getHelperAppInstance().getDownloadedVoiceChatRoomGameResourceUrl(playMode.type)
        }

        private fun setDownloadedResourceUrl(playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum, url: String) {
            HelperUtils.getHelperAppInstance().setDownloadedVoiceChatRoomGameResourceUrl(playMode.type, url)
        }

        private fun generateDownloadingFile(playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum): String {
            // SingerDuel uses a fixed path with "temp" appended. Other modes fill the formatter
            // with playMode.type using Locale.ENGLISH, so the path does not depend on the device
            // locale.
            return when (playMode) {
                VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel -> {
                    SDCardConfig.VOICE_CHAT_ROOM_SINGER_DUEL_DOWNLOAD + "temp"
                }
                else -> String.format(Locale.ENGLISH, SDCardConfig.VOICE_CHAT_ROOM_GAME_RESOURCES_DOWNLOAD_FORMATTER, playMode.type)
            }
        }

        private fun generateResourcesFolder(playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum): String {
            return when (playMode) {
                VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel -> {
                    SDCardConfig.VOICE_CHAT_ROOM_SINGER_DUEL_RESOURCES
                }
                else -> String.format(Locale.ENGLISH, SDCardConfig.VOICE_CHAT_ROOM_GAME_RESOURCES_FORMATTER, playMode.type)
            }
        }
    }
}
