/*
 * Displays an image through CustomRoundedRectDrawable with only the right-top flag set and the
 * left-top, right-bottom and left-bottom flags cleared; radius and scale come from the parent
 * class. The final bitmap and any BitmapDrawable passed for the processing state receive identical
 * flags.
 */
package com.pelnoren.chunk.app.image.core.display;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pelnoren.chunk.app.image.core.assist.LoadedFrom;
import com.pelnoren.chunk.app.image.core.imageaware.ImageAware;
import com.pelnoren.chunk.app.image.core.imageaware.ImageViewAware;
import com.pelnoren.chunk.controller.activity.claw.room.round.CustomRoundedRectDrawable;

public class RoundedRightBitmapDisplayer extends CustomRoundedBitmapDisplayer {

	public RoundedRightBitmapDisplayer(int cornerRadiusPixels) {
		super(cornerRadiusPixels);
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		// Any ImageAware that is not an ImageViewAware, including null, is rejected with
		// IllegalArgumentException.
		if (!(imageAware instanceof ImageViewAware)) {
			throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
		}

		CustomRoundedRectDrawable drawable = new CustomRoundedRectDrawable(bitmap,cornerRadius,scale);
		drawable.showRightBottomRect(false);
		drawable.showLeftTopRect(false);
		drawable.showRightTopRect(true);
		drawable.showLeftBottomRect(false);
		imageAware.setImageDrawable(drawable);
	}

	@Override
	public Drawable buildDrawableForProcessingState(Drawable drawable) {
		// Non-bitmap drawables and null skip the wrapping and are returned unchanged.
		if (drawable instanceof BitmapDrawable) {
			CustomRoundedRectDrawable drawableCustom = new CustomRoundedRectDrawable(((BitmapDrawable) drawable).getBitmap(),cornerRadius,scale);
            // Mirrors the flags in display(). Change both together or the processing and final
            // images will differ.
            drawableCustom.showRightBottomRect(false);
            drawableCustom.showLeftTopRect(false);
            drawableCustom.showRightTopRect(true);
            drawableCustom.showLeftBottomRect(false);
			drawable = drawableCustom;
		}
		return drawable;
	}
}
