/*
 * Downloads one URL into a local file on a shared worker pool and reports progress and the outcome
 * through a DownloadCallback. submit or submit2multiTask hands the task to a one-thread or
 * five-thread pool and records its Future in a shared list. run then fetches the response through
 * HcDownloader, streams the body into dataFile, and deletes the partial file on error. Callbacks
 * run directly on the worker thread when the callback is a DownloadCallbackThreadImp; otherwise
 * they are posted as Tasks to the handler built in initCallbackTaskHandler. setSuspend, setStop
 * and cancel steer a running download from other threads.
 */
package com.pelnoren.chunk.app.common.download.core;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.pelnoren.chunk.analysis.BuglyManager;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.http.client.HcDownloader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

import party.xlog.android.sdk.LogApi;

/**
 * Extends Thread but is executed by submitting itself as a Runnable to an executor, so run
 * executes on a pool thread and interrupted() in the read loop checks that pool thread's flag.
 */
public class DownloadTask extends Thread {
    public static final String TAG = "DownloadTask";

    /**
     * One core and one max thread with an unbounded FIFO queue, so downloads sent through submit
     * run one at a time in submission order; allowCoreThreadTimeOut lets the idle thread exit
     * after 10 seconds.
     */
    private static final ExecutorService gThreadPool1 = DownloadTask.createPool();

    /**
     * Created lazily by getThreadPool2; volatile so the double-checked locking there publishes a
     * fully built executor.
     */
    private static volatile ExecutorService gThreadPool2;

    /**
     * 保存已提交下载任务的 Future 引用
     */
    private static final List<Future<?>> gFutureLinkedList = Collections.synchronizedList(new LinkedList<>());


    private final String url;
    private final File dataFile;
    private final DownloadCallback callback;
    /**
     * Passed straight to HcDownloader.syncResponse.
     */
    private final boolean isTextFile;
    /**
     * When true, run calls the overridable checkFileType on the response headers and fails with
     * CODE_FILE_TYPE_ERROR if it returns false.
     */
    private final boolean checkFileType;

    /**
     * Fixed at construction from the callback's type; chooses the delivery path for every callback
     * of this task.
     */
    private final boolean isCallbackInThread;
    /**
     * Set by the submit methods; cancel uses it, and run's IOException branch uses it to tell a
     * cancellation from a real I/O error.
     */
    private Future<?> future;

    public DownloadTask(String url, File dataFile, DownloadCallback callback, boolean isTextFile) {
        this(url, dataFile, callback, isTextFile, false);
    }

    public DownloadTask(String url, File dataFile, DownloadCallback callback) {
        this(url, dataFile, callback, false);
    }

    @Deprecated
    public DownloadTask(String url, String dataPath, DownloadCallback callback) {
        this(url, dataPath, callback, false);
    }

    @Deprecated
    public DownloadTask(String url, String dataPath, DownloadCallback callback, boolean isTextFile) {
        this.url = url;
        this.dataFile = new File(dataPath);
        this.callback = callback;
        this.isTextFile = isTextFile;
        this.checkFileType = false;

        // Must be assigned before initCallbackTaskHandler runs, because that method reads it to
        // decide whether a handler is needed.
        this.isCallbackInThread = callback instanceof DownloadCallbackThreadImp;
        this.handler = initCallbackTaskHandler();
    }

