/*
 * Updates the beat accompaniment database from an UpdateInfo. checkUpdate checks whether the
 * version is newer, then either reuses a "<version>.ready" file left by an earlier run or starts a
 * background download. The download thread fetches the zip, checks its MD5, unzips it into the
 * temp "databases/beat" directory and renames the single entry to the ready name. A deploy thread
 * then checks the ready file against the database MD5 and, if mListener allows, renames it over
 * the beat database in "databases". Progress is stored as AccompanyConfig states, and the internal
 * listener resets the run and drops the singleton when a run ends.
 */
package com.pelnoren.chunk.app.database.beat;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.config.AccompanyConfig;
import com.pelnoren.chunk.app.config.DatabaseConfig;
import com.pelnoren.chunk.app.tools.http.tls.TrustManager;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.ZipUtil;
import com.pelnoren.chunk.model.accompany.UpdateInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * 根据UpdateInfo判断是否需要更新伴奏数据库
 * 1.判断是否需要更新
 * 2.下载、校验并解压更新文件
 * 3.校验通过后覆盖原数据库
 */
public class AccompanyAutoUpdateHelper{
    /**
     * Singleton instance. The internal listener sets it to null when a deploy or failure ends a
     * run, so the next getInstance builds a fresh helper with downloadCount back at 0.
     */
    private static volatile AccompanyAutoUpdateHelper instance;
    public final String TAG = "AccompanyAutoUpdateHelper";
    /**
     * UpdateInfo of the run in progress, or null between runs. getReadyDbFileName and both worker
     * threads read it.
     */
    private UpdateInfo currentUpdateInfo;

    private final int UPDATE_INFO_ERROR = 0x1;//获取更新信息时出错

    private final int DOWNLOAD_FAIL = 0x2;//下载失败
    private final int ZIP_VERIFY_FAILED = 0x3;//zip文件被截取或被修改
    private final int UNCOMPRESSION_FAILED = 0x4;//zip解压异常，可能是代码定义的文件路径有问题，也可能是zip损坏
    private final int DB_READY_FAILED = 0x5;//转存ready数据库时出现异常
    private final int DB_VERIFY_FAILED = 0x6;//ready数据库校验失败
    /**
     * Caps download attempts per helper instance. A first download moves downloadCount from 0 to 1
     * and a retry moves it to 2. A third call sees 2 < 2 as false and does nothing.
     */
    private final int downloadMaxCount = 2;

    /**
     * Set by checkUpdate before any work starts and cleared by the listener callbacks, so
     * checkUpdate ignores calls while a run is active.
     */
    private volatile boolean isUpdating = false;

    public static final int mUnCompressionRetries = 3;


    /**
     * Download attempts made by this instance. interiorDeployAccompany sets it to 1, so a cached
     * ready file that fails its MD5 check leaves exactly one download attempt.
     */
    private int downloadCount = 0;
    /**
     * Set by download() before its thread starts. innerOnlineFileDownload reads these instead of
     * recomputing them.
     */
    private String downFileLocalPath, downFileLocalName;

    /**
     * A new thread of either kind starts only after the previous one of that kind has reached
     * TERMINATED, so at most one of each runs at a time.
     */
    private Thread downloadThread, deployThread;

    /**
     * Called from the worker threads, and from the caller's thread when download() rejects the
     * UpdateInfo fields.
     */
    private IInteriorUpdateListener iInteriorUpdateListener = new IInteriorUpdateListener() {
        @Override
        public void onDownloadSuccess(File readyFile) {
            // isDownAgain is false here, so a freshly downloaded file with the wrong database MD5
            // is reported as DB_VERIFY_FAILED instead of being downloaded again.
            deployAccompany(readyFile, false);
        }

        @Override
        public void onDeployResult(final boolean result) {
            synchronized (AccompanyAutoUpdateHelper.class) {
                if (result) {
                    // On success the whole temp directory "databases/beat" is removed, including
                    // any files left over from unzipping.
                    recursionDeleteFile(new File(getTempFilePath()));
                    AccompanyConfig.updateStatus(AccompanyConfig.BeatUpdateState.Finish);
                }
                // onFinish of mListener has an empty body in this class.
                mListener.onFinish(result);
                isUpdating = false;
                currentUpdateInfo = null;
                instance = null;
            }
        }

        @Override
        public void onDownloadFailed(final int errorCode) {
            // The switch has no break between cases. DB_READY_FAILED and DB_VERIFY_FAILED delete
            // the temp directory and then also the zip. ZIP_VERIFY_FAILED and UNCOMPRESSION_FAILED
            // delete only "databases/beat.temp". DOWNLOAD_FAIL matches no case and deletes nothing
            // here.
            AccompanyConfig.updateStatus(AccompanyConfig.BeatUpdateState.Finish);
            switch (errorCode) {
                case DB_READY_FAILED:
                case DB_VERIFY_FAILED:
                    recursionDeleteFile(new File(getTempFilePath()));
                case ZIP_VERIFY_FAILED:
                case UNCOMPRESSION_FAILED:
                    File downloadFile = createFile(getDownFileLocalPath(), getDownFileName());
                    recursionDeleteFile(downloadFile);

                    break;
            }
            // The same class lock as onDeployResult, so a reset from either path is not
            // interleaved with the other.
            synchronized (AccompanyAutoUpdateHelper.class) {
                isUpdating = false;
                currentUpdateInfo = null;
                instance = null;
            }

        }
    };

