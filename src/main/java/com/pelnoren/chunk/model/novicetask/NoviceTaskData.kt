/*
 * Sends the two novice task requests through OwnRequest and reports their outcomes to one
 * IRequestNoviceTaskListener: getNoviceTask parses the JSON reply into a NoviceTaskResponse, and
 * receiveReward posts a task id to claim its reward. Both calls turn a null error message into an
 * empty string before calling onRequestFail, so listeners get a non-null message.
 */
package com.pelnoren.chunk.model.novicetask

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

object NoviceTaskData {
    /**
     * 获取新手任务列表
     */
    fun getNoviceTask(context: Context, callback: IRequestNoviceTaskListener){
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<NoviceTaskResponse>(){
            override fun onParseData(jsonObject: JSONObject?): NoviceTaskResponse? {
                return NoviceTaskResponse(jsonObject)
            }

            override fun onRequestSuccess(data: NoviceTaskResponse) {
                callback.onRequestSuccess(data)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback.onRequestFail(errno, errMsg ?: "")
            }
        }).interfaceName("/v3/api/songquiz/newbie/tasks")
            .httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .buildOwn().enqueue()
    }

    /**
     * 领取奖励
     */
    fun receiveReward(context: Context, taskId: Int,  callback: IRequestNoviceTaskListener){
        // -1 is the taskId a NoviceTaskEntity keeps when its JSON has no taskId; such a call
        // returns without sending a request and without any listener callback.
        if (taskId == -1) return

        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.SimpleCallback(){
            override fun onRequestSuccess(data: Any) {
                callback.onReceiveSuccess(taskId)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback.onRequestFail(errno, errMsg ?: "")
            }
        }).interfaceName("/api/songquiz/newbie/task/reward")
            .httpMethodEnum(HttpMethodEnum.POST)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
            .param("taskId", taskId.toString())
            .buildOwn().enqueue()
    }

    /**
     * onRequestFail is shared by both requests, so a caller handling it cannot tell from the
     * arguments alone which request failed.
     */
    interface IRequestNoviceTaskListener{
        /**
         * 获取协议成功
         */
        fun onRequestSuccess(data: NoviceTaskResponse)

        /**
         * 领取奖励成功
         */
        fun onReceiveSuccess(taskId: Int)

        /**
         * 获取协议失败
         */
        fun onRequestFail(errNo: Int, errMsg: String)
    }
}
