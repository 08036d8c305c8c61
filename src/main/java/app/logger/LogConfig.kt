/*
 * Shared option fields for the logger. Only flushInterval and bulkSize enforce lower bounds, and
 * enabled can be changed only from within this class.
 */
package app.logger

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

abstract class LogConfig {
    /**
     * 服务器地址
     */
    var serverUrl: String? = null
    /**
     * 是否开启日志
     */
    var enabled: Boolean = false
        private set
    /**
     * 上报间隔，单位：毫秒，默认：10000
     */
    var flushInterval: Long = 0L
        set(value) {
            // Values below 5000 are raised to 5000, so 1000 becomes 5000; the initial 0 does not
            // pass through this setter.
            field = value.coerceAtLeast(5000)
        }
    /**
     *  上报事件条数，默认：10
     */
    var bulkSize: Long = 0L
        set(value) {
            // Raised to at least 10, so 3 becomes 10.
            field = value.coerceAtLeast(10)
        }
    /**
     * 最大本地缓存大小
     */
    var maxStorageBytes: Long = 0L
    var environment: String? = null

    var trustManager: X509TrustManager? = null

    var sslSocketFactory: SSLSocketFactory? = null

    var hostnameVerifier: HostnameVerifier? = null

    open var appKey: String = ""
}
