/*
 * Keeps downloaded resources on disk per resource id, each version in a folder named by the hash
 * of the MD5 taken from its URL, and marks the active version with a "use_<version>.flag" file.
 * getResourceFileById first looks for the URL's exact version folder. If that folder is missing,
 * it reports the flagged older version, or a failure, and then calls getResourceFileOnlineById,
 * which signals the start and calls startDownload. startDownload builds a DownloadTaskV2 and
 * attaches UnZipFileInterceptor, which checks the MD5, then unpacks or moves the file and updates
 * the flag. An AbsDownloadService listener turns the outcome into Task messages, and WorkHandler
 * passes them to the listener. Subclasses supply the permanent root and the per-resource temp
 * paths.
 */
package com.pelnoren.chunk.app.common

import android.net.Uri
import android.os.Looper
import android.text.TextUtils
import android.webkit.URLUtil
import com.pelnoren.chunk.analysis.BuglyManager
import com.pelnoren.chunk.app.common.download.manager.AbsDownloadService
import com.pelnoren.chunk.app.common.download.manager.DownloadManager
import com.pelnoren.chunk.app.common.download.manager.reportDownLoadInfo
import com.pelnoren.chunk.app.common.download.manager.interceptor.FileState
import com.pelnoren.chunk.app.common.download.manager.observer.DownloadObserver
import com.pelnoren.chunk.app.common.download.manager.task.DownloadTaskBean
import com.pelnoren.chunk.app.common.download.manager.task.DownloadTaskV2
import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.utils.FileTypeUtil
import com.pelnoren.chunk.app.utils.HashUtils
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.chunk.app.utils.ZipUtil
import com.pelnoren.chunk.isNoSpaceException
import net.lingala.zip4j.exception.ZipException
import party.xlog.android.sdk.LogApi
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference

abstract class BaseResourceManager {

    /**
     * Turns posted Task messages back into listener calls. Each branch checks that the argument
     * count matches what the posting site packs, and drops any message whose count differs without
     * a call.
     */
    inner class WorkHandler: ITaskHandler {

        /**
         * args keep the order of the values given to the Task constructor after the handler, so
         * index 0 is always the resource id.
         */
        override fun handler(task: Task, msg: Int, args: Array<out Any?>?) {
            when (msg) {
                MSG_LOAD_NATIVE_RESOURCE_SUCCESS -> {
                    if (args != null) {
                        if (args.size == 3) {
                            val resourceId = args[0] as String
                            val file = args[1] as File
                            // Cast to a nullable type because posting sites pass the listener as
                            // they received it, and it may be null.
                            val loadListener = args[2] as IResourcedLoadListener?
                            loadListener?.onNativeResourceFileSuccess(resourceId, file)
                        }
                    }
                }

                MSG_LOAD_NATIVE_RESOURCE_FILED -> {
                    if (args != null) {
                        if (args.size == 2) {
                            val resourceId = args[0] as String
                            val loadListener = args[1] as IResourcedLoadListener?
                            loadListener?.onNativeResourceFileFailed(resourceId)
                        }
                    }
                }

                MSG_START_DOWNLOAD -> {
                    if (args != null) {
                        if (args.size == 2) {
                            val resourceId = args[0] as String
                            val loadListener = args[1] as IResourcedOnlineLoadListener?
                            loadListener?.onResourceStartDownload(resourceId)
                        }
                    }
                }

                MSG_UPDATE_RESOURCE_SUCCESS -> {
                    if (args != null && args.size == 4) {
                        val resourceId = args[0] as String
                        val file = args[1] as File
                        val hasOldResource = args[2] as Boolean
                        val loadListener = args[3] as IResourcedOnlineLoadListener?
                        loadListener?.onNetResourceDownloadSuccess(resourceId, file, hasOldResource)
                    }
                }

                MSG_UPDATE_RESOURCE_FILED -> {
                    if (args != null && args.size == 3) {
                        // The id is accepted as a String or an Int; any other type becomes an
                        // empty id rather than throwing.
                        val resourceId = when (val v = args[0]) {
                            is String -> {
                                v
                            }
                            is Int -> {
                                v.toString()
                            }
                            else -> {
                                ""
                            }
                        }
                        // Holds the message from onError, or null when the download ended with no
                        // result file or no task could be built.
                        val errorMsg = args[1] as String?
                        val loadListener = args[2] as IResourcedOnlineLoadListener?
                        loadListener?.onNetResourceDownloadFailed(resourceId, errorMsg)
                    }
                }
            }
        }

    }

