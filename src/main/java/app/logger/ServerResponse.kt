/*
 * Mutable holder for a reply's server time, error number, error text and JSON data.
 */
package app.logger

import org.json.JSONObject

class ServerResponse {
    var serverTime: Long = 0
    var errno: Int = 0
    var error: String? = null
    var data: JSONObject? = null
}
