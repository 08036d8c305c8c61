/*
 * Event base whose timestamp falls back to the current TimeSource time until it is set to a
 * positive value.
 */
package app.logger

abstract class BaseEvent {
    /**
     * 事件发生时间的毫秒级时间戳
     */
    var timestamp: Long = 0L
        get() {
            return if (field <= 0L) {
                DeviceInfo.TimeSource.getTimeMillis()
            }else{
                field
            }
        }
}
