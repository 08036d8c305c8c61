/*
 * Callback contract for a download task's lifecycle. Start, progress, pause, resume and destroy
 * events receive the task bean, while errors arrive only as a message string.
 */
package com.pelnoren.chunk.app.common.download.manager

import com.pelnoren.chunk.app.common.download.manager.task.DownloadTaskBean

interface IDownloadService {
    fun onStart(taskBean: DownloadTaskBean)
    fun onDownloading(taskBean: DownloadTaskBean)
    fun onPause(taskBean: DownloadTaskBean)
    fun onResume(taskBean: DownloadTaskBean)
    fun onDestroy(taskBean: DownloadTaskBean)
    fun onError(errorMsg: String)
}
