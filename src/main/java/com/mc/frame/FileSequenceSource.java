/*
 * Plays a list of image files as a flipbook: the start-to-end span is split evenly across the
 * files. output picks the file for pts, decodes it with BitmapFactory, uploads it into a GL
 * texture and fills a pooled FrameOutput with its size and the fixed transform. lastIndex, width
 * and height remember which file and size are on the texture. A file is therefore decoded only
 * when the index changes, and the texture is recreated only when the size changes. release deletes
 * the texture and resets these fields to -1, which makes the next output decode again.
 */
package com.mc.frame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.mc.glutil.GlUtils;
import com.mc.pool.OutputFrame;

public final class FileSequenceSource extends FrameSource {
    public final String[] files;
    public final long startTime;
    public final long endTime;
    /**
     * Time per file, from integer division. Example: startTime 0, endTime 3000 and 3 files give
     * 1000. An endTime at or below startTime gives 0 or less, which output treats as showing only
     * the first file.
     */
    public final long frameDuration;
    public final float scaleX;
    public final float scaleY;
    public final float rotation;
    public final float translateX;
    public final float translateY;
    public int textureId;
    public int textureTarget;
    public int width;
    public int height;
    /**
     * Index of the file now on the texture, or -1 when none is.
     */
    public int lastIndex;
    public boolean initialized;

    public FileSequenceSource(FileSequenceParams params) {
        files = FileSequenceParams.files(params);
        startTime = FileSequenceParams.startTime(params);
        endTime = FileSequenceParams.endTime(params);
        if (files != null && files.length > 0) {
            frameDuration = (endTime - startTime) / files.length;
        } else {
            frameDuration = 0;
        }
        rotation = FileSequenceParams.rotation(params);
        scaleX = FileSequenceParams.scaleX(params);
        scaleY = FileSequenceParams.scaleY(params);
        translateX = FileSequenceParams.translateX(params);
        translateY = FileSequenceParams.translateY(params);
        textureId = -1;
        height = -1;
        width = -1;
        lastIndex = -1;
    }

    @Override
    public boolean isReadyAt(long pts) {
        // Same window rule as the other sources, and the file list must also be non-null and
        // non-empty, because output reads files.length with no null check.
        if (pts < startTime || (endTime > 0 && pts > endTime)) {
            return false;
        }
        return files != null && files.length > 0;
    }

    @Override
    public void output(OutputFrame output, long pts) {
        FrameOutput frameOutput = (FrameOutput) output;
        // A new or released source has lastIndex -1, so its first output always decodes.
        boolean frameChanged = (lastIndex < 0);
        int currentIndex = -1;
        if (files.length > 0) {
            // Outside startTime to endTime the index stays -1 and no file is decoded. An endTime
            // of 0 means there is no upper bound.
            if (pts >= startTime && (endTime <= 0 || pts <= endTime)) {
                if (files.length == 1 || frameDuration <= 0) {
                    currentIndex = 0;
                } else {
                    // Each file covers one frameDuration slot, wrapping around the list
                    long elapsed = pts - startTime;
                    currentIndex = 0;
                    // The strict > keeps a pts that falls exactly on a boundary in the earlier
                    // slot. Example: with frameDuration 1000, elapsed 2500 steps to index 1, then
                    // to index 2, leaving 500. Elapsed 1000 stays at index 0. The loop takes one
                    // step per elapsed slot.
                    while (elapsed > frameDuration) {
                        currentIndex++;
                        // The index wraps to 0 past the last file. Example: with 3 files and a
                        // span of 3002, frameDuration is 1000, and elapsed 3002 steps through 1, 2
                        // and then back to 0.
                        if (currentIndex >= files.length) {
                            currentIndex = 0;
                        }
                        elapsed -= frameDuration;
                    }
                }
            }
        }
        if (lastIndex != currentIndex) {
            frameChanged = true;
        }

        if (frameChanged) {
            // Outside the window the index is -1, so nothing is written and the output stays as it
            // was dequeued. lastIndex is kept, so coming back to the same file is not treated as a
            // change.
            if (currentIndex >= 0 && currentIndex < files.length) {
                Bitmap bitmap = BitmapFactory.decodeFile(files[currentIndex]);
                // A failed decode leaves lastIndex unchanged, so the same file is tried again on
                // the next call.
                if (bitmap != null && !bitmap.isRecycled()) {
                    int newWidth = bitmap.getWidth();
                    int newHeight = bitmap.getHeight();
                    // A size change deletes the old texture so loadTexture is given -1; when the
                    // size is unchanged, the existing id is passed back in.
                    if (newWidth != width || newHeight != height) {
                        if (textureId != -1) {
                            GlUtils.deleteTexture(textureId);
                            textureId = -1;
                        }
                    }
                    textureId = GlUtils.loadTexture(bitmap, textureId);
                    textureTarget = GLES20.GL_TEXTURE_2D;
                    frameOutput.textureId = textureId;
                    frameOutput.textureTarget = textureTarget;
                    frameOutput.width = newWidth;
                    frameOutput.height = newHeight;
                    frameOutput.valid = true;

                    lastIndex = currentIndex;
                    width = newWidth;
                    height = newHeight;

                    // The decoded bitmap is recycled right after the upload; only the texture
                    // keeps the pixels.
                    bitmap.recycle();
                }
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
            frameOutput.scaleY = this.scaleY;
            frameOutput.rotation = rotation;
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
            // Reset to -1 so the next output decodes afresh and the size check treats any image as
            // new.
            height = -1;
            width = -1;
            lastIndex = -1;
            initialized = false;
        }
    }

    /* FileSequenceParams Holder */
    public static class FileSequenceParams {
        public final String[] files;
        public long endTime;
        public long startTime;
        public float rotation;
        public float translateY;
        public float translateX;
        public float scaleY;
        public float scaleX;

        public FileSequenceParams(String[] files) {
            this.files = files;
            this.endTime = 0;
            this.startTime = 0;
            this.rotation = 0f;
            this.translateY = 0f;
            this.translateX = 0f;
            this.scaleY = 1f;
            this.scaleX = 1f;
        }

        public static String[] files(FileSequenceParams params) {
            return params.files;
        }

        public static long startTime(FileSequenceParams params) {
            return params.startTime;
        }

        public static long endTime(FileSequenceParams params) {
            return params.endTime;
        }

        public static float rotation(FileSequenceParams params) {
            return params.rotation;
        }

        public static float scaleX(FileSequenceParams params) {
            return params.scaleX;
        }

        public static float scaleY(FileSequenceParams params) {
            return params.scaleY;
        }

        public static float translateX(FileSequenceParams params) {
            return params.translateX;
        }

        public static float translateY(FileSequenceParams params) {
            return params.translateY;
        }
    }
}
