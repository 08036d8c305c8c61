/*
 * Wraps the singer-duel HTTP endpoints: listing and choosing a style, starting a match, sending,
 * cancelling, accepting and refusing invites, and checking which room the user is in. Each public
 * method builds an OwnRequest with an interface path, HTTP method and loading mode, adds
 * parameters only when they are present, and enqueues it. The anonymous callback hands the parsed
 * result or error code to a listener interface declared at the bottom of the class. The class
 * holds no fields, so its calls share no state and need no particular order. Inviting a positive
 * user id first runs two blacklist checks through IMManagerParty, and either check can show a
 * dialog instead of sending the request.
 */
package com.pelnoren.chunk.controller.activity.voicechat.singerduel.match

import android.app.Activity
import android.content.Context
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.voicechat.CheckMyRoomStateEntity
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelStyleEntity
import com.pelnoren.chunk.model.voicechat.singerduel.match.SingerDuelMatchResultEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import com.pelnoren.party.R
import org.json.JSONObject

/**
 * Stateless request helper; every call creates its own builder and callback, so instances can be
 * reused or recreated freely.
 */
class SingerDuelMatchRequest {
    /**
     * 唱神对唱曲风列表
     */
    fun requestSingerDuelStyles(context: Context?, listener: ISingerDuelStylesListener?) {
        // A null context drops the request without calling the listener, so neither success nor
        // failure is reported.
        if (context == null) {
            return
        }
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<MutableList<SingerDuelStyleEntity>>() {
            override fun onRequestSuccess(data: MutableList<SingerDuelStyleEntity>) {
                listener?.onSingerDuelStylesSuccess(data)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                listener?.onSingerDuelStylesFailed()
            }

            // Builds the list from the "styles" array. A null jsonObject yields an empty list
            // rather than null, so the success callback still fires, with no entries.
            override fun onParseData(jsonObject: JSONObject?): MutableList<SingerDuelStyleEntity>? {
                var list = ArrayList<SingerDuelStyleEntity>()
                if (jsonObject != null) {
                    val jsonArray = jsonObject.getJSONArray("styles")
                    for (i in 0 until jsonArray.length()) {
                        val entity = SingerDuelStyleEntity(jsonArray.getJSONObject(i))
                        list.add(entity)
                    }
                }
                return list
            }
        }).interfaceName("/v3/api/singerduel/styles")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue()
    }

    /**
     * 替换当前曲风
     */
    fun requestSingerDuelChooseStyle(context: Context?, roomId: String?, styleId: Int?, listener: ISingerDuelChooseStyleListener?) {
        if (context == null) {
            return
        }
        // A null styleId also returns silently. After this check styleId is smart-cast to Int, and
        // the success callback echoes this requested id rather than anything read from the
        // response.
        styleId ?: return
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.SimpleCallback() {
            override fun onRequestSuccess(obj: Any) {
                listener?.onSingerDuelChooseStyleSuccess(styleId)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                listener?.onSingerDuelChooseStyleFailed(errno)
            }
        }).interfaceName("/v3/api/singerduel/style")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("styleId", styleId.toString())
                .buildOwn()
                .enqueue()
    }

    /**
     * 发起对唱匹配
     */
    fun requestSingerDuelMatch(context: Context?, matchMode: String?, styleId: String?, inviteId: String?, teammateUserId: Int, listener: ISingerDuelMatchListener?) {
        if (context == null) {
            return
        }
        // Both matchMode and styleId are required; if either is null or empty the match is not
        // sent and the listener gets no callback.
        if (matchMode.isNullOrEmpty() || styleId.isNullOrEmpty()) {
            return
        }
        // The builder is kept in a variable so optional parameters can be appended after the fixed
        // chain and before buildOwn.
        val builder = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<SingerDuelMatchResultEntity>() {
            override fun onParseData(jsonObject: JSONObject?): SingerDuelMatchResultEntity? {
                return SingerDuelMatchResultEntity(jsonObject)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                listener?.onSingerDuelMatchFailed(errno)
            }

            override fun onRequestSuccess(data: SingerDuelMatchResultEntity) {
                listener?.onSingerDuelMatchSuccess(data)
            }
        }).interfaceName("/v3/api/singerduel/match")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("matchMode", matchMode)
                .param("styleId", styleId)
        // Only a positive id counts as a teammate: 0 or a negative value omits the parameter,
        // while 12345 sends teammateUserId="12345".
        if (teammateUserId > 0) {
            builder.param("teammateUserId", teammateUserId.toString())
        }
        // inviteId is optional here and is sent only when it is non-null and non-empty.
        if (!inviteId.isNullOrEmpty()) {
            builder.param("inviteId", inviteId)
        }
        builder.buildOwn().enqueue()
    }

    /**
     * 邀请好友匹配
     */
    fun requestSingerDuelInvite(context: Context?, userId: Int, inviteId: String?, listener: ISingerDuelInviteOrCancelListener?) {
        if (context == null) {
            return
        }
        // A positive userId goes through the blacklist checks. Zero or a negative value skips them
        // and sends the invite at once.
        if (userId > 0) {
            val imManagerParty = IMManagerParty.instance()
            // The check answers asynchronously. If isInBlackList is true, the block hint is shown.
            // Otherwise extChat.isInBlacklist is consulted, and only when both report false is the
            // invite sent. Both dialog branches cast context to Activity, so this path needs an
            // Activity context.
            imManagerParty.isInBlackList(userId.toString(), object : IMManagerParty.IBlackListListener {
                override fun isInBlackList(isInBlackList: Boolean) {
                    if (!isInBlackList) {
                        if (imManagerParty.extChat.isInBlacklist(userId)) {
                            // The confirm action is empty and the listener is not notified, so
                            // when the invite is blocked the caller learns nothing through its
                            // listener.
                            DialogHint.make(DialogConfig.Type.Cancelable, 4, context as Activity, R.string.singer_duel_invite_blacklist_hint, R.string.confirm, {
                            }).show()
                        } else {
                            requestSingerDuelInviteOrCancel(context, true, inviteId, listener)
                        }
                    } else {
                        DialogHint.make(DialogConfig.Type.Cancelable, 4, context as Activity, R.string.singer_duel_invite_block_hint, R.string.confirm, {
                        }).show()
                    }
                }

                // The blacklist listener interface requires these callbacks, but only
                // isInBlackList matters for an invite, so they are left empty.
                override fun isInDisturbList(isInDisturbList: Boolean) {
                }

                override fun addBlackListResult(friendStatus: Int) {
                }

                override fun removeBlackListResult(friendStatus: Int) {
                }
            })
        } else {
            requestSingerDuelInviteOrCancel(context, true, inviteId, listener)
        }
    }

    /**
     * 取消邀请好友匹配
     */
    fun requestSingerDuelInviteCancel(context: Context?, inviteId: String?, listener: ISingerDuelInviteOrCancelListener?) {
        requestSingerDuelInviteOrCancel(context, false, inviteId, listener)
    }

    /**
     * One request serves both invite and cancel on the same path: invite uses POST with no loading
     * indicator, cancel uses DELETE with the default indicator. isInvite is passed back so one
     * listener can tell the two outcomes apart.
     */
    private fun requestSingerDuelInviteOrCancel(context: Context?, isInvite: Boolean, inviteId: String?, listener: ISingerDuelInviteOrCancelListener?) {
        if (context == null) {
            return
        }
        val builder = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.SimpleCallback() {
            override fun onRequestSuccess(obj: Any) {
                listener?.onSingerDuelInviteOrCancelSuccess(isInvite, inviteId)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                listener?.onSingerDuelInviteOrCancelFailed(isInvite, errno, errMsg)
            }
        }).interfaceName("/v3/api/singerduel/invite")
                .httpMethodEnum(if (isInvite) HttpMethodEnum.POST else HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(if (isInvite) HttpRequestLoadingEnum.HTTP_LOADING_NONE else HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
        if (!inviteId.isNullOrEmpty()) {
            builder.param("inviteId", inviteId)
        }
        builder.buildOwn().enqueue()
    }

    /**
     * 接受或取消邀请
     */
    fun requestSingerDuelAccept(context: Context?, inviteId: String?, listener: ISingerDuelAcceptOrCancelListener?) {
        requestSingerDuelAcceptOrCancel(context, true, inviteId, 0, listener)
    }

    /**
     * Same as requestSingerDuelAccept except that the isCheck parameter is sent as 1 instead of 0.
     */
    fun requestSingerDuelAcceptForCheck(context: Context?, inviteId: String?, listener: ISingerDuelAcceptOrCancelListener?) {
        requestSingerDuelAcceptOrCancel(context, true, inviteId, 1, listener)
    }

    fun requestSingerDuelCancel(context: Context?, inviteId: String?, listener: ISingerDuelAcceptOrCancelListener?) {
        requestSingerDuelAcceptOrCancel(context, false, inviteId, 0, listener)
    }

    /**
     * Unlike the other methods, a null context or an empty inviteId is reported synchronously as a
     * failure with errno -1 and an empty message, not dropped silently.
     */
    private fun requestSingerDuelAcceptOrCancel(context: Context?, isAccept: Boolean, inviteId: String?, isCheck: Int, listener: ISingerDuelAcceptOrCancelListener?) {
        if (context == null || inviteId.isNullOrEmpty()) {
            listener?.onSingerDuelAcceptOrCancelFailed(isAccept, -1, "")
            return
        }
        val builder = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.SimpleCallback() {
            override fun onRequestSuccess(obj: Any) {
                listener?.onSingerDuelAcceptOrCancelSuccess(isAccept, inviteId)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                listener?.onSingerDuelAcceptOrCancelFailed(isAccept, errno, errMsg)
            }
        }).interfaceName("/v3/api/singerduel/invite/accept")
                .httpMethodEnum(if (isAccept) HttpMethodEnum.POST else HttpMethodEnum.DELETE)
                .filterErrorCode(443150)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)

        // inviteId is smart-cast to non-null by the guard above. isCheck is added only for accept
        // (POST), so a cancel (DELETE) sends inviteId alone.
        builder.param("inviteId", inviteId)
        if (isAccept) {
            builder.param("isCheck", isCheck.toString())
        }
        builder.buildOwn().enqueue()
    }

    /**
     * 拒绝邀请
     */
    fun requestSingerDuelRefuseInvite(context: Context?, inviteId: String?, listener: ISingerDuelInviteRefuseListener?) {
        if (context == null) {
            return
        }
        // Refusing needs no blacklist check. inviteId is optional in the request but is still
        // echoed to the success callback.
        val builder = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.SimpleCallback() {
            override fun onRequestSuccess(obj: Any) {
                listener?.onSingerDuelInviteRefuseSuccess(inviteId)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                listener?.onSingerDuelInviteRefuseFailed(errno, errMsg)
            }
        }).interfaceName("/v3/api/singerduel/invite/refuse")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
        if (!inviteId.isNullOrEmpty()) {
            builder.param("inviteId", inviteId)
        }
        builder.buildOwn().enqueue()
    }

    /**
     * 检查自己当前所在房间
     */
    fun requestSingerDuelCheckMyRoomState(context: Context?, listener: ISingerDuelCheckMyRoomStateListener?) {
        if (context == null) {
            return
        }
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.SimpleCallback() {
            // Success is delivered from inside onParseData with the entity built from the raw
            // JSON, and GENERIC_OBJECT is returned as the parse result because onRequestSuccess is
            // not overridden here.
            override fun onParseData(jsonObject: JSONObject?): Any? {
                listener?.onSingerDuelCheckMyRoomStateSuccess(CheckMyRoomStateEntity(jsonObject))
                return GENERIC_OBJECT
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                // Error 443010, which the inline comment marks as not in a room, goes to the
                // NoRoomSuccess callback as a normal outcome. This is the same code registered
                // with filterErrorCode below.
                if (errno == 443010) {//没进入房间
                    listener?.onSingerDuelCheckMyRoomStateNoRoomSuccess()
                } else {
                    listener?.onSingerDuelCheckMyRoomStateFailed(errno, errMsg)
                }
            }
        }).interfaceName("/v3/api/my/room")
                .httpMethodEnum(HttpMethodEnum.GET)
                .filterErrorCode(443010)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue()
    }

    /**
     * Callbacks for the style list. The failure callback carries no error code or message.
     */
    interface ISingerDuelStylesListener {
        fun onSingerDuelStylesSuccess(data: List<SingerDuelStyleEntity>?)
        fun onSingerDuelStylesFailed()
    }
    /**
     * styleId in the success callback is the id the caller requested.
     */
    interface ISingerDuelChooseStyleListener {
        fun onSingerDuelChooseStyleSuccess(styleId: Int)
        fun onSingerDuelChooseStyleFailed(errno: Int)
    }

    interface ISingerDuelMatchListener {
        fun onSingerDuelMatchSuccess(entity: SingerDuelMatchResultEntity)
        fun onSingerDuelMatchFailed(errno: Int)
    }

    /**
     * Shared by invite and cancel-invite, with isInvite telling which request finished.
     */
    interface ISingerDuelInviteOrCancelListener {
        fun onSingerDuelInviteOrCancelSuccess(isInvite: Boolean, inviteId: String?)
        fun onSingerDuelInviteOrCancelFailed(isInvite: Boolean, errno: Int, errMsg: String?)
    }

    interface ISingerDuelInviteRefuseListener {
        fun onSingerDuelInviteRefuseSuccess(inviteId: String?)
        fun onSingerDuelInviteRefuseFailed(errno: Int, errMsg: String?)
    }

    /**
     * Shared by accept, accept-for-check and cancel. isAccept is false only for the cancel
     * (DELETE) request.
     */
    interface ISingerDuelAcceptOrCancelListener {
        fun onSingerDuelAcceptOrCancelSuccess(isAccept: Boolean, inviteId: String?)
        fun onSingerDuelAcceptOrCancelFailed(isAccept: Boolean, errno: Int, errMsg: String?)
    }

    /**
     * Three outcomes: a room state was parsed, the server reported no room with 443010, or some
     * other error.
     */
    interface ISingerDuelCheckMyRoomStateListener {
        fun onSingerDuelCheckMyRoomStateSuccess(entity: CheckMyRoomStateEntity?)
        fun onSingerDuelCheckMyRoomStateNoRoomSuccess()
        fun onSingerDuelCheckMyRoomStateFailed(errno: Int, errMsg: String?)
    }
}
