/*
 * Single-method contract that takes a Bitmap and returns a processed Bitmap.
 */
package com.pelnoren.chunk.app.image.core.process;

import android.graphics.Bitmap;

public interface BitmapProcessor {

	/*** 处理Bitmap图片 ******/
	public Bitmap process(Bitmap bitmap);
}
