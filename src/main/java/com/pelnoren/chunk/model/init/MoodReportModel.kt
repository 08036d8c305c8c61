/*
 * Posts a mood log to the server. buildParamMap fixes type to "mood" and adds the caller's action
 * and message. report then sets the logs endpoint and POST, turns off the loading indicator and
 * toast, and enqueues the request without waiting for it.
 */
package com.pelnoren.chunk.model.init

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

/**
 * 心情数据上报
 *
 */
class MoodReportModel {

    fun report(context: Context, @MoodAction action: String, message: String) {
        buildParamMap(context, action, message)
                .interfaceName("/v2/api/logs")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn()
                .enqueue()
    }

    private fun buildParamMap(context: Context, action: String, message: String): OwnRequest.OwnRequestBuilder<*> {
        return OwnRequest.OwnRequestBuilder(context, OwnRequest.SimpleCallback())
                .param("type", "mood")
                .param("action", action)
                .param("message", message)
    }

    /**
     * These are values for the action parameter of report; report sends whatever string it is
     * given.
     */
    companion object Action {
        const val ACTION_OPEN_DRAFT = "open_draft"
        const val ACTION_GENERATE_VIDEO = "generate_video"
    }
}
