/*
 * Lets subclasses supply a face sticker anchor layout's bitmap through load and recycle, to which
 * the final createBitmap and recycleBitmap overrides forward.
 */
package com.mc.videokit.kit.record.sticker.plane;

import android.graphics.Bitmap;

import com.mc.render3.DefaultAnchorLayout;

public abstract class MCCameraRecorderPlaneFaceStickerFrame extends DefaultAnchorLayout {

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
