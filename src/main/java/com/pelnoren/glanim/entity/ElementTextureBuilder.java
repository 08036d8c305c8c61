package com.pelnoren.glanim.entity;

import android.graphics.Bitmap;

/**
 * Supplies the image of one kind of element; asked again whenever shouldUpdateBitmap says so.
 */
public interface ElementTextureBuilder {
    Bitmap provideBitmap();

    boolean shouldUpdateBitmap();
}
