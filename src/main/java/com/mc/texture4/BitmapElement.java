/*
 * Supplies frames from a FrameLoader as GL textures. init opens the path once, and shouldUpdate
 * asks the loader whether a new frame is due. output uploads the frame into one texture id kept
 * across calls and hands the bitmap back to the recycler. release closes the loader and deletes
 * the texture.
 */
package com.mc.texture4;

import android.graphics.Bitmap;

import com.mc.bitmap.BitmapRecycler;
import com.mc.frames.FrameLoader;
import com.mc.glutil.GlUtils;

public final class BitmapElement extends OutputPool {
    public final FrameLoader decoder;
    public final String path;
    public boolean prepared;
    public int textureId;

    public BitmapElement(String path) {
        this.path = path;
        textureId = -1;
        decoder = new FrameLoader();
    }

    @Override
    public void init() {
        if (!prepared) {
            decoder.open(path);
            prepared = true;
        }
    }

    @Override
    public void release() {
        if (prepared) {
            decoder.release();
            if (textureId != -1) {
                GlUtils.deleteTexture(textureId);
                textureId = -1;
            }
            prepared = false;
        }
    }

    @Override
    public boolean isInitialed() {
        return prepared;
    }

    @Override
    public boolean shouldUpdate(long position) {
        return decoder.isFrameDue(position);
    }

    @Override
    public void output(OutputFrame output, long position) {
        OutputFrame frame = (OutputFrame) output;
        Bitmap bitmap = decoder.getFrame(position);
        // A null or recycled bitmap leaves the frame unchanged.
        if (bitmap != null && !bitmap.isRecycled()) {
            // The previous id is passed in, and the returned id is kept for the next frame and for
            // release.
            textureId = GlUtils.loadTexture(bitmap, textureId);
            frame.textureId = textureId;
            frame.width = bitmap.getWidth();
            frame.height = bitmap.getHeight();
            frame.ready = true;
            ((BitmapRecycler) decoder.recycler).recycleBitmap(bitmap);
        }
    }
}
