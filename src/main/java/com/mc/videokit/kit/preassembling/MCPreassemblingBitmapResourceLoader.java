/*
 * Supplies bitmaps for preassembled resources by resource type and path, and takes them back for
 * recycling.
 */
package com.mc.videokit.kit.preassembling;

import android.graphics.Bitmap;

public interface MCPreassemblingBitmapResourceLoader {

    Bitmap loadResourceBitmap(int resourceType, String imagePath);

    void recycleBitmap(int resourceType, Bitmap bitmap);
}
