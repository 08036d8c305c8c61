/*
 * Fluent holder for the TLS settings used to set up the HTTP client. Each with-method stores its
 * argument and returns the same builder, so calls chain. The values are read back through the
 * public getters, and their setters stay private.
 */
package app.logger

import java.util.HashMap
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

class ConfigBuilder {
    var hostnameVerifier: HostnameVerifier? = null
        private set

    var sslSocketFactory: SSLSocketFactory? = null
        private set

    var trustManager: X509TrustManager? = null
        private set

    var serverUrl: String = ""
        private set

    var networkAddresses: HashMap<String, String>? = null
        private set

    /**
     * All three timeouts start at 3000 and have no with-method here, so they keep that default.
     */
    var connectTimeout: Long = 3000L
        private set

    var readTimeout: Long = 3000L
        private set

    var writeTimeout: Long = 3000L
        private set

    fun withHostnameVerifier(hostnameVerifier: HostnameVerifier?): ConfigBuilder{
        this.hostnameVerifier = hostnameVerifier
        return this
    }

    fun withSslSocketFactory(sslSocketFactory: SSLSocketFactory?): ConfigBuilder{
        this.sslSocketFactory = sslSocketFactory
        return this
    }

    fun withTrustManager(trustManager: X509TrustManager?): ConfigBuilder{
        this.trustManager = trustManager
        return this
    }

    private var enabled: Boolean = true
}
