/*
 * Logs why a treasure box disappeared by posting an entry to the backend after a random delay. A
 * separate check compares a message's send time with the locally estimated server time. The
 * reporting method captures time flags and the server-clock estimate immediately, then sends them
 * later in the delayed request together with the reason and optional room code and params.
 */
package com.pelnoren.chunk.controller.activity.room.manage.log

import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import kotlin.random.Random

import org.json.JSONObject

class TreasureBoxLogger{
    val reasonTimeout = "timeout"
    val reasonMessage = "message"

    /**
     * 判断是否应该上报 -- 因为接收到房间关闭消息导致宝箱消失
     */
    fun shouldReportTreasureBoxDisappearedByMessageNotify(messageSendTime: Long): Boolean{

        // True when the estimated server time and the send time differ by at least one second in
        // either direction. For example, now 5000 and sent 3800 gives 1200, so true; sent 4500
        // gives 500, so false.
        return Math.abs(HelperUtils.getHelperAppInstance().serverTimeMillisByLocal - messageSendTime) >= 1000L

    }

    /**
     * 上报宝箱隐藏原因
     */
    fun reportTreasureBoxDisappeared(roomCode: String?, reason: String, params: JSONObject?){
        BaseApplication.getContext() ?: return

        // random delay of up to 10 seconds before reporting
        val delay = Random.nextInt(10000).toLong()

        var ftt: Int? = null
        var fstt: Int? = null
        var st: Long? = null

        // Values are read at call time, not when the delayed request runs; any value still null is
        // sent as an empty string.
        HelperUtils.getHelperAppInstance()?.let {
            ftt = it.flagTrueTime
            fstt = it.flagShieldTrueTime
            st = it.serverTimeMillisByLocal
        }

        // postToUI(delay) schedules the request after 0 to 9999 ms, and the context is looked up
        // again when it runs.
        Task(-1) { _, _, _ ->
            BaseApplication.getContext()?.let {
                val builder = OwnRequest.OwnRequestBuilder(it, OwnRequest.SimpleCallback())
                        .interfaceName("/v2/api/logs")
                        .httpMethodEnum(HttpMethodEnum.POST)
                        .param("userId", BaseUserConfig.ins().userId)
                        .param("reason", reason)
                        .param("type", "treasure")
                        .param("ftt", ftt?.toString() ?: "")
                        .param("fstt", fstt?.toString() ?: "")
                        .param("st", st?.toString() ?: "")
                        .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)

                // roomCode and params are added only when present, so an empty code or null params
                // leaves those fields out of the request.
                if (roomCode?.isNotEmpty() == true){
                    builder.param("roomCode", roomCode)
                }

                if (params != null){
                    builder.param("params", params.toString())
                }

                builder.isShowToast(false)

                builder.buildOwn().enqueue()
            }

        }.postToUI(delay)

    }

}
