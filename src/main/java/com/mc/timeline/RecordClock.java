package com.mc.timeline;

/**
 * A clock that starts with the first recorded frame (startTimestamp, -1 before) and can be paused.
 */
public final class RecordClock {
    public long startTimestamp = -1L;
    public boolean paused;
}
