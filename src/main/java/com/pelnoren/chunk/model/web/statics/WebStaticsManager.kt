/*
 * Fetches and caches web statics resource packages through the download and unzip machinery
 * inherited from BaseResourceManager. updateResultForce looks up an entry's config through
 * ResConfLoadProxy, downloads its resource if it has one, and always ends by calling the caller's
 * onNext exactly once. getWebStaticsRes looks up the stored entity by id, moves itself off the
 * main thread when needed, and reports the resulting file through IWebStaticsResListener. Each
 * download outcome becomes one onFileResult call carrying the entity's id, name, url and version.
 */
package com.pelnoren.chunk.model.web.statics

import android.content.Context
import android.os.Looper
import com.pelnoren.chunk.app.base.Progress
import com.pelnoren.chunk.app.common.BaseResourceManager
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.app.database.webstatics.WebStaticsDaoHelper
import com.pelnoren.chunk.app.tools.hint.animation.ResConfLoadProxy
import com.pelnoren.chunk.app.tools.other.ResConfManager
import java.io.File

class WebStaticsManager : BaseResourceManager() {

    override fun provideResourceRootPath(): String {
        return SDCardConfig.WEB_STATICS_UNZIP
    }

    /**
     * resourceId is ignored, so every resource shares the same temp directory.
     */
    override fun provideResourceTempRootPath(resourceId: String): String {
        return SDCardConfig.WEB_STATICS_TEMP
    }

