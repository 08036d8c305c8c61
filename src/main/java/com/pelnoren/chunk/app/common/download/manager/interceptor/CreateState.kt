/*
 * Saves a newly created task through DownloadDaoManager.modify; when that write fails it publishes
 * an UNKNOWN_ERROR, sends dispatcher message 10 with the task and logs a failed download report.
 */
package com.pelnoren.chunk.app.common.download.manager.interceptor

import com.pelnoren.chunk.app.common.download.manager.DownloadManager
import com.pelnoren.chunk.app.common.download.manager.reportDownLoadInfo
import com.pelnoren.chunk.app.common.download.manager.db.DownloadDaoManager
import com.pelnoren.chunk.app.common.download.manager.task.DownloadTaskBean

class CreateState : State {

    override fun execute(taskBean: DownloadTaskBean) {
        if(!DownloadDaoManager.modify(taskBean)){
            // With no manager instance the publisher and dispatcher calls are skipped, but the
            // failure report still runs.
            val instance = DownloadManager.instance
            instance?.publisher?.onError(taskBean.id, "Database Write Error", DownloadTaskBean.Status.UNKNOWN_ERROR)
            instance?.dispatcher?.sendMessage(10, taskBean)
            reportDownLoadInfo(taskBean, false,"Database Write Error(${this::class.java.simpleName})")
        }
    }
}
