/*
 * Wraps a bitmap for GPU use, with an optional tile set; release deletes its GL texture and buffer
 * once they are allocated.
 */
package com.mc.texture3;

import android.graphics.Bitmap;
import android.opengl.GLES30;

import com.mc.effect3.EffectFrameItem;
import com.mc.effect3.EffectItem;
import com.mc.glutil.GlUtils;

public final class BitmapTexture extends GpuResource {
    public int flags;
    public final Bitmap bitmap;
    public final EffectItem tileSet;
    public int width;
    public int height;

    @Override
    public void release() {
        // Nothing is deleted unless textureAllocated is set; afterwards both ids are -1 and the
        // flag is cleared, so a second call does nothing.
        if (this.textureAllocated) {
            int textureId = this.textureId;
            if (textureId != -1) {
                GlUtils.deleteTexture(textureId);
                this.textureId = -1;
            }

            textureId = this.bufferId;
            this.bufferId = -1;
            if (textureId != -1) {
                GLES30.glDeleteBuffers(1, new int[]{textureId}, 0);
            }
            this.textureAllocated = false;
        }
    }
    public int textureId;
    public int bufferId;
    public final EffectFrameItem getTile(int index) {
        final EffectItem item = this.tileSet;
        final EffectFrameItem[] tiles = item == null ? null : item.frames;
        // An out-of-range index or a missing tile set gives null; with 3 frames, for example,
        // index 3 or -1 returns null.
        return index < 0 || tiles == null || index >= tiles.length ? null : tiles[index];
    }
    public boolean textureAllocated;

    public BitmapTexture(Bitmap bitmap, EffectItem tileSet, int flags) {
        this.bitmap = bitmap;
        this.tileSet = tileSet;
        // -1 marks that no texture or buffer has been created yet.
        this.textureId = -1;
        this.bufferId = -1;
    }
}
