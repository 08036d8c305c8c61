/*
 * Logging facade over LogClient. Each log or report call captures the current time on the caller's
 * thread and builds a JSON detail object. It then enqueues work on the shared TaskQueue that
 * builds an event and passes it to trackEventInternal as a LOG track; if the queue instance is
 * null the event is dropped. The user id is stored with setUserId, mirrored asynchronously into
 * LogRepository by login and logout, and added as userId to each payload built here when it is not
 * blank. init caches one instance per application context, and the ins methods look that cache up.
 */
package party.xlog.android.sdk

import android.content.Context

import app.device.SdkLog
import app.log.LogRepository
import app.logger.DeviceInfo
import app.logger.EventBuilder
import app.logger.LogClient
import app.logger.NoOpLogApi
import app.logger.TaskQueue
import app.logger.TrackType

import kotlin.concurrent.withLock

import org.json.JSONArray
import org.json.JSONObject

@Suppress("UNCHECKED_CAST")
open class LogApi: LogClient {
    /**
     * Tag passed to SdkLog by logout.
     */
    val tag = "la"

    /**
     * Falls back to 0 when no config options are available.
     */
    open val flushInterval: Long
        get() = getConfigOptions()?.flushInterval ?: 0L

    /**
     * Does nothing without config options, and writes the flag only when it changes.
     */
    override fun enable(enabled: Boolean) {
        getConfigOptions()?.apply {
            if (logEnabled != enabled) {
                logEnabled = enabled
            }
        }
    }

    /**
     * When the caller passes an object, that same object is modified and returned; otherwise a new
     * one is created.
     */
    private fun addUserId(details: JSONObject?): JSONObject =
        (details ?: runCatching {
            JSONObject()
        }.getOrDefault(JSONObject())).apply {
            val uid = getUserId()
            if (uid.isNotBlank()) {
                put("userId", uid)
            }
        }

    /**
     * An unparsable string is logged and treated as null details, so the event is still sent
     * carrying only the userId, if any.
     */
    open fun log(event: Event, details: String?) =
        log(event, details?.let {
            runCatching { JSONObject(it) }.onFailure { e -> SdkLog.logException(e) }.getOrNull()
        })

    open fun log(event: Event, details: JSONObject?) =
        trackLog(event, addUserId(details))

    open fun log(event: Event, details: Map<String, Any?>?) =
        log(event, details, null)

    open fun log(event: Event, details: Map<String, Any?>?, extra: Map<String, Any?>?) =
        trackLog(event, buildProperties(details, extra))

    /**
     * only for developer
     */
    open fun report(cause: Throwable?) = report(cause, null as String?)

    /**
     * only for developer
     */
    open fun report(cause: Throwable?, key: String?) =
        report(cause, key, null as String?)

    /**
     * only for developer
     */
    open fun report(cause: Throwable?, key: String?, extra: String?) {
        // The extra text is wrapped as {"des": extra} and nested under "extra" by
        // buildExceptionProperties.
        report(cause, key, extra?.let { mapOf("des" to it) })
    }

    /**
     * only for developer
     */
    open fun report(cause: Throwable?, map: Map<String, Any?>?) =
        report(cause, null, map)

    /**
     * only for developer
     */
    open fun report(cause: Throwable?, key: String?, map: Map<String, Any?>?) {
        // A report without a cause is dropped.
        cause ?: return
        // Taken before enqueueing so the event time reflects the call, not the moment the queue
        // runs the task.
        val eventTime = DeviceInfo.TimeSource.getTimeMillis()

        TaskQueue.getInstance()?.enqueue {
            // Any failure while building the properties or the event yields null, and the report
            // is silently dropped.
            val message = runCatching {
                val details = buildExceptionProperties(cause, key, map)

                EventBuilder()
                    .withEventName(Event.DEVELOP.code)
                    .withEventTime(eventTime)
                    .withEventData(details)
                    .build()
            }.getOrNull()

            message?.let { trackEventInternal(TrackType.LOG, it) }
        }
    }

    /**
     * only for developer 开发者自定义上报的log
     */
    open fun report(key: String?, map: Map<String, Any?>?) {
        // Both the key and the map are required; either one being null drops the report.
        key ?: return
        map ?: return

        val eventTime = DeviceInfo.TimeSource.getTimeMillis()

        TaskQueue.getInstance()?.enqueue {
            val details = buildExceptionProperties(null, key, map)

            val message = runCatching {
                EventBuilder()
                    .withEventName(Event.DEVELOP.code)
                    .withEventTime(eventTime)
                    .withEventData(details)
                    .build()
            }.getOrNull()

            message?.let { trackEventInternal(TrackType.LOG, it) }
        }
    }

