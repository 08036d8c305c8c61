/*
 * Implements the paging with the Tencent IM SDK. The first request asks for one message, and each
 * later request asks for PAGE_SIZE messages anchored on the lowest-seq message seen so far.
 * Replies come back on SDK callbacks and are moved into background tasks, where they are parsed
 * into pairs for the base class. queryingTimeStamp ties each reply to its request, so replies that
 * arrive after reset are dropped.
 */
package com.pelnoren.chunk.app.im.chat.task

import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage
import com.pelnoren.chunk.app.im.parser.impl.AbsMessageParserTIMImpl
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMMessageListGetOption
import com.tencent.imsdk.v2.V2TIMValueCallback

class C2CMessageSyncerTIMImpl(userId: Int, targetUserId: Int, interceptor: MessageSyncInterceptor?) : C2CMessageSyncer(userId, targetUserId, interceptor) {

    private val PAGE_SIZE: Int = 20

    private val messageParser: AbsMessageParserTIMImpl by lazy { AbsMessageParserTIMImpl() }
    /**
     * Cleared by an empty reply. While it is false, each query answers onQueried(null), which ends
     * the base class's sync.
     */
    private var hasMoreMessages: Boolean = true
    private var queryingTimeStamp: Long = 0L
    private var earliestTIMMessage: V2TIMMessage? = null

    /**
     * Marks the chat with the last pair's source message user as read. Does nothing for a null or
     * empty list, or when that original is not a V2TIMMessage. Both SDK outcomes are ignored.
     */
    override fun finishSync(messages: List<MessagePair<Any>>?) {
        val lastMsg = messages?.lastOrNull()?.original as? V2TIMMessage ?: return
        V2TIMManager.getMessageManager().markC2CMessageAsRead(lastMsg.userID, object : V2TIMCallback {
            override fun onError(code: Int, desc: String?) {
            }

            override fun onSuccess() {
            }
        })
    }

    override fun reset() {
        earliestTIMMessage = null
        hasMoreMessages = true
        queryingTimeStamp = 0L
    }

    override fun queryNextPageMessages(callback: MessageQueryCallback) {
        if (!hasMoreMessages) {
            callback.onQueried(null)
            return
        }
        // A nonzero timestamp means a query is in flight; a second call is reported as a failure,
        // which ends the caller's sync.
        if (queryingTimeStamp != 0L) {
            callback.onQueryFailed(0, "repeat query")
            return
        }
        val currentTimeMills = System.currentTimeMillis()
        queryingTimeStamp = currentTimeMills
        val lastMsg = earliestTIMMessage
        val param = V2TIMMessageListGetOption().apply {
            userID = "$targetUserId"
            getType = 1
            this.lastMsg = lastMsg
            count = if (lastMsg != null) PAGE_SIZE else 1
        }
        V2TIMManager.getMessageManager().getHistoryMessageList(param, object : V2TIMValueCallback<List<V2TIMMessage>> {
            override fun onSuccess(v2TIMMessages: List<V2TIMMessage>?) {
                // Checked here and again inside the task, since reset may clear the stamp before
                // the task runs.
                if (queryingTimeStamp != currentTimeMills) {
                    return
                }
                Task(-1, ITaskHandler { _, _, _ ->
                    if (queryingTimeStamp != currentTimeMills) {
                        return@ITaskHandler
                    }
                    if (v2TIMMessages.isNullOrEmpty()) {
                        hasMoreMessages = false
                        queryingTimeStamp = 0L
                        // An empty reply with no anchor means nothing was found at all; with an
                        // anchor, paging has simply run out.
                        if (earliestTIMMessage == null) {
                            callback.onHasNotAnyMessage()
                        } else {
                            callback.onQueried(null)
                        }
                    } else {
                        // Ascending seq order makes the first item the next request's anchor, and
                        // pairs reach the base class oldest first.
                        val sourceResults = v2TIMMessages.sortedBy { it.seq }
                        hasMoreMessages = true
                        earliestTIMMessage = sourceResults[0]
                        val messagePairs = ArrayList<MessagePair<Any>>(sourceResults.size)
                        sourceResults.forEach { sourceResult ->
                            val customElem = sourceResult.customElem ?: return@forEach
                            try {
                                val msg = messageParser.onParseTIMMessageCustomElem(customElem, sourceResult) as? PrivateAbstractMessage?
                                if (msg != null && msg.isValid()) {
                                    msg.setReadStatus(if (sourceResult.isRead || sourceResult.isSelf) PrivateAbstractMessage.ReadStatus.READ else PrivateAbstractMessage.ReadStatus.UNREAD)
                                    // Only send-success messages count as online, and the base
                                    // class keeps only those.
                                    messagePairs.add(MessagePair(message = msg, original = sourceResult, isOnlineMessage = sourceResult.status == V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC))
                                }
                            } catch (e: Exception) {
                            }
                        }
                        // Cleared before the callback, so the next-page request it triggers is not
                        // refused as a repeat.
                        queryingTimeStamp = 0L
                        callback.onQueried(messagePairs)
                    }
                }).postToBackground()
            }

            override fun onError(code: Int, desc: String) {
                Task(-1, ITaskHandler { _, _, _ ->
                    if (queryingTimeStamp != currentTimeMills) {
                        return@ITaskHandler
                    }
                    queryingTimeStamp = 0L
                    callback.onQueryFailed(code, desc)
                }).postToBackground()
            }
        })
    }

}
