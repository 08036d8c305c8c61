/*
 * Fetches one page of guess-song rooms over HTTP and reports the result through the contract
 * callback. The builder sets the endpoint, GET, no loading indicator, the play-mode filter and the
 * offset, then enqueues the request. onParseData turns the response JSON into the list that
 * onRequestSuccess later receives.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.homepage.room

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONArray
import org.json.JSONObject

//猜歌房间列表model（网络请求）
class GuessSongRoomModel : GuessSongRoomContract.IModel {

    /**
     * The offset is sent as the page's start and echoed back with the result so the caller can
     * tell a refresh (0) from a page append.
     */
    override fun requestRoomList(context: Context, offset: Int, callback: GuessSongRoomContract.IModel.IRoomListCallback) {
        // The anonymous callback captures offset, so the success path can pass the same value on
        // to the presenter.
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<List<VoiceChatCardEntity>>() {
            override fun onRequestSuccess(roomList: List<VoiceChatCardEntity>) {
                callback.onRoomListSuccess(roomList, offset)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback.onRoomListFailed(errno, errMsg)
            }

            // Returns null when the body is null or lacks a "rooms" array. Otherwise it builds one
            // entity per array element, so three elements give a list of three. optJSONObject
            // yields null for an element that is not an object, and that null is passed to the
            // entity constructor as is.
            override fun onParseData(jsonObject: JSONObject?): List<VoiceChatCardEntity>? {
                jsonObject ?: return null
                jsonObject.optJSONArray("rooms")?.let { jsonArray: JSONArray ->
                    return MutableList(jsonArray.length()){ index: Int ->
                        VoiceChatCardEntity(jsonArray.optJSONObject(index))
                    }
                }
                // Reached only when "rooms" is absent or not an array.
                return null
            }
        }).interfaceName("/v3/api/room/list")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("playMode", VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong.type)
                .param("offset", offset.toString())
                .buildOwn()
                .enqueue()
    }

}
