/*
 * Caches online media to disk in the background and hands callers a response object to stream
 * from. onCache(request, headers) reuses or replaces a MediaCacheTask per online URL tag, runs it
 * on a single-thread pool, and returns that task's ProxyResponseEx. Each task reports back through
 * onCacheTaskDone, which resubmits retries, drops finished tasks from the map and posts a failure
 * event. The task map and the retry/last-task fields are changed under mCacheRunnableMapLock,
 * while stop() and resubmission also synchronize on the manager. The static instance backs the
 * static path lookups, and clean() removes stale files.
 */
package com.pelnoren.chunk.media.v55;

import android.os.Looper;
import android.text.TextUtils;

import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.media.v55.cache.MediaDiskCache;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 媒体文件--缓存管理器
 */
public final class MediaCacheManager implements MediaCacheTask.ICacheTaskListener {

    /**
     * Set by the constructor only when the disk cache opens, and cleared by destroy(); while it is
     * null the static path helpers return null.
     */
    private static MediaCacheManager instance;

    /**
     * onCache(request, headers) keys entries by online URL tag, but onCacheTaskDone removes by
     * task id, so a finished task leaves the map only when its id equals that tag.
     */
    private final Hashtable<String, MediaCacheTask> mCacheRunnableMap = new Hashtable<>();

    /**
     * The Hashtable locks each call on its own; this lock makes the get, stop, remove and put
     * sequences in onCache and onCacheTaskDone atomic as a whole.
     */
    private final ReentrantLock mCacheRunnableMapLock = new ReentrantLock();

