/*
 * Sends one POST to /v2/api/feed/sing with the given feed type as the feedType parameter, showing
 * no loading indicator and passing an OwnRequest.IgnoreCallback as the callback.
 */
package com.pelnoren.chunk.analysis

import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

object ReportSingManager {

    const val TYPE_FREELANCEWRITING = "freelanceWriting"//原创作品
    const val TYPE_PLAYSINGING = "playSinging"//演唱作品
    const val TYPE_CHERRYSING = "cherrySing"
    const val TYPE_CHORUS = "chorus"//跟唱
    const val TYPE_TALKABOUT = "talkAbout"//你问我答

    /**
     * If BaseApplication.getContext() returns null, only the log line runs. The type is sent
     * unchecked, so callers pass one of the TYPE_ constants.
     */
    fun report(type: String) {
        LogUtil.d("log_adjust","report------->$type")
        BaseApplication.getContext()?.let {
            OwnRequest.OwnRequestBuilder(it, OwnRequest.IgnoreCallback())
                .interfaceName("/v2/api/feed/sing")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("feedType", type)
                .buildOwn().enqueue()
        }
    }
}
