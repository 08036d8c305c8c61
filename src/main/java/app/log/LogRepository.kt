/*
 * Gives the logger one process-wide access point to stored flush state, user id and events. It
 * delegates to a ProfileStore and an EventStore, both addressed through the shared LogUris. init
 * must run before getInstance; later init calls and a null context are ignored.
 */
package app.log

import android.content.Context
import app.device.SdkLog
import org.json.JSONObject

internal class LogRepository(context: Context) {
    private val uris: LogUris = LogUris.getOrCreate(context.packageName)

    private val localStore: AbstractLogStore = ProfileStore(context.applicationContext)

    private val providerStore: AbstractLogStore = EventStore(context.applicationContext)

    fun sendFlushState(state: Boolean) {
        val value: JSONObject? = {
            try {
                JSONObject().put("value", if (state) 1 else 0)
            } catch (e: Exception) {
                null
            }
        }()

        value?.let {
            localStore.insert(uris.getFlushUri(), it)
        }
    }

    fun isFlushEnabled(): Boolean {
        return localStore.queryIds(this.uris.getFlushUri(), 1)
            ?.let {
                // Defaults to enabled when the query fails or returns nothing. Otherwise, only a
                // first id of 1 counts as enabled.
                it.isEmpty() || it[0].toInt() == 1
            } ?: true

    }

    fun setUserId(userId: String?) {
        val value: JSONObject? = {
            try {
                // Strips leading and trailing characters up to and including space, which also
                // covers control characters; a null id is stored as an empty string.
                val trimmedId = userId?.trim { it <= ' ' } ?: ""
                JSONObject().put("value", trimmedId)
            } catch (e: Exception) {
                null
            }
        }()

        value?.let {
            localStore.insert(uris.getUserIdUri(), it)
        }
    }

    fun getUserId(): String {
        val ids = localStore.queryIds(uris.getUserIdUri(), 1)

        val first = if (ids == null || ids.isEmpty()) null else ids[0]

        return first?.trim { it <= ' ' } ?: ""
    }

    fun insertEvent(eventJson: JSONObject): Int {
        var count = providerStore.insert(uris.getEventsUri(), eventJson)
        if (count == 0) {
            // A zero result from insert is replaced by the current row count.
            count = providerStore.queryCount(uris.getEventsUri())
        }
        return count
    }

    fun queryIds(limit: Int): Array<String>? {
        return try {
            providerStore.queryIds(uris.getEventsUri(), limit)
        } catch (e: Exception) {
            SdkLog.logException(e)
            null
        }
    }

    fun deleteBefore(lastCursor: String?): Int {
        lastCursor?.let {
            // Removes every event with an _id up to lastCursor, or all events for the delete-all
            // marker, then reports how many remain.
            providerStore.deleteById(uris.getEventsUri(), it)
        }
        return providerStore.queryCount(uris.getEventsUri())
    }

    companion object {
        private var instance: LogRepository? = null

        @JvmStatic
        fun getInstance(): LogRepository {
            instance?.let {
                return it
            }
                ?: throw IllegalStateException("The static method init(Context context) should be called before calling ins()")
        }

        @JvmStatic
        fun init(context: Context?) {
            if (instance == null && context != null) {
                instance = LogRepository(context)
            }
        }
    }
}
