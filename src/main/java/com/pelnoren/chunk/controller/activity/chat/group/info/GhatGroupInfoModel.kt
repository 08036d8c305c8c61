/*
 * Implements the group info screen's model by sending group requests through OwnRequestBuilder and
 * turning each outcome into the matching ChatGroupContract callback. The group info fetch is the
 * involved path. While it parses, the response is pushed into the IM layer's group attributes and
 * turned into a member preview. On success, the group is then looked up through the IM layer and
 * both results are posted to the UI together. Dissolve, exit and disturb requests hand parsed
 * response data straight to their callbacks. Cover and name changes share the group chat endpoint
 * via PATCH.
 */
package com.pelnoren.chunk.controller.activity.chat.group.info

import android.content.Context

import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.tools.network.OwnRequest.JsonCallback
import com.pelnoren.chunk.app.tools.network.OwnRequest.OwnRequestBuilder
import com.pelnoren.chunk.app.tools.network.OwnRequest.OwnRequestCallback
import com.pelnoren.chunk.app.tools.network.OwnRequest.SimpleCallback
import com.pelnoren.chunk.model.chat.group.ChatGroupPreviewMemberResponseEntity
import com.pelnoren.chunk.model.chat.group.ChatGroupWithPersonalAttrsResponseEntity
import com.pelnoren.chunk.model.room.DisabledGroupUserEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class GhatGroupInfoModel:ChatGroupContract.IModel{


    /**
     * Sends only groupId as a GET query, with HTTP_LOADING_NONE unlike the other requests here,
     * and passes codes 460061 and 460067 to filterErrorCode.
     */
    override fun requestGroupInfo(context: Context, groupId: String, groupType: Int, callback : ChatGroupContract
    .IModel.IGroupInfoCallback
    ) {
        OwnRequestBuilder(context, object : OwnRequestCallback<ChatGroupPreviewMemberResponseEntity>() {
            override fun onRequestSuccess(previewMember: ChatGroupPreviewMemberResponseEntity) {

                // groupType only matters for this lookup; if it fails or yields null, the caller
                // gets onGroupInfoFailed(0, null) even though the network request succeeded.
                IMManagerParty.instance().extChat.findChatGroup(groupType, groupId) { succeed, t ->
                    if (succeed && t != null) {
                        // Both success callbacks run inside one posted task, so the view sees the
                        // group data and then the member preview back to back.
                        Task(-1) { _, _, _ ->
                            callback.onGroupInfoSuccess(t.chatGroup, t.personalAttrs, previewMember.maxMemberNumber)
                            callback.onGroupInfoSuccessMember(previewMember)
                        }.postToUI()
                    } else {
                        Task(-1) { _, _, _ -> callback.onGroupInfoFailed(0, null) }.postToUI()
                    }
                }
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                // Network failures are passed on directly, not wrapped in a posted Task like the
                // lookup results above.
                callback.onGroupInfoFailed(errno, errMsg)
            }

            // The same JSON is parsed twice: once as group plus personal attributes, which are
            // handed to the IM layer's sync call, and once as the member preview returned to
            // onRequestSuccess. The sync call is made here, before onRequestSuccess runs its
            // lookup.
            override fun onParseData(jsonObject: JSONObject?): ChatGroupPreviewMemberResponseEntity? {
                val withEntity = ChatGroupWithPersonalAttrsResponseEntity(jsonObject)
                IMManagerParty.instance().extChat.callSyncChatGroupAttributes(withEntity.chatGroup,
                        withEntity.personalAttrs)
                return ChatGroupPreviewMemberResponseEntity(jsonObject)
            }

        })
                .interfaceName("/v2/api/group/chat")
                .httpMethodEnum(HttpMethodEnum.GET)
                .filterErrorCode(460061, 460067)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).param("groupId", groupId)
                .buildOwn()
                .enqueue()
    }

    /**
     * Dissolving uses DELETE on the same endpoint as the info fetch, and only 460061 is passed to
     * filterErrorCode.
     */
    override fun requestDissolveGroup(context: Context, groupId: String, callback: ChatGroupContract.IModel.IDissolveGroupCallback) {
        OwnRequestBuilder(context, object : OwnRequestCallback<DisabledGroupUserEntity>() {
            override fun onRequestSuccess(t: DisabledGroupUserEntity) {
                callback.onDissolveSuccess(t)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback.onDissolveFailed(errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): DisabledGroupUserEntity? {
                return if (jsonObject == null) {
                    null
                } else DisabledGroupUserEntity(jsonObject)
            }
        })
                .interfaceName("/v2/api/group/chat")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .filterErrorCode(460061)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("groupId", groupId)
                .buildOwn()
                .enqueue()
    }

    /**
     * The reported mute state is read back from the response: disturb equal to 1 gives true, and
     * any other or missing value gives false. A missing updateTime becomes 0; for example,
     * {"disturb":1,"updateTime":5} reports true and 5.
     */
    override fun requestDisturbStateChange(c: Context, groupId: String?, mute: Boolean, callback: ChatGroupContract.IModel.IDisturbStateCallback) {
        OwnRequestBuilder(c, object : JsonCallback() {
            override fun onRequestSuccess(t: JSONObject) {
                val updateTime = t.optLong("updateTime")
                callback.onDisturbStateSuccess(1 == t.optInt("disturb"), updateTime)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback.onDisturbStateFailed(errno, errMsg)
            }
        })
                .interfaceName("/v2/api/user/group/setting")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("groupId", groupId)
                .param("mute", if (mute) "1" else "0")
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue()

    }

    /**
     * Cover changes PATCH the group chat endpoint with groupId and cover; the callback gets no
     * server data, just success or failure.
     */
    override fun onGroupCoverModify(context: Context, groupId: String, cover: String, callback: ChatGroupContract.IModel.IGroupModifyCallback) {
        OwnRequestBuilder(context, object : SimpleCallback() {
            override fun onRequestSuccess(objects: Any) {
                callback.onGroupModifyCoverSuccess()
            }
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback.onGroupModifyCoverFailed()
            }
        })
                .interfaceName("/v2/api/group/chat")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .param("groupId", groupId)
                .param("cover", cover)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue()
    }

    /**
     * Uses the same PATCH endpoint as the cover change, sending name instead of cover.
     */
    override fun onRequestGroupNameModify(context: Context, groupId: String, name: String, callback: ChatGroupContract.IModel.IGroupModifyCallback) {

        OwnRequestBuilder(context, SimpleCallback())
                .interfaceName("/v2/api/group/chat")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("groupId", groupId)
                .param("name", name)
                .buildOwn()
                .enqueue()
    }

    /**
     * Leaving uses PATCH on the separate leave endpoint; groupId may be null and is passed to the
     * request as given, and the parsed entity goes to onExitGroupSuccess.
     */
    override fun requestExitGroup(context: Context, groupId: String?, iExitGroupCallback: ChatGroupContract.IModel.IExitGroupCallback) {
        OwnRequestBuilder(context, object : OwnRequestCallback<DisabledGroupUserEntity>() {
            override fun onRequestSuccess(t: DisabledGroupUserEntity) {
                iExitGroupCallback.onExitGroupSuccess(t)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                iExitGroupCallback.onExitGroupFailed(errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): DisabledGroupUserEntity? {
                return if (jsonObject == null) {
                    null
                } else DisabledGroupUserEntity(jsonObject)
            }
        })
                .interfaceName("/v2/api/group/chat/leave")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .param("groupId", groupId)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue()
    }
}
