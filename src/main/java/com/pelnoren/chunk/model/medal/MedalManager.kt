/*
 * Resolves medal configurations and downloads their layer images into the static resource
 * directories set below. updateResultForce preloads one medal and reports only completion, through
 * loadListener.onNext. getMedalRes turns a medal id into a MedalEntity and then into a local file,
 * and it reports to an IMedalResListener. Both paths fetch the entity through ResConfLoadProxy and
 * the file through getResourceFileById. The listener's hasCalledDownloading flag stops later
 * download-start events from repeating onDownloading.
 */
package com.pelnoren.chunk.model.medal

import android.content.Context
import android.os.Looper
import android.text.TextUtils
import com.pelnoren.chunk.app.base.Progress
import com.pelnoren.chunk.app.common.BaseResourceManager
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.app.tools.hint.animation.ResConfLoadProxy
import com.pelnoren.chunk.app.tools.other.ResConfManager
import java.io.File

class MedalManager : BaseResourceManager() {

    override fun provideResourceRootPath(): String = SDCardConfig.WEB_STATICS_UNZIP

    /**
     * The temp path ignores resourceId, so every medal shares one temp root.
     */
    override fun provideResourceTempRootPath(resourceId: String): String = SDCardConfig.WEB_STATICS_TEMP

    /**
     * A non-positive id calls onNext right away, with no lookup. For a valid id, onNext waits for
     * the configuration and for any slice download.
     */
    fun updateResultForce(context: Context, id: Int, loadListener: ResConfManager.AbsResourcedOnline) {
        if (id > 0) {
            ResConfLoadProxy().getResConf(context, id, ResConfManager.Internal.Type.MEDAL, object : ResConfLoadProxy.IConfCallback<MedalEntity> {
                override fun onConfResult(info: MedalEntity?) {
                    val progress = Progress()
                    if (null != info && !TextUtils.isEmpty(info.slice_url)) {
                        // allCount becomes 1 before the download starts, so the zero check below
                        // skips the direct onNext. For example, with allCount at 1, the first
                        // download callback raises progress to 1 and fires onNext.
                        progress.allCount.incrementAndGet()
                        getResourceFileById(id.toString(), info.slice_url!!, object : IResourcedLoadListener {
                            override fun onResourceStartDownload(resourceId: String) {
                            }

                            override fun onNativeResourceFileSuccess(resourceId: String, resourceFile: File) {
                                if (progress.progress.incrementAndGet() == progress.allCount.get()) loadListener.onNext()
                            }

                            override fun onNetResourceDownloadSuccess(resourceId: String, resourceFile: File, hasOldResource: Boolean) {
                                if (progress.progress.incrementAndGet() == progress.allCount.get()) loadListener.onNext()
                            }

                            override fun onNetResourceDownloadFailed(resourceId: String, errorMsg: String?) {
                                if (progress.progress.incrementAndGet() == progress.allCount.get()) loadListener.onNext()
                            }

                            override fun onNativeResourceFileFailed(resourceId: String) {
                                if (progress.progress.incrementAndGet() == progress.allCount.get()) loadListener.onNext()
                            }
                        }, "medal", "Medal", 10)
                    }
                    // Success and failure callbacks both bump progress and call onNext once it
                    // reaches allCount, so a download error still lets onNext proceed. With no
                    // slice URL, onNext is called here.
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
     * On the main thread, this reposts itself to a background Task with the same arguments and
     * returns, so the configuration lookup always starts off the UI thread. A missing entity is
     * reported on the UI thread as onFileResult(id, null, null).
     */
    fun getMedalRes(context: Context, id: Int, listener: IMedalResListener?, reason: String?, priority: Int = 10) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Task(-1, Task.Body { task, what, params -> getMedalRes(context, id, listener, reason, priority) }).postToBackground()
            return
        }
        ResConfLoadProxy().getResConf(context, id, ResConfManager.Internal.Type.MEDAL, object : ResConfLoadProxy.IConfCallbackWithDownloadState<MedalEntity> {
            override fun onStartDownloadConf(id: Int) {
                listener?.let {
                    // The flag is checked when the task runs on the UI thread. A start event
                    // reported by the resource download as well then finds the flag already set
                    // and is not repeated.
                    Task(-1, Task.Body { task, what, params ->
                        if (!it.hasCalledDownloading) {
                            it.hasCalledDownloading = true
                            it.onDownloading(id)
                        }
                    }).postToUI()
                }
            }

            override fun onConfResult(info: MedalEntity?) {
                if (null == info) {
                    Task(-1, Task.Body { task, what, params -> listener?.onFileResult(id, null, null) }).postToUI()
                } else {
                    // Calls the private overload, which fetches the file for this entity.
                    getMedalRes(id, info, listener, reason, priority)
                }
            }
        }, true)
    }

    /**
     * A null slice_url returns at once, and the listener gets no onFileResult for it.
     */
    private fun getMedalRes(id: Int, info: MedalEntity, listener: IMedalResListener?, reason: String?, priority: Int = 10) {
        val slice_url = info.slice_url
        if (slice_url == null) {
            return
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Task(-1, Task.Body { _, _, _ -> getMedalRes(id, info, listener, reason, priority) }).postToBackground()
            return
        }
        // info.id is the resource key, but the listener always receives the requested id.
        getResourceFileById(info.id.toString(), slice_url, object : IResourcedLoadListener {
            /**
             * 资源开始下载
             */
            override fun onResourceStartDownload(resourceId: String) {
                // Unlike onStartDownloadConf, this call is not posted to the UI thread.
                listener?.let {
                    val tempId = id
                    if (!it.hasCalledDownloading) {
                        it.hasCalledDownloading = true
                        it.onDownloading(tempId)
                    }
                }
            }

            /**
             * 本地有资源
             */
            override fun onNativeResourceFileSuccess(resourceId: String, resourceDir: File) {
                // result marks that no usable file was found, and the failure path then reports a
                // null file. For example, an existing empty directory sets result, and the
                // listener gets onFileResult(id, info, null).
                var result = false
                if (resourceDir.isDirectory) {
                    val files = resourceDir.listFiles()
                    if (files == null || files.isEmpty()) {
                        result = true
                    } else {
                        // Only the first entry is used. listFiles gives no defined order, so a
                        // directory with several files may yield any one of them.
                        val file = files[0]
                        listener?.onFileResult(id, info, file)
                    }
                } else {
                    result = true
                }
                if (result) {
                    // Reuses the failure callback, so each dead end gives the same null-file
                    // result.
                    this.onNetResourceDownloadFailed("", null)
                }
            }

            override fun onNetResourceDownloadSuccess(resourceId: String, resourceDir: File, hasOldResource: Boolean) {
                // A downloaded plain file is delivered as is; an empty directory falls through to
                // the failure result.
                if (resourceDir.isDirectory) {
                    val files = resourceDir.listFiles()
                    if (files != null && !files.isEmpty()) {
                        val file = files[0]
                        listener?.onFileResult(id, info, file)
                    } else {
                        this.onNetResourceDownloadFailed("", null)
                    }
                } else {
                    listener?.onFileResult(id, info, resourceDir)
                }
            }

            override fun onNetResourceDownloadFailed(resourceId: String, errorMsg: String?) {
                // Like the success results, this one is not posted to the UI thread here.
                listener?.onFileResult(id, info, null)
            }

            /**
             * 本地无文件，需要下载
             */
            override fun onNativeResourceFileFailed(resourceId: String) {
            }
        }, "medal", reason, priority)
    }

    /**
     * hasCalledDownloading is internal, so only code in this module sets it. Nothing shown resets
     * it, so a listener reused for another request gets no more onDownloading calls.
     */
    abstract class IMedalResListener() {
        internal var hasCalledDownloading = false
        abstract fun onFileResult(id: Int, entity: MedalEntity?, file: File?)
        abstract fun onDownloading(id: Int)
    }
}
