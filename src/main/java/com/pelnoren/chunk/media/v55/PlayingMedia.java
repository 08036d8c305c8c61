/*
 * One track being prepared for playback: its source url, a cache path and the playUrl actually
 * handed to the player, plus owner, play range and progress fields kept volatile so that other
 * threads see the latest value. start() resolves playUrl and reports exactly one outcome through
 * IPlayingListener: onLocalFile, onSuccess or onError. When the cache flag is on, playUrl comes
 * from ProxyManager.generateUrl; otherwise it is the source url itself. isSameSong compares url,
 * owner, play type and range to tell whether a new request matches this media.
 */
package com.pelnoren.chunk.media.v55;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.party.BuildConfig;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 * 播放的Media对象
 */
public final class PlayingMedia {

    /**
     * May be null; the three private helpers then report nothing.
     */
    private final IPlayingListener listener;

    /** 实际的源路径  */
    public volatile String url;
    /** 可能是缓存路径   */
    public volatile String cachePath;
    /** 用于播放的url  */
    public volatile String playUrl;
    /** 播放类型，见 PlayType */
    public volatile int playType          = 0;
    /** 播放区间起始点 */
    public volatile int startAtTime = 0;
    /** 播放区间终点 */
    public volatile int endAtTime = 0;
    // 播放Id
    private final String playId;
    private volatile int mediaOwner;
    public volatile boolean isAutoPause = false;
    public volatile int current;
    public volatile int duration;

    public volatile boolean isAutoPaused;

    // 缓存百分比
    public volatile float cachePercent;
    // 缓存是否执行失败
    public volatile boolean isCacheFailed;

    public PlayingMedia(String url, String playId, int mediaOwner, IPlayingListener listener) {
        this.playId = playId;
        this.listener = listener;
        this.mediaOwner = mediaOwner;
        if (!TextUtils.isEmpty(url)) {
            this.url = url;
            // An empty url leaves both url and cachePath null. When the cache flag is on, start()
            // overwrites this initial cachePath.
            this.cachePath = MediaPlayerManager.buildResourceTag(url);
        }
    }

    private void onSuccess(PlayingMedia playingMedia) {
        if (listener != null) {
            listener.onSuccess(playingMedia);
        }
    }

    private void onError(PlayingMedia playingMedia) {
        if (listener != null) {
            listener.onError(playingMedia);
        }
    }

    private void onLocalFile(PlayingMedia playingMedia, boolean isCache) {
        if (listener != null) {
            listener.onLocalFile(playingMedia, isCache);
        }
    }

    public void setMediaOwer(int mediaOwner) {
        this.mediaOwner = mediaOwner;
    }

    /**
     * 检查网络, 获取可用的url信息
     */
    public void start() {
        // With no url, start() reports onLocalFile with isCache false and leaves playUrl unset.
        if (TextUtils.isEmpty(this.url)) {
            // 空资源，直接返回本地文件
            onLocalFile(this, false);
            return;
        }

        if (BuildConfig.moodEnabledCache) {
            // 不是网络地址则直接作为本地路径
            // 否则查找缓存文件路径
            if (!URLUtil.isNetworkUrl(url)) {
                // A url that is not http or https (a local path, for example) is used as the cache
                // file itself.
                cachePath = url;
            } else {
                // An empty result here sends control to the network branch below.
                cachePath = MediaCacheManager.getCacheFilePath(playId, url);
            }

            if (!TextUtils.isEmpty(cachePath)) {
                // 如果有本地文件-返回本地文件
                playUrl = ProxyManager.generateUrl(MediaType.TYPE_MOOD, playId, cachePath, url);
                onLocalFile(PlayingMedia.this, true);
            } else {
                // 如果没网络
                if (NetworkUtils.getNetWorkState() == 0) {
                    onError(PlayingMedia.this);
                } else {
                    // 否则返回可播放url
                    playUrl = ProxyManager.generateUrl(MediaType.TYPE_MOOD, playId, null, url);
                    onSuccess(PlayingMedia.this);
                }
            }
        } else {
            // API 20及以下https兼容性问题
            if (null != url && android.os.Build.VERSION.SDK_INT <= 20 && url.startsWith("https://")) {
                playUrl = url.replaceFirst("https://", "http://");
            } else {
                playUrl = url;
            }
            onSuccess(PlayingMedia.this);
        }
    }

    public String getPlayId() {
        return playId;
    }

    public String getCachePathUrl() {
        return this.cachePath;
    }

    public String setCachePathUrl(String cachePathUrl) {
        this.cachePath = cachePathUrl;
        // Returns the value just stored.
        return this.cachePath;
    }

    public String getUrl() {
        return url;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public int getMediaOwner() {
        return mediaOwner;
    }
    
    public boolean isSameSong(String url, int mediaOwner, int type, int oldStartTime, int oldEndTime) {
        // All five values must match. TextUtils.equals treats two null urls as equal, and the
        // range is compared against the current startAtTime and endAtTime.
        return TextUtils.equals(this.url, url) && mediaOwner == this.mediaOwner && playType == type && startAtTime == oldStartTime && endAtTime == oldEndTime;
    }
    
    public interface IPlayingListener {
        void onSuccess(PlayingMedia pm);

        void onLocalFile(PlayingMedia pm, boolean isCache);

        void onError(PlayingMedia pm);
    }

    /**
     * SOURCE retention: only the int constants remain after compilation, and they are stored in
     * playType.
     */
    @Target({ElementType.TYPE, ElementType.FIELD, ElementType.LOCAL_VARIABLE, ElementType.PARAMETER})
    @Retention(RetentionPolicy.SOURCE)
    @interface PlayType {
        int FULL_SONG = 0;
        /** 前奏 */
        int PART_START_SONG = 1;
        /** 尾奏 */
        int PART_END_SONG = 2;
        /** 区间内容 */
        int RANGE_SONG = 3;
    }

}
