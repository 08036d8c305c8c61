/*
 * Gets a compere's background-sound resource into its local file and reports the result through
 * ResourceLoadListener. An existing file is checked against the entity's md5, and a missing one is
 * downloaded and then checked the same way. ResourceLoadListenerAdapter has empty bodies, so
 * callers override only the callbacks they need. Hashing runs in blocks posted with
 * postToBackground, and the results of those checks are posted with postToUI, while download
 * start, progress and failure are passed straight on from the DownloadCallback.
 */
package com.pelnoren.chunk.model.room.compere

import android.text.TextUtils
import com.pelnoren.chunk.app.common.download.core.DownloadCallback
import com.pelnoren.chunk.app.common.download.core.DownloadTask
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.utils.HashUtils
import java.io.File

class RoomCompereBGSResources {
    interface ResourceLoadListener {
        fun onNeedNetworkLoading(bgs: CompereBGSEntity)
        fun onDownloadStarted(bgs: CompereBGSEntity)
        fun onDownloadProgressChanged(bgs: CompereBGSEntity, progress: Long, max: Long)
        fun onDownloadSucceed(bgs: CompereBGSEntity, isUseLocalCache: Boolean)
        fun onDownloadFailed(bgs: CompereBGSEntity)
    }

    open class ResourceLoadListenerAdapter : ResourceLoadListener {
        override fun onNeedNetworkLoading(bgs: CompereBGSEntity) {}
        override fun onDownloadStarted(bgs: CompereBGSEntity) {}
        override fun onDownloadProgressChanged(bgs: CompereBGSEntity, progress: Long, max: Long) {}
        override fun onDownloadSucceed(bgs: CompereBGSEntity, isUseLocalCache: Boolean) {}
        override fun onDownloadFailed(bgs: CompereBGSEntity) {}
    }

    /**
     * A null resource returns with no callback at all, while a resource without a local file is
     * reported as a failed download.
     */
    fun loadMoodResource(resource: CompereBGSEntity?, listener: ResourceLoadListener?) {
        if (resource == null) {
            return
        }
        val localFile = resource.localFile
        if (localFile == null) {
            listener?.onDownloadFailed(resource)
            return
        }
        if (localFile.exists()) {
            // Verify the cached file; on mismatch delete it and start over
            Task(-1) { _, _, _ ->
                val saveMd5 = resource.md5
                // An empty md5 counts as a mismatch, so such a cached file is always deleted and
                // downloaded again.
                if (TextUtils.isEmpty(saveMd5) || !saveMd5.equals(HashUtils().md5File(localFile), ignoreCase = true)) {
                    localFile.delete()
                    // Calling again after the delete finds no file, so it takes the download
                    // branch below.
                    Task(-1) { _, _, _ -> loadMoodResource(resource, listener) }.postToUI()
                } else {
                    listener?.apply {
                        Task(-1) { _, _, _ -> onDownloadSucceed(resource, true) }.postToUI()
                    }
                }
            }.postToBackground()
        } else {
            // Fires before the download is submitted, so listeners get it ahead of
            // onDownloadStarted.
            listener?.onNeedNetworkLoading(resource)
            val downloadCallback = object : DownloadCallback {
                override fun onPrepare() {}
                override fun onStart(totalLength: Long) {
                    listener?.onDownloadStarted(resource)
                }

                override fun onDownloading(totalLength: Long, totalFinish: Long) {
                    // The callback's (totalLength, totalFinish) order becomes the listener's
                    // (progress, max), so 300 of 1000 bytes arrives as progress 300, max 1000.
                    listener?.onDownloadProgressChanged(resource, totalFinish, totalLength)
                }

                override fun onSuccess(file: File) {
                    val bgs = resource
                    val listener = listener
                    Task(-1) { _, _, _ ->
                        val saveMd5 = bgs.md5
                        // A downloaded file whose hash differs, or an entity with no md5, is
                        // deleted and reported as failed, with no retry here.
                        if (TextUtils.isEmpty(saveMd5) || !saveMd5.equals(HashUtils().md5File(file), ignoreCase = true)) {
                            file.delete()
                            listener?.apply {
                                Task(-1) { _, _, _ -> onDownloadFailed(bgs) }.postToUI()
                            }
                        } else {
                            listener?.apply {
                                Task(-1) { _, _, _ -> onDownloadSucceed(bgs, false) }.postToUI()
                            }
                        }
                    }.postToBackground()
                }

                override fun onFailure(errorCode: Int, errorStr: String) {
                    listener?.onDownloadFailed(resource)
                }
            }
            // Downloads from resource.url straight into localFile, which the cache check on the
            // next call then reads.
            DownloadTask(resource.url, localFile, downloadCallback).submit2multiTask()
        }
    }
}
