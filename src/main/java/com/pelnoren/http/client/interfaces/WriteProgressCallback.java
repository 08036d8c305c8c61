package com.pelnoren.http.client.interfaces;

/**
 * totalSize is the full body size; bytesWritten is the running total sent so far.
 */
public interface WriteProgressCallback {
    /**
     * 写出进度回调
     *
     * @param bytesWritten 到目前为止，已写入的总字节数。
     * @param totalSize    总字节数
     */
    void onWriteProgress(long bytesWritten, long totalSize);
}
