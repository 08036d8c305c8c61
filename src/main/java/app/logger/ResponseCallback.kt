package app.logger

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class ResponseCallback(private val responseHandler: ResponseHandler?) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        responseHandler?.let { handler ->
            handler.handleResponse(0, null, e)
            // complete is always called after handleResponse, on both failure and success paths.
            handler.complete()
        }
    }

    override fun onResponse(call: Call, response: Response) {
        responseHandler?.let { handler ->
            val responseBody = response.body
            if (responseBody != null) {
                // use closes the response after the body is read, even if the handler throws.
                response.use {
                    handler.handleResponse(response.code, responseBody.bytes())
                    handler.complete()
                }
            } else {
                // A response without a body is reported as a failure with code 0.
                onFailure(call, IOException("no responseBody"))
            }
        }
    }
}
