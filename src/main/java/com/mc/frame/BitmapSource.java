/*
 * Supplies a layer from one fixed Bitmap. output uploads it into a GL texture on the first
 * successful call and reuses that texture afterwards. Each call fills a pooled FrameOutput with
 * the bitmap size, the fixed scale and translation, and a rotation that grows with pts from
 * startAngle at the given speed. The source is ready at any non-negative pts; init only sets a
 * flag, and release deletes the texture and clears the flag.
 */
package com.mc.frame;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.mc.glutil.GlUtils;
import com.mc.pool.OutputFrame;

public final class BitmapSource extends FrameSource {
    public final Bitmap bitmap;
    public final float scaleX;
    public final float scaleY;
    public final float startAngle;
    /**
     * Angle added for each 1,000,000 units of pts.
     */
    public final float speed;
    public final float translateX;
    public final float translateY;
    public int width;
    public int height;
    /**
     * Stays -1 until the first successful upload; output uses it to decide whether to upload.
     */
    public int textureId;
    public int textureTarget;
    public boolean initialized;

    public BitmapSource(BitmapParams params) {
        bitmap = BitmapParams.state(params);
        BitmapParams.startTime(params);
        BitmapParams.endTime(params);
        BitmapParams.fadeInDuration(params);
        BitmapParams.fadeOutDuration(params);
        speed = BitmapParams.speed(params);
        startAngle = BitmapParams.startAngle(params);
        scaleX = BitmapParams.scaleX(params);
        scaleY = BitmapParams.scaleY(params);
        translateX = BitmapParams.translateX(params);
        translateY = BitmapParams.translateY(params);
        textureId = -1;
    }

    @Override
    public boolean isReadyAt(long pts) {
        return pts >= 0L;
    }

    @Override
    public void output(OutputFrame output, long pts) {
        FrameOutput frameOutput = (FrameOutput) output;
        // The upload happens once. A null or recycled bitmap leaves the output invalid, and since
        // the id is still -1 the next call tries again.
        if (textureId == -1) {
            if (bitmap != null && !bitmap.isRecycled()) {
                // The bitmap is not recycled here, so it can be uploaded again after release
                // resets the id.
                textureId = GlUtils.loadTexture(bitmap, textureId);
                textureTarget = GLES20.GL_TEXTURE_2D;

                frameOutput.textureId = textureId;
                frameOutput.textureTarget = textureTarget;
                frameOutput.width = bitmap.getWidth();
                frameOutput.height = bitmap.getHeight();
                frameOutput.valid = true;

                width = frameOutput.width;
                height = frameOutput.height;
            }
        } else {
            frameOutput.textureId = textureId;
            frameOutput.textureTarget = textureTarget;
            frameOutput.width = width;
            frameOutput.height = height;
            frameOutput.valid = true;
        }

        if (frameOutput.valid) {
            frameOutput.scaleX = scaleX;
            frameOutput.scaleY = scaleY;
            // Rotation grows linearly with pts, starting from startAngle
            long elapsedTime = pts - 0;
            frameOutput.rotation = startAngle + (elapsedTime / 1_000_000f) * speed;
            frameOutput.translateX = translateX;
            frameOutput.translateY = translateY;
        }
    }

    @Override
    public void init() {
        if (!initialized) {
            initialized = true;
        }
    }

    @Override
    public boolean isInitialed() {
        return initialized;
    }

    @Override
    public void release() {
        // Only the texture is freed; the bitmap field stays set, so a later output can upload it
        // again.
        if (initialized) {
            if (textureId != -1) {
                GlUtils.deleteTexture(textureId);
                textureId = -1;
            }
            initialized = false;
        }
    }

    /* BitmapParams Holder */
    public static class BitmapParams {
        public float speed;
        public final Bitmap bitmap;
        public float startAngle;
        public float translateY;
        public float translateX;
        public float scaleY;
        public float scaleX;

        /**
         * speed keeps its field default of 0, so unless it is set the angle stays at startAngle.
         */
        public BitmapParams(Bitmap bitmap) {
            this.bitmap = bitmap;
            this.startAngle = 0f;
            this.translateY = 0f;
            this.translateX = 0f;
            this.scaleY = 1f;
            this.scaleX = 1f;
        }

        public static Bitmap state(BitmapParams params) {
            return params.bitmap;
        }

        /**
         * This source has no time window, so the time accessors return 0.
         */
        public static long startTime(BitmapParams params) {
            return 0;
        }

        public static float translateY(BitmapParams params) {
            return params.translateY;
        }

        public static long endTime(BitmapParams params) {
            return 0;
        }

        public static long fadeInDuration(BitmapParams params) {
            return 0;
        }

        public static long fadeOutDuration(BitmapParams params) {
            return 0;
        }

        public static float speed(BitmapParams params) {
            return params.speed;
        }

        public static float startAngle(BitmapParams params) {
            return params.startAngle;
        }

        public static float scaleX(BitmapParams params) {
            return params.scaleX;
        }

        public static float scaleY(BitmapParams params) {
            return params.scaleY;
        }

        public static float translateX(BitmapParams params) {
            return params.translateX;
        }
    }
}
