/*
 * Download callbacks for success, failure with a code, and progress.
 */
package com.pelnoren.chunk.app.cosplay.util;

/**
 * 下载回调
 */
public interface IDownLoadUpdateListener {

    void downloadSuccess();

    void downloadFailed(int exceptionCode);

    void downloadProgress(float totalSize, int percent);
}