    /**
     * The static synchronized method already holds the class lock, so the inner double check runs
     * under that same lock.
     */
    public static synchronized AccompanyAutoUpdateHelper getInstance() {
        if (instance == null) {
            synchronized (AccompanyAutoUpdateHelper.class) {
                if (instance == null) {
                    instance = new AccompanyAutoUpdateHelper();
                }
            }
        }
        return instance;
    }

    private AccompanyAutoUpdateHelper() {}

    //供外部调用
    public synchronized void checkUpdate(UpdateInfo updateInfo) {
        // A run starts only when none is active, updateInfo is non-null and AccompanyConfig
        // reports its versionNumber as newer. Otherwise the call returns without changing
        // anything.
        if(!isUpdating){
            if (updateInfo != null && AccompanyConfig.isNeedUpdate(updateInfo.getVersionNumber())) {
                isUpdating = true;
                currentUpdateInfo = updateInfo;
                // currentUpdateInfo must be set first, because getReadyDbFileName builds
                // "<version>.ready" from it. If an earlier run left that file, the download is
                // skipped.
                File readyFile = createFile(getTempFilePath(), getReadyDbFileName());
                if (readyFile != null && readyFile.exists()) {
                    AccompanyConfig.updateStatus(AccompanyConfig.BeatUpdateState.ready);
                    interiorDeployAccompany();
                } else {
                    download(updateInfo);
                }
            }
        }

    }

    /**
     * Deploys a cached ready file only when the stored state is ready. Deploy uses isDownAgain
     * true, so a bad file falls back to one fresh download.
     */
    private void interiorDeployAccompany() {
        if (AccompanyConfig.getUpdateStatus() == AccompanyConfig.BeatUpdateState.ready) {
            File file = createFile(getTempFilePath(), getReadyDbFileName());
            downloadCount = 1;
            deployAccompany(file, true);
        }
    }

