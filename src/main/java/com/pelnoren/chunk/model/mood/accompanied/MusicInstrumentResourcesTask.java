/*
 * Downloads one URL to a local file on a worker thread, optionally unzips it, and reports each
 * stage to listeners through tasks posted with postToUI. load() runs onThreadDownLoad, which
 * checks its input, fetches with HcDownloader and streams the body to mFile in 128 KB chunks with
 * throttled progress. Its finally block then picks exactly one of the cancel, success, unzip or
 * fail paths. cancel() may be called from another thread: it sets the volatile flags that every
 * callback checks and cancels the stored Call. The fail and cancel paths delete the downloaded
 * file, as does the unzip result path while callbacks are still enabled.
 */
package com.pelnoren.chunk.model.mood.accompanied;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.URLUtil;

import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.ZipUtil;
import com.pelnoren.http.client.HcDownloader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.net.UnknownHostException;
import java.util.HashMap;

import net.lingala.zip4j.exception.ZipException;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import party.xlog.android.sdk.LogApi;

class MusicInstrumentResourcesTask {

    /**
     * Minimum gap between non-forced progress callbacks; with the last one posted at 1000 ms, a
     * chunk at 1040 ms is skipped and one at 1051 ms is posted.
     */
    private final int mCallbackDiffTimeMillis = 50;
    private final String mUrl;
    private final File mFile;
    private final boolean hasUnzipProgressCall;
    private final ILoadNetworkResourceTaskListener mListener;
    private final ILoadNetworkResourceTaskUnzipListener mUnzipListener;
    /**
     * Cleared only by cancel(); every posting callback checks it, so after cancel() no new
     * listener calls are posted, though tasks posted earlier may still run.
     */
    private volatile boolean hasCallback;
    /**
     * Set by cancel() and polled by onThreadCheckCancel between download steps and on every chunk.
     */
    private volatile boolean isCancel;
    /**
     * Last byte count seen; starting at -1 means a first value of 0 is not treated as a repeat.
     */
    private long mDownloadProgress;
    private long mDownloadProgressMax;
    private long mLastTimeOfCallbackProgress;
    /**
     * Kept in a field so cancel(), running on another thread, can cancel the in-flight Call and
     * close its Response.
     */
    private Pair<Call, Response> mDownloadResult;
    private Response mDownloadResultResponse;
    private ResponseBody mDownloadResultResponseBody;

    private long mDownloadDuringTimeMillis;
    private long mUnzipDuringTimeMillis;

    {
        hasCallback = true;
        isCancel = false;
        mDownloadProgress = -1;
        mDownloadProgressMax = Long.MIN_VALUE;
        mLastTimeOfCallbackProgress = 0;
    }

    /**
     * Plain download without unzip; the listener may be null, in which case nothing is reported.
     */
    MusicInstrumentResourcesTask(String url, File file, ILoadNetworkResourceTaskListener listener) {
        this(url, file, false, listener, null);
    }

    /**
     * With hasUnzip, a successful download runs the listener's onUnzipProgress and reports through
     * unzipListener instead of onDownloadSuccess, so unzipListener is required in that case.
     */
    MusicInstrumentResourcesTask(String url, File file, boolean hasUnzip, ILoadNetworkResourceTaskListener listener, ILoadNetworkResourceTaskUnzipListener unzipListener) {
        mUrl = url;
        mFile = file;
        hasUnzipProgressCall = hasUnzip;
        mListener = listener;
        mUnzipListener = unzipListener;

        if (hasUnzip && unzipListener == null) {
            throw new IllegalArgumentException(" None zipListener,When 'hasUnzip' is true");
        }
    }

    /**
     * Can be called from another thread while the download runs. Under the lock it raises isCancel
     * so the worker's next check throws UserCancelException, and it drops hasCallback so the
     * worker's own callbacks stay silent. It then cancels the Call and closes the Response to stop
     * the transfer. The listener is told directly on the calling thread, not through a posted
     * task.
     */
    public void cancel() {
        synchronized (this) {
            isCancel = true;
            hasCallback = false;

            Pair<Call, Response> pair = mDownloadResult;
            if (pair != null) {
                Call call = pair.first;
                if (!call.isCanceled()) {
                    try {
                        call.cancel();
                    } catch (Exception ex) {
                        LogUtil.e(ex);
                    }
                }

                SDCardUtils.closeSafely(pair.second);
            }
        }
        if (mListener != null) {
            mListener.onDownloadCancel(MusicInstrumentResourcesTask.this);
        }
    }

    //Business Method Area

