package com.pelnoren.chunk.app.image.core.display;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pelnoren.chunk.app.image.core.assist.LoadedFrom;
import com.pelnoren.chunk.app.image.core.imageaware.ImageAware;
import com.pelnoren.chunk.app.image.core.imageaware.ImageViewAware;
import com.pelnoren.chunk.controller.activity.claw.room.round.CustomRoundedRectDrawable;

/**
 * 四个角都为圆角；子类用{@link CustomRoundedRectDrawable}的showXxxRect(true)把其中一些角变为直角
 */
public class CustomRoundedBitmapDisplayer implements BitmapDisplayer {

    protected final int cornerRadius;
    /** How the bitmap is fitted into the drawable's bounds. */
    protected final Matrix.ScaleToFit scale;

    public CustomRoundedBitmapDisplayer(int cornerRadiusPixels) {
        this.cornerRadius = cornerRadiusPixels;
        this.scale = Matrix.ScaleToFit.FILL;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }
        imageAware.setImageDrawable(new CustomRoundedRectDrawable(bitmap, cornerRadius, scale));
    }

    @Override
    public Drawable buildDrawableForProcessingState(Drawable holder) {
        if (holder instanceof BitmapDrawable) {
            return new CustomRoundedRectDrawable(((BitmapDrawable) holder).getBitmap(), cornerRadius, scale);
        }
        return holder;
    }
}
