package app.logger

import org.json.JSONObject

/**
 * Plain mutable holder. Fields stay zero or null until assigned.
 */
class ServerResponse {
    var time: Long = 0
    var flushTime: Long = 0
    var name: String? = null
    var data: JSONObject? = null
}
