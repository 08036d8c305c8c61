/*
 * Resolves media URLs to files in an LRU disk cache. Each public method turns the URL into a key
 * through the key generator, then forwards that key, the media type and the file suffix to the
 * underlying MediaDiskLruCache. Construction checks its arguments, fills in defaults for zero
 * limits and opens the cache, retrying in a reserve directory if opening the main one fails.
 * Lookups prefer the clean file and, while downloading, fall back to an existing temp file.
 */
package com.pelnoren.chunk.media.v55.cache;

import android.webkit.URLUtil;

import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.media.v55.MediaType;

import java.io.File;
import java.io.IOException;

/**
 * 视频或者音频磁盘缓存控制器
 */
public class MediaDiskCache {

    /**
     * Version string passed to MediaDiskLruCache.open on every open, including the
     * reserve-directory retry.
     */
    private final String MediaDiskLruCacheVersion = "3.6.0";
    private final File mediaDiskReserveCacheDir;               /*媒体文件预备缓存目录*/
    private final MediaDiskCacheKeyGenerator mediaDiskCacheKeyGenerator;
    /**
     * Set by initCache; the constructor throws rather than leave it null.
     */
    protected MediaDiskLruCache cache;


    /**
     * 生成媒体文件磁盘缓存控制器
     *
     * @param cacheDir                      缓存跟目录
     * @param mediaDiskReserveCacheDir      磁盘预备缓存目录
     * @param mediaDiskCacheKeyGenerator    缓存key码生成策略
     * @param cacheMaxLifeCycle             最大缓存时间
     * @param cacheMaxFileCount             最大缓存文件数量
     * @throws IOException
     */
    MediaDiskCache(File cacheDir, File mediaDiskReserveCacheDir, MediaDiskCacheKeyGenerator mediaDiskCacheKeyGenerator,
                   long cacheMaxLifeCycle, int cacheMaxFileCount) throws IOException {
        // Negative limits are rejected, but zero is accepted and replaced by a default below.
        if (cacheDir == null) {
            throw new IllegalArgumentException("cacheDir is null");
        }
        if (mediaDiskCacheKeyGenerator == null) {
            throw new IllegalArgumentException("fileNameGenerator is null");
        }
        if (cacheMaxLifeCycle < 0) {
            throw new IllegalArgumentException("cacheMaxLifeCycle argument must be positive number");
        }
        if (cacheMaxFileCount < 0) {
            throw new IllegalArgumentException("cacheMaxFileCount argument must be positive number");
        }
        // Zero lifetime becomes 2*24*60*60*1000 = 172,800,000 ms, two days; the product still fits
        // in an int before widening to long.
        if (cacheMaxLifeCycle == 0) {
            cacheMaxLifeCycle = 2 * 24 * 60 * 60 * 1000;
        }

        // Zero file count removes the count limit in practice.
        if (cacheMaxFileCount == 0) {
            cacheMaxFileCount = Integer.MAX_VALUE;
        }

        this.mediaDiskReserveCacheDir = mediaDiskReserveCacheDir;
        this.mediaDiskCacheKeyGenerator = mediaDiskCacheKeyGenerator;
        initCache(cacheDir, mediaDiskReserveCacheDir, cacheMaxLifeCycle, cacheMaxFileCount);
    }

    /**
     * 生成媒体文件磁盘缓存控制器
     *
     * @param cacheDir
     * @throws IOException
     */
    public MediaDiskCache(File cacheDir) throws IOException {
        // The public constructor uses no reserve directory, a hashing key generator, seven days
        // (604,800,000 ms) and 200 files.
        this(cacheDir, null, new MediaDiskCacheKeyGenerator() {
            private final HashUtils hashUtils = new HashUtils();

            @Override
            public String generate(String url) {
                // Network URLs get an MD5 of their MD5 joined with a fixed suffix; any other URL
                // yields the empty string, so all such URLs share one key.
                return URLUtil.isNetworkUrl(url) ? hashUtils.md5String(hashUtils.md5String(url) + "_com.example.player") : "";
            }
        }, 7 * 24 * 60 * 60 * 1000, 200);

    }

