/*
 * Maps a task status to the State that handles it.
 */
package com.pelnoren.chunk.app.common.download.manager.interceptor

import com.pelnoren.chunk.app.common.download.manager.task.DownloadTaskBean

class StateFactory {

    companion object {
        /**
         * create 创建当前下载状态
         * @param status Status
         * @return State?
         */
        fun create(status: DownloadTaskBean.Status): State? {
            // Builds a new instance on each call; any status other than CREATE, START, PAUSE, STOP
            // or DESTROY yields null, so callers must check before calling execute.
            return when (status) {
                DownloadTaskBean.Status.CREATE -> CreateState()
                DownloadTaskBean.Status.START -> StartState()
                DownloadTaskBean.Status.PAUSE -> PauseState()
                DownloadTaskBean.Status.STOP -> StopState()
                DownloadTaskBean.Status.DESTROY -> DestroyState()
                else -> null
            }
        }
    }
}
