/*
 * Callback reporting a failed lyric download, or success with the lyric URL.
 */
package com.pelnoren.chunk.controller.listener.room;

public interface ILyricDownloadListener {

    public void onLyricDownloadFail();

    public void onLyricDownloadSuccess(String lyricUrl);

}
