package com.pelnoren.http.client.interfaces;

/**
 * contentLength is the total announced for the body; bytesRead grows toward it.
 */
public interface ReadProgressCallback {
    /**
     * 读取进度回调
     *
     * @param bytesRead     到目前为止，已读取的字节数。
     * @param contentLength 总字节数。
     */
    void onReadProgress(long bytesRead, long contentLength);
}
