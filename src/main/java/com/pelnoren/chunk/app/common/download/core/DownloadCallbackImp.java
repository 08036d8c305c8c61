/*
 * Gives every DownloadCallback method an empty body, so subclasses override only the events they
 * care about; on an instance of this class itself every call does nothing.
 */
package com.pelnoren.chunk.app.common.download.core;

import java.io.File;

/**
 * <p>
 * 文件下载回调的空实现类
 * </p>
 */

public class DownloadCallbackImp implements DownloadCallback {
    @Override
    public void onPrepare() {

    }

    @Override
    public void onStart(long contentLength) {

    }

    @Override
    public void onDownloading(long current, long total) {

    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {

    }

    @Override
    public void onSuccess(File file) {

    }
}
