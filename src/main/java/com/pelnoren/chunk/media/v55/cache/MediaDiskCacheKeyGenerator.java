/*
 * Maps a media URL to the key string naming its cache files.
 */
package com.pelnoren.chunk.media.v55.cache;

/**
 * 媒体磁盘缓存文件命名策略
 */
interface MediaDiskCacheKeyGenerator {
    String generate(String imageUrl);
}