    /**
     * Download step that runs on the finished file. It holds the manager only through a
     * WeakReference. If the manager has been collected, it reports "File Operation Error" and
     * returns null instead of the bean.
     */
    class UnZipFileInterceptor(manager: BaseResourceManager) : FileState(){
        private val managerWef = WeakReference(manager)
        /**
         * On success it sets resultFile, which is the version folder for a zip or the moved file
         * otherwise. It also sets resultFile when a verified copy is already stored. On other
         * failures resultFile is not set here, and an IOException clears it.
         */
        override fun fileOperations(taskBean: DownloadTaskBean): DownloadTaskBean? {
            try {
                val manager = managerWef.get()
                if (manager == null) {
                    reportDownLoadInfo(taskBean, false, "File Operation Error")
                    return null
                }
                val resourceFile = File(taskBean.path, taskBean.fileName)
                var failReason = ""
                var isRenameResourceSuccess = false
                // The file's digest must equal the MD5 embedded in the URL. The version folder
                // name is the hashCode of the URL MD5, so it can be negative, for example "-123".
                val md5FromFile = HashUtils().md5File(resourceFile)
                val md5FromUrl = manager.extractMD5FromUrl(taskBean.url)
                val versionCode = manager.buildVersionCodeByMd5(md5FromUrl)
                if (TextUtils.equals(md5FromUrl, md5FromFile)) {
                    // The target is <root>/<resId>/<versionCode>. It is cleared first so leftovers
                    // from an earlier attempt do not mix with the new contents.
                    var targetFile: File? = File(manager.buildResourceFilePath(taskBean.resId), versionCode.toString())
                    SDCardUtils.delete(targetFile)
                    if (FileTypeUtil.isZipFile(resourceFile)) {
                        try {
                            ZipUtil.unzip(resourceFile, targetFile, null, 5)
                            // The marker inside the unpacked folder is named by the MD5 plus
                            // ".flag"; creating it is what counts as success for a zip.
                            val newTargetFile = File(targetFile, md5FromUrl + manager.getSuffix())
                            var flagFile: File
                            val parentFlagFile = newTargetFile.parentFile
                            // The marker's parent is the target folder itself. If unzipping did
                            // not create it, it is made here. A mkdirs failure only records a
                            // reason, which a later createNewFile failure replaces.
                            if (parentFlagFile != null && !parentFlagFile.exists()) {
                                if (!parentFlagFile.isDirectory) {
                                    SDCardUtils.delete(parentFlagFile)
                                }
                                flagFile = newTargetFile
                                if (!parentFlagFile.mkdirs()) {
                                    failReason = "Failed to create parent file"
                                }
                            } else {
                                flagFile = newTargetFile
                            }

                            isRenameResourceSuccess = flagFile.createNewFile()
                            if (!isRenameResourceSuccess) {
                                failReason = "Failed to create file"
                            }
                        } catch (e: ZipException) {
                            // Out-of-space errors go to LogApi under "NoSpace"; all other unzip
                            // errors go to Bugly.
                            if (isNoSpaceException(e)) {
                                LogApi.ins().report(e, "NoSpace")
                            }else{
                                BuglyManager.report(e)
                            }
                            isRenameResourceSuccess = false
                            failReason = "UNZIP FAILED;${e.message}"
                        } catch (e: Exception) {
                            BuglyManager.report(e)
                            isRenameResourceSuccess = false
                            SDCardUtils.delete(targetFile)
                            failReason = "UNKNOWN FAILED;${e.message}"
                        }
                        // Any failure removes the partly unpacked folder and nulls the target, so
                        // no result is published.
                        if (!isRenameResourceSuccess) {
                            SDCardUtils.delete(targetFile)
                            targetFile = null
                        }
                        // The downloaded zip is deleted whether or not unpacking worked, since its
                        // contents now live in the version folder or are discarded.
                        SDCardUtils.delete(resourceFile)
                    } else {
                        // A non-zip file is moved into the version folder under the bare MD5 name,
                        // and from here the target refers to that file, not the folder.
                        if (!targetFile!!.exists()) {
                            targetFile.mkdirs()
                        }
                        val normalFile = File(targetFile, md5FromUrl)
                        isRenameResourceSuccess = resourceFile.renameTo(normalFile)
                        targetFile = normalFile
                        if (!isRenameResourceSuccess) {
                            // A failed move deletes the whole version folder.
                            SDCardUtils.delete(normalFile.parentFile)
                            failReason = "RENAME FAILED"
                        }
                    }
                    // Only a verified and stored result updates the flag file, so
                    // findInUsedResourceFile later returns this version.
                    if (isRenameResourceSuccess) {
                        taskBean.resultFile = targetFile
                        manager.updateConfig(taskBean.resId, versionCode)
                        reportDownLoadInfo(taskBean, true)
                    } else {
                        reportDownLoadInfo(taskBean, false, failReason)
                    }

                } else {
                    // On a mismatch with a file present, the file is deleted and the report
                    // includes both digests, plus the size for a regular file, to aid diagnosis.
                    if (resourceFile.exists()) {
                        if (resourceFile.isDirectory) {
                            SDCardUtils.delete(resourceFile)
                            reportDownLoadInfo(
                                taskBean,
                                false,
                                "MD5 CHECK FAILED;md5FromUrl:$md5FromUrl,md5FromFile:$md5FromFile;" +
                                        "resource file is isDirectory:${resourceFile.absolutePath}"
                            )
                        } else {
                            val fileSize = SDCardUtils.getFileSize(resourceFile)
                            SDCardUtils.delete(resourceFile)
                            reportDownLoadInfo(
                                taskBean,
                                false,
                                "MD5 CHECK FAILED;md5FromUrl:$md5FromUrl,md5FromFile:$md5FromFile,fileSize:$fileSize"
                            )
                        }
                    } else {
                        // With no downloaded file, a copy already stored at
                        // <resId>/<versionCode>/<md5> is accepted as the result. This is the
                        // layout the non-zip path writes. This path sends no download report.
                        val filePath = File(manager.buildResourceFilePath(taskBean.resId), versionCode.toString())
                        val cacheFile = File(filePath, md5FromUrl)

                        if(cacheFile.exists()&&cacheFile.isFile){
                            taskBean.resultFile = cacheFile
                        }else{
                            SDCardUtils.delete(resourceFile)
                            reportDownLoadInfo(
                                taskBean,
                                false,
                                "MD5 CHECK FAILED;md5FromUrl:$md5FromUrl,md5FromFile:$md5FromFile;" +
                                        "resource file not exist:${resourceFile.absolutePath}"
                            )
                        }
                    }
                }
            } catch (e: IOException) {
                // The bean carries no result after an IO error. Only a full disk sets a readable
                // failReason.
                taskBean.resultFile = null

                if (isNoSpaceException(e)) {
                    taskBean.failReason = "No Space On Disk"
                    LogApi.ins().report(e, "NoSpace")
                }else{
                    BuglyManager.report(e)
                }
            }
            // Every path except the collected-manager case returns the same bean it was given.
            return taskBean
        }

    }

