/*
 * Posts a request to enter a duet room and passes the result to a Callback. The response JSON is
 * parsed into a FlashDuetRoomEntity together with the app id and user signature read from
 * BaseUserConfig. The builder's success and failure callbacks are forwarded one-to-one to the
 * caller's Callback.
 */
package com.pelnoren.chunk.model.flashroom.duet.request

import android.content.Context

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.model.flashroom.FlashDuetRoomEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class FlashDuetRoomRequest {

    /**
     * Queues a POST with no loading indicator; a null roomId is sent as an empty string.
     */
    fun requestEnterFlashDuetRoom(context: Context, roomId: String?, @RoomConfig.EnterRoomSource source: String?, callback: Callback) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<FlashDuetRoomEntity>() {
            override fun onRequestSuccess(room: FlashDuetRoomEntity) {
                callback.onRequestEnterFlashDuetRoomSucceed(room)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback.onRequestEnterFlashDuetRoomFailed(errno, errMsg)
            }

            // A null response body gives a null entity, so the room entity is built only when JSON
            // is present.
            override fun onParseData(jsonObject: JSONObject?): FlashDuetRoomEntity? {
                return if (jsonObject != null) {
                    val userConfig = BaseUserConfig.ins()
                    FlashDuetRoomEntity(
                        jsonObject,
                        userConfig.flashDuetRoomTrtcAppId,
                        userConfig.flashDuetRoomTrtcUserSig
                    )
                } else null
            }
        })
            .interfaceName("/v3/api/flashduet/room")
            .httpMethodEnum(HttpMethodEnum.POST)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .param("roomId", if (roomId != null) roomId else "")
            .buildOwn()
            .enqueue()
    }

    /**
     * Receives the entered room on success, or the error number and message passed through
     * unchanged on failure.
     */
    interface Callback {
        fun onRequestEnterFlashDuetRoomSucceed(room: FlashDuetRoomEntity)
        fun onRequestEnterFlashDuetRoomFailed(errno: Int, errMsg: String?)
    }
}
