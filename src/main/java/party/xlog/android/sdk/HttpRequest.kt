/*
 * Describes one HTTP call assembled by a Builder and runs it synchronously through the shared
 * client. Builder fields are copied into the request when it is constructed, and execute hands the
 * request itself to HttpClientProvider's client. ResponseHandler turns raw client callbacks into
 * listener calls: each callback is packed into a Message and, because its handler is null,
 * dispatched at once on the calling thread. dispatchMessage then unpacks the argument array and
 * invokes the success or failure listener.
 */
package party.xlog.android.sdk

import android.os.Handler
import android.os.Looper
import android.os.Message

import app.device.AppInfoUtils
import app.device.SdkLog
import app.logger.HttpClientProvider
import app.logger.ResponseCallback
import app.logger.ResponseCallback2
import app.logger.ServerResponse

import java.net.SocketTimeoutException
import java.nio.charset.Charset

import okhttp3.Response

import org.json.JSONObject

class HttpRequest(builder: Builder) {

    val apiPath: String? = builder.apiPath
    /**
     * A missing raw message becomes an empty string, so readers never see null here.
     */
    val rawMessage: String = builder.rawMessage ?: ""
    val headers = builder.headers
    private val params = builder.params
    val host: String? =  builder.host

    val enabled = builder.enabled

    val method = builder.method
    private val failedListener = builder.failedListener
    private val successListener = builder.successListener
    private val dispatcher = ResponseCallback(ResponseHandler(successListener, failedListener))

    /**
     * Blocks until the client answers. Returns true only for a non-null response whose
     * isSuccessful is true; a null response, a non-success status or any Exception (which is
     * logged) gives false.
     */
    fun execute(): Boolean {
        var response: Response? = null
        return try {
            response = HttpClientProvider.getClient().execute(this)
            response?.isSuccessful == true
        } catch (e: Exception) {
            SdkLog.logException(e)
            false
        } finally {
            // Runs on every path, including after an exception, so any response obtained is
            // closed.
            AppInfoUtils.closeQuietly(response)
        }
    }



    /**
     * Holds the method strings that are assigned to the method field.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class Method {
        companion object {
            const val GET = "GET"
            const val POST = "POST"
        }
    }

    class Builder {

        internal var host: String? = null

        internal var apiPath: String? = null
        @Volatile
        internal var params: HashMap<String, String>? = null
        internal var rawMessage: String? = null
        internal var headers: HashMap<String, String>? = null
        internal var enabled = false
        internal var successListener: SuccessListener? = null
        internal var failedListener: FailureListener? = null
        /**
         * Requests are POST unless the method is changed.
         */
        internal var method = Method.POST

        fun setApiPath(apiPath: String?): Builder {
            this.apiPath = apiPath
            return this
        }

        fun build(): HttpRequest {
            return HttpRequest(this)
        }

        fun setHost(host: String?): Builder {
            this.host = host
            return this
        }

        /**
         * A null argument leaves any earlier raw message in place, whereas setRawMessage would
         * overwrite it with null.
         */
        fun setRawMessageIfPresent(rawMessage: String?): Builder {
            if (rawMessage != null) {
                setRawMessage(rawMessage)
            }
            return this
        }

