/*
 * Fetches three lists for the voice room home screen, each as a GET request built with
 * OwnRequest.OwnRequestBuilder and enqueued with no loading indicator. requestRoom and
 * requestFamily both report to the stored mCallback and attach a tag type, hot or family, so one
 * receiver can tell which request answered. syncWantPlayInfo reports to the callback passed in
 * with the call instead. setCallback has to run before the room or family responses arrive, or
 * those results are dropped.
 */
package com.pelnoren.chunk.controller.fragment.homepage.voicechat

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.guess.VoiceChatRoomConfigEntity
import com.pelnoren.chunk.model.guess.VoiceRoomResultEntity
import com.pelnoren.chunk.model.guess.VoiceRoomTagsEntity
import com.pelnoren.chunk.model.wantplay.RoomListWantPlayInfo
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

open class VoiceRoomHomeModel : VoiceRoomHomeContract.IModel {
    /**
     * Shared by requestRoom and requestFamily; while null, their success and failure results are
     * ignored.
     */
    protected var mCallback: VoiceRoomHomeContract.IModel.RoomGuessCallback? = null
    private var mVoiceChatRoomConfig: VoiceChatRoomConfigEntity? = null

    override fun setCallback(mCallback: VoiceRoomHomeContract.IModel.RoomGuessCallback?) {
        this.mCallback = mCallback;
    }

    /**
     * Loads the hot room list; both outcomes are tagged TAG_TYPE_HOT.
     */
    override fun requestRoom(mContext: Context?) {
        OwnRequest.OwnRequestBuilder(mContext, object : OwnRequest.OwnRequestCallback<VoiceRoomResultEntity>() {
            override fun onRequestSuccess(entity: VoiceRoomResultEntity) {
                if (mCallback != null) {
                    // The first argument is null here; the entity and the tag type carry the
                    // result.
                    mCallback!!.onRequestSuccess(null, entity, VoiceRoomTagsEntity.TAG_TYPE_HOT)
                }
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                if (mCallback != null) {
                    mCallback!!.onRequestFailed(errno, errMsg, VoiceRoomTagsEntity.TAG_TYPE_HOT)
                }
            }

            override fun onParseData(jsonObject: JSONObject?): VoiceRoomResultEntity {
                return VoiceRoomResultEntity(jsonObject)
            }
        }).interfaceName("/v3/api/gameplay/rooms")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn().enqueue()
    }

    /**
     * Loads the family room list; it goes to the same mCallback as requestRoom but is tagged
     * TAG_TYPE_FAMILY.
     */
    override fun requestFamily(mContext: Context?) {
        OwnRequest.OwnRequestBuilder(mContext, object : OwnRequest.OwnRequestCallback<VoiceRoomResultEntity>() {
            override fun onRequestSuccess(entity: VoiceRoomResultEntity) {
                if (mCallback != null) {
                    mCallback!!.onRequestSuccess(null, entity, VoiceRoomTagsEntity.TAG_TYPE_FAMILY)
                }
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                if (mCallback != null) {
                    mCallback!!.onRequestFailed(errno, errMsg, VoiceRoomTagsEntity.TAG_TYPE_FAMILY)
                }
            }

            // A null JSON object yields a null entity, not an entity built from null.
            override fun onParseData(jsonObject: JSONObject?): VoiceRoomResultEntity? {
                if (jsonObject == null) {
                    return null;
                }
                return VoiceRoomResultEntity(jsonObject)
            }
        }).interfaceName("/v3/api/family/rooms")
                .httpMethodEnum(HttpMethodEnum.GET)
                .param("page", "gameplay")
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn().enqueue()
    }

    /**
     * Does not use mCallback, so it works without setCallback; the non-null callback parameter
     * means no null check is needed.
     */
    override fun syncWantPlayInfo(context: Context?, callback: VoiceRoomHomeContract.IModel.IWantPlaySyncCallback) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<List<RoomListWantPlayInfo>>() {
            override fun onRequestSuccess(wantList: List<RoomListWantPlayInfo>) {
                callback.onRequestSuccess(wantList);
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback.onRequestFail(errno, errMsg)
            }

            // Null data gives null; a missing or empty "stat" array gives an empty list.
            override fun onParseData(data: JSONObject?): List<RoomListWantPlayInfo>? {
                if (data == null) {
                    return null;
                }
                val list = ArrayList<RoomListWantPlayInfo>()
                val stat = data.optJSONArray("stat");
                if (stat != null) {
                    val len = stat.length();
                    if (len > 0) {
                        // The range is inclusive, so with len 3 the loop reads indexes 0, 1 and 2
                        // and keeps the array order.
                        for (i in 0..(len - 1)) {
                            list.add(RoomListWantPlayInfo(stat.optJSONObject(i)))
                        }
                    }
                }

                return list;
            }
        }).interfaceName("/v3/api/wantplay/summary")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn().enqueue()
    }
}
