package org.nanohttpd;

import java.io.File;

/**
 * One accompaniment upload from the PC page, shared by the server thread that receives it and the
 * app task that imports it.
 * <p>
 * States: 0 received, 1 rejected before the file, 2 accepted, 3 file stored, 4 import failed,
 * 5 imported, Integer.MAX_VALUE refused after the file.
 */
public class UploadTaskInfo {
    private volatile int state;
    private volatile long totalSize;
    private volatile long totalFinish;
    private volatile int importProgress;
    private volatile String name;
    private volatile String singer;
    private volatile String lyric;
    private volatile File file;
    private volatile ResponseInfo responseInfo;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getTotalFinish() {
        return totalFinish;
    }

    public void setTotalFinish(long totalFinish) {
        this.totalFinish = totalFinish;
    }

    public void setImportProgress(int importProgress) {
        this.importProgress = importProgress;
    }

    /**
     * The upload counts for the first PROGRESS_UPLOAD percent, the import in the app for the rest.
     */
    public int getProgress() {
        int uploadProgress = 0;
        if (totalSize > 0) {
            uploadProgress = (int) (Math.min(totalFinish, totalSize) * HttpAudioFileServer.PROGRESS_UPLOAD / totalSize);
        }
        return Math.min(100, uploadProgress + importProgress);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getLyric() {
        return lyric;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setResponseInfo(ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;
    }
}
