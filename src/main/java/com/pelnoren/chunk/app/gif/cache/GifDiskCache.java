/*
 * Caches GIF files on disk through GifDiskLruCache, with each entry addressed by a key derived
 * from the image URI by a GifDiskCacheKeyGenerator. The constructor checks the limits, replaces
 * zero limits with defaults and opens the cache, falling back to a reserve directory if opening
 * the main one fails. Every public operation turns the URI into a key first and then calls the
 * matching GifDiskLruCache method. I/O errors are logged and reported as null or false, except in
 * the constructor and in save, where they are thrown. clear() deletes the cache and reopens it in
 * the same place with the same limits.
 */
package com.pelnoren.chunk.app.gif.cache;

import android.webkit.URLUtil;

import com.pelnoren.chunk.app.image.utils.L;
import com.pelnoren.chunk.app.utils.HashUtils;

import java.io.File;
import java.io.IOException;

public class GifDiskCache implements IDiskCache{

    /**
     * Replaced by clear() and set to null by close(). Every other method dereferences it, so no
     * method may be called after close().
     */
    protected GifDiskLruCache cache;

    /**
     * Kept so that clear() can reopen with the same fallback directory. It may be null, and then
     * there is no fallback.
     */
    private final File gifDiskReserveCacheDir;

    /**
     * Passed as the version argument to every GifDiskLruCache.open call.
     */
    private final String gifDiskLruCacheVersion = "1.6.0";

    private final GifDiskCacheKeyGenerator gifDiskCacheKeyGenerator;

    /**
     * Negative limits are rejected, and zero means default. For example, passing 0 and 0 gives 50
     * * 1024 * 1024 = 52,428,800 bytes and 200 files.
     */
    GifDiskCache(File cacheDir, File reserveCacheDir, GifDiskCacheKeyGenerator gifDiskCacheKeyGenerator, long cacheMaxSize, int cacheMaxFileCount) throws IOException {
        if (cacheDir == null) {
            throw new IllegalArgumentException("cacheDir is null");
        }
        if (gifDiskCacheKeyGenerator == null) {
            throw new IllegalArgumentException("fileNameGenerator is null");
        }
        if (cacheMaxSize < 0) {
            throw new IllegalArgumentException("cacheMaxSize argument must be positive number");
        }
        if (cacheMaxFileCount < 0) {
            throw new IllegalArgumentException("cacheMaxFileCount argument must be positive number");
        }

        // 0 代表使用默认值
        if (cacheMaxSize == 0) {
            cacheMaxSize = 50 * 1024 * 1024;
        }
        if (cacheMaxFileCount == 0) {
            cacheMaxFileCount = 200;
        }

        // 构建 cache
        this.gifDiskReserveCacheDir = reserveCacheDir;
        this.gifDiskCacheKeyGenerator = gifDiskCacheKeyGenerator;

        initCache(cacheDir, reserveCacheDir, cacheMaxSize, cacheMaxFileCount);
    }

    public GifDiskCache(File cacheDir) throws IOException {
        // The default key is MD5 of the URL's MD5 with a fixed suffix appended. Inputs that
        // URLUtil does not treat as http or https URLs get an empty key.
        this(cacheDir, null, new GifDiskCacheKeyGenerator() {
            private final HashUtils hashUtils = new HashUtils();

            @Override
            public String generate(String url) {
                String returnValue = "";
                if (URLUtil.isNetworkUrl(url)) {
                    returnValue = hashUtils.md5String(hashUtils.md5String(url) + "_com.pelnoren.chunk");
                }
                return returnValue;
            }
        }, 0, 0);
    }

    /**
     * Opens with one value per entry, which is why get() reads file index 0. On failure it tries
     * reserveCacheDir once, passing null so the recursion stops. It rethrows the first exception
     * only if cache is still null.
     */
    private void initCache(File cacheDir, File reserveCacheDir, long cacheMaxSize, int cacheMaxFileCount) throws IOException {
        try {
            cache = GifDiskLruCache.open(cacheDir, gifDiskLruCacheVersion, 1, cacheMaxSize, cacheMaxFileCount);
        } catch (IOException e) {
            L.e(e);
            if (reserveCacheDir != null) {
                initCache(reserveCacheDir, null, cacheMaxSize, cacheMaxFileCount);
            }
            if (cache == null) {
                throw e;
            }
        }
    }


    @Override
    public File getDirectory() {
        return cache.getDirectory();
    }

    /**
     * Returns null on a miss or on an I/O error. The snapshot is closed in every case, so only the
     * File reference outlives the call.
     */
    @Override
    public File get(String imageUri) {
        File file = null;
        GifDiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = cache.get(getKey(imageUri));
            file = snapshot == null ? null : snapshot.getFile(0);
        } catch (IOException e) {
            L.e(e);
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }

        return file;
    }

    @Override
    public boolean save(String imageUri, File file) throws IOException {
        GifDiskLruCache.Editor editor = cache.edit(getKey(imageUri));
        if (editor == null) {
            return false;
        }
        boolean savedSuccessfully = editor.check(file);
        if (savedSuccessfully) {
            editor.commit();
        } else {
            editor.abort();
        }
        return savedSuccessfully;
    }

    @Override
    public boolean remove(String imageUri) {
        try {
            return cache.remove(getKey(imageUri));
        } catch (IOException e) {
            L.e(e);
            return false;
        }
    }

    @Override
    public void close() {
        try {
            cache.close();
        } catch (IOException e) {
            L.e(e);
        }
        cache = null;
    }

    @Override
    public void clear() {
        try {
            cache.delete();
        } catch (IOException e) {
            L.e(e);
        }
        try {
            initCache(cache.getDirectory(), gifDiskReserveCacheDir, cache.getMaxSize(), cache.getMaxFileCount());
        } catch (IOException e) {
            L.e(e);
        }
    }

    /**
     * Returns the key itself, which is the entry name used inside GifDiskLruCache.
     */
    public String getFileName(String imageUri) {
        return getKey(imageUri);
    }

    private String getKey(String imageUri) {
        return gifDiskCacheKeyGenerator.generate(imageUri);
    }
}
