package com.pelnoren.chunk.app.image.core;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.pelnoren.chunk.app.image.core.assist.FailReason;
import com.pelnoren.chunk.app.image.core.assist.LoadedFrom;
import com.pelnoren.chunk.app.image.core.decode.ImageDecodingInfo;
import com.pelnoren.chunk.app.image.core.download.IODownloadException;
import com.pelnoren.chunk.app.image.core.download.ImageDownloader.Scheme;
import com.pelnoren.chunk.app.image.core.imageaware.ImageAware;
import com.pelnoren.chunk.app.image.core.imageaware.NonViewAware;
import com.pelnoren.chunk.app.image.utils.IoUtils;
import com.pelnoren.chunk.app.image.utils.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 在工作线程中从内存缓存、磁盘缓存或来源加载图片，再回到主线程显示并通知监听
 */
final class LoadAndDisplayImageTask implements Runnable {
    private static final String LOG_DISPLAY_IMAGE_IN_IMAGEAWARE = "Display image in ImageAware (loaded from %1$s) [%2$s]";
    private static final String LOG_TASK_CANCELLED = "ImageAware is reused or collected. Task is cancelled. [%s]";

    private final ImageLoader loader;
    private final ImageLoaderEngine engine;
    private final ImageLoadingInfo info;
    private final ImageAware imageAware;
    private LoadedFrom loadedFrom = LoadedFrom.NETWORK;

    LoadAndDisplayImageTask(ImageLoader loader, ImageLoaderEngine engine, ImageLoadingInfo info) {
        this.loader = loader;
        this.engine = engine;
        this.info = info;
        this.imageAware = info.imageAware;
    }

    @Override
    public void run() {
        Runnable result;
        info.uriLock.lock();
        try {
            result = isTaskNotActual() ? this::fireCancelEvent : load();
        } catch (IOException | IODownloadException e) {
            result = () -> fireFailEvent(FailReason.FailType.IO_ERROR, e);
        } catch (OutOfMemoryError e) {
            result = () -> fireFailEvent(FailReason.FailType.OUT_OF_MEMORY, e);
        } catch (Throwable e) {
            result = () -> fireFailEvent(FailReason.FailType.UNKNOWN, e);
        } finally {
            info.uriLock.unlock();
        }
        post(result);
    }

    /**
     * Returns what to run on the main thread: the display, or the failure report.
     */
    private Runnable load() throws IOException, IODownloadException {
        Bitmap bitmap;
        if (info.gif) {
            File file = obtainFile();
            if (isGif(file)) {
                return new DisplayGifTask(file, info, engine, loadedFrom);
            }
            bitmap = decode(Scheme.FILE.wrap(file.getAbsolutePath()));
        } else {
            bitmap = loader.getMemoryCache().get(info.memoryCacheKey);
            if (bitmap != null && !bitmap.isRecycled()) {
                loadedFrom = LoadedFrom.MEMORY_CACHE;
            } else {
                bitmap = loadBitmap();
            }
        }
        if (bitmap == null) {
            return () -> fireFailEvent(FailReason.FailType.DECODING_ERROR, null);
        }
        if (info.options.isCacheInMemory() && loadedFrom != LoadedFrom.MEMORY_CACHE) {
            loader.getMemoryCache().put(info.memoryCacheKey, bitmap);
        }
        final Bitmap loaded = bitmap;
        return () -> display(loaded);
    }

    /**
     * From the disk cache when it holds a decodable copy; else from the source, which a network
     * URI saves to the disk cache first when the options ask for it.
     */
    private Bitmap loadBitmap() throws IOException, IODownloadException {
        File cached = loader.getDiskCache().get(info.uri);
        if (cached != null && cached.length() > 0) {
            loadedFrom = LoadedFrom.DISC_CACHE;
            Bitmap bitmap = decode(Scheme.FILE.wrap(cached.getAbsolutePath()));
            if (bitmap != null) {
                return bitmap;
            }
        }
        loadedFrom = LoadedFrom.NETWORK;
        Scheme scheme = Scheme.ofUri(info.uri);
        if (info.options.isCacheOnDisk() && (scheme == Scheme.HTTP || scheme == Scheme.HTTPS)) {
            return decode(Scheme.FILE.wrap(saveToDisk().getAbsolutePath()));
        }
        fireSourceStartEvent();
        return decode(info.uri);
    }

