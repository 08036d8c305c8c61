/*
 * Implements the mood-share model on OwnRequest: each method builds one request, enqueues it, and
 * reports back through a single listener field. The two list requests parse a "feeds" array into
 * BaseMoodInfo items and return the request's offset with each result. The invite request reports
 * success or failure, while sharing uses IgnoreCallback, so its outcome never reaches the
 * listener. All listener calls use ?., so results that arrive before setRequestListener has run
 * are dropped silently.
 */
package com.pelnoren.chunk.controller.activity.mood.share

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONArray
import org.json.JSONObject

class MoodShareMode : MoodShareContract.IMode {

    /**
     * Only one listener is held; each call to setRequestListener replaces the previous one.
     */
    private var requestListener: MoodShareContract.IMode.IRequestMoodListListener? = null

    override fun setRequestListener(listener: MoodShareContract.IMode.IRequestMoodListListener) {
        this.requestListener = listener
    }

    override fun requestChorusList(
        context: Context,
        userId: String,
        family: AbsChatGroupEntity?,
        offset: Long,
        loading: Boolean
    ) {
        // Both callbacks capture the offset argument, so the listener receives the offset this
        // request was made with, not a value taken from the response.
        val builder = OwnRequest.OwnRequestBuilder(context, object :OwnRequest.OwnRequestCallback<List<BaseMoodInfo>>() {
            override fun onRequestSuccess(t: List<BaseMoodInfo>) {
                requestListener?.onChorusListSuccess(t, offset)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                requestListener?.onChorusListFailed(errno, errMsg, offset)
            }

            // A null response body gives null. A missing or non-array "feeds" gives an empty list.
            // Otherwise each element is read with optJSONObject and wrapped, so a "feeds" array of
            // 3 objects yields 3 items in the same order.
            override fun onParseData(jsonObject: JSONObject?): List<BaseMoodInfo>? {
                jsonObject?.let {
                    val moodList = arrayListOf<BaseMoodInfo>()
                    val arr = it.optJSONArray("feeds") ?: return ArrayList(0)
                    val len = arr.length()
                    for (index in 0 until len) {
                        val item = BaseMoodInfo(arr.optJSONObject(index))
                        moodList.add(item)
                    }
                    return moodList
                }
                return null
            }
        }).
        interfaceName("/v2/api/user/chorus").
        httpMethodEnum(HttpMethodEnum.GET).
        httpRequestLoadingEnum(if(loading) HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT else HttpRequestLoadingEnum.HTTP_LOADING_NONE).
        param("scene", "share").
        param("offsetTime", offset.toString())
        // Exactly one scope is sent: shareGroupId when a group is given, otherwise userId. Unlike
        // the other list, offsetTime is always sent here, so offset 0 goes out as "0".
        if (family != null) {
            builder.param("shareGroupId", family.groupId)
        } else {
            builder.param("userId", userId)
        }
        // The request runs asynchronously. The loading flag chose between default loading UI
        // (true) and none (false), and "scene" is fixed to "share".
        builder.buildOwn().enqueue()
    }

    /**
     * 获取消息
     */
    override fun requestOtherMoodList(
        context: Context,
        answerUserId: String,
        family: AbsChatGroupEntity?,
        offset: Long,
        loading: Boolean
    ) {
        val builder = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<List<BaseMoodInfo>>() {
            override fun onRequestSuccess(t: List<BaseMoodInfo>) {
                requestListener?.onOtherMoodSuccess(t, offset)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                requestListener?.onOtherMoodFailed(errno, errMsg, offset)
            }

            override fun onParseData(jsonObject: JSONObject?): List<BaseMoodInfo>? {
                jsonObject?.let {
                    // Parses the same way as the chorus list, but pre-sizes the result list to the
                    // array length.
                    val arr: JSONArray = it.optJSONArray("feeds") ?: return ArrayList(0)
                    val len = arr.length()
                    val moodList = ArrayList<BaseMoodInfo>(len)
                    for (index in 0 until len) {
                        val item = BaseMoodInfo(arr.optJSONObject(index))
                        moodList.add(item)
                    }
                    return moodList
                }
                return null
            }
        }).
            interfaceName("/v2/api/chat/user/feeds").
            httpMethodEnum(HttpMethodEnum.GET).
            httpRequestLoadingEnum(if(loading) HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT else HttpRequestLoadingEnum.HTTP_LOADING_NONE)
        // The group, when given, replaces chatUserId, so the two are never sent together.
        if (family != null) {
            builder.param("shareGroupId", family.groupId)
        } else {
            builder.param("chatUserId", answerUserId)
        }
        // An offset of 0 or below leaves offsetTime out entirely; for example, 0 requests the
        // first page with no time parameter.
        if (offset > 0) {
            builder.param("offsetTime", offset.toString())
        }
        builder.buildOwn().enqueue()
    }

    override fun requestChorusInvite(
        context: Context,
        feedId: String,
        inviteUserIds: String,
        moodInfo: BaseMoodInfo
    ) {
        // Sent as a POST with no loading UI and toasts turned off. On success the listener gets
        // back the moodInfo passed in, not anything from the response.
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.SimpleCallback(){
            override fun onRequestSuccess(t: Any) {
                requestListener?.onChorusInviteSuccess(moodInfo)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                requestListener?.onChorusInviteFailed(errno, errMsg)
            }
        }).interfaceName("/v2/api/feeds/chorus/invite").
        httpMethodEnum(HttpMethodEnum.POST).
        httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).
        param("feedId", feedId).
        param("inviteUserIds", inviteUserIds).
        isShowToast(false).
        buildOwn().
        enqueue()
    }

    /**
     * A fire-and-forget GET that shares the mood's feedId with shareTo fixed to "partyFriend".
     * Neither the listener nor the user hears of success or failure.
     */
    override fun shareMood(context: Context, moodInfo: BaseMoodInfo) {
        OwnRequest.OwnRequestBuilder(context, OwnRequest.IgnoreCallback()).interfaceName("/v2/api/feed/share").
        httpMethodEnum(HttpMethodEnum.GET).
        httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).
        param("feedId", moodInfo.feedId).
        param("shareTo", "partyFriend").
        isShowToast(false).
        buildOwn().
        enqueue()
    }

}
