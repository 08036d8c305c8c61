/*
 * Collects a one-to-one chat's messages page by page in background tasks into one list until a
 * stop rule fires, then hands that list to every callback queued meanwhile. The subclass fetches
 * each page and answers through MessageQueryCallback, whose handling either schedules the next
 * page with the same list or resets the subclass and notifies. The callback queue and isSyncing,
 * changed only under the queue's lock, keep one sync at a time.
 */
package com.pelnoren.chunk.app.im.chat.task

import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage
import java.util.concurrent.LinkedBlockingQueue

abstract class C2CMessageSyncer(
    val userId: Int,
    val targetUserId: Int,
    var interceptor: MessageSyncInterceptor?
) {
    private val callbacks: LinkedBlockingQueue<MessageSyncCallback> by lazy { LinkedBlockingQueue<MessageSyncCallback>() }
    private var isSyncing: Boolean = false

    protected abstract fun reset()
    protected abstract fun queryNextPageMessages(callback: MessageQueryCallback)
    abstract fun finishSync(messages: List<MessagePair<Any>>?)


    /**
     * A call made while a sync runs only queues its callback: its maxCount, loginTime and local
     * message are ignored, and it receives the running sync's result.
     */
    fun startSync(maxCount: Int, loginTime: Long, localNewestMessage: PrivateAbstractMessage?, messageSyncCallback: MessageSyncCallback) {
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
            startNextSync(maxCount, loginTime, localNewestMessage, mutableListOf())
        }
    }

    /**
     * Each page runs in its own posted task, and the same syncedMessages list is carried from page
     * to page, so results accumulate until the sync ends.
     */
    private fun startNextSync(maxCount: Int, loginTime: Long, localNewestMessage: PrivateAbstractMessage?, syncedMessages: MutableList<MessagePair<Any>>) {
        Task(-1, taskHandler, maxCount, loginTime, localNewestMessage, syncedMessages).postToBackground()
    }
    private val taskHandler: ITaskHandler by lazy {
        // Expects args as maxCount, loginTime, the local newest message or null, and the
        // accumulating list, in that order; any other shape returns without querying.
        ITaskHandler { _, _, args ->
            if (args == null || args.size != 4 || args[0] !is Int || args[1] !is Long || (args[2] != null && args[2] !is PrivateAbstractMessage) || args[3] !is MutableList<*>) {
                return@ITaskHandler
            }
            val maxCount = args[0] as Int
            val localNewestMessageLoginTime = args[1] as Long
            val localNewestMessage = args[2] as PrivateAbstractMessage?
            val syncedMessages = args[3] as MutableList<MessagePair<Any>>
            queryNextPageMessages(object : MessageQueryCallback {
                override fun onHasNotAnyMessage() {
                    // Every queued callback is notified once and removed, so a later startSync
                    // begins a new sync. State is reset before the flag clears, so a new sync never
                    // has its state reset by this one.
                    reset()
                    val finished = synchronized(callbacks) { isSyncing = false; ArrayList(callbacks).also { callbacks.clear() } }
                    finished.forEach { it.onSyncFinishedWithoutAnyData(this@C2CMessageSyncer) }
                }

                override fun onQueried(messagePairs: List<MessagePair<Any>>?) {
                    var shouldStopNow = false
                    // Walks the page from its last item to its first, inserting each kept pair at
                    // index 0, so the page keeps its order and sits ahead of pages gathered before
                    // it. Pairs not marked online are skipped; a pair the interceptor rejects is
                    // still kept.
                    if (!messagePairs.isNullOrEmpty()) { //拿到了消息
                        var earliestMessage: PrivateAbstractMessage? = null
                        var i = messagePairs.size - 1
                        while (i > -1) {//过滤
                            val messagePair = messagePairs[i]
                            if (!messagePair.isOnlineMessage) { //跳过非在线消息
                                i--
                                continue
                            }
                            earliestMessage = messagePair.message
                            syncedMessages.add(0, messagePair)
                            if (interceptor?.shouldGoOn(earliestMessage) == false) {
                                shouldStopNow = true
                                break
                            }
                            i--
                        }
                        // A page with no online pairs leaves earliestMessage null, so no stop rule
                        // applies and the next page is fetched.
                        if (!shouldStopNow && earliestMessage != null) {
                            // When the local newest message has this sync's login time, maxCount
                            // is ignored. Example: the local newest message was sent at 1000, and
                            // the sync stops once 20 gathered messages were sent before 1000.
                            shouldStopNow = if (localNewestMessage != null && localNewestMessage.getLoginTime() == localNewestMessageLoginTime) {      //本次登录状态有历史消息
                                countEarlier(localNewestMessage) >= 20   //已拉取消息中早于本地最新消息的达到20条则停止查询
                            } else {
                                // Example: with maxCount 50 and full pages of 20 online messages,
                                // 40 after two pages continues and 60 after three stops, so the
                                // result can pass maxCount by up to one page.
                                if (syncedMessages.size >= maxCount) { //已同步数量达到上限则停止同步
                                    true
                                } else {
                                    localNewestMessage != null && countEarlier(localNewestMessage) >= 20
                                }
                            }
                        }
                    } else { //没有拉取到消息则停止
                        // A null or empty page ends the sync with the messages gathered so far.
                        shouldStopNow = true
                    }
                    if (!shouldStopNow) { //未达到停止条件，继续拉取下一页
                        startNextSync(maxCount, localNewestMessageLoginTime, localNewestMessage, syncedMessages)
                    } else {          //达到停止条件
                        reset()
                        val finished = synchronized(callbacks) { isSyncing = false; ArrayList(callbacks).also { callbacks.clear() } }
                        finished.forEach { it.onSyncFinished(this@C2CMessageSyncer, syncedMessages) }
                    }
                }

                private fun countEarlier(message: PrivateAbstractMessage): Int {
                    return syncedMessages.count { it.message.getSendTime() < message.getSendTime() }
                }

                // A failed query ends the sync like an empty page: the messages kept so far are
                // reported.
                override fun onQueryFailed(errno: Int, errMsg: String?) {
                    onQueried(null)
                }
            }
            )
        }
    }

    /**
     * Asked about each kept online pair; returning false ends the sync after that pair.
     */
    interface MessageSyncInterceptor {
        fun shouldGoOn(message: PrivateAbstractMessage): Boolean
    }

    interface MessageSyncCallback {
        fun onSyncFinishedWithoutAnyData(syncer: C2CMessageSyncer)
        fun onSyncFinished(syncer: C2CMessageSyncer, messages: List<MessagePair<Any>>)
    }

    protected interface MessageQueryCallback {
        fun onHasNotAnyMessage()
        fun onQueried(messagePairs: List<MessagePair<Any>>?)
        fun onQueryFailed(errno: Int, errMsg: String?)
    }

    data class MessagePair<T>(val message: PrivateAbstractMessage, val original: T, val isOnlineMessage: Boolean)
}
