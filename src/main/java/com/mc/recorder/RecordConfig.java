package com.mc.recorder;

import com.mc.playback.PlaybackCallback;

import java.io.File;

/**
 * Settings of face tracking for a recording: the model file, the frame size, whether the camera
 * is the back one (mirrored), and detection options. The callback hears when tracking is ready
 * (onStart) or failed.
 */
public final class RecordConfig {

    public final PlaybackCallback source;
    public final File outputFile;
    public final int width;
    public final int height;
    public final boolean mirrored;
    public final boolean enabled;
    public final boolean hasAudio;
    public final float scale;
    /** Minimum face confidence. */
    public final float quality;
    /** Minimum face size in pixels. */
    public final int bitrate;

    public RecordConfig(Builder builder) {
        source = builder.source;
        outputFile = builder.bundleName;
        width = builder.width;
        height = builder.height;
        mirrored = builder.mirrored;
        enabled = builder.enabled;
        hasAudio = builder.hasAudio;
        scale = builder.scale;
        quality = builder.quality;
        bitrate = builder.bitrate;
    }

    public static final class Builder {
        public final PlaybackCallback source;
        public File bundleName;
        public int width;
        public int height;
        public boolean mirrored;
        public boolean enabled = true;
        public boolean hasAudio;
        public float scale = 1f;
        public float quality = 0.6f;
        public int bitrate = 100;

        public Builder(PlaybackCallback source) {
            this.source = source;
        }
    }
}
