package com.pelnoren.glanim.entity;

import android.graphics.Bitmap;

/**
 * Supplies the image of the one fixed element shown over the animation.
 */
public interface ExtraFixedElementTextureBuilder {
    Bitmap provideBitmap();
}