        /**
         * Returns Unit rather than the builder, so this call cannot be chained.
         */
        fun setRawMessage(rawMessage: String?) {
            this.rawMessage = rawMessage
        }

    }

    /**
     * Adapts ResponseCallback2 callbacks into Messages and routes them to the optional success and
     * failure listeners.
     */
    internal class ResponseHandler(
        private val successListener: SuccessListener?,
        private val failedListener: FailureListener?,
        looper: Looper? = null
    ) : ResponseCallback2 {
        /**
         * Because this is null, postMessage always takes the inline path and calls dispatchMessage
         * directly.
         */
        private val handler: Handler? = null

        /**
         * The body is parsed before posting. For example, a body of "abc" makes JSONObject throw,
         * which becomes onError with status 0, so the listener sees a failure instead of an
         * exception.
         */
        override fun onResponse(statusCode: Int, responseBody: ByteArray?) {
            try {
                // The array order of status, parsed body and byte length is what dispatchMessage
                // reads back; a 120-byte body gives 120L and a null body gives 0L.
                postMessage(obtainMessage(SUCCESS_MESSAGE, arrayOf(
                    statusCode,
                    PARSER.parse(responseBody, statusCode),
                    responseBody?.size?.toLong() ?: 0L
                )))
            } catch (e: Throwable) {
                // Dispatch is synchronous, so an exception thrown by the success listener is also
                // caught here and reported as a failure.
                onError(0, responseBody, e)
            }
        }

        override fun onStart() {
            postMessage(obtainMessage(START_MESSAGE, null))
        }

        override fun complete() {
            postMessage(obtainMessage(FINISH_MESSAGE, null))
        }

        override fun onError(statusCode: Int, responseBody: ByteArray?, error: Throwable) {
            postMessage(obtainMessage(FAILURE_MESSAGE, arrayOf(statusCode, responseBody, error)))
        }

        /**
         * 构建消息
         *
         * @param responseMessageId   消息 id
         * @param responseMessageData 携带的数据
         * @return 返回消息
         */
        private fun obtainMessage(responseMessageId: Int, responseMessageData: Any?): Message {
            return Message.obtain(handler, responseMessageId, responseMessageData)
        }

        /**
         * With a handler, the message is dropped when the current thread is interrupted; without
         * one it is handled inline.
         */
        private fun postMessage(msg: Message) {
            val h = handler
            if (h != null) {
                if (!Thread.currentThread().isInterrupted) {
                    h.sendMessage(msg)
                }
            } else {
                dispatchMessage(msg)
            }
        }

        protected fun handleSuccess(
            statusCode: Int,
            responseBody: ServerResponse,
            responseBytesLength: Long
        ) {
            // Only the parsed data object reaches the listener, and it is null when the body was
            // null or had no "data" object.
            successListener?.onSuccess(responseBody.data)
        }

        private fun handleFailure(
            statusCode: Int,
            responseBody: ByteArray?,
            error: Throwable
        ) {
            failedListener?.run {
                // A timeout is reported with a fixed text. Other errors get an "error:" prefix, so
                // a message of "refused" becomes "error:refused" and a null message becomes
                // "error:null".
                if (error is SocketTimeoutException) {
                    onFailure(statusCode, "SocketTimeoutException")
                } else {
                    onFailure(statusCode, "error:" + error.message)
                }
            }
        }

        /**
         * Matches the three elements that onResponse and onError pack into each message.
         */
        protected val argCount = 3

        fun dispatchMessage(message: Message) {
            when (message.what) {
                SUCCESS_MESSAGE -> {
                    val response = message.obj as Array<*>
                    // A success needs exactly three elements, while a failure below accepts three
                    // or more; an array that does not fit is silently ignored.
                    if (response.size == argCount) {
                        handleSuccess(
                            (response[0] as Int?)!!, (response[1] as ServerResponse), response[2] as Long
                        )
                    }
                }
                FAILURE_MESSAGE -> {
                    val error = message.obj as Array<*>
                    if (error.size >= argCount) {
                        handleFailure(
                            error[0] as Int, error[1] as ByteArray?, error[2] as Throwable
                        )
                    }
                }
                FINISH_MESSAGE -> onEndMessage()
                START_MESSAGE -> onBeginMessage()
                else -> {
                }
            }
        }

        /**
         * 生命周期方法
         */
        protected fun onBeginMessage() {}
        protected fun onEndMessage() {}

        class ResponseParser {
            fun parse(responseBody: ByteArray?, statusCode: Int): ServerResponse {
                val jsonData = if (responseBody == null) {
                    null
                } else {
                    // Decodes with the platform default charset; text that is not a JSON object
                    // throws, and onResponse catches it.
                    JSONObject(String(responseBody, Charset.defaultCharset()))
                }
                return parseJson(jsonData)
            }


            /**
             * A null input yields a ServerResponse with its default values. Otherwise the opt
             * getters fill 0, "" or null for any missing key.
             */
            fun parseJson(jsonData: JSONObject?): ServerResponse {
                val response = ServerResponse()
                jsonData?.let {
                    response.errno = jsonData.optInt("errno")
                    response.error = jsonData.optString("error")
                    response.serverTime = jsonData.optLong("serverTime")
                    response.data = jsonData.optJSONObject("data")
                }
                return response
            }
        }

        companion object {
            /**
             * These ids tell dispatchMessage which kind of callback a Message carries.
             */
            private const val SUCCESS_MESSAGE = 0
            private const val FAILURE_MESSAGE = 1
            private const val FINISH_MESSAGE = 2
            private const val START_MESSAGE = 3
            /**
             * One parser instance serves every handler.
             */
            private val PARSER = ResponseParser()
        }

    }

    interface SuccessListener {
        fun onSuccess(data: JSONObject?)
    }

    interface FailureListener {
        fun onFailure(errno: Int, errMsg: String?)
    }

}
