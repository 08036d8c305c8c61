/*
 * Implements LogApi with every member doing nothing: logging, login, logout, report, enable and
 * onInitialized calls return without effect. appKey and getUserId give empty strings,
 * flushInterval is 0, and version comes from the superclass. Because isWriteLocalLog is false,
 * MessageManager.getOrCreate would give this API a plain MessageManager rather than a
 * FileMessageManager.
 */
package app.logger

import org.json.JSONObject
import party.xlog.android.sdk.Event
import party.xlog.android.sdk.LogApi

class NoOpLogApi : LogApi() {
    override fun onInitialized() {
    }

    override fun enable(enabled: Boolean) {}
    override val appKey: String
        get() = ""

    override fun getUserId(): String = ""

    override val flushInterval: Long
        get() = 0

    override val isWriteLocalLog: Boolean
        get() = false

    override val version: String
        get() = super.version

    override fun log(event: Event, details: String?) {}

    override fun log(event: Event, details: Map<String, Any?>?) {}

    override fun log(event: Event, details: Map<String, Any?>?, extra: Map<String, Any?>?) {}

    override fun log(event: Event, details: JSONObject?) {}

    override fun login(userId: String?) {}

    override fun login(userId: String?, properties: JSONObject?) {}

    override fun logout() {}

    override fun report(key: String?, map: Map<String, Any?>?) {}

    override fun report(key: String?, details: JSONObject?) {}

    override fun report(cause: Throwable?) {}

    override fun report(cause: Throwable?, key: String?) {}

    override fun report(cause: Throwable?, key: String?, extra: String?) {}

    override fun report(cause: Throwable?, key: String?, map: Map<String, Any?>?) {}

    override fun report(cause: Throwable?, map: Map<String, Any?>?) {}
}
