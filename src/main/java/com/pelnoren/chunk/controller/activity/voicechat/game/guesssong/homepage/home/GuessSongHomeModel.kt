/*
 * Implements the guess-song home model through the OwnRequest builder. Each request supplies a
 * callback that parses the JSON body in onParseData and then forwards success or failure to the
 * contract's callback. The home-data request is a GET with no loading indicator and an optional
 * source parameter. The quick-match request is a POST with the guess-song play mode, type "0" and
 * the given style ids, and it shows the default loading indicator.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.homepage.home

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.model.guess.home.GuessSongHomeInfo
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class GuessSongHomeModel : GuessSongHomeContract.IModel {
    override fun requestData(context: Context, source: String?, callback: GuessSongHomeContract.IModel.IGuessSongHomeCallback) {
        // Kept in a variable rather than chained to the end, so that the source parameter can be
        // added conditionally before buildOwn.
        val builder = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<GuessSongHomeInfo>() {
            override fun onRequestSuccess(info: GuessSongHomeInfo) {
                callback.onGuessSongHomeSuccess(info)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback.onGuessSongHomeFailed(errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): GuessSongHomeInfo {
                // The JSON object may be null here, and it is passed to GuessSongHomeInfo as is.
                return GuessSongHomeInfo(jsonObject)
            }
        })
                .interfaceName("/v3/api/songquiz/home")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
        // The source parameter is sent only when it is non-null; otherwise it is left off
        // entirely.
        if (source != null) {
            builder.param("source", source)
        }
        builder.buildOwn().enqueue()
    }

    override fun requestQuickMatch(context: Context, styleIds: String, callback: GuessSongHomeContract.IModel.IQuickMatchCallback) {
        // The server response is reduced to its roomId string. styleIds is passed through
        // unchanged as the styleIDs parameter, and error code 443157 is registered with
        // filterErrorCode.
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<String>() {
            override fun onRequestSuccess(roomId: String) {
                callback.onQuickMatchSuccess(roomId)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback.onQuickMatchFailed(errno, errMsg)
            }

            // org.json's optString yields an empty string when roomId is absent; null results only
            // when the whole object is null.
            override fun onParseData(jsonObject: JSONObject?): String? {
                return jsonObject?.optString("roomId")
            }
        })
                .interfaceName("/v3/api/quick/join/room")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("playMode", VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong.type)
                .param("type", "0")
                .param("styleIDs", styleIds)
                .filterErrorCode(443157)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue()
    }

    override fun requestStyle(context: Context, callback: GuessSongHomeContract.IModel.IGuessSongStyleCallback) {
    }
}
