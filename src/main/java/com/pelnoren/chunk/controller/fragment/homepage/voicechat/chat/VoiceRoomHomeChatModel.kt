/*
 * Sends GET requests for the chat room list and the family room list through OwnRequest with no
 * loading indicator. Each JSON body is parsed into a VoiceRoomResultEntity. The result or error is
 * forwarded to the one callback set by setCallback. That callback must be set before a response
 * arrives, or the result is dropped silently.
 */
package com.pelnoren.chunk.controller.fragment.homepage.voicechat.chat

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.fragment.homepage.voicechat.chat.VoiceRoomHomeChatContract.IModel
import com.pelnoren.chunk.model.guess.VoiceChatRoomConfigEntity
import com.pelnoren.chunk.model.guess.VoiceRoomResultEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class VoiceRoomHomeChatModel: IModel {
    /**
     * Stays null until setCallback runs; every forward below uses a safe call, so results are
     * discarded while it is null.
     */
    private var mCallback: IModel.RoomGuessCallback? = null
    private var mVoiceChatRoomConfig: VoiceChatRoomConfigEntity? = null

    override fun setCallback(mCallback: IModel.RoomGuessCallback) {
        this.mCallback = mCallback
    }

    /**
     * Success and failure go to onRequestSuccess and onRequestFailed, which the presenter treats
     * as the hot room list with tabs.
     */
    override fun requestRoom(mContext: Context) {
        OwnRequest.OwnRequestBuilder(mContext, object : OwnRequest.OwnRequestCallback<VoiceRoomResultEntity>() {
            protected override fun onRequestSuccess(resultPair: VoiceRoomResultEntity) {
                mCallback?.onRequestSuccess(resultPair)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallback?.onRequestFailed(errno, errMsg)
            }

            // Passes dataJSON to the entity constructor unchecked, including when it is null.
            protected override fun onParseData(dataJSON: JSONObject?): VoiceRoomResultEntity {
                return VoiceRoomResultEntity(dataJSON)
            }
        }).interfaceName("/v3/api/chat/rooms")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue()
    }

    /**
     * Routes outcomes to the family-specific callbacks, so the presenter updates only the room
     * list and never the tabs from this request.
     */
    override fun requestFamily(mContext: Context) {
        OwnRequest.OwnRequestBuilder(mContext, object : OwnRequest.OwnRequestCallback<VoiceRoomResultEntity>() {
            protected override fun onRequestSuccess(resultPair: VoiceRoomResultEntity) {
                mCallback?.onRequestFamilySuccess(resultPair)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallback?.onRequestFamilyFailed(errno, errMsg)
            }

            protected override fun onParseData(dataJSON: JSONObject?): VoiceRoomResultEntity? {
                // A null body yields a null entity here instead of one built from null.
                if (dataJSON == null) {
                    return null
                }
                return VoiceRoomResultEntity(dataJSON)
            }
        }).interfaceName("/v3/api/family/rooms")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("page", "chat")
                .buildOwn()
                .enqueue()
    }
}
