/*
 * Names the source an image was loaded from, passed to displayers.
 */
package com.pelnoren.chunk.app.image.core.assist;

/**
 * 图片加载来源
 */
public enum LoadedFrom {
    NETWORK,
    DISC_CACHE,
    MEMORY_CACHE
}
