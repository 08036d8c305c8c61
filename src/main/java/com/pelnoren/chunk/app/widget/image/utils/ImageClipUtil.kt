/*
 * Provides helpers that close a region decoder or any Closeable, skipping null and discarding any
 * exception thrown while closing.
 */
package com.pelnoren.chunk.app.widget.image.utils

import android.graphics.BitmapRegionDecoder

import java.io.Closeable

interface ImageClipUtil {
    companion object {

        /**
         * A null decoder is skipped, and any exception from recycle is discarded.
         */
        fun silenceClose(d: BitmapRegionDecoder?) {
            if (d != null) {
                try {
                    d.recycle()
                } catch (throwable: Exception) {
                }
            }
        }

        fun silenceClose(c: Closeable?) {
            if (c != null) {
                try {
                    c.close()
                } catch (e: Exception) {
                }
            }
        }
    }
}
