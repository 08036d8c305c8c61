/*
 * Fetches the group's attributes through the IM manager and sends settings changes as PATCH
 * requests to the group settings endpoint. Each outcome goes to the callback registered with
 * setCallback. Detail results are posted to the UI thread, while request results arrive through
 * the request library's callback. Each method returns silently, with no callback at all, when the
 * context or group id is missing.
 */
package com.pelnoren.chunk.controller.activity.chat.group.settings.manage

import android.content.Context

import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.GroupConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.chat.group.ChatGroupAttributes
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

class ChatGroupManageModel: ChatGroupManageContract.IModel {

    /**
     * The single receiver for all results. It is null until setCallback is called, and while null
     * the safe calls drop every result.
     */
    private var mCallback: ChatGroupManageContract.IModel.ChatGroupManageModelCallback? = null

    override fun getSimpleGroupDetail(@GroupConfig.GroupType groupType: Int, groupId: String?) {
        // A null or empty id ends here without calling back, so the view never receives
        // initGroupData.
        if (groupId.isNullOrEmpty()) {
            return
        }
        // A failed lookup or missing attributes also end without a callback.
        IMManagerParty.instance().extChat.findChatGroup(groupType, groupId) { succeed: Boolean, chatGroupAttrs: ChatGroupAttributes? ->
            if (succeed && chatGroupAttrs != null) {
                // 切回 UI 线程回调
                Task(-1, { task, i, os ->
                    mCallback?.onGroupDetailSuccess(chatGroupAttrs.chatGroup)
                }).postToUI()
            }
        }
    }

    /**
     * Sends only the group id and the muteAll field, so the invite setting is not part of this
     * request. The value goes out as its decimal string, for example 1 becomes "1".
     */
    override fun alterGroupSpeak(context: Context?, groupId: String?, muteAll: Int) {
        if (context == null) {
            return
        }
        if (groupId.isNullOrEmpty()) {
            return
        }
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.IgnoreCallback() {

            override fun onRequestSuccess(obj: Any) {
                mCallback?.onAlterGroupSpeakSucceed(1 != muteAll)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallback?.onAlterGroupSpeakFail(errno, errMsg)
            }
        }).interfaceName("/v2/api/group/chat/settings")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .param("groupId", groupId)
                .param("muteAll", muteAll.toString())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue()
    }

    /**
     * Mirrors alterGroupSpeak on the same endpoint, but sends only inviteRestriction.
     */
    override fun alterGroupInvite(context: Context?, groupId: String?, inviteRestriction: Int) {
        if (context == null) {
            return
        }
        if (groupId.isNullOrEmpty()) {
            return
        }
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.IgnoreCallback() {

            override fun onRequestSuccess(obj: Any) {
                mCallback?.onAlterGroupInviteSucceed(1 != inviteRestriction)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallback?.onAlterGroupInviteFail(errno, errMsg)
            }
        }).interfaceName("/v2/api/group/chat/settings")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .param("groupId", groupId)
                .param("inviteRestriction", inviteRestriction.toString())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue()
    }

    override fun setCallback(callback: ChatGroupManageContract.IModel.ChatGroupManageModelCallback?) {
        mCallback = callback
    }
}
