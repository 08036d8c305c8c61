/*
 * Parameters for one recording, passed to MCCameraRecorderRecordConsole.startRecord. A Builder
 * fixes output file, size and callback in its constructor, fills encoder defaults of video/avc, 30
 * fps, a 1 second key-frame interval and a bit rate of 3000000, and optional chained setters
 * replace them before build copies every value into final fields.
 */
package com.mc.videokit.kit.record.param;

import com.mc.videokit.kit.record.callback.MCCameraRecorderRecordCallback;

import java.io.File;

/**
 * 视频录制的配置参数
 */
public final class MCCameraRecorderRecordParams {

    /**
     * 延时开始拍摄的时间
     */
    public final long startRecordTimeMillis;

    /**
     * 视频输出路径
     */
    public final File output;

    /**
     * 拍摄视频回调
     */
    public final MCCameraRecorderRecordCallback callback;

    /**
     * 拍摄的片段宽度
     */
    public final int width;

    /**
     * 拍摄的片段高度
     */
    public final int height;

    /**
     * 优先使用软件编码
     */
    public final boolean priorSoftwareEncoder;

    /**
     * 录制进度回调间隔
     */
    public final long progressCallbackInterval;

    /**
     * 输出格式，默认 video/avc
     */
    public final String mimeType;

    /**
     * 录制帧率
     */
    public final int frameRate;

    /**
     * 关键帧间隔时间 单位s
     */
    public final int iFrameInterval;

    /**
     * 码率
     */
    public final int bitRate;

    /**
     * Each build makes a new instance from the builder's current values, so one builder can
     * produce several parameter sets; build(), then frameRate(24), then build() gives frame rates
     * 30 and then 24.
     */
    private MCCameraRecorderRecordParams(Builder builder) {
        this.startRecordTimeMillis = builder.startRecordTimeMillis;
        this.output = builder.output;
        this.callback = builder.callback;
        this.width = builder.width;
        this.height = builder.height;
        this.priorSoftwareEncoder = builder.priorSoftwareEncoder;
        this.progressCallbackInterval = builder.progressCallbackInterval;
        this.mimeType = builder.mimeType;
        this.frameRate = builder.frameRate;
        this.iFrameInterval = builder.iFrameInterval;
        this.bitRate = builder.bitRate;
    }

    public static final class Builder {
        /**
         * Seed values for frameRate and iFrameInterval; the builder constructor copies them into
         * the mutable fields.
         */
        private static final int FRAME_RATE = 30;
        // 关键帧间隔时间 单位s
        private static final int I_FRAME_INTERVAL = 1;

        /**
         * These four are final and only set by the constructor, so output, callback and size
         * cannot change once the builder is made; the rest have setters.
         */
        private final File output;
        private final MCCameraRecorderRecordCallback callback;
        private final int width;
        private final int height;
        private boolean priorSoftwareEncoder;
        private long progressCallbackInterval;
        private long startRecordTimeMillis;
        private String mimeType;
        private int frameRate;
        private int iFrameInterval;
        private int bitRate;

        /**
         * 拍摄新的一段视频
         *
         * @param output 输出路径
         * @param width 拍摄的片段宽度
         * @param height 拍摄的片段高度
         * @param callback 拍摄视频回调
         */
        public Builder(File output, int width, int height, MCCameraRecorderRecordCallback callback) {
            this.output = output;
            this.callback = callback;
            this.width = width;
            this.height = height;
            // Progress interval defaults to 50 and start delay to 0, which leaves recording
            // undelayed.
            this.progressCallbackInterval = 50;
            this.startRecordTimeMillis = 0;
            this.mimeType = "video/avc";
            this.frameRate = FRAME_RATE;
            this.iFrameInterval = I_FRAME_INTERVAL;
            this.bitRate = 3000000;
        }

        /**
         * 本次录制的码率，default 3M
         */
        public Builder bitRate(int bitRate) {
            this.bitRate = bitRate;
            return this;
        }

        public MCCameraRecorderRecordParams build() {
            return new MCCameraRecorderRecordParams(this);
        }

        /**
         * 本次录制的帧率，default 30
         */
        public Builder frameRate(int frameRate) {
            // Overrides the 30 seeded from FRAME_RATE, with no range check.
            this.frameRate = frameRate;
            return this;
        }

        /**
         * 本次录制 i 帧间隔，default 1
         */
        public Builder iFrameInterval(int iFrameInterval) {
            this.iFrameInterval = iFrameInterval;
            return this;
        }

        /**
         * MIME，default video/avc
         */
        public Builder mimeType(String mimeType) {
            // Any string is taken, including null, replacing video/avc.
            this.mimeType = mimeType;
            return this;
        }

        /**
         * 优先使用软件编码
         */
        public Builder priorSoftwareEncoder(boolean priorSoftwareEncoder) {
            this.priorSoftwareEncoder = priorSoftwareEncoder;
            return this;
        }

        /**
         * 开始录制后，拍摄视频进度回调的频率（毫秒），负数被忽略
         */
        public Builder progressCallbackInterval(long progressCallbackInterval) {
            // Negative values are dropped and the previous value stays, so
            // progressCallbackInterval(-10) keeps 50, while 0 is accepted.
            if (progressCallbackInterval >= 0) {
                this.progressCallbackInterval = progressCallbackInterval;
            }
            return this;
        }

        /**
         * 延时录制时间，默认不延迟录制，使用这个方法设置延迟录制时间。
         *
         * @param startRecordTimeMillis 延迟时间，单位毫秒。
         */
        public Builder setDelayStartTimeMillis(long startRecordTimeMillis) {
            // Stored without a sign check, unlike progressCallbackInterval; the value lands in
            // startRecordTimeMillis.
            this.startRecordTimeMillis = startRecordTimeMillis;
            return this;
        }
    }
}