    /**
     * only for developer 开发者自定义上报的log
     */
    open fun report(key: String?, details: JSONObject?) {
        key ?: return

        val eventTime = DeviceInfo.TimeSource.getTimeMillis()

        TaskQueue.getInstance()?.enqueue {
            // Writes name, type and userId into the caller's details object, on the queue's
            // thread.
            val properties = buildExceptionDetails(null, key, details)

            val message = runCatching {
                EventBuilder()
                    .withEventName(Event.DEVELOP.code)
                    .withEventTime(eventTime)
                    .withEventData(properties)
                    .build()
            }.getOrNull()

            message?.let { trackEventInternal(TrackType.LOG, it) }
        }
    }

    open fun login(userId: String?) = login(userId, null)

    /**
     * Under the shared lock, the id is stored only when it differs from the stored one; the
     * repository copy is then updated on taskManager, again only if it differs.
     */
    open fun login(userId: String?, properties: JSONObject?) {
        userId ?: return
        getLock().withLock {
            runCatching {
                if (getStoredUserId() != userId) {
                    setUserId(userId)
                    val credentials = userId
                    // If taskManager is null, only the local id changes and the repository keeps
                    // its old value.
                    taskManager?.enqueue(Runnable {
                        if (credentials != LogRepository.getInstance().getUserId()) {
                            LogRepository.getInstance().setUserId(credentials)
                        }
                    })
                }
            }.onFailure {
                SdkLog.logException(it)
            }
        }
    }

    /**
     * Clears the local id to "" at once. The repository id is set to null later, on taskManager
     * and under the lock, and only when a non-blank id is stored there.
     */
    open fun logout() {
        try {
            setUserId("")
            taskManager?.enqueue(Runnable {
                getLock().withLock {
                    try {
                        SdkLog.logDebug(tag, "logout is called")
                        if (LogRepository.getInstance()?.getUserId()?.isNotBlank() == true) {
                            LogRepository.getInstance().setUserId(null)
                            SdkLog.logDebug(tag, "Clean UserId")
                        }

                    } catch (e: Exception) {
                        SdkLog.logException(e)
                    }

                }
            })
        } catch (e: Exception) {
            SdkLog.logException(e)
        }

    }



    /**
     * Map conversion failures are logged and an empty object is used instead. For example, details
     * {a:1}, extra {b:2} and user "u" give {"a":1,"userId":"u","extra":{"b":2}}.
     */
    private fun buildProperties(
        details: Map<String, Any?>?,
        extra: Map<String, Any?>?,
    ): JSONObject {
        val properties = runCatching {
            details?.let { JSONObject(it) } ?: JSONObject()
        }.onFailure { SdkLog.logException(it) }.getOrNull() ?: JSONObject()

        val uid = getUserId()
        if (uid.isNotBlank()) {
            properties.put("userId", uid)
        }

        val extraObject = runCatching {
            extra?.let { JSONObject(it) }
        }.onFailure { SdkLog.logException(it) }.getOrNull()

        extraObject?.let {
            runCatching { properties.put("extra", it) }.onFailure { SdkLog.logException(it) }
        }

        return properties
    }

    /**
     * Builds a developer report. name is the key, or "sdk" when the key is null or blank; type is
     * "exception" with a stack and msg, or "info" without a cause; userId and the map nested under
     * "extra" follow.
     */
    private fun buildExceptionProperties(
        cause: Throwable?,
        key: String?,
        map: Map<String, Any?>?,
    ): JSONObject {
        val properties = JSONObject()
        if (key.isNullOrBlank()) {
            properties.put("name", "sdk")
        } else {
            properties.put("name", key)
        }

        if (cause != null) {
            properties.put("type", "exception")

            runCatching {
                val stackTraceArray = JSONArray()
                val throwableArray = cause.stackTrace
                // At most six frames are kept: 20 frames give 6, and 3 frames give 3.
                val stackTraceLength = minOf(6, throwableArray.size)
                for (i in 0 until stackTraceLength) {
                    val sourceCode = throwableArray.getOrNull(i)
                    sourceCode?.let {
                        // Each frame becomes file#line@method, for example "LogApi.kt#408@report";
                        // a null file name appears as "null".
                        runCatching { stackTraceArray.put(it.fileName + "#" + it.lineNumber + "@" + it.methodName) }.onFailure { SdkLog.logException(it) }
                    }
                }
                // The stack key is left out when no frame was written.
                if (stackTraceArray.length() > 0) {
                    properties.put("stack", stackTraceArray)
                }
            }.onFailure { SdkLog.logException(it) }

            runCatching {
                // fall back to the nested cause's message
                (cause.message ?: cause.cause?.message)?.let {
                    properties.put("msg", it.trim())
                }
            }.onFailure { SdkLog.logException(it) }
        } else {
            properties.put("type", "info")
        }

        val uid = getUserId()
        if (uid.isNotBlank()) {
            properties.put("userId", uid)
        }

        val extraObject = runCatching {
            map?.let { JSONObject(it) }
        }.onFailure { SdkLog.logException(it) }.getOrNull()

        extraObject?.let {
            runCatching { properties.put("extra", it) }.onFailure { SdkLog.logException(it) }
        }

        return properties
    }

