/*
 * Delivers one decode result for a tag, and lets a loader ask beforehand whether work for that tag
 * should be skipped.
 */
package com.pelnoren.chunk.app.widget.image.callback

import android.graphics.Bitmap
import android.graphics.RectF
import com.pelnoren.chunk.app.widget.image.entity.BitmapLoadingInfo

interface LoadCallback {
    fun onLoadedBitmap(loadingInfo: BitmapLoadingInfo, tag: Long, bitmap: Bitmap?, originalWidth: Int, originalHeight: Int, isZipped: Boolean, rect: RectF?, isIntercepted: Boolean)

    fun isIntercepted(tag: Long): Boolean
}
