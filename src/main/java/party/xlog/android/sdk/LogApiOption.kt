/*
 * Collects SDK settings in a mutable Builder and turns them into a LogApiOption, which extends
 * LogConfig and exposes its TLS settings through read-only properties. build() checks the server
 * URL first, and only then copies the builder fields into a fresh instance. It also switches
 * SdkLog on or off as a side effect. Callers may set fields in any order with the with* methods
 * before calling build().
 */
package party.xlog.android.sdk

import android.webkit.URLUtil
import app.device.SdkLog
import app.logger.LogConfig
import app.logger.TimeGenerator
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/**
 * kt通过Builder模式构造配置
 */
class LogApiOption private constructor() : LogConfig(), Cloneable {
    var timeGenerator: TimeGenerator? = null
    var logEnabled: Boolean = false

    /**
     * Delegates to the superclass clone. On CloneNotSupportedException it logs the error and
     * returns this same object, so a caller can get the original back instead of a copy.
     */
    public override fun clone(): LogApiOption {
        var clone: LogApiOption
        try {
            clone = super.clone() as LogApiOption
        } catch (e: CloneNotSupportedException) {
            SdkLog.logException(e)
            // fall back to this instance
            clone = this
        }

        return clone
    }

    val hostnameVerifier2: HostnameVerifier?
        get() = hostnameVerifier

    val sslSocketFactory2: SSLSocketFactory?
        get() = sslSocketFactory

    val trustManager2: X509TrustManager?
        get() = trustManager

    /**
     * Reads the inherited enabled flag. It does not look at the server URL scheme.
     */
    val isSecureConnection: Boolean
        get() = enabled

    class Builder {
        var appKey: String? = null
        var env: String? = null
        var serverUrl: String? = null
        var timeGenerator: TimeGenerator? = null
        var trustManager: X509TrustManager? = null
        var sslSocketFactory: SSLSocketFactory? = null
        var hostnameVerifier: HostnameVerifier? = null
        var logEnabled: Boolean = false

        /**
         * 使用默认服务器地址
         */
        constructor() {
            //setting default value
            serverUrl = defaultServerUrl()
        }

        /**
         * 自定义服务器地址
         *
         * @param serverUrl http(s) 服务器地址
         */
        constructor(serverUrl: String?) {
            this.serverUrl = serverUrl
        }

        /**
         * Used only by the no-argument constructor. A URL passed to the other constructor replaces
         * it entirely.
         */
        fun defaultServerUrl(): String? {
            return "https://collector.example"
        }

        fun withAppKey(appKey: String?): Builder {
            this.appKey = appKey
            return this
        }

        fun withEnv(env: String?): Builder {
            // A null env is stored as an empty string here. appKey, by contrast, is only defaulted
            // to empty later, in build().
            this.env = env ?: ""
            return this
        }

        fun withGenerator(generator: TimeGenerator?): Builder {
            this.timeGenerator = generator
            return this
        }

        /**
         * The three withHttpConfig overloads are chosen by argument type. A bare null literal
         * would therefore be ambiguous and needs a typed value.
         */
        fun withHttpConfig(trustManager: X509TrustManager?): Builder {
            this.trustManager = trustManager
            return this
        }

        fun withLog(enable: Boolean): Builder {
            this.logEnabled = enable
            return this
        }

        fun withHttpConfig(sslSocketFactory: SSLSocketFactory?): Builder {
            this.sslSocketFactory = sslSocketFactory
            return this
        }

        fun withHttpConfig(hostnameVerifier: HostnameVerifier?): Builder {
            this.hostnameVerifier = hostnameVerifier
            return this
        }

        fun build(): LogApiOption {
            if (URLUtil.isNetworkUrl(serverUrl)) {
                val config = LogApiOption()
                config.appKey = appKey ?: ""
                config.environment = env
                config.serverUrl = serverUrl
                config.trustManager = trustManager
                config.sslSocketFactory = sslSocketFactory
                config.hostnameVerifier = hostnameVerifier
                config.timeGenerator = timeGenerator
                // Sets SdkLog's global enabled state on every successful build, so the most
                // recently built option decides logging.
                SdkLog.setEnabled(logEnabled)
                return config
            }
            throw RuntimeException("error,mail to developer@sdk.example")
        }
    }
}
