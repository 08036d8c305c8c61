/*
 * Holds one Bitmap as a ResourceBuffer: buffer() creates it only when it is missing or recycled,
 * and reports whether a live bitmap now exists.
 */
package com.mc.cache;

import android.graphics.Bitmap;

public abstract class BitmapResource extends ResourceBuffer {

    public Bitmap bitmap;

    public abstract Bitmap createBitmap();

    public abstract void recycleBitmap(Bitmap bitmap);

    @Override
    public final boolean buffer() {
        if (null == bitmap || bitmap.isRecycled()) {
            bitmap = createBitmap();
        }
        return null != bitmap && !bitmap.isRecycled();
    }

    @Override
    public final void release() {
        // The field is cleared before recycling, so it never points at a bitmap that is being
        // recycled.
        Bitmap temp = bitmap;
        bitmap = null;
        if (null != temp && !temp.isRecycled()) {
            recycleBitmap(temp);
        }
    }
}
