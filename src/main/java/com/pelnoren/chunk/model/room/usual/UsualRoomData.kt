/*
 * Adds a room to the user's collected rooms or removes it, using one endpoint with POST to add and
 * DELETE to remove. Each request parses a count field from the response. It then hands that count,
 * or the error code and message, to the shared ICollectRoomCallback, so callers handle both
 * directions through one interface.
 */
package com.pelnoren.chunk.model.room.usual

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

/**
 * 常用房间信息model
 */
class UsualRoomData {

    fun collectRoom(context: Context,roomId:String,collectRoomCallback: ICollectRoomCallback){
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<Int>() {
            override fun onRequestSuccess(count: Int) {
                collectRoomCallback.onSuccess(count)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                collectRoomCallback.onFail(errno,errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): Int? {
                // A null body falls back to 0, and optInt also gives 0 when count is absent, so
                // adding never parses to null.
                return jsonObject?.optInt("count")?:0
            }
        }).apply {
            interfaceName("/v2/api/user/collect/rooms")
            httpMethodEnum(HttpMethodEnum.POST)
            // Adding turns off the toast, filters error code 110046 and shows no loading, while
            // removal keeps the builder's defaults for toast and error codes.
            isShowToast(false)
            filterErrorCode(110046)
            httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            param("roomId", roomId)
        }.buildOwn().enqueue()
    }

    fun abortCollectRoom(context: Context,roomId: String,collectRoomCallback: ICollectRoomCallback){
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<Int>() {
            override fun onRequestSuccess(count: Int) {
                collectRoomCallback.onSuccess(count)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                collectRoomCallback.onFail(errno,errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): Int? {
                // There is no fallback here, unlike collectRoom, so a null body gives a null parse
                // result rather than 0.
                return jsonObject?.optInt("count")
            }
        }).apply {
            interfaceName("/v2/api/user/collect/rooms")
            httpMethodEnum(HttpMethodEnum.DELETE)
            httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
            param("roomId",roomId)
        }.buildOwn().enqueue()
    }

    /**
     * 添加、取消常用房回调
     */
    interface ICollectRoomCallback {
        /**
         * count is the value parsed from the response's count field.
         */
        fun onSuccess(count:Int)
        fun onFail(errno: Int, errMsg: String?)
    }
}
