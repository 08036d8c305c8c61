/*
 * Lets subclasses supply a texture frame's bitmap through load and recycle, which the final
 * createBitmap and recycleBitmap overrides simply forward to.
 */
package com.mc.videokit.kit.record.sticker.fullscreen;

import android.graphics.Bitmap;

import com.mc.texture.TextureFrame;

public abstract class MCCameraRecorderFullscreenStickerFrame extends TextureFrame {

    public abstract Bitmap load();

    public abstract void recycle(final Bitmap bitmap);

    @Override
    public final Bitmap createBitmap() {
        return load();
    }

    @Override
    public final void recycleBitmap(final Bitmap bitmap) {
        recycle(bitmap);
    }
}
