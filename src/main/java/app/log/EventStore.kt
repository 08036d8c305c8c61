/*
 * Stores events as JSON strings with a timestamp through the content resolver and reads them back
 * in batches. insert writes one row with the serialized event and the current time, after asking
 * the base class to trim old records. queryIds reads the oldest rows in time order and wraps their
 * data in one JSON object that also carries device and app fields. It returns the last row's id,
 * that JSON and the row count. Both methods take the Uri from the caller and log failures instead
 * of throwing them.
 */
package app.log

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.net.Uri
import app.device.SdkLog
import app.logger.DeviceInfo
import org.json.JSONObject
import party.xlog.android.sdk.LogApi

class EventStore(context: Context) : AbstractLogStore(context) {

    init {
        // The tag set here is read back through getStoredValue as the tag for this class's log
        // calls.
        setStoredValue("laEventO")
    }

    override fun insert(uri: Uri?, jsonObject: JSONObject?): Int {
        if (uri == null) return 0
        try {
            // A nonzero result from trimming the oldest records drops the new event and returns
            // -2; every other path, including caught failures, returns 0.
            if (this.trimOldestRecords(uri) != 0) {
                return -2
            }
            val contentValues = ContentValues()
            // A null event is stored as an empty string, which queryIds later skips as blank.
            contentValues.put("data", jsonObject?.toString() ?: "")
            contentValues.put("time", DeviceInfo.TimeSource.getTimeMillis())
            getResolver().insert(uri, contentValues)
        } catch (e: Throwable) {
            SdkLog.logInfo(getStoredValue(), e.message.orEmpty())
        }
        return 0
    }

    override fun queryIds(uri: Uri?, maxRows: Int): Array<String>? {
        var cursor: Cursor? = null
        var lastID: String? = null
        var jsonEventBatch: String? = null
        var numRows = 0
        if (uri != null) {
            try {
                // The row limit rides on the sort-order argument, so at most maxRows rows come
                // back, oldest time first.
                cursor = getResolver().query(
                    uri,
                    null,
                    null,
                    null,
                    "time ASC LIMIT $maxRows"
                )
                if (null != cursor && cursor.count > 0) {
                    val eventDataBuilder = StringBuilder()

                    eventDataBuilder.append("{")
                    eventDataBuilder.append("\"clientOs\":\"").append("android").append("\",")
                    eventDataBuilder.append("\"clientOsVersion\":\"").append(DeviceInfo.getOsVersion()).append("\",")
                    eventDataBuilder.append("\"clientModel\":\"").append(DeviceInfo.getDeviceModel()).append("\",")
                    eventDataBuilder.append("\"service\":\"").append(LogApi.ins().appKey).append("\",")
                    eventDataBuilder.append("\"appName\":\"").append(DeviceInfo.getPackageName()).append("\",")
                    eventDataBuilder.append("\"appVersion\":\"").append(DeviceInfo.getAppVersionName()).append("\",")
                    eventDataBuilder.append("\"deviceId\":\"").append(DeviceInfo.getDeviceId()).append("\",")
                    eventDataBuilder
                        .append("\"environment\":\"").append(DeviceInfo.getAppEnv()).append("\",")

                    eventDataBuilder.append("\"events\":[")
                    var c = ','

                    val idIndex = cursor.getColumnIndex("_id")
                    val eventDataIndex = cursor.getColumnIndex("data")
                    var i = 0
                    while (cursor.moveToNext()) {
                        i++
                        // the last row closes the events array and marks the batch end
                        if (cursor.isLast) {
                            c = ']'
                            // Only the last row's id is kept, so the result names the latest event
                            // in the batch.
                            lastID = cursor.getString(idIndex)
                        }
                        try {
                            val datum = cursor.getString(eventDataIndex)
                            // Blank rows are left out of the array but still counted in numRows.
                            if (!datum.isNullOrBlank()) {
                                eventDataBuilder.append(datum).append(c)
                            }
                        } catch (e: Exception) {
                            SdkLog.logException(e)
                        }
                        numRows = i
                    }
                    // Repairs the array end when the last row was blank: with data {a} and then a
                    // blank row, the builder ends in '{a},' and the comma becomes ']'. If every
                    // row was blank it ends at '[' and ']' is appended, giving an empty array.
                    if (eventDataBuilder.endsWith(",")) {
                        eventDataBuilder.setCharAt(eventDataBuilder.length - 1, ']')
                    } else if (!eventDataBuilder.endsWith("]")) {
                        eventDataBuilder.append(']')
                    }
                    eventDataBuilder.append("}")
                    jsonEventBatch = eventDataBuilder.toString()
                }
            } catch (e: SQLiteException) {
                SdkLog.logDebug(
                    getStoredValue(),
                    "Could not pull records for SensorsData out of database events. Waiting to send.",
                    e
                )
                lastID = null
                jsonEventBatch = null
                numRows = 0
            } finally {
                cursor?.close()
            }
        }
        // No rows, or a query failure, leaves lastID null, and the caller gets null instead of an
        // empty batch.
        if (lastID == null) {
            return null
        }
        return arrayOf(lastID, jsonEventBatch ?: "", numRows.toString())
    }
}
