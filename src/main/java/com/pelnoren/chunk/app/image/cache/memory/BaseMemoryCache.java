package com.pelnoren.chunk.app.image.cache.memory;

import android.graphics.Bitmap;

import java.lang.ref.Reference;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * 以引用保存Bitmap的内存缓存，引用的种类由子类决定
 */
public abstract class BaseMemoryCache implements MemoryCache {

    private final Map<String, Reference<Bitmap>> references = new HashMap<>();

    @Override
    public synchronized boolean put(String key, Bitmap value) {
        references.put(key, createReference(value));
        return true;
    }

    /**
     * Null when the key is unknown or its bitmap has been reclaimed.
     */
    @Override
    public synchronized Bitmap get(String key) {
        Reference<Bitmap> reference = references.get(key);
        return reference == null ? null : reference.get();
    }

    @Override
    public synchronized Bitmap remove(String key) {
        Reference<Bitmap> reference = references.remove(key);
        return reference == null ? null : reference.get();
    }

    @Override
    public synchronized Collection<String> keys() {
        return new HashSet<>(references.keySet());
    }

    @Override
    public synchronized void clear() {
        references.clear();
    }

    protected abstract Reference<Bitmap> createReference(Bitmap value);
}
