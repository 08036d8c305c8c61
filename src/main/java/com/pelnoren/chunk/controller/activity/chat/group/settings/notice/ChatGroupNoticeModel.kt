/*
 * Gets a chat group's detail from the IM layer and sends a PATCH request that changes the group's
 * notice. Both results reach the presenter through the one callback stored by setCallback, so
 * setCallback has to be called before either request or its result is lost. A successful detail
 * lookup is posted to the UI thread through a Task. A failed lookup, or a call with a missing id
 * or context, produces no callback at all. The outcome of the notice change arrives through the
 * success and failure methods of the request callback.
 */
package com.pelnoren.chunk.controller.activity.chat.group.settings.notice

import android.content.Context
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.GroupConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.chat.group.settings.notice.ChatGroupNoticeContract.IModel.ChatGroupNoticeModelCallback
import com.pelnoren.chunk.model.chat.settings.AlterChatGroupResultInfo
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class ChatGroupNoticeModel : ChatGroupNoticeContract.IModel {

    /**
     * Every delivery below uses a safe call, so passing null here silences any results still to
     * come.
     */
    override fun setCallback(callback: ChatGroupNoticeModelCallback?) {
        mCallback = callback
    }

    private var mCallback: ChatGroupNoticeModelCallback? = null

    /**
     * An empty or null groupId, a failed lookup or null attrs all end with no callback, so the
     * caller never hears of a failure.
     */
    override fun getSimpleGroupDetail(@GroupConfig.GroupType groupType: Int, groupId: String?) {
        if (groupId.isNullOrEmpty()) {
            return
        }
        IMManagerParty.instance().getExtChat().findChatGroup(groupType, groupId) { succeed, chatGroupAttrs ->
            if (succeed && chatGroupAttrs != null) {
                // Deliver the result on the UI thread
                Task(-1) { _, _, _ ->
                    mCallback?.onGroupDetailSuccess(chatGroupAttrs.chatGroup, chatGroupAttrs.personalAttrs)
                }.postToUI()
            }
        }
    }

    /**
     * Only context and groupId are checked, and notice is sent as given, even when it is null.
     */
    override fun alterGroupNotice(context: Context?, groupId: String?, notice: String?) {
        if (context == null) {
            return
        }
        if (groupId.isNullOrEmpty()) {
            return
        }
        OwnRequest.OwnRequestBuilder<AlterChatGroupResultInfo>(context, object : OwnRequest.OwnRequestCallback<AlterChatGroupResultInfo>() {
            override fun onRequestSuccess(t: AlterChatGroupResultInfo) {
                mCallback?.onAlterGroupNoticeSuccess(t)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallback?.onAlterGroupNoticeFailed(errno, errMsg)
            }

            // The raw JSON is passed to AlterChatGroupResultInfo without any check for null.
            override fun onParseData(jsonObject: JSONObject?): AlterChatGroupResultInfo? {
                return AlterChatGroupResultInfo(jsonObject)
            }
        }).interfaceName("/v2/api/group/chat").httpMethodEnum(HttpMethodEnum.PATCH)
                .param("groupId", groupId)
                .param("notice", notice)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue()
    }
}
