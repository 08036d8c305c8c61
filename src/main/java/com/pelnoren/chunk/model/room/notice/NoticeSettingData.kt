/*
 * Sends the user's notice settings to the server as a POST and passes back only whether it
 * succeeded or failed, through INoticeSettingCallback. The result object, error code and error
 * message are not handed on to the caller.
 */
package com.pelnoren.chunk.model.room.notice

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import java.util.HashMap

/**
 * 应用通知设置接口
 */
class NoticeSettingData {

    /**
     * 更新通知设置
     */
    fun updateNoticeSetting(context: Context,params:HashMap<String, String>,callback: INoticeSettingCallback) {
        // The super calls run first, so the base SimpleCallback's own handling happens before the
        // caller is told.
        OwnRequest.OwnRequestBuilder(context,object : OwnRequest.SimpleCallback() {
            override fun onRequestSuccess(result: Any) {
                super.onRequestSuccess(result)
                callback.onUpdateSettingSuccess()
            }
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                super.onRequestFailed(errno, errMsg)
                callback.onUpdateSettingFailed()
            }
        }).apply {
            interfaceName("/v2/api/user/notice/settings")
            httpMethodEnum(HttpMethodEnum.POST)
            // The whole map goes out as request parameters exactly as given, and its keys are not
            // checked here.
            param(params)
            httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
        }.buildOwn().enqueue()
    }

    /**
     * 通知消息设置回调
     */
    interface INoticeSettingCallback {
        fun onUpdateSettingSuccess()
        fun onUpdateSettingFailed()
    }
}
