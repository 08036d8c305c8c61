/*
 * Callback that reports a downloaded lyric file path, or a failed download.
 */
package com.pelnoren.chunk.controller.listener.room;

public interface OnLyricDownloadListener {

    void onLyricDownloadSuccess(String lyricPath);

    void onLyricDownloadfail();
}
