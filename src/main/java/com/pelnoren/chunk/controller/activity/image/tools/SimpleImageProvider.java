/*
 * Declares access to an image URI and a view location rectangle.
 */
package com.pelnoren.chunk.controller.activity.image.tools;

import android.graphics.RectF;

public interface SimpleImageProvider {
    String provideUri();
    RectF provideViewLocation();
}
