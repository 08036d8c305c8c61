/*
 * Pauses a task by refreshing its progress from FileChecker.checkExist and saving it; a failed
 * save publishes UNKNOWN_ERROR, sends dispatcher message 10 and logs a failed report.
 */
package com.pelnoren.chunk.app.common.download.manager.interceptor

import com.pelnoren.chunk.app.common.download.manager.DownloadManager
import com.pelnoren.chunk.app.common.download.manager.reportDownLoadInfo
import com.pelnoren.chunk.app.common.download.manager.db.DownloadDaoManager
import com.pelnoren.chunk.app.common.download.manager.task.DownloadTaskBean
import com.pelnoren.chunk.app.common.download.manager.utils.FileChecker

class PauseState : State {

    override fun execute(taskBean: DownloadTaskBean) {
        // Progress is assigned before modify so the saved row holds the value checkExist returned
        // rather than the earlier in-memory progress.
        taskBean.progress = FileChecker.checkExist(taskBean)
        if (!DownloadDaoManager.modify(taskBean)) {
            val instance = DownloadManager.instance
            instance?.publisher?.onError(taskBean.id, "Database Write Error", DownloadTaskBean.Status.UNKNOWN_ERROR)
            instance?.dispatcher?.sendMessage(10, taskBean)
            reportDownLoadInfo(taskBean, false, "Database Write Error(${this::class.java.simpleName})")
        }
    }
}
