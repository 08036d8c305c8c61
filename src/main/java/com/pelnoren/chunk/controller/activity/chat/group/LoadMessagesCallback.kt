/*
 * Handles the reply to a first-page group chat message request by combining any server messages
 * with the locally queried page, the presenter's cached list and the trusted-message store, then
 * posting one list and a scroll offset to the view. All list work happens in
 * onRequestSucceedWorkerThread, and only the final view update is posted through onPostToUi. There
 * are three paths: the server returned messages; the server returned none but requires VIP with a
 * nonzero last sequence; or neither. Each path merges cached messages, sorts, writes to mModel and
 * then posts notifyViewLoadMessagesSucceed. The two trusted lists passed to the constructor are
 * shared with the caller, and the VIP path clears and refills them.
 */
package com.pelnoren.chunk.controller.activity.chat.group

import android.app.Activity
import com.pelnoren.chunk.app.im.chat.ConversationGroup
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatCenterBuyVipHintMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatTopBuyVipHintMessage
import com.pelnoren.chunk.model.chat.detail.ConversationGroupMessagesResponseEntity
import com.pelnoren.party.R

/**
 * The timestamp is compared with the presenter's mVipStatusTimestamp, and queryEmpty tells the
 * paths below whether the local query returned nothing.
 */
internal class LoadMessagesCallback(
    val groupChatPresenter: GroupChatPresenter,
    val timestamp: Long,
    val localQueriedMessages: ArrayList<AbsGroupChatMessage>,
    val queryEmpty: Boolean,
    val conversationGroup: ConversationGroup,
    val trustedMessagesWithoutDeleted: ArrayList<AbsGroupChatMessage>,
    val trustedMessagesWithDeleted: ArrayList<AbsGroupChatMessage>
) : GroupChatContract.IModel.ConversationMessagesGroupCallback {
    /**
     * Runs off the UI thread, so every view call inside is wrapped in onPostToUi.
     */
    override fun onRequestSucceedWorkerThread(
        groupId: String,
        msg: AbsGroupChatMessage?,
        response: ConversationGroupMessagesResponseEntity?
    ) {
        if (groupChatPresenter.hasFlag(groupChatPresenter.FLAG_DESTROYED) && groupChatPresenter.mVipStatusTimestamp.get() == timestamp) {
            return
        }
        // A null response leaves messages null and vipRequire false, so it takes the last path
        // below with both sequence values at 0.
        val messages = response?.messages
        val vipRequire = response?.isRequireVip ?: false

        if (messages != null && messages.size > 0) {
            val trustedMessages= ArrayList<AbsGroupChatMessage>()
            val mergeServerMessages = ArrayList<AbsGroupChatMessage>()
            // The return value and the two filled lists feed the trust marking below;
            // mergeServerMessages is what the view receives.
            val hasNoneMessage = groupChatPresenter.mergeServerMessagesToList(
                messages,
                localQueriedMessages,
                mergeServerMessages,
                trustedMessages
            )

            // 重新排序
            groupChatPresenter.sortWith(mergeServerMessages)

            // The size check keeps index 0 from throwing when no message was trusted.
            if (!hasNoneMessage && trustedMessages.size > 0) {
                trustedMessages[0].trustType = 3
            }
            // Only the difference of the returned pair is used, as the view offset; for example a
            // pair of 5 and 2 gives an offset of 3.
            val lastPair = groupChatPresenter.mergeCachedMessagesToList(
                mergeServerMessages,
                trustedMessages
            )

            // 保存已信任消息
            groupChatPresenter.mModel.saveTrustedMessages(trustedMessages)

            // 通过UI线程更新界面
            groupChatPresenter.mView.onPostToUi({
                // Checked again inside the post because the presenter can be destroyed between
                // posting and running.
                if (groupChatPresenter.hasFlag(groupChatPresenter.FLAG_DESTROYED)) {
                    return@onPostToUi
                }
                groupChatPresenter.addFlag(groupChatPresenter.FLAG_NEED_UPDATE_MESSAGES)
                // Passes true as the last flag, so the view can still ask for older messages after
                // a page of server messages.
                groupChatPresenter.notifyViewLoadMessagesSucceed(
                    mergeServerMessages,
                    lastPair[0] - lastPair[1],
                    true
                )
            })
        } else {
            // A null response yields 0, which fails the nonzero test below and sends control to
            // the final else.
            val lastMessageSeq = if (response != null) response.lastMessageSeq else 0L
            val lastMessageSeqExt = if (response != null) response.lastMessageSeqExt else 0L
            if (vipRequire && lastMessageSeq != 0L) {
                // 本地最后一条消息不早于服务器最后一条消息时, 只取信任消息
                if (!queryEmpty && !localQueriedMessages.get(
                        localQueriedMessages.size - 1
                    )
                        .isEarlierThan(lastMessageSeq, lastMessageSeqExt)
                ) {
                    // Cleared first because these are the caller's lists and findTrustedMessages
                    // appends to them.
                    trustedMessagesWithoutDeleted.clear()
                    trustedMessagesWithDeleted.clear()

                    // Its returned index is added to the merge difference to form the offset given
                    // to the view.
                    val interceptedIndex = groupChatPresenter.findTrustedMessages(
                        0L,
                        true,
                        localQueriedMessages,
                        trustedMessagesWithoutDeleted,
                        trustedMessagesWithDeleted
                    )
                    // Computed once the trusted messages are found: nothing older is left when
                    // every local message is trusted, the page is short and the oldest has trust
                    // type 2. The last flag passed to the view is its negation.
                    val lastMsgTrusted = (localQueriedMessages.size == trustedMessagesWithDeleted.size
                            && localQueriedMessages.get(0).trustType == 2
                            && localQueriedMessages.size < conversationGroup.messagePageSize)
                    // The merged pair is taken before sorting so that its counts reflect the lists
                    // as they stood after the merge.
                    val mergedPair = groupChatPresenter.mergeCachedMessagesToList(
                        trustedMessagesWithoutDeleted,
                        trustedMessagesWithDeleted
                    )
                    groupChatPresenter.sortWith(trustedMessagesWithoutDeleted)
                    // The store receives the list that still holds deleted messages, while the
                    // view receives the one without them.
                    groupChatPresenter.mModel.saveTrustedMessages(trustedMessagesWithDeleted)
                    groupChatPresenter.mView.onPostToUi({
                        if (!groupChatPresenter.hasFlag(groupChatPresenter.FLAG_DESTROYED) || groupChatPresenter.mVipStatusTimestamp.get() != timestamp) {
                            groupChatPresenter.addFlag(groupChatPresenter.FLAG_NEED_UPDATE_MESSAGES)
                            groupChatPresenter.notifyViewLoadMessagesSucceed(
                                trustedMessagesWithoutDeleted,
                                interceptedIndex + mergedPair[0] - mergedPair[1],
                                !lastMsgTrusted
                            )
                        }
                    })
                    // Returns so this case never reaches the untrusted-hint path below.
                    return
                }
                val messagesWithoutDeleted = ArrayList<AbsGroupChatMessage>()
                // Copies the non-deleted local messages into messagesWithoutDeleted and returns an
                // index that becomes part of the view offset.
                val interceptedIndex = groupChatPresenter.allocationWithoutDeletedMessages(
                    localQueriedMessages,
                    messagesWithoutDeleted,
                    true
                )
                // 添加购买VIP提示消息
                if (queryEmpty) {
                    // Stored on the presenter so LoadMoreMessagesCallback sees it is set and does
                    // not add a second top hint.
                    groupChatPresenter.mTopVipHintMessage = GroupChatTopBuyVipHintMessage.Builder().build()
                    groupChatPresenter.mTopVipHintMessage?.let { messagesWithoutDeleted.add(it) }
                } else {
                    groupChatPresenter.mInterceptedVipHintMessage = FamilyChatCenterBuyVipHintMessage.Builder().build()
                    groupChatPresenter.mInterceptedVipHintMessage?.let { messagesWithoutDeleted.add(it) }
                }
                // For example, with a page size of 20, 12 local messages and the oldest at trust
                // type 2, this is true, so the view is told there is nothing more to load.
                val vipIntercepted = queryEmpty || (localQueriedMessages.size < conversationGroup.messagePageSize
                        && localQueriedMessages.size > 0 && localQueriedMessages.get(
                    0
                )
                    .trustType == 2)
                // 将本地获取的消息添加到消息集合并排序
                val calcPair = groupChatPresenter.mergeCachedMessagesToList(
                    messagesWithoutDeleted,
                    localQueriedMessages
                )
                // Sorted after the hint is added, so sortWith decides where the hint sits among
                // the messages.
                groupChatPresenter.sortWith(messagesWithoutDeleted)
                // These messages go to the untrusted store, unlike the other paths, which call
                // saveTrustedMessages.
                groupChatPresenter.mModel.appendOldUntrustedLocalMessages(
                    localQueriedMessages
                )
                groupChatPresenter.mView.onPostToUi({
                    if (!groupChatPresenter.hasFlag(groupChatPresenter.FLAG_DESTROYED) || groupChatPresenter.mVipStatusTimestamp.get() != timestamp) {
                        // This path sets FLAG_MESSAGE_IS_UNTRUSTED instead of
                        // FLAG_NEED_UPDATE_MESSAGES.
                        groupChatPresenter.addFlag(groupChatPresenter.FLAG_MESSAGE_IS_UNTRUSTED)
                        groupChatPresenter.notifyViewLoadMessagesSucceed(
                            messagesWithoutDeleted,
                            interceptedIndex + calcPair[0] - calcPair[1],
                            !vipIntercepted
                        )
                    }
                })
            } else {
                val messagesWithoutDeleted = ArrayList<AbsGroupChatMessage>()
                // An empty local query skips the copy, so the index is 0 and the list stays empty
                // until the merge below.
                val interceptedIndex =
                    if (queryEmpty) 0 else groupChatPresenter.allocationWithoutDeletedMessages(
                        localQueriedMessages,
                        messagesWithoutDeleted,
                        false
                    )
                // A page shorter than messagePageSize means nothing older remains; for example 8
                // of 20 makes this true, and the view receives false.
                val serverNone = localQueriedMessages.size < conversationGroup.messagePageSize
                // Returns before the merge and the save, so a destroyed presenter leaves the store
                // untouched on this path.
                if (groupChatPresenter.hasFlag(groupChatPresenter.FLAG_DESTROYED)) {
                    return
                }
                // 将本地获取的消息添加到消息集合并排序
                val calcPair = groupChatPresenter.mergeCachedMessagesToList(
                    messagesWithoutDeleted,
                    localQueriedMessages
                )
                groupChatPresenter.sortWith(messagesWithoutDeleted)
                groupChatPresenter.mModel.saveTrustedMessages(localQueriedMessages)
                // 通知界面加载完毕
                groupChatPresenter.mView.onPostToUi({
                    if (!groupChatPresenter.hasFlag(groupChatPresenter.FLAG_DESTROYED)) {
                        // Both flags are set at once with a bitwise or.
                        groupChatPresenter.addFlag(groupChatPresenter.FLAG_SERVER_HAS_NONE_MESSAGES or groupChatPresenter.FLAG_NEED_UPDATE_MESSAGES)
                        groupChatPresenter.notifyViewLoadMessagesSucceed(
                            messagesWithoutDeleted,
                            interceptedIndex + calcPair[0] - calcPair[1],
                            !serverNone
                        )
                    }
                })
            }
        }
    }

    /**
     * Left empty; all success handling runs in the worker-thread callback.
     */
    override fun onRequestSucceedMainThread(
        groupId: String,
        msg: AbsGroupChatMessage?,
        response: ConversationGroupMessagesResponseEntity?
    ) {
    }

    override fun onRequestFailed(
        groupId: String,
        msg: AbsGroupChatMessage?,
        error: Int,
        errMsg: String?
    ) {
        if (groupChatPresenter.hasFlag(groupChatPresenter.FLAG_DESTROYED) && groupChatPresenter.mVipStatusTimestamp.get() == timestamp
        ) {
            return
        }
        // 网络不可用
        if (3 == error) {
            // Error 3 shows the network-none string instead of errMsg, and the cast requires the
            // view instance to be an Activity.
            groupChatPresenter.mView.onReceivedToastNotify(
                (groupChatPresenter.mView.onProvideViewInstance() as Activity).resources.getString(
                    R.string.http_network_none
                )
            )
        } else {
            groupChatPresenter.mView.onReceivedToastNotify(errMsg)
        }
        // Called after either toast, so the view is told of the failure whatever the error code.
        groupChatPresenter.mView.onReceivedRequestMessagesFailed()
    }

    /**
     * Records that the user has left the group; unlike the other callbacks, it does not check the
     * destroyed flag first.
     */
    override fun onRequestNoFamilyFailed() {
        groupChatPresenter.addFlag(groupChatPresenter.FLAG_HAS_LEAVE_GROUP)
        groupChatPresenter.mView.onRequestStateFailed()
    }
}
