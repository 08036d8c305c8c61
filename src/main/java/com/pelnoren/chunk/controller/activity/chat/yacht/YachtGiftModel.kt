/*
 * Posts the yacht diamond request for a target user and forwards the result to one registered
 * callback. The callback must be set before requestSend, since a response that arrives with no
 * callback is dropped. Four error codes are passed to filterErrorCode, and the dialog treats those
 * same codes specially.
 */
package com.pelnoren.chunk.controller.activity.chat.yacht

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

class YachtGiftModel {
    /**
     * Holds one listener only. Setting a new one replaces the old, and null clears it.
     */
    private var mIModelDataCallback: IModelDataCallback? = null

    fun setIModelDataCallback(callback: IModelDataCallback?) {
        this.mIModelDataCallback = callback
    }

    interface IModelDataCallback {
        /**
         * 赠送失败
         */
        fun onSendFailed(errno: Int, errMsg: String?)
        /**
         * 赠送成功
         */
        fun onSendSuccess()
    }

    /**
     * Each call enqueues a new POST with the user id sent as the string parameter targetUserId.
     * Repeated calls are not merged or guarded.
     */
    fun requestSend(context: Context, userId: Int) {
        val simpleCallback: OwnRequest.SimpleCallback = object : OwnRequest.SimpleCallback() {
            override fun onRequestSuccess(baseEntity: Any) {
                mIModelDataCallback?.onSendSuccess()
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mIModelDataCallback?.onSendFailed(errno, errMsg)
            }
        }
        val apiBuilder = OwnRequest.OwnRequestBuilder(context, simpleCallback)
        apiBuilder
            .interfaceName("/api/yacht/diamond")
            .httpMethodEnum(HttpMethodEnum.POST)
            .filterErrorCode(
                478019,
                478020,
                478021,
                478022
            )
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
            .param("targetUserId", userId.toString())
            .isShowToast(true)
            .buildOwn()
            .enqueue()
    }
}
