/*
 * Maps an image URI to the disk cache key for an entry.
 */
package com.pelnoren.chunk.app.gif.cache;

interface GifDiskCacheKeyGenerator {

    String generate(String imageUri);
}
