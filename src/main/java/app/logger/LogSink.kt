/*
 * Contract with a single call that switches a sink on or off.
 */
package app.logger

interface LogSink {
    fun enable(enabled: Boolean)
}
