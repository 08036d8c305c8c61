/*
 * Video encoder settings with a fixed width and height, plus a mutable mime type, frame rate,
 * I-frame interval and bit rate that default to AVC, 25 and 30.
 */
package com.mc.videokit.kit.recorder.param;

import android.media.MediaFormat;

public final class MCRecorderVideoFormat {

    /**
     * 默认帧率
     */
    public static final int DEFAULT_FRAME_RATE = 25;

    /**
     * 默认I帧间隔
     */
    public static final int DEFAULT_I_FRAME_INTERVAL = 30;

    public final int width;
    public final int height;
    public String mimeType;
    public int frameRate;
    public int iFrameInterval;
    public int bitRate;

    public MCRecorderVideoFormat(int width, int height) {
        this.width = width;
        this.height = height;
        mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
        frameRate = DEFAULT_FRAME_RATE;
        iFrameInterval = DEFAULT_I_FRAME_INTERVAL;
        // The default bit rate is four times the pixel count; for example, 1280x720 gives
        // 3,686,400.
        bitRate = width * height * 4;
    }
}
