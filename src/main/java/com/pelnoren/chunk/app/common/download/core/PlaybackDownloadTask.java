/*
 * Downloads one URL to a local file on a shared executor and reports progress through a
 * DownloadCallback. submit() queues the task on a one-thread pool, while submit2multiTask() uses a
 * five-thread pool; both record the Future in a static list that cancel() and the end of run()
 * prune. run() connects, follows at most one 302 redirect, and copies the body in 10 KB chunks.
 * Along the way it posts start, progress, success or failure messages as Tasks to handler, which
 * forwards them to the callback. setSuspend pauses and resumes the copy loop through the control
 * monitor, and setIsStop ends it without a result.
 */
package com.pelnoren.chunk.app.common.download.core;

import android.util.Log;
import android.webkit.URLUtil;

import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.tools.http.tls.TrustManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.HttpsURLConnection;

public class PlaybackDownloadTask extends Thread {
    public static final String TAG = "PlaybackDownloadTask";
    /**
     * Connect timeout in milliseconds: 5 * 1000 = 5000, five seconds. No read timeout is set here.
     */
    private static final int TIMEOUT =  5 * 1000;
    /**
     * With a single worker, tasks sent through submit() run one at a time, in the order they were
     * submitted.
     */
    private static final ExecutorService threadPool = Executors.newFixedThreadPool(1);//线程池
    /**
     * Up to five tasks sent through submit2multiTask() download at the same time.
     */
    private static final ExecutorService threadPool2 = Executors.newFixedThreadPool(5);//线程池
    /**
     * Shared by every task on both pools and synchronized; entries are removed by cancel() and
     * at the end of run().
     */
    private static List<Future<?>> futureList = Collections.synchronizedList(new LinkedList<Future<?>>());

    private HttpURLConnection conn;
    private URL url;
    private FileOutputStream fos;
    private File dataFile;
    /**
     * Taken from getContentLength(), which is -1 when the server sends no length; the value is
     * passed unchanged to onStart and onDownloading.
     */
    private long totalLength;
    private long totalFinish;
    private DownloadCallback callback;
    private final int MESSAGE_START = 0;
    private final int MESSAGE_LOADING = 1;
    private final int MESSAGE_SUCCESS = 2;
    private final int MESSAGE_FAILURE = 3;
    /**
     * Gates onFailure. Handling START sets it and delivering a failure clears it, so at most one
     * onFailure follows each time it is set. run() sets it again before posting most failures, so
     * they reach the callback even if START was never handled.
     */
    private boolean failureFlag;
    private Future<?> future;

    private boolean suspend = false;
    private final Object control = new Object();
    /**
     * When true, the copy loop returns before its next write without posting success or failure.
     * isFailed stays false in that case, so the partial file is kept.
     */
    private boolean isStop = false;

    /**
     * new URL throws MalformedURLException, an IOException, for an address it cannot parse. The
     * target file is not opened until run().
     */
    public PlaybackDownloadTask(String address, String fileName, DownloadCallback callback) throws IOException {
        this.url = new URL(address);
        this.dataFile = new File(fileName);
        this.callback = callback;
    }

    public void setDownloadCallback(DownloadCallback downloadCallback) {
        this.callback = downloadCallback;
    }

    /**
     * Turns the message codes posted by run() into callback calls, and each case does nothing when
     * no callback is set. objects carries the error code and text only for MESSAGE_FAILURE.
     */
    ITaskHandler handler = new ITaskHandler() {
        public void handler(Task task, int msg, Object[] objects) {
        switch (msg) {
        case MESSAGE_START:
            if(callback != null){
                failureFlag = true;
                callback.onStart(totalLength);
            }
            break;
        case MESSAGE_LOADING:
            if(callback != null){
                callback.onDownloading(totalLength, totalFinish);
            }
            break;
        case MESSAGE_SUCCESS:
            if(callback != null){
                callback.onSuccess(dataFile);
            }
            break;

        case MESSAGE_FAILURE:
            if(callback != null && failureFlag) {
                failureFlag = false;
                callback.onFailure((Integer) objects[0], (String) objects[1]);
            }
            break;
        }
    }
    };

    /**
     * Lets a caller that submits the task itself supply the Future that cancel() and run() look up
     * in futureList.
     */
    public void setFuture(Future<?> future) {
        this.future = future;
    }

    /**
     * 线程池子运行
     */
    public void submit() {
        // Holding the lock makes submit-and-add a single step. run()'s finally block takes the
        // same lock, so it cannot look for this future before it has been stored.
        synchronized (futureList) {
            future = threadPool.submit(this);
            futureList.add(future);
        }
    }

    
    public void submit2multiTask() {
        synchronized (futureList) {
            future = threadPool2.submit(this);
            futureList.add(future);
        }
    }


    public void setIsStop(boolean isStop) {
        this.isStop = isStop;
    }

    /**设置暂停
     *  isSuspend = true时，线程暂停；isSuspend = false时，线程继续运行
     */
    public void setSuspend(boolean isSuspend) {
        this.suspend = isSuspend;
        // Only resuming calls notify. Pausing takes effect when the copy loop next checks suspend
        // after a read.
        if(!isSuspend)
        {
            synchronized (control) {
                control.notify();
            }
        }
    }

    /**
     * Removes the Future from the shared list, then cancels it with interruption. A queued task
     * never starts. A running one sees the interrupt at its next interrupted() check or inside
     * control.wait(), and ends as a user cancel.
     */
    public void cancel() {
        if (future != null) {
            futureList.remove(future);
            if (!future.isCancelled()) {
                future.cancel(true);
            }
        }
    }

