/*
 * Downloads lyric files into the accompany folder and keeps at most one pending download per
 * URL-derived file name. A single shared instance from getInstance holds a map from file name to
 * its DownloadTask. downLoad adds an entry and submits the task. The per-download callback removes
 * the entry on success or failure, deleting the file on failure, and then tells the one registered
 * ILyricDownloadListener. The map is guarded by the instance monitor, which both the synchronized
 * downLoad and the callbacks lock.
 */
package com.pelnoren.chunk.model.accompany;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.pelnoren.chunk.app.common.download.core.DownloadCallback;
import com.pelnoren.chunk.app.common.download.core.DownloadTask;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.image.cache.disc.naming.HashCodeFileNameGenerator;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.controller.listener.room.ILyricDownloadListener;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class LyricDownload {
    private final Object locker = new Object();
    /**
     * One listener serves all downloads; a later setter call replaces the earlier one, and the
     * callbacks read it without locking.
     */
    private ILyricDownloadListener lyricDownloadListener;

    /**
     * 缓存下载地址对象
     */
    private final HashMap<String, DownloadTask> mDownUrlMapping = new HashMap<>();

    private LyricDownload() {

    }

    /**
     * volatile so that the double-checked lazy init in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile LyricDownload lyricDownload = null;

    public static LyricDownload getInstance() {
        if (lyricDownload == null) {
            synchronized (LyricDownload.class) {
                if (lyricDownload == null) {
                    lyricDownload = new LyricDownload();
                }
            }
        }
        return lyricDownload;
    }

    /**
     * Only http and https URLs, as judged by URLUtil.isNetworkUrl, are passed on; anything else,
     * including null, is only logged.
     */
    public void download(String url) {
        if (URLUtil.isNetworkUrl(url)) {
            lyricDownload.downLoad(url);
        } else {
            LogUtil.i("缓存歌词失败 >>>" + (url == null ? "null" : url));
        }
    }

    /**
     * Builds names such as "lyric_42" for room 42; the String overload gives "lyric_abc" for
     * "abc".
     */
    public String getFileName(int roomId) {
        return String.format(Locale.ENGLISH, "lyric_%1$d", roomId);
    }

    public String getFileName(String name) {
        return String.format(Locale.ENGLISH, "lyric_%1$s", name);
    }

    /**
     * 开始下载歌词文件
     *
     * @param url 歌词下载地址
     */
    private synchronized void downLoad(String url) {
        String fileName = new HashCodeFileNameGenerator().generateWithExt(url);
        // A URL whose file name already has a task in the map is ignored until that task's
        // callback removes it, so repeated calls during a download start nothing new.
        if (!TextUtils.isEmpty(fileName) && mDownUrlMapping.get(fileName) == null) {
            File dir = new File(SDCardConfig.ACCOMPANY);
            // A plain file occupying the folder path is deleted so that the folder can be created.
            if (dir.exists() && !dir.isDirectory()) {
                dir.delete();
            }
            if (!dir.exists()) {
                dir.mkdirs();
            }
            DownloadTask downloadTask = new DownloadTask(url, getFilePath(fileName),
                    new DownloadUrlCallbackImp(fileName, url), true);
            mDownUrlMapping.put(fileName, downloadTask);
            downloadTask.submit();
        }
    }

    /**
     * Joins the parts by plain concatenation, so any path separator must come from
     * SDCardConfig.ACCOMPANY.
     */
    private String getFilePath(String filename) {
        return SDCardConfig.ACCOMPANY + filename;
    }

    private class DownloadUrlCallbackImp implements DownloadCallback {

        private final String filename;
        private final String url;

        DownloadUrlCallbackImp(String filename, String url) {
            this.filename = filename;
            this.url = url;
        }

        @Override
        public void onPrepare() {

        }

        @Override
        public void onStart(long max) {

        }

        @Override
        public void onDownloading(long progress, long max) {

        }

        @Override
        public void onSuccess(File file) {
            LogUtil.d("观众歌词下载成功:" + url);
            if (!TextUtils.isEmpty(filename)) {
                // Locks the same monitor as the synchronized downLoad, so a removal cannot
                // interleave with an entry being added.
                synchronized (LyricDownload.this) {
                    if (mDownUrlMapping.get(filename) != null) {
                        mDownUrlMapping.remove(filename);
                    }
                }
                if (lyricDownloadListener != null) {
                    lyricDownloadListener.onLyricDownloadSuccess(file.getPath());
                }
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            LogUtil.d("观众歌词下载失败:" + url);
            if (!TextUtils.isEmpty(filename)) {
                synchronized (LyricDownload.this) {
                    if (mDownUrlMapping.get(filename) != null) {
                        // On failure, the file at the target path is deleted before the entry is
                        // removed.
                        File file = new File(getFilePath(filename));
                        if (file.exists()) {
                            file.delete();
                        }
                        mDownUrlMapping.remove(filename);
                    }
                }
                if (lyricDownloadListener != null) {
                    lyricDownloadListener.onLyricDownloadFail();
                }
            }
        }
    }

    public void setOnLyricDownloadListener(ILyricDownloadListener listener){
        lyricDownloadListener = listener;
    }

}
