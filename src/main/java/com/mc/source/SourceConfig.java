/*
 * Bundles a render target with one kind of input: an audio-configured provider, a SurfaceTexture
 * with its video config, or a GL frame with a mirror flag. Each constructor copies the target and
 * fills exactly one of buffer, texture or frame, leaving the other two null, so a consumer can
 * tell the source kind by which field is set. The nested Source classes are what callers pass in;
 * TextureHolder, SingleSource and FrameInfo are what the config keeps.
 */
package com.mc.source;

import android.graphics.SurfaceTexture;

import com.mc.codec.CodecCallback;
import com.mc.media.AudioConfig;
import com.mc.media.VideoConfig;

/**
 * 渲染源配置
 */
public final class SourceConfig {

    /**
     * 渲染目标
     */
    public final CodecCallback target;

    /**
     * 帧信息，包含翻转状态与视频配置
     */
    public final FrameInfo frame;

    /**
     * 单一数据源
     */
    public final SingleSource buffer;

    /**
     * 纹理数据，用于处理SurfaceTexture
     */
    public final TextureHolder texture;

    /**
     * 构建数据（音频配置源）
     */
    public SourceConfig(DualSource src) {
        this.target = src.renderTarget;
        this.frame = null;
        // Only the provider is wrapped; the DualSource's target goes into target.
        this.buffer = new SingleSource(src.frameProvider);
        this.texture = null;
    }

    /**
     * 构建数据（SurfaceTexture）
     */
    public SourceConfig(SurfaceSource src) {
        this.target = src.renderTarget;
        this.frame = null;
        this.buffer = null;
        // The ready value is copied into the holder now, so changes made to ready afterwards are
        // not seen.
        this.texture = new TextureHolder(src.frameBuffer, src.surfaceTexture, src.ready);
    }

    /**
     * 构建数据（OpenGl渲染会话数据）
     */
    public SourceConfig(GlSource src) {
        this.target = src.renderTarget;
        // mirrored is read at build time, so it must be set on the GlSource before this
        // constructor runs.
        this.frame = new FrameInfo(true, src.mirrored, src.frameBuffer);
        this.buffer = null;
        this.texture = null;
    }

    /**
     * 纹理数据
     */
    public static final class TextureHolder {
        public final VideoConfig frameBuffer;
        public final SurfaceTexture surfaceTexture;
        public final boolean mirrored;

        public TextureHolder(
                VideoConfig frameBuffer,
                SurfaceTexture surfaceTexture,
                boolean mirrored
        ) {
            this.frameBuffer = frameBuffer;
            this.surfaceTexture = surfaceTexture;
            this.mirrored = mirrored;
        }
    }

    /**
     * SurfaceTexture纹理
     */
    public static final class SurfaceSource {
        public final CodecCallback renderTarget;
        public final VideoConfig frameBuffer;
        public final SurfaceTexture surfaceTexture;
        /**
         * Not set by the constructor, so it starts false until the caller assigns it.
         */
        public boolean ready;

        public SurfaceSource(VideoConfig frameBuffer, SurfaceTexture surfaceTexture, CodecCallback renderTarget) {
            this.frameBuffer = frameBuffer;
            this.surfaceTexture = surfaceTexture;
            this.renderTarget = renderTarget;
        }
    }

    /**
     * 单一数据源信息
     */
    public static final class SingleSource {
        public final AudioConfig frameProvider;

        public SingleSource(AudioConfig frameProvider) {
            this.frameProvider = frameProvider;
        }
    }

    /**
     * 初始Gl会话
     */
    public static final class GlSource {
        public final CodecCallback renderTarget;
        public final VideoConfig frameBuffer;
        /**
         * Not set by the constructor, so it starts false until the caller assigns it.
         */
        public boolean mirrored;

        public GlSource(VideoConfig frameBuffer, CodecCallback renderTarget) {
            this.frameBuffer = frameBuffer;
            this.renderTarget = renderTarget;
        }
    }

    /**
     * 音频配置源信息
     */
    public static final class DualSource {
        public final CodecCallback renderTarget;
        public final AudioConfig frameProvider;

        public DualSource(AudioConfig frameProvider, CodecCallback renderTarget) {
            this.frameProvider = frameProvider;
            this.renderTarget = renderTarget;
        }
    }

    /**
     * 帧数据信息
     */
    public static final class FrameInfo {
        public final boolean flipped;
        public final VideoConfig frameBuffer;

        public FrameInfo(boolean flipped, boolean mirror, VideoConfig frameBuffer) {
            this.flipped = mirror;
            this.frameBuffer = frameBuffer;
        }
    }
}
