/*
 * Two event kinds with integer codes; MessageManager.enqueue flushes both kinds immediately.
 */
package app.logger

enum class TrackType(val code: Int) {
    LOG(1),
    DEVELOP(2)
}
