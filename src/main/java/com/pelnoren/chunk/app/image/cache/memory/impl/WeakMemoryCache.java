package com.pelnoren.chunk.app.image.cache.memory.impl;

import android.graphics.Bitmap;

import com.pelnoren.chunk.app.image.cache.memory.BaseMemoryCache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Memory cache with {@linkplain java.lang.ref.WeakReference weak references} to {@linkplain android.graphics.Bitmap
 * bitmaps}
 *
 */
public class WeakMemoryCache extends BaseMemoryCache {

    @Override
    protected Reference<Bitmap> createReference(Bitmap value) {
        // Weak references let the GC reclaim a bitmap nothing else holds, so entries may vanish at
        // any collection.
        return new WeakReference<Bitmap>(value);
    }
}
