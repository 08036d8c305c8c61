/*
 * Downloads a zip archive from a URL into dataFile on one worker thread shared by every task,
 * extracts it beside the archive, renames the first .txt entry found to .lrc, creates a marker
 * file, and reports the outcome through ITaskCallback on that worker thread. submit() queues run()
 * and records its Future in the static futureList. cancel() drops and interrupts that Future,
 * while setSuspend and setStop are checked between reads. run() streams the body while mapping
 * bytes onto progress 0–950, then in its finally closes everything, unlists the Future and calls
 * checkFileIsLegal. checkFileIsLegal validates the size, extracts, reports 1000 with onSuccess or
 * reports onFail, and deletes either the archive alone or its whole parent directory.
 */
package com.pelnoren.chunk.app.grab;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.http.client.HcDownloader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import okhttp3.Response;
import okhttp3.ResponseBody;

import party.xlog.android.sdk.LogApi;

/**
 * describe:下载任务
 */

class GrabDownloadTask implements Runnable {

    //进度回调的时间间隔
    private final int DELAY_PROGRESS_TIME = 1000;
    //进度条最大的值
    private final int PROGRESS_MAX = 1000;
    //歌曲下载的最小值
    private final int GRAB_MEDIA_DOWNLOAD_PROGRESS_MIN = 0;
    //歌曲下载的最大值
    private final int GRAB_MEDIA_DOWNLOAD_PROGRESS_MAX = 950;
    //歌曲解压缩的最小值
    private final int GRAB_MEDIA_ZIP_PROGRESS_MIN = GRAB_MEDIA_DOWNLOAD_PROGRESS_MAX + 1;
    //歌曲解压缩的最大值
    private final int GRAB_MEDIA_ZIP_PROGRESS_MAX = PROGRESS_MAX;
    //日志开关
    private final boolean DEBUG = false;
    public static final String TAG = "GrabDownloadTask";
    private final String url;
    private final File dataFile;
    private final ITaskCallback callback;
    /**
     * Static, so every task shares one pool with one core thread, one maximum thread and an
     * unbounded FIFO queue; downloads therefore run one at a time in submission order.
     */
    private static final ExecutorService gThreadPool1 = createPool();//下载线程池
    /**
     * Set inside submit() while holding the futureList lock; it stays null until then, so cancel()
     * before submit() does nothing.
     */
    private Future<?> future;

    /**
     * Holds the futures of tasks that are queued or running. It is touched from the caller's
     * thread and the pool thread, and is guarded by its own lock.
     */
    private static final List<Future<?>> futureList = Collections.synchronizedList(new LinkedList<Future<?>>());//存储当前的下载任务

    /**
     * In checkFileIsLegal it carries the size-mismatch message into the LogApi report instead of
     * being thrown.
     */
    static class HcGrabZipFileLengthException extends IOException {
        private static final long serialVersionUID = 6828819150200172300L;

        HcGrabZipFileLengthException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * 下载任务
     *
     * @param url      下载地址
     * @param dataFile 下载文件
     * @param callback 下载回调
     */
    public GrabDownloadTask(String url, File dataFile, ITaskCallback callback) {
        this.url = url;
        this.dataFile = dataFile;
        this.callback = callback;
    }

    /**
     * Every method is called on the pool thread, from run() or checkFileIsLegal; a run that starts
     * normally ends with onSuccess or onFail.
     */
    interface ITaskCallback {
         /**
          * type is one of the GrabErrorType codes; message is null after an exception during
          * extraction.
          */
         void onFail(GrabDownloadTask task, int type, String message);

         /**
          * total is always PROGRESS_MAX (1000): the download maps onto 0–950 and success reports
          * 1000.
          */
         void onProgress(int current, int total);

         /**
          * Receives the response's content length, which OkHttp gives as -1 when the length is
          * unknown.
          */
         void onStart(long totalLength);

         void onSuccess(GrabDownloadTask task);
    }

