/*
 * Sends the two network requests of the recommended-friends screen and reports their results to
 * one stored callback. requestRecommendData fetches the recommendation list and also writes the
 * user's fan, follow and interest values into BaseUserConfig. requestAddAttentionData posts a
 * follow and sends IM messages about it before reporting. Both requests are queued through
 * OwnRequest with HTTP_LOADING_NONE. If no callback has been set, results are dropped.
 */
package com.pelnoren.chunk.controller.activity.users.social.recommendfriend

import android.app.Activity
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager
import com.pelnoren.chunk.model.home.FriendRecommendInfo
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class RecommendFriendModel : RecommendFriendConsole.IModel {

    @JvmField
    var callback:RecommendFriendConsole.IModel.RecommendFriendCallback? = null
    override fun requestRecommendData(activity: Activity) {
        OwnRequest.OwnRequestBuilder(activity, object : OwnRequest.OwnRequestCallback<ArrayList<FriendRecommendInfo>>() {
            protected override fun onParseData(jsonObject: JSONObject?): ArrayList<FriendRecommendInfo>? {
                // A null body gives null instead of a list.
                if (jsonObject == null) { return null }
                val friendRecommendInfos = ArrayList<FriendRecommendInfo>()
                // optInt reads a missing key as 0, so an absent count overwrites the stored value
                // with 0.
                var config = BaseUserConfig.ins()
                config?.setFansNum(jsonObject.optInt("fansNum"))
                config?.setFollowNum(jsonObject.optInt("followNum"))
                config?.setHasInterests(jsonObject.optInt("hasInterests"))
                val users = jsonObject.optJSONArray("users")
                // A missing users array still gives an empty list rather than null. With a size of
                // 0, the range 0..-1 is empty and the loop does not run.
                if (users != null) {
                    val size = users.length()
                    for (i in 0..size - 1) {
                        friendRecommendInfos.add(FriendRecommendInfo(users.optJSONObject(i)))
                    }
                }
                return friendRecommendInfos
            }

            protected override fun onRequestSuccess(info: ArrayList<FriendRecommendInfo>) {
                callback?.requestRecommendDataSuccess(info)
            }

            protected override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback?.requestRecommendDataFailed(errno , errMsg)
            }
        }).interfaceName("/api/recommend/user")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn().enqueue()
    }

    override fun requestAddAttentionData(user: BaseUserEntity, followSource : String , recommendFollowReasonType: String , activity: Activity) {
        val builder = OwnRequest.OwnRequestBuilder(activity, object : OwnRequest.JsonCallback() {
            override fun onRequestSuccess(o: JSONObject) {
                val fromJson = FollowResponseOfPostEntity(o)
                // The IM sync message carries the new relationship, and the follow message carries
                // the whole response. Both are sent before the callback is told.
                IMManagerParty.instance().sendMessageOfSyncPrivateFriend(user, fromJson.relationShip)
                        .sendMessageOfFollowV2(user, fromJson)
                callback?.requestAddAttentionSuccess(fromJson, user)
            }

            override fun onRequestFailed(errno: Int, errStr: String?) {
                callback?.requestAddAttentionFailed(errno , errStr)
            }
        }).interfaceName("/api/user/follows").httpMethodEnum(HttpMethodEnum.POST).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("targetUserId", user.userId.toString())
        // Example: with followSource "" and reasonType "2", only targetUserId and reasonType are
        // sent, plus playMode below when it applies.
        if (followSource.isNotEmpty()){ builder.param("source", followSource) }
        if (recommendFollowReasonType.isNotEmpty()){ builder.param("reasonType", recommendFollowReasonType) }
        // playMode is added only when a voice chat room instance exists and reports a play mode;
        // otherwise the request is sent without it.
        var roomPlayModeEnum = VoiceChatRoomManager.currentNullableInstance()?.provideConsole()?.room()?.provideRoomPlayMode()
        if (roomPlayModeEnum != null) { builder.param("playMode", roomPlayModeEnum.type) }
        builder.buildOwn().enqueue()
    }

    override fun setCallback(callback: RecommendFriendConsole.IModel.RecommendFriendCallback) {
        this.callback = callback
    }


}
