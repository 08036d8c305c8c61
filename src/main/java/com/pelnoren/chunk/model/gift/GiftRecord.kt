/*
 * Holds one gift record's timeout and two show counters. The init block restores them from a JSON
 * string, toJson writes them back under the same keys so its output can be read again by the
 * constructor, and reset starts a new period.
 */
package com.pelnoren.chunk.model.gift

import org.json.JSONException
import org.json.JSONObject

// 礼物发放记录
class GiftRecord(jsonString: String?) {
    var timeout: Long = 0
    var autoShowCount: Int = 0
    var noticeTimeoutShowCount: Int = 0

    /**
     * A null or empty string leaves all three fields at 0. An unparsable string throws in the
     * JSONObject constructor, and the catch puts all three fields back to 0.
     */
    init {
        if (!jsonString.isNullOrEmpty()) {
            try {
                JSONObject(jsonString).run {
                    timeout = optLong("timeout", 0)
                    autoShowCount = optInt("autoShowCount", 0)
                    noticeTimeoutShowCount = optInt("noticeTimeoutShowCount", 0)
                }
            } catch (e: JSONException) {
                timeout = 0
                autoShowCount = 0
                noticeTimeoutShowCount = 0
            }
        }
    }

    fun toJson(): String {
        JSONObject().run {
            try {
                put("timeout", timeout)
                put("autoShowCount", autoShowCount)
                put("noticeTimeoutShowCount", noticeTimeoutShowCount)
            } catch (e: JSONException) {}
            return toString()
        }
    }

    /**
     * Only the timeout takes the new value; both counters go back to 0, so show counting restarts
     * for the new period.
     */
    fun reset(newTimeout: Long) {
        timeout = newTimeout
        autoShowCount = 0
        noticeTimeoutShowCount = 0
    }
}
