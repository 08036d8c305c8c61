/*
 * Fetches one page of group members with a GET request and passes the parsed result, or the error,
 * to a single registered callback. The caller's offset decides whether the success counts as a
 * first page or a load-more. Calls made before setGroupMemberListCallback still run, but their
 * results are dropped.
 */
package com.pelnoren.chunk.controller.activity.chat.group.info.member

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.family.GroupMemberListEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class ChatGroupMemberListModel : ChatGroupMemberListContract.IModel {
    /**
     * Holds at most one callback. Setting it again replaces the earlier one.
     */
    private var callback: ChatGroupMemberListContract.IModel.IGroupMemberListCallback? = null

    override fun setGroupMemberListCallback(callback: ChatGroupMemberListContract.IModel.IGroupMemberListCallback) {
        this.callback = callback
    }

    override fun requestGroupMemberList(context: Context?, groupId: String?, offset: Int) {
        // A null context or group id fails at once with code -1 and a fixed message, without
        // sending a request. The view then shows it like any other failure.
        if (context == null || groupId == null) {
            callback?.onGroupMemberListFailed(-1, "参数错误")
            return
        }
        // The request sends groupId and offset as string parameters and shows no loading
        // indicator. The screen's own state frame stands in for it.
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<GroupMemberListEntity>() {
            override fun onRequestSuccess(t: GroupMemberListEntity) {
                // any offset past the first page counts as loading more
                callback?.onGroupMemberListSuccess(t, offset > 0)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback?.onGroupMemberListFailed(errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): GroupMemberListEntity {
                // Parsing is left to the GroupMemberListEntity constructor, which also receives a
                // null JSON object.
                return GroupMemberListEntity(jsonObject)
            }
        })
                .interfaceName("/v2/api/group/chat/members")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("groupId", groupId)
                .param("offset", offset.toString())
                .buildOwn()
                .enqueue()
    }
}
