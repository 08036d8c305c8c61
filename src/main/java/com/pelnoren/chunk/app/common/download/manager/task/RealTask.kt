/*
 * Runs one download on the calling thread and publishes each stage to the download manager. It
 * first publishes RESUME, then passes the URL and target file to HcDownloader.getBySync, whose
 * callbacks write the response code, progress, connection details and timestamps onto the shared
 * taskBean. Success publishes STOP and sends message 9 with the bean to the manager's dispatcher.
 * Failures, whether reported by onException then onFail or thrown out of the download call, all go
 * through publishError.
 */
package com.pelnoren.chunk.app.common.download.manager.task

import com.pelnoren.chunk.analysis.BuglyManager
import com.pelnoren.chunk.app.common.download.manager.DownloadManager
import com.pelnoren.chunk.app.common.download.manager.reportDownLoadInfo
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.isNoSpaceException
import com.pelnoren.http.client.HcDownloader
import okhttp3.Call
import org.json.JSONException
import party.xlog.android.sdk.LogApi
import java.io.IOException

class RealTask(
    private var taskBean : DownloadTaskBean,
) : Runnable {
    override fun run() {
        try {
            val downLoadManager = DownloadManager.getInstance()
            val url = taskBean.url
            LogUtil.d("lo2","RealTask id:${taskBean.id}:${taskBean.url};priority=${taskBean.priority}")
                // The publisher is fetched once and reused by every callback below, so if
                // DownloadManager.getInstance() returns null, no updates are published.
                val publisher = downLoadManager?.getPublisher()
                publisher?.onUpdate(taskBean,DownloadTaskBean.Status.RESUME)
                HcDownloader.ins().getBySync(url, taskBean.file, object : HcDownloader.IRequestWithConnectionInfoAndState() {
                    // Keeps the text built by the latest onException for onFail to pass on; if it
                    // was never set, publishError substitutes its fixed text.
                    private var eMsg: String? = null

                    override fun onPrepare(call: Call) {
                        taskBean.timestamp = System.currentTimeMillis()
                        // Passes the live OkHttp Call to the dispatcher, keyed by the task id, as
                        // message 4.
                        downLoadManager?.dispatcher?.sendMessage(4, taskBean.id,call)
                    }

                    override fun onReceivedResponseCode(responseCode: Int) {
                        taskBean.statusCode = responseCode
                    }

                    override fun onProgress(progress: Long, total: Long) {
                        taskBean.progress = progress
                        taskBean.total = total
                        publisher?.onUpdate(taskBean,DownloadTaskBean.Status.DOWNLOADING)
                    }

                    override fun onException(e: Throwable) {
                        // Joins message and responseDesc with ";" only when both are non-empty,
                        // e.g. "404" and "Not Found" give "404;Not Found". A null responseDesc
                        // yields message, an empty one yields a non-empty message, and an empty
                        // message yields responseDesc.
                        eMsg = if (e is HcDownloader.FailOfResponseException) {
                            val message: String? = e.message
                            val responseDesc: String? = e.responseDesc
                            if (responseDesc == null) {
                                message
                            } else {
                                if (!message.isNullOrEmpty()) {
                                    if (responseDesc.isEmpty()) {
                                        message
                                    } else {
                                        "$message;$responseDesc"
                                    }
                                } else responseDesc
                            }
                        } else e.message
                    }

                    @Throws(JSONException::class)
                    override fun onReceivedConnectionInfo(proxyInfo: String, hostAddress: String, routeInfo: String, protocol: String?) {
                        taskBean.setExt(proxyInfo, protocol, hostAddress, routeInfo)
                    }

                    override fun onSuccess() {
                        // The completion time is stored before STOP is published, so listeners and
                        // message 9 see it.
                        taskBean.downloadTimestamp = System.currentTimeMillis()
                        publisher?.onUpdate(taskBean,DownloadTaskBean.Status.STOP)
                        downLoadManager?.dispatcher?.sendMessage(9,taskBean)
                    }

                    override fun onFail() {
                        publishError(eMsg)
                    }
                })
        } catch (e: IOException) {
            // Out-of-space failures go to LogApi under "NoSpace" rather than to BuglyManager.
            if (e.isNoSpaceException()) {
                LogApi.ins().report(e, "NoSpace")
            } else {
                BuglyManager.report(e)
            }
            publishError(e.message)
        } catch (e: Exception) {
            BuglyManager.report(e)
            publishError(e.message)
        }
    }

    private fun publishError(message: String?) {
        val downLoadManager = DownloadManager.getInstance()
        // A null or blank message is replaced by a fixed text, so onError and the report never
        // receive an empty reason.
        val errMsg = if (message.isNullOrBlank()) "Download failed!" else message
        downLoadManager?.getPublisher()?.onError(taskBean.id, errMsg, DownloadTaskBean.Status.ERROR)
        taskBean.downloadTimestamp = System.currentTimeMillis()
        downLoadManager?.dispatcher?.sendMessage(10, taskBean)
        reportDownLoadInfo(taskBean, false, errMsg)
    }
}
