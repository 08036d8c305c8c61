package com.pelnoren.chunk.app.image.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.pelnoren.chunk.app.image.cache.disc.DiskCache;
import com.pelnoren.chunk.app.image.cache.memory.MemoryCache;
import com.pelnoren.chunk.app.image.core.assist.ImageSize;
import com.pelnoren.chunk.app.image.core.assist.LoadedFrom;
import com.pelnoren.chunk.app.image.core.decode.BaseImageDecoder;
import com.pelnoren.chunk.app.image.core.decode.ImageDecoder;
import com.pelnoren.chunk.app.image.core.download.BaseImageDownloader;
import com.pelnoren.chunk.app.image.core.download.ImageDownloader;
import com.pelnoren.chunk.app.image.core.imageaware.GifImageViewAware;
import com.pelnoren.chunk.app.image.core.imageaware.ImageAware;
import com.pelnoren.chunk.app.image.core.imageaware.ImageViewAware;
import com.pelnoren.chunk.app.image.core.imageaware.NonViewAware;
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener;
import com.pelnoren.chunk.app.image.core.listener.SimpleImageLoadingListener;
import com.pelnoren.chunk.app.image.utils.IoUtils;
import com.pelnoren.chunk.app.image.utils.L;
import com.pelnoren.chunk.app.image.utils.MemoryCacheUtils;

import java.io.File;
import java.io.InputStream;

/**
 * 图片加载器：按URI(http(s)、file、content、assets、drawable)加载图片，解码到目标尺寸，缓存在内存和磁盘，
 * 通过选项中的显示器显示到载体上(GIF由GIF显示器显示)，并通知监听。使用前须先{@link #init}
 */
public class ImageLoader {
    private static final String LOG_LOAD_IMAGE_FROM_MEMORY_CACHE = "Load image from memory cache [%s]";
    private static final ImageLoadingListener EMPTY_LISTENER = new SimpleImageLoadingListener();

    private static volatile ImageLoader instance;

    private final ImageLoaderEngine engine = new ImageLoaderEngine();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile Context context;
    private MemoryCache memoryCache;
    private DiskCache diskCache;
    private ImageDownloader downloader;
    private ImageDecoder decoder;
    private DisplayImageOptions defaultOptions;

    public static ImageLoader ins() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    public static ImageLoader getInstance() {
        return ins();
    }

    protected ImageLoader() {
    }

    /**
     * defaultOptions are used by the calls that take no options. A second call is ignored.
     */
    public synchronized void init(Context context, MemoryCache memoryCache, DiskCache diskCache, DisplayImageOptions defaultOptions) {
        if (this.context != null) {
            return;
        }
        this.memoryCache = memoryCache;
        this.diskCache = diskCache;
        this.downloader = new BaseImageDownloader(context);
        this.decoder = new BaseImageDecoder();
        this.defaultOptions = defaultOptions;
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public boolean isInited() {
        return context != null;
    }

    /**
     * Makes sure the loading threads are running.
     */
    public void resume() {
        engine.initExecutorIfNeed();
    }

    public void displayImage(String uri, ImageView imageView) {
        displayImage(uri, new ImageViewAware(imageView), null, null, null);
    }

    /**
     * The view's type is a type parameter so that a Kotlin caller can pass findViewById(...)
     * straight in, although an ImageAware overload takes the same place.
     */
    public <V extends ImageView> void displayImage(String uri, V imageView, DisplayImageOptions options) {
        displayImage(uri, new ImageViewAware(imageView), options, null, null);
    }

    public <V extends ImageView> void displayImage(String uri, V imageView, ImageLoadingListener listener) {
        displayImage(uri, new ImageViewAware(imageView), null, null, listener);
    }

    public <V extends ImageView> void displayImage(String uri, V imageView, DisplayImageOptions options, ImageLoadingListener listener) {
        displayImage(uri, new ImageViewAware(imageView), options, null, listener);
    }

    /**
     * targetSize replaces the view's own size as the size to decode for.
     */
    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options, ImageSize targetSize) {
        displayImage(uri, new ImageViewAware(imageView), options, targetSize, null);
    }

    /**
     * drawableRes is shown through the options like any other image.
     */
    public void displayImage(int drawableRes, ImageView imageView) {
        displayImage(drawableRes, imageView, null);
    }

