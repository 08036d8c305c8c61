package com.pelnoren.chunk.app.widget.image.callback;

import android.graphics.Bitmap;

/**
 * Told the clipped picture, or null when it could not be made.
 */
public interface BitmapClipCallback {
    void onClipCompleted(Bitmap bitmap);
}
