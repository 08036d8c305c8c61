/*
 * Runs song bundle downloads one at a time: a current GrabDownload plus a FIFO queue of waiting
 * ones, both changed only under this object's lock. startDownload first checks the disk and skips
 * songs whose files are already complete. Otherwise it recreates the song directory and submits a
 * GrabDownloadTask, whose callbacks come back through onDownloadSucceed or onDownloadFailed. Each
 * of those clears the current entry and calls tryDownloadNext. That method pulls the next song or,
 * once the queue is empty, uploads the download times gathered in sparseArray.
 */
package com.pelnoren.chunk.app.grab;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.image.cache.disc.naming.HashCodeFileNameGenerator;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodySongEntity;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import party.xlog.android.sdk.LogApi;

/**
 * 类名称：抢比下载控制器<br>
 * 类描述：<br>
 */
class GrabDownloadControl {
    /**
     * Set when a run starts; used only to log the total time once the queue empties.
     */
    private long startDownloadTime;
    private final GrabNameGenerator mGrabNameGenerator;
    private final LinkedList<GrabDownload> mGrabDownloadList;
    /**
     * Maps song id to download duration in milliseconds. It is filled on each successful download
     * and sent as JSON when the queue drains.
     */
    private final CollectionUtils.SparseArraySafety<Long> sparseArray;
    private GrabDownload currentDownload;
    private GrabAccompanyManager.IGrabInterceptor mGrabInterceptor;
    private final GrabData mGrabData;
    private String playId;
    /**
     * When false, collected durations are not uploaded and stay until stop clears them.
     */
    private boolean grabMediaUpload = true;

    public GrabDownloadControl() {
        mGrabNameGenerator = new GrabNameGenerator();
        mGrabDownloadList = new LinkedList<>();
        initFileCacheCatalog();
        sparseArray = new CollectionUtils.SparseArraySafety<>();
        mGrabData = new GrabData();
    }

    /**
     * A plain file sitting at the cache path is deleted so the directory can be created. Failures
     * are only logged.
     */
    private void initFileCacheCatalog() {
        try {
            File file = new File(SDCardConfig.DOWN_GRAB_MUSIC);
            if (file.exists() && !file.isDirectory()) {
                file.delete();
            }
            if (!file.exists()) {
                file.mkdirs();
            }
            SDCardUtils.createNoMedia(file);
        } catch (Exception ex) {
            LogUtil.d("GrabDownloadTask", "文件初始化失败");
        }
    }

    public String getPlayId() {
        return playId;
    }

    public void setGrabMediaUpload(boolean grabMediaUpload) {
        this.grabMediaUpload = grabMediaUpload;
    }

    /**
     * 设置转换参数
     *
     * @param interceptor
     */
    public void setGrabInterceptor(GrabAccompanyManager.IGrabInterceptor interceptor) {
        mGrabInterceptor = interceptor;
    }

    /**
     * 确保已下载资源存在
     */
    public synchronized void start(String playId) {
        // For the same play id, a running download is left alone and the queue is only started
        // when idle.
        if (TextUtils.equals(playId, this.playId)) {
            if (currentDownload == null) {
                currentDownload = mGrabDownloadList.pollFirst();
                startDownloadTime = System.currentTimeMillis();
                startDownload();
            }
        } else {
            // A new play id cancels the running download. The queue is not cleared here, so
            // entries already added are kept. An empty queue gives a null entry, and startDownload
            // then does nothing.
            if (currentDownload != null) {
                currentDownload.stopTask();
                currentDownload = null;
            }
            this.playId = playId;
            currentDownload = mGrabDownloadList.pollFirst();
            startDownloadTime = System.currentTimeMillis();
            startDownload();
        }
    }

    /**
     * 添加下载任务
     *
     * @param entity
     */
    public synchronized void addTask(GoldenMelodySongEntity entity) {
        if (entity == null) {
            return;
        }
        // Only the running song is filtered out; a song already waiting in the queue can be added
        // twice.
        if (currentDownload == null || !currentDownload.isSameGoldenMelodySongEntity(entity)) {// 排除已存在的任务
            mGrabDownloadList.add(new GrabDownload(entity));
        }
    }

    /**
     * 清除待下载列表。
     */
    public synchronized void clearWaitingTasks() {
        mGrabDownloadList.clear();
    }