    /**
     * Refreshes one entry's resource and calls loadListener.onNext once, whether the config is
     * missing, the resource is empty, or the download succeeds or fails.
     */
    fun updateResultForce(context: Context, id: Int, loadListener: ResConfManager.AbsResourcedOnline) {
        // Non-positive ids skip the config lookup and advance the listener at once.
        if (id > 0) {
            ResConfLoadProxy().getResConf(context, id, ResConfManager.Internal.Type.WEB_STATICS, object : ResConfLoadProxy.IConfCallback<WebStaticsEntity?> {
                override fun onConfResult(webStatics: WebStaticsEntity?) {
                    // A fresh counter per callback: allCount is how many downloads were started (0
                    // or 1), and progress is how many have finished.
                    val progress: Progress = Progress()
                    if (webStatics != null && !webStatics.resource.isNullOrEmpty()) {
                        // allCount is raised before the download starts, so even a callback that
                        // fires at once compares progress 1 against allCount 1 and calls onNext.
                        progress.allCount.incrementAndGet()
                        getResourceFileById(
                                id.toString() + "", webStatics.resource, object : IResourcedLoadListener {
                            override fun onResourceStartDownload(resourceId: String) {}
                            override fun onNativeResourceFileSuccess(resourceId: String, file: File) {
                                // Only the four terminal callbacks count toward completion;
                                // onResourceStartDownload does not, so onNext waits until a file
                                // or a failure is reported.
                                if (progress.progress.incrementAndGet() == progress.allCount.get()) {
                                    loadListener.onNext()
                                }
                            }

                            override fun onNativeResourceFileFailed(resourceId: String) {
                                if (progress.progress.incrementAndGet() == progress.allCount.get()) {
                                    loadListener.onNext()
                                }
                            }

                            override fun onNetResourceDownloadSuccess(resourceId: String, file: File, hasOldResource: Boolean) {
                                if (progress.progress.incrementAndGet() == progress.allCount.get()) {
                                    loadListener.onNext()
                                }
                            }

                            override fun onNetResourceDownloadFailed(resourceId: String, errorMsg: String?) {
                                if (progress.progress.incrementAndGet() == progress.allCount.get()) {
                                    loadListener.onNext()
                                }
                            }
                        }, "webStatics", "web_statics", 0x0A)
                    }
                    // When no download was started (allCount 0) the listener is advanced here;
                    // otherwise the download callbacks advance it once they finish.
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
     * Public entry point: resolves the entity by id from the database, then delegates to the
     * private overload with the same options.
     */
    fun getWebStaticsRes(context: Context, id: Int, listener: IWebStaticsResListener?, reason: String?, priority: Int = 0x0A, noSpace: Boolean = false) {
        // Database access must not run on the main thread, so the call re-posts itself to a
        // background Task and returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Task(-1,
                    { _, _, _ ->
                        getWebStaticsRes(context, id, listener, reason, priority, noSpace)
                    }).postToBackground()
        } else {
            val entity: WebStaticsEntity? = WebStaticsDaoHelper.getEntityById(context, id)
            // If no entity is stored for the id, nothing further happens and the listener is never
            // called.
            entity?.let {
                getWebStaticsRes(it, listener, reason, priority, noSpace)
            }
        }
    }

    /**
     * Reports the entity's resource file to listener, downloading it first when it is not already
     * available locally.
     */
    private fun getWebStaticsRes(info: WebStaticsEntity, listener: IWebStaticsResListener?, reason: String?, priority: Int = 0x0A, noSpace: Boolean = false) {
        // An entity without a resource key ends here without notifying the listener.
        val id = info.resource ?: return
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Task(-1,
                    { _, _, _ ->
                        getWebStaticsRes(info, listener, reason, priority)
                    }).postToBackground()
        } else {
            // When noSpace is requested, no download is attempted, and the listener gets a null
            // file with noSpace true.
            if (noSpace) {
                if (listener != null) {
                    listener.onFileResult(info.id, info.name, info.url, null, noSpace, info.version)
                }
            } else {
                // The entity id, turned into a string, is the resource id passed through to the
                // callbacks; the resource field is the key that is fetched.
                getResourceFileById(info.id.toString() + "", id, object : IResourcedLoadListener {
                    override fun onResourceStartDownload(resourceId: String) {
                        // Only WebAppStaticsResListener implementations hear that a network
                        // download began, reported as a false local-check result.
                        if (listener is WebAppStaticsResListener) {
                            listener.onPreLocalCheckResult(info.id, info.url, false)
                        }
                    }

                    override fun onNativeResourceFileSuccess(resourceId: String, file: File) {
                        if (listener != null) {
                            listener.onFileResult(info.id, info.name, info.url, file, false, info.version)
                        }
                    }

                    override fun onNativeResourceFileFailed(resourceId: String) {
                        if (listener != null) {
                            listener.onFileResult(info.id, info.name, info.url, null, false, info.version)
                        }
                    }

                    override fun onNetResourceDownloadSuccess(resourceId: String, file: File, hasOldResource: Boolean) {
                        if (listener != null) {
                            listener.onFileResult(info.id, info.name, info.url, file, false, info.version)
                        }
                    }

                    override fun onNetResourceDownloadFailed(resourceId: String, errorMsg: String?) {
                        val noSpace: Boolean
                        // Only this exact error message marks the failure as a disk-space problem;
                        // any other message yields noSpace false.
                        noSpace = if (errorMsg == "No Space On Disk") {
                            true
                        } else {
                            false
                        }
                        if (listener != null) {
                            listener.onFileResult(info.id, info.name, info.url, null, noSpace, info.version)
                        }
                    }
                }, "webStatics", reason, priority)
            }
        }
    }

    /**
     * Receives the outcome for one entity: result is the local file, or null on failure; noSpace
     * flags a disk-space failure.
     */
    interface IWebStaticsResListener {
        fun onFileResult(id: Int, name: String?, onlineUrl: String?, result: File?, noSpace: Boolean = false, version: Long)
    }

    /**
     * Adds a notice, sent before a network download, that the local check found no usable file.
     */
    abstract class WebAppStaticsResListener : IWebStaticsResListener {
        abstract fun onPreLocalCheckResult(id: Int, onlineUrl: String?, result: Boolean)
    }
}