    /**
     * A GIF is shown from a file: a local file as it is, anything else from the disk cache.
     */
    private File obtainFile() throws IOException, IODownloadException {
        if (Scheme.ofUri(info.uri) == Scheme.FILE) {
            return new File(Scheme.FILE.crop(info.uri));
        }
        File cached = loader.getDiskCache().get(info.uri);
        if (cached != null && cached.length() > 0) {
            loadedFrom = LoadedFrom.DISC_CACHE;
            return cached;
        }
        return saveToDisk();
    }

    private File saveToDisk() throws IOException, IODownloadException {
        fireSourceStartEvent();
        InputStream in = loader.getDownloader().getStream(info.uri, null);
        try {
            if (!loader.getDiskCache().save(info.uri, in, null)) {
                throw new IOException("Can't save " + info.uri + " to the disk cache");
            }
        } finally {
            IoUtils.closeSilently(in);
        }
        return loader.getDiskCache().get(info.uri);
    }

    private Bitmap decode(String uri) throws IOException, IODownloadException {
        return loader.getDecoder().decode(new ImageDecodingInfo(uri, info.targetSize, imageAware.getScaleType(),
                loader.getDownloader(), info.options));
    }

    private static boolean isGif(File file) throws IOException {
        byte[] header = new byte[3];
        InputStream in = new FileInputStream(file);
        try {
            return in.read(header) == 3 && header[0] == 'G' && header[1] == 'I' && header[2] == 'F';
        } finally {
            IoUtils.closeSilently(in);
        }
    }

    private void display(Bitmap bitmap) {
        View view = imageAware.getWrappedView();
        if (isTaskNotActual()) {
            fireCancelEvent();
            return;
        }
        L.d(LOG_DISPLAY_IMAGE_IN_IMAGEAWARE, loadedFrom, info.memoryCacheKey);
        if (!(imageAware instanceof NonViewAware)) {
            info.options.getDisplayer().display(bitmap, imageAware, loadedFrom);
            // Fades in what did not come from memory, so it does not pop in.
            if (info.options.isCrossFade() && loadedFrom != LoadedFrom.MEMORY_CACHE && view != null) {
                view.setAlpha(0f);
                view.animate().alpha(1f).setDuration(300);
            }
        }
        engine.cancelDisplayTaskFor(imageAware);
        info.listener.onLoadingComplete(info.uri, view, bitmap);
    }

    /**
     * A view that is now bound to another image is left as it is.
     */
    private void fireFailEvent(FailReason.FailType type, Throwable cause) {
        if (isTaskNotActual()) {
            fireCancelEvent();
            return;
        }
        Drawable onFail = info.options.getImageOnFail(loader.getContext().getResources());
        if (onFail != null) {
            imageAware.setImageDrawable(info.options.getDisplayer().buildDrawableForProcessingState(onFail));
        }
        engine.resetFor(imageAware);
        info.listener.onLoadingFailed(info.uri, imageAware.getWrappedView(), new FailReason(type, cause));
    }

    private void fireCancelEvent() {
        L.d(LOG_TASK_CANCELLED, info.memoryCacheKey);
        info.listener.onLoadingCancelled(info.uri, imageAware.getWrappedView());
    }

    private void fireSourceStartEvent() {
        final Scheme scheme = Scheme.ofUri(info.uri);
        final long start = System.currentTimeMillis();
        post(() -> info.listener.onLoadingStarted(info.uri, scheme, start));
    }

    /**
     * The view is collected, or (for an asynchronous load) has been given another image since.
     */
    private boolean isTaskNotActual() {
        return imageAware.isCollected()
                || !info.options.isSyncLoading() && !TextUtils.equals(info.memoryCacheKey, engine.getLoadingUriForView(imageAware));
    }

    private void post(Runnable runnable) {
        if (info.options.isSyncLoading()) {
            runnable.run();
        } else {
            loader.getHandler().post(runnable);
        }
    }
}
