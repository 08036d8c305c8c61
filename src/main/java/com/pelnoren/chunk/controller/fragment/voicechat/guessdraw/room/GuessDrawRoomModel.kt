/*
 * Fetches the guess-draw room list with a GET to /v3/api/room/list filtered by play mode, parses
 * the JSON into VoiceChatCardEntity objects and reports the outcome to the callback registered
 * through setCallback. The offset passed in is handed back unchanged with the result, so the
 * receiver can tell a first page from a later one.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.guessdraw.room

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.fragment.voicechat.guessdraw.room.GuessDrawRoomContract.IModel
import com.pelnoren.chunk.controller.fragment.voicechat.guessdraw.room.GuessDrawRoomContract.IModel.IModelCallback
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class GuessDrawRoomModel : IModel{

    /**
     * Null until setCallback runs; a result that arrives earlier is dropped by the safe calls.
     */
    private var callback : IModelCallback? = null

    override fun provideGuessDrawRoomList(context: Context, offset: Int) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<List<VoiceChatCardEntity>>() {
            // Written by onParseData and read by onRequestSuccess on this same callback object; it
            // stays false unless a parsed response sets it.
            var showFamilyTag = false

            override fun onRequestSuccess(roomList: List<VoiceChatCardEntity>) {
                callback?.onReceivedGuessDrawRoomListSuccess(roomList, offset, showFamilyTag)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback?.onReceivedGuessDrawRoomListFailed(errMsg, errno)
            }

            override fun onParseData(jsonObject: JSONObject?): List<VoiceChatCardEntity>? {
                if (jsonObject == null){
                    return null
                }
                // Only an exact 1 counts; a missing key reads as 0 and gives false.
                showFamilyTag = jsonObject.optInt("showFamilyTag") == 1
                // A missing or non-array rooms field yields null. Each element becomes one entity
                // in response order, and an element that isn't an object arrives as null.
                return jsonObject.optJSONArray("rooms")?.let {
                    var mList = ArrayList<VoiceChatCardEntity>(it.length())
                    for (i in 0 until it.length()){
                        val cEntity = VoiceChatCardEntity(it.optJSONObject(i))
                        mList.add(cEntity)
                    }
                    mList
                }
            }
        }, ) .interfaceName("/v3/api/room/list").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(
            HttpRequestLoadingEnum.HTTP_LOADING_NONE
        ).param(
            "playMode",
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw.type
        ).buildOwn().enqueue()
    }

    override fun setCallback(callback: IModelCallback) {
        this.callback = callback
    }
}
