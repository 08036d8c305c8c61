package com.pelnoren.chunk.app.common.download.core;

/**
 * <p>
 * 描述： 中断下载异常
 * </p>
 */

public class InterruptDownloadException extends Exception {
    /**
     * Public, so download tasks outside this package (the gif downloader) can raise it too.
     */
    public InterruptDownloadException(String message) {
        super(message);
    }
}
