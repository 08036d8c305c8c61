/*
 * Adapts an OkHttp callback to ResponseCallback2. Transport errors and missing or unreadable
 * bodies are reported through onError with code 0. A readable body goes to onResponse with the
 * HTTP status and the raw bytes. With a null handler both callbacks do nothing.
 */
package app.logger

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

internal class ResponseCallback(private val responseHandler: ResponseCallback2?) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        responseHandler?.let { handler ->
            handler.onError(0, null, e)
            // complete is always called after onError or onResponse, on both failure and success paths.
            handler.complete()
        }
    }

    override fun onResponse(call: Call, response: Response) {
        responseHandler?.let { handler ->
            val responseBody = response.body
            if (responseBody != null) {
                // use closes the response once the body is read, and also when the read fails and
                // control returns early.
                response.use {
                    val bytes = try {
                        responseBody.bytes()
                    } catch (e: IOException) {
                        onFailure(call, e)
                        return@let
                    }
                    handler.onResponse(response.code, bytes)
                    handler.complete()
                }
            } else {
                onFailure(call, IOException("no responseBody"))
            }
        }
    }
}
