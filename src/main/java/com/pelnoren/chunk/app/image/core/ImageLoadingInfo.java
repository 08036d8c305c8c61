package com.pelnoren.chunk.app.image.core;

import com.pelnoren.chunk.app.image.core.assist.ImageSize;
import com.pelnoren.chunk.app.image.core.imageaware.ImageAware;
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 一次图片加载任务的信息
 */
final class ImageLoadingInfo {

    final String uri;
    final String memoryCacheKey;
    final ImageAware imageAware;
    final ImageSize targetSize;
    final DisplayImageOptions options;
    final ImageLoadingListener listener;
    /** Held while the uri is fetched, so two loads of one uri do not download it twice. */
    final ReentrantLock uriLock;
    /** GIF sources are shown from their file through the options' GIF displayer. */
    final boolean gif;

    ImageLoadingInfo(String uri, ImageAware imageAware, ImageSize targetSize, String memoryCacheKey,
                     DisplayImageOptions options, ImageLoadingListener listener, ReentrantLock uriLock, boolean gif) {
        this.uri = uri;
        this.imageAware = imageAware;
        this.targetSize = targetSize;
        this.memoryCacheKey = memoryCacheKey;
        this.options = options;
        this.listener = listener;
        this.uriLock = uriLock;
        this.gif = gif;
    }
}
