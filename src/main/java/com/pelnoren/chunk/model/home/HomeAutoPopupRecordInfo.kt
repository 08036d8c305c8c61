/*
 * Holds a timestamp and count that round-trip through a JSON string. toString writes both fields
 * only when isValid holds, so an invalid record becomes "{}" and parses back with both fields
 * null.
 */
package com.pelnoren.chunk.model.home

import org.json.JSONObject

class HomeAutoPopupRecordInfo {

    var timestamp: Long? = null
    var count: Int? = null


    /**
     * A null or malformed string leaves both fields null, because parse errors are swallowed.
     */
    constructor(jsonString: String?) {
        jsonString?.run {
            try {
                val jsonObject = JSONObject(jsonString)
                if (jsonObject.has("timestamp")) {
                    timestamp = jsonObject.optLong("timestamp")
                }
                if (jsonObject.has("count")) {
                    count = jsonObject.optInt("count")
                }
            } catch (e: Exception) {
            }
        }
    }

    constructor(timestamp: Long, count: Int) {
        this.timestamp = timestamp
        this.count = count
    }

    /**
     * For example, timestamp 0 or count null gives false.
     */
    fun isValid(): Boolean = (timestamp ?: 0L) > 0 && (count ?: 0) > 0

    override fun toString(): String {

        val jsonObject = JSONObject()
        if (isValid()) {
            jsonObject.put("timestamp", timestamp)
            jsonObject.put("count", count)
        }

        return jsonObject.toString()
    }


}
