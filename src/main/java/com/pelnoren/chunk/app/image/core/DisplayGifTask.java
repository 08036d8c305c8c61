/*
 * Runnable that shows an already loaded GIF file in its target ImageAware. On run it cancels if
 * the target was garbage collected or now belongs to another request, and tells the listener
 * onLoadingCancelled. Otherwise the GifDisplayer shows the file, the engine's record for the view
 * is dropped, and onLoadingComplete is called with a null bitmap. All inputs are read from the
 * ImageLoadingInfo at construction.
 */
package com.pelnoren.chunk.app.image.core;

import android.text.TextUtils;

import com.pelnoren.chunk.app.image.core.assist.LoadedFrom;
import com.pelnoren.chunk.app.image.core.display.GifDisplayer;
import com.pelnoren.chunk.app.image.core.imageaware.ImageAware;
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener;
import com.pelnoren.chunk.app.image.utils.L;

import java.io.File;

/**
 * 处理动态图显示，用来保持异步回调
 *
 */
final class DisplayGifTask implements Runnable {
    private static final String LOG_DISPLAY_IMAGE_IN_IMAGEAWARE = "Display gifImage in ImageAware (loaded from %1$s) [%2$s]";
    private static final String LOG_TASK_CANCELLED_IMAGEAWARE_REUSED = "ImageAware is reused for another gifImage. Task is cancelled. [%s]";
    private static final String LOG_TASK_CANCELLED_IMAGEAWARE_COLLECTED = "ImageAware was collected by GC. Task is cancelled. [%s]";

    private final GifDisplayer displayer;
    private final ImageLoadingListener listener;
    private final String imageUri;
    private final ImageAware imageAware;
    /**
     * Holds the loading info's memory cache key, which is compared with the engine's current key
     * for the view.
     */
    private final String diskCacheKey;
    private final boolean sync;
    private final ImageLoaderEngine engine;
    private final LoadedFrom loadedFrom;
    private final File file;

    public DisplayGifTask(File file, ImageLoadingInfo imageLoadingInfo, ImageLoaderEngine engine, LoadedFrom loadedFrom) {
        this.file = file;
        imageUri = imageLoadingInfo.uri;
        imageAware = imageLoadingInfo.imageAware;
        diskCacheKey = imageLoadingInfo.memoryCacheKey;
        displayer = imageLoadingInfo.options.getGifDisplayer();
        listener = imageLoadingInfo.listener;
        sync = imageLoadingInfo.options.isSyncLoading();
        this.engine = engine;
        this.loadedFrom = loadedFrom;
    }

    @Override
    public void run() {
        if (imageAware.isCollected()) {
            L.d(LOG_TASK_CANCELLED_IMAGEAWARE_COLLECTED, diskCacheKey);
            listener.onLoadingCancelled(imageUri, imageAware.getWrappedView());
        } else if (isViewWasReused()) {
            L.d(LOG_TASK_CANCELLED_IMAGEAWARE_REUSED, diskCacheKey);
            listener.onLoadingCancelled(imageUri, imageAware.getWrappedView());
        } else {
            L.d(LOG_DISPLAY_IMAGE_IN_IMAGEAWARE, loadedFrom, diskCacheKey);
            displayer.display(file, imageAware, loadedFrom);
            // The engine record is dropped only after the display call and before the listener is
            // told the load completed.
            engine.cancelDisplayTaskFor(imageAware);
            listener.onLoadingComplete(imageUri, imageAware.getWrappedView(), null);
        }
    }

    /**
     * 检查当前AbsGifView是否使用其他task——不是当前task
     */
    private boolean isViewWasReused() {
        // Synchronous loads skip the reuse check and are always displayed unless the target was
        // collected.
        if(sync){
            return false;
        }
        String currentCacheKey = engine.getLoadingUriForView(imageAware);
        // TextUtils.equals treats two nulls as equal, so a view with no recorded key counts as not
        // reused only when this task's key is also null.
        boolean imageAwareWasReused = !TextUtils.equals(diskCacheKey, currentCacheKey);
        return imageAwareWasReused;
    }
}