    public DownloadTask(String url, File dataFile, DownloadCallback callback, boolean isTextFile, boolean checkFileType) {
        this.url = url;
        this.dataFile = dataFile;
        this.callback = callback;
        this.isTextFile = isTextFile;
        this.checkFileType = checkFileType;

        this.isCallbackInThread = callback instanceof DownloadCallbackThreadImp;
        this.handler = initCallbackTaskHandler();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    private static ThreadPoolExecutor createPool() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), new ThreadFactory() {
            private final AtomicInteger threadCount = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "pa-dl-" + threadCount.getAndIncrement());
            }
        });
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    private static ExecutorService getThreadPool2() {
        if (gThreadPool2 == null) {
            synchronized (DownloadTask.class) {
                if (gThreadPool2 == null) {
                    // Five fixed core threads that never time out, so up to five downloads run in
                    // parallel and further ones wait in the unbounded queue.
                    gThreadPool2 = new ThreadPoolExecutor(5, 5, 0, TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<>(), new ThreadFactory() {
                        private final AtomicInteger mCount = new AtomicInteger(1);

                        @Override
                        public Thread newThread(Runnable r) {
                            return new Thread(r, "pa-dlt-" + mCount.getAndIncrement());
                        }
                    });
                }
            }
        }
        return gThreadPool2;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////

    public interface Error {
        /**
         * Codes handed to onFailure; run itself reports only URL, network, file type, user cancel,
         * unknown host, IO and other-error codes.
         */
        int CODE_FILE_NOT_FOUND = 0;
        int CODE_USER_CANCEL = 1;
        int CODE_URL = 2;
        int CODE_PATH = 3;
        int CODE_SDCARD = 4;
        int CODE_NETWORK = 5;
        int CODE_ZIP = 6;
        int CODE_REQUEST_BEAT_FAIL = 7;
        int CODE_FILE_TYPE_ERROR = 8;
        int CODE_BEAT_MD5_ERROR = 9;
        int CODE_MIDI_MD5_ERROR = 10;
        int CODE_ORIGINAL_TYPE_ERROR = 11;
        int CODE_OTHER_ERROR = 12;
        int CODE_UNKNOWN_HOST = 13;
        int CODE_IO = 14;
        int CODE_MD5 = 15;

        String MSG_FILE_NOT_FOUND = "文件未找到";
        String MSG_USER_CANCEL = "取消下载";
        String MSG_URL = "URL非法";
        String MSG_PATH = "存储路径非法";
        String MSG_SDCARD = "SD卡错误";
        String MSG_NETWORK = "网络错误";
        String MSG_ZIP = "文件解压失败";
        String MSG_REQUEST_BEAT_FAIL = "伴奏接口请求失败";
        String MSG_FILE_TYPE_ERROR = "File type error";
        String MSG_BEAT_MD5_ERROR = "伴奏MD5检验失败";
        String MSG_MIDI_MD5 = "MIDI MD5检验失败";
        String MSG_ORIGINAL_MD5 = "导唱MD5检验失败";
        String MSG_UNKNOWN_HOST = "下载域名无法解析";
        String MSG_IO = "下载IO错误";
        String MSG_MD5 = "MD5 mismatched";
        String MSG_OTHER_ERROR = "未知错误";

        /**
         * Marker annotations with no members and no retention policy, so they default to
         * class-file retention and cannot be read by reflection.
         */
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        @interface ErrorCodeDef {
        }

        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
        @interface ErrorMsgDef {
        }
    }

    /**
     * Final fields with constant initializers are compile-time constants, which lets the handler
     * lambda use them as switch labels.
     */
    private final int MESSAGE_START = 0;
    private final int MESSAGE_LOADING = MESSAGE_START + 1;
    private final int MESSAGE_SUCCESS = MESSAGE_LOADING + 1;
    private final int MESSAGE_FAILURE = MESSAGE_SUCCESS + 1;

    /**
     * Null when callbacks run in the worker thread; otherwise receives every posted Task.
     */
    final ITaskHandler handler;

    private ITaskHandler initCallbackTaskHandler() {
        if (isCallbackInThread) {
            return null;
        } else {
            // The param counts checked below match what each onCallback method passes to new Task:
            // one value for start, two for loading and failure, none for success. Malformed
            // messages are silently dropped.
            return (task, what, param) -> {
                switch (what) {
                    case MESSAGE_START:
                        if (param.length != 1) {
                            return;
                        }
                        onCallbackStart(true, (Long) param[0]);
                        break;
                    case MESSAGE_LOADING:
                        if (param.length != 2) {
                            return;
                        }
                        // The flag is read when the message is handled, not when it was posted, so
                        // loading messages still queued at that moment are dropped if the flag is
                        // false.
                        if (canCallbackFail) {//若已经回调了失败，不进行回调
                            onCallbackLoading(true, (Long) param[0], (Long) param[1]);
                        }
                        break;
                    case MESSAGE_SUCCESS:
                        onCallbackSuccess(true);
                        break;
                    case MESSAGE_FAILURE:
                        if (param.length != 2) {
                            return;
                        }
                        if (canCallbackFail) {//若已经回调了失败，不进行回调
                            onCallbackFail(true, (int) param[0], (String) param[1]);
                        }
                        break;
                }
            };
        }
    }

    /**
     * Assigning future and adding it happen under the list's lock, so run's finally block cannot
     * observe the list between these two steps. Submitting the same task twice overwrites future
     * with the newer one.
     */
    public void submit() {
        synchronized (gFutureLinkedList) {
            future = gThreadPool1.submit(this);// 提交到线程池
            gFutureLinkedList.add(future);
        }
    }

    /**
     * 被提交到多任务线程池中(目前是5个线程),该接口用于多线程并发下载情况下使用
     */
    public void submit2multiTask() {
        synchronized (gFutureLinkedList) {
            future = getThreadPool2().submit(this);
            gFutureLinkedList.add(future);
        }
    }

    /**
     * Bytes written so far; run only adds to it, so a second run of the same object would continue
     * from the old count.
     */
    private long totalFinish;
    /**
     * Comes from contentLength, which is -1 when the server sends no length; progress callbacks
     * are then skipped and the completeness check only requires more than zero bytes.
     */
    private long totalLength;
    private final Object control = new Object();
    /**
     * Gate for failure and loading callbacks: set true just before a start or failure is reported,
     * and cleared by the in-thread onCallbackFail so onFailure is delivered at most once until it
     * is set again.
     */
    private boolean canCallbackFail;//避免重复回调onFailure
    private boolean suspend = false;
    private boolean isStop = false;

    /**
     * The read loop checks this after each read; when true, run returns without writing that
     * chunk, keeps the partial file, and fires neither success nor failure.
     */
    public void setStop(boolean isStop) {
        this.isStop = isStop;
    }

    /**
     * Only resuming notifies; the worker checks suspend under the same monitor before waiting, so
     * a resume that arrives before the wait is not lost.
     */
    public void setSuspend(boolean suspend) {
        this.suspend = suspend;
        if (!suspend) {
            synchronized (control) {
                control.notify();
            }
        }
    }

    /**
     * The pool thread is interrupted by future.cancel(true). If the task has not started yet, the
     * cancelled Future never runs it and no callback fires at all.
     */
    public void cancel() {
        try {
            this.interrupt();//打断
        } catch (Exception e) {
            LogUtil.e(e);
        }

        if (future != null) {
            gFutureLinkedList.remove(future);
            if (!future.isCancelled()) {
                future.cancel(true);//支持Interruption，其实interrput即可
            }
        }
    }

    @Override
    public void run() {
        // onPrepare always runs directly on the worker thread, even when other callbacks go to the
        // handler.
        if (callback != null) {
            callback.onPrepare();
        }

        //初始化统计信息
        Map<String, Object> statisticInfo = new HashMap<>(10);
        statisticInfo.put("url", url == null ? "" : url);

        boolean isHasError = false;
        InputStream in = null;
        FileOutputStream os = null;
        Response resp = null;
        ResponseBody body = null;

        long lastTimeCallbackProgress = 0L;
        long callbackInterval;

        // Defaults to URL errors; after the request returns the defaults switch to network errors,
        // which later failures such as a short body inherit.
        int errorCode = Error.CODE_URL;
        String errorMsg = Error.MSG_URL;

        try {
            // isNetworkUrl accepts only http and https URLs; anything else fails with CODE_URL
            // without a request.
            if (this.url != null && URLUtil.isNetworkUrl(this.url)) {
                File dirFile = dataFile.getParentFile();
                if (dirFile != null) {
                    dirFile.mkdirs();
                }

                // Blocking call; an unresolved host surfaces as UnknownHostException and is caught
                // below.
                resp = HcDownloader.ins().syncResponse(this.url, isTextFile);
                errorCode = Error.CODE_NETWORK;
                errorMsg = Error.MSG_NETWORK;

                // isSuccessful is true only for status codes 200 to 299.
                if (resp == null || !resp.isSuccessful()) {
                    canCallbackFail = true;
                    isHasError = true;
                } else {
                    if (checkFileType && !checkFileType(resp.headers())) {
                        errorCode = Error.CODE_FILE_TYPE_ERROR;
                        errorMsg = Error.MSG_FILE_TYPE_ERROR;

                        canCallbackFail = true;
                        isHasError = true;
                    } else {
                        isHasError = false;
                    }

                    body = resp.body();

                    if (body == null || isHasError) {
                        isHasError = true;
                        canCallbackFail = true;
                    } else {
                        long conLength = body.contentLength();
                        totalLength = conLength;
                        onCallbackStart(isCallbackInThread, conLength);

                        // Reads up to 256000 bytes per call.
                        byte[] buf = new byte[1024 * 250];
                        int ch;
                        in = body.byteStream();

                        // Retries once after creating the parent directories; a second
                        // FileNotFoundException is an IOException and ends in the IOException
                        // catch.
                        try {
                            os = new FileOutputStream(dataFile);
                        } catch (FileNotFoundException e) {
                            File parentFile = dataFile.getParentFile();
                            if (parentFile != null) {
                                parentFile.mkdirs();
                            }
                            os = new FileOutputStream(dataFile);
                        }

                        // Minimum milliseconds between progress callbacks. With 100 ms and a read
                        // every 30 ms, progress fires on the first read, then at about 120 ms, 240
                        // ms and so on, because the check needs strictly more than the interval.
                        callbackInterval = isCallbackInThread ? 10 : 100;

                        while ((ch = in.read(buf)) != -1) {
                            // Thread.interrupted clears the flag while checking it.
                            if (interrupted()) {
                                throw new InterruptDownloadException("用户取消下载线程");
                            }

                            // Suspension blocks the worker between reads; setSuspend(false) wakes
                            // it through notify on the same monitor. An InterruptedException while
                            // waiting is treated as a user cancel.
                            synchronized (control) {
                                if (suspend) {
                                    try {
                                        control.wait();
                                    } catch (InterruptedException e) {
                                        throw new InterruptDownloadException("用户取消下载线程");
                                    }
                                }
                            }

                            if (!isStop) {
                                os.write(buf, 0, ch);
                                totalFinish += ch;

                                if (totalLength > 0) {
                                    long ctm = System.currentTimeMillis();
                                    if (ctm - lastTimeCallbackProgress > callbackInterval) {//超过一定时间，再回调
                                        lastTimeCallbackProgress = ctm;
                                        onCallbackLoading(isCallbackInThread, totalLength, totalFinish);
                                    }
                                }
                            } else {
                                // 停止时不再校验和回调，保留已写入的文件
                                return;
                            }
                        }

                        os.flush();

                        // Example: totalLength 1000 with 800 bytes written fails with
                        // CODE_NETWORK; totalLength -1 with 500 bytes succeeds; zero bytes always
                        // fails.
                        if (totalFinish <= 0 || totalFinish < totalLength) {
                            canCallbackFail = true;
                            isHasError = true;
                        } else if (isHasError) {
                            isHasError = false;//防止异常，实际成功了
                        }
                    }
                }
            } else {
                canCallbackFail = true;
                isHasError = true;
                errorCode = Error.CODE_URL;
                errorMsg = Error.MSG_URL;
            }

            // The HTTP code is appended to the message, for example ",[404]". The statistics
            // report is sent only when a response exists, so a URL failure only triggers the
            // callback.
            if (isHasError) {
                if (resp != null) {
                    statisticInfo.put("respCode", resp.code());
                    errorMsg += ",[" + resp.code() + "]";

                    ResponseBody respBody = resp.body();
                    if (respBody != null) {
                        String respStr = respBody.string();
                        if (!TextUtils.isEmpty(respStr)) {
                            statisticInfo.put("resp", respStr);
                        }
                    }

                    //提交埋点
                    LogApi.ins().report("Download", statisticInfo);
                }

                onCallbackFail(isCallbackInThread, errorCode, errorMsg);
            }

        } catch (InterruptDownloadException e) {
            canCallbackFail = true;
            isHasError = true;
            onCallbackFail(isCallbackInThread, Error.CODE_USER_CANCEL, Error.MSG_USER_CANCEL);
        } catch (UnknownHostException e) {
            canCallbackFail = true;
            isHasError = true;
            onCallbackFail(isCallbackInThread, Error.CODE_UNKNOWN_HOST, Error.MSG_UNKNOWN_HOST);
            LogApi.ins().report(e, "Download", statisticInfo);
        } catch (IOException e) {//IOException超时错误也会进来
            // cancel's future.cancel(true) interrupts a blocking read, which can surface as an
            // IOException; a cancelled Future marks it as a user cancel.
            if (future != null && future.isCancelled()) {//被中断了
                canCallbackFail = true;
                isHasError = true;
                onCallbackFail(isCallbackInThread, Error.CODE_USER_CANCEL, Error.MSG_USER_CANCEL);
            } else {
                canCallbackFail = true;
                isHasError = true;
                // toString begins with the concrete class name, so only InterruptedIOException
                // itself matches here. SocketTimeoutException, a subclass, prints its own name, so
                // a timeout becomes CODE_IO.
                if (!e.toString().contains("InterruptedIOException")) {
                    onCallbackFail(isCallbackInThread, Error.CODE_IO, Error.MSG_IO);
                    LogApi.ins().report(e, "Download", statisticInfo);
                } else {
                    //用户取消退出
                    onCallbackFail(isCallbackInThread, Error.CODE_USER_CANCEL, Error.MSG_USER_CANCEL);
                }
            }
        } catch (Exception e) {
            // Any other exception, including a RuntimeException, ends here.
            canCallbackFail = true;
            isHasError = true;
            onCallbackFail(isCallbackInThread, Error.CODE_OTHER_ERROR, Error.MSG_NETWORK);
            LogApi.ins().report(e, "Download", statisticInfo);
        } finally {

            SDCardUtils.closeSafely(in);
            SDCardUtils.closeSafely(os);
            SDCardUtils.closeSafely(body);
            SDCardUtils.closeSafely(resp);

            // Removes this task's own Future so the list holds only tasks not yet finished.
            synchronized (gFutureLinkedList) {
                if (future != null && gFutureLinkedList.contains(future)) {
                    gFutureLinkedList.remove(future);
                }
            }

            // Runs after the streams are closed, so the partial file can be deleted.
            if (isHasError) {//删除本地下载一半的文件
                if (dataFile != null && dataFile.exists()) {
                    dataFile.delete();
                }
            }

            // Success is reported only from here, after the file is closed, and never after a stop
            // or any error.
            if (!isStop && !isHasError) {
                onCallbackSuccess(isCallbackInThread);
            }
        }
    }

    /**
     * In-thread mode opens the failure gate here, so a later failure is still delivered once; UI
     * mode posts a one-value Task.
     */
    private void onCallbackStart(boolean isCallbackInThread, long totalLength) {
        if (isCallbackInThread) {
            if (callback != null) {
                // Setting it true here opens the gate that onCallbackLoading and onCallbackFail
                // check on the calling thread.
                canCallbackFail = true;//保证多线程执行，这里为true，防止提前置为false
                try {
                    callback.onStart(totalLength);
                } catch (Exception e) {
                    onCallbackException(e);
                }
            }
        } else {
            new Task(MESSAGE_START, handler, totalLength).postToUI();
        }
    }

    /**
     * The UI branch posts this.totalLength and this.totalFinish, which equal the arguments at the
     * only call site.
     */
    private void onCallbackLoading(boolean isCallbackInThread, long totalLength, long progress) {
        if (isCallbackInThread) {
            if (canCallbackFail && callback != null && totalLength > 0) {
                try {
                    callback.onDownloading(totalLength, progress);
                } catch (Exception e) {
                    onCallbackException(e);
                }
            }
        } else {
            new Task(MESSAGE_LOADING, handler, this.totalLength, this.totalFinish).postToUI();
        }
    }

    private void onCallbackSuccess(boolean isCallbackInThread) {
        if (isCallbackInThread) {
            if (callback != null) {
                try {
                    callback.onSuccess(dataFile);
                } catch (Exception e) {
                    onCallbackException(e);
                }
            }
        } else {
            new Task(MESSAGE_SUCCESS, handler).postToUI();
        }
    }

    /**
     * In-thread mode clears the gate before calling onFailure. UI mode always posts, and the
     * handler applies the gate when the message is handled.
     */
    private void onCallbackFail(boolean isCallbackInThread, int errorCode, String errorMsg) {
        if (isCallbackInThread) {
            if (callback != null && canCallbackFail) {
                canCallbackFail = false;//防止执行两遍
                try {
                    callback.onFailure(errorCode, errorMsg);
                } catch (Exception e) {
                    onCallbackException(e);
                }
            }
        } else {
            new Task(MESSAGE_FAILURE, handler, errorCode, errorMsg).postToUI();
        }
    }

    /**
     * Exceptions thrown by the callback are reported and swallowed, so a failing callback never
     * turns into a download failure.
     */
    private void onCallbackException(Exception e) {
        LogApi.ins().report(e, "Download");
        BuglyManager.report(e);
    }

    ///////////////////////////////////////////////// extends  ///////////////////////////////////////////////////////
    protected boolean checkFileType(Headers headers) {
        // Default accepts every response; a subclass can inspect the headers and return false to
        // fail with CODE_FILE_TYPE_ERROR.
        return true;
    }
}