    public void displayImage(int drawableRes, ImageView imageView, DisplayImageOptions options) {
        displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(drawableRes)), imageView, options);
    }

    public void displayImage(String uri, ImageAware imageAware, DisplayImageOptions options) {
        displayImage(uri, imageAware, options, null, null);
    }

    public void displayImage(String uri, ImageAware imageAware, ImageLoadingListener listener) {
        displayImage(uri, imageAware, null, null, listener);
    }

    public void displayImage(String uri, ImageAware imageAware, DisplayImageOptions options, ImageLoadingListener listener) {
        displayImage(uri, imageAware, options, null, listener);
    }

    public void displayImage(String uri, ImageAware imageAware, DisplayImageOptions options, ImageSize targetSize, ImageLoadingListener listener) {
        display(uri, imageAware, options, targetSize, listener, false);
    }

    /**
     * Shows a GIF animated through the options' GIF displayer; a source that turns out not to
     * be a GIF is shown as a still image.
     */
    public void displayGifImage(String uri, ImageView imageView) {
        displayGifImage2(uri, new GifImageViewAware(imageView), null, null, null);
    }

    public void displayGifImage(String uri, ImageView imageView, DisplayImageOptions options) {
        displayGifImage2(uri, new GifImageViewAware(imageView), options, null, null);
    }

    public void displayGifImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
        displayGifImage2(uri, new GifImageViewAware(imageView), options, null, listener);
    }

    /**
     * rawRes is a GIF in res/raw (or a drawable resource).
     */
    public void displayGifImage2(int rawRes, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
        displayGifImage2(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(rawRes)), new GifImageViewAware(imageView), options, null, listener);
    }

    public void displayGifImage2(String uri, ImageView imageView) {
        displayGifImage(uri, imageView);
    }

    public void displayGifImage2(String uri, ImageAware imageAware, DisplayImageOptions options, ImageSize targetSize, ImageLoadingListener listener) {
        display(uri, imageAware, options, targetSize, listener, true);
    }

    public void displayGifImageFile(File file, ImageView imageView) {
        displayGifImageFile(file, imageView, null, null);
    }

    public void displayGifImageFile(File file, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
        String uri = file == null ? null : ImageDownloader.Scheme.FILE.wrap(file.getAbsolutePath());
        displayGifImage(uri, imageView, options, listener);
    }

    /**
     * path is a file path on this device.
     */
    public void displayLocalResource(String path, ImageView imageView) {
        displayLocalResource(path, imageView, null);
    }

    public void displayLocalResource(String path, ImageView imageView, DisplayImageOptions options) {
        displayImage(TextUtils.isEmpty(path) ? null : ImageDownloader.Scheme.FILE.wrap(path), imageView, options);
    }

    /**
     * A target that shows nothing, for loading an image only to get it in the listener.
     */
    public ImageAware buildNoneViewImageAware() {
        return new NonViewAware(null);
    }

    public void loadImage(String uri, ImageLoadingListener listener) {
        loadImage(uri, null, null, listener);
    }

    public void loadImage(String uri, ImageSize targetSize, ImageLoadingListener listener) {
        loadImage(uri, targetSize, null, listener);
    }

    /**
     * A null targetSize loads for the screen size.
     */
    public void loadImage(String uri, ImageSize targetSize, DisplayImageOptions options, ImageLoadingListener listener) {
        displayImage(uri, new NonViewAware(targetSize), options, targetSize, listener);
    }

    public Bitmap loadImageSync(String uri) {
        return loadImageSync(uri, null, null);
    }

    public Bitmap loadImageSync(String uri, DisplayImageOptions options) {
        return loadImageSync(uri, null, options);
    }

    public Bitmap loadImageSync(String uri, ImageSize targetSize) {
        return loadImageSync(uri, targetSize, null);
    }

    /**
     * Loads on the calling thread, so not on the main thread for a network URI. Null when the
     * image could not be loaded.
     */
    public Bitmap loadImageSync(String uri, ImageSize targetSize, DisplayImageOptions options) {
        final Bitmap[] result = new Bitmap[1];
        DisplayImageOptions syncOptions = (options == null ? defaultOptions() : options).toSync();
        display(uri, new NonViewAware(targetSize), syncOptions, targetSize, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                result[0] = loadedImage;
            }
        }, false);
        return result[0];
    }

    /**
     * The image from the memory cache (at any size) or decoded from the disk cache; null when
     * neither holds it. Never reads the network.
     */
    public Bitmap loadImageSyncInMemoryOrDiskCache(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        for (String key : MemoryCacheUtils.findCacheKeysForImageUri(uri, getMemoryCache())) {
            Bitmap bitmap = memoryCache.get(key);
            if (bitmap != null && !bitmap.isRecycled()) {
                return bitmap;
            }
        }
        File file = getDiskCache().get(uri);
        return file != null && file.exists() ? loadImageSync(ImageDownloader.Scheme.FILE.wrap(file.getAbsolutePath())) : null;
    }

    /**
     * Downloads a GIF into the disk cache on the calling thread. True when it is there.
     */
    public boolean loadGifImageSync(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        File file = getDiskCache().get(uri);
        if (file != null && file.length() > 0) {
            return true;
        }
        InputStream in = null;
        try {
            in = downloader.getStream(uri, null);
            return diskCache.save(uri, in, null);
        } catch (Exception e) {
            L.e(e);
            return false;
        } finally {
            IoUtils.closeSilently(in);
        }
    }

    public MemoryCache getMemoryCache() {
        checkConfiguration();
        return memoryCache;
    }

    public DiskCache getDiskCache() {
        checkConfiguration();
        return diskCache;
    }

    /**
     * Drops uri from the memory cache at every size.
     */
    public void removeMemoryCache(String uri) {
        for (String key : MemoryCacheUtils.findCacheKeysForImageUri(uri, getMemoryCache())) {
            memoryCache.remove(key);
        }
    }

    public void clearMemoryCache() {
        getMemoryCache().clear();
    }

    private void display(String uri, ImageAware imageAware, DisplayImageOptions options, ImageSize targetSize,
                         ImageLoadingListener listener, boolean gif) {
        checkConfiguration();
        if (imageAware == null) {
            throw new IllegalArgumentException("imageAware must not be null");
        }
        if (listener == null) {
            listener = EMPTY_LISTENER;
        }
        if (options == null) {
            options = defaultOptions();
        }
        View view = imageAware.getWrappedView();
        if (TextUtils.isEmpty(uri)) {
            engine.resetFor(imageAware);
            listener.onLoadingStarted(uri, view);
            Drawable empty = options.getImageForEmptyUri(context.getResources());
            imageAware.setImageDrawable(empty == null ? null : options.getDisplayer().buildDrawableForProcessingState(empty));
            listener.onLoadingComplete(uri, view, null);
            return;
        }
        if (targetSize == null) {
            targetSize = defineTargetSize(imageAware);
        }
        String memoryCacheKey = MemoryCacheUtils.generateKey(uri, targetSize);
        if (!options.isDuplicateLoadUriToDisplay()) {
            if (memoryCacheKey.equals(engine.getLoadingUriForView(imageAware))) {
                return;
            }
            if (engine.isShowing(imageAware, memoryCacheKey)) {
                listener.onLoadingStarted(uri, view);
                listener.onLoadingComplete(uri, view, memoryCache.get(memoryCacheKey));
                return;
            }
        }
        engine.prepareDisplayTaskFor(imageAware, memoryCacheKey);
        listener.onLoadingStarted(uri, view);

        // A GIF load skips this: a still copy of the same URI may be in memory.
        Bitmap bitmap = gif ? null : memoryCache.get(memoryCacheKey);
        if (bitmap != null && !bitmap.isRecycled()) {
            L.d(LOG_LOAD_IMAGE_FROM_MEMORY_CACHE, memoryCacheKey);
            if (!(imageAware instanceof NonViewAware)) {
                options.getDisplayer().display(bitmap, imageAware, LoadedFrom.MEMORY_CACHE);
            }
            engine.cancelDisplayTaskFor(imageAware);
            listener.onLoadingComplete(uri, view, bitmap);
            return;
        }
        Drawable loading = options.getImageOnLoading(context.getResources());
        if (loading != null) {
            imageAware.setImageDrawable(options.getDisplayer().buildDrawableForProcessingState(loading));
        }
        ImageLoadingInfo info = new ImageLoadingInfo(uri, imageAware, targetSize, memoryCacheKey, options, listener,
                engine.getLockForUri(uri), gif);
        LoadAndDisplayImageTask task = new LoadAndDisplayImageTask(this, engine, info);
        if (options.isSyncLoading()) {
            task.run();
        } else {
            engine.submit(task);
        }
    }

    /**
     * The target's own size; a side it does not know becomes the screen's.
     */
    private ImageSize defineTargetSize(ImageAware imageAware) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = imageAware.getWidth();
        int height = imageAware.getHeight();
        return new ImageSize(width > 0 ? width : metrics.widthPixels, height > 0 ? height : metrics.heightPixels);
    }

    private DisplayImageOptions defaultOptions() {
        return defaultOptions != null ? defaultOptions : (defaultOptions = new DisplayImageOptions.Builder().build());
    }

    private void checkConfiguration() {
        if (context == null) {
            throw new IllegalStateException("ImageLoader must be init with configuration before using");
        }
    }

    Context getContext() {
        return context;
    }

    Handler getHandler() {
        return handler;
    }

    ImageDownloader getDownloader() {
        return downloader;
    }

    ImageDecoder getDecoder() {
        return decoder;
    }

    /**
     * 图片与其目标尺寸
     */
    public static final class Config {
        public final int width;
        public final int height;
        public final String uri;

        public Config(int width, int height, String uri) {
            this.width = width;
            this.height = height;
            this.uri = uri;
        }
    }

    /**
     * {@link DisplayImageOptions.Builder} with one default image for loading, empty URI and
     * failure, and a fade-in of images that were not in memory (on unless turned off).
     */
    public static class Options extends DisplayImageOptions.Builder {
        public Options() {
            crossFade = true;
        }

        public Options defaultImage(int imageRes) {
            showImageOnLoading(imageRes);
            showImageForEmptyUri(imageRes);
            showImageOnFail(imageRes);
            return this;
        }

        public Options needCrossFade(boolean crossFade) {
            this.crossFade = crossFade;
            return this;
        }

        @Override
        public Options cacheInMemory(boolean cacheInMemory) {
            super.cacheInMemory(cacheInMemory);
            return this;
        }

        public Options cacheOnDisc(boolean cacheOnDisc) {
            cacheOnDisk(cacheOnDisc);
            return this;
        }

        public DisplayImageOptions creator() {
            return build();
        }
    }
}
