/*
 * Displays an image through CustomRoundedRectDrawable with the right-top flag cleared and the
 * other three set, using the inherited cornerRadius and scale. display() sets the wrapped final
 * bitmap on the view. buildDrawableForProcessingState() wraps a BitmapDrawable the same way and
 * passes other drawables through.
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
 * 右上圆角
 * 
 */
public class RoundedRightTopBitmapDisplayer extends CustomRoundedBitmapDisplayer {

	public RoundedRightTopBitmapDisplayer(int cornerRadiusPixels) {
		super(cornerRadiusPixels);
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		// Rejects any non-ImageViewAware target, null included, with IllegalArgumentException.
		if (!(imageAware instanceof ImageViewAware)) {
			throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
		}

		CustomRoundedRectDrawable drawable = new CustomRoundedRectDrawable(bitmap,cornerRadius,scale);
		drawable.showRightBottomRect(true);
		drawable.showLeftTopRect(true);
		drawable.showRightTopRect(false);
		drawable.showLeftBottomRect(true);
		imageAware.setImageDrawable(drawable);
	}

	@Override
	public Drawable buildDrawableForProcessingState(Drawable drawable) {
		// Non-bitmap drawables and null skip the wrapping and come back unchanged.
		if (drawable instanceof BitmapDrawable) {
			CustomRoundedRectDrawable drawableCustom = new CustomRoundedRectDrawable(((BitmapDrawable) drawable).getBitmap(),cornerRadius,scale);
            // The flags must match display() so the processing state and the final image show the
            // same corners.
            drawableCustom.showRightBottomRect(true);
            drawableCustom.showLeftTopRect(true);
            drawableCustom.showRightTopRect(false);
            drawableCustom.showLeftBottomRect(true);
			drawable = drawableCustom;
		}
		return drawable;
	}
}
