/*
 * Handles the reply to a request for older group chat messages. On the worker thread it checks
 * that the presenter is not destroyed and that the VIP status timestamp is unchanged. It then
 * either merges the server's messages with local ones or, when the server sent none, loads older
 * local messages and decides whether they can be shown directly or need a VIP hint. The result is
 * posted to the UI thread, where the same check runs again before the model is updated and the
 * view told. Failures show a toast and a failure callback under the same check.
 */
package com.pelnoren.chunk.controller.activity.chat.group

import android.content.Context
import com.pelnoren.chunk.app.im.chat.ConversationGroup
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatCenterBuyVipHintMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatTopBuyVipHintMessage
import com.pelnoren.chunk.model.chat.detail.ConversationGroupMessagesResponseEntity
import com.pelnoren.party.R

/**
 * trustedMessagesWithDeleted is shared, mutable state: the local-only branches prepend to it, and
 * the server branch appends all of it after the fresh server messages.
 */
class GroupChatMoreMessagesCallback(private val presenter: GroupChatPresenter, private val timestamp: Long,private val conversation: ConversationGroup, private val trustedMessagesWithDeleted: ArrayList<AbsGroupChatMessage>): GroupChatContract.IModel.ConversationMessagesGroupCallback {
    override fun onRequestSucceedWorkerThread(groupId: String, msg: AbsGroupChatMessage?, response: ConversationGroupMessagesResponseEntity?) {
        // A null response ends the callback with no UI update and no failure report.
        if(response == null){
            return
        }
        // Work continues only while the presenter is not destroyed and the VIP status timestamp
        // still equals the one captured when the request started.
        if(!presenter.hasFlag(presenter.FLAG_DESTROYED) && presenter.mVipStatusTimestamp.get() == timestamp) {
            val mRequireVip = response.isRequireVip()
            val mMsgEntities = response.getMessages()
            if (null != mMsgEntities && mMsgEntities.size > 0) {
                /**
                 * 从服务器端拿到消息
                 */
                val serverMsgs = ArrayList<AbsGroupChatMessage>()
                val unmatchMessages = ArrayList<AbsGroupChatMessage>()
                if (!presenter.mergeServerMessagesToList(
                        mMsgEntities,
                        conversation.queryMessagesBetween(mMsgEntities[0], msg),
                        unmatchMessages,
                        serverMsgs
                    )) {
                    //分隔
                    if (serverMsgs.size > 0) {
                        // When the merge returns false, the first server message gets trustType 3,
                        // which marks it as a divider.
                        serverMsgs[0].trustType = 3
                    }
                }
                // Previously collected trusted messages go after the fresh server messages, so the
                // list passed to appendOldTrustedMessages starts with server messages.
                serverMsgs.addAll(trustedMessagesWithDeleted)
                // The check is repeated here because the presenter can be destroyed, or the
                // timestamp can change, between the worker-thread check and the moment the post
                // runs.
                presenter.mView.onPostToUi {
                    if(!presenter.hasFlag(presenter.FLAG_DESTROYED) && presenter.mVipStatusTimestamp.get() == timestamp) {
                        presenter.mModel.appendOldTrustedMessages(serverMsgs);
                        presenter.addFlag(presenter.FLAG_NEED_UPDATE_MESSAGES)
                        presenter.mView.onReceivedMoreMessages(unmatchMessages, true);
                    }
                }
            } else {
                // With no server messages, the next page of local messages before msg is loaded;
                // serverEmpty is true when that local page is empty.
                val originMessages = conversation.queryMoreMessages(msg);
                val serverEmpty = originMessages.size <= 0
                var isNoMoreMessages = false
                val matchMessages = ArrayList<AbsGroupChatMessage>()
                val mLastMessageSeq = response.getLastMessageSeq()
                val mLastMessageSeqExt = response.getLastMessageSeqExt()
                val isRequestServer: Boolean
                if (!mRequireVip) {
                    // Without the VIP requirement, a short page means local history has run out.
                    // For example, with a page size of 20 and 12 results, isNoMoreMessages is
                    // true.
                    isNoMoreMessages = originMessages.size < conversation.getMessagePageSize()
                    if (!serverEmpty) {
                        presenter.allocationWithoutDeletedMessages(originMessages, matchMessages, false)
                        trustedMessagesWithDeleted.addAll(0, originMessages)
                    }
                    isRequestServer = false
                } else if (!serverEmpty && !originMessages[originMessages.size - 1].isEarlierThan(
                        mLastMessageSeq, mLastMessageSeqExt)) {
                    //除去删除的消息和离线消息，直接找出可以展示的消息
                    val trustedMessages = ArrayList<AbsGroupChatMessage>()
                    // This branch runs when VIP is required but the page's last message is not
                    // earlier than the server's last seq and seqExt. Only trusted messages from
                    // that page are kept.
                    presenter.findTrustedMessages( 0L, true, originMessages, matchMessages, trustedMessages);
                    // History ends only when every local message was trusted, the page was short,
                    // and its first message has trustType 2.
                    isNoMoreMessages =  trustedMessages.size == originMessages.size && originMessages.size < conversation.getMessagePageSize() && originMessages[0].trustType == 2;
                    trustedMessagesWithDeleted.addAll(0, trustedMessages);
                    isRequestServer = false;
                } else {
                    // Here history ends when the page is short and either empty or starting with
                    // trustType 2.
                    isNoMoreMessages = originMessages.size < conversation.getMessagePageSize() && (serverEmpty || originMessages[0].trustType == 2);
                    presenter.allocationWithoutDeletedMessages(originMessages, matchMessages, true);
                    if (!serverEmpty) {
                        //添加开通VIP提示
                        if (presenter.mInterceptedVipHintMessage == null) {
                            // The intercept hint is added only once per presenter. It is appended
                            // after the local messages and remembered so that later pages skip it.
                            val vipHintMsg = FamilyChatCenterBuyVipHintMessage.Builder().build()
                            matchMessages.add(vipHintMsg)
                            presenter.mInterceptedVipHintMessage = vipHintMsg
                        }

                    } else {
                        //添加开通VIP提示
                        if (presenter.mTopVipHintMessage == null) {
                            // With no local messages, the top hint goes at index 0, again only
                            // once per presenter.
                            val vipHintMsg = GroupChatTopBuyVipHintMessage.Builder().build()
                            matchMessages.add(0, vipHintMsg)
                            presenter.mTopVipHintMessage = vipHintMsg
                        }
                    }
                    // These local messages are treated as untrusted, so the UI block appends them
                    // as untrusted and sets FLAG_MESSAGE_IS_UNTRUSTED.
                    isRequestServer = true;
                }
                presenter.mView.onPostToUi {
                    if(!presenter.hasFlag(presenter.FLAG_DESTROYED) && presenter.mVipStatusTimestamp.get() == timestamp) {
                        presenter.addFlag(presenter.FLAG_NEED_UPDATE_MESSAGES)
                        if (isRequestServer) {
                            presenter.addFlag(presenter.FLAG_MESSAGE_IS_UNTRUSTED)
                            presenter.mModel.appendOldUntrustedLocalMessages(originMessages);
                        } else {
                            presenter.mModel.appendOldTrustedMessages(trustedMessagesWithDeleted);
                        }
                        // FLAG_SERVER_HAS_NONE_MESSAGES is set only when the response does not
                        // require VIP.
                        if(!mRequireVip){
                            presenter.addFlag(presenter.FLAG_SERVER_HAS_NONE_MESSAGES)
                        }
                        // The second argument is true while more history may still exist.
                        presenter.mView.onReceivedMoreMessages(matchMessages, !isNoMoreMessages);
                    }
                }
            }
        }
    }

    override fun onRequestSucceedMainThread(
        groupId: String,
        msg: AbsGroupChatMessage?,
        response: ConversationGroupMessagesResponseEntity?
    ) {
    }

    override fun onRequestFailed(groupId: String, msg: AbsGroupChatMessage?, error: Int, errMsg: String?) {
        if(!presenter.hasFlag(presenter.FLAG_DESTROYED) && presenter.mVipStatusTimestamp.get() == timestamp) {
            // Error code 3 shows the localized no-network text; any other code shows errMsg as
            // given.
            if(3 == error){
                val context = presenter.mView.onProvideViewInstance() as Context
                presenter.mView.onReceivedToastNotify(context.resources.getString(R.string.http_network_none))
            }else {
                presenter.mView.onReceivedToastNotify(errMsg)
            }
            presenter.mView.onReceivedRequestMoreMessagesFailed()
        }
    }

    /**
     * Leaving the group is flagged and reported without the destroyed or timestamp check.
     */
    override fun onRequestNoFamilyFailed() {
        presenter.addFlag(presenter.FLAG_HAS_LEAVE_GROUP)
        presenter.mView.onRequestStateFailed()
    }

}