    /**
     * 初始化硬盘缓存
     *
     * @param cacheDir           磁盘缓存目录
     * @param cacheMaxLifeCycle  缓存最大生命周期
     * @param cacheMaxFileCount  文件最大数量
     * @throws IOException
     */
    private void initCache(File cacheDir, File reserveCacheDir, long cacheMaxLifeCycle, int cacheMaxFileCount) throws IOException {
        try {
            cache = MediaDiskLruCache.open(cacheDir, MediaDiskLruCacheVersion, cacheMaxLifeCycle, cacheMaxFileCount);
        } catch (IOException e) {
            // Retries once in the reserve directory, passing null as its reserve so the recursion
            // stops after one level.
            if (reserveCacheDir != null) {
                initCache(reserveCacheDir, null, cacheMaxLifeCycle, cacheMaxFileCount);
            }
            // If the reserve open succeeded, the original exception is dropped; otherwise it is
            // rethrown to the constructor.
            if (cache == null) {
                throw e;
            }
        }
    }

    public File get(int mediaType, String fileSuffix, String videoUrl) {
        return get(mediaType, fileSuffix, videoUrl, true);
    }

    public File get(int mediaType, String fileSuffix, String videoUrl, boolean downloading) {
        File file = null;
        // Unrecognised media types return null without touching the cache.
        if (MediaType.verify(mediaType)) {
            String key = getKey(videoUrl);
            file = cache.getCleanFile(key, mediaType, fileSuffix);
            if (file == null || !file.exists()) {
                // When not downloading, the clean-file result is returned as is, even if it does
                // not exist on disk.
                if (!downloading) {
                    return file;
                }
                // Falls back to the temp file with the flag false, whereas getTempFile passes
                // true; a temp file that is missing on disk gives null.
                file = cache.getTempFile(key, mediaType, fileSuffix, false);
                if (file == null || !file.exists()) {
                    file = null;
                }
            }
        }
        return file;
    }

    /**
     * Same lookup as get but clean file only, with no existence check.
     */
    public File getCacheFile(int mediaType, String fileSuffix, String videoUrl) {
        File file = null;
        if (MediaType.verify(mediaType)) {
            String key = getKey(videoUrl);
            file = cache.getCleanFile(key, mediaType, fileSuffix);
        }
        return file;
    }

    private String getKey(String url) {
        return mediaDiskCacheKeyGenerator.generate(url);
    }

    /**
     * This and the following forwarding methods skip MediaType.verify and pass the type straight
     * to the cache.
     */
    public long getProgress(int mediaType, String fileSuffix, String url) {
        String key = getKey(url);
        return cache.getProgress(key, mediaType, fileSuffix);
    }

    public boolean setProgress(int mediaType, String fileSuffix, String url, long progress) {
        String key = getKey(url);
        return cache.setProgress(key, mediaType, fileSuffix, progress);
    }

    public long getLength(int mediaType, String fileSuffix, String url) {
        String key = getKey(url);
        return cache.getLength(key, mediaType, fileSuffix);
    }

    public boolean delete(int mediaType, String fileSuffix, String url) {
        String key = getKey(url);
        return cache.delete(key, mediaType, fileSuffix);
    }

    public void checkDirectory() {
        File directory = cache.getDirectory();
        if (!directory.exists()) {
            // The return value of mkdirs is ignored, so a failed creation goes unreported.
            directory.mkdirs();
        }
    }

    public File getTempFile(int mediaType, String fileSuffix, String url) {
        String key = getKey(url);
        return cache.getTempFile(key, mediaType, fileSuffix, true);
    }

    public boolean setLength(int mediaType, String fileSuffix, String url, long length) {
        String key = getKey(url);
        return cache.setLength(key, mediaType, fileSuffix, length);
    }

    public boolean save(int mediaType, String fileSuffix, String url) {
        String key = getKey(url);
        return cache.save(key, mediaType, fileSuffix);
    }

    public File getMapFile() {
        // The only member here that checks for a null cache.
        return cache == null ? null : cache.getMapFile();
    }

    public boolean isTempFile(File file) {
        return cache.isTempFile(file);
    }

}
