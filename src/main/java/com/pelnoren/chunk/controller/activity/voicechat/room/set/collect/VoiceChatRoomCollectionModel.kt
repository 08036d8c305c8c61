/*
 * Loads one page of a room's collection records and sends a room invite through the OwnRequest
 * builder. Each result goes to a contract listener callback along with the room id, and for the
 * list the offset, that the request was made with, so the caller can match replies to its own
 * requests. The list fetch is a GET with no loading indicator. The invite is a POST with the
 * default loading indicator. Neither request shows a toast.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.set.collect

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.guess.VoiceChatRoomCollectionEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class VoiceChatRoomCollectionModel : VoiceChatRoomCollectionContract.IModel {

    override fun requestRoomCollectionListOffset(
        context: Context,
        roomId: String,
        offsetTime: Long,
        requestRoomCollectionListener: VoiceChatRoomCollectionContract.IModel.IRequestRoomCollectionList
    ) {
        val map = HashMap<String, String>().apply {
            put("roomId", roomId)
            // An offset of zero or less leaves out lastTime, which asks for the first page; an
            // offset of 1500 sends lastTime "1500".
            if (offsetTime > 0) put("lastTime", offsetTime.toString())
        }

        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<VoiceChatRoomCollectionEntity>() {
            override fun onRequestSuccess(t: VoiceChatRoomCollectionEntity) {
                // The room id and offset are echoed back unchanged so the presenter can check that
                // this reply belongs to the request it issued.
                requestRoomCollectionListener.onRequestSuccess(roomId, offsetTime, t)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                // A null error message becomes an empty string, so listeners always receive a
                // non-null text.
                requestRoomCollectionListener.onRequestFail(roomId, offsetTime, errno, errMsg ?: "")
            }

            override fun onParseData(jsonObject: JSONObject?): VoiceChatRoomCollectionEntity {
                return VoiceChatRoomCollectionEntity(jsonObject)
            }
        }).interfaceName("/v3/api/room/collect/record")
            .httpMethodEnum(HttpMethodEnum.GET)
            .param(map)
            .isShowToast(false)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .buildOwn().enqueue()
    }

    override fun requestRoomInvite(
        context: Context,
        text: String,
        roomId: String,
        requestRoomInviteListener: VoiceChatRoomCollectionContract.IModel.IRequestRoomInvite
    ) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.JsonCallback() {
            override fun onRequestSuccess(t: JSONObject) {
                // optInt gives 0 when the response has no availableInviteTimes field.
                requestRoomInviteListener.onRequestSuccess(roomId, t.optInt("availableInviteTimes"))
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                requestRoomInviteListener.onRequestFail(roomId, errno, errMsg ?: "")
            }
        }).interfaceName("/v3/api/room/invite")
            .httpMethodEnum(HttpMethodEnum.POST)
            .param("roomId", roomId)
            .param("inviteMsg", text)
            .isShowToast(false)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
            .buildOwn().enqueue()
    }
}
