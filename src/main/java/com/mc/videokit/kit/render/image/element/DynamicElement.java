/*
 * A timed image source that reports its duration, says whether its frame changes at an offset, and
 * produces a bitmap for that offset.
 */
package com.mc.videokit.kit.render.image.element;

import android.graphics.Bitmap;

public interface DynamicElement {
    long provideDurationNanoseconds();
    boolean shouldUpdate(long offset);
    Bitmap output(long offset);
}
