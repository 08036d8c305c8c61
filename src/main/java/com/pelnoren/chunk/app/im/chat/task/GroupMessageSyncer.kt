package com.pelnoren.chunk.app.im.chat.task

import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage
import java.util.concurrent.LinkedBlockingQueue

/**
 * 用于同步群组会话
 */
abstract class GroupMessageSyncer(val userId: Int, val imGroupId: String, var interceptor: MessageSyncInterceptor?) {

    /**
     * True from the first startSync until finishSyncing, and read and written only while holding
     * the callbacks monitor, so only one task chain runs at a time.
     */
    private var isSyncing: Boolean = false

    /**
     * Collects the callback of every startSync call made while a sync runs; each of them is called
     * once when that sync finishes.
     */
    private val callbacks by lazy { LinkedBlockingQueue<MessageSyncCallback>() }

    @Suppress("UNCHECKED_CAST")
    fun startSync(maxCount: Int, localNewestMessage: AbsGroupChatMessage?, messageSyncCallback: MessageSyncCallback) {
        // Only the caller that flips isSyncing starts the chain; later callers just queue their
        // callback, and their maxCount and localNewestMessage are not used.
        val shouldStart = synchronized(callbacks) {
            callbacks.offer(messageSyncCallback)
            if (!isSyncing) {
                isSyncing = true
                true
            } else {
                false
            }
        }
        if (shouldStart) {
            // The shared list collects online messages across all pages of this sync.
            startNextSync(maxCount, localNewestMessage, ArrayList<MessagePair<Any>>())
        }
    }

    private fun startNextSync(maxCount: Int, localNewestMessage: AbsGroupChatMessage?,
                              syncedMessages: MutableList<MessagePair<Any>>) {
        // Each page runs as a background Task whose args must stay in this order (maxCount,
        // localNewestMessage, syncedMessages) to match the handler's checks.
        Task(-1, taskHandler, maxCount, localNewestMessage, syncedMessages).postToBackground()
    }

    private val taskHandler by lazy {
        object : ITaskHandler {
            override fun handler(task: Task?, msg: Int, args: Array<out Any?>?) {
                // When the args do not have this shape, no query is made.
                if (args != null && args.size == 3 && args[0] is Int && (args[1] == null || args[1] is AbsGroupChatMessage) && args[2] is MutableList<*>) {
                    val maxCount = args[0] as Int
                    val localNewestMessage = args[1] as AbsGroupChatMessage?
                    val syncedMessages = args[2] as MutableList<MessagePair<Any>>
                    // Each page ends in exactly one of two ways: another Task is posted for the
                    // next page, or the sync finishes.
                    queryNextPageMessages(object : MessageQueryCallback {
                        override fun onHasNotAnyMessage() {
                            finishSyncing().forEach { it.onSyncFinishedWithoutAnyData(this@GroupMessageSyncer) }
                        }

                        override fun onQueryFailed(errno: Int, errMsg: String?) {
                            // A failed query ends the sync like an empty page: the messages
                            // collected so far are reported.
                            onQueried(null)
                        }

                        override fun onQueried(messagePairs: List<MessagePair<Any>>?) {
                            var goOn = true
                            if (!messagePairs.isNullOrEmpty()) {
                                var lastMessage: AbsGroupChatMessage? = null
                                // Walks the page from its end and inserts each message at index 0,
                                // so a page [a, b, c] after an earlier list [d] gives [a, b, c,
                                // d].
                                var i = messagePairs.size - 1
                                while (goOn && i > -1) {
                                    val messagePair = messagePairs[i]
                                    if (messagePair.isOnlineMessage) {
                                        lastMessage = messagePair.message
                                        syncedMessages.add(0, messagePair)
                                        // When the interceptor returns false, the message just
                                        // added stays in the list, and the walk stops.
                                        goOn = interceptor?.shouldGoOn(messagePair.message) ?: true
                                    }
                                    i--
                                }

                                // 只有在线消息时才检查与本地最新消息的间隔和数量上限
                                goOn = goOn && (lastMessage == null || !((localNewestMessage != null && localNewestMessage.mesSeq - lastMessage.mesSeq >= 20) || syncedMessages.size >= maxCount))
                            } else {
                                // An empty or null page ends the sync.
                                goOn = false
                            }
                            if (goOn) {
                                startNextSync(maxCount, localNewestMessage, syncedMessages)
                            } else {
                                // Every queued callback gets the same list instance.
                                finishSyncing().forEach { it.onSyncFinished(this@GroupMessageSyncer, syncedMessages) }
                            }
                        }
                    })
                }
            }
        }
    }

    /**
     * Resets and clears the flag before the taken callbacks are called, so a startSync call made
     * from inside one of them starts a new sync.
     */
    private fun finishSyncing(): List<MessageSyncCallback> {
        reset()
        return synchronized(callbacks) {
            isSyncing = false
            ArrayList(callbacks).also { callbacks.clear() }
        }
    }

    /**
     * The implementation must answer through exactly one method of the callback.
     */
    protected abstract fun queryNextPageMessages(callback: MessageQueryCallback)

    abstract val lastMessage: AbsGroupChatMessage?

    abstract fun finishSync(messages: List<MessagePair<Any>>?)

    protected abstract fun reset()

    /**
     * Consulted for each online message; returning false ends paging after that message.
     */
    interface MessageSyncInterceptor {
        /**
         * @param message 简化为业务实体消息
         * @return true 继续
         */
        fun shouldGoOn(message: AbsGroupChatMessage): Boolean
    }

    protected interface MessageQueryCallback {
        fun onQueried(messagePairs: List<MessagePair<Any>>?)

        fun onHasNotAnyMessage()

        fun onQueryFailed(errno: Int, errMsg: String?)
    }

    interface MessageSyncCallback {
        /**
         * @param messagePairs 已经进行了翻牌解析的消息列表【按时间升序排序】
         */
        fun onSyncFinished(sync: GroupMessageSyncer, messagePairs: List<MessagePair<Any>>)

        fun onSyncFinishedWithoutAnyData(sync: GroupMessageSyncer)
    }


    /**
     * Only pairs with isOnlineMessage set are added to the synced list.
     */
    data class MessagePair<T>(val message: AbsGroupChatMessage, val original: T, val isOnlineMessage: Boolean)

}
