/*
 * Installs a bundled SQLite accompaniment ("beat") database into the app's databases directory,
 * and separately downloads and installs newer versions of it. The static init builds an instance
 * that carries an AccompanyConfig callback. On a background thread it either deletes an outdated
 * database and redeploys it from an asset, or just reports the current state. Deployment copies
 * the asset to a temp file, transforms it (XOR in place, or unzip in the alternative routines),
 * checks that it opens as SQLite, renames it into place and reports one state through callback.
 * The public constructor serves online updates: onlineUpdate starts a worker that downloads,
 * checks MD5s, unzips and renames while reporting progress to IUpdateOnline, and
 * onlineUpdateCancel and pauseUpdate steer that worker through the volatile flags and the control
 * monitor.
 */
package com.pelnoren.chunk.app.database.beat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.pelnoren.chunk.app.config.AccompanyConfig;
import com.pelnoren.chunk.app.config.DatabaseConfig;
import com.pelnoren.chunk.app.tools.http.tls.TrustManager;
import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.ZipUtil;
import com.pelnoren.chunk.model.accompany.UpdateInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import javax.net.ssl.HttpsURLConnection;

public class AccompanyLocalManager {
    private Context mContext;
    private final String TAG = AccompanyLocalManager.class.getSimpleName();
    /**
     * Upper bound on unzip attempts; each retry loop stops as soon as one attempt yields a file.
     */
    private final int mRetries = 3;
    private final boolean enableLocalBeatMd5Check = false;
    /**
     * Pause flag read by the download loop inside the control monitor; while it is true the loop
     * waits on control before writing its next chunk.
     */
    private boolean suspend = false;
    /**
     * Monitor used only for pausing and resuming the download loop, through wait in
     * innerOnlineFileDownload and notify in pauseUpdate.
     */
    private final Object control = new Object();
    /**
     * Set only by the private constructor that init uses; callback clears it after the first
     * report, so a deployment result is delivered at most once.
     */
    private AccompanyConfig.IBeatConfig mConfigCallbackListener;
    /**
     * Start time for the elapsed-time logs, set at construction and reset by each onlineUpdate
     * call.
     */
    private long mTimeline;

    /**
     * Both flags are volatile because the worker thread polls them between steps while other
     * threads change them; cancel sets mCancel true and mUpdating false together.
     */
    private volatile boolean mUpdating = false;
    private volatile boolean mCancel = false;
    /**
     * Kept in a field so the thread started by onlineUpdateCancel can disconnect it and end a read
     * that would otherwise block.
     */
    private HttpURLConnection mDownloadConnection;
    /**
     * Non-null while an update worker exists; onlineUpdate refuses to start another until
     * innerOnlineUpdate clears this at its end.
     */
    private Thread mLocalUpdateThread;

    /**
     * Progress runs from 0 to 100: the download fills 0 to 95, then 96 to 99 mark the verification
     * steps and 100 marks success. After a cancel, onEndUpdate(false) comes from
     * onlineUpdateCancel rather than from the worker.
     */
    public interface IUpdateOnline {
        void onBeginUpdate();

        void onUpdate(int progress);

        void onEndUpdate(boolean isSuccess);
    }

    private IUpdateOnline mIUpdateOnlineListener;

    private AccompanyLocalManager() {
    }

    /**
     * Constructor for online updates; it sets no config callback, so the deployment callback path
     * has no listener to notify.
     */
    public AccompanyLocalManager(Context context, IUpdateOnline callback) {
        mIUpdateOnlineListener = callback;
        mContext = context;
    }

    /**
     * The instance is not stored anywhere; only the thread started by asyncCheck keeps it
     * reachable until deployment finishes.
     */
    public static void init(@NonNull Context context) {
        AccompanyConfig.IBeatConfig callback = AccompanyConfig.init();
        AccompanyLocalManager mLocalBeatManager = new AccompanyLocalManager(callback, context);
        mLocalBeatManager.asyncCheck();
    }

    private AccompanyLocalManager(AccompanyConfig.IBeatConfig callback, @NonNull Context context) {
        mConfigCallbackListener = callback;
        mContext = context;
        mTimeline = System.currentTimeMillis();
    }

    private Thread mLocalInitThread;

