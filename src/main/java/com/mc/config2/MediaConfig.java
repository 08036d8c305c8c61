/*
 * Holds an output file plus eight settings (three Loopers, video and audio configs, a timed task,
 * a tick listener and an enabled flag) as final fields filled from a mutable builder. The builder
 * receives the output file in its constructor and every other value through its public fields; the
 * MediaConfig constructor then copies each one out through the builder's static accessors. Nothing
 * is checked on the way, so any field left unset stays null, or false for enabled.
 */
package com.mc.config2;

import android.os.Looper;

import com.mc.media.AudioConfig;
import com.mc.scheduler.TimedTask;
import com.mc.media.VideoConfig;
import com.mc.timer.TickListener;

import java.io.File;

public final class MediaConfig {

    public final Looper tertiaryLooper;
    public final File outputFile;
    public final Looper primaryLooper;
    public final VideoConfig callback;
    public final boolean enabled;
    public final Looper secondaryLooper;
    public final TimedTask frameProcessor;
    public final AudioConfig encoder;
    public final TickListener sink;

    /**
     * Copies references, not objects: setting a builder field after this call does not change the
     * config, but changes made inside a shared object, such as a Looper, are seen by both.
     */
    public MediaConfig(MediaConfigBuilder builder) {
        this.outputFile = MediaConfigBuilder.getOutputFile(builder);
        this.primaryLooper = MediaConfigBuilder.getPrimaryLooper(builder);
        this.callback = MediaConfigBuilder.getCallback(builder);
        this.enabled = MediaConfigBuilder.isEnabled(builder);
        this.secondaryLooper = MediaConfigBuilder.getSecondaryLooper(builder);
        this.frameProcessor = MediaConfigBuilder.getFrameProcessor(builder);
        this.encoder = MediaConfigBuilder.getEncoder(builder);
        this.sink = MediaConfigBuilder.getSink(builder);
        this.tertiaryLooper = MediaConfigBuilder.getTertiaryLooper(builder);
    }

    /**
     * Public fields are written directly by the caller before the builder is passed to
     * MediaConfig; only outputFile is fixed at construction.
     */
    public static class MediaConfigBuilder {

        public final File outputFile;

        public Looper primaryLooper;
        public VideoConfig callback;
        public boolean enabled;
        public Looper secondaryLooper;
        public TimedTask frameProcessor;
        public AudioConfig encoder;
        public TickListener sink;
        public Looper tertiaryLooper;

        /**
         * A null output file is accepted here and passed through unchanged.
         */
        public MediaConfigBuilder(File outputFile) {
            this.outputFile = outputFile;
        }

        /**
         * The accessors are static and take the builder as an argument, so passing a null builder
         * throws NullPointerException.
         */
        public static File getOutputFile(MediaConfigBuilder builder) {
            return builder.outputFile;
        }

        public static Looper getPrimaryLooper(MediaConfigBuilder builder) {
            return builder.primaryLooper;
        }

        public static VideoConfig getCallback(MediaConfigBuilder builder) {
            return builder.callback;
        }

        public static boolean isEnabled(MediaConfigBuilder builder) {
            return builder.enabled;
        }

        public static Looper getSecondaryLooper(MediaConfigBuilder builder) {
            return builder.secondaryLooper;
        }

        public static TimedTask getFrameProcessor(MediaConfigBuilder builder) {
            return builder.frameProcessor;
        }

        public static AudioConfig getEncoder(MediaConfigBuilder builder) {
            return builder.encoder;
        }

        public static TickListener getSink(MediaConfigBuilder builder) {
            return builder.sink;
        }

        public static Looper getTertiaryLooper(MediaConfigBuilder builder) {
            return builder.tertiaryLooper;
        }
    }
}
