/*
 * Describes one bitmap placed as a texture video source, with its offset, rotation, scale and
 * per-millisecond rotation step, built through Builder and passed to
 * MCCameraRecorderVideoSourceConsole.changeVideoSourceToTexture.
 */
package com.mc.videokit.kit.record.param;

import android.graphics.Bitmap;

public final class MCCameraRecorderTextureVideoSourceElement {

    /**
     * 素材使用的位图（贴图）
     */
    public final Bitmap bitmap;

    /**
     * 在 X 轴方向上的偏移量。默认为 0
     */
    public final float translationX;

    /**
     * 在 Y 轴方向上的偏移量。默认为 0
     */
    public final float translationY;

    /**
     * 初始旋转角度。默认为 0
     */
    public final float rotation;

    /**
     * X 轴方向上的缩放比例。默认为 1
     */
    public final float scaleX;

    /**
     * Y 轴方向上的缩放比例。默认为 1
     */
    public final float scaleY;

    /**
     * 每毫秒的旋转角度偏移。默认为 0
     */
    public final float rotationDegreeOffsetPerMillisecond;

    private MCCameraRecorderTextureVideoSourceElement(Builder builder) {
        this.bitmap = builder.bitmap;
        this.translationX = builder.translationX;
        this.translationY = builder.translationY;
        this.rotation = builder.rotation;
        this.scaleX = builder.scaleX;
        this.scaleY = builder.scaleY;
        this.rotationDegreeOffsetPerMillisecond = builder.rotationDegreeOffsetPerMillisecond;
    }

    public static final class Builder {

        private final Bitmap bitmap;

        private float translationX;
        private float translationY;
        private float rotation;
        private float scaleX;
        private float scaleY;
        private float rotationDegreeOffsetPerMillisecond;

        /**
         * Only the bitmap is required; scale starts at 1 on both axes while translation, rotation
         * and rotation step keep the float default 0.
         */
        public Builder(final Bitmap bitmap) {
            this.bitmap = bitmap;
            this.scaleX = 1;
            this.scaleY = 1;
        }

        public Builder translate(float translationX, float translationY) {
            this.translationX = translationX;
            this.translationY = translationY;
            return this;
        }

        /**
         * Sets the start angle and the per-millisecond step together, so rotate(45, 0) gives
         * rotation 45 and step 0.
         */
        public Builder rotate(float rotation, float rotationDegreeOffsetPerMillisecond) {
            this.rotation = rotation;
            this.rotationDegreeOffsetPerMillisecond = rotationDegreeOffsetPerMillisecond;
            return this;
        }

        /**
         * Replaces both scale factors; Builder(bmp).scale(2, 1).build() yields scaleX 2 and scaleY
         * 1 with all other values left at their defaults.
         */
        public Builder scale(float scaleX, float scaleY) {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            return this;
        }

        public MCCameraRecorderTextureVideoSourceElement build() {
            return new MCCameraRecorderTextureVideoSourceElement(this);
        }
    }
}
