/*
 * Fluent event builder: the with-methods store the name, time and details and return the receiver
 * cast to T, so subclasses can chain their own methods. build turns the stored values into a JSON
 * object with the keys event, eventTime and details.
 */
package app.logger

import org.json.JSONObject

class EventBuilder<T : EventBuilder<T>> : BaseEvent() {
    /**
     * 事件名称
     */
    private var eventName: String? = null
    /**
     * 事件属性数据
     */
    private var eventData: JSONObject? = null

    fun withEventName(eventName: String): T {
        this.eventName = eventName
        return this as T
    }

    fun withEventTime(eventTime: Long): T {
        this.timestamp = eventTime
        return this as T
    }

    fun withEventData(eventData: JSONObject?): T {
        this.eventData = eventData
        return this as T
    }

    fun build(): JSONObject? {
        return try {
            val eventJson = JSONObject()
            // timestamp goes through BaseEvent's getter, so an unset or non-positive time becomes
            // the TimeSource time at build, not at creation.
            fillJson(eventJson, eventName, timestamp, eventData)
            eventJson
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Put failures are swallowed here, so build can return a partly filled object instead of null.
     */
    fun fillJson(json: JSONObject, eventName: String?, eventTime: Long, eventData: JSONObject?) {
        try {
            json.put("event", eventName ?: "")
            json.put("eventTime", eventTime)
            if (eventData != null) {
                json.put("details", eventData)
            }
        } catch (_: Exception) {
        }
    }
}
