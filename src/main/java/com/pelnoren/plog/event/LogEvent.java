/*
 * Base for log events that keep a size estimate and convert themselves to JSON.
 */
package com.pelnoren.plog.event;

import org.json.JSONObject;

public abstract class LogEvent {
    protected int eventSize = 0;

    public int getEventSize() {
        return eventSize;
    }

    abstract boolean assertAvailable();
    abstract JSONObject toJsonObject();
}
