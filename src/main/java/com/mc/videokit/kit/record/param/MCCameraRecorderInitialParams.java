/*
 * Configuration for starting the recorder, built only through the nested Builder because the
 * constructor is private. The Builder takes the state callback up front, seeds output size, frame
 * rate and camera preference with defaults, and lets chained setters override them before build
 * copies everything into final fields.
 */
package com.mc.videokit.kit.record.param;

import com.mc.videokit.kit.record.callback.MCCameraRecorderCallback;

import java.io.File;

/**
 * 拍摄器初始化的配置参数
 */
public final class MCCameraRecorderInitialParams {

    /**
     * 拍摄的视频宽度，默认 720
     */
    public final int width;

    /**
     * 拍摄的视频高度，默认 1280
     */
    public final int height;

    /**
     * 期望的拍摄帧率，默认 30
     */
    public final int expectFPS;

    /**
     * 是否启用切屏分支
     */
    public final boolean hasSplitter;

    /**
     * 切屏分支的宽度<br/>
     * 仅在 hasSplitter 为 true 时有意义
     */
    public final int splitterWidth;

    /**
     * 切屏分支的高度<br/>
     * 仅在 hasSplitter 为 true 时有意义
     */
    public final int splitterHeight;

    /**
     * 拍摄器运行状态回调
     */
    public final MCCameraRecorderCallback callback;

    /**
     * 优先使用前置摄像头，默认 true
     */
    public final boolean priorFrontCamera;

    /**
     * 是否使用人脸追踪
     */
    public final boolean useFaceTrack;

    /**
     * 人脸追踪模型资源的文件
     */
    public final File faceTrackModelFile;

    /**
     * Copies all ten builder values; the built object keeps no link to the builder, so later
     * setter calls on the same builder affect only later build results.
     */
    private MCCameraRecorderInitialParams(Builder builder) {
        this.width = builder.width;
        this.height = builder.height;
        this.priorFrontCamera = builder.priorFrontCamera;
        this.useFaceTrack = builder.useFaceTrack;
        this.faceTrackModelFile = builder.faceTrackModelFile;
        this.callback = builder.callback;
        this.hasSplitter = builder.hasSplitter;
        this.splitterWidth = builder.splitterWidth;
        this.splitterHeight = builder.splitterHeight;
        this.expectFPS = builder.expectFPS;
    }

    public static class Builder {
        private final MCCameraRecorderCallback callback;
        private int width;
        private int height;
        private int expectFPS;
        private boolean priorFrontCamera;

        private boolean useFaceTrack;
        private File faceTrackModelFile;

        private boolean hasSplitter;
        private int splitterWidth;
        private int splitterHeight;

        /**
         * @param callback 拍摄器运行状态回调
         */
        public Builder(MCCameraRecorderCallback callback) {
            // Defaults are 720 by 1280 at 30 fps with the front camera preferred and face tracking
            // off; hasSplitter, the splitter size and the model file are left at the Java defaults
            // false, 0 and null.
            this.callback = callback;
            width = 720;
            height = 1280;
            expectFPS = 30;
            useFaceTrack = false;
            priorFrontCamera = true;
        }

        public Builder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * Sets the flag and both sizes together, so calling hasSplitter(false, 0, 0) after an
         * earlier call also clears the sizes.
         */
        public Builder hasSplitter(boolean hasSplitter, int splitterWidth, int splitterHeight) {
            this.hasSplitter = hasSplitter;
            this.splitterWidth = splitterWidth;
            this.splitterHeight = splitterHeight;
            return this;
        }

        public Builder fps(int expectFPS) {
            this.expectFPS = expectFPS;
            return this;
        }

        public Builder priorFrontCamera(boolean priorFrontCamera) {
            this.priorFrontCamera = priorFrontCamera;
            return this;
        }

        /**
         * The flag and model file are set as a pair; useFaceTrack(true, null) is accepted without
         * a check.
         */
        public Builder useFaceTrack(boolean useFaceTrack, File faceTrackModelFile) {
            this.useFaceTrack = useFaceTrack;
            this.faceTrackModelFile = faceTrackModelFile;
            return this;
        }

        public MCCameraRecorderInitialParams build() {
            return new MCCameraRecorderInitialParams(this);
        }
    }
}
