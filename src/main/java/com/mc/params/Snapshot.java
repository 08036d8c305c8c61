/*
 * Immutable holder of a timestamp, a count, LookupImage items and a scale; the array is stored as
 * passed and count is not checked against its length.
 */
package com.mc.params;

import com.mc.api.Marker;
import com.mc.lut.LookupImage;

public final class Snapshot implements Marker {

    public final int count;

    public final LookupImage[] items;

    public final long timestamp;
    public final float scale;

    public Snapshot(long timestamp, int count, LookupImage[] items, float scale) {
        this.timestamp = timestamp;
        this.count = count;
        this.items = items;
        this.scale = scale;
    }
}
