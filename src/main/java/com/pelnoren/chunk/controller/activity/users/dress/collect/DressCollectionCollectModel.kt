/*
 * Fetches decoration buff data for one decoration category and hands the result to a single
 * registered callback. request() turns the numeric type into a category string and sends a GET to
 * /api/decoration/buff with no loading indicator but with toasts enabled. The JSON response is
 * parsed into a DressDecorationBuffEntity. Success and failure then go to the callback set through
 * setCallback, which must be set before the response arrives or the result is dropped.
 */
package com.pelnoren.chunk.controller.activity.users.dress.collect

import android.content.Context

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.user.dress.DressDecorationBuffEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

//装饰收集进度模型
class DressCollectionCollectModel : DressCollectionCollectContract.IModel {

    /**
     * Only one callback is held, and each setCallback call replaces the previous one.
     */
    private var mCallback: DressCollectionCollectContract.IModel.DressCollectionCollectCallback? = null
    override fun setCallback(mCallback: DressCollectionCollectContract.IModel.DressCollectionCollectCallback?) {
        this.mCallback = mCallback
    }

    override fun request(mContext: Context, type: Int, userId: String?) {
        // Type 0 and any value outside 1..6 fall back to "pendant".
        var decorationType = "pendant"
        when (type) {
            1 -> decorationType = "panel" //面板
            2 -> decorationType = "car"
            3 ->    //上麦队列
                decorationType = "onMicQueue"
            4 -> decorationType = "inMicQueue"
            5 -> decorationType = "chatEffect" //聊天特效
            6 -> decorationType = "profileEffect" //资料特效
        }
        val builder = OwnRequest.OwnRequestBuilder(mContext, object : OwnRequest.OwnRequestCallback<DressDecorationBuffEntity>() {
            override fun onParseData(jsonObject: JSONObject): DressDecorationBuffEntity {
                return DressDecorationBuffEntity(jsonObject)
            }

            override fun onRequestSuccess(info: DressDecorationBuffEntity) {
                // The response is silently discarded when no callback is registered.
                if (mCallback != null) mCallback!!.onDressCollectionCollectSuccess(info)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                if (mCallback != null) mCallback!!.onDressCollectionCollectFailure(errno, errMsg)
            }
        })
                .interfaceName("/api/decoration/buff")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("decorationType", decorationType)
        // userId is sent only when it is non-blank and BaseUserConfig.ins().isLogin(userId)
        // returns false; otherwise the request carries only decorationType.
        if (!userId.isNullOrBlank() && !BaseUserConfig.ins().isLogin(userId)) {
            builder.param("userId", userId)
        }
        builder.isShowToast(true)
        // The request is asynchronous, so this returns at once and results arrive later through
        // the callback object above.
        builder.buildOwn().enqueue()
    }

}
