/*
 * Saves a started task and, on success, sends dispatcher message 8 with the task and RESUME
 * status; on failure it publishes UNKNOWN_ERROR, sends message 10 and logs a failed report.
 */
package com.pelnoren.chunk.app.common.download.manager.interceptor

import com.pelnoren.chunk.app.common.download.manager.DownloadManager
import com.pelnoren.chunk.app.common.download.manager.reportDownLoadInfo
import com.pelnoren.chunk.app.common.download.manager.db.DownloadDaoManager
import com.pelnoren.chunk.app.common.download.manager.task.DownloadTaskBean

class StartState : State {

    override fun execute(taskBean: DownloadTaskBean) {
        if (!DownloadDaoManager.modify(taskBean)) {//更新数据库
            val instance = DownloadManager.instance
            instance?.publisher?.onError(taskBean.id, "Database Write Error", DownloadTaskBean.Status.UNKNOWN_ERROR)
            instance?.dispatcher?.sendMessage(10, taskBean)
            reportDownLoadInfo(taskBean, false, "Database Write Error(${this::class.java.simpleName})")
        } else {
            // Reached only after a successful write, so message 8 is never sent for a task whose
            // row failed to update.
            DownloadManager.instance?.dispatcher?.sendMessage(8, taskBean, DownloadTaskBean.Status.RESUME)
        }
    }
}
