/*
 * Unknown-host failures that keep the unresolved host; the nested variant only uses the host as
 * its message.
 */
package okhttp3

import java.net.UnknownHostException

open class HcUnknownHostException(val host: String, msg: String?) : UnknownHostException(msg) {

    class DamagedHostException(host: String): UnknownHostException(host)

}
