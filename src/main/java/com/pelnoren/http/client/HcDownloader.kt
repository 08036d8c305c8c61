/*
 * Downloads HTTP resources through one shared OkHttp client. It can return the raw response to the
 * caller, or stream the body into a file and resume from a byte range. init builds the client and
 * must run before any sync or download call; shutdownHttpClient cancels calls, evicts pooled
 * connections and closes the cache. A file download runs request, then doRequest, then
 * readResponse, and calls an IRequest listener at each stage. Connection-info listeners are kept
 * in a map keyed by URL hash, which an interceptor reads after each exchange to report proxy,
 * address, route and protocol.
 */
package com.pelnoren.http.client

import android.os.Looper
import android.util.Log
import android.util.Pair
import com.pelnoren.http.client.okhttp.interceptor.UserAgentInterceptor
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.lang.ref.WeakReference
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Connection
import okhttp3.Dispatcher
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.connection.RealCall
import org.json.JSONException

class HcDownloader {

    /**
     * Null until init runs and again after shutdown; every request path reads it and fails when it
     * is null.
     */
    private var client: OkHttpClient? = null

    /**
     * Connection-info listeners of in-flight downloads, keyed by the hashCode of the request URL;
     * doRequest adds and removes entries while the interceptor reads them from OkHttp threads, so
     * the map must be concurrent.
     */
    private val requestCallbackListenerMap: ConcurrentHashMap<Int, IRequestWithConnectionInfo> =
        ConcurrentHashMap()

    companion object {
        // Marker header name. When present in the header map given to sync or request, it is
        // removed before sending, and a value of "1" also removes any "authorize-token" entry.
        const val TAG_OF_IGNORE_AUTHORIZE: String = "___token-loong-auth@2020"
        @Volatile
        private var ins: HcDownloader? = null

        @JvmStatic
        fun ins(): HcDownloader {
            // Double-checked locking on the class monitor; @Volatile makes the instance written
            // inside the lock visible to threads that skip the lock.
            if (ins == null) {
                synchronized(HcDownloader::class.java) {
                    if (ins == null) {
                        ins = HcDownloader()
                    }
                }
            }
            return ins!!
        }
    }

    /**
     * Takes the same monitor as ins(), so teardown cannot interleave with creation of the
     * singleton.
     */
    fun shutdownHttpClient() {
        if (ins == null) {
            return
        }
        synchronized(HcDownloader::class.java) {
            ins?.shutdown()
        }
    }

