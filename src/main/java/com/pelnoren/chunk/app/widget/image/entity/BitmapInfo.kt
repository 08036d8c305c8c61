/*
 * Holds a bitmap, which may be null, together with its original size, a zipped flag and its
 * BitmapLoadingInfo.
 */
package com.pelnoren.chunk.app.widget.image.entity

import android.graphics.Bitmap

class BitmapInfo(val bitmap: Bitmap?, val originalWidth: Int, val originalHeight: Int, val isZipped: Boolean, val loadingInfo: BitmapLoadingInfo) {
}
