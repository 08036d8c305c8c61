/*
 * Pairs a Bitmap with a flag that resizeBitmap sets true only when it drew a new bitmap, and false
 * when it handed back the source.
 */
package com.pelnoren.chunk.app.cosplay.compose.util;

import android.graphics.Bitmap;

/**
 * bitmap的包装类型，用于告知调用者这个bitmap是不是新创建的
 */

public class BitmapWithTag {

    public final Bitmap bitmap;
    public final boolean isNewCopy;

    public BitmapWithTag(Bitmap bitmap, boolean isNewCopy) {
        this.bitmap = bitmap;
        this.isNewCopy = isNewCopy;
    }
}
