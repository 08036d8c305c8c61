/*
 * Callback for playback events keyed by URL tag and URL: current media changes, play state,
 * progress and volume, seek results and cache progress.
 */
package com.pelnoren.chunk.media.v55;

public interface MediaPlayListener {

    void onCurrentMediaInfoChange(String urlTag, String url);

    void onPlayStateChange(String urlTag, String url, int what, int arg1, Object... extras);

    void onProgressChange(String urlTag, String url, int duration, int duration2, int bufferingProgress, int mediaCurrentVolume);


    void onSeekResult(String urlTag, String url, int seekPosition, boolean result);

    void onCacheProgressChange(String urlTag, String url, int progress);

}