    /**
     * 强制替换当前任务
     *
     * @param entity
     */
    public synchronized void forceChangeCurrentTask(GoldenMelodySongEntity entity) {
        if (entity == null) {
            return;
        }
        GrabDownload newDownload = new GrabDownload(entity);
        if (currentDownload != null) {
            // The same song id leaves the running download untouched. The queue is never changed,
            // so after the forced song the queue goes on where it was.
            if (!newDownload.equals(currentDownload)) {
                resetDownload(newDownload);
            }
        } else {
            currentDownload = newDownload;
            startDownload();
        }
    }

    /**
     * 重置当前下载任务
     * 此过程会停止前任务下载，同时添加一个新的下载任务
     *
     * @param newDownload
     */
    private synchronized void resetDownload(GrabDownload newDownload) {
        if (currentDownload != null) {
            currentDownload.stopTask();
            currentDownload = null;
        }
        currentDownload = newDownload;
        startDownload();
    }

    /**
     * Nothing happens when there is no current entry or it was canceled.
     */
    private synchronized void startDownload() {
        if (currentDownload != null && currentDownload.canStart()) {
            final GoldenMelodySongEntity info = currentDownload.getGoldenMelodySongEntity();
            // Checked without a play id, so missing files found here are not reported.
            if (hasGrabAccompanyExist(info)) {// 资源存在，也会进一步如果版本不存在，是否存在ver文件判断
                if (mGrabInterceptor != null) {
                    // An already complete song counts as a success without any download.
                    mGrabInterceptor.onComplete(info.getSongId(), true);
                }
                currentDownload = null;
                tryDownloadNext();
            } else {
                int songId = info.getSongId();
                String dirPath = mGrabNameGenerator.generate(songId,1);
                File dirFile = new File(dirPath);
                // The song path must be a directory, so a regular file in its place is removed.
                if (dirFile.exists() && !dirFile.isDirectory()) {
                    dirFile.delete();
                }
                // A leftover directory means an earlier attempt did not finish. It is moved into
                // the tempFile folder and that folder is deleted, which leaves an empty directory
                // to download into.
                if (dirFile.exists()) {//存在表示下载过程未成功，将文件如果存在移动到临时文件件，然后删除
                    File file = new File(SDCardConfig.DOWN_GRAB_MUSIC + "tempFile" + File.separator);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    String absPath = dirFile.getAbsolutePath();
                    String filename = SDCardUtils.getFilenameWithPath(absPath);
                    if (filename != null) {
                        File file1 = new File(file, filename);
                        dirFile.renameTo(file1);
                        SDCardUtils.deleteDirectory(file);
                    }
                }
                dirFile.mkdirs();
                downloadAccompany(dirFile, currentDownload);
            }
        }
    }

    /**
     * Reached only after onCheckComplete accepted the task; the stored duration comes from that
     * check.
     */
    private synchronized void onDownloadSucceed(GrabDownload download) {
        if (download != null) {
            GoldenMelodySongEntity songInfo = download.getGoldenMelodySongEntity();
            if (mGrabInterceptor != null && songInfo != null) {
                mGrabInterceptor.onComplete(songInfo.getSongId(), true);
            }
            currentDownload = null;
            if (songInfo != null) {
                sparseArray.put(songInfo.getSongId(), songInfo.getDownloadDuration());
            }
        }
        tryDownloadNext();
    }

    private synchronized void onDownloadFailed(GrabDownload download, int type, String errorMessage) {
        if (download != null) {
            GoldenMelodySongEntity songInfo = download.getGoldenMelodySongEntity();
            if (songInfo != null) {
                if (mGrabInterceptor != null) {
                    mGrabInterceptor.onComplete(songInfo.getSongId(), false);
                }
                //上报错误
                mGrabData.uploadGrabError(playId, songInfo.getSongId(), type, errorMessage);
            }
            currentDownload = null;
        }
        tryDownloadNext();
    }

