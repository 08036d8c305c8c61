/*
 * Base for states that act on a task's files: execute is final and calls the subclass's
 * fileOperations, then turns its result into a publisher update or error and sends dispatcher
 * message 12.
 */
package com.pelnoren.chunk.app.common.download.manager.interceptor

import com.pelnoren.chunk.app.common.download.manager.DownloadManager
import com.pelnoren.chunk.app.common.download.manager.task.DownloadTaskBean

/**
 * 文件操作状态
 */
abstract class FileState : State {

    final override fun execute(taskBean: DownloadTaskBean) {
        val fileTask = fileOperations(taskBean)
        val publisher = DownloadManager.instance?.publisher

        // Success depends only on a non-null resultFile, so a null return and a returned task with
        // no resultFile both take the error branch.
        if (fileTask?.resultFile != null) {
            publisher?.onUpdate(fileTask, DownloadTaskBean.Status.DESTROY)
        } else {
            publisher?.onError(
                taskBean.id,
                fileTask?.failReason ?: "File Operation Error",
                DownloadTaskBean.Status.ERROR
            )
        }

        // Sent on both branches, and with the original taskBean rather than the task
        // fileOperations returned.
        DownloadManager.instance?.dispatcher?.sendMessage(12, taskBean)
    }

    /**
     * 文件处理
     * @param taskBean DownloadTaskBean
     * @return DownloadTaskBean
     */
    abstract fun fileOperations(taskBean: DownloadTaskBean) : DownloadTaskBean?
}
