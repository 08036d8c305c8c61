package app.logger

/**
 * Both outcomes receive the status code and raw body; onError also carries the error.
 */
internal interface ResponseCallback2 {
    fun onStart()

    fun onResponse(statusCode: Int, responseBody: ByteArray?)

    fun onError(statusCode: Int, responseBody: ByteArray?, error: Throwable)

    fun complete()
}
