package com.pelnoren.chunk.app.common.download.core;

import java.io.File;

/**
 * 下载回调
 */
public interface DownloadCallback {

    void onPrepare();

    /**
     * contentLength is passed before any onDownloading call reports progress.
     */
    void onStart(long contentLength);

    void onDownloading(long current, long total);

    /**
     * 下载失败时必须调用 onFailure
     *
     * @param errorCode
     * @param errorMsg
     */
    void onFailure(int errorCode, String errorMsg);

    /**
     * 下载成功后必须调用 onSuccess
     *
     * @param file
     */
    void onSuccess(File file);
}
