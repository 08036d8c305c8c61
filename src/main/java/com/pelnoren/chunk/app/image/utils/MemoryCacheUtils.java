package com.pelnoren.chunk.app.image.utils;

import com.pelnoren.chunk.app.image.cache.memory.MemoryCache;
import com.pelnoren.chunk.app.image.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.List;

/**
 * 内存缓存的key: 同一个图片按不同的目标尺寸分别缓存
 */
public final class MemoryCacheUtils {
    private static final String URI_AND_SIZE_SEPARATOR = "_";
    private static final String WIDTH_AND_HEIGHT_SEPARATOR = "x";

    private MemoryCacheUtils() {
    }

    /**
     * "http://a/b.png" at 100x80 gives "http://a/b.png_100x80".
     */
    public static String generateKey(String imageUri, ImageSize targetSize) {
        return imageUri + URI_AND_SIZE_SEPARATOR + targetSize.getWidth() + WIDTH_AND_HEIGHT_SEPARATOR + targetSize.getHeight();
    }

    /**
     * The keys of imageUri at every size held in memoryCache.
     */
    public static List<String> findCacheKeysForImageUri(String imageUri, MemoryCache memoryCache) {
        List<String> keys = new ArrayList<>();
        String prefix = imageUri + URI_AND_SIZE_SEPARATOR;
        for (String key : memoryCache.keys()) {
            if (key.startsWith(prefix) && key.indexOf(URI_AND_SIZE_SEPARATOR, prefix.length()) < 0) {
                keys.add(key);
            }
        }
        return keys;
    }
}
