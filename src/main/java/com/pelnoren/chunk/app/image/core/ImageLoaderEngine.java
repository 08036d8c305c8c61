package com.pelnoren.chunk.app.image.core;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.pelnoren.chunk.app.image.core.imageaware.ImageAware;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 执行加载任务，并记录每个显示载体当前在加载/已显示的图片
 */
final class ImageLoaderEngine {
    private static final int THREAD_POOL_SIZE = 3;

    private ExecutorService taskExecutor;
    /** 载体id -> 正在为它加载的内存缓存key */
    private final Map<Integer, String> loadingKeys = Collections.synchronizedMap(new HashMap<Integer, String>());
    /** View -> 它正显示的图片(内存缓存key与当时设置的Drawable) */
    private final Map<View, Shown> shownKeys = Collections.synchronizedMap(new WeakHashMap<View, Shown>());
    private final Map<String, ReentrantLock> uriLocks = new WeakHashMap<>();

    private static final class Shown {
        final String key;
        final WeakReference<Drawable> drawable;

        Shown(String key, Drawable drawable) {
            this.key = key;
            this.drawable = new WeakReference<>(drawable);
        }
    }

    synchronized void submit(Runnable task) {
        initExecutorIfNeed();
        taskExecutor.execute(task);
    }

    /**
     * Recreates the executor if it has been shut down.
     */
    synchronized void initExecutorIfNeed() {
        if (taskExecutor == null || taskExecutor.isShutdown()) {
            final AtomicInteger number = new AtomicInteger();
            taskExecutor = Executors.newFixedThreadPool(THREAD_POOL_SIZE, r -> {
                Thread t = new Thread(r, "image-loader-" + number.incrementAndGet());
                t.setDaemon(true);
                t.setPriority(Thread.NORM_PRIORITY - 2);
                return t;
            });
        }
    }

    String getLoadingUriForView(ImageAware imageAware) {
        return loadingKeys.get(imageAware.getId());
    }

    void prepareDisplayTaskFor(ImageAware imageAware, String memoryCacheKey) {
        loadingKeys.put(imageAware.getId(), memoryCacheKey);
        View view = imageAware.getWrappedView();
        if (view != null) {
            shownKeys.remove(view);
        }
    }

    /**
     * Ends the load for imageAware once its image has been displayed, and remembers what the view
     * now shows.
     */
    void cancelDisplayTaskFor(ImageAware imageAware) {
        String key = loadingKeys.remove(imageAware.getId());
        View view = imageAware.getWrappedView();
        if (key != null && view instanceof ImageView) {
            shownKeys.put(view, new Shown(key, ((ImageView) view).getDrawable()));
        }
    }

    /**
     * Forgets imageAware: a pending load for it will not display, and it counts as showing nothing.
     */
    void resetFor(ImageAware imageAware) {
        loadingKeys.remove(imageAware.getId());
        View view = imageAware.getWrappedView();
        if (view != null) {
            shownKeys.remove(view);
        }
    }

    /**
     * True when the view still shows the drawable the loader set for memoryCacheKey.
     */
    boolean isShowing(ImageAware imageAware, String memoryCacheKey) {
        View view = imageAware.getWrappedView();
        Shown shown = view == null ? null : shownKeys.get(view);
        Drawable drawable = shown == null ? null : shown.drawable.get();
        return drawable != null && shown.key.equals(memoryCacheKey)
                && view instanceof ImageView && ((ImageView) view).getDrawable() == drawable;
    }

    ReentrantLock getLockForUri(String uri) {
        synchronized (uriLocks) {
            ReentrantLock lock = uriLocks.get(uri);
            if (lock == null) {
                lock = new ReentrantLock();
                uriLocks.put(uri, lock);
            }
            return lock;
        }
    }
}
