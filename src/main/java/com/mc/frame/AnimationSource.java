/*
 * Supplies an animated layer. A FrameLoader loaded from path decodes bitmaps, and output uploads
 * the frame for a given pts into a GL texture. It then fills a pooled FrameOutput with the frame
 * size, the fixed scale, rotation and translation, and an alpha that fades in after startTime and
 * out before endTime. init must run first to load the path, and isReadyAt limits drawing to the
 * start-to-end window. The texture id and last frame size are kept between calls, so when the
 * loader has nothing new the previous texture is reused; release frees both and clears initialized
 * so init can load again.
 */
package com.mc.frame;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.mc.bitmap.BitmapRecycler;
import com.mc.frames.FrameLoader;
import com.mc.glutil.GlUtils;
import com.mc.pool.OutputFrame;

public final class AnimationSource extends FrameSource {
    public final String path;
    public final long startTime;
    /**
     * All times share the pts unit given to isReadyAt and output; an endTime of 0 or less means
     * the layer has no end.
     */
    public final long endTime;
    public final long fadeInDuration;
    public final long fadeOutDuration;
    public final float scaleX;
    public final float scaleY;
    public final float rotation;
    public final float translateX;
    public final float translateY;
    public final FrameLoader loader;
    /**
     * Size of the last uploaded frame, copied into the output when no new frame is loaded.
     */
    public int width;
    public int height;
    /**
     * -1 means no texture exists yet; output then forces a load, and release sets it back to -1.
     */
    public int textureId;
    public int textureTarget;
    public boolean initialized;

    public AnimationSource(AnimationParams params) {
        path = AnimationParams.path(params);
        startTime = AnimationParams.startTime(params);
        endTime = AnimationParams.endTime(params);
        fadeInDuration = AnimationParams.fadeInDuration(params);
        fadeOutDuration = AnimationParams.fadeOutDuration(params);
        rotation = AnimationParams.rotation(params);
        scaleX = AnimationParams.scaleX(params);
        scaleY = AnimationParams.scaleY(params);
        translateX = AnimationParams.translateX(params);
        translateY = AnimationParams.translateY(params);
        loader = new FrameLoader();
        textureId = -1;
    }

    @Override
    public boolean isReadyAt(long pts) {
        // Example: startTime 1000 and endTime 5000 accept pts 1000 through 5000 inclusive; with
        // endTime 0, any pts from 1000 up is accepted.
        if (pts < startTime || (endTime > 0 && pts > endTime)) {
            return false;
        }
        return true;
    }

    @Override
    public void output(OutputFrame output, long pts) {
        FrameOutput frameOutput = (FrameOutput) output;
        // The first call loads even if the loader reports nothing new; after that a frame is
        // fetched only when the loader reports one ready at pts. A null or recycled bitmap leaves
        // the output untouched, so a fresh pooled output stays invalid.
        if (textureId == -1 || loader.isReadyAt(pts)) {
            Bitmap bitmap = loader.getFrame(pts);
            if (bitmap != null && !bitmap.isRecycled()) {
                // Passes the current id, which is -1 before the first upload, and keeps the id
                // that comes back.
                textureId = GlUtils.loadTexture(bitmap, textureId);
                textureTarget =  GLES20.GL_TEXTURE_2D;

                frameOutput.textureId = textureId;
                frameOutput.textureTarget = textureTarget;
                frameOutput.width = bitmap.getWidth();
                frameOutput.height = bitmap.getHeight();
                frameOutput.valid = true;

                width = frameOutput.width;
                height = frameOutput.height;
                // Once uploaded, the pixels live in the texture, so the bitmap goes back to the
                // loader's recycler and only its width and height are kept.
                BitmapRecycler recycler = (BitmapRecycler) loader.recycler;
                recycler.recycleBitmap(bitmap);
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
            frameOutput.rotation = rotation;
            frameOutput.translateX = translateX;
            frameOutput.translateY = translateY;

            // Fade in after startTime, fade out before endTime; alpha is clamped to [0, 1]
            float alpha = 1f;
            // Fade-in takes precedence when the fade-in and fade-out windows overlap. Example:
            // startTime 1000, fadeInDuration 500 and pts 1250 give 250 / 500 = 0.5.
            if (fadeInDuration > 0 && pts < startTime + fadeInDuration) {
                alpha = (pts - startTime) * 1f / fadeInDuration;
                frameOutput.alpha = alpha;
                if (alpha < 0f) {
                    frameOutput.alpha = 0f;
                } else if (alpha > 1f) {
                    frameOutput.alpha = 1f;
                }
            } else if (fadeOutDuration > 0) {
                // Example: endTime 5000, fadeOutDuration 1000 and pts 4750 leave 250, so alpha is
                // 0.25. With fadeOutDuration or more remaining, frameOutput.alpha is not written
                // and keeps its current value, which is 1 after reset.
                long remaining = endTime - pts;
                if (remaining < fadeOutDuration) {
                    alpha = remaining * 1f / fadeOutDuration;
                    frameOutput.alpha = alpha;
                    if (alpha < 0f) {
                        frameOutput.alpha = 0f;
                    } else if (alpha > 1f) {
                        frameOutput.alpha = 1f;
                    }
                }
            }
        }
    }

    @Override
    public void init() {
        if (!initialized) {
            // The path is loaded once; repeated init calls do nothing until release clears the
            // flag.
            loader.load(path);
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
            // The texture is deleted only if one was uploaded, and the id goes back to -1 so a
            // later output uploads afresh.
            loader.release();
            if (textureId != -1) {
                GlUtils.deleteTexture(textureId);
                textureId = -1;
            }
            initialized = false;
        }
    }

    /* AnimationParams Holder */
    public static class AnimationParams {
        public final String path;
        public long fadeOutDuration;
        public long fadeInDuration;
        public long endTime;
        public long startTime;
        public float rotation;
        public float translateY;
        public float translateX;
        public float scaleY;
        public float scaleX;

        /**
         * The defaults give an unscaled, unrotated, unmoved layer with no fades that starts at 0
         * and never ends.
         */
        public AnimationParams(String path) {
            this.path = path;
            this.fadeOutDuration = 0;
            this.fadeInDuration = 0;
            this.endTime = 0;
            this.startTime = 0;
            this.rotation = 0f;
            this.translateY = 0f;
            this.translateX = 0f;
            this.scaleY = 1f;
            this.scaleX = 1f;
        }

        public static String path(AnimationParams params) {
            return params.path;
        }

        public static long startTime(AnimationParams params) {
            return params.startTime;
        }

        public static long endTime(AnimationParams params) {
            return params.endTime;
        }

        public static long fadeInDuration(AnimationParams params) {
            return params.fadeInDuration;
        }

        public static long fadeOutDuration(AnimationParams params) {
            return params.fadeOutDuration;
        }

        public static float rotation(AnimationParams params) {
            return params.rotation;
        }

        public static float scaleX(AnimationParams params) {
            return params.scaleX;
        }

        public static float scaleY(AnimationParams params) {
            return params.scaleY;
        }

        public static float translateX(AnimationParams params) {
            return params.translateX;
        }

        public static float translateY(AnimationParams params) {
            return params.translateY;
        }
    }
}
