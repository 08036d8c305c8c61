/*
 * Contract for one per-status step run against a single download task.
 */
package com.pelnoren.chunk.app.common.download.manager.interceptor

import com.pelnoren.chunk.app.common.download.manager.task.DownloadTaskBean

interface State{
    fun execute(taskBean: DownloadTaskBean)
}
