/*
 * Queues log events in LogRepository and uploads them in batches from a background thread owned by
 * each instance. enqueue stores an event under a lock and posts a flush message to MessageWorker,
 * whose handler thread calls flushEvents. flushEvents checks canSend, then repeatedly reads a
 * batch, posts it to /api/app/event and deletes what was sent. getOrCreate keeps one instance per
 * application context, so all callers for that context share its store handle, its lock and its
 * worker.
 */
package app.logger

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.webkit.URLUtil
import app.device.SdkLog
import app.log.LogRepository
import org.json.JSONObject
import party.xlog.android.sdk.HttpRequest
import party.xlog.android.sdk.LogApi
import party.xlog.android.sdk.util.NetworkUtils
import java.util.concurrent.locks.ReentrantLock

internal open class MessageManager(context: Context, dataApi: LogApi) {
    var context: Context? = null
    private var logApi: LogApi? = dataApi

    /**
     * Both message codes lead to flushEvents on the worker's looper, so flushes triggered by
     * messages run off the thread that enqueued the event.
     */
    class MessageHandler (private val manager: MessageManager, looper: Looper) :
        Handler(looper) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_FLUSH_EVENT -> flushManager(manager)
                MSG_APP_START -> {
                    flushManager(manager)
                }

                else -> {}
            }
        }
    }

    class MessageWorker(manager: MessageManager) {
        private val handler: MessageHandler = MessageHandler(
            manager, HandlerThread(
                "laWorker", 1
            )
                .apply {
                    start()
                }.looper
        )

        fun send(msg: Message?) {
            if (msg != null) {
                handler.sendMessage(msg)
            }
        }

        fun sendDelayed(msg: Message?, delayMillis: Long) {
            // A negative delay, a null message, or a message whose code is already pending is
            // dropped. Repeated enqueues within one interval therefore collapse into a single
            // delayed flush.
            if (delayMillis >= 0L && msg != null && !handler.hasMessages(msg.what)) {
                handler.sendMessageDelayed(msg, delayMillis)
            }
        }
    }

    private var worker: MessageWorker? = null
    private var eventStore: LogRepository? = null
    /**
     * Guards the repository reads and inserts that enqueue callers share with the worker thread.
     */
    private val lock = ReentrantLock()

    fun sendFlushMessage() {
        val msg = Message.obtain()
        msg.what = MSG_APP_START
        worker?.send(msg)
    }

    /* Flush all events in the events database. */
    fun flushEvents() {
        val api = logApi ?: return
        val serverUrl = api.getServerUrl()
        if (!canSend(serverUrl, api)) return

        // Starts at 1 so the loop runs at least once. After that it holds what deleteBefore
        // returned, and the loop ends when that value is 0, when a post fails, or when the batch
        // read fails.
        var left = 1
        while (left > 0) {
            var events: Array<String>? = null
            val store = eventStore
            if (store != null) {
                lock.lock()
                try {
                    events = store.queryIds(5)
                } catch (ex: java.lang.Exception) {
                    events = null
                } finally {
                    lock.unlock()
                }
            }

            // A batch is expected as three strings: the id handed to deleteBefore, the payload
            // sent as the raw message, and a count that is used only in the debug log.
            if (events == null || events.size != 3) {
                break
            }

            val firstId = events[0]
            val data = events[1]
            val countNum = events[2].toInt()
            val status = HttpRequest.Builder().setHost(serverUrl)
                .setApiPath("/api/app/event").setRawMessageIfPresent(data).build().execute()
            if (status) {
                val deleteEvents = eventStore
                left = deleteEvents?.deleteBefore(firstId) ?: 0
                SdkLog.logDebug(
                    TAG,
                    "Events flushed. [left = $left,count = $countNum]"
                )
            } else {
                left = 0
            }
        }

        // Clears the flush flag that canSend set for secure connections.
        val secureConnection = api.getOption()?.isSecureConnection
        if (secureConnection == true) {
            val store = eventStore ?: return
            store.sendFlushState(false)
        }
    }

    fun init(context: Context?, dataApi: LogApi?) {
        this.context = context
        worker = MessageWorker(this)
        eventStore = LogRepository.getInstance()
    }

    companion object {
        private val TAG: String = "laMessage"
        private val MSG_FLUSH_EVENT = 1
        private val MSG_APP_START: Int = 2
        private val INSTANCES: MutableMap<Context?, MessageManager> =
            HashMap()

        val instances: MutableMap<Context?, MessageManager>
            get() = INSTANCES

        /**
         * The first call for an application context fixes the subclass from isWriteLocalLog. Later
         * calls return that same instance and ignore the dataApi they pass.
         */
        fun getOrCreate(messageContext: Context, dataApi: LogApi): MessageManager {
            synchronized(instances) {
                val appContext = messageContext.getApplicationContext()
                if (!instances.containsKey(appContext)) {
                    val instance: MessageManager =
                        if (dataApi.isWriteLocalLog) FileMessageManager(
                            appContext, dataApi
                        ) else MessageManager(appContext, dataApi)
                    instances.put(appContext, instance)
                    return instance
                } else {
                    return instances[appContext]!!
                }
            }
        }

        private fun flushManager(manager: MessageManager) {
            manager.flushEvents()
        }
    }

    fun enqueue(tracker: TrackType, data: JSONObject?): Boolean {
        if (data == null) return false
        val store = eventStore
        if (store == null) return false

        var success = false
        lock.lock()
        try {
            val count = store.insertEvent(data)
            if (count < 0) {
                val eventString = data.toString()
                SdkLog.logInfo("MessageManager", "Failed to enqueue the event: $eventString")
                success = false
            } else {
                success = true
            }

            val _worker = worker
            if (_worker != null) {
                val msg = Message.obtain()
                msg.what = MSG_FLUSH_EVENT
                // A count of -2 counts as a failed insert but still triggers an immediate flush.
                // LOG and DEVELOP events also flush at once, without waiting for the interval.
                if (count == -2) {
                    _worker.send(msg)
                } else if (tracker == TrackType.LOG) {
                    //日志立即上传
                    _worker.send(msg)
                } else if (tracker == TrackType.DEVELOP) {
                    _worker.send(msg)
                } else if (isOverBatchLimit(count)) {
                    _worker!!.send(msg)
                } else {
                    // Falls back to a 500 ms delay when there is no LogApi.
                    _worker!!.sendDelayed(msg, logApi?.flushInterval ?: 500)
                }
            }
        } catch (e: Throwable) {
            SdkLog.logException(e)
            return false
        } finally {
            lock.unlock()
        }
        return success
    }

    /**
     * A missing option or bulkSize counts as 0, so any positive count is over the limit. With
     * bulkSize 100, a count of 101 is over the limit and 100 is not.
     */
    private fun isOverBatchLimit(count: Int): Boolean {
        val logApi = logApi
        val bulkSize: Long = logApi?.getOption()?.bulkSize ?: 0L
        return count > bulkSize
    }

    /**
     * Sending needs a network URL and an available network. With secure connections, the store's
     * flush flag acts as a guard: if it is already set, this call backs out; otherwise the call
     * sets it, and flushEvents clears it later. Without secure connections, only the main process
     * sends.
     */
    private fun canSend(serverUrl: String?, api: LogApi): Boolean {
        if (!URLUtil.isNetworkUrl(serverUrl)) {
            SdkLog.logDebug(TAG, "Server url is null or empty,stop send data")
            return false
        }

        if (!NetworkUtils.isNetworkAvailable(context)) {
            SdkLog.logDebug(TAG, "network has not available,stop send data")
            return false
        }

        val secureConnection = api.getOption()?.isSecureConnection
        if (secureConnection == true) {
            val store = eventStore
            if (store != null) {
                if (store.isFlushEnabled()) {
                    return false
                }
                store.sendFlushState(true)
            }
        } else if (!api.isMainProcess()) {
            return false
        }

        return true
    }

    init {
        init(context, dataApi)
    }
}