    /**
     * One handler instance receives every Task this manager posts.
     */
    internal val handler: WorkHandler = WorkHandler()

    @JvmOverloads
    fun getResourceFileById(resourceId: String, url: String, loadListener: IResourcedLoadListener?, type: String?, reason: String?, priority: Int = 10) {
        // Delegates with a retry count of zero.
        getResourceFileById(resourceId, url, loadListener, 0, type, reason, priority)
    }

    @JvmOverloads
    fun getResourceFileById(
        resourceId: String, url: String, loadListener: IResourcedLoadListener?,
        tryLoadCount: Int, type: String?, reason: String?, priority: Int = 10
    ) {
        // A hit on the URL's exact version folder is decided by the folder existing, and in that
        // case no download starts.
        val targetFile = findTargetVersionResourceFile(resourceId, url)
        if (targetFile.exists()) {
            if (loadListener != null) {
                loadListenerCallbackOfNativeResourceFileSuccess(loadListener, resourceId, targetFile)
            }
        } else {
            // Fallback: the version named by the flag file. It may be an older version that still
            // exists on disk.
            val version = findInUsedResourceFile(buildResourceFilePath(resourceId))
            if (version != null && version.exists()) {
                if (loadListener != null) {
                    loadListenerCallbackOfNativeResourceFileSuccess(loadListener, resourceId, version)
                }
            } else {
                if (loadListener != null) {
                    loadListenerCallbackOfNativeResourceFileFailed(loadListener, resourceId)
                }
            }
            // Downloads whenever the exact version is missing. The fallback is passed along only
            // when it exists, so hasOldResource tells the listener whether something was already
            // shown.
            getResourceFileOnlineById(resourceId, loadListener, url, if (version != null && version.exists()) version else null, tryLoadCount, type, reason, priority)
        }
    }

