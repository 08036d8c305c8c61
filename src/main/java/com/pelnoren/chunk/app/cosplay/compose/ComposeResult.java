/*
 * Holds the status code and the bitmap a composer returns; both fields are final.
 */
package com.pelnoren.chunk.app.cosplay.compose;

import android.graphics.Bitmap;

/**
 * compose result.
 */
public class ComposeResult {

    public final int status;

    public final Bitmap bitmap;

    public ComposeResult(int status, Bitmap bitmap) {
        this.status = status;
        this.bitmap = bitmap;
    }
}
