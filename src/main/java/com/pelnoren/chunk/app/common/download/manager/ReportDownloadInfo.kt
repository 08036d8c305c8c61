/*
 * Reports how a download ended through two channels. For network URLs, it fills an XLogHelper
 * metrics map and logs it under a resource category guessed from the URL's extension. When the
 * DownloadManager instance and its context both exist, it also posts a tracking request with the
 * task's ids, timing, type, reason and result. Both duration values subtract the bean's timestamps
 * from the current time, so those timestamps must be set before this runs.
 */
package com.pelnoren.chunk.app.common.download.manager

import android.webkit.URLUtil
import com.pelnoren.chunk.app.common.download.manager.task.DownloadTaskBean
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.model.log.XLogHelper
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

/**
 * isSucceed becomes the result value OK or ERROR. A non-empty msg is sent as msg and also passed
 * to the XLog report.
 */
fun reportDownLoadInfo(taskBean: DownloadTaskBean, isSucceed: Boolean, msg: String? = null) {
    val timestamp =  System.currentTimeMillis()
    var ret: MutableMap<String, Any>? = null
    if (URLUtil.isNetworkUrl(taskBean.url)) {
        ret = XLogHelper.reportResourcePrepared(taskBean.url, taskBean.timestamp)
        // A negative total is clamped to 0L before it is reported.
        ret["size"] = if(taskBean.total >= 0) taskBean.total else 0L
        ret["statusCode"] = taskBean.statusCode
        // The net entry is added only when the extra-parameter map is non-null and holds at least
        // one entry.
        val extPramsMap = taskBean.getExtPramsMap(false)
        extPramsMap?.let {
            if (it.size > 0) {
                ret["net"] = it
            }
        }
        // This stays other when none of the three extension lists matches.
        var serverResType = XLogHelper.serverResType.other

        // 从下标8开始查找，跳过协议头
        if (taskBean.url.indexOfAny(arrayOf(".png", ".jpg", ".jpeg", ".gif", ".bmp", ".heic", ".webp", ".svg", ".tif", ".tiff").toList(), 8, ignoreCase = true) > 0) {
            serverResType = XLogHelper.serverResType.image
        } else if (taskBean.url.indexOfAny(arrayOf(".zip", ".rar", ".zip2", ".rar").toList(), 8, ignoreCase = true) > 0) {
            serverResType = XLogHelper.serverResType.zip
        } else if (taskBean.url.indexOfAny(arrayOf(".mp4", ".wav", ".mpg", ".mpeg", ".mpeg").toList(), 8, ignoreCase = true) > 0) {
            serverResType = XLogHelper.serverResType.video
        }
        // The same timestamp is used here and in the tracking request, so both reports share one
        // instant.
        XLogHelper.reportResource(serverResType, taskBean.url, ret, timestamp, msg)
    }
    // The tracking request is sent for success and failure alike, whatever the URL scheme. It is
    // skipped without notice if the instance or its context is null.
    DownloadManager.instance?.run {
        context?.let {
            // IgnoreCallback discards the response. As an example, with now 1000,
            // taskBean.timestamp 400 and downloadTimestamp 700, duration is 600 and
            // downloadDuration is 300. Extra parameters are added after the fixed ones.
            OwnRequest.OwnRequestBuilder(it, OwnRequest.IgnoreCallback())
                    .interfaceName("/v2/api/track/resource")
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .param("t", timestamp.toString())
                    .param("id", taskBean.resId)
                    .param("url", taskBean.url)
                    .param("type", taskBean.downloadType)
                    .param("result", if(isSucceed)"OK" else "ERROR")
                    .param("reason", taskBean.downloadReason)
                    .param("duration", (timestamp - taskBean.timestamp).toString())
                    .param("downloadDuration", (timestamp - taskBean.downloadTimestamp).toString())
                    .paramAll(taskBean.getExtPramsMap())
                    .apply {
                        // A null or empty msg leaves the msg parameter out entirely.
                        if (!msg.isNullOrEmpty()) {
                            this.param("msg", msg)
                        }
                    }
                    .isShowToast(false)
                    .buildOwn()
                    .enqueue()
        }
    }
}