    private fun loadListenerCallbackOfNativeResourceFileSuccess(
        loadListener: IResourcedLoadListener,
        resourceId: String,
        targetFile: File
    ) {
        // Calls the listener directly on the main looper; otherwise it posts a Task so WorkHandler
        // makes the call.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            loadListener.onNativeResourceFileSuccess(resourceId, targetFile)
        } else {
            Task(MSG_LOAD_NATIVE_RESOURCE_SUCCESS, handler, resourceId, targetFile, loadListener).postToUI()
        }
    }

    private fun loadListenerCallbackOfNativeResourceFileFailed(
        loadListener: IResourcedLoadListener,
        resourceId: String
    ) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            loadListener.onNativeResourceFileFailed(resourceId)
        } else {
            Task(MSG_LOAD_NATIVE_RESOURCE_FILED, handler, resourceId, loadListener).postToUI()
        }
    }

    @JvmOverloads
    fun getResourceFileOnlineById(
        resourceId: String,
        loadListener: IResourcedOnlineLoadListener?,
        url: String,
        oldResultFile: File?,
        tryLoadCount: Int = 0,
        type: String?,
        reason: String?,
        priority: Int = 10
    ) {
        // Same thread rule as the local callbacks: direct call on the main looper, otherwise a
        // posted Task.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            loadListener?.onResourceStartDownload(resourceId)
        } else {
            Task(MSG_START_DOWNLOAD, handler, resourceId, loadListener).postToUI()
        }
        // Only whether an old file exists is passed on; the File itself is not used further here.
        startDownload(url, resourceId, oldResultFile != null, loadListener,  type, reason, priority)
    }

    /**
     * Extends the online listener so a single object can receive both the local lookup result and
     * the later download result.
     */
    interface IResourcedLoadListener: IResourcedOnlineLoadListener {
        fun onNativeResourceFileSuccess(resourceId: String, file: File)

        fun onNativeResourceFileFailed(resourceId: String)
    }

    interface IResourcedOnlineLoadListener {

        fun onResourceStartDownload(resourceId: String)
        fun onNetResourceDownloadSuccess(resourceId: String, file: File, hasOldResource: Boolean)

        fun onNetResourceDownloadFailed(resourceId: String, errorMsg: String?)

    }

    /**
     * Builds <root>/<resId>/<hashCode of URL MD5>. The folder may not exist, so callers check
     * exists().
     */
    open fun findTargetVersionResourceFile(resourceId: String, url: String?): File {
        val parentResourceFilePath = buildResourceFilePath(resourceId)
        val md5 = if (url == null) "" else extractMD5FromUrl(url)
        val targetFilePath = buildVersionCodeByMd5(md5)
        return File(parentResourceFilePath, "$targetFilePath")
    }

    /**
     * Returns the version the flag file points to; the returned File may not exist.
     */
    fun findResourceFile(resourceId: String): File? {
        val filePath = buildResourceFilePath(resourceId)
        return findInUsedResourceFile(filePath)
    }

    /**
     * Needs more than one entry in the folder, such as a version folder plus its flag. The first
     * flag file found decides the result. Example: entries "-123" and "use_-123.flag" give
     * File(dir, "-123").
     */
    protected fun findInUsedResourceFile(resourcePath: String): File? {
        var version: File? = null
        val file = File(resourcePath)
        // list() returns null when the folder is missing or cannot be read, which yields a null
        // result.
        val flag = file.list()
        if (flag != null && flag.size > 1) {
            var versionName: String? = null

            for (fileName in flag) {
                if (fileName.startsWith(getPrefix()) && fileName.endsWith(getSuffix())) {
                    versionName = getVersionFromFlagFile(fileName)
                    break
                }

            }
            if (versionName != null) {
                version = File(file, versionName)
            }
        }
        return version
    }

    /**
     * Deletes the version folder that matches the URL's MD5, so the next download rebuilds it from
     * scratch.
     */
    private fun deleteLocalResource(url: String?, resourceId: String) {
        val md5 = extractMD5FromUrl(url)
        val versionCode = buildVersionCodeByMd5(md5)
        val parentResourceFilePath = buildResourceFilePath(resourceId)
        SDCardUtils.delete(File(parentResourceFilePath, "$versionCode"))

    }

    protected fun startDownload(
        url: String,
        resourceId: String,
        hasOldResource: Boolean,
        loadListener: IResourcedOnlineLoadListener?,
        type: String?,
        reason: String?,
        priority: Int = 10
    ) {
        // A reason of "im" drops any existing copy of this URL's version before downloading.
        if (reason == "im") {
            deleteLocalResource(url,resourceId)
        }


        // Relays download callbacks as posted Tasks; hasOldResource and the listener are captured
        // from this call.
        val listener = object : AbsDownloadService() {

            // Success is decided only by whether the bean carries a resultFile at this point.
            override fun onDestroy(taskBean: DownloadTaskBean) {
                LogUtil.d("brm", "startDownload ->onDestroy ->resourceId:$resourceId")
                if (taskBean.resultFile != null) {
                    Task(
                        MSG_UPDATE_RESOURCE_SUCCESS,
                        handler,
                        resourceId,
                        taskBean.resultFile,
                        hasOldResource,
                        loadListener
                    ).postToUI()
                } else {
                    Task(MSG_UPDATE_RESOURCE_FILED, handler, resourceId, null, loadListener).postToUI()
                }
            }

            // Posts a failure carrying the error text after the base class has handled the error.
            override fun onError(errorMsg: String) {
                super.onError(errorMsg)
                LogUtil.d("brm", "下载失败,resourceId:$resourceId,:$url")
                Task(MSG_UPDATE_RESOURCE_FILED, handler, resourceId, errorMsg, loadListener).postToUI()
            }

        }

        // A negative id means no task was created. Failure is then posted at once, with no message
        // and no observer.
        val downloadId = buildTask(resourceId, url, type, reason, priority)
        if (downloadId >= 0) {
            // The observer, with its listener and interceptor, is registered before start so it is
            // in place when the download runs.
            DownloadObserver.Builder(downloadId).create(
                listener, UnZipFileInterceptor(this)
            )
            DownloadManager.start(downloadId)
        } else {
            Task(MSG_UPDATE_RESOURCE_FILED, handler, resourceId, null, loadListener).postToUI()
        }


    }

    private fun buildTask(resourceId: String, url: String?, type: String?, reason: String?, priority: Int): Int {

        // The temp path from the subclass is where the file lands; the interceptor later reads
        // File(path, fileName) from the bean.
        return DownloadTaskV2
            .Builder()
            .resId(resourceId)
            .url(url)
            .path(provideResourceTempRootPath(resourceId))
            .type(type)
            .reason(reason)
            .priority(priority)
            .build()

    }


    /**
     * Swaps the active-version marker. It deletes the first flag file found and creates
     * use_<versionCode>.flag, for example "use_-123.flag". Old version folders are left in place.
     * createNewFile throws an IOException if the resource folder is missing.
     */
    @Throws(IOException::class)
    private fun updateConfig(resourceId: String, versionCode: Int) {
        val filePath = buildResourceFilePath(resourceId)
        val file = File(filePath)
        val flag = file.list()
        var versionFile: File? = null
        if (flag != null) {
            for (fileName in flag) {
                if (fileName.startsWith(
                        getPrefix()
                    ) && fileName.endsWith(getSuffix())
                ) {
                    versionFile = File(file.path, fileName)
                    break
                }
            }
        }
        val isExist = versionFile != null && versionFile.exists()
        if (isExist) {
            versionFile!!.delete()
        }
        val newFile = File(
            buildResourceFilePath(resourceId), getPrefix() + versionCode + getSuffix()
        )
        newFile.createNewFile()
    }

    /**
     * Strips the prefix and suffix, so "use_-123.flag" becomes "-123".
     */
    private fun getVersionFromFlagFile(versionFileName: String): String {
        return versionFileName.replace(getPrefix(), "").replace(getSuffix(), "")
    }

    protected fun extractMD5FromUrl(url: String?): String {

        var md5: String? = null
        if (url != null && URLUtil.isNetworkUrl(url)) {
            try {
                val uri = Uri.parse(url)
                val md5Array: List<String>? = uri.lastPathSegment?.split('.')
                if (md5Array != null) {
                    for (segment in md5Array) {
                        val segmentLength = segment.length
                        if (segmentLength > 0 && segmentLength % 32 == 0) {
                            md5 = segment
                            break
                        }
                    }
                }
            } catch (e: Exception) {
                // Reports a new exception that carries the URL as its message and the cause of the
                // original.
                BuglyManager.report(java.lang.Exception(url, e.cause))

            }
        }
        return if (md5 == null) "" else md5
    }

    protected fun buildVersionCodeByMd5(md5: String): Int {
        // Uses String.hashCode, so the value can be negative and becomes part of folder and flag
        // names as is.
        return md5.hashCode()
    }

    /**
     * Runs the same verify, store and flag steps as the interceptor, but posts the listener Tasks
     * itself. A failed non-zip move here keeps the folder.
     */
    @Deprecated("")
    @Throws(IOException::class)
    protected fun onDownloadSuccess(
        resourceId: String, resourceFile: File, resourceUrl: String,
        hasOldResource: Boolean, loadListener: IResourcedOnlineLoadListener?, taskBean: DownloadTaskBean
    ) {
        val md5 = HashUtils().md5File(resourceFile)
        val md5FromUrl = extractMD5FromUrl(resourceUrl)
        val versionCode = buildVersionCodeByMd5(md5FromUrl)
        if (TextUtils.equals(md5FromUrl, md5)) {
            var targetFile: File? = File(buildResourceFilePath(resourceId), versionCode.toString())
            SDCardUtils.delete(targetFile)
            var isRenameResourceSuccess = false
            var failReason = ""
            if (FileTypeUtil.isZipFile(resourceFile)) {
                try {
                    ZipUtil.unzip(resourceFile, targetFile, null, 5)
                    val newTargetFile = File(targetFile, md5FromUrl + getSuffix())
                    var flagFile: File
                    val parentFlagFile = newTargetFile.parentFile
                    if (parentFlagFile != null && !parentFlagFile.exists()) {
                        if (!parentFlagFile.isDirectory) {
                            SDCardUtils.delete(parentFlagFile)
                        }
                        flagFile = newTargetFile
                        if (!parentFlagFile.mkdirs()) {
                            failReason = "Failed to create parent file"
                        }
                    } else {
                        flagFile = newTargetFile
                    }

                    isRenameResourceSuccess = flagFile.createNewFile()
                    if (!isRenameResourceSuccess) {
                        failReason = "Failed to create file"
                    }
                } catch (e: ZipException) {
                    BuglyManager.report(e)
                    failReason = "UNZIP FAILED;" + e.message
                    isRenameResourceSuccess = false
                } catch (e: Exception) {
                    BuglyManager.report(e)
                    isRenameResourceSuccess = false
                    SDCardUtils.delete(targetFile)
                    failReason = "UNKNOWN FAILED;" + e.message
                }
                if (!isRenameResourceSuccess) {
                    SDCardUtils.delete(targetFile)
                    targetFile = null
                }
                SDCardUtils.delete(resourceFile)
            } else {
                if (!targetFile!!.exists()) {
                    targetFile.mkdirs()
                }
                val normalFile = File(targetFile, md5FromUrl)
                isRenameResourceSuccess = resourceFile.renameTo(normalFile)
                targetFile = normalFile
                if (!isRenameResourceSuccess) {
                    failReason = "RENAME FAILED"
                }
            }
            if (isRenameResourceSuccess) {
                Task(
                    MSG_UPDATE_RESOURCE_SUCCESS,
                    handler,
                    resourceId,
                    targetFile,
                    hasOldResource,
                    loadListener
                ).postToUI()
                reportDownLoadInfo(taskBean, true)
                // The flag is updated after the success Task is posted, so an IOException here
                // reaches the caller after success was already sent.
                updateConfig(resourceId, versionCode)
            } else {
                Task(MSG_UPDATE_RESOURCE_FILED, handler, resourceId, null, loadListener).postToUI()
                reportDownLoadInfo(taskBean, false, failReason)
            }
        } else {
            if (resourceFile.exists()) {
                if (resourceFile.isDirectory) {
                    SDCardUtils.delete(resourceFile)
                    reportDownLoadInfo(
                        taskBean,
                        false,
                        "MD5 CHECK FAILED;md5FromUrl:$md5FromUrl,md5FromFile:$md5;" +
                                "resource file is isDirectory:${resourceFile.absolutePath}"
                    )
                } else {
                    val fileSize = SDCardUtils.getFileSize(resourceFile)
                    SDCardUtils.delete(resourceFile)
                    reportDownLoadInfo(
                        taskBean,
                        false,
                        "MD5 CHECK FAILED;md5FromUrl:$md5FromUrl,md5FromFile:$md5,fileSize:$fileSize"
                    )
                }
            } else {
                SDCardUtils.delete(resourceFile)
                reportDownLoadInfo(
                    taskBean,
                    false,
                    "MD5 CHECK FAILED;md5FromUrl:$md5FromUrl,md5FromFile:$md5;" +
                            "resource file not exist:${resourceFile.absolutePath}"
                )
            }
            // Every MD5 mismatch ends with a posted failure that carries no message.
            Task(MSG_UPDATE_RESOURCE_FILED, handler, resourceId, null, loadListener).postToUI()
        }
    }


    /**
     * Root of the permanent store that all version folders and flag files live under.
     */
    abstract fun provideResourceRootPath(): String
    /**
     * Download location for the given resource; the interceptor moves or unpacks files out of it.
     */
    abstract fun provideResourceTempRootPath(resourceId: String): String
    /**
     * Always ends with a separator and adds one only when missing. Example: "/data/res" and id "a"
     * give "/data/res/a/".
     */
    protected open fun buildResourceFilePath(resourceId: String): String {
        val rootPath = provideResourceRootPath()
        return if (rootPath.endsWith(File.separator)) {
            rootPath + resourceId + File.separator
        } else {
            rootPath + File.separator + resourceId + File.separator
        }
    }

    fun getTargetResourceRootPath(resourceId: String): String {
        // Unlike buildResourceFilePath, this always inserts a separator and adds none at the end,
        // so a root of "/data/res/" gives "/data/res//a".
        return provideResourceRootPath() + File.separator + resourceId
    }

    protected fun getPrefix(): String {
        return USE_VERSION_PREFIX
    }

    protected fun getSuffix(): String {
        return USE_VERSION_SUFFIX
    }

    /**
     * The message codes are consecutive, 257 to 261, and WorkHandler switches on them. The prefix
     * and suffix together define the flag file names.
     */
    companion object {

        private const val MSG_LOAD_NATIVE_RESOURCE_SUCCESS = 257
        private const val MSG_LOAD_NATIVE_RESOURCE_FILED = MSG_LOAD_NATIVE_RESOURCE_SUCCESS + 1
        private const val MSG_START_DOWNLOAD = MSG_LOAD_NATIVE_RESOURCE_FILED + 1
        private const val MSG_UPDATE_RESOURCE_SUCCESS = MSG_START_DOWNLOAD + 1
        private const val MSG_UPDATE_RESOURCE_FILED = MSG_UPDATE_RESOURCE_SUCCESS + 1
        private const val USE_VERSION_SUFFIX = ".flag"
        private const val USE_VERSION_PREFIX = "use_"
    }
}
