/*
 * Describes a source that starts at a given time in microseconds and is read through an
 * EffectConfigParser. FileSource copies the builder's values into final fields when it is
 * constructed. The builder's two constructors differ only in the reader they create: one reads an
 * asset from an AssetManager, the other reads a File. endTimeUs and currentTimeUs start at -1 and
 * frameCount at 0, until the caller assigns them before building.
 */
package com.mc.source4;

import android.content.res.AssetManager;

import com.mc.effectconfig.AssetConfigSource;
import com.mc.effectconfig.EffectConfigParser;
import com.mc.effectconfig.FileConfigSource;

import java.io.File;

public final class FileSource {
    public final long startTimeUs;
    public final EffectConfigParser frameReader;
    public final int frameCount;
    public final long endTimeUs;
    public final long currentTimeUs;

    public FileSource(FileSourceBuilder builder) {
        this.startTimeUs = FileSourceBuilder.getStartTimeUs(builder);
        this.frameReader = FileSourceBuilder.getFrameReader(builder);
        this.frameCount = FileSourceBuilder.getFrameCount(builder);
        this.endTimeUs = FileSourceBuilder.getEndTimeUs(builder);
        this.currentTimeUs = FileSourceBuilder.getCurrentTimeUs(builder);
    }

    /**
     * The reader is fixed by whichever constructor is used, so one builder cannot switch between
     * asset and file input.
     */
    public static final class FileSourceBuilder {
        public final long startTimeUs;
        public final EffectConfigParser frameReader;
        public long endTimeUs;
        public long currentTimeUs;
        public int frameCount;

        public FileSourceBuilder(long startTimeUs, AssetManager assets, String assetName) {
            this.startTimeUs = startTimeUs;
            this.frameReader = new AssetConfigSource(assets, assetName);
            // -1 marks both times as not assigned; code reading a FileSource sees -1 if the caller
            // never set them.
            this.endTimeUs = -1L;
            this.currentTimeUs = -1L;
            this.frameCount = 0;
        }

        public FileSourceBuilder(long startTimeUs, File sourceFile) {
            this.startTimeUs = startTimeUs;
            this.frameReader = new FileConfigSource(sourceFile);
            this.endTimeUs = -1L;
            this.currentTimeUs = -1L;
            this.frameCount = 0;
        }

        public static long getStartTimeUs(FileSourceBuilder builder) {
            return builder.startTimeUs;
        }

        public static EffectConfigParser getFrameReader(FileSourceBuilder builder) {
            return builder.frameReader;
        }

        public static int getFrameCount(FileSourceBuilder builder) {
            return builder.frameCount;
        }

        public static long getEndTimeUs(FileSourceBuilder builder) {
            return builder.endTimeUs;
        }

        public static long getCurrentTimeUs(FileSourceBuilder builder) {
            return builder.currentTimeUs;
        }
    }
}
