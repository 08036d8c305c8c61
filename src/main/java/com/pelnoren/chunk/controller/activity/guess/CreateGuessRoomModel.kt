/*
 * Sends the create-room POST and the random-name GET through OwnRequest, and keeps the room
 * password in memory between presenter calls. Each request reads one string field from the JSON
 * response and forwards success or failure to the IModelCallback set through setCallback. If no
 * callback is set, the results are silently dropped. Room creation runs without a loading
 * indicator, while the random-name request uses the default loading mode.
 */
package com.pelnoren.chunk.controller.activity.guess

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class CreateGuessRoomModel : CreateGuessRoomContract.IModel {
    override fun setCallback(callback: CreateGuessRoomContract.IModel.IModelCallback?) {
        mCallback = callback
    }

    /**
     * Set by the presenter when its view is created; every request result is routed through it.
     */
    private var mCallback: CreateGuessRoomContract.IModel.IModelCallback? = null

    /**
     * 房间密码
     */
    private var roomPassword: String? = ""

    override fun createRoom(context: Context, playMode: String, name: String, seatMode: String?, seatPermission: String, password: String?) {
        val builder = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<String>() {
            override fun onParseData(jsonObject: JSONObject?): String {
                // A null body gives an empty id, and so does a missing "roomId", since optString
                // returns "" for it; both still count as a success.
                return if(jsonObject != null) jsonObject.optString("roomId") else ""
            }

            override fun onRequestSuccess(roomId: String) {
                mCallback?.onRequestSuccess(roomId)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallback?.onRequestFailed(errno, errMsg)
            }
        })
                .interfaceName("/v3/api/room")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("playMode", playMode)
                .param("name", name)
                .param("seatPermission", seatPermission)

        // Optional fields are added after the builder chain, so they must be set before buildOwn
        // below.
        if(password != null) {
            builder.param("password", password)
        }

        // The seat mode is sent only when it is neither null nor empty.
        if (seatMode != null && seatMode.isNotEmpty()) {
            builder.param("seatMode", seatMode)
        }

        builder.buildOwn().enqueue()
    }

    override fun provideRoomCurrentPassword(): String? {
        return roomPassword
    }

    /**
     * Overwrites the cache; the presenter clears it by passing an empty string.
     */
    override fun saveRoomPassword(s: String) {

        roomPassword = s
    }

    override fun randomRoomName(context: Context) {
        val request = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<String>() {
            override fun onParseData(jsonObject: JSONObject?): String {
                // The generated name is taken from the "name" field of the response.
                return if (jsonObject != null) jsonObject.optString("name") else ""
            }

            override fun onRequestSuccess(roomName: String) {
                if(mCallback != null) {
                    mCallback!!.onRequestRoomNameSuccess(roomName)
                }
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                if (mCallback != null) {
                    mCallback!!.onRequestRoomNameFailed(errno, errMsg)
                }
            }

        }).interfaceName("/v3/api/room/random/name")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
        request.enqueue()
    }
}
