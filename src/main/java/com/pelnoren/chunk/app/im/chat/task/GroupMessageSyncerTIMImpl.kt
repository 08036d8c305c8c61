/*
 * Pages through a group's chat history from the Tencent IM SDK, turning each raw message into an
 * app group chat message paired with its source. queryNextPageMessages sends a history request
 * anchored on the earliest message seen so far, then handles the result in a background Task that
 * updates the anchor and the more-messages flag before calling the callback. A start timestamp
 * acts as an in-flight token, so only one query runs at a time, and reset clears it so late
 * results are dropped. finishSync marks the group read once a batch is handled.
 */
package com.pelnoren.chunk.app.im.chat.task

import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage
import com.pelnoren.chunk.app.im.parser.impl.AbsMessageParserTIMImpl
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMMessageListGetOption
import com.tencent.imsdk.v2.V2TIMValueCallback

class GroupMessageSyncerTIMImpl(userId: Int, imGroupId: String, private val lastMsg: V2TIMMessage?, interceptor: GroupMessageSyncer.MessageSyncInterceptor?) : GroupMessageSyncer(userId, imGroupId, interceptor) {
    private var earliestTIMMessage: V2TIMMessage? = null
    /**
     * Zero means idle; otherwise it holds the start time of the running query, which its callbacks
     * compare against to detect a reset or a newer query.
     */
    private var queryingTimeStamp: Long = 0
    private val pageSize = 20
    private val messageParser by lazy { AbsMessageParserTIMImpl() }
    private var hasMoreMessages: Boolean = true

    /**
     * Parsed once on first access; null when lastMsg is null or does not parse to a group chat
     * message.
     */
    override val lastMessage: AbsGroupChatMessage? by lazy {
        lastMsg?.let {
            messageParser.onParseTIMMessageCustomElem(it.customElem, it) as? AbsGroupChatMessage
        }
    }

    /**
     * Clearing the token makes any pending callbacks discard their results, and the next query
     * starts again without an anchor.
     */
    override fun reset() {
        earliestTIMMessage = null
        hasMoreMessages = true
        queryingTimeStamp = 0
    }

    override fun queryNextPageMessages(callback: GroupMessageSyncer.MessageQueryCallback) {
        if (!hasMoreMessages) {
            callback.onQueried(null)
            return
        }
        // Overlapping calls are refused rather than queued.
        if (queryingTimeStamp != 0L) {
            callback.onQueryFailed(0, "repeat query")
            return
        }
        queryingTimeStamp = System.currentTimeMillis()
        // Captured so both callbacks can tell whether this query is still the current one.
        val currentTimeMillis = queryingTimeStamp
        val earliestTIMMessage = this.earliestTIMMessage
        val option = V2TIMMessageListGetOption().apply {
            groupID = imGroupId
            getType = 1
            this.lastMsg = earliestTIMMessage
            // With no anchor yet, the first request asks for a single message; every later page
            // asks for pageSize.
            count = if (earliestTIMMessage != null) pageSize else 1
        }
        V2TIMManager.getMessageManager().getHistoryMessageList(option, object : V2TIMValueCallback<List<V2TIMMessage>?> {
            override fun onSuccess(messages: List<V2TIMMessage>?) {
                // A different timestamp means this query was reset or superseded
                if (queryingTimeStamp != currentTimeMillis) return
                Task(-1) task@{ _, _, _ ->
                    if (queryingTimeStamp != currentTimeMillis) return@task
                    if (messages.isNullOrEmpty()) {
                        hasMoreMessages = false
                        queryingTimeStamp = 0
                        // Empty before any anchor was set means the group has no history at all,
                        // not just no more pages.
                        if (this@GroupMessageSyncerTIMImpl.earliestTIMMessage == null) {
                            callback.onHasNotAnyMessage()
                        } else callback.onQueried(null)
                    } else {
                        // Ascending by seq so index 0 becomes the next anchor; for example, seqs
                        // 42, 40, 41 sort to 40, 41, 42 and the anchor becomes 40.
                        val sortedMessages = messages.sortedWith(Comparator { o1, o2 -> if (o1.seq > o2.seq) 1 else if (o1.seq == o2.seq) 0 else -1 })
                        hasMoreMessages = true
                        this@GroupMessageSyncerTIMImpl.earliestTIMMessage = sortedMessages[0]
                        val pairs = mutableListOf<GroupMessageSyncer.MessagePair<Any>>()
                        sortedMessages.forEach { timMessage ->
                            val customElem = timMessage.customElem
                            if (customElem != null) {
                                try {
                                    (messageParser.onParseTIMMessageCustomElem(customElem, timMessage) as? AbsGroupChatMessage)?.let { groupChatMessage ->
                                        if (groupChatMessage.isValid()) {
                                            // 1 = unread, 2 = read
                                            groupChatMessage.readStatus = if (!timMessage.isRead && !timMessage.isSelf) 1 else 2
                                            pairs.add(GroupMessageSyncer.MessagePair(groupChatMessage, timMessage, timMessage.status == 2))
                                        }
                                    }
                                } catch (ignore: Exception) {
                                }

                            }
                        }
                        // Cleared before the callback so the callback itself can request the next
                        // page.
                        queryingTimeStamp = 0
                        callback.onQueried(pairs)
                    }
                }.postToBackground()
            }

            override fun onError(code: Int, desc: String) {
                Task(-1) { _, _, _ ->
                    if (queryingTimeStamp == currentTimeMillis) {
                        queryingTimeStamp = 0
                        callback.onQueryFailed(code, desc)
                    }
                }.postToBackground()
            }
        })
    }

    /**
     * Marks the group read using the groupID of the last pair's original; a null list, an empty
     * list or a non-V2TIMMessage original does nothing.
     */
    override fun finishSync(messages: List<GroupMessageSyncer.MessagePair<Any>>?) {
        if (messages == null) return
        messages.lastOrNull()?.original.let {
            val message = it as? V2TIMMessage
            when (message) {
                null -> null
                else -> V2TIMManager.getMessageManager().markGroupMessageAsRead(message.groupID, object : V2TIMCallback {
                    override fun onSuccess() {
                    }

                    override fun onError(code: Int, desc: String?) {
                    }
                })
            }
        }
    }
}