    private fun shutdown() {
        // Clearing the field first makes later calls fail with the init error instead of using a
        // client that is being torn down.
        val c = client ?: return
        client = null
        // On the main thread the teardown runs on a new thread, because cancelling calls and
        // evicting connections closes sockets and the cache; elsewhere it runs inline.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            object : Thread() {
                override fun run() {
                    shutdown(c)
                    requestCallbackListenerMap.clear()
                }
            }.start()
        } else {
            shutdown(c)
            requestCallbackListenerMap.clear()
        }
    }

    /**
     * Cancels queued and running calls, closes idle pooled connections, and closes the response
     * cache; close ignores a null cache and any error.
     */
    private fun shutdown(client: OkHttpClient) {
        val dispatcher = client.dispatcher
        dispatcher.cancelAll()
        val pool = client.connectionPool
        pool.evictAll()
        val cache = client.cache
        close(cache)
    }

    fun init(config: HttpClientConfig) {
        //准备build OkHttp
        val builder = OkHttpClient.Builder()
        val dispatcher = Dispatcher()
        // Limits concurrent asynchronous calls on this dispatcher; synchronous execute() calls,
        // which every path here uses, are not counted against it.
        dispatcher.maxRequests = config.poolSize
        builder.dispatcher(dispatcher)

        //超时
        builder.connectTimeout(config.connectTimeout.toLong(), TimeUnit.MILLISECONDS)
        builder.readTimeout(config.readTimeout.toLong(), TimeUnit.MILLISECONDS)
        builder.writeTimeout(config.writeTimeout.toLong(), TimeUnit.MILLISECONDS)

        //跳转支持
        builder.followSslRedirects(true)
        builder.followRedirects(true)

        if (config.dns != null) {
            builder.dns(config.dns!!)
        }
        if (config.hostnameVerifier != null) {
            builder.hostnameVerifier(config.hostnameVerifier!!)
        }
        // A custom SSL socket factory is applied only when a trust manager is also supplied;
        // either one alone is ignored.
        if (config.sslSocketFactory != null && config.trustManager != null) {
            builder.sslSocketFactory(config.sslSocketFactory!!, config.trustManager!!)
        }

        //代理
        if (config.proxy != null) {
            builder.proxy(config.proxy!!)
        }

        //设置基本的header
        if (config.interceptor != null) {
            builder.addInterceptor(config.interceptor!!)
        }
        builder.addInterceptor(UserAgentInterceptor(config.baseHeaders, config.userAgent))
        //网络信息回调的Interceptor
        val connectionInfoCallback = RequestServerConnectionInterceptor(this)
        builder.addInterceptor(connectionInfoCallback)

        client = builder.build()
    }

    @Throws(IOException::class)
    fun syncResponse(url: String): Response {
        return syncResponse(url, false)
    }

    @Throws(IOException::class)
    fun syncResponse(url: String, disableGZipRequest: Boolean): Response {
        // Keeps only the Response and drops the Call; the caller must close the response.
        return sync(url, disableGZipRequest).second
    }

    @Throws(IOException::class)
    fun syncResponseWithoutUserToken(url: String, disableGZipRequest: Boolean): Response {
        return syncResponseWithoutUserToken(url, disableGZipRequest, null)
    }

    @Throws(IOException::class)
    fun syncResponseWithoutUserToken(
        url: String,
        disableGZipRequest: Boolean,
        headers: Map<String, String>?
    ): Response {
        // Copies into a new mutable map, so the marker can be added without changing the caller's
        // map; sync then strips the marker and any authorize-token entry from this copy.
        val requestHeaders = if (headers == null) {
            HashMap<String, String>()
        } else {
            HashMap(headers)
        }
        requestHeaders.put(TAG_OF_IGNORE_AUTHORIZE, "1")
        return sync(url, disableGZipRequest, requestHeaders).second
    }

    @Throws(IOException::class)
    fun sync(url: String, disableGZip: Boolean): Pair<Call, Response> {
        return sync(url, disableGZip, null)
    }

    @Throws(IOException::class)
    fun sync(
        url: String, disableGZip: Boolean, headers: Map<String, String>?
    ): Pair<Call, Response> {
        // Throws NullPointerException with this message if init has not run or shutdown has
        // cleared the client.
        val c = Objects.requireNonNull<OkHttpClient>(client, "client is null,please call init method  before use")
        val builder = Request.Builder()
        headers?.let { headers ->
            if (headers.isNotEmpty()) {
                // Removes the marker from the passed map itself; with value "1" the
                // authorize-token entry is removed too, so neither reaches the request.
                if (headers is MutableMap<String, String>) {
                    headers[TAG_OF_IGNORE_AUTHORIZE]?.let { USER_TOKEN_IGNORE ->
                        headers.remove(TAG_OF_IGNORE_AUTHORIZE)
                        if (USER_TOKEN_IGNORE.contentEquals("1")) {
                            headers.remove("authorize-token")
                        }
                    }
                }
                for (header in headers) {
                    val key = header.key
                    val value = header.value
                    // Empty names are skipped. addHeader rejects illegal characters with
                    // IllegalArgumentException, which is swallowed, so that header is silently
                    // dropped.
                    if (key.isNotEmpty() && value != null) {
                        try {
                            builder.addHeader(key, value)
                        } catch (throwable: IllegalArgumentException) {
                        }
                    }
                }
            }
        }
        if (disableGZip) {
            // An explicit identity encoding stops OkHttp from adding gzip transparently, so the
            // body length matches the bytes written to the file.
            builder.addHeader("Accept-Encoding", "identity")
        }
        val realCall = c.newCall(builder.url(url).build())
        // Blocks until the response headers arrive; the Call is returned so the caller can cancel
        // it.
        return Pair(realCall, realCall.execute())
    }

    /**
     * 同步下载，需要在外部子线程调用
     */
    fun getBySync(url: String, targetFile: File, listener: IRequest?) {
        // Runs the whole download on the caller's thread. All four download entry points request
        // an unencoded body and pass no extra headers.
        request(url, targetFile, listener, null, true, true, null)
    }

    fun getBySync(
        url: String, targetFile: File, listener: IRequest?, debugMax: Int?
    ) {
        // A debugMax above 10 stops the copy once that many bytes are in the file; see
        // readResponse.
        request(url, targetFile, listener, null, true, true, debugMax)
    }

    fun getByAsync(
        url: String, targetFile: File, listener: IRequest?, debugMax: Int?
    ) {
        // Returns at once; the transfer runs in a GlobalScope coroutine on Dispatchers.IO, and
        // results arrive only through the listener.
        request(url, targetFile, listener, null, true, false, debugMax)
    }

    /**
     * 异步下载
     */
    fun getByAsync(url: String, targetFile: File, listener: IRequest?) {
        request(url, targetFile, listener, null, true, false, null)
    }


    /**
     * 内部请求实现，请勿直接调用
     */
    private fun request(
        url: String,
        targetFile: File,
        listener: IRequest?,
        headers: Map<String, String>?,
        disableGZip: Boolean,
        iSync: Boolean,
        debugMax: Int?
    ) {
        // Unlike sync, a missing client raises IllegalStateException here.
        val client = this.client ?: throw IllegalStateException("please call init method  before use")
        val builder = Request.Builder()
        // Every caller shown passes null headers, so this block runs only when headers are
        // supplied.
        headers?.let { headers ->
            if (headers.isNotEmpty()) {
                if (headers is MutableMap<String, String>) {
                    headers[TAG_OF_IGNORE_AUTHORIZE]?.let { USER_TOKEN_IGNORE ->
                        headers.remove(TAG_OF_IGNORE_AUTHORIZE)
                        if (USER_TOKEN_IGNORE == "1") {
                            headers.remove("authorize-token")
                        }
                    }
                }
                for (header in headers) {
                    val key = header.key
                    val value = header.value
                    if (key.isNotEmpty() && value != null) {
                        try {
                            builder.addHeader(key, value)
                        } catch (throwable: IllegalArgumentException) {
                        }
                    }
                }
            }
        }
        if (disableGZip) {
            builder.addHeader("Accept-Encoding", "identity")
        }
        // Resume offset; it stays 0 for a new or empty file, which means a full download.
        var rangeLength = 0L
        targetFile.parentFile?.takeIf {
            !it.exists()
        }?.apply {
            this.mkdirs()
        }
        // The length of an existing file is taken as the bytes already downloaded; for example, a
        // 1000-byte partial file yields "Range: bytes=1000-".
        if (targetFile.exists()) {
            rangeLength = targetFile.length()
        } else {
            //创建dummy文件！
            targetFile.createNewFile()//download file not exist
        }
        if (rangeLength > 0) {
            // 断点续传
            builder.addHeader("Range", "bytes=$rangeLength-")
        }
        val request: Request = builder.url(url).build()
        // Opened before the call is made, and doRequest closes it in every outcome; "rw" does not
        // truncate, so existing bytes remain for the resume.
        val file = RandomAccessFile(targetFile, "rw")
        if (iSync) {
            // rangeLength is passed twice, as expectedRange and as rangeLen.
            doRequest(client, request, rangeLength, file, rangeLength, listener, debugMax)
        } else {
            GlobalScope.launch(Dispatchers.IO) {
                doRequest(client, request, rangeLength, file, rangeLength, listener, debugMax)
            }
        }
    }

    private fun doRequest(
        client: OkHttpClient,
        request: Request,
        expectedRange: Long,
        file: RandomAccessFile,
        rangeLen: Long,
        listener: IRequest?,
        debugMax: Int?
    ) {
        // The call is created here so that onPrepare receives the exact Call that will run, which
        // lets the listener cancel it.
        val call = client.newCall(request)
        var connectInfoKey = 0
        if (listener != null) {
            listener.onPrepare(call)
            if (listener is IRequestWithConnectionInfo) {
                // This key must equal what onCallbackOfRequestConnection computes: the hashCode of
                // the request URL.
                connectInfoKey = call.request().url.hashCode()
                requestCallbackListenerMap[connectInfoKey] = listener
            }
        }
        var response: Response? = null
        var success = false
        try {
            // Exceptions from execute or readResponse, including FailOfResponseException, go to
            // onException and then lead to onFail.
            response = call.execute()
            success = readResponse(
                client,
                request,
                response,
                expectedRange,
                rangeLen,
                file,
                listener,
                debugMax
            )
        } catch (throwable: Exception) {
            listener?.onException(throwable)
        } finally {
            // Runs in every outcome: closes the response and file, then calls exactly one of
            // onSuccess or onFail, then removes the map entry.
            close(response)
            close(file)
            if (success) listener?.onSuccess() else listener?.onFail()
            if (connectInfoKey != 0) {
                requestCallbackListenerMap.remove(connectInfoKey)
            }
        }
    }

    private fun readResponse(
        client: OkHttpClient,
        request: Request,
        response: Response,
        expectedRange: Long,
        rangeLen: Long,
        file: RandomAccessFile,
        listener: IRequest?,
        debugMax: Int?
    ): Boolean {
        // Reported before the success check, so this listener also sees failing codes such as 404
        // or 416.
        if (listener is IRequestWithConnectionInfoAndState) {
            listener.onReceivedResponseCode(response.code)
        }
        if (!response.isSuccessful) {
            // A 416 on a resume triggers a length check without Range, which decides whether the
            // file is already complete. Example: the file holds 5000 bytes and the server reports
            // 5000, so the result is true and no body is read; a report of 4000 throws.
            if (response.code == 416 && rangeLen > 0L) {
                val lengthAndCode = synchronizeContentLength(request, client)
                return if (lengthAndCode.first.toLong() == rangeLen) {
                    true
                } else {
                    throw FailOfResponseException(
                        response.code,
                        response.headers,
                        "can't verify content length,${lengthAndCode.first},$rangeLen,${lengthAndCode.second}"
                    )
                }
            }
            // The error body is read in full and kept as the exception description.
            val body = response.body?.string()
            throw FailOfResponseException(response.code, response.headers, body)
        }
        val body = response.body ?: throw NullBodyOfResponseException()
        // An unknown length (-1) is refused, because success is judged by comparing the length
        // with the bytes written.
        var contentLength = body.contentLength()
        if (contentLength == -1L) {
            throw FailOfResponseException(
                response.code,
                response.headers,
                "unable to get content length,current:$contentLength"
            )
        }
        // Parses "bytes first-last/length" and returns null if the header is absent or has another
        // form. For example, "bytes 1000-4999/5000" gives first 1000, last 4999 and length 5000.
        val entity = parse(response.headers["Content-Range"])
        var hasSeek = false
        var successRangeFrom = expectedRange
        if (successRangeFrom > 0L) {
            if (entity != null) {
                // With a range reply, contentLength becomes the full resource length rather than
                // the part length, so progress and the final check count total file bytes.
                contentLength = entity.length
                // The server starts exactly where the file ends, so writing continues at the
                // offset.
                if (entity.first == successRangeFrom) {
                    hasSeek = true
                    file.seek(successRangeFrom)
                } else if (entity.first in 0..successRangeFrom) {
                    hasSeek = true
                    successRangeFrom = entity.first
                    file.seek(successRangeFrom)
                }
            }
            // Without a seek the file pointer stays at 0, so a full-body (200) reply overwrites
            // the file from the start (cut to empty first), and the running total restarts at 0.
            if (!hasSeek) {
                Log.w("hchttp", "content range seek fail")
                successRangeFrom = 0L
                file.setLength(0L)
            }
        }
        try {
            // Listener exceptions are swallowed here and in both progress calls, so a faulty
            // listener cannot abort the transfer.
            listener?.onReceivedRange(contentLength, expectedRange, successRangeFrom, hasSeek)
        } catch (throwable: Exception) {
        }
        val input = body.byteStream()
        // 512 KiB copy buffer.
        val buffer = ByteArray(524288)
        while (true) {
            val n = input.read(buffer)
            if (n == -1) {
                break
            }
            file.write(buffer, 0, n)
            // The counter is an absolute file position, not bytes of this response. For example,
            // resuming at 1000 and reading 500 gives 1500 of 5000, so progress is 0.3.
            successRangeFrom += n.toLong()
            if (contentLength > 0L) {
                try {
                    listener?.onProgress(successRangeFrom.toFloat() / contentLength.toFloat())
                } catch (throwable: Exception) {
                }
                try {
                    listener?.onProgress(successRangeFrom, contentLength)
                } catch (throwable: Exception) {
                }
            }
            // Stops early once at least debugMax bytes are in the file; values of 10 or less are
            // ignored. An early stop usually leaves the counter below contentLength, so the result
            // is false.
            if (debugMax != null && debugMax > 10 && successRangeFrom >= debugMax) {
                break
            }
        }
        close(input)
        close(file)
        // True only if the file position reached the total length; for example, 5000 of 5000 gives
        // true, while a stream that ends at 4800 gives false.
        return contentLength == successRangeFrom
    }

    /**
     * Repeats the request without Range (and with one extra header) to learn the full length. It
     * returns (length, code): the declared body length for 2xx, 0 for non-2xx, and -1 with code 0
     * if execute throws.
     */
    private fun synchronizeContentLength(req: Request, c: OkHttpClient): kotlin.Pair<Long, Int> {
        var r: Response? = null
        var code = 0
        var count = 0L
        try {
            val rb = req.newBuilder().removeHeader("Range")
            r = c.newCall(rb.addHeader("xlsl", "1").build()).execute()
            code = r.code
            // Only the declared length is used; the body is closed without being read.
            val body = if (r.isSuccessful) r.body else null
            if (body != null) {
                count = body.contentLength()
                close(body)
            } else {
                count = 0L
            }
            close(r)
        } catch (throwable: Exception) {
            count = -1
        } finally {
            close(r)
        }
        return kotlin.Pair(count, code)
    }

    /**
     * Null-tolerant close that swallows failures; it is used for responses, bodies, streams, the
     * file and the cache.
     */
    private fun close(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (throwable: Exception) {
        }
    }

    private fun parse(input: String?): ContentRangeEntity? {
        var entity: ContentRangeEntity? = null
        if (input != null) {
            val unitAndRange = input.split(" ")
            if (unitAndRange != null && unitAndRange.size == 2 && "bytes" == unitAndRange[0]) {
                val rangeAndLength = unitAndRange[1].split("/")
                if (rangeAndLength != null && rangeAndLength.size == 2) {
                    val firstAndLast = rangeAndLength[0].split("-")
                    if (firstAndLast != null && firstAndLast.size == 2) {
                        entity = ContentRangeEntity(
                            firstAndLast[0].toLong(), firstAndLast[1].toLong(), rangeAndLength[1].toLong()
                        )
                    }
                }
            }
        }
        return entity
    }

    /**
     * Scans in-flight listeners for a key equal to the request URL hash. Any exception, such as
     * one from a closed socket, is swallowed, so reporting never breaks the call.
     */
    private fun onCallbackOfRequestConnection(request: Request,connection: Connection) {
        try {
            var callback: IRequestWithConnectionInfo? = null
            // 检查是否有目标URL的下载请求
            for (map in requestCallbackListenerMap) {
                if (map.key == request.url.hashCode()) {
                    callback = map.value
                    break
                }
            }
            callback?.let {
                // Socket.getInetAddress is the connected peer's address; an empty string is passed
                // if it has no host address.
                val localAddressIp = connection.socket().inetAddress.hostAddress ?: ""
                val socketAddress = connection.route().socketAddress.toString()
                val proxy = connection.route().proxy.toString()
                val protocol = connection.protocol().toString()
                it.onReceivedConnectionInfo(proxy, localAddressIp, socketAddress, protocol)
            }
        } catch (throwable: Exception) {
        }
    }

    /**
     * Listener base. Once doRequest runs, onSuccess or onFail is called exactly once, after
     * onException if something was thrown. Progress is reported only while the length is positive.
     */
    abstract class IRequest {
        /**
         * 准备请求，进行中...
         */
        open fun onPrepare(call: Call) {}

        /**
         * 请求成功
         */
        abstract fun onSuccess()

        /**
         * 请求失败
         */
        abstract fun onFail()

        /**
         * 请求异常
         */
        open fun onException(e: Throwable) {}

        /**
         * 请求进度百分比，当contentLength>0时才会回调
         */
        open fun onProgress(progress: Float) {}

        /**
         * 请求进度
         */
        open fun onProgress(progress: Long, contentLength: Long) {}

        /**
         * onReceivedRange，请求成功后，才会回调，主要内容为byte range规范中的几个值
         */
        open fun onReceivedRange(
            contentLength: Long,
            expectedRange: Long,
            finalRange: Long,
            hasSeek: Boolean
        ) {
        }
    }

    /**
     * 请求时网络数据的回调
     */
    abstract class IRequestWithConnectionInfo : IRequest() {
        /**
         * Called from the interceptor on an OkHttp thread after response headers arrive; the
         * caller swallows any exception it throws.
         */
        @Throws(JSONException::class)
        open fun onReceivedConnectionInfo(
            proxyInfo: String, hostAddress: String, routeInfo: String, protocol: String?
        ) {
        }
    }

    /**
     * Adds the raw status code, reported before readResponse decides success or failure.
     */
    abstract class IRequestWithConnectionInfoAndState : IRequestWithConnectionInfo() {
        open fun onReceivedResponseCode(responseCode: Int) {

        }
    }

    /**
     * Values of a Content-Range header: the first and last byte positions and the total resource
     * length.
     */
    private class ContentRangeEntity(val first: Long, val last: Long, val length: Long)

    private class RequestServerConnectionInterceptor(hcDownloader: HcDownloader) :
        Interceptor {
        /**
         * Weak, so the interceptor held by the client does not by itself keep the downloader
         * reachable.
         */
        private val refLoader = WeakReference(hcDownloader)
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            // Reports only after proceed returns, once the call has a connection; if the
            // connection is null, nothing is reported.
            val response = chain.proceed(request)
            refLoader.get()?.let {
                ((chain.call() as RealCall)).connection?.apply {
                    it.onCallbackOfRequestConnection(request, this)
                }
            }
            return response
        }
    }

    open class AbsResponseException(msg: String) : Exception(msg)
    open class NullBodyOfResponseException : AbsResponseException("response body is null")
    /**
     * Carries the status code, the headers and a description (the error body or a length-check
     * message) for onException handlers.
     */
    open class FailOfResponseException(code: Int, headers: Headers?, description: String?) :
        AbsResponseException("downloader fail,$code") {
        val responseHeaders: Headers? = headers
        val responseCode: Int = code
        val responseDesc: String? = description
    }
}
