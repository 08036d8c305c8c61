/*
 * Sends a POST to the backpack decoration endpoint to use an item and forwards the outcome to an
 * optional listener. onParseData turns the response JSON into a BackpackUseItemEntity, and success
 * or failure is passed to IUseDecorationListener. With no listener, the result is dropped.
 */
package com.pelnoren.chunk.model

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.user.backpack.BackpackUseItemEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class DecorationData {

    /**
     * num and isUse are sent as their decimal string forms, and the default loading indicator is
     * shown while the request runs.
     */
    fun requestUseDecoration(context: Context, itemId: String, num: Int, isUse: Int, listener: IUseDecorationListener?) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<BackpackUseItemEntity>() {
                    override fun onRequestSuccess(detailEntity: BackpackUseItemEntity) {
                        listener?.onRequestUseBackpackDecorationSucceed(detailEntity)
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        listener?.onRequestUseBackpackDecorationFailed(errno, errMsg)
                    }

                    override fun onParseData(jsonObject: JSONObject?): BackpackUseItemEntity? {
                        // A null JSON body yields null instead of an entity.
                        return if (jsonObject != null) BackpackUseItemEntity(jsonObject) else null
                    }
                })
                .interfaceName("/api/user/backpack/decoration")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("itemId", itemId)
                .param("num", num.toString())
                .param("isUse", isUse.toString())
                .buildOwn()
                .enqueue()
    }

    /**
     * Receives the outcome of the request; failure carries the error number and an optional
     * message.
     */
    interface IUseDecorationListener {
        fun onRequestUseBackpackDecorationSucceed(detailEntity: BackpackUseItemEntity)
        fun onRequestUseBackpackDecorationFailed(errno: Int, errMsg: String?)
    }

}