    public MusicInstrumentResourcesTask load() {
        // On the main looper the blocking download moves to a background Task; on any other thread
        // it runs synchronously, so load() returns only after the whole download and any unzip.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Task task = new Task(0, (self, progress, params) -> {
                onThreadDownLoad();
            });
            task.postToBackground();
        } else {
            onThreadDownLoad();
        }

        return MusicInstrumentResourcesTask.this;
    }

    long getDownloadDuringTimeMillis() {
        return mDownloadDuringTimeMillis;
    }

    long getUnzipDuringTimeMillis() {
        return mUnzipDuringTimeMillis;
    }

    String generateErrorMessage(@CodeDef int code) {
        return generateErrorMessage(code, null);
    }

    /**
     * Maps a code to a fixed label and appends the message after a comma, e.g. FAIL_EXCEPTION_IO
     * with "timeout" gives "fail_exception_io,timeout". SUCCESS, CANCEL and ZIP_RESULT_SUCCESS
     * have no label, so they yield only the message, or an empty string when the message is null
     * or empty.
     */
    String generateErrorMessage(@CodeDef int code, String message) {
        StringBuilder builder = new StringBuilder();
        switch (code) {
            case FAIL:
                builder.append("fail");
                break;
            case FAIL_NONE_RESPONSE:
                builder.append("fail_none_response");
                break;
            case FAIL_NONE_RESPONSE_BODY:
                builder.append("fail_none_response_body");
                break;
            case FAIL_ILLEGAL_URL:
                builder.append("fail_illegal_url");
                break;
            case FAIL_ILLEGAL_FILE:
                builder.append("fail_illegal_file");
                break;
            case FAIL_EXCEPTION:
                builder.append("fail_exception");
                break;
            case FAIL_EXCEPTION_IO:
                builder.append("fail_exception_io");
                break;
            case FAIL_EXCEPTION_UNKNOWN_HOST:
                builder.append("fail_exception_unknown_host");
                break;
            case ZIP_RESULT_FAIL:
                builder.append("zip_result_fail");
                break;
            case ZIP_RESULT_FAIL_NONE_FOLDER:
                builder.append("zip_result_fail_none_folder");
                break;
        }

        if (!TextUtils.isEmpty(message)) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(message);
        }

        return builder.toString();
    }

    // Internal Business Method Area

    private void onThreadDownLoad() {
        int code;

        //urlCheck
        if (!URLUtil.isNetworkUrl(mUrl)) {
            // Reported before prepare, so a listener can get onDownloadFail without ever getting
            // onDownloadPrepare.
            onThreadCallbackOfFail(FAIL_ILLEGAL_URL);
            return;
        }
        //fileCheck
        if (mFile == null) {
            onThreadCallbackOfFail(FAIL_ILLEGAL_FILE);
            return;
        }

        //notify
        onThreadCallbackOfPrepare();

        InputStream inputStream = null;
        OutputStream outputStream = null;
        // Stays SUCCESS unless a check or catch below overwrites it; the finally block reads it to
        // choose the single final callback.
        code = SUCCESS;
        try {
            // Cancel is polled between each blocking step so a cancel() call stops the work at the
            // next boundary instead of after the whole transfer.
            onThreadCheckCancel();

            //folderCheck
            File parentFile = mFile.getParentFile();
            if (parentFile != null) {
                parentFile.mkdirs();
            }
            onThreadCheckCancel();

            long duringTime = System.currentTimeMillis();
            // Blocking fetch; storing the pair in the field is what lets cancel() reach the Call.
            mDownloadResult = HcDownloader.ins().sync(mUrl, false);
            mDownloadResultResponse = mDownloadResult.second;
            onThreadCheckCancel();
            if (mDownloadResultResponse == null || !mDownloadResultResponse.isSuccessful()) {
                code = FAIL_NONE_RESPONSE;
                // Returning inside try still runs finally, which closes the resources and reports
                // FAIL_NONE_RESPONSE.
                return;
            }

            mDownloadResultResponseBody = mDownloadResultResponse.body();
            if (mDownloadResultResponseBody == null) {
                code = FAIL_NONE_RESPONSE_BODY;
                return;
            }
            onThreadCheckCancel();

            try {
                // If opening fails because the folder is missing, the folders are made again and
                // the open is retried once; a second failure propagates as an IOException and
                // becomes FAIL_EXCEPTION_IO.
                outputStream = new FileOutputStream(mFile);
            } catch (FileNotFoundException nfe) {
                File fileFolder = mFile.getParentFile();
                if (fileFolder != null) {
                    fileFolder.mkdirs();
                }
                outputStream = new FileOutputStream(mFile);
            }
            onThreadCheckCancel();

            // contentLength() is -1 when the length is unknown; onThreadCallbackOfStart passes it
            // on, but progress callbacks are then suppressed because the max is not positive.
            long contentLength = mDownloadResultResponseBody.contentLength();
            onThreadCallbackOfStart(contentLength);
            inputStream = mDownloadResultResponseBody.byteStream();
            // 128 KB chunks; each pass writes what was read and reports the running total.
            byte[] buffer = new byte[1024 * 128];
            long currentLength = 0;
            int lenOfLoop;
            while (true) {
                lenOfLoop = inputStream.read(buffer);
                //Complete
                if (lenOfLoop == -1) {
                    break;
                }
                //CheckCancel
                onThreadCheckCancel();

                outputStream.write(buffer, 0, lenOfLoop);
                currentLength += lenOfLoop;
                //Callback
                onThreadCallbackOfProgress(currentLength, false);
            }
            //Flush
            outputStream.flush();
            // Forced final report bypasses the repeat and 50 ms checks, so the listener sees the
            // final total even if the last chunk was reported moments before.
            onThreadCallbackOfProgress(currentLength, true);

            // Set only on success; failure and cancel leave the earlier value, which starts at 0.
            mDownloadDuringTimeMillis = System.currentTimeMillis() - duringTime;
        } catch (UnknownHostException ume) {
            code = FAIL_EXCEPTION_UNKNOWN_HOST;
            LogApi.ins().report(ume, "MI");
        } catch (IOException ex) {
            code = FAIL_EXCEPTION_IO;
            LogApi.ins().report(ex, "MI");
        } catch (UserCancelException ce) {
            code = CANCEL;
        } catch (Exception ex) {
            LogApi.ins().report(ex, "MI");
            code = FAIL_EXCEPTION;
        } finally {
            // Closed in finally on every path, including the early returns, so the connection and
            // file handle are released before any callback.
            SDCardUtils.closeSafely(mDownloadResultResponseBody);
            SDCardUtils.closeSafely(mDownloadResultResponse);
            //closeInputStream
            SDCardUtils.closeSafely(inputStream);
            //closeOutputStream
            SDCardUtils.closeSafely(outputStream);

            //callBackFinish
            if (isCancel || code == CANCEL) {
                onThreadCallbackOfCancel();
            } else if (code == SUCCESS) {
                if (hasUnzipProgressCall) {
                    // Runs the unzip synchronously on this worker thread; only its result is
                    // posted.
                    onThreadCallbackOfUnzipProgress();
                } else {
                    onThreadCallbackOfSuccess();
                }
            } else {
                onThreadCallbackOfFail(code);
            }
        }
    }

    /**
     * Turns the volatile flag into a checked exception so any step in the try block can abandon
     * the download and land in the CANCEL branch.
     */
    private void onThreadCheckCancel() throws UserCancelException {
        if (isCancel) {
            throw new UserCancelException();
        }
    }

    //回调

    private void onThreadCallbackOfPrepare() {
        if (mListener != null && !isCancel && hasCallback) {
            Task task = new Task(0, (self, progress, params) -> {
                mListener.onDownloadPrepare();
            });
            task.postToUI();
        }
    }

    private void onThreadCallbackOfStart(long length) {
        // Skips a repeat of the same length; the first call always passes because the field starts
        // at Long.MIN_VALUE.
        if (mDownloadProgressMax == length) {
            return;
        }
        mDownloadProgressMax = length;
        synchronized (MusicInstrumentResourcesTask.this) {
            if (mListener != null && !isCancel && hasCallback) {
                Task task = new Task(0, (self, progress, params) -> {
                    mListener.onDownloadStart(length);
                });
                task.postToUI();
            }
        }
    }

    private void onThreadCallbackOfProgress(long progress, boolean force) {
        // Three filters come before posting: a repeat of the last value unless forced, an unknown
        // or zero length (max <= 0) or no listener, and fewer than 50 ms since the last post
        // unless forced. mDownloadProgress is updated before the length check, so repeats are
        // tracked even when nothing is posted.
        if (!isCancel && hasCallback) {
            if (mDownloadProgress == progress && !force) {
                return;
            }
            mDownloadProgress = progress;

            final ILoadNetworkResourceTaskListener listener = mListener;
            if (mDownloadProgressMax <= 0 || listener == null) {
                return;
            }
            long currentTime = System.currentTimeMillis();
            if (!force && currentTime - mLastTimeOfCallbackProgress <= mCallbackDiffTimeMillis) {
                return;
            }
            mLastTimeOfCallbackProgress = currentTime;

            // Listener and values are passed as task params and read back by index; the length
            // guard matches the three values passed here.
            Task task = new Task(0, (self, tick, params) -> {
                //保护
                if (params.length != 3) {
                    return;
                }
                ((ILoadNetworkResourceTaskListener) params[0]).onDownloadProgress((Long) params[1], (Long) params[2]);
            }, listener, mDownloadProgress, mDownloadProgressMax);
            task.postToUI();
        }
    }

    private void onThreadCallbackOfSuccess() {
        synchronized (MusicInstrumentResourcesTask.this) {
            if (mListener != null && !isCancel && hasCallback) {
                Task task = new Task(0, (self, progress, params) -> {
                    mListener.onDownloadSuccess(MusicInstrumentResourcesTask.this, mUrl, mFile);
                });
                task.postToUI();
            }
        }
    }

    private void onThreadCallbackOfUnzipProgress() {
        final ILoadNetworkResourceTaskListener listener;
        boolean checkPass;
        // Only the flag check holds the lock; the unzip runs outside it so cancel() is not blocked
        // for its duration.
        synchronized (MusicInstrumentResourcesTask.this) {
            listener = mListener;
            checkPass = listener != null && !isCancel && hasCallback;
        }

        if (checkPass) {
            long currentTime = System.currentTimeMillis();
            // Blocking unzip on the worker thread; the returned pair carries a ZIP_RESULT code and
            // an optional message.
            Pair<Integer, String> result = listener.onUnzipProgress(mFile);
            // Measured only when the unzip actually runs.
            mUnzipDuringTimeMillis = System.currentTimeMillis() - currentTime;
            onThreadCallbackOfZip(result.first, result.second);
        }
    }

    private void onThreadCallbackOfFail(@CodeDef int code) {
        // The file is deleted even when the listener will not be called.
        SDCardUtils.delete(mFile);
        synchronized (MusicInstrumentResourcesTask.this) {
            if (mListener != null && !isCancel && hasCallback) {
                Task task = new Task(0, (self, tick, params) -> {
                    mListener.onDownloadFail(MusicInstrumentResourcesTask.this, code);
                });
                task.postToUI();
            }
        }
    }

    private void onThreadCallbackOfCancel() {
        // Deleted before the check; once cancel() has cleared hasCallback, the listener hears of
        // the cancel from cancel() itself rather than from here.
        SDCardUtils.delete(mFile);
        synchronized (MusicInstrumentResourcesTask.this) {
            if (mListener != null && hasCallback) {
                Task task = new Task(0, (self, tick, params) -> {
                    mListener.onDownloadCancel(MusicInstrumentResourcesTask.this);
                });
                task.postToUI();
            }
        }
    }

    private void onThreadCallbackOfZip(@ZipResultDef int result, String message) {
        synchronized (MusicInstrumentResourcesTask.this) {
            if (mUnzipListener != null && !isCancel && hasCallback) {
                if (result == ZIP_RESULT_SUCCESS) {
                    // The archive is deleted on both outcomes, but only here inside the check.
                    SDCardUtils.delete(mFile);
                    Task task = new Task(0, (self, tick, params) -> {
                        mUnzipListener.onUnzipSuccess(MusicInstrumentResourcesTask.this);
                    });
                    task.postToUI();
                } else {
                    SDCardUtils.delete(mFile);
                    Task task = new Task(0, (self, tick, params) -> {
                        mUnzipListener.onUnzipFail(MusicInstrumentResourcesTask.this, result, message);
                    });
                    task.postToUI();
                }
            }
        }
    }

    // Define Area

    public static final int SUCCESS = 0;
    /**
     * Download codes and ZIP_RESULT codes share one number space without clashes, which lets
     * generateErrorMessage label either kind.
     */
    public static final int FAIL = -1;
    public static final int CANCEL = 2;
    public static final int FAIL_ILLEGAL_URL = -5;
    public static final int FAIL_ILLEGAL_FILE = -6;
    public static final int FAIL_EXCEPTION = -9;
    public static final int FAIL_NONE_RESPONSE = 3;
    public static final int FAIL_NONE_RESPONSE_BODY = 4;
    public static final int FAIL_EXCEPTION_IO = -8;
    public static final int FAIL_EXCEPTION_UNKNOWN_HOST = -7;
    public static final int ZIP_RESULT_SUCCESS = 1;
    public static final int ZIP_RESULT_FAIL = -10;
    public static final int ZIP_RESULT_FAIL_NONE_FOLDER = -11;

    /**
     * Source-only marker with no value list; it documents which constant set an int belongs to and
     * enforces nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface CodeDef {
    }

    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface ZipResultDef {
    }

    // Internal Define Area

    static class UserCancelException extends Exception {
    }

    // Listener Define Code Area

    interface ILoadNetworkResourceTaskListener {
        void onDownloadPrepare();

        void onDownloadStart(long byteLength);

        void onDownloadProgress(long current, long length);

        void onDownloadSuccess(MusicInstrumentResourcesTask task, String url, File file);

        void onDownloadFail(MusicInstrumentResourcesTask task, @CodeDef int code);

        void onDownloadCancel(MusicInstrumentResourcesTask task);

        /**
         * Called on the worker thread, not posted, and must return a ZIP_RESULT code with an
         * optional message; its running time becomes getUnzipDuringTimeMillis.
         */
        Pair<Integer, String> onUnzipProgress(File file);
    }

    interface ILoadNetworkResourceTaskUnzipListener {
        void onUnzipSuccess(MusicInstrumentResourcesTask task);

        void onUnzipFail(MusicInstrumentResourcesTask task, @ZipResultDef int code, String msg);
    }

    /**
     * Fills both listener roles and does the unzip itself: it extracts into a temp folder, then
     * swaps that in for the target folder.
     */
    static abstract class AbsLoadNetworkResourceTaskListener implements ILoadNetworkResourceTaskListener, ILoadNetworkResourceTaskUnzipListener {

        @Override
        public void onDownloadPrepare() {
        }

        @Override
        public void onDownloadStart(long byteLength) {
        }

        @Override
        public abstract void onDownloadProgress(long current, long length);

        /**
         * Final and empty, so subclasses never receive a plain success; with hasUnzip set, the
         * task reports through onUnzipSuccess or onUnzipFail instead.
         */
        @Override
        public final void onDownloadSuccess(MusicInstrumentResourcesTask task, String url, File file) {
        }

        @Override
        public abstract void onDownloadFail(MusicInstrumentResourcesTask task, @CodeDef int code);

        @Override
        public abstract void onDownloadCancel(MusicInstrumentResourcesTask task);

        protected abstract String getZipPassword();

        protected abstract File getZipTargetTempFolder();

        protected abstract File getZipTargetFolder();

        //Unzip Listener

        @Override
        public final Pair<Integer, String> onUnzipProgress(File file) {
            // Starts as a generic failure; only a completed rename upgrades it to
            // ZIP_RESULT_SUCCESS.
            int code = ZIP_RESULT_FAIL;
            String msg = null;
            boolean handle;
            File targetTempFolder = getZipTargetTempFolder();
            File targetFolder = getZipTargetFolder();
            if (targetTempFolder != null && targetFolder != null) {
                handle = true;
            } else {
                handle = false;
                code = ZIP_RESULT_FAIL_NONE_FOLDER;
                HashMap<String, String> errorParams = new HashMap<>();
                if (targetTempFolder == null) {
                    msg = "Download onUnzipProgress targetTempFolder is null";
                    errorParams.put("targetTempFolder", msg);
                }
                // When both folders are null both keys are logged, but msg ends up holding the
                // target-folder text because it is assigned last.
                if (targetFolder == null) {
                    msg = "Download onUnzipProgress targetFolder is null";
                    errorParams.put("targetFolder", msg);
                }
                LogApi.ins().report("MI", errorParams);
            }

            if (handle) {
                String pwd = getZipPassword();
                try {
                    // Extracting into the temp folder first keeps the existing target intact until
                    // extraction succeeds; the target is deleted just before the rename.
                    ZipUtil.unzip(file, targetTempFolder, pwd);
                    SDCardUtils.delete(targetFolder);
                    boolean result = targetTempFolder.renameTo(targetFolder);
                    if (result) {
                        code = ZIP_RESULT_SUCCESS;
                    } else {
                        // A failed rename leaves code as ZIP_RESULT_FAIL and names the destination
                        // in the message.
                        msg = "renameTo " + targetFolder.getAbsolutePath();
                    }
                } catch (ZipException e) {
                    msg = e.getMessage();
                    HashMap<String, String> errorParams = new HashMap<>();
                    errorParams.put("step", "Download onUnzipProgress A");
                    LogApi.ins().report("MI", errorParams);
                } catch (Exception e) {
                    msg = e.getMessage();
                    HashMap<String, String> errorParams = new HashMap<>();
                    errorParams.put("step", "Download onUnzipProgress B");
                    LogApi.ins().report("MI", errorParams);
                }

                // Any failure clears both folders, so if extraction succeeded but the rename
                // failed, the old target content is gone too.
                if (code != ZIP_RESULT_SUCCESS) {
                    SDCardUtils.delete(targetFolder);
                    SDCardUtils.delete(targetTempFolder);
                }
            }
            return new Pair<>(code, msg);
        }
    }

}
