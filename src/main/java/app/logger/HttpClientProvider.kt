/*
 * Builds and holds one OkHttp-based client that turns HttpRequest objects into blocking GET or
 * POST calls. init creates an HttpClient from a ConfigBuilder, which sets the timeouts, the TLS
 * options and the base URL, and getClient hands that client out afterwards. execute goes through
 * newCall, which calls buildUrl and, for POST, buildBody, then runs the call on the caller's
 * thread.
 */
package app.logger

import app.device.SdkLog
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.Dispatcher
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import party.xlog.android.sdk.HttpRequest
import java.util.concurrent.TimeUnit

/**
 * Holds one process-wide HttpClient. init sets it, and getClient throws IllegalStateException
 * until that has succeeded.
 */
internal object HttpClientProvider {
    class HttpClient private constructor(config: ConfigBuilder) {
        private val headerPairs: Array<String?>?
        private val okHttpClient: OkHttpClient?
        private val baseUrl: String

        /**
         * Returns key, value, key, value in one array twice the map's size; keys and values are
         * trimmed and a null value becomes an empty string. Blank keys are skipped, which leaves
         * their two slots null at the end. Example: {" a ":" 1 "} gives ["a","1"].
         */
        private fun flattenHeaders(headers: HashMap<String, String>?): Array<String?>? {
            if (headers == null) return null
            val arr = arrayOfNulls<String>(headers.size shl 1)
            var i = 0
            for (entry in headers.entries) {
                val k = entry.key
                val v = entry.value
                if (k == null || k.isBlank()) continue
                arr[i++] = k.trim()
                arr[i++] = v?.trim() ?: ""
            }
            return arr
        }

        /**
         * Timeouts are read as milliseconds, and redirects are followed, including between http
         * and https. A custom hostname verifier is set only when one is given, and the socket
         * factory only when both it and the trust manager are present; otherwise OkHttp's defaults
         * apply.
         */
        private fun buildClient(config: ConfigBuilder): OkHttpClient? {
            val dispatcher = Dispatcher()
            val builder = OkHttpClient.Builder()
                .dispatcher(dispatcher)
                .connectTimeout(config.connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(config.readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(config.writeTimeout, TimeUnit.MILLISECONDS)
                .followSslRedirects(true)
                .followRedirects(true)

            if (config.hostnameVerifier != null) {
                builder.hostnameVerifier(config.hostnameVerifier!!)
            }

            if (config.sslSocketFactory != null && config.trustManager != null) {
                builder.sslSocketFactory(config.sslSocketFactory!!, config.trustManager!!)
            }
            return builder.build()
        }

        /**
         * The POST body is the headers map encoded as a JSON object when the map has entries, for
         * example {"a":"1"}, and the raw message otherwise. Either way it is sent as UTF-8 with an
         * application/json type.
         */
        private fun buildBody(r: HttpRequest): RequestBody {
            val map = r.headers

            val bytes = if (map?.isNotEmpty() == true) {
                JSONObject(map).toString().toByteArray(Charsets.UTF_8)
            } else {
                r.rawMessage.toByteArray(Charsets.UTF_8)
            }

            return bytes.toRequestBody("application/json".toMediaType())
        }

        /**
         * Blocks the calling thread until the response arrives. Returns null for methods other
         * than GET or POST, and under OkHttp the caller must close any response it gets back.
         */
        fun execute(httpRequest: HttpRequest): Response? {
            val call = newCall(okHttpClient, baseUrl, httpRequest)
            return call?.execute()
        }

        private fun newCall(
            okHttpClient: OkHttpClient?, baseUrl: String, r: HttpRequest
        ): Call? {
            var call: Call? = null

            // Both branches force the network, so no cache is used, and both tag the request with
            // its HttpRequest so the call can read it back.
            if ("POST" == r.method) {
                val url = buildUrl(r, baseUrl, false)
                val body = buildBody(r)
                call = okHttpClient?.newCall(
                    Request.Builder().url(url).method("POST", body).tag(r)
                        .cacheControl(CacheControl.FORCE_NETWORK).build()
                )
            } else if ("GET" == r.method) {
                val url = buildUrl(r, baseUrl, true)
                call = okHttpClient?.newCall(
                    Request.Builder().url(url).tag(r).cacheControl(CacheControl.FORCE_NETWORK).build()
                )
            }

            return call
        }

        private fun buildUrl(r: HttpRequest, baseUrl: String, isGet: Boolean): String {
            val host = r.host
            val apiPath = r.apiPath
            val url = StringBuilder(if (host.isNullOrBlank()) baseUrl else host)
            if (!apiPath.isNullOrBlank()) {
                url.append(apiPath)
            }
            if (isGet) {
                val para = r.headers
                val message = r.rawMessage

                var hasParam = false

                if (!message.isNullOrBlank()) {
                    var param = message

                    // 移除开头的 ?
                    if (param.startsWith("?")) {
                        param = param.substring(1)
                    }

                    // 移除结尾的 &
                    if (param.endsWith("&")) {
                        param = param.substring(0, param.length - 1)
                    }

                    if (param.isNotBlank()) {
                        url.append("?").append(param)
                        hasParam = true
                    }
                }
                // whether the next parameter needs a leading '&'
                var needSeparator = hasParam
                if (!para.isNullOrEmpty()) {
                    for (entry in para.entries) {
                        val key = entry.key
                        if (key.isBlank()) continue
                        val value = entry.value

                        if (!hasParam) {
                            url.append("?")
                            hasParam = true
                        }
                        if (needSeparator) {
                            url.append("&")
                        }

                        url.append(key).append("=")
                        val cleanValue = value.trim { it <= ' ' }
                        url.append(cleanValue)
                        if (!needSeparator) needSeparator = true
                    }
                }
            }
            return url.toString()
        }

        companion object {
            fun create(cfg: ConfigBuilder): HttpClient {
                return HttpClient(cfg)
            }
        }

        init {
            headerPairs = flattenHeaders(config.networkAddresses)
            okHttpClient = buildClient(config)
            // A null serverUrl throws here. init catches and logs it, and no client is set.
            baseUrl = config.serverUrl!!
        }
    }

    /**
     * Marked volatile so that a client set by init on one thread is seen by getClient on other
     * threads.
     */
    @Volatile
    private var INSTANCE: HttpClient? =  null

    val isInitialized: Boolean
        get() = INSTANCE != null

    fun getClient(): HttpClient {
        return checkNotNull(INSTANCE) { "The static method init(HttpClientConfig config) should be called before calling get()" }
    }

    fun init(config: ConfigBuilder) {
        // A failed create leaves INSTANCE null, so a later init call tries again.
        if (INSTANCE == null) {
            try {
                if (INSTANCE == null) {
                    INSTANCE = HttpClient.create(config)
                }
            } catch (t: Throwable) {
                SdkLog.logException(t)
            }
        }
    }
}
