/*
 * Fetches the game room list, the family room list and the want-play summary, each through an
 * asynchronous OwnRequest GET with no loading indicator, and parses the JSON reply into entities.
 * Room and family results both go to the single RoomGuessCallback stored by setCallback, so that
 * must be called before either request if its result is to reach anyone. Want-play results go only
 * to the callback given with that call. Because the stored callback is shared, several room or
 * family requests in flight all report to the same receiver, in whatever order they finish.
 */
package com.pelnoren.chunk.controller.fragment.homepage.voicechat.game

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.fragment.homepage.voicechat.game.VoiceRoomHomeGameContract.IModel.IWantPlaySyncCallback
import com.pelnoren.chunk.controller.fragment.homepage.voicechat.game.VoiceRoomHomeGameContract.IModel.RoomGuessCallback
import com.pelnoren.chunk.model.guess.VoiceChatRoomConfigEntity
import com.pelnoren.chunk.model.guess.VoiceRoomResultEntity
import com.pelnoren.chunk.model.wantplay.RoomListWantPlayInfo
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

//游戏房间首页的数据请求
open class VoiceRoomHomeGameModel : VoiceRoomHomeGameContract.IModel {

    /**
     * Protected so subclasses can report through the same receiver. It is null until setCallback
     * runs, and every call on it uses ?., so a reply that comes back earlier is dropped rather
     * than throwing.
     */
    protected var mCallback: RoomGuessCallback? = null

    private var mVoiceChatRoomConfig: VoiceChatRoomConfigEntity? = null

    override fun setCallback(mCallback: RoomGuessCallback) {
        this.mCallback = mCallback
    }

    /**
     * Sends no parameters, and its success and failure go to the non-family methods of the stored
     * callback.
     */
    override fun requestRoom(mContext: Context) {
        OwnRequest.OwnRequestBuilder(mContext, object : OwnRequest.OwnRequestCallback<VoiceRoomResultEntity>() {
            override fun onRequestSuccess(resultPair: VoiceRoomResultEntity) {
                mCallback?.onRequestSuccess(resultPair)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallback?.onRequestFailed(errno, errMsg)
            }

            // A missing body yields null here. Otherwise the whole object is handed to the
            // VoiceRoomResultEntity constructor to parse.
            override  fun onParseData(jsonObject: JSONObject?): VoiceRoomResultEntity? {
                return if (jsonObject == null) {
                    null
                } else VoiceRoomResultEntity(jsonObject)
            }
        })
                .interfaceName("/v3/api/gameplay/rooms")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue()
    }

    /**
     * Builds the same entity type as requestRoom but reports through the family methods of the
     * stored callback, and adds the query parameter page=gameplay.
     */
    override fun requestFamily(mContext: Context) {
        OwnRequest.OwnRequestBuilder(mContext, object : OwnRequest.OwnRequestCallback<VoiceRoomResultEntity>() {
            override  fun onRequestSuccess(resultPair: VoiceRoomResultEntity) {
                mCallback?.onRequestFamilySuccess(resultPair)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallback?.onRequestFamilyFailed(errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): VoiceRoomResultEntity? {
                return if (jsonObject == null) {
                    null
                } else VoiceRoomResultEntity(jsonObject)
            }
        })
                .interfaceName("/v3/api/family/rooms")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("page", "gameplay")
                .buildOwn()
                .enqueue()
    }

    /**
     * The callback is used only inside this request and is never kept on the model.
     */
    override fun syncWantPlayInfo(context: Context, callback: IWantPlaySyncCallback) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<List<RoomListWantPlayInfo>>() {
            override fun onRequestSuccess(wantList: List<RoomListWantPlayInfo>) {
                callback.onRequestSuccess(wantList)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback.onRequestFail(errno, errMsg)
            }

            // Reads the "stat" array and builds one entry per element, so a stat array of 3
            // objects gives a 3-item list.
            override fun onParseData(jsonObject: JSONObject?): List<RoomListWantPlayInfo>? {
                // Only a null body gives null. A body without a "stat" array falls through and
                // returns an empty list, which then reaches onRequestSuccess as an empty summary.
                if (jsonObject == null) return null
                val list: MutableList<RoomListWantPlayInfo> = ArrayList()
                val array = jsonObject.optJSONArray("stat")
                if (array != null) {
                    val length = array.length()
                    if (length > 0) {
                        for (i in 0 until length) {
                            list.add(RoomListWantPlayInfo(array.optJSONObject(i)))
                        }
                    }
                }
                return list
            }
        })
                .interfaceName("/v3/api/wantplay/summary")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue()
    }
}
