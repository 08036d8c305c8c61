/*
 * Wraps a ContentResolver for log rows addressed by content URIs, and subclasses supply insert and
 * id queries. Size control works from the database file on disk. isStorageFull compares the file's
 * length with the configured limit. When it is full, trimOldestRecords uses queryIds to pick a
 * cutoff id and deleteById to remove every row up to that id.
 */
package app.log

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import app.device.SdkLog
import org.json.JSONObject
import party.xlog.android.sdk.LogApi

abstract class AbstractLogStore(private val context: Context) {
    private var contentResolver: ContentResolver = context.contentResolver
    private val dbFile = context.getDatabasePath("party.log.x")

    abstract fun insert(uri: Uri?, json: JSONObject?): Int

    abstract fun queryIds(uri: Uri?, limit: Int): Array<String>?

    fun isStorageFull(): Boolean {
        // A missing file counts as not full, so nothing is trimmed before the database exists.
        return this.dbFile.exists() && this.dbFile.length() >= getStorageLimit(context)
    }

    fun getResolver(): ContentResolver {
        return this.contentResolver
    }

    fun queryCount(
        uri: Uri?,
        projection: Array<String?>? = null,
        selection: String? = null,
        selectionArgs: Array<String?>? = null,
        sortOrder: String? = null
    ): Int {
        // Stays 0 for a null uri, a null cursor or any query exception; use closes the cursor
        // either way.
        var count = 0
        if (uri != null) {
            try {
                val cursor = this.getResolver().query(uri, projection, selection, selectionArgs, sortOrder)
                cursor?.use {
                    count = it.run { this.count }
                }
            } catch (e: Exception) {
                SdkLog.logException(e)
            }
        }
        return count
    }

    fun deleteById(uri: Uri?, id: String) {
        if (uri != null) {
            try {
                // The marker id empties the table. Any other id is a cutoff, so "42" removes every
                // row with _id 1 through 42.
                if ("DELETE_CONSTANTS_ALL" == id) this.getResolver().delete(uri, null, null)
                else this.getResolver().delete(uri, "_id <= ?", arrayOf(id))
            } catch (e: Exception) {
                SdkLog.logException(e)
            }
        }
    }

    /**
     * Returns 0 when uri is null, storage is not full, or rows remain after trimming. Returns -2
     * when storage is full and either no ids come back or the table ends up empty.
     */
    fun trimOldestRecords(uri: Uri?): Int {
        if (uri != null) {
            if (this.isStorageFull()) {
                SdkLog.logDebug(getStoredValue(), "There is not enough space on the device,so will delete 100 oldest")
                val queryIds = queryIds(uri, 100)
                queryIds?.let {
                    deleteById(uri, it[0])
                    if (queryCount(uri) > 0) {
                        return 0
                    }
                }
                return -2
            }
        }
        return 0
    }

    companion object {
        private var storedValue = ""

        @JvmStatic
        fun getStoredValue(): String {
            return storedValue
        }

        @JvmStatic
        fun setStoredValue(str: String) {
            storedValue = str
        }
    }

    fun getStorageLimit(context: Context): Long {
        // the configured cache limit (maxStorageBytes, 32 MB unless set)
        return LogApi.ins(context).getOption()?.maxStorageBytes ?: 100L
    }

}