    private synchronized void tryDownloadNext() {
        if (!mGrabDownloadList.isEmpty()) {
            int network = NetworkUtils.getNetWorkState();
            // The head is taken before the checks. With no network (state 0) or no free space,
            // that entry and the rest of the queue are dropped, and nothing is retried until new
            // tasks arrive. That path also skips uploading the collected durations.
            currentDownload = mGrabDownloadList.pollFirst();
            if (network == 0) {// 无网络
                currentDownload = null;
                mGrabDownloadList.clear();
            } else {
                if (SDCardUtils.hasSpace()) {
                    startDownload();
                } else {
                    currentDownload = null;
                    mGrabDownloadList.clear();
                }
            }
        } else {
            // Reached whenever the queue is empty, including after the last song finishes.
            LogUtil.d("GrabDownloadTask", "grab download need total time:" + (System.currentTimeMillis() - startDownloadTime));
            if (sparseArray.size() > 0) {
                statisticGrabMediaDownload(sparseArray);
            }
        }
    }

    /**
     * 下载伴奏资源
     *
     * @param dir
     */
    private synchronized void downloadAccompany(File dir, final GrabDownload download) {
        boolean success = false;
        String url = null;
        int songId = -1;
        // Any failed check leaves success false and reports onComplete(false) with songId -1 when
        // the song was never read. The current entry is then cleared and the queue moves on.
        if (dir != null && download != null && download.canStart()) {
            int networkState = NetworkUtils.getNetWorkState();
            if (networkState == 0) {//判断网路是否连接网络或网络是否可用
                success = false;
            } else if (SDCardUtils.isAvailable()) {// 判断存储卡是否可用
                GoldenMelodySongEntity info = download.getGoldenMelodySongEntity();
                url = info.getMediaUrl();
                songId = info.getSongId();
                if (URLUtil.isNetworkUrl(url)) {
                    success = true;
                }
            }
        }
        if (success) {
            // The local file is named from the URL through HashCodeFileNameGenerator.
            String fileName = new HashCodeFileNameGenerator().generateWithExt(url);
            File file = new File(dir, fileName);
            GrabDownloadTask.ITaskCallback callback = new GrabDownloadTask.ITaskCallback() {
                // Stays 0 until onStart runs, so progress reported before that carries song id 0.
                int songId = 0;

                @Override
                public void onStart(long startTime) {
                    download.setDownloadStartTime();
                    GoldenMelodySongEntity info = download.getGoldenMelodySongEntity();
                    if (info != null) {
                        songId = info.getSongId();
                    }
                }

                @Override
                public void onProgress(int progress, int total) {
                    if (mGrabInterceptor != null) {
                        mGrabInterceptor.onProgress(songId, progress, total);
                    }
                }

                @Override
                public void onSuccess(GrabDownloadTask task) {
                    // A success from a stopped or replaced task is ignored.
                    if (download.onCheckComplete(task, true)) {
                        onDownloadSucceed(download);
                    }
                }

                @Override
                public void onFail(GrabDownloadTask task, int type, String errorMessage) {
                    if (download.onCheckComplete(task, false)) {
                        // Type 13 marks a cancel and is not treated as a failure: the listener is
                        // not told and the queue is not advanced here.
                        if (type != 13) {// 取消
                            onDownloadFailed(download, type, errorMessage);
                        }
                    }
                    // This log report is sent for every failure, including cancels and callbacks
                    // from stale tasks.
                    HashMap<String, String> hashMap = new HashMap<>(3);
                    hashMap.put("GRAB_DOWNLOAD_RESULT", "0");
                    hashMap.put("GRAB_ERROR_CODE", String.valueOf(type));
                    hashMap.put("GRAB_DOWNLOAD_INFO", TextUtils.isEmpty(task.getUrl()) ? "null" : task.getUrl());
                    LogApi.ins().report("GrabDownload", hashMap);
                }
            };
            // If the download was stopped before this point, submit does nothing and no callback
            // follows.
            download.submit(new GrabDownloadTask(url, file, callback));
        } else {
            if (mGrabInterceptor != null) {
                mGrabInterceptor.onComplete(songId, false);
            }
            currentDownload = null;
            tryDownloadNext();
        }
    }

    /**
     * 抢唱是否存在
     *
     * @param entity
     * @return
     */
    private boolean hasGrabAccompanyExist(GoldenMelodySongEntity entity) {
        // Passing no play id turns off error reporting in onGrabReportError.
        return hasGrabAccompanyExist(null, entity);
    }

