/*
 * Shows a bitmap through CustomRoundedRectDrawable using the inherited corner radius and scale.
 * Only one top corner's rect is enabled: top-left when isLeft is set, top-right otherwise, and
 * both bottom corners are disabled. buildDrawableForProcessingState repeats the same corner setup
 * for BitmapDrawable placeholders, so the two methods must change together.
 */
package com.pelnoren.chunk.app.image.core.display;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pelnoren.chunk.app.image.core.assist.LoadedFrom;
import com.pelnoren.chunk.app.image.core.imageaware.ImageAware;
import com.pelnoren.chunk.app.image.core.imageaware.ImageViewAware;
import com.pelnoren.chunk.controller.activity.claw.room.round.CustomRoundedRectDrawable;

public class RoundedGrabBitmapDisplayer extends CustomRoundedBitmapDisplayer {
    /**
     * Defaults to false, which selects the top-right corner. It is read on every display call, so
     * setLeft affects later calls.
     */
    private boolean isLeft;

    public RoundedGrabBitmapDisplayer(int cornerRadius) {
        super(cornerRadius);
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }

        CustomRoundedRectDrawable roundedDrawable = new CustomRoundedRectDrawable(bitmap, cornerRadius, scale);
        if (isLeft) {
            roundedDrawable.showRightTopRect(false);
            roundedDrawable.showLeftTopRect(true);
        } else {
            roundedDrawable.showLeftTopRect(false);
            roundedDrawable.showRightTopRect(true);
        }
        roundedDrawable.showRightBottomRect(false);
        roundedDrawable.showLeftBottomRect(false);

        imageAware.setImageDrawable(roundedDrawable);
    }

    @Override
    public Drawable buildDrawableForProcessingState(Drawable holder) {
        // Only BitmapDrawable holders are rebuilt, because the rounded drawable needs their
        // Bitmap; any other holder, null included, is returned unchanged.
        if (holder instanceof BitmapDrawable) {
            CustomRoundedRectDrawable tempDrawable = new CustomRoundedRectDrawable(((BitmapDrawable) holder).getBitmap(),
                    cornerRadius, scale);
            if (isLeft) {
                tempDrawable.showRightTopRect(false);
                tempDrawable.showLeftTopRect(true);
            } else {
                tempDrawable.showLeftTopRect(false);
                tempDrawable.showRightTopRect(true);
            }
            tempDrawable.showRightBottomRect(false);
            tempDrawable.showLeftBottomRect(false);
            holder = tempDrawable;
        }
        return holder;
    }

    public boolean isLeft() {
        return isLeft;
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public RoundedGrabBitmapDisplayer setLeft(boolean left) {
        isLeft = left;
        return this;
    }
}
