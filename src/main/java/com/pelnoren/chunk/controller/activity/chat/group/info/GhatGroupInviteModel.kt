/*
 * Talks to the two group-invite endpoints. One POST checks a group by id and invite code and
 * returns the group, the caller's attributes and a member preview. The other POST joins the group.
 * Both send the invite code as "inviteId" and report only through the callbacks passed in.
 * onParseData packs the parsed JSON into a three-slot array, and onRequestSuccess unpacks that
 * array into typed objects, so the two must agree on the order of the slots.
 */
package com.pelnoren.chunk.controller.activity.chat.group.info

import android.content.Context
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity
import com.pelnoren.chunk.model.chat.group.ChatGroupPersonalAttrsEntity
import com.pelnoren.chunk.model.chat.group.ChatGroupPreviewMemberResponseEntity
import com.pelnoren.chunk.model.chat.group.ChatGroupWithPersonalAttrsResponseEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class GhatGroupInviteModel : ChatGroupInviteContract.IModel {

    override fun requestGroupInfoForInvite(
        context: Context,
        groupId: String,
        inviteCode: String,
        callback: ChatGroupInviteContract.IModel.IGroupInfoCallback
    ) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<Array<Any?>>() {
            // Returns the group, the attributes and the preview, in that order. Returns null when
            // the group or the attributes are missing, or when the preview fails
            // assertSelfNonNull.
            override fun onParseData(jsonObject: JSONObject): Array<Any?>? {
                // 解析群、群成员、群聊附加信息
                val responseEntity = ChatGroupWithPersonalAttrsResponseEntity(jsonObject)
                val chatGroup = responseEntity.chatGroup
                val attrs = responseEntity.personalAttrs
                if (chatGroup != null && attrs != null) {
                    val preview = ChatGroupPreviewMemberResponseEntity(jsonObject)
                    val records = if (preview.assertSelfNonNull()) {
                        arrayOf<Any?>(chatGroup, attrs, preview)
                    } else null
                    // 通知IM同步群聊属性
                    IMManagerParty.instance().extChat.callSyncChatGroupAttributes(
                        chatGroup,
                        attrs
                    )
                    // The attribute sync above runs whenever the group and the attributes parse,
                    // even when records is null because the preview failed its check.
                    return records
                }
                return null
            }

            override fun onRequestSuccess(response: Array<Any?>) {
                var handled = false
                // An array that is not of size 3, with these exact types in slots 0 to 2, goes to
                // onRequestFailed with errno -1 and an empty message. The caller then sees a
                // failure rather than nothing.
                if (response.size == 3) {
                    val chatGroup = response[0] as? AbsChatGroupEntity
                    val personalAttr = response[1] as? ChatGroupPersonalAttrsEntity
                    val groupMembers = response[2] as? ChatGroupPreviewMemberResponseEntity
                    if (chatGroup != null && personalAttr != null && groupMembers != null) {
                        callback.onGroupInfoSuccess(chatGroup, personalAttr, groupMembers)
                        handled = true
                    }
                }
                if (!handled) {
                    onRequestFailed(-1, "")
                }
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback.onGroupInfoFailed(errno, errMsg)
            }
        }).interfaceName("/v2/api/group/chat/join/check")
            .httpMethodEnum(HttpMethodEnum.POST)
            .filterErrorCode(460067, 460066)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .param("groupId", groupId)
            .param("inviteId", inviteCode)
            .buildOwn()
            .enqueue()
    }

    override fun requestJoinGroup(
        context: Context,
        groupId: String,
        inviteCode: String,
        callback: ChatGroupInviteContract.IModel.IJoinGroupCallback
    ) {
        // Joining uses the default loading mode, while the check request uses none. The success
        // payload is ignored.
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.SimpleCallback() {

            override fun onRequestSuccess(o: Any) {
                callback.onJoinGroupSuccess()
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback.onJoinGroupFailed(errno, errMsg)
            }
        }).interfaceName("/v2/api/group/chat/join")
            .httpMethodEnum(HttpMethodEnum.POST)
            .param("groupId", groupId)
            .param("inviteId", inviteCode)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
            .buildOwn()
            .enqueue()
    }
}
