package com.pelnoren.chunk.app.image;

import android.content.Context;

import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.image.cache.disc.impl.UnlimitedDiskCache;
import com.pelnoren.chunk.app.image.cache.disc.naming.HashCodeFileNameGenerator;
import com.pelnoren.chunk.app.image.cache.memory.impl.WeakMemoryCache;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;

import java.io.File;

/**
 * 图片加载的入口：初始化{@link ImageLoader}，提供常用的显示选项
 */
public class LoadImageUtils {
    /** 磁盘缓存目录名，位于{@link SDCardConfig#IMAGE_CACHE_ROOT}下 */
    private static final String DISK_CACHE_DIR = "uil-images";

    /**
     * Memory cache of weak references, disk cache under IMAGE_CACHE_ROOT (the app's cache dir when
     * that can't be created), files named by URI hash; calls without options use
     * {@link #getBuilder()}.
     */
    public static void initImageLoader(Context context) {
        File cacheDir = new File(SDCardConfig.IMAGE_CACHE_ROOT, DISK_CACHE_DIR);
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
            cacheDir = new File(context.getCacheDir(), DISK_CACHE_DIR);
            cacheDir.mkdirs();
        }
        ImageLoader.ins().init(context, new WeakMemoryCache(),
                new UnlimitedDiskCache(cacheDir, new HashCodeFileNameGenerator()), getBuilder().build());
    }

    /**
     * Cached in memory and on disk.
     */
    public static DisplayImageOptions.Builder getBuilder() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
    }

    /**
     * defaultImageRes is shown while loading, for an empty URI and on failure; 0 shows none.
     */
    public static DisplayImageOptions.Builder getBuilder(int defaultImageRes) {
        return getBuilder().showImageOnLoading(defaultImageRes).showImageForEmptyUri(defaultImageRes).showImageOnFail(defaultImageRes);
    }

    public static void clearMemoryCache() {
        ImageLoader.ins().clearMemoryCache();
    }
}
