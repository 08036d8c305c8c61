/*
 * Loads the preview room list with a GET request to the rooms endpoint and hands the result to the
 * parent model's callback. Parsing builds a VoiceRoomResultEntity from the JSON and can add
 * want-play info to its room list. Success and failure both report the hot tag type. The play mode
 * is sent as a request parameter only when it is known.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.preview

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.fragment.homepage.voicechat.items.VoiceChatListModel
import com.pelnoren.chunk.model.guess.VoiceRoomResultEntity
import com.pelnoren.chunk.model.guess.VoiceRoomTagsEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class VoiceChatPreviewModel : VoiceChatListModel() {

    override fun requestRoom(context: Context, playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?, addWantPlay: Boolean) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<VoiceRoomResultEntity>() {
            override fun onParseData(jsonObject: JSONObject?): VoiceRoomResultEntity? {
                // A null body parses to null. When addWantPlay is true, want-play info for the
                // given mode is merged into the room list before the entity is returned.
                return if (jsonObject == null) {
                    null;
                } else {
                    var resultEntity = VoiceRoomResultEntity(jsonObject);
                    if (addWantPlay) {
                        resultEntity.addWantPlayInfoToRoomList(playMode);
                    }
                    resultEntity;
                }
            }

            override fun onRequestSuccess(resultPair: VoiceRoomResultEntity) {
                // The result is always tagged as hot. The play mode travels as a separate
                // argument.
                mCallback?.onRequestSuccess(resultPair, playMode, VoiceRoomTagsEntity.TAG_TYPE_HOT);
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallback?.onRequestFailed(errno, errMsg, VoiceRoomTagsEntity.TAG_TYPE_HOT)
            }
        }).interfaceName("/v3/api/rooms")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .apply {
                    // A null or Unknown mode sends no playMode parameter.
                    if (null != playMode && playMode != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Unknown) param("playMode", playMode.type);
                }
                .buildOwn().enqueue()
    }

}
