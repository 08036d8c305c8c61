/*
 * Fetches the singer-duel room list over HTTP and hands the result to whatever callback the
 * presenter registered. A GET request goes to the room list endpoint with the singer-duel play
 * mode. The JSON is parsed into VoiceRoomGuessWordResultEntity and its room list is reported on
 * success; on failure the error number and message are passed on.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.singerduel.room

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.model.guess.VoiceRoomGuessWordResultEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class SingerDuelRoomModel : SingerDuelRoomContract.IModel {
    private var roomCallback: SingerDuelRoomContract.IModel.SingerDuelRoomCallback? = null

    override fun setCallback(callback: SingerDuelRoomContract.IModel.SingerDuelRoomCallback) {
        this.roomCallback = callback
    }

    override fun request(context: Context?, playMode: String) {
        // A null context returns at once, so no callback fires and the presenter's refreshing flag
        // stays set.
        if (context == null) return
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<VoiceRoomGuessWordResultEntity>() {
            override fun onRequestSuccess(entity: VoiceRoomGuessWordResultEntity) {
                // The room list may be null, and the presenter shows a null list as the empty
                // state.
                roomCallback?.onReceivedSingerDuelRoomSuccess(entity.getRoomList())
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                roomCallback?.onReceivedSingerDuelRoomFailed(errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): VoiceRoomGuessWordResultEntity {
                return VoiceRoomGuessWordResultEntity(jsonObject)
            }
        })
            .interfaceName("/v3/api/room/list")
            .httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .param("playMode", VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel.type)
            .buildOwn()
            .enqueue()
    }
}