    @Override
    public void run() {
        boolean isFailed = false;
        try {
            // HTTPS connections take their socket factory and hostname verifier from TrustManager;
            // plain HTTP uses the default connection.
            if (URLUtil.isHttpsUrl(url.toString())) { // https
                HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
                httpsConn.setSSLSocketFactory(TrustManager.getSSLSocketFactory());
                httpsConn.setHostnameVerifier(TrustManager.getHostnameVerifier());
                conn = httpsConn;
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
            conn.setConnectTimeout(TIMEOUT);
            conn.connect();
            totalLength = conn.getContentLength();
            // START is posted right after connect, before the status code is checked, so onStart
            // can run even for a response that later fails.
            new Task(MESSAGE_START, handler).postToUI();

            int code = conn.getResponseCode();
            Log.d(TAG, "responseCode=" + code + " url=" + url.toString());
            // Only 302 is followed, only once, and only to an http or https Location. For example,
            // a 302 to a relative path keeps code 302, and a 301 is never followed; both then fail
            // the 200–299 check below.
            if (code == HttpURLConnection.HTTP_MOVED_TEMP) {
                String link = conn.getHeaderField("Location");
                if (URLUtil.isNetworkUrl(link)) {
                    conn.disconnect();
                    url = new URL(link);
                    if (URLUtil.isHttpsUrl(link)) {
                        HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
                        httpsConn.setSSLSocketFactory(TrustManager.getSSLSocketFactory());
                        httpsConn.setHostnameVerifier(TrustManager.getHostnameVerifier());
                        conn = httpsConn;
                    } else {
                        conn = (HttpURLConnection) url.openConnection();
                    }
                    conn.setConnectTimeout(TIMEOUT);
                    conn.connect();
                    totalLength = conn.getContentLength();
                    code = conn.getResponseCode();
                }
            }
            // Accepts any 2xx status, 200 through 299.
            if (code >= HttpURLConnection.HTTP_OK && code < HttpURLConnection.HTTP_MULT_CHOICE) {
                InputStream in = conn.getInputStream();
                fos = new FileOutputStream(dataFile);
                // The read buffer holds 10 * 1024 = 10240 bytes. A read may return fewer, and only
                // len bytes are written.
                byte[] buffer = new byte[1024 * 10];
                int len;
                totalFinish = 0;
                while ((len = in.read(buffer)) != -1) {
                    // Thread.interrupted() checks and clears the interrupt flag of the pool thread
                    // running this task; cancel() sets that flag through future.cancel(true).
                    if (interrupted()) {
                        throw new InterruptDownloadException("用户取消下载线程");
                    }
                    // The pause is checked after each read, so while paused the connection stays
                    // open and the bytes just read wait unwritten until setSuspend(false) calls
                    // notify.
                    synchronized (control) {
                        if (suspend) {
                            try {
                                // If this wait is interrupted, the download ends as a
                                // user cancel.
                                control.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                throw new InterruptDownloadException("用户取消下载线程");
                            }
                        }
                    }
                    // Leaves without a result message; the finally block still disconnects, closes
                    // the file and removes the future.
                    if(isStop){
                        return;
                    }
                    fos.write(buffer, 0, len);
                    totalFinish += len;
                    // One progress message is posted per chunk, so a 1 MB body (1048576 bytes)
                    // posts at least 103 LOADING messages.
                    new Task(MESSAGE_LOADING, handler).postToUI();
                }
                // A body of zero bytes counts as a network failure, not a success.
                if (totalFinish > 0) {
                	new Task(MESSAGE_SUCCESS, handler).postToUI();
                } else {
                    isFailed = true;
                    failureFlag = true;
                    Log.d(TAG, "totalFinish--:" + totalFinish);
                    new Task(MESSAGE_FAILURE, handler, DownloadErrorMode.DOWNLOAD_ERRORCODE_NETWORK, DownloadErrorMode.DOWNLOAD_ERRORSTR_NETWORK).postToUI();
                }

            } else {
                // A status outside 2xx is reported as a network error. failureFlag is not set in
                // this branch, so onFailure arrives only if START has already set it.
                isFailed = true;
                Log.d(TAG, "responseCode-e:" + code);
                new Task(MESSAGE_FAILURE, handler, DownloadErrorMode.DOWNLOAD_ERRORCODE_NETWORK, DownloadErrorMode.DOWNLOAD_ERRORSTR_NETWORK).postToUI();
            }
        } catch (IOException e) {
            e.printStackTrace();
            isFailed = true;
            failureFlag = true;
            Log.d(TAG, "IOException-e:" + e);
            new Task(MESSAGE_FAILURE, handler, DownloadErrorMode.DOWNLOAD_ERRORCODE_FILENOTFOUND, DownloadErrorMode.DOWNLOAD_ERRORSTR_FILENOTFOUND).postToUI();
        } catch (InterruptDownloadException e) {
            e.printStackTrace();
            isFailed = true;
            failureFlag = true;
            Log.d(TAG, "InterruptDownloadException-e:" + e);
            new Task(MESSAGE_FAILURE, handler, DownloadErrorMode.DOWNLOAD_ERRORCODE_USERCANCEL, DownloadErrorMode.DOWNLOAD_ERRORSTR_USERCANCEL).postToUI();
        } finally {
            // Runs on every exit path, including the early return for isStop.
            if (conn != null) {
                conn.disconnect();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                fos = null;
            }
            // Uses the same lock as submit(), so the check and the removal happen as one step.
            synchronized (futureList) {
                if (futureList.contains(future)) {
                    Log.d(TAG, "联网线程执行完毕，移除联网线程的future");
                    futureList.remove(future);
                }
            }
            // Only failed downloads delete their file; a success or an isStop return leaves it in
            // place.
            if (isFailed && dataFile != null && dataFile.exists()) {
                dataFile.delete();
            }
        }
    }
}