    /**
     * 抢唱是否存在完整
     *
     * @param entity
     * @return
     */
    boolean hasGrabAccompanyExist(String playId, GoldenMelodySongEntity entity) {
        // A song counts as complete when a marker file exists in the song directory and the media
        // files are present. The marker is named from the media URL's hash code with type 2. Only
        // the first missing file is reported, in this order: beat.m4a (4), original.m4a (5),
        // midi.mid (7), then both lyric files (14). A song with an empty media URL is never
        // complete.
        GrabNameGenerator mGrabNameGenerator = new GrabNameGenerator();
        int songId = entity.getSongId();
        String modelDirFilePath = mGrabNameGenerator.generate(songId,1);
        String url = entity.getMediaUrl();
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String mediaUrlHashcode = mGrabNameGenerator.generate(url.hashCode(),2);
        boolean isExist = new File(modelDirFilePath, mediaUrlHashcode).exists();
        if (!isExist) {
            // Without the marker, any .ver file in the directory is reported as type 8.
            if (isExistVersionCheckFile(modelDirFilePath)) {
                //版本不匹配
                onGrabReportError(playId, songId, 8);
            }
            return false;
        } else {//判断对应文件是否存在
            File accompanyFile = new File(modelDirFilePath, "beat.m4a");
            if (!accompanyFile.exists()) {
                onGrabReportError(playId, songId, 4);
                return false;
            }
            File originalFile = new File(modelDirFilePath, "original.m4a");
            if (!originalFile.exists()) {
                onGrabReportError(playId, songId, 5);
                return false;
            }
            File midiFile = new File(modelDirFilePath, "midi.mid");
            if (!midiFile.exists()) {
                onGrabReportError(playId, songId, 7);
                return false;
            }
            File frameLyricFile = new File(modelDirFilePath, "word.txt");
            boolean isFrame = frameLyricFile.exists();
            File standardLyricFile = new File(modelDirFilePath, "word.lrc");
            boolean isStandard = standardLyricFile.exists();
            if (!(isFrame || isStandard)) {
                onGrabReportError(playId, songId, 14);
            }
            return (isFrame || isStandard);
        }
    }

    /**
     * 指定文件夹路径下是否包含ver文件
     *
     * @param dirPath
     * @return
     */
    private boolean isExistVersionCheckFile(String dirPath) {
        // A missing path, a non-directory or an unreadable listing all count as having no .ver
        // file.
        File dir = new File(dirPath);
        if (!dir.exists() || !dir.isDirectory()) {
            return false;
        }
        File[] files = dir.listFiles();
        if (files == null || files.length <= 0) {
            return false;
        }
        for (File file : files) {
            if (file != null) {
                String name = file.getName();
                if (!TextUtils.isEmpty(name)) {
                    if (name.endsWith(".ver")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Errors are sent only when a play id was given.
     */
    private void onGrabReportError(String playId, int songId, int errorCode) {
        if (TextUtils.isEmpty(playId)) {
            return;
        }
        new GrabData().uploadGrabError(playId, songId, errorCode);
    }

    /**
     * The collected durations are dropped without upload. playId is kept, so a later start with
     * the same id just begins the queue.
     */
    public synchronized void stop() {
        if (currentDownload != null) {
            currentDownload.stopTask();
            currentDownload = null;
        }
        mGrabDownloadList.clear();
        sparseArray.clear();
    }

    private void statisticGrabMediaDownload(CollectionUtils.SparseArraySafety sparseArray) {
        // Returns before clearing when uploads are off, so entries keep building up.
        if (!grabMediaUpload) {
            return;
        }
        if (mGrabData == null) {
            return;
        }
        String grabMediaUploadValue = getGrabMediaUploadValue(sparseArray);
        mGrabData.uploadGrabMediaDownloadData(grabMediaUploadValue);
        sparseArray.clear();
    }

    /**
     * Each entry becomes one JSON object; song 101 taking 2350 ms gives
     * [{"songId":101,"speed":2350}], so "speed" holds that duration. On a JSON error, the entries
     * built so far are returned.
     */
    private String getGrabMediaUploadValue(CollectionUtils.SparseArraySafety map) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < map.size(); i++) {
                JSONObject dataJson = new JSONObject();
                dataJson.put("songId", map.keyAt(i));
                dataJson.put("speed", map.valueAt(i));
                jsonArray.put(dataJson);
            }
        } catch (JSONException e) {
            // 出错时只返回已经组装的部分
        }
        return jsonArray.toString();
    }
}
