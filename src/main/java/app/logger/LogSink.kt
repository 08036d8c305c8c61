package app.logger

/**
 * Implementations switch their output on or off through enable.
 */
internal interface LogSink {
    fun enable(enabled: Boolean)
}
