package app.logger

/**
 * Both outcomes receive the status code and raw body; onFailure can also carry the error.
 */
internal interface ResponseCallback2 {
    fun onStart()

    fun onSuccess(statusCode: Int, responseBody: ByteArray?)

    fun onFailure(statusCode: Int, responseBody: ByteArray?, error: Throwable?)
}
