/*
 * Fetches the guess-word room list with one GET request and relays the outcome to whichever
 * listener is registered when the response arrives. The request callback parses the JSON into a
 * VoiceRoomGuessWordResultEntity, then passes on either that entity or the error code and message.
 * With no listener registered, the outcome is dropped.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessword.preview

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.model.guess.VoiceRoomGuessWordResultEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class VoiceRoomGameGuessWordModel : VoiceRoomGameGuessWordContract.IModel {

    /**
     * Read when the response arrives, not when the request starts, so replacing it mid-request
     * redirects the result.
     */
    private var roomListener: VoiceRoomGameGuessWordContract.IModel.IRequestRoomListener? = null

    /**
     * The request filters by the Guess play mode type and asks for no built-in loading UI, so any
     * loading cue comes from the view.
     */
    override fun requestRoom(context: Context) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<VoiceRoomGuessWordResultEntity>() {

            override fun onRequestSuccess(resultPair: VoiceRoomGuessWordResultEntity) {
                roomListener?.onRequestSuccess(resultPair)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                roomListener?.onRequestFailed(errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): VoiceRoomGuessWordResultEntity {
                return VoiceRoomGuessWordResultEntity(jsonObject)
            }

        }).interfaceName("/v3/api/room/list")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("playMode", VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess.type)
                .buildOwn().enqueue()
    }

    override fun setRequestRoomListener(listener: VoiceRoomGameGuessWordContract.IModel.IRequestRoomListener?) {
        roomListener = listener
    }
}