    /**
     * One worker with an unbounded queue runs tasks one at a time in submission order; execute
     * rejects only after shutdownNow.
     */
    private final ExecutorService mDefaultThreadPool = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            // The counter starts at 1, so threads are named pa-media-cache-1, pa-media-cache-2 and
            // so on.
            Thread t = new Thread(r, "pa-media-cache-" + mCount.getAndIncrement());
            t.setPriority(Thread.MAX_PRIORITY);
            return t;
        }
    });

    // 记录最后一次尝试重试的失败缓存的数据地址
    private String mRetryCacheFailUrl = null;

    // 记录最后一次缓存对象
    private MediaCacheTask mLastCacheTask = null;

    /**
     * Stays null if the MediaDiskCache constructor throws, so every accessor checks it before use.
     */
    private volatile MediaDiskCache mDiskCache = null;

    /**
     * 获取缓存文件路径
     */
    static String getCacheFilePath(String urlTag, String url) {
        // Both public lookups pass the fixed media type 10 to the disk cache.
        return getCacheFilePath(10, urlTag, url);
    }

    public static String getCacheTempFilePath(String urlTag, String url) {
        return getCacheTempFilePath(10, urlTag, url);
    }

    private static String getCacheFilePath(int mediaType, String urlTag, String url) {
        String path = null;
        if (instance != null && instance.mDiskCache != null) {
            File file = instance.mDiskCache.getCacheFile(mediaType, urlTag, url);
            // A path comes back only for a file that exists; otherwise the result is null, as it
            // is when there is no manager or disk cache.
            if (file != null && file.exists()) {
                path = file.getAbsolutePath();
            }
        }
        return path;
    }

    private static String getCacheTempFilePath(int mediaType, String urlTag, String url) {
        String path = null;
        if (instance != null && instance.mDiskCache != null) {
            File file = instance.mDiskCache.getTempFile(mediaType, urlTag, url);
            if (file != null && file.exists()) {
                path = file.getAbsolutePath();
            }
        }
        return path;
    }

    private static String getMapFilePath() {
        String path = null;
        if (instance != null && instance.mDiskCache != null) {
            File file = instance.mDiskCache.getMapFile();
            // Unlike the other lookups this skips the exists check, so cleanBy24Hour can protect
            // the map file path even before the file is written.
            if (file != null) {
                path = file.getAbsolutePath();
            }
        }
        return path;
    }

    public static void clean() {

        // On the main thread the directory scan is posted to a background Task so file IO stays
        // off the UI thread; on any other thread it runs inline.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Task cleanTask = new Task(1, (task, index, extra) -> cleanBy24Hour());
            cleanTask.postToBackground();
        } else {
            cleanBy24Hour();
        }
    }

    private static void cleanBy24Hour() {
        File mediaCacheFolder = new File(SDCardConfig.STREAM_MEDIA_CACHE);

        if (mediaCacheFolder.exists()) {
            File[] files = mediaCacheFolder.listFiles();
            if (files != null) {
                // Cutoff is now minus 86,400,000 ms; a file modified at or before it is deleted.
                long curTime = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
                String mapPath = getMapFilePath();
                for (File file : files) {
                    if (file != null && file.isFile()) {
                        // The map file is kept at any age; if no map path is available, every old
                        // file qualifies. Only plain files in the top folder are checked, and
                        // subfolders are skipped.
                        if ((TextUtils.isEmpty(mapPath) || !mapPath.equals(file.getAbsolutePath())) && file.lastModified() <= curTime) {
                            try {
                                // The boolean result is ignored, so a file that cannot be deleted
                                // simply stays.
                                file.delete();
                            } catch (Exception ex) {
                                LogUtil.i("cleanBy24Hour", "ex:" + ex.getMessage());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置上一次 最后一次尝试重试 的缓存失败地址
     */
    private void setLastRetryCacheFailUrl(String url) {
        mRetryCacheFailUrl = url;
    }

    /**
     * 忽略最后一次缓存
     */
    void ignoreLastCacheUrl() {
        // With no remembered URL, the next onCache for the previously failed URL starts a new task
        // instead of posting event 57 at once.
        setLastRetryCacheFailUrl(null);
    }

    protected void stop() {

        synchronized (this) {
            // Interrupts the worker and drops queued tasks; after this, onCache(task) skips
            // resubmission and onCache(request, headers) throws. The stopped tasks are left in the
            // map.
            mDefaultThreadPool.shutdownNow();

            Enumeration<MediaCacheTask> enumeration = mCacheRunnableMap.elements();
            while (enumeration.hasMoreElements()) {
                MediaCacheTask element = enumeration.nextElement();

                if (element != null) {
                    element.stop();
                }

            }
        }

    }

    /**
     * The map is keyed by URL tag, so matching on task id means scanning every value; the matched
     * task is stopped but not removed here.
     */
    protected void stop(String taskId) {
        Enumeration<MediaCacheTask> enumeration = mCacheRunnableMap.elements();
        while (enumeration.hasMoreElements()) {
            MediaCacheTask element = enumeration.nextElement();
            if (element != null && element.getTaskId().equals(taskId)) {
                element.stop();
                if (ProxyUtils.DEBUG) {
                    ProxyUtils.logout("主动停止 MediaCacheTask >>  " + taskId);
                }
            }
        }
    }

    /**
     * Resubmits a retrying task from onCacheTaskDone, which already holds the map lock; after
     * stop() it does nothing.
     */
    private void onCache(final MediaCacheTask task) {
        synchronized (this) {
            if (!mDefaultThreadPool.isShutdown()) {
                mDefaultThreadPool.execute(task);
                mLastCacheTask = task;
            }
        }
    }

    /**
     * Returns null when the URL is the last one that used up its retries, after posting event 57.
     * Throws for a missing or not-ok request, missing headers, or a shut-down pool.
     */
    ProxyResponseEx onCache(ProxyRequestEx proxyRequestInfo, Map<String, String> headers) throws MediaCacheManagerException {
        if (proxyRequestInfo == null || headers == null || !proxyRequestInfo.isOnlineResOk()) {
            throw new MediaCacheManagerException("ProxyRequestInfo is not ok");
        }

        ProxyResponseEx response = null;
        mCacheRunnableMapLock.lock();
        try {
            // 对于请求数据，如果当前数据已经加入过缓存队列，并失败了，则不再加入缓存队列
            if (!TextUtils.isEmpty(mRetryCacheFailUrl) && proxyRequestInfo.getUrl().equalsIgnoreCase(mRetryCacheFailUrl)) {

                if (ProxyUtils.DEBUG) {
                    ProxyUtils.logout("发现.当前请求是最近一次不可访问地址");
                }

                // 直接告知当前失败了
                EventProxy.notifyEvent(57, proxyRequestInfo.getMediaType(),
                        proxyRequestInfo.getId(), proxyRequestInfo.getOnlineResUrlTag(), proxyRequestInfo.getLocalFileTag(), proxyRequestInfo.getUrl());
                return response;
            }

            MediaCacheTask task = null;
            // The previous task for the same URL tag is either reused, with its response returned,
            // or stopped and replaced by a new one.
            MediaCacheTask oldTask = mCacheRunnableMap.get(proxyRequestInfo.getOnlineResUrlTag());
            if (oldTask != null) {
                // Only the most recently started task can be reused; any older task for this tag
                // is always stopped and replaced.
                if (oldTask == mLastCacheTask) {
                    if (ProxyUtils.DEBUG) {
                        ProxyUtils.logout("发现.相同的缓存任务已经存在");
                    }

                    boolean gotoDel = true;
                    boolean needReturn = false;

                    MediaCacheTask.STATE taskState = oldTask.getState();

                    // 不对任务的状态做处理的直接返回，对于需要处理的，尝试处理结束后复用，然后返回
                    if (taskState != MediaCacheTask.STATE.COMPLETE_FAILURE) {
                        gotoDel = false;
                        needReturn = true;
                        // 复用response 直接返回
                        response = oldTask.getProxyResponse();
                        if (ProxyUtils.DEBUG) {
                            ProxyUtils.logout("...复用");
                        }
                    } else {
                        if (ProxyUtils.DEBUG) {
                            ProxyUtils.logout("...强制停止");
                        }
                    }

                    // 强制终止现有线程，清理数据
                    if (gotoDel) {
                        oldTask.stop();
                        mCacheRunnableMap.remove(proxyRequestInfo.getOnlineResUrlTag());
                    }

                    if (needReturn) {
                        return response;
                    }
                } else {
                    if (ProxyUtils.DEBUG) {
                        ProxyUtils.logout("发现上一个缓存任务尚未完成...强制停止");
                    }

                    // 无论之前的是否已经存在，都停止以前的，缓存最新的
                    oldTask.stop();
                    mCacheRunnableMap.remove(proxyRequestInfo.getOnlineResUrlTag());
                }
            }

            // The response is created here and given to the task to fill, and the caller gets the
            // same object.
            task = new MediaCacheTask(proxyRequestInfo, headers, this, response = new ProxyResponseEx(), mDiskCache);
            mCacheRunnableMap.put(proxyRequestInfo.getOnlineResUrlTag(), task);
            try {
                mDefaultThreadPool.execute(task);
            } catch (RejectedExecutionException e) {
                // Rolls back the map entry so a task that never ran cannot be found and reused
                // later.
                mCacheRunnableMap.remove(proxyRequestInfo.getOnlineResUrlTag());
                throw new MediaCacheManagerException("Cache thread pool is shut down");
            }
            // Marked as last only after a successful submit, so the reuse branch above sees only
            // tasks that were queued.
            mLastCacheTask = task;

        } finally {
            mCacheRunnableMapLock.unlock();
        }

        return response;
    }

    void onCache(ProxyRequestEx proxyRequestInfo) {
        if (proxyRequestInfo != null) {
            // Posts event 56 with the value 100f for the request; nothing is cached or queued.
            EventProxy.notifyEvent(56, 100f, proxyRequestInfo.getMediaType(), proxyRequestInfo.getId(),
                    proxyRequestInfo.getOnlineResUrlTag(), proxyRequestInfo.getLocalFileTag(), proxyRequestInfo.getUrl());
        }

    }


    File getCacheFile(ProxyRequestEx proxyRequestInfo) {
        if (proxyRequestInfo != null && mDiskCache != null) {
            return mDiskCache.get(proxyRequestInfo.getMediaType(), proxyRequestInfo.getId(), proxyRequestInfo.getOnlineResUrl());
        } else {
            return null;
        }
    }

    File getCacheTempFile(ProxyRequestEx proxyRequestInfo) {
        if (proxyRequestInfo != null && mDiskCache != null) {
            return mDiskCache.getTempFile(proxyRequestInfo.getMediaType(), proxyRequestInfo.getId(), proxyRequestInfo.getOnlineResUrl());
        } else {
            return null;
        }
    }

    long getCacheFileProgress(ProxyRequestEx proxyRequestInfo) {
        if (proxyRequestInfo != null && mDiskCache != null) {
            return mDiskCache.getProgress(proxyRequestInfo.getMediaType(), proxyRequestInfo.getId(), proxyRequestInfo.getOnlineResUrl());
        } else {
            // 0 when there is no request or no disk cache.
            return 0L;
        }

    }

    @Override
    public void onCacheTaskDone(MediaCacheTask task) {
        mCacheRunnableMapLock.lock();
        boolean needNotified = false;
        try {
            if (task.getState() == MediaCacheTask.STATE.RETRY) {

                if (ProxyUtils.DEBUG) {
                    ProxyUtils.logout("Done.触发重试机制..." + task.getRetryCount());
                }

                // 如果网络不可用，此时不再触发重试机制，直接认定缓存失败
                if (NetworkUtils.getNetWorkState() != 0) {
                    if (task.isNeedRetry()) {
                        onCache(task);
                    } else {
                        // 标识当前请求失败
                        setLastRetryCacheFailUrl(task.getTaskOriginalUrl());

                        if (ProxyUtils.DEBUG) {
                            ProxyUtils.logout("Done.重试.发现已达最大重试次数.直接失败");
                        }

                        task.setState(MediaCacheTask.STATE.COMPLETE_FAILURE);
                    }
                } else {
                    if (ProxyUtils.DEBUG) {
                        ProxyUtils.logout("Done.重试.发现网络不可用 .直接失败");
                    }

                    task.setState(MediaCacheTask.STATE.COMPLETE_FAILURE);
                }
            }

            MediaCacheTask.STATE state = task.getState();
            if (state == MediaCacheTask.STATE.COMPLETE_SUCCESS || state == MediaCacheTask.STATE.COMPLETE_FAILURE) {

                if (ProxyUtils.DEBUG) {
                    ProxyUtils.logout("Done.机制 开始:" + state);
                }

                // Removes by task id, not by URL tag.
                mCacheRunnableMap.remove(task.getTaskId());

                if (task == mLastCacheTask) {
                    // Cleared so a later request for the same tag takes the replace branch rather
                    // than the reuse branch.
                    mLastCacheTask = null;
                }

                if (state == MediaCacheTask.STATE.COMPLETE_FAILURE) {
                    needNotified = true;
                } else {
                    // 成功时候，清理
                    setLastRetryCacheFailUrl(null);
                }

                if (ProxyUtils.DEBUG) {
                    ProxyUtils.logout("Done.机制 完成");
                }
            } else {
                // Non-terminal states, such as a resubmitted retry, keep the task in the map and
                // post no event.
                needNotified = false;
            }

        } finally {
            mCacheRunnableMapLock.unlock();

            // The event is posted after the unlock so listeners never run while the map lock is
            // held.
            if (needNotified) {
                EventProxy.notifyEvent(57, task.getProxyRequest().getMediaType(),
                        task.getProxyRequest().getId(), task.getProxyRequest().getOnlineResUrlTag(),
                        task.getProxyRequest().getLocalFileTag(), task.getProxyRequest().getUrl());
            }
        }
    }

    /**
     * If opening the disk cache throws IOException, mDiskCache stays null and instance is cleared,
     * so static lookups return null and new tasks get a null disk cache.
     */
    MediaCacheManager() {
        try {
            mDiskCache = new MediaDiskCache(new File(SDCardConfig.STREAM_MEDIA_CACHE));

            instance = this;
        } catch (IOException e) {
            instance = null;
        }
    }

    public void destroy() {
        // Only drops the static reference; running tasks and the pool continue until stop() is
        // called.
        instance = null;
    }

    boolean onCheckCache(ProxyRequestEx proxyRequestInfo) {
        if (proxyRequestInfo != null && mDiskCache != null) {
            // Deletes the cached entry for the request through the disk cache and returns its
            // result; false when there is no request or no disk cache.
            return mDiskCache.delete(proxyRequestInfo.getMediaType(), proxyRequestInfo.getId(), proxyRequestInfo.getOnlineResUrl());
        } else {
            return false;
        }
    }

    boolean isTempFile(File file) {
        if (file != null && mDiskCache != null) {
            // false for a null file or when there is no disk cache.
            return mDiskCache.isTempFile(file);
        } else {
            return false;
        }
    }
}
