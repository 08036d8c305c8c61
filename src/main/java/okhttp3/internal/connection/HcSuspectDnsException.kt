/*
 * Wraps a ConnectException raised for a route and chains it as the cause. It keeps the URL host,
 * and the IP and port taken from the route's socket address, so callers can see which resolved
 * address failed.
 */
package okhttp3.internal.connection

import java.net.ConnectException

import okhttp3.Route

class HcSuspectDnsException(inputRoute: Route, e: ConnectException): ConnectException() {

    private val remoteHost: String? = inputRoute.address.url.host

    private val remotePort: Int
    private val remoteIP: String

    val host: String? get() = remoteHost
    val ip: String get() = remoteIP
    val port: Int get() = remotePort

    /**
     * Valid only when the URL host is present and the port is not negative.
     */
    val isValid: Boolean get() = remoteHost != null && remotePort > -1

    init {
        with(inputRoute.socketAddress) {
            remotePort = port
            remoteIP = address.hostAddress
        }

        initCause(e)
    }

}
