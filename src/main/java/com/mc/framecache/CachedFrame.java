/*
 * Base type for the bitmap-backed frames that FrameCache selects and uploads.
 */
package com.mc.framecache;

import com.mc.cache.BitmapResource;

public abstract class CachedFrame extends BitmapResource {
}