    /**
     * Validates the UpdateInfo, then runs download, zip check, unzip and rename on a new thread.
     * It returns immediately, and outcomes arrive through iInteriorUpdateListener.
     */
    private synchronized void download(final UpdateInfo info) {
        if (BaseApplication.getContext() != null && info != null && downloadCount < downloadMaxCount) {
            downloadCount++;
            downFileLocalPath = getDownFileLocalPath();
            downFileLocalName = getDownFileName();

            // The URL, both MD5s and the version must all be present. Otherwise the run is ended
            // synchronously with DOWNLOAD_FAIL, which clears isUpdating and the singleton.
            if (!URLUtil.isNetworkUrl(info.getUrl())
                    || TextUtils.isEmpty(info.getZipMd5())
                    || TextUtils.isEmpty(info.getDbMd5())
                    || TextUtils.isEmpty(info.getVersion())) {
                iInteriorUpdateListener.onDownloadFailed(DOWNLOAD_FAIL);
                return;
            }
            // A download thread that is still running makes this call a no-op, so the attempt
            // counted just above is used up without a new thread.
            if (downloadThread != null) {
                if (downloadThread.getState() != Thread.State.TERMINATED) {
                    return;
                }
                downloadThread = null;
            }
            downloadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The state moves from download to unCompression to ready, and each step is
                    // recorded before its work starts.
                    AccompanyConfig.updateStatus(AccompanyConfig.BeatUpdateState.download);
                    File downloadFile = innerOnlineFileDownload(info.getUrl());
                    if (downloadFile != null) {
                        if (!verifyFile(downloadFile, info.getZipMd5())) {
                            LogUtil.d(TAG, "zip verify not through");
                            iInteriorUpdateListener.onDownloadFailed(ZIP_VERIFY_FAILED);
                            return;
                        }
                        AccompanyConfig.updateStatus(AccompanyConfig.BeatUpdateState.unCompression);
                        File targetTempFile = null;//解压后的目标文件
                        File targetFileDir = createFileDir(getTempFilePath());//解压后的目标目录
                        int times = 0;
                        // Tries unzipping up to mUnCompressionRetries times (3) and stops at the
                        // first call that returns a file.
                        while (times < mUnCompressionRetries && targetTempFile == null) {
                            targetTempFile = unCompression(downloadFile, targetFileDir);
                            times++;
                        }
                        if (targetTempFile != null) {
                            File readyFile = createFile(targetFileDir.getAbsolutePath(), getReadyDbFileName());
                            // The state becomes ready only after the rename succeeds. A later
                            // checkUpdate can then find "<version>.ready" even if this deploy
                            // never completes.
                            if (readyFile != null && targetTempFile.renameTo(readyFile)) {
                                AccompanyConfig.updateStatus(AccompanyConfig.BeatUpdateState.ready);
                                // The zip is deleted only after the ready file exists, so a rename
                                // failure still leaves the zip for the DB_READY_FAILED cleanup.
                                recursionDeleteFile(downloadFile);//删除zip文件
                                iInteriorUpdateListener.onDownloadSuccess(readyFile);
                            } else {
                                iInteriorUpdateListener.onDownloadFailed(DB_READY_FAILED);
                            }
                        } else {
                            iInteriorUpdateListener.onDownloadFailed(UNCOMPRESSION_FAILED);
                        }
                    } else {
                        LogUtil.d(TAG, "down error");
                        iInteriorUpdateListener.onDownloadFailed(DOWNLOAD_FAIL);
                    }
                }
            });
            // NORM_PRIORITY is 5, so the thread runs at 9, one below MAX_PRIORITY.
            downloadThread.setPriority(Thread.NORM_PRIORITY  + 4);
            downloadThread.start();
        }
    }

    /**
     * A missing or misnamed ready file triggers another download, which is still bounded by
     * downloadCount. A state other than ready makes the call return silently.
     */
    private void deployAccompany(final File readyFile, final boolean isDownAgain) {
        if (readyFile == null || !readyFile.exists()) {
            download(currentUpdateInfo);
            return;
        }

        // The name is compared case-insensitively with "<version>.ready". With a version of 12 the
        // file must be named "12.ready", and "12.READY" also matches.
        String fileName = SDCardUtils.getFilenameWithPath(readyFile.getAbsolutePath(), true);
        if (!getReadyDbFileName().equalsIgnoreCase(fileName)) {
            download(currentUpdateInfo);
            return;
        }
        AccompanyConfig.BeatUpdateState state = AccompanyConfig.getUpdateStatus();
        if (state != AccompanyConfig.BeatUpdateState.ready) {
            return;
        }
        if (deployThread != null) {
            if (deployThread.getState() != Thread.State.TERMINATED) {
                return;
            }
            deployThread = null;
        }
        // Setting Deploy before the thread starts means a second call sees a state other than
        // ready and returns early.
        AccompanyConfig.updateStatus(AccompanyConfig.BeatUpdateState.Deploy);
        deployThread = new Thread(new Runnable() {
            @Override
            public void run() {

                if (verifyFile(readyFile, currentUpdateInfo.getDbMd5())) {
                    File targetFileDir = createFileDir(getTempFilePath());//解压后的目标目录
                    // Deploys only while ActivityStack reports the accompany activity is showing.
                    // Otherwise the state is set to Finish and isUpdating cleared, while the ready
                    // file, currentUpdateInfo and the instance are kept.
                    if (mListener.isDeploy()) {
                        boolean result = innerCover(readyFile, targetFileDir);
                        LogUtil.d(TAG, "innerCover result "+result);
                        if (result) {
                            //只有覆盖完毕时，才记录版本号
                            AccompanyConfig.update(currentUpdateInfo.getVersionNumber());
                        }
                        iInteriorUpdateListener.onDeployResult(result);
                    } else {
                        LogUtil.d(TAG, "give up deploy ");
                        AccompanyConfig.updateStatus(AccompanyConfig.BeatUpdateState.Finish);
                        isUpdating = false;
                    }
                } else {
                    // A cached file that fails the MD5 check (isDownAgain true) is fetched again.
                    // A just-downloaded one is reported as DB_VERIFY_FAILED.
                    if (isDownAgain) {
                        download(currentUpdateInfo);
                    } else {
                        iInteriorUpdateListener.onDownloadFailed(DB_VERIFY_FAILED);
                    }
                }
            }
        });
        deployThread.start();
    }

    /**
     * Returns the downloaded zip at downFileLocalPath/downFileLocalName only when the transfer
     * completed. On any error, non-200 response or short read it returns null and removes partial
     * data.
     */
    private File innerOnlineFileDownload(String url) {
        File returnValue = null;
        if (URLUtil.isNetworkUrl(url)) {
            InputStream is = null;
            FileOutputStream fos = null;
            HttpURLConnection mDownloadConnection = null;
            // downFileLocalPath is filled in by download(). Without it there is nowhere to write,
            // so the method returns null.
            if (TextUtils.isEmpty(downFileLocalPath)) {
                return returnValue;
            }
            boolean isDone = false;//数据是否下载完毕，如果没下载完毕，则退出时删除文件

            try {
                returnValue = createFile(downFileLocalPath, downFileLocalName);
                if (returnValue != null) {
                    // An existing beat.temp is deleted before writing. Otherwise the parent
                    // directory is created with mkdir, which creates one level only.
                    if (returnValue.exists()) {
                        returnValue.delete();
                        LogUtil.d(TAG, "检测到未知来源临时文件.已被删除");
                    } else {
                        returnValue.getParentFile().mkdir();
                    }
                }
                URL mURL = new URL(url);
                // HTTPS connections take their socket factory and hostname verifier from
                // TrustManager. Plain HTTP uses the default connection.
                if (URLUtil.isHttpsUrl(url)) {
                    HttpsURLConnection connection = (HttpsURLConnection) mURL.openConnection();
                    connection.setSSLSocketFactory(TrustManager.getSSLSocketFactory());
                    connection.setHostnameVerifier(TrustManager.getHostnameVerifier());
                    mDownloadConnection = connection;
                } else {
                    mDownloadConnection = (HttpURLConnection) mURL.openConnection();
                }
                mDownloadConnection.setConnectTimeout(10000);
                mDownloadConnection.setReadTimeout(10000);
                mDownloadConnection.connect();

                int responseCode = mDownloadConnection.getResponseCode();
                // Only a 302 is followed, and only once. Other redirect codes, or a second 302,
                // fail the 200 check below.
                if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {//被重定向了，获取重定向的地址
                    String location;
                    location = mDownloadConnection.getHeaderField("Location"); // 从返回的头中获取新的地址
                    if (URLUtil.isNetworkUrl(location)) {
                        mDownloadConnection.disconnect();
                        mURL = new URL(location);
                        if (URLUtil.isHttpsUrl(location)) {
                            HttpsURLConnection connection = (HttpsURLConnection) mURL.openConnection();
                            connection.setSSLSocketFactory(TrustManager.getSSLSocketFactory());
                            connection.setHostnameVerifier(TrustManager.getHostnameVerifier());
                            mDownloadConnection = connection;
                        } else {
                            mDownloadConnection = (HttpURLConnection) mURL.openConnection();
                        }
                        mDownloadConnection.setConnectTimeout(10000);
                        mDownloadConnection.setReadTimeout(10000);
                        mDownloadConnection.connect();
                        responseCode = mDownloadConnection.getResponseCode();
                    }
                }

                // Only a 200 response writes the body. Any other code leaves isDone false, so
                // finally returns null.
                if (responseCode == 200) {
                    int total = mDownloadConnection.getContentLength();
                    is = mDownloadConnection.getInputStream();
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    int count = 0;
                    fos = new FileOutputStream(returnValue);
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer,0, len);
                        // The stream is flushed after every 1024-byte chunk, and count adds up the
                        // bytes actually written.
                        fos.flush();
                        count += len;
                    }
                    is.close();
                    fos.close();
                    // The download counts as complete when the bytes read equal Content-Length,
                    // or when the server sends no length (-1). Otherwise the file is deleted in
                    // finally.
                    if (total < 0 || total == count) {
                        isDone = true;
                    }
                }
            } catch (Exception e) {
                // Any exception, including a failed cast or connect, gives null. finally still
                // closes the streams and deletes the partial file.
                returnValue = null;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ignored) {}
                }

                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {}
                }
                // An incomplete file is removed, so a stale partial zip is never handed to
                // verifyFile.
                if (returnValue != null && !isDone && returnValue.exists()) {
                    returnValue.delete();
                }
                // Forces null on every incomplete path, including a non-200 response where the
                // file was never opened.
                if (!isDone) {
                    returnValue = null;
                }
                if (mDownloadConnection != null) {
                    mDownloadConnection.disconnect();
                }
            }
        }
        return returnValue;
    }

    /**
     * 比较文件MD5值
     */
    private boolean verifyFile(@NonNull File verifyFile, String md5) {
        // Passes only when HashUtils returns a non-empty MD5 that equals the expected value,
        // ignoring case. A null expected md5 therefore fails.
        boolean verifyResult = false;
        HashUtils mHashUtils = new HashUtils();
        //对子文件进行校验，比较其MD5值。
        String sourceFileMd5 = mHashUtils.md5File(verifyFile);
        if (!TextUtils.isEmpty(sourceFileMd5)
                && sourceFileMd5.equalsIgnoreCase(md5)) {
            LogUtil.d(TAG,"已提取资源\t已经过校验");
            verifyResult = true;
        } else {
            LogUtil.d(TAG,"已提取资源\t未经过校验");
        }
        return verifyResult;
    }

    /**
     * 解压文件
     */
    private File unCompression(File sourceFile, File dirFile) {
        // Succeeds only when the archive yields exactly one file. Zero or several entries are
        // deleted and null is returned, so the caller's retry loop runs again.
        File returnValue = null;
        if (sourceFile != null && dirFile != null && sourceFile.exists() && !sourceFile.isDirectory()) {
            try{
                // The archive is opened with a fixed password string.
                File[] files = ZipUtil.unzip(sourceFile.getAbsolutePath(), dirFile.getAbsolutePath(), "ZIP_PASSWORD_PLACEHOLDER");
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
            } catch (Exception e) {
                returnValue = null;
                LogUtil.d(TAG, sourceFile.getAbsolutePath() + "-------------解压失败");
            }
        }

        return returnValue;
    }


    /**
     * Moves the verified ready file from "databases/beat" to its parent "databases" under the beat
     * database name. Returns true only if the rename succeeds and a regular file then exists
     * there.
     */
    private boolean innerCover(File targetTempFile, File targetFileDir) {
        boolean coverResult = false;
        File targetFile = createFile(targetFileDir.getParentFile().getAbsolutePath(), DatabaseConfig.DatabaseEnum.BEAT.getDatabaseName());
        if (targetFile != null) {
            if (targetTempFile.renameTo(targetFile.getAbsoluteFile())) {
                if (targetFile.exists() && targetFile.isFile()) {
                    coverResult = true;
                }
            }
        }
        LogUtil.d(TAG, "db 覆盖 " + coverResult);
        return coverResult;
    }

    /**
     * Deletes depth-first, children before their directory, because File.delete removes only empty
     * directories. Paths that are neither file nor directory are left alone.
     */
    private void recursionDeleteFile(File file) {
        if (file == null) {
            return;
        }
        if (file.isFile()) {
            file.delete();
            return;
        }
        if(file.isDirectory()){
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            for (File f : childFile) {
                recursionDeleteFile(f);
            }
            file.delete();
        }
    }

    /***************Getter*************************/

    private String getReadyDbFileName() {
        // Returns an empty name when no run is active. createFile then returns null, which
        // checkUpdate and deployAccompany treat as "no ready file".
        return currentUpdateInfo != null ? (currentUpdateInfo.getVersion() + ".ready") : "";
    }

    private String getDownFileLocalPath() {
        // The "databases" directory beside the app's files directory. The zip beat.temp is written
        // here, and the beat database is replaced here.
        return BaseApplication.getContext().getFilesDir().getParentFile().getAbsolutePath() + "/databases";
    }

    private String getDownFileName() {
        return "beat.temp";
    }

    private String getTempFilePath() {
        return BaseApplication.getContext().getFilesDir().getParentFile().getAbsolutePath() + "/databases/beat";
    }

    /**
     * Returns null when either part is empty. Callers null-check the result instead of catching
     * errors.
     */
    private File createFile(String filePath, String fileName) {
        File file = null;
        if (!TextUtils.isEmpty(filePath)  && !TextUtils.isEmpty(fileName)) {
            file = new File(filePath, fileName);
        }
        return file;
    }

    private File createFileDir(String filePath) {
        File file = null;
        if (!TextUtils.isEmpty(filePath)) {
            file = new File(filePath);
        }
        return file;
    }

    /**
     * isDeploy gates whether a verified file is moved into place. onFinish receives the deploy
     * result.
     */
    public interface IUpdateListener {
        boolean isDeploy();
        void onFinish(boolean result);
    }

    private interface IInteriorUpdateListener {
        void onDownloadSuccess(File readyFile);
        void onDeployResult(boolean result);
        void onDownloadFailed(int errorCode);
    }
    /**
     * Internal listener. Deploy is allowed only while the accompany activity is on the stack, and
     * the finish callback has an empty body.
     */
    private final IUpdateListener mListener = new IUpdateListener() {
        @Override
        public boolean isDeploy() {
            return ActivityStack.inAccompanyActivity();
        }

        @Override
        public void onFinish(boolean result) {

        }
    };
}
