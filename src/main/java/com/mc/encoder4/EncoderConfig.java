/*
 * Holds the settings for a video encoder, taken from a mutable builder. EncoderConfig copies every
 * builder field once, in its constructor, into final fields. Later changes to the builder do not
 * reach a config that is already built. The builder takes the output file and frame size up front
 * and fills in defaults for the codec settings. A caller can overwrite those defaults, or set
 * audio, callback and looper, before passing the builder to the constructor.
 */
package com.mc.encoder4;

import android.os.Looper;

import com.mc.timing.TimeListener;

import java.io.File;

public final class EncoderConfig {
    public final int width;
    public final int height;
    public final File outputFile;
    public final boolean audioEnabled;
    public final String mimeType;
    public final int frameRate;
    public final int iFrameInterval;
    public final int bitRate;
    public final TimeListener callback;
    public final Looper looper;

    /**
     * Reads each value through the builder's static getters, so the config holds whatever the
     * builder held at this moment.
     */
    public EncoderConfig(EncoderConfigBuilder builder) {
        this.width = EncoderConfigBuilder.getWidth(builder);
        this.height = EncoderConfigBuilder.getHeight(builder);
        this.outputFile = EncoderConfigBuilder.getOutputFile(builder);
        this.audioEnabled = EncoderConfigBuilder.getAudioEnabled(builder);
        this.mimeType = EncoderConfigBuilder.getMimeType(builder);
        this.frameRate = EncoderConfigBuilder.getFrameRate(builder);
        this.iFrameInterval = EncoderConfigBuilder.getIFrameInterval(builder);
        this.bitRate = EncoderConfigBuilder.getBitRate(builder);
        this.callback = EncoderConfigBuilder.getCallback(builder);
        this.looper = EncoderConfigBuilder.getLooper(builder);
    }

    public static class EncoderConfigBuilder {
        public final int width;
        public final int height;
        public final File outputFile;
        public boolean audioEnabled;
        public String mimeType;
        public int frameRate;
        public int iFrameInterval;
        public int bitRate;
        public TimeListener callback;
        public Looper looper;

        /**
         * Defaults: audioEnabled stays false, and callback and looper stay null unless assigned
         * before the config is built.
         */
        public EncoderConfigBuilder(File outputFile, int width, int height) {
            this.outputFile = outputFile;
            this.width = width;
            this.height = height;
            // H.264 video at 25 fps with one key frame per second, which is what an iFrameInterval
            // of 1 gives.
            this.mimeType = "video/avc";
            this.frameRate = 25;
            this.iFrameInterval = 1;
            // Bit rate is four bits per pixel per second of frame area; for example 1280 x 720
            // gives 1280 * 720 * 4 = 3,686,400.
            this.bitRate = width * height * 4;
        }

        public static int getWidth(EncoderConfigBuilder builder) {
            return builder.width;
        }

        public static int getHeight(EncoderConfigBuilder builder) {
            return builder.height;
        }

        public static File getOutputFile(EncoderConfigBuilder builder) {
            return builder.outputFile;
        }

        public static boolean getAudioEnabled(EncoderConfigBuilder builder) {
            return builder.audioEnabled;
        }

        public static String getMimeType(EncoderConfigBuilder builder) {
            return builder.mimeType;
        }

        public static int getFrameRate(EncoderConfigBuilder builder) {
            return builder.frameRate;
        }

        public static int getIFrameInterval(EncoderConfigBuilder builder) {
            return builder.iFrameInterval;
        }

        public static int getBitRate(EncoderConfigBuilder builder) {
            return builder.bitRate;
        }

        public static TimeListener getCallback(EncoderConfigBuilder builder) {
            return builder.callback;
        }

        public static Looper getLooper(EncoderConfigBuilder builder) {
            return builder.looper;
        }
    }
}
