/*
 * Contract for an in-memory bitmap cache keyed by strings, with put, get, remove, key listing and
 * clearing.
 */
package com.pelnoren.chunk.app.image.cache.memory;

import android.graphics.Bitmap;

import java.util.Collection;

/**
 * 图片内存缓存.
 *
 */
public abstract interface MemoryCache {
    abstract boolean put(String key, Bitmap value);

    abstract Bitmap get(String key);

    abstract Bitmap remove(String key);

    abstract Collection<String> keys();

    abstract void clear();
}
