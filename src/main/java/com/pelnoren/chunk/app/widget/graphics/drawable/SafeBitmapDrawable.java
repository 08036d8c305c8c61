package com.pelnoren.chunk.app.widget.graphics.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

/**
 * BitmapDrawable whose bitmap can be recycled while the drawable may still be drawn: once
 * recycled it draws nothing instead of failing.
 */
public class SafeBitmapDrawable extends BitmapDrawable {

    public SafeBitmapDrawable(Bitmap bitmap) {
        super((Resources) null, bitmap);
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap bitmap = getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            super.draw(canvas);
        }
    }

    /**
     * Frees the bitmap.
     */
    public void recycle() {
        Bitmap bitmap = getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