    /**
     * Same shape as buildExceptionProperties but with five frames and no extra. It writes into the
     * given details, overwriting any existing name, type, stack, msg or userId keys.
     */
    private fun buildExceptionDetails(
        cause: Throwable?,
        key: String?,
        details: JSONObject?,
    ): JSONObject {
        val properties = details ?: JSONObject()
        if (key.isNullOrBlank()) {
            properties.put("name", "sdk")
        } else {
            properties.put("name", key)
        }

        if (cause != null) {
            properties.put("type", "exception")

            runCatching {
                val stackTraceArray = JSONArray()
                val throwableArray = cause.stackTrace
                val stackTraceLength = minOf(5, throwableArray.size)
                for (i in 0 until stackTraceLength) {
                    val sourceCode = throwableArray.getOrNull(i)
                    sourceCode?.let {
                        runCatching {
                            stackTraceArray.put(it.fileName + "#" + it.lineNumber + "@" + it.methodName)
                        }.onFailure { SdkLog.logException(it) }
                    }
                }
                if (stackTraceArray.length() > 0) {
                    properties.put("stack", stackTraceArray)
                }
            }.onFailure { SdkLog.logException(it) }

            runCatching {
                // fall back to the nested cause's message
                (cause.message ?: cause.cause?.message)?.let {
                    properties.put("msg", it.trim())
                }
            }.onFailure { SdkLog.logException(it) }
        } else {
            properties.put("type", "info")
        }

        val uid = getUserId()
        if (uid.isNotBlank()) {
            properties.put("userId", uid)
        }

        return properties
    }

    /**
     * The detail object is captured by the queued task, and the event is dropped if building it
     * fails.
     */
    private fun trackLog(event: Event, details: JSONObject?) {
        val eventTime = DeviceInfo.TimeSource.getTimeMillis()

        TaskQueue.getInstance()?.enqueue {
            val message = runCatching {
                EventBuilder()
                    .withEventName(event.code)
                    .withEventTime(eventTime)
                    .withEventData(details)
                    .build()
            }.getOrNull()

            message?.let { trackEventInternal(TrackType.LOG, it) }
        }

    }


    companion object {

        /**
         * Logging is skipped only when config options are missing or disabled, since isTestMode
         * returns false.
         */
        private fun shouldSkip(): Boolean = isNotEnabled() || isTestMode()

        private fun isNotEnabled(): Boolean {
            // A missing config counts as disabled and is logged.
            return getConfigOptions()?.let {
                !it.logEnabled
            } ?: run {
                SdkLog.logDebug("la", "SAConfigOptions is null")
                true
            }
        }

        private fun isTestMode(): Boolean {
            return false
        }

        @JvmStatic
        fun init(context: Context?, configOptions: LogApiOption?): LogApi {
            if (context == null || configOptions == null) return NoOpLogApi() as LogApi
            val uniqueKey: Context = context.applicationContext
            var instance: LogApi? = getInstances()[uniqueKey] as LogApi?
            if (null == instance) {
                instance = LogApi(context.applicationContext, configOptions)
                getInstances()[uniqueKey] = instance
                if (!instance.isConfigured()) {
                    instance.onInitialized()
                }
            }
            return instance
        }



        @JvmStatic
        fun ins(): LogApi {
            if (shouldSkip()) {
                return NoOpLogApi() as LogApi
            }
            // Returns the first cached instance in the map's iteration order, read under the map's
            // lock.
            val instance = synchronized(getInstances()) {
                if (getInstances().isNotEmpty()) getInstances().values.firstOrNull() else null
            }
            // With nothing cached, a fresh uncached instance is built from the no-argument
            // constructor.
            return (instance ?: LogApi()) as LogApi
        }

        fun ins(context: Context?): LogApi {
            context ?: return NoOpLogApi() as LogApi
            return synchronized(getInstances()) {
                // When no instance is cached for this application context, the return inside the
                // lock leaves the method with a no-op instance.
                getInstances()[context.applicationContext] as LogApi? ?: return NoOpLogApi() as LogApi
            }
        }
    }

    /**
     * The superclass always receives the application context, never the caller's context.
     */
    constructor(context: Context, configOptions: LogApiOption): super(context.applicationContext, configOptions)
    constructor(): super()
}
