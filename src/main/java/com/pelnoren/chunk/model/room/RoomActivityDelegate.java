/*
 * Bundles a room activity entity with a remindColdTimeMillis value, both in final public fields
 * set once by the constructor.
 */
package com.pelnoren.chunk.model.room;

public final class RoomActivityDelegate {

    public final RoomActivityEntity activity;

    public final long remindColdTimeMillis;

    public RoomActivityDelegate(RoomActivityEntity activity, long remindColdTimeMillis) {
        this.activity = activity;
        this.remindColdTimeMillis = remindColdTimeMillis;
    }
}
