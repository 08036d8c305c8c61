/*
 * Frame subclass that records a tracked face's id, timestamp in milliseconds, size and validity
 * flag; recycle resets it so the object can be reused.
 */
package com.mc.track;

import android.graphics.RectF;

import com.mc.render5.Frame;

public class TrackState extends Frame {
    public int faceId;
    public long timestampMs;
    public int width;
    public int height;
    public boolean valid;

    /**
     * Validity comes only from the public valid flag, which callers set.
     */
    @Override
    public boolean isValid() {
        return valid;
    }

    /**
     * Resets to the unset state: id and timestamp go to -1, size to 0 x 0, and the frame is marked
     * invalid.
     */
    @Override
    public void recycle() {
        faceId = -1;
        timestampMs = -1;
        width = height = 0;
        valid = false;
    }

    /**
     * Returns null in this class, as getFaceRect does.
     */
    public ImageBuffer getBuffer() {
        return null;
    }

    public RectF getFaceRect() {
        return null;
    }

    /**
     * Raw image bytes with their dimensions and row stride.
     */
    public static class ImageBuffer {
        public int width;
        public int height;
        public int stride;
        public byte[] data;
    }
}
