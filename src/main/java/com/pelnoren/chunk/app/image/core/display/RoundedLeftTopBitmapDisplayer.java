/*
 * Displays an image through CustomRoundedRectDrawable with the top-left flag cleared and the other
 * three corner flags set, using the inherited cornerRadius and scale. display() wraps the final
 * bitmap and hands it to the view. buildDrawableForProcessingState() wraps an in-progress
 * BitmapDrawable the same way, so both stages get the same corner setup.
 */
package com.pelnoren.chunk.app.image.core.display;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pelnoren.chunk.app.image.core.assist.LoadedFrom;
import com.pelnoren.chunk.app.image.core.imageaware.ImageAware;
import com.pelnoren.chunk.app.image.core.imageaware.ImageViewAware;
import com.pelnoren.chunk.controller.activity.claw.room.round.CustomRoundedRectDrawable;

/**
 * 左上圆角
 *
 */
public class RoundedLeftTopBitmapDisplayer extends CustomRoundedBitmapDisplayer {

    public RoundedLeftTopBitmapDisplayer(int cornerRadiusPixels) {
        super(cornerRadiusPixels);
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // Precondition: only an ImageViewAware is accepted. Any other ImageAware, null included,
        // throws IllegalArgumentException before any drawable is built.
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }

        CustomRoundedRectDrawable drawable = new CustomRoundedRectDrawable(bitmap,cornerRadius,scale);
        drawable.showRightBottomRect(true);
        drawable.showLeftTopRect(false);
        drawable.showRightTopRect(true);
        drawable.showLeftBottomRect(true);
        imageAware.setImageDrawable(drawable);
    }

    @Override
    public Drawable buildDrawableForProcessingState(Drawable drawable) {
        // Only a BitmapDrawable has a bitmap to wrap. Any other drawable, or null, is returned as
        // given.
        if (drawable instanceof BitmapDrawable) {
            CustomRoundedRectDrawable drawableCustom = new CustomRoundedRectDrawable(((BitmapDrawable) drawable).getBitmap(),cornerRadius,scale);
            // These flags mirror display(). Change both together or the processing and final
            // images will get different corners.
            drawableCustom.showRightBottomRect(true);
            drawableCustom.showLeftTopRect(false);
            drawableCustom.showRightTopRect(true);
            drawableCustom.showLeftBottomRect(true);
            drawable = drawableCustom;
        }
        return drawable;
    }
}