    /**
     * The null check allows at most one init thread per instance.
     */
    private void asyncCheck() {
        if (mLocalInitThread == null) {
            mLocalInitThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // When the recorded version is lower than the bundled default, the old
                    // database file is removed and the state is forced to Uninitialized, so the
                    // branch below redeploys.
                    if (AccompanyConfig.getCurrentVersion() < AccompanyConfig.getDefaultVersion()) {
                        trashDatabaseFile();
                        AccompanyConfig.State = AccompanyConfig.LocalBeatState.Uninitialized;
                        Log.i(TAG, "本地伴奏库.版本不匹配");
                    }
                    // Any state other than Uninitialized is reported through onStateNormal and
                    // skips callback, so the listener is left set in that case.
                    if (AccompanyConfig.State == AccompanyConfig.LocalBeatState.Uninitialized) {
                        innerXorDeployProcess();
                    } else {
                        Log.i(TAG, "本地伴奏库--" + AccompanyConfig.State.toString() + "-- 无需再次解压内置伴奏库");
                        if (mConfigCallbackListener != null) {
                            mConfigCallbackListener.onStateNormal();
                        }
                    }
                }
            });
            mLocalInitThread.start();
        }
    }

    /**
     * Succeeds only if the file exists and SQLite opens it read-only. NO_LOCALIZED_COLLATORS lets
     * it open without the android_metadata locale table. A SQLiteException gives false, and the
     * handle is always closed before returning. A null mContext also gives false, although the
     * open does not use it.
     */
    private boolean isDatabaseFile(File dbFile) {
        boolean returnValue = false;
        if (dbFile != null && mContext != null && dbFile.exists() && dbFile.isFile() ) {
            SQLiteDatabase database = null;
            try {
                // 打开已经存在的本地校验数据库
                database = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
                if (database != null && database.isOpen()) {
                    returnValue = true;
                }
            } catch (SQLiteException e) {
                returnValue = false;
            } finally {
                if (database != null && database.isOpen()) {
                    database.close();
                }
            }
        }
        return returnValue;
    }

    /**
     * The state moves from InitializeErrorZip to InitializeErrorDB once unzipping yields a file,
     * and reaches Initialized only if both the extracted file and the renamed file open as SQLite.
     * The extraction directory and the asset copy are removed whatever the outcome.
     */
    private void innerUnzipVerificationProcessNoCheck() {
        AccompanyConfig.LocalBeatState state = AccompanyConfig.LocalBeatState.InitializeErrorZip;
        File sourceFile = createTempFile();
        if (sourceFile != null && mContext != null) {
            Log.i(TAG, "已提取资源");
            File targetTempFile = null;
            // getFilesDir().getParentFile() is the app's data directory, so extraction goes into
            // its databases/beat/ subdirectory.
            File targetFileDir = new File(mContext.getFilesDir().getParentFile().getAbsolutePath() + "/databases/beat/");
            targetFileDir.mkdirs();
            for (int i = 0; i < mRetries && targetTempFile == null; i++) {
                targetTempFile = unCompression(sourceFile, targetFileDir);
                Log.i(TAG, "第 " + String.valueOf(i + 1) + " 次解压");
            }
            if (targetTempFile != null && targetTempFile.exists() && targetTempFile.isFile()) {
                state = AccompanyConfig.LocalBeatState.InitializeErrorDB;
                if (isDatabaseFile(targetTempFile)) {
                    // The final file sits in databases/, the parent of the extraction directory,
                    // so the recursive delete below does not remove it.
                    File targetFile = new File(targetFileDir.getParentFile().getAbsolutePath(), DatabaseConfig.DatabaseEnum.BEAT.getDatabaseName());
                    if (targetTempFile.renameTo(targetFile.getAbsoluteFile()) && isDatabaseFile(targetFile)) {
                        state = AccompanyConfig.LocalBeatState.Initialized;
                    }
                }
            }
            recursionDeleteFile(targetFileDir);
            if (sourceFile.exists()) {
                sourceFile.delete();
            }
        }
        callback(state);
    }

    /**
     * Same flow as the unchecked variant, but both the asset copy and the extracted file must
     * match fixed MD5 values. A mismatch at either stage leaves the state at InitializeErrorZip,
     * because InitializeErrorDB is set only after the second hash matches.
     */
    private void innerUnzipVerificationProcess() {
        AccompanyConfig.LocalBeatState state = AccompanyConfig.LocalBeatState.InitializeErrorZip;
        File sourceFile = createTempFile();
        if (sourceFile != null) {
            HashUtils mHashUtils = new HashUtils();
            String sourceFileMd5 = mHashUtils.md5File(sourceFile);
            Log.i(TAG, "成功提取资源\tMD5:" + sourceFileMd5);
            if (!TextUtils.isEmpty(sourceFileMd5) && sourceFileMd5.equalsIgnoreCase("0C9DA4B22AD6A47B9E13BC611959B85C")) {
                Log.i(TAG, "已提取资源\t已经过校验");
                File targetTempFile = null;
                File targetFileDir = new File(mContext.getFilesDir().getParentFile().getAbsolutePath() + "/databases/beat/");
                for (int i = 0; i < mRetries && targetTempFile == null; i++) {
                    targetTempFile = unCompression(sourceFile, targetFileDir);
                    Log.i(TAG, "第 " + String.valueOf(i + 1) + " 次解压");
                }
                if (targetTempFile != null) {
                    String targetTempFileMd5 = mHashUtils.md5File(targetTempFile);
                    Log.i(TAG, "成功提取目标\tMD5:" + targetTempFileMd5);
                    if (!TextUtils.isEmpty(targetTempFileMd5) && targetTempFileMd5.equalsIgnoreCase("4F846AD3123EAB06D4A7E0B4126009AC")) {
                        state = AccompanyConfig.LocalBeatState.InitializeErrorDB;
                        if (isDatabaseFile(targetTempFile)) {
                            File targetFile = new File(targetFileDir.getParentFile().getAbsolutePath(), DatabaseConfig.DatabaseEnum.BEAT.getDatabaseName());
                            if (targetTempFile.renameTo(targetFile.getAbsoluteFile()) && isDatabaseFile(targetFile)) {
                                state = AccompanyConfig.LocalBeatState.Initialized;
                            }
                        }
                    }
                }
                // Runs only when the asset hash matched; otherwise nothing was extracted.
                recursionDeleteFile(targetFileDir);
            }
            if (sourceFile.exists()) {
                sourceFile.delete();
            }
        }
        callback(state);
    }

    /**
     * Deletes only databases/<BEAT name>; the beat/ extraction subdirectory is left as it is.
     */
    private void trashDatabaseFile() {
        if (mContext != null) {
            File parentFile = mContext.getFilesDir().getParentFile();
            if (parentFile != null) {
                File targetFileDir = new File(parentFile.getAbsolutePath() + "/databases/beat/");
                if (targetFileDir.getParentFile().exists()) {
                    File targetFile = new File(targetFileDir.getParentFile().getAbsolutePath(), DatabaseConfig.DatabaseEnum.BEAT.getDatabaseName());
                    if (targetFile.exists()) {
                        targetFile.delete();
                    }
                }
            }
        }
    }

    /**
     * Logs elapsed milliseconds and whole seconds; for example 2500 ms logs 2500 and 2. The
     * listener is notified and then nulled, so later calls only log.
     */
    private void callback(AccompanyConfig.LocalBeatState state) {
        Log.i(TAG, "伴奏库解压结果 " + state.toString());
        long time = System.currentTimeMillis() - mTimeline;
        Log.i(TAG, "伴奏库----耗时:" + String.valueOf(time) + " 秒:" + String.valueOf(time / 1000));
        if (mConfigCallbackListener != null) {
            mConfigCallbackListener.onStateChange(state);
            mConfigCallbackListener = null;
        }
    }

    /**
     * Deletes depth-first because File.delete fails on a non-empty directory; children go first,
     * then the directory itself. A null listFiles result is treated like an empty directory. A
     * path that does not exist is neither a file nor a directory and is left alone.
     */
    private void recursionDeleteFile(File file) {
        if (file != null) {
            if (file.isFile()) {
                file.delete();
            } else {
                if (file.isDirectory()) {
                    File[] childFile = file.listFiles();
                    if (childFile == null || childFile.length == 0) {
                        file.delete();
                    } else {
                        for (File f : childFile) {
                            recursionDeleteFile(f);
                        }
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Copies the bundled asset to databases/beat.temp and returns that file, or null on failure. A
     * leftover temp file is deleted first; the parent directory is created (one level, via mkdir)
     * only when no leftover existed. On an IOException both streams are closed and the partial
     * copy is deleted.
     */
    private File createTempFile() {
        File returnValue = null;
        if (mContext != null) {
            if (mContext.getFilesDir() == null || mContext.getFilesDir().getParentFile() == null) {
                Log.i(TAG, "无法获取应用目录.");
            } else {
                returnValue = new File(mContext.getFilesDir().getParentFile().getAbsolutePath() + "/databases", "beat.temp");
                if (returnValue != null) {
                    if (returnValue.exists()) {
                        returnValue.delete();
                        Log.i(TAG, "检测到未知来源临时文件.已被删除");
                    } else {
                        File parentFile = returnValue.getParentFile();
                        if (parentFile != null) {
                            parentFile.mkdir();
                        }
                    }
                    InputStream is = null;
                    OutputStream os = null;
                    try {
                        is = mContext.getAssets().open("pelnoren.accompany.beat");
                        os = new FileOutputStream(returnValue);
                        // 100 KiB copy buffer. The loop ends when read returns -1 at end of
                        // stream; with a non-empty buffer read never returns 0.
                        byte[] buffer = new byte[100 * 1024];
                        int len = 0;
                        long count = 0;
                        while ((len = is.read(buffer)) > 0) {
                            os.write(buffer, 0, len);
                            count += len;
                        }
                        os.flush();
                        // 关闭流
                        os.close();
                        is.close();
                        Log.i(TAG, "提取资源\t大小:" + String.valueOf(count));
                    } catch (IOException e) {
                        Log.i(TAG, "提取资源异常.", e);
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException ignore) {
                            }
                        }
                        if (os != null) {
                            try {
                                os.close();
                            } catch (IOException ignore) {
                            }
                        }
                        if (returnValue.exists()) {
                            returnValue.delete();
                        }
                        returnValue = null;
                    }
                }
            }
        }
        return returnValue;
    }

    /**
     * Succeeds only when the password-protected archive extracts to exactly one file. Any other
     * count deletes whatever was extracted and returns null so the caller can retry. Exceptions
     * and directory sources also yield null.
     */
    private File unCompression(File sourceFile, File dirFile) {
        File returnValue = null;
        if (sourceFile != null && sourceFile.exists()) {
            boolean directory = sourceFile.isDirectory();
            try {
                if (!directory) {
                    String password = "d2a41bda2f1e8530d5c38641bba984de";
                    File[] files = ZipUtil.unzip(sourceFile.getAbsolutePath(), dirFile.getAbsolutePath(), password);
                    if (files != null) {
                        if (files.length == 1) {
                            returnValue = files[0];
                        } else {
                            for (File temp : files) {
                                if (temp != null && temp.exists()) {
                                    temp.delete();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return returnValue;
    }

    /**
     * The deployment path used by asyncCheck; it needs no extraction directory. The asset copy is
     * transformed in place, checked, and renamed to databases/<BEAT name>. The only possible
     * results are InitializeErrorZip and Initialized.
     */
    private void innerXorDeployProcess() {
        AccompanyConfig.LocalBeatState state = AccompanyConfig.LocalBeatState.InitializeErrorZip;
        File sourceFile = createTempFile();
        if (sourceFile != null && sourceFile.exists()) {
            Log.i(TAG, "成功提取资源");
            // The SQLite check runs on the transformed bytes, so a failed XOR short-circuits it
            // and leaves the state at InitializeErrorZip.
            if (innerXorFile(sourceFile) && isDatabaseFile(sourceFile)) {
                Log.i(TAG, "核对");
                File targetFile = new File(sourceFile.getParentFile().getAbsolutePath(), DatabaseConfig.DatabaseEnum.BEAT.getDatabaseName());
                if (sourceFile.renameTo(targetFile.getAbsoluteFile()) && isDatabaseFile(targetFile)) {
                    state = AccompanyConfig.LocalBeatState.Initialized;
                }
            }
        }
        // After a successful rename the temp path no longer exists, so this deletes nothing; after
        // a failure it removes the leftover temp file. A null source is ignored.
        recursionDeleteFile(sourceFile);
        callback(state);
    }

    /**
     * Maps the byte range that starts at offset 16 and is as long as the key string (128 ASCII
     * characters, so bytes 16 to 143) in read-write mode. Each byte is XORed with the key byte at
     * the same index. XOR is its own inverse, so running this twice on a file restores it. Any
     * exception gives false.
     */
    private boolean innerXorFile(File sourceFile) {
        boolean returnValue;
        final String mXorString = "MichongXorEncrypt2017qwerasdfzxcMichongXorEncrypt" +
                "2017qwerasdfzxcMichongXorEncrypt" +
                "2017qwerasdfzxcMichongXorEncrypt" +
                "2017qwerasdfzxc";
        int offset = 16;
        RandomAccessFile accessFile = null;
        FileChannel channel = null;
        try {
            accessFile = new RandomAccessFile(sourceFile, "rw");
            channel = accessFile.getChannel();
            MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, offset, mXorString.length());
            byte[] keyBytes = mXorString.getBytes();
            for (int i = 0; i < keyBytes.length; i++) {
                map.put(i, (byte) (map.get(i) ^ keyBytes[i]));
            }
            returnValue = true;
        } catch (Exception e) {
            returnValue = false;
        } finally {
            if (accessFile != null) {
                try {
                    accessFile.close();
                } catch (IOException ignore) {
                }
            }
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException e) {
                }
            }
        }
        return returnValue;
    }

    /**
     * Ignored unless the URL, both MD5 values and the version are non-empty and no worker is
     * running. The flags are set before the thread starts, so isOnlineUpdating is true as soon as
     * this returns.
     */
    public synchronized void onlineUpdate(final UpdateInfo info) {
        mTimeline = System.currentTimeMillis();
        if (info != null && !TextUtils.isEmpty(info.getUrl()) && !TextUtils.isEmpty(info.getZipMd5()) && !TextUtils.isEmpty(info.getDbMd5())
                && !TextUtils.isEmpty(info.getVersion()) && mLocalUpdateThread == null) {
            mCancel = false;
            mUpdating = true;
            mLocalUpdateThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    innerOnlineUpdate(info);
                }
            });
            mLocalUpdateThread.start();
        }
    }

    /**
     * The flags are changed first so the worker's checks see the cancel. Disconnecting runs on a
     * separate thread, off the caller's thread. Interrupting a worker paused in control.wait
     * throws InterruptedException there; the exception is caught, and the loop then exits because
     * mUpdating is false. This method reports onEndUpdate(false) itself, and the worker skips its
     * own report when mCancel is set.
     */
    public synchronized void onlineUpdateCancel() {
        mCancel = true;
        mUpdating = false;
        suspend = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mDownloadConnection != null) {
                    // 停止下载
                    try {
                        mDownloadConnection.disconnect();
                    } catch (Exception ignore) {
                    }
                    mDownloadConnection = null;
                }
                // A thread that has already finished is cleared here; a live one clears the field
                // itself at the end of innerOnlineUpdate.
                if (mLocalUpdateThread != null) {
                    if (mLocalUpdateThread.isAlive()) {
                        mLocalUpdateThread.interrupt();
                    } else {
                        mLocalUpdateThread = null;
                    }
                }
                if (mIUpdateOnlineListener != null) {
                    mIUpdateOnlineListener.onEndUpdate(false);
                }
            }
        }).start();
    }

    /**
     * true makes the download loop wait before writing the next chunk; false calls notify to wake
     * it. A single notify is enough because the mLocalUpdateThread guard allows only one download
     * loop per instance.
     */
    public synchronized void pauseUpdate(boolean suspend) {
        this.suspend = suspend;
        if (!this.suspend) {
            synchronized (control) {
                control.notify();
            }
        }
    }

    public synchronized boolean isOnlineUpdating() {
        return mUpdating;
    }

    public synchronized boolean isCancel() {
        return mCancel;
    }

    /**
     * Success needs a completed download, a matching archive MD5, exactly one extracted file, a
     * matching database MD5 and a successful rename, with no cancel at any step. Progress 96 is
     * sent once the archive hash is computed, before it is compared. The extraction directory and
     * the downloaded temp file are removed whatever the outcome. On success the version is stored
     * with AccompanyConfig.update. mLocalUpdateThread is cleared last so that a new onlineUpdate
     * can start.
     */
    private void innerOnlineUpdate(UpdateInfo info) {
        mUpdating = true;
        if (mIUpdateOnlineListener != null) {
            mIUpdateOnlineListener.onBeginUpdate();
        }
        File tempLocalFile = innerOnlineFileDownload(info.getUrl());
        boolean isSuccess = false;
        if (tempLocalFile != null && mUpdating && !mCancel) {
            Log.i(TAG, "临时文件 下载成功：" + tempLocalFile.getAbsolutePath());
            HashUtils mHashUtils = new HashUtils();
            String sourceFileMd5 = mHashUtils.md5File(tempLocalFile);
            Log.i(TAG, "成功提取资源\tMD5:" + sourceFileMd5);
            if (mIUpdateOnlineListener != null && mUpdating) {
                mIUpdateOnlineListener.onUpdate(96);
            }
            if (!TextUtils.isEmpty(sourceFileMd5) && sourceFileMd5.equalsIgnoreCase(info.getZipMd5())) {
                Log.i(TAG, "已提取资源\t已经过校验");
                File targetTempFile = null;
                File targetFileDir = new File(mContext.getFilesDir().getParentFile().getAbsolutePath() + "/databases/beat/");
                if (mUpdating && !mCancel) {
                    // Retries also stop early once mUpdating turns false.
                    for (int i = 0; i < mRetries && targetTempFile == null && mUpdating; i++) {
                        targetTempFile = unCompression(tempLocalFile, targetFileDir);
                        Log.i(TAG, "第 " + String.valueOf(i + 1) + " 次解压");
                    }
                    if (targetTempFile != null && mUpdating && !mCancel) {
                        if (mIUpdateOnlineListener != null) {
                            mIUpdateOnlineListener.onUpdate(97);
                        }
                        String targetTempFileMd5 = mHashUtils.md5File(targetTempFile);
                        Log.i(TAG, "成功提取目标\tMD5:" + targetTempFileMd5);
                        if (!TextUtils.isEmpty(targetTempFileMd5) && targetTempFileMd5.equalsIgnoreCase(info.getDbMd5()) && mUpdating) {
                            Log.i(TAG, "目标\t经过校验");
                            if (mIUpdateOnlineListener != null) {
                                mIUpdateOnlineListener.onUpdate(98);
                            }
                            File targetFile = new File(targetFileDir.getParentFile().getAbsolutePath(), DatabaseConfig.DatabaseEnum.BEAT.getDatabaseName());
                            // Unlike the asset path, the installed file is only checked to exist
                            // as a regular file, not opened as SQLite.
                            if (mUpdating && !mCancel && targetTempFile.renameTo(targetFile.getAbsoluteFile()) && targetFile.exists() && targetFile.isFile()) {
                                isSuccess = true;
                                if (mIUpdateOnlineListener != null) {
                                    mIUpdateOnlineListener.onUpdate(99);
                                }
                            }
                        } else {
                            Log.i(TAG, "目标\t未经过校验");
                        }
                    }
                }
                recursionDeleteFile(targetFileDir);
            } else {
                Log.i(TAG, "已提取资源\t未经过校验");
            }
            if (tempLocalFile.exists()) {
                tempLocalFile.delete();
            }
        } else {
            Log.i(TAG, "临时文件 下载失败");
        }
        if (isSuccess) {
            if (mIUpdateOnlineListener != null) {
                mIUpdateOnlineListener.onUpdate(100);
            }
            AccompanyConfig.update(info.getVersionNumber());
        }
        // Skipped after a cancel because onlineUpdateCancel already sent onEndUpdate(false).
        if (mIUpdateOnlineListener != null && !mCancel) {
            mIUpdateOnlineListener.onEndUpdate(isSuccess);
        }
        mUpdating = false;
        long time = System.currentTimeMillis() - mTimeline;
        Log.i(TAG, "伴奏库----耗时:" + String.valueOf(time) + " 秒:" + String.valueOf(time / 1000));
        mLocalUpdateThread = null;
    }

    /**
     * Downloads to databases/beat.temp, the same path createTempFile uses. It follows a single 302
     * redirect; any other final code than 200 gives null. Connect and read timeouts are 10 seconds
     * each. HTTPS connections take their socket factory and hostname verifier from TrustManager.
     */
    private File innerOnlineFileDownload(String url) {
        File returnValue = null;
        if (URLUtil.isNetworkUrl(url) && mContext != null) {
            if (mCancel) {
                return returnValue;
            }
            InputStream is = null;
            FileOutputStream fos = null;
            boolean isDone = false;
            try {
                // 创建临时文件
                returnValue = new File(mContext.getFilesDir().getParentFile().getAbsolutePath() + "/databases", "beat.temp");
                if (returnValue != null) {
                    if (returnValue.exists()) {
                        returnValue.delete();
                        Log.i(TAG,"检测到未知来源临时文件.已被删除");
                    } else {
                        File parentDir = returnValue.getParentFile();
                        parentDir.mkdir();
                    }
                    URL mURL = new URL(url);
                    if (URLUtil.isHttpsUrl(url)) {
                        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) mURL.openConnection();
                        httpsURLConnection.setSSLSocketFactory(TrustManager.getSSLSocketFactory());
                        httpsURLConnection.setHostnameVerifier(TrustManager.getHostnameVerifier());
                        mDownloadConnection = httpsURLConnection;
                    } else {
                        mDownloadConnection = (HttpURLConnection) mURL.openConnection();
                    }
                    mDownloadConnection.setConnectTimeout(10 * 1000);
                    mDownloadConnection.setReadTimeout(10 * 1000);
                    mDownloadConnection.connect();
                    int code = mDownloadConnection.getResponseCode();
                    // Only 302 is followed, and only once; a redirect chain or a 301 or 307 ends
                    // in a non-200 code and null.
                    if (code == 302) {
                        String newURL = mDownloadConnection.getHeaderField("Location");
                        if (URLUtil.isNetworkUrl(newURL)) {
                            mDownloadConnection.disconnect();
                            mURL = new URL(newURL);
                            if (URLUtil.isHttpsUrl(newURL)) {
                                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) mURL.openConnection();
                                httpsURLConnection.setSSLSocketFactory(TrustManager.getSSLSocketFactory());
                                httpsURLConnection.setHostnameVerifier(TrustManager.getHostnameVerifier());
                                mDownloadConnection = httpsURLConnection;
                            } else {
                                mDownloadConnection = (HttpURLConnection) mURL.openConnection();
                            }
                            mDownloadConnection.setConnectTimeout(10 * 1000);
                            mDownloadConnection.setReadTimeout(10 * 1000);
                            mDownloadConnection.connect();
                            code = mDownloadConnection.getResponseCode();
                        }
                    }
                    if (code == 200 && mUpdating && !mCancel) {
                        int size = mDownloadConnection.getContentLength();
                        int len;
                        int count = 0;
                        byte[] buffer = new byte[1024];
                        is = mDownloadConnection.getInputStream();
                        fos = new FileOutputStream(returnValue);

                        // The download covers 95% of the progress range. For example, size
                        // 1,000,000 and count 500,000 give 0.5 × 0.95 × 100 = 47.5, which reports
                        // 47.
                        float percentageOfTotal = 0.95f;
                        while ((len = is.read(buffer)) != -1 && mUpdating) {
                            // The pause happens after a chunk has been read and before it is
                            // written, so a resumed download loses no bytes.
                            synchronized (control) {
                                if (suspend) {
                                    try {
                                        control.wait();
                                    } catch (InterruptedException ignore) {
                                        ignore.printStackTrace();
                                    }
                                }
                            }
                            fos.write(buffer, 0, len);
                            fos.flush();
                            count += len;
                            if (mIUpdateOnlineListener != null && size > 0) {
                                float p = (((float) count / size) * percentageOfTotal) * 100;
                                mIUpdateOnlineListener.onUpdate((int) p);
                            }
                        }
                        // 停止下载
                        if (mCancel && mDownloadConnection != null) {
                            try {
                                mDownloadConnection.disconnect();
                            } catch (IllegalStateException ignore1) {
                            } catch (ArrayIndexOutOfBoundsException ignore2) {
                            } catch (NullPointerException ignore3) {
                            } catch (Exception ignore4) {
                            }
                            mDownloadConnection = null;
                        }
                        is.close();
                        fos.close();

                        // The file counts as complete when the server gave no length
                        // (getContentLength returns -1) or when the bytes received equal the
                        // declared length, and the update was not stopped.
                        if ((size < 0 || size == count) && mUpdating) {
                            if (mIUpdateOnlineListener != null && size > 0) {
                                float p = (((float) count / size) * percentageOfTotal) * 100;
                                mIUpdateOnlineListener.onUpdate((int) p);
                            }
                            isDone = true;
                        }
                    }
                }
            } catch (Exception e) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ignore) {
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignore) {
                    }
                }
                returnValue = null;
            }
            // The connection is disconnected after a finished transfer too, since the stream has
            // been fully read by then.
            HttpURLConnection connection = mDownloadConnection;
            if (connection != null) {
                connection.disconnect();
            }
            // Any incomplete download is deleted, and null is returned unless isDone was set.
            if (returnValue != null && !isDone && returnValue.exists()) {
                returnValue.delete();
            }
            if (!isDone) {
                returnValue = null;
            }
        }
        return returnValue;
    }

}