    /**
     * 创建下载线程池
     */
    private static ThreadPoolExecutor createPool() {
        //这里我们自己创建一个线程池，这样线程数量是可控制的，
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1,
                10L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),//链表阻塞队列
                new ThreadFactory() {
                    private final AtomicInteger threadCount = new AtomicInteger(1);

                    @Override
                    public Thread newThread(Runnable r) {
                        // The counter starts at 1, so threads are named pa-dlg-1, pa-dlg-2 and so
                        // on; a new number is used each time the idle thread has timed out and a
                        // fresh one is made.
                        return new Thread(r, "pa-dlg-" + threadCount.getAndIncrement());
                    }
                });
        //允许核心线程数在空闲时被回收
        executor.allowCoreThreadTimeOut(true);
        // With allowCoreThreadTimeOut the single thread ends after 10 seconds idle, so an idle
        // pool holds no thread.
        return executor;
    }

    /**
     * 提交任务
     */
    public void submit() {
        //通过拿到任务提交的返回，可以和当前任务进行绑定，这样之后就能中断阻塞的任务
        synchronized (futureList) {
            // run() takes the same lock in its finally before removing its Future, so a task that
            // finishes at once still waits until the Future is stored in both the field and the
            // list.
            future = gThreadPool1.submit(this);
            futureList.add(future);
        }
    }


    /**
     * Checked after each read; a stop skips writing that chunk and ends the run as a failed
     * download with GRAB_DOWNLOAD_ERROR, which deletes the parent directory.
     */
    private boolean stop = false;

    /**
     * 强制停止任务
     */
    public void setStop(boolean b) {
        stop = b;
    }

    private boolean suspend = false;
    /**
     * Monitor shared by setSuspend and the read loop in run(): the loop waits on it while suspend
     * is true, and setSuspend(false) notifies it.
     */
    private final Object control = new Object();

    /**
     * 设置暂停任务
     */
    public void setSuspend(boolean b) {
        suspend = b;
        // Only resuming needs to wake the worker; suspending takes effect when the loop next
        // finishes a read.
        if (!b) {
            synchronized (control) {
                control.notify();
            }
        }
    }

    /**
     * 取消任务
     */
    public void cancel() {
        // A task still in the queue is dropped without running, so no callback fires for it;
        // cancel(true) interrupts the worker thread of a running task.
        if (future != null) {
            futureList.remove(future);
            if (!future.isCancelled()) {
                future.cancel(true);
            }
        }

    }

    /**
     * -1 when the server sends no length; checkFileIsLegal compares the two.
     */
    private long totalLength;     // 文件总大小
    private long totalFinish;  // 已经下载的大小

    @Override
    public void run() {
        Response response = null;
        InputStream in = null;
        FileOutputStream out = null;
        boolean isSuccess = false;
        try {
            // getParentFile() returns null for a bare file name; this exception is an IOException
            // and ends up as GRAB_DOWNLOAD_ERROR_IO.
            File parent = dataFile.getParentFile();
            if (parent == null) {
                throw new HcGrabParentDirNullException();
            }
            // mkdirs() also returns false when the directory appeared meanwhile, so exists() is
            // checked again and creation is retried once. After that the code gives up with an
            // exception that records the path and, when a Context is available, the storage
            // permission states.
            if (!parent.exists() && !parent.mkdirs() && !parent.exists() && !parent.mkdirs()) {
                String parentFilePath = parent.getAbsolutePath();
                Context context = BaseApplication.getContext();
                if (context != null) {
                    boolean w = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                    boolean r = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                    boolean mf = ContextCompat.checkSelfPermission(context, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS) == PackageManager.PERMISSION_GRANTED;
                    throw new HcGrabCreateParentDirException(parentFilePath, r, w, mf);
                } else {
                    throw new HcGrabCreateParentDirException(parentFilePath);
                }
            }
            // A null response, a non-2xx code or a null body all leave isSuccess false and fall
            // through to the GRAB_DOWNLOAD_ERROR report below.
            response = HcDownloader.ins().syncResponse(url, true);
            if (response != null && response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    totalLength = responseBody.contentLength();
                    callback.onStart(totalLength);
                    in = responseBody.byteStream();
                    try {
                        // If opening fails, the parent is created and the open is retried once; a
                        // second FileNotFoundException goes to the IOException handler.
                        out = new FileOutputStream(dataFile);
                    } catch (FileNotFoundException e) {//如果路径不存在 先创建一个
                        File file = dataFile.getParentFile();
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        out = new FileOutputStream(dataFile);
                    }
                    byte[] buffer = new byte[10 * 1024];
                    int len;
                    // Setting lastStartTime here makes the first progress report come at least one
                    // second after the download starts.
                    totalFinish = 0;
                    lastStartTime = System.currentTimeMillis();
                    while ((len = in.read(buffer)) != -1) {
                        // Pausing happens between reads, so the chunk just read is written after
                        // resuming. An interrupt while waiting ends the download as a cancel.
                        synchronized (control) {//suspend 此时线程处于阻塞状态
                            if (suspend) {
                                try {
                                    control.wait();
                                } catch (InterruptedException e) {
                                    // Restores the interrupt flag cleared by wait(); the thrown
                                    // InterruptedIOException reaches the IOException handler.
                                    Thread.currentThread().interrupt();
                                    throw new InterruptedIOException();
                                }
                            }
                        }
                        // Breaks before the chunk is written, so the file lacks it and the run
                        // ends with isSuccess false.
                        if (stop) {
                            break;
                        }
                        out.write(buffer, 0, len);
                        totalFinish += len;

                        // checkTime moves lastStartTime forward only when it fires, so this
                        // reports progress about once per second.
                        if (checkTime(lastStartTime)) {//1s刷新  如果下载太快，有时候这里不会显示进度，所以在成功时手动设置到1000
                            // Maps bytes onto 0–950, leaving the rest for the success report of
                            // 1000: 5,000,000 of 10,000,000 bytes gives 0.5 × 950 = 475. With an
                            // unknown length of -1, 500 bytes gives -475000, which the clamp below
                            // raises to 0.
                            int state = (int) ((totalFinish / (float) totalLength) * (GRAB_MEDIA_DOWNLOAD_PROGRESS_MAX - GRAB_MEDIA_DOWNLOAD_PROGRESS_MIN));
                            state = state < GRAB_MEDIA_DOWNLOAD_PROGRESS_MIN ? GRAB_MEDIA_DOWNLOAD_PROGRESS_MIN : state;
                            state = state > GRAB_MEDIA_DOWNLOAD_PROGRESS_MAX ? GRAB_MEDIA_DOWNLOAD_PROGRESS_MAX : state;
                            callback.onProgress(state, PROGRESS_MAX);
                        }
                    }
                    // Without stop, the loop only ends when read() returned -1, that is, when the
                    // body was read to its end.
                    if (!stop) {
                        isSuccess = true;
                    } else {
                        isSuccess = false;
                    }
                }
            }

            if (!isSuccess) {//下载失败
                // Includes the HTTP code when a response arrived, or notes a null response, plus
                // the URL.
                String errorMsg = "getting remote files fail--Response" + (response == null ? "is null" : (" Code:" + response.code())) + "--Download URL:" + url;
                callback.onFail(this, GrabErrorType.GRAB_DOWNLOAD_ERROR, errorMsg);
            }

        } catch (UnknownHostException unknownHostException) {
            // UnknownHostException is an IOException, so it is caught before the general
            // IOException handler to get its own code; the report adds the current network state
            // and its name.
            callback.onFail(this, GrabErrorType.GRAB_DOWNLOAD_ERROR_UNKNOWN_HOST, GrabErrorType.MSG_DOWNLOAD_UNKNOWN_HOST);//默认为未知域名
            int netWorkState = NetworkUtils.getNetWorkState();
            HashMap<String, Object> map = new HashMap<>(2);
            map.put("state", String.valueOf(netWorkState));
            map.put("stateName", NetworkUtils.NetWorkType.getName(netWorkState));
            LogApi.ins().report(unknownHostException, "GrabDownload", map);

        } catch (IOException e) {
            // toString() starts with the exception's class name, so a plain
            // InterruptedIOException, as thrown after an interrupted pause, counts as a cancel. A
            // subclass such as SocketTimeoutException has a different name and is reported as an
            // IO error.
            if (e.toString().contains("java.io.InterruptedIOException")) {
                callback.onFail(this, GrabErrorType.GRAB_DOWNLOAD_CANCEL, GrabErrorType.MSG_DOWNLOAD_CANCEL);
            } else {
                callback.onFail(this, GrabErrorType.GRAB_DOWNLOAD_ERROR_IO, GrabErrorType.MSG_DOWNLOAD_ERROR_EXCEPTION);
            }
            // Uses instanceof, so unlike the text match above it also covers subclasses, but it
            // only skips the report when stop was set.
            if (!(e instanceof InterruptedIOException && stop)) {//过滤了线程取消的错误
                LogApi.ins().report(e, "GrabDownload");
            }
        } catch (Exception exception) {
            // Covers anything that is not an IOException, such as a RuntimeException thrown from a
            // callback.
            callback.onFail(this, GrabErrorType.GRAB_UNKNOWN_ERROR, GrabErrorType.MSG_DOWNLOAD_ERROR_EXCEPTION);
            LogApi.ins().report(exception, "GrabDownload");
        } finally {//不管怎样必须清理文件什么的
            // Streams and response are closed before checkFileIsLegal, so the archive is complete
            // on disk when it is extracted or deleted.
            SDCardUtils.closeSafely(out);
            SDCardUtils.closeSafely(in);
            if (response != null) {
                try {
                    response.close();
                } catch (Exception e2) {
                    //ignore
                }
            }
            synchronized (futureList) {
                futureList.remove(future);//任务结束后就没必要再保存任务
            }
            // Runs on every path, including failures, so failed downloads still have their files
            // removed.
            checkFileIsLegal(isSuccess);
        }
    }

    /**
     * Has no message; it surfaces as GRAB_DOWNLOAD_ERROR_IO.
     */
    private static class HcGrabParentDirNullException extends IOException {
        private static final long serialVersionUID = 7009210668407087041L;

        public HcGrabParentDirNullException() {
        }

    }

    /**
     * The message holds the directory path and each permission as granted or denied; the
     * one-argument form writes unknown for all three when no Context exists.
     */
    private static class HcGrabCreateParentDirException extends IOException {
        private static final long serialVersionUID = -418351987898716944L;

        public HcGrabCreateParentDirException(String p) {
            super(String.format(Locale.ENGLISH, "makeFileFailed: %1$s --- readPermission: %2$s | writePermission: %3$s | mounyFileSysPermission: %4$s", p, "unknown", "unknown", "unknown"));
        }

        public HcGrabCreateParentDirException(String p, boolean r, boolean w, boolean mf) {
            super(String.format(Locale.ENGLISH, "makeFileFailed: %1$s --- readPermission: %2$s | writePermission: %3$s | mounyFileSysPermission: %4$s", p, r ? "granted" : "denied", w ? "granted" : "denied", mf ? "granted" : "denied"));
        }
    }

    /**
     * 校验文件大小
     */
    private void checkFileIsLegal(boolean downloadSuccess) {

        // Called only from run()'s finally. After a complete read it checks the size, extracts and
        // reports the result; after a failed read it only cleans up, reporting nothing more.
        if (downloadSuccess) {
            boolean isOk = false;
            try {
                // Fails when nothing was written or when fewer bytes arrived than announced: 900
                // of 1000 fails. More bytes than announced pass, and so does any positive count
                // when the length is -1.
                if (totalFinish <= 0 || totalFinish < totalLength) {

                    LogUtil.d(TAG, "totalFinish--:" + totalFinish + "--totalLength--:" + totalLength);

                    String errorMsg = String.format(Locale.ENGLISH, GrabErrorType.MSG_DOWNLOAD_ERROR_FILE_SIZE, totalFinish, totalLength);
                    HashMap<String, Object> map = new HashMap<>(2);
                    map.put("totalFinish", totalFinish);
                    map.put("totalLength", totalLength);
                    LogApi.ins().report(new HcGrabZipFileLengthException(errorMsg), "GrabDownload", map);
                    callback.onFail(this, GrabErrorType.GRAB_ZIP_ERROR, errorMsg);
                } else {
                    // Returns false when extraction yields no files or the marker file can't be
                    // created; a ZipException is caught below.
                    isOk = zipFile(dataFile);

                    String zipErrorMsg = (!isOk ? GrabErrorType.MSG_DOWNLOAD_ERROR_FILE_ZIP : null);
                    if (isOk) {
                        // Forces the final 1000, since the one-second throttle in run() may have
                        // skipped the last report.
                        callback.onProgress(PROGRESS_MAX, PROGRESS_MAX);
                        callback.onSuccess(this);//下载成功并解压缩成功
                    } else {
                        callback.onFail(this, GrabErrorType.GRAB_ZIP_ERROR, zipErrorMsg);
                    }
                }
            } catch (IOException e) {
                isOk = false;
                callback.onFail(this, GrabErrorType.GRAB_ZIP_ERROR, null);
                LogApi.ins().report(e, "GrabDownload");
            } catch (Exception e) {
                isOk = false;
                callback.onFail(this, GrabErrorType.GRAB_ZIP_ERROR, null);
                LogApi.ins().report(e, "GrabDownload");
            } finally {
                // On success only the archive is deleted, keeping the extracted files and marker;
                // on any failure the whole parent directory is removed.
                deleteDataFile(!isOk);
            }
        } else {
            //下载失败时删除下载目录
            deleteDataFile(true);
        }

    }

    /**
     * 删除目录内容
     *
     * @param isDeleteDir 是否删除目录
     */
    private void deleteDataFile(boolean isDeleteDir) {
        // The directory is removed with everything in it, including extracted files; if dataFile
        // doesn't exist, only dataFile's own path is deleted instead.
        if (isDeleteDir && dataFile != null && dataFile.exists()) {
            File parentFile = dataFile.getParentFile();
            if (parentFile != null && parentFile.exists()) {
                SDCardUtils.delete(parentFile);
            }
        } else {
            SDCardUtils.delete(dataFile);
        }
    }

    /**
     * 解压缩
     */
    private boolean zipFile(File datFile) throws ZipException {
        // Extracts with an empty password, renames at most one .txt file to .lrc and then creates
        // the marker file. It returns true only when extraction yielded files and the marker was
        // created.
        long startDiff = System.currentTimeMillis();
        File[] files = unzip(datFile, "");
        if (!CollectionUtils.isEmpty(files)) {
            for (File file : files) {
                if (file != null && file.exists()) {
                    String name = file.getName();
                    if (!TextUtils.isEmpty(name)) {
                        // The whole name is lowercased before the rename, so Song.TXT becomes
                        // song.lrc.
                        name = name.toLowerCase(Locale.ENGLISH);
                        if (name.endsWith(".txt")) {
                            name = String.format("%1s%2s", name.substring(0, name.lastIndexOf(".txt")), ".lrc");
                            File parentFile = file.getParentFile();
                            if (parentFile != null) {
                                file.renameTo(new File(parentFile, name));
                                // Stops after the first rename, so any further .txt files keep
                                // their names.
                                break;
                            }
                        }
                    }
                }
            }
            File parentFile = datFile.getParentFile();
            boolean isSuccess = false;
            if (parentFile != null) {
                // The marker is named by GrabNameGenerator from the URL's hash code.
                File flagFile = new File(parentFile, new GrabNameGenerator().generate(url.hashCode(), 2));
                isSuccess = SDCardUtils.createFile(flagFile);
            }
            if (isSuccess) {
                LogUtil.d(TAG, "ZIP--NeedTime:" + (System.currentTimeMillis() - startDiff));
                return true;
            } else {
                LogUtil.d(TAG, "ZIP--Check--Failed");
            }
        } else {
            LogUtil.d(TAG, "ZIP--Fail");
        }
        return false;

    }

    private long lastStartTime = 0;//最后开始时间

    /**
     * Returns whether at least DELAY_PROGRESS_TIME ms passed since startTime and, when so, moves
     * lastStartTime to now.
     */
    private boolean checkTime(long startTime) {
        long now = System.currentTimeMillis();
        // Example: with startTime 1000, now 1999 gives false; now 2000 gives true and
        // lastStartTime becomes 2000.
        if ((now - startTime) >= DELAY_PROGRESS_TIME) {
            lastStartTime = now;
            return true;
        }
        return false;
    }

    /**
     * zip解压
     *
     * @param zipFile  被解压的文件
     * @param password 密码
     * @return 解压出的文件，zipFile 为空时返回 null
     */
    private File[] unzip(File zipFile, String password) throws ZipException {
        File[] files = null;
        // Returns null here rather than an empty array.
        if (zipFile == null || TextUtils.isEmpty(zipFile.getAbsolutePath())) {
            return files;
        }
        if (!zipFile.canRead()) {
            throw new ZipException(String.format("can't read zip file:%1$s", zipFile.getAbsolutePath()));
        }
        File destination = zipFile.getParentFile();
        if (destination == null) {
            throw new ZipException("decompression target is null");
        }
        ZipFile zip = new ZipFile(zipFile);
        try {
            // Entry names are decoded as GBK; if the platform lacks that charset, the exception is
            // ignored and zip4j's default applies.
            Charset charset = Charset.forName("GBK");
            if (charset != null) {
                zip.setCharset(charset);
            }
        } catch (Exception e) {
            // 不支持 GBK 时使用默认编码
        }
        if (!zip.isValidZipFile()) {
            throw new ZipException(String.format("illegal zip file:%1$s", zipFile.getAbsolutePath()));
        }
        if (!destination.exists()) {
            destination.mkdirs();
        }
        // zipFile passes an empty string, so an encrypted archive is opened with an empty
        // password.
        if (zip.isEncrypted()) {
            zip.setPassword(password.toCharArray());
        }
        // Extracts into the archive's own directory, so deleteDataFile(true) removes the extracted
        // files too.
        zip.extractAll(destination.getAbsolutePath());
        @SuppressWarnings("unchecked")
        List<FileHeader> headerList = zip.getFileHeaders();
        List<File> extractedFileList = new ArrayList<>();
        // Directory entries are skipped; nested entries keep their subpaths under destination.
        for (FileHeader fileHeader : headerList) {
            if (!fileHeader.isDirectory()) {
                extractedFileList.add(new File(destination, fileHeader.getFileName()));
            }
        }
        files = new File[extractedFileList.size()];
        extractedFileList.toArray(files);
        return files;
    }

    public String getUrl() {
        return url;
    }


}
