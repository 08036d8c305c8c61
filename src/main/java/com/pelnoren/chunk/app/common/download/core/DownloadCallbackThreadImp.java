/*
 * Overrides each callback only to call the matching empty method in DownloadCallbackImp, so as
 * shown every event is ignored. Subclasses can extend it and still chain through super.
 */
package com.pelnoren.chunk.app.common.download.core;

import java.io.File;

public class DownloadCallbackThreadImp extends DownloadCallbackImp {
    @Override
    public void onPrepare() {
        super.onPrepare();
    }

    @Override
    public void onStart(long contentLength) {
        super.onStart(contentLength);
    }

    @Override
    public void onDownloading(long current, long total) {
        super.onDownloading(current, total);
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        super.onFailure(errorCode, errorMsg);
    }

    @Override
    public void onSuccess(File file) {
        super.onSuccess(file);
    }
}
