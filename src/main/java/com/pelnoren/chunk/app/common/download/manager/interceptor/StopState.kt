/*
 * Saves a stopped task and then publishes its next status; a failed save instead publishes
 * UNKNOWN_ERROR, sends dispatcher message 10 and logs a failed report.
 */
package com.pelnoren.chunk.app.common.download.manager.interceptor

import com.pelnoren.chunk.app.common.download.manager.DownloadManager
import com.pelnoren.chunk.app.common.download.manager.reportDownLoadInfo
import com.pelnoren.chunk.app.common.download.manager.db.DownloadDaoManager
import com.pelnoren.chunk.app.common.download.manager.task.DownloadTaskBean

class StopState : State {

    //通知列表把当前下载任务置为停止状态
    override fun execute(taskBean: DownloadTaskBean) {
        if (!DownloadDaoManager.modify(taskBean)) {
            val instance = DownloadManager.instance
            instance?.publisher?.onError(taskBean.id, "Database Write Error", DownloadTaskBean.Status.UNKNOWN_ERROR)
            instance?.dispatcher?.sendMessage(10, taskBean)
            reportDownLoadInfo(taskBean, false, "Database Write Error(${this::class.java.simpleName})")
        } else {

            val publisher = DownloadManager.instance?.publisher
            val observer = publisher?.observers?.get(taskBean.id)
            // True only when an observer is registered under this task id and its state is
            // non-null; the elvis to null does not change the result.
            val destroy : Boolean = (observer?.state ?: null) != null
            // A true flag publishes FILE_OPERATION; false, including when no observer is
            // registered for the id, publishes DESTROY.
            publisher?.onUpdate(taskBean, if (destroy) DownloadTaskBean.Status.FILE_OPERATION else DownloadTaskBean.Status.DESTROY)
        }
    }
}
