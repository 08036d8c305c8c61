package com.pelnoren.chunk.app.common.download.core;

/**
 * <p>
 * 描述： 中断下载异常
 * </p>
 */

class InterruptDownloadException extends Exception {
    /**
     * Package-private, so only code in this package can raise it.
     */
    InterruptDownloadException(String message) {
        super(message);
    }
}
