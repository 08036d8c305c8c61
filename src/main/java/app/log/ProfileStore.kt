/*
 * Keeps the single values named user_id, token_fcm and sub_process_flush_data through the content
 * resolver, choosing which one from the Uri path. insert stores the "value" field of the given
 * JSON under the matching column. queryIds reads back the first column of the first row. Both
 * methods ignore other paths and log failures rather than throwing.
 */
package app.log

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import app.device.SdkLog
import org.json.JSONObject

class ProfileStore(context: Context) : AbstractLogStore(context) {

    init {
        setStoredValue("laPersistentO")
    }

    override fun insert(uri: Uri?, jsonObject: JSONObject?): Int {
        if (uri == null) return 0

        try {
            val path = uri.path
            if (path.isNullOrEmpty()) return 0

            // substring(1) drops the leading slash, so the path "/user_id" selects "user_id".
            with(path.substring(1)) {
                val contentValues = when (this) {
                    "user_id" -> ContentValues().apply {
                        // optString gives an empty string when the field is missing, while a null
                        // jsonObject stores null.
                        put("user_id", jsonObject?.optString("value"))
                    }

                    "token_fcm" -> ContentValues().apply {
                        put("token_fcm", jsonObject?.optString("value"))
                    }

                    "sub_process_flush_data" -> ContentValues().apply {
                        put("sub_process_flush_data", jsonObject?.optString("value"))
                    }

                    else -> null
                }
                contentValues?.let {
                    getResolver().insert(uri, contentValues)
                }
            }
        } catch (e: Exception) {
            SdkLog.logException(e)
        }

        // Returns 0 whether or not anything was stored.
        return 0
    }

    override fun queryIds(uri: Uri?, maxRows: Int): Array<String>? {

        var cursor: Cursor? = null
        if (uri != null) {
            val path = uri.path
            // A null or blank path returns null before any query is made.
            if (path.isNullOrBlank()) return null

            try {
                val segment = path.substring(1)

                cursor = getResolver().query(uri, null, null, null, null)
                if (null != cursor && cursor.count > 0) {
                    cursor.moveToNext()

                    when (segment) {
                        "user_id",
                        "token_fcm",
                        "sub_process_flush_data" -> {
                            // The result is column 0 of the first row, as a one-element array.
                            return arrayOf(cursor.getString(0))
                        }
                    }
                }
            } catch (e: java.lang.Exception) {
                SdkLog.logException(e)
            } finally {
                cursor?.close()
            }
        }
        return null
    }
}
