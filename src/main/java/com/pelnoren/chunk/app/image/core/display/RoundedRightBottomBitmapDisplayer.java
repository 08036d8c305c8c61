package com.pelnoren.chunk.app.image.core.display;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pelnoren.chunk.app.image.core.assist.LoadedFrom;
import com.pelnoren.chunk.app.image.core.imageaware.ImageAware;
import com.pelnoren.chunk.app.image.core.imageaware.ImageViewAware;
import com.pelnoren.chunk.controller.activity.claw.room.round.CustomRoundedRectDrawable;

/**
 * 右下圆角
 */
public class RoundedRightBottomBitmapDisplayer extends CustomRoundedBitmapDisplayer {

    public RoundedRightBottomBitmapDisplayer(int cornerRadiusPixels) {
        super(cornerRadiusPixels);
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }
        imageAware.setImageDrawable(build(bitmap));
    }

    @Override
    public Drawable buildDrawableForProcessingState(Drawable drawable) {
        return drawable instanceof BitmapDrawable ? build(((BitmapDrawable) drawable).getBitmap()) : drawable;
    }

    /**
     * Right-bottom is the only corner flag passed false, so it is the only rounded corner.
     */
    private CustomRoundedRectDrawable build(Bitmap bitmap) {
        CustomRoundedRectDrawable drawable = new CustomRoundedRectDrawable(bitmap, cornerRadius, scale);
        drawable.showLeftTopRect(true);
        drawable.showRightTopRect(true);
        drawable.showRightBottomRect(false);
        drawable.showLeftBottomRect(true);
        return drawable;
    }
}
