package com.mc.media;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.mc.gl2.MediaFormats;

/**
 * A video stream's settings: size, codec, bit rate, frame rate and key frame interval. Made from
 * the settings of an encoder to be created, or from the format of a track being decoded.
 */
public final class VideoConfig {

    public int width;
    public int height;
    public String mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
    public int bitRate;
    public int frameRate;
    public int iFrameInterval = 1;
    /** Index of the last frame shown from this stream. */
    public int frameIndex;
    public final MediaFormat format;

    public VideoConfig(int width, int height) {
        this.width = width;
        this.height = height;
        this.format = null;
    }

    public VideoConfig(MediaFormat format) {
        this.format = format;
        this.width = MediaFormats.getIntOrDefault(format, MediaFormat.KEY_WIDTH, 0);
        this.height = MediaFormats.getIntOrDefault(format, MediaFormat.KEY_HEIGHT, 0);
        this.mimeType = MediaFormats.getStringOrDefault(format, MediaFormat.KEY_MIME, mimeType);
        this.bitRate = MediaFormats.getIntOrDefault(format, MediaFormat.KEY_BIT_RATE, 0);
        this.frameRate = MediaFormats.getIntOrDefault(format, MediaFormat.KEY_FRAME_RATE, 0);
        this.iFrameInterval = MediaFormats.getIntOrDefault(format, MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
    }

    public int getFrameRate() {
        return frameRate;
    }

    /**
     * The track's own format when this config was read from one, else a new encoder format.
     */
    public MediaFormat getFormat() {
        return format != null ? format : toMediaFormat();
    }

    /**
     * An encoder format fed from a surface.
     */
    public MediaFormat toMediaFormat() {
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
        return format;
    }
}
