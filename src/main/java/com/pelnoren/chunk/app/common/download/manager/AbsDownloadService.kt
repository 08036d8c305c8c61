/*
 * No-op base for every callback of IDownloadService, so a subclass overrides only the download
 * events it cares about. Each method here ignores its argument and returns at once.
 */
package com.pelnoren.chunk.app.common.download.manager

import com.pelnoren.chunk.app.common.download.manager.task.DownloadTaskBean

abstract class AbsDownloadService : IDownloadService {
    override fun onStart(taskBean: DownloadTaskBean) {
    }

    override fun onDownloading(taskBean: DownloadTaskBean) {
    }

    override fun onPause(taskBean: DownloadTaskBean) {
    }

    override fun onResume(taskBean: DownloadTaskBean) {
    }

    override fun onDestroy(taskBean: DownloadTaskBean) {
    }

    override fun onError(errorMsg: String) {
    }
}
