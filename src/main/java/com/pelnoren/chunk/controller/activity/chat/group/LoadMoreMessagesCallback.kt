/*
 * Handles the reply to a request for older group chat messages. The caller passes a prepared list
 * of local messages without deleted ones, and on success this callback only decides whether to
 * mark the server as empty or append the top buy-VIP hint, then hands the list to the view. Work
 * runs in onRequestSucceedMainThread, while the worker-thread callback is empty. Success and
 * failure results are both dropped once the presenter is destroyed or mVipStatusTimestamp has
 * changed since the request.
 */
package com.pelnoren.chunk.controller.activity.chat.group

import android.content.Context
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatTopBuyVipHintMessage
import com.pelnoren.chunk.model.chat.detail.ConversationGroupMessagesResponseEntity
import com.pelnoren.party.R

/**
 * 加载更多消息请求回调
 */
internal class LoadMoreMessagesCallback(
    val groupChatPresenter: GroupChatPresenter,
    val timestamp: Long,
    val localMessageWithoutDelete: ArrayList<AbsGroupChatMessage>
) : GroupChatContract.IModel.ConversationMessagesGroupCallback {
    /**
     * 加载更多消息请求成功回调
     */
    override fun onRequestSucceedMainThread(
        groupId: String,
        msg: AbsGroupChatMessage?,
        response: ConversationGroupMessagesResponseEntity?
    ) {
        // Stop when destroyed or when the timestamp has changed since the request was made.
        if (groupChatPresenter.hasFlag(groupChatPresenter.FLAG_DESTROYED) || groupChatPresenter.mVipStatusTimestamp.get() != timestamp) {
            return
        }
        // A null response counts as not requiring VIP. When VIP is required, the hint is added
        // only if mTopVipHintMessage is still null, so a hint created earlier by
        // LoadMessagesCallback is not added again.
        if (!(response != null && response.isRequireVip)) {
            // 标记服务器已无消息
            groupChatPresenter.addFlag(groupChatPresenter.FLAG_SERVER_HAS_NONE_MESSAGES)
        } else if (groupChatPresenter.mTopVipHintMessage == null) {
            groupChatPresenter.mTopVipHintMessage = GroupChatTopBuyVipHintMessage.Builder().build()
            localMessageWithoutDelete.add(groupChatPresenter.mTopVipHintMessage!!)
        }
        // Passes false as the second argument in every case, including when the hint was added.
        groupChatPresenter.mView.onReceivedMoreMessages(localMessageWithoutDelete, false)
    }

    override fun onRequestFailed(
        groupId: String,
        msg: AbsGroupChatMessage?,
        error: Int,
        errMsg: String?
    ) {
        if (groupChatPresenter.hasFlag(groupChatPresenter.FLAG_DESTROYED) || groupChatPresenter.mVipStatusTimestamp.get() != timestamp) {
            return
        }
        // 网络不可用
        if (3 == error) {
            // Error 3 shows the network-none string, and the view instance must be a Context for
            // this cast.
            groupChatPresenter.mView.onReceivedToastNotify(
                (groupChatPresenter.mView.onProvideViewInstance() as Context).resources.getString(
                    R.string.http_network_none
                )
            )
        } else {
            groupChatPresenter.mView.onReceivedToastNotify(errMsg)
        }
        groupChatPresenter.mView.onReceivedRequestMoreMessagesFailed()
    }

    override fun onRequestNoFamilyFailed() {
        groupChatPresenter.addFlag(groupChatPresenter.FLAG_HAS_LEAVE_GROUP)
        groupChatPresenter.mView.onRequestStateFailed()
    }

    /**
     * Left empty; the success path runs on the main thread above.
     */
    override fun onRequestSucceedWorkerThread(
        groupId: String,
        msg: AbsGroupChatMessage?,
        response: ConversationGroupMessagesResponseEntity?
    ) {
    }
}
