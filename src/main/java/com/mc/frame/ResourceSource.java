/*
 * Supplies a layer drawn from an Android drawable resource. On the first output, the drawable is
 * rendered into a width-by-height ARGB_8888 bitmap and uploaded into a GL texture, and the bitmap
 * is recycled. After that, each output reuses the texture. Scale is fixed at 1 and rotation at 0;
 * only the translation comes from the params. The source is ready at any non-negative pts; init
 * only sets a flag, and release deletes the texture so the next output renders the drawable again.
 */
package com.mc.frame;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;

import androidx.core.content.res.ResourcesCompat;

import com.mc.glutil.GlUtils;
import com.mc.pool.OutputFrame;

public final class ResourceSource extends FrameSource {
    public final Resources resources;
    public final int resId;
    public final float scaleX;
    public final float scaleY;
    public final float translateX;
    public final float translateY;
    /**
     * Size of the bitmap the drawable is rendered into; Bitmap.createBitmap throws if either value
     * is 0 or less.
     */
    public final int width;
    public final int height;
    /**
     * Size of the uploaded bitmap, copied into the output while the texture exists.
     */
    public int frameWidth;
    public int frameHeight;
    public int textureId;
    public int textureTarget;
    public boolean initialized;

    public ResourceSource(ResourceParams params) {
        resources = ResourceParams.dataSource(params);
        resId = ResourceParams.dataSize(params);
        // The scaleX and scaleY accessors return params.width and params.height, so these fields
        // hold the requested pixel size.
        width = ResourceParams.scaleX(params);
        height = ResourceParams.scaleY(params);
        ResourceParams.delay(params);
        ResourceParams.duration(params);
        ResourceParams.unit(params);
        ResourceParams.offset(params);
        ResourceParams.startTime(params);
        ResourceParams.endTime(params);
        scaleX = 1f;
        ResourceParams.fadeInDuration(params);
        scaleY = 1f;
        // The rotation accessor returns params.translateX and the translateX accessor returns
        // params.translateY, so each translation field gets the matching params value.
        translateX = ResourceParams.rotation(params);
        translateY = ResourceParams.translateX(params);
        textureId = -1;
    }

    @Override
    public boolean isReadyAt(long pts) {
        return pts >= 0L;
    }

    @Override
    public void output(OutputFrame output, long pts) {
        FrameOutput frameOutput = (FrameOutput) output;
        // If the drawable is not found, the bitmap is still recycled, the id stays -1 and the
        // output stays invalid, so the next call renders again.
        if (textureId == -1) {
            // Renders the drawable once into a bitmap of the requested size and uploads it
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (bitmap != null && !bitmap.isRecycled()) {
                Canvas canvas = new Canvas(bitmap);
                Drawable drawable = ResourcesCompat.getDrawable(resources, resId, null);
                if (drawable != null) {
                    // The bounds match the bitmap, so the drawable is stretched to fill width by
                    // height.
                    drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    drawable.draw(canvas);
                    textureId = GlUtils.loadTexture(bitmap, textureId);
                    textureTarget = GLES20.GL_TEXTURE_2D;

                    frameOutput.textureId = textureId;
                    frameOutput.textureTarget = textureTarget;
                    frameOutput.width = bitmap.getWidth();
                    frameOutput.height = bitmap.getHeight();
                    frameOutput.valid = true;

                    frameWidth = frameOutput.width;
                    frameHeight = frameOutput.height;
                }
                // The bitmap is recycled whether or not a drawable was found; after an upload, the
                // texture holds the pixels.
                bitmap.recycle();
            }
        } else {
            frameOutput.textureId = textureId;
            frameOutput.textureTarget = textureTarget;
            frameOutput.width = frameWidth;
            frameOutput.height = frameHeight;
            frameOutput.valid = true;
        }

        if (frameOutput.valid) {
            frameOutput.scaleX = scaleX;
            frameOutput.scaleY = scaleY;
            frameOutput.rotation = 0f;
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
        if (initialized) {
            if (textureId != -1) {
                GlUtils.deleteTexture(textureId);
                textureId = -1;
            }
            initialized = false;
        }
    }

    /* ResourceParams Holder */
    public static class ResourceParams {
        public final Resources resources;
        public final int resId;
        public int width;
        public final int height;
        public float translateY;
        public float translateX;

        public ResourceParams(Resources resources, int resId, int width, int height) {
            this.resources = resources;
            this.resId = resId;
            this.width = width;
            this.height = height;
            this.translateY = 0f;
            this.translateX = 0f;
        }

        public static Resources dataSource(ResourceParams params) {
            return params.resources;
        }

        public static int dataSize(ResourceParams params) {
            return params.resId;
        }

        public static float fadeInDuration(ResourceParams params) {
            return 1f;
        }

        public static float rotation(ResourceParams params) {
            return params.translateX;
        }

        public static float translateX(ResourceParams params) {
            return params.translateY;
        }

        public static int scaleX(ResourceParams params) {
            return params.width;
        }

        public static int scaleY(ResourceParams params) {
            return params.height;
        }

        /**
         * delay, duration, unit, offset, startTime and endTime ignore params and return fixed
         * values.
         */
        public static long delay(ResourceParams params) {
            return 0;
        }

        public static long duration(ResourceParams params) {
            return 0;
        }

        public static long unit(ResourceParams params) {
            return 0;
        }

        public static long offset(ResourceParams params) {
            return 0;
        }

        public static float startTime(ResourceParams params) {
            return 0f;
        }

        public static float endTime(ResourceParams params) {
            return 1f;
        }
    }
}
