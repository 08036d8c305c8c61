/*
 * Displays an image through CustomRoundedRectDrawable with both top flags cleared and both bottom
 * flags set, using the inherited cornerRadius and scale. The same four flags are applied in
 * display(), which sets the result on the view, and in buildDrawableForProcessingState(), which
 * only wraps a BitmapDrawable.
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
 * 上面圆角
 */
public class RoundedTopBitmapDisplayer extends CustomRoundedBitmapDisplayer {

	public RoundedTopBitmapDisplayer(int cornerRadiusPixels) {
		super(cornerRadiusPixels);
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		// Any target that is not an ImageViewAware, null included, throws
		// IllegalArgumentException.
		if (!(imageAware instanceof ImageViewAware)) {
			throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
		}

		CustomRoundedRectDrawable drawable = new CustomRoundedRectDrawable(bitmap,cornerRadius,scale);
		drawable.showLeftTopRect(false);
		drawable.showRightTopRect(false);
		drawable.showRightBottomRect(true);
		drawable.showLeftBottomRect(true);
		imageAware.setImageDrawable(drawable);
	}

	@Override
	public Drawable buildDrawableForProcessingState(Drawable drawable) {
		// Other drawable types and null bypass the wrapping and are returned as received.
		if (drawable instanceof BitmapDrawable) {
            CustomRoundedRectDrawable drawableCustom = new CustomRoundedRectDrawable(((BitmapDrawable) drawable).getBitmap(),cornerRadius,scale);
            // Kept identical to the flags in display() so both paths produce the same corner
            // setup.
            drawableCustom.showLeftTopRect(false);
            drawableCustom.showRightTopRect(false);
            drawableCustom.showRightBottomRect(true);
            drawableCustom.showLeftBottomRect(true);
			drawable = drawableCustom;
		}
		return drawable;
	}
}
