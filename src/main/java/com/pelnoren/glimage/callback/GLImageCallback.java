/*
 * Receives the processed bitmap, or null when the input was missing or recycled or processing
 * failed.
 */
package com.pelnoren.glimage.callback;

import android.graphics.Bitmap;

public interface GLImageCallback
{
    void onProcessed(Bitmap bitmap);
}
