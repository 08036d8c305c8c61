/*
 * Shows a bitmap through CustomRoundedRectDrawable with the inherited corner radius and scale,
 * passing true only to showLeftTopRect and false for the other three corners.
 * buildDrawableForProcessingState applies the same four calls to BitmapDrawable placeholders, so
 * the loading and loaded states match and both blocks need the same edits.
 */
package com.pelnoren.chunk.app.image.core.display;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pelnoren.chunk.app.image.core.assist.LoadedFrom;
import com.pelnoren.chunk.app.image.core.imageaware.ImageAware;
import com.pelnoren.chunk.app.image.core.imageaware.ImageViewAware;
import com.pelnoren.chunk.controller.activity.claw.room.round.CustomRoundedRectDrawable;

public class RoundedLeftBitmapDisplayer extends CustomRoundedBitmapDisplayer {
    public RoundedLeftBitmapDisplayer(int cornerRadius) {
        super(cornerRadius);
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // Non-ImageViewAware targets are rejected with IllegalArgumentException.
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }

        CustomRoundedRectDrawable roundedDrawable = new CustomRoundedRectDrawable(bitmap, cornerRadius, scale);
        roundedDrawable.showRightBottomRect(false);
        roundedDrawable.showLeftTopRect(true);
        roundedDrawable.showRightTopRect(false);
        roundedDrawable.showLeftBottomRect(false);

        imageAware.setImageDrawable(roundedDrawable);
    }

    @Override
    public Drawable buildDrawableForProcessingState(Drawable holder) {
        // Holders that are not BitmapDrawable, null included, are returned unchanged because no
        // Bitmap can be taken from them.
        if (holder instanceof BitmapDrawable) {
            CustomRoundedRectDrawable tempDrawable = new CustomRoundedRectDrawable(((BitmapDrawable) holder).getBitmap(),
                    cornerRadius, scale);
            tempDrawable.showRightBottomRect(false);
            tempDrawable.showLeftTopRect(true);
            tempDrawable.showRightTopRect(false);
            tempDrawable.showLeftBottomRect(false);
            holder = tempDrawable;
        }
        return holder;
    }
}
