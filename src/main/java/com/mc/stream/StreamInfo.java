/*
 * Captures a stream's width and height from a mutable StreamParams when constructed, so later
 * changes to the params do not affect it.
 */
package com.mc.stream;

/**
 * 数据流
 */
public final class StreamInfo {

    public final int width;
    public final int height;

    /**
     * Values are read once here; the StreamParams fields stay public and can change afterwards.
     */
    public StreamInfo(StreamParams params) {
        this.width = params.getWidth();
        this.height = params.getHeight();
        params.getName();
        params.getBitrate();
        params.getFrameRate();
    }

    public static class StreamParams {
        public int width;
        public int height;
        public String name;
        public long bitrate;
        public float frameRate;
        public long durationUs;

        public int getWidth() {
            return width;
        }
        public int getHeight() {
            return height;
        }
        public String getName() {
            return name;
        }
        public long getBitrate() {
            return bitrate;
        }
        public float getFrameRate() {
            return frameRate;
        }
    }
}
