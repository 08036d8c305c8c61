/*
 * Sends the share-and-invite screen's network requests and reports each outcome to the callback
 * set through setCallback. Each request method builds an OwnRequest with its endpoint, HTTP method
 * and params and enqueues it. Parse hooks turn the JSON into FriendsInfo lists, and the success
 * and failure hooks forward to mCallback. The friend list and friend search both hit
 * /api/chat/friends with offsetTime and pass the count back. The guess-invite list and its delete
 * share /v3/api/guess/invite/users over GET and DELETE. Sharing posts either a room share that
 * returns an open-app link (mode 0) or a singer-duel share followed by a duel invite and chat
 * message.
 */
package com.pelnoren.chunk.controller.activity.share.guess

import android.content.Context
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.voicechat.singerduel.match.SingerDuelMatchRequest
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.user.social.FriendsInfo
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class ShareInviteGuessFriendModel : ShareInviteGuessFriendContract.IModel {

    /**
     * Read only when a response arrives, so results go to whichever callback is set at that
     * moment, and they are dropped while it is null.
     */
    var mCallback: ShareInviteGuessFriendContract.IModel.ShareInviteGuessFriendCallback? = null

    /**
     * count is sent as the offsetTime string and handed back unchanged with the list in
     * onInviteGuessFriendSuccess(info, count).
     */
    override fun requestFriend(context: Context, count: Int) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<ArrayList<FriendsInfo>>() {
            // A null JSON object yields null. A missing or empty "friends" array yields an empty
            // list rather than null, and entries that are not objects are skipped: [obj, 5, obj]
            // gives two FriendsInfo.
            override fun onParseData(jsonObject: JSONObject?): ArrayList<FriendsInfo>? {
                if (jsonObject == null) return null
                val jsonArray = jsonObject.optJSONArray("friends")
                val list = ArrayList<FriendsInfo>()
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (i in 0 until jsonArray.length()) {
                        val itemObject = jsonArray.optJSONObject(i)
                        itemObject?.let {
                            list.add(FriendsInfo(itemObject))
                        }
                    }
                }
                return list
            }

            override fun onRequestSuccess(info: ArrayList<FriendsInfo>) {
                mCallback?.onInviteGuessFriendSuccess(info, count)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallback?.onInviteGuessFriendFailure(errno, errMsg)
            }
        }).interfaceName("/api/chat/friends").httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .param("offsetTime", "$count")
            .isShowToast(true).buildOwn().enqueue()
    }

    /**
     * Reads the "users" array instead of "friends" and reports through the success overload that
     * takes no count.
     */
    override fun requestGuessInvite(context: Context, type: String) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<ArrayList<FriendsInfo>>() {
            override fun onParseData(jsonObject: JSONObject?): ArrayList<FriendsInfo>? {
                if (jsonObject == null) return null
                val jsonArray = jsonObject.optJSONArray("users")
                val list = ArrayList<FriendsInfo>()
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (i in 0 until jsonArray.length()) {
                        val itemObject = jsonArray.optJSONObject(i)
                        itemObject?.let {
                            list.add(FriendsInfo(itemObject))
                        }
                    }
                }
                return list
            }

            override fun onRequestSuccess(info: ArrayList<FriendsInfo>) {
                mCallback?.onInviteGuessFriendSuccess(info)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallback?.onInviteGuessFriendFailure(errno, errMsg)
            }
        }).interfaceName("/v3/api/guess/invite/users").httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .param("type", type)
            .isShowToast(true).buildOwn().enqueue()

    }

    /**
     * The response body is ignored; on success only the userId that was sent is passed back, so
     * the caller can remove that row.
     */
    override fun requestDeleteGuessInvite(context: Context, userId: String, type: String) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.SimpleCallback() {
            override fun onRequestSuccess(info: Any) {
                mCallback?.onDeleteGuessInviteSuccess(userId)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallback?.onDeleteGuessInviteFailure(errno, errMsg)
            }
        }).interfaceName("/v3/api/guess/invite/users").httpMethodEnum(HttpMethodEnum.DELETE)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .param("userId", userId)
            .param("type", type)
            .isShowToast(true).buildOwn().enqueue()
    }

    /**
     *   搜索
     * */
    override fun requestGuessInviteSearch(context: Context, count: Int, searchName: String?, searchType: String) {
        // Same endpoint and parsing as requestFriend plus searchType. The builder is kept in a
        // variable so that searchName can be added only when it is neither null nor blank; for ""
        // or "  " the request carries only offsetTime and searchType.
        val builder1 = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<ArrayList<FriendsInfo>>() {
            override fun onParseData(jsonObject: JSONObject?): ArrayList<FriendsInfo>? {
                if (jsonObject == null) return null
                val jsonArray = jsonObject.optJSONArray("friends")
                val list = ArrayList<FriendsInfo>()
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (i in 0 until jsonArray.length()) {
                        val itemObject = jsonArray.optJSONObject(i)
                        itemObject?.let {
                            list.add(FriendsInfo(itemObject))
                        }
                    }
                }
                return list
            }

            override fun onRequestSuccess(info: ArrayList<FriendsInfo>) {
                mCallback?.onInviteGuessFriendSuccess(info, count)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallback?.onInviteGuessFriendFailure(errno, errMsg)

            }
        }).interfaceName("/api/chat/friends").httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .param("offsetTime", "$count")
            .param("searchType", searchType)
        if (!searchName.isNullOrBlank()) {
            builder1.param("searchName", searchName)
        }
        builder1.isShowToast(true).buildOwn().enqueue()


    }

    /**
     * mode 0 posts a room share and reports the returned openAppLink together with the user and
     * family. Any other mode posts the singer-duel share and then sends a duel invite to
     * mBaseUserEntity.
     */
    override fun requestPartyFriendsNetworkSendGuessShare(
        context: Context,
        roomId: String?,
        mBaseUserEntity: BaseUserEntity,
        family: AbsChatGroupEntity?,
        inviteId: String?,
        styleId: Int,
        mode: Int
    ) {
        if (0 == mode) {
            val builder1 = OwnRequest.OwnRequestBuilder(
                context,
                object : OwnRequest.OwnRequestCallback<String>() {
                    override fun onParseData(jsonObject: JSONObject?): String? {
                        if (jsonObject == null) return null
                        // The parsed value is the "openAppLink" field, which onRequestSuccess
                        // forwards along with the target user and group.
                        return jsonObject.optString("openAppLink")
                    }

                    override fun onRequestSuccess(openAppLink: String) {
                        mCallback?.onRequestPartyFriendsNetworkSendGuessShareSuccess(openAppLink, mBaseUserEntity, family)

                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                    }
                })
                .interfaceName("/v3/api/room/share")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)

            // shareTo depends on the group: groupType 1 gives "group", any other value such as 2
            // gives "vipGroup", and with no family it becomes "partyFriend" without any
            // shareGroupId.
            if (family != null) {
                builder1.param("shareGroupId", family.groupId)
                    .param("shareTo", if (family.groupType != 1) "vipGroup" else "group")
            } else {
                builder1.param("shareTo", "partyFriend")
            }
            // roomId is sent only when it is non-null.
            roomId?.let {
                builder1.param("roomId", roomId)
            }
            builder1.isShowToast(true).buildOwn().enqueue()
        } else {
            // This map is filled with the same share fields as mode 0 and its entries are added to
            // the builder below as params of the singer-duel share request.
            val map = HashMap<String, String>()
            if (family != null) {
                map.put("shareGroupId", family.groupId)
                map.put("shareTo", if (family.groupType != 1) "vipGroup" else "group")
            } else {
                map["shareTo"] = "partyFriend"
            }
            roomId?.let {
                map.put("roomId", roomId)
            }
            // IgnoreCallback means the outcome of this share post is never reported to mCallback.
            val builder = OwnRequest.OwnRequestBuilder(
                context,
                OwnRequest.IgnoreCallback()
            )
                .interfaceName("/v3/api/singerduel/match/share")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
            for ((key, value) in map) {
                builder.param(key, value)
            }
            builder.isShowToast(true).buildOwn().enqueue()

            // Runs right after the share request is enqueued, so the invite neither waits for nor
            // depends on the share's result.
            requestSingerDuelInvite(context, inviteId, styleId, mBaseUserEntity)
        }

    }


    /**
     * A null targetUser sends user id 0 to the invite request. On success, a chat invite message
     * goes to the target only when both the IM manager and targetUser are non-null. The success
     * callback then fires in every case with targetUser.
     */
    private fun requestSingerDuelInvite(
        context: Context,
        inviteId: String?,
        styleId: Int,
        targetUser: BaseUserEntity?
    ) {
        SingerDuelMatchRequest().requestSingerDuelInvite(
            context,
            targetUser?.userId ?: 0,
            inviteId,
            object : SingerDuelMatchRequest.ISingerDuelInviteOrCancelListener {
                override fun onSingerDuelInviteOrCancelSuccess(isInvite: Boolean, inviteId: String?) {
                    // If no IM manager instance exists, no chat message is sent, but the success
                    // callback below still runs.
                    val manager = IMManagerParty.instance()
                    if (manager != null) {
                        targetUser?.let {
                            // the invite expires one minute after the server time
                            val expireTime = TimeFormat.getServerTimeMillisByLocal() + 60 * 1000
                            manager.extChat.messageSender.sendSingerDuelInviteMessage(inviteId, styleId, expireTime, 0, it)
                        }

                    }
                    // Uses the one-argument success overload, unlike mode 0, which also passes the
                    // open-app link and the group.
                    mCallback?.onRequestPartyFriendsNetworkSendGuessShareSuccess(targetUser)
                }

                override fun onSingerDuelInviteOrCancelFailed(isInvite: Boolean, errno: Int, msg: String?) {
                }
            })
    }

    /**
     * Must be called before any request whose result the caller needs.
     */
    override fun setCallback(mCallback: ShareInviteGuessFriendContract.IModel.ShareInviteGuessFriendCallback) {
        this.mCallback = mCallback
    }
}
