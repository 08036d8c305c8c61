/*
 * Keeps a single shared player that tracks one current media item (currentSong) and its play state
 * for callers, drives a PlayerDelegate that does the actual playback, and reacts to app-wide
 * events from EventProxy. The play, playRange and resumePlayback calls go through playInteriorImp,
 * which stops the old item, builds a PlayingMedia and starts it; that object's listener then tells
 * the delegate to play. Delegate callbacks such as onPrepared and onPlaying are matched against
 * currentSong by play id and owner, update currentState, and are passed on to weakly held
 * MediaPlayListeners. When caching is enabled, progress and cache events pause playback into
 * BUFFERING when too little is cached ahead, and resume it once more is cached. Most state is read
 * and written under the instance monitor, and destroy tears everything down and clears the
 * singleton.
 */
package com.pelnoren.chunk.media.v55;

import android.text.TextUtils;
import android.view.Surface;

import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.media.v55.broadcast.AudioActionManager;
import com.pelnoren.chunk.media.v55.delegator.PlayerDelegate;
import com.pelnoren.party.BuildConfig;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import kotlin.Pair;

/**
 * The type Media player manager.
 */
public final class MediaPlayerManager
        implements EventObserver, PlayerDelegate.IMediaPlayerCallBack {
    /**
     * The Constant TAG.
     */
    private static final String TAG = "MediaPlayerManager";
    /**
     * Minimum cached lead, compared with raw delegate positions: onProgressChanged pauses playback
     * when the cached position is less than 2000 ahead of the current one, and never within 2000
     * of the start or the end.
     */
    private static final int AUTO_PAUSE_DURATION = 2 * 1000;
    /**
     * Lead needed to resume after an auto pause: cache events resume once the cached position is
     * more than 5000 ahead, or the cache is over 99.99 percent. The gap between 2000 and 5000
     * means a resumed item does not pause again at once.
     */
    private static final int AUTO_RESUME_DURATION = 5 * 1000;
    /**
     * Volatile so that the unlocked first check in ins() sees a fully built instance.
     */
    private static volatile MediaPlayerManager ins = null;
    static final boolean USE_PROXY = true;
    /**
     * Listeners are held weakly, so registering does not keep them alive. Collected entries are
     * skipped when notifying, and stay in the list until destroy clears it.
     */
    private final ArrayList<WeakReference<MediaPlayListener>> mMediaPlayListenerList;
    /**
     * Holds one of the PlayState constants and starts as STOP.
     */
    private int currentState = PlayState.STOP;
    /**
     * Null until set, or until getPlayConfig fills in the default; destroy sets it back to null.
     */
    private PlayConfig playConfig;
    /**
     * The one item that all delegate callbacks and cache events are matched against; null means
     * nothing is current. Set only in playInteriorImp, and cleared by resetPlayState and on cache
     * failure.
     */
    private PlayingMedia currentSong;
    /**
     * Set to null by destroy, which is why nearly every use is null-checked.
     */
    private PlayerDelegate playerDelegate = new PlayerDelegate();
    /**
     * Counts open play pages; when playPageDestroy brings it to zero or below, destroy runs.
     */
    private int playPageCount;//用于管理播放页面创建和销毁
    /**
     * Reset to zero when a new play starts, when the item is prepared, and when a local file is
     * found.
     */
    private int retryCount;


    /**
     * Gets ins.
     *
     * @return the ins
     */
    public static MediaPlayerManager ins() {
        // Double-checked locking: once the instance exists, callers skip the class lock.
        if (ins == null) {
            synchronized (MediaPlayerManager.class) {
                if (ins == null) {
                    // The constructor subscribes to events, so the first call here also starts
                    // event delivery.
                    ins = new MediaPlayerManager();
                }
            }
        }
        // After destroy has set the field to null, the next call builds a fresh instance.
        return ins;
    }

    private MediaPlayerManager() {
        // Subscribes to event ids 9, 56, 57 and 14; onNotify switches on the id it receives.
        EventProxy.addEventListener(this, 9, 56, 57, 14);
        // Delegate callbacks come back to this object's onPrepared, onPlaying, onPause and the
        // other callback methods below.
        playerDelegate.setMediaPlayerCallBack(this);
        mMediaPlayListenerList = new ArrayList<>();

    }

    /**
     * Gets play config.
     *
     * @return the play config
     */
    private PlayConfig getPlayConfig() {
        // Lazy default, so transformUnit always has a config even before setPlayConfig is called.
        if (playConfig == null) {
            playConfig = PlayConfig.getDefaultConfig();
        }
        return playConfig;
    }

    /**
     * Sets play config.
     *
     * @param playConfig the play config
     */
    public void setPlayConfig(PlayConfig playConfig) {
        // The same config is also handed to the delegate; a null argument makes getPlayConfig fall
        // back to the default later.
        this.playConfig = playConfig;
        if (playerDelegate != null) {
            playerDelegate.setPlayConfig(playConfig);
        }
    }


    public boolean isPlaying() {
        // False for BUFFERING, PREPARING and PREPARED, even though an item is current.
        return currentState == PlayState.PLAYING;
    }

    public int getCurrentState() {
        return currentState;
    }

    public int getCurrent() {
        synchronized (this) {
            // Position from the last onProgressChanged, in raw delegate units; 0 when no item is
            // current.
            return currentSong == null ? 0 : currentSong.current;
        }
    }

    public int getDuration() {
        synchronized (this) {
            return currentSong == null ? 0 : currentSong.duration;
        }
    }

    public int getCache() {
        synchronized (this) {
            // cachePercent is a fraction from 0 to 1 (onNotify stores percent / 100), so for
            // example 0.5 × 180000 gives 90000. The result is in raw units and is not passed
            // through transformUnit.
            return (int) (currentSong == null ? 0.0F : currentSong.cachePercent * currentSong.duration);
        }
    }

    /**
     * 业务同步播放接口
     */
    public void play(String url, String playId, Surface surface, int mediaOwner) {
        // Shortcut that starts at 0 and loops.
        play(url, playId, surface, 0, mediaOwner, true);
    }


    /**
     * 业务同步播放接口
     */
    public void play(String url, String playId, Surface surface, int startAtTime, int mediaOwner, boolean isLoop) {
        // Listeners hear the new id and url before the lock is taken and before any state changes,
        // even when the same item is already playing.
        notifyCurrentChange(url, playId);
        synchronized (this) {
            LogUtil.d(TAG, "play-->:id:" + playId + "\t mediaOwner:" + mediaOwner + "\t url:" + url + "\t id$url>has:" + (playId + url).hashCode());
            // A fresh play request starts with no retries.
            retryCount = 0;
            playInterior(url, playId, surface, startAtTime, mediaOwner, isLoop);
        }
        // Sent after the lock is released. It reports whatever currentState is now: PREPARING for
        // a new item, or the unchanged state when the same item was already playing or preparing.
        // It reaches listeners only if playId matches currentSong.
        notifyPlayState(playId, mediaOwner, currentState);
    }

    /**
     * @param url
     * @param playId
     * @param surface
     * @param mediaOwner
     * @param isLoop
     * @param playType
     * @param startAtTime
     * @param endAtTime
     */
    private void playInteriorImp(String url, String playId, Surface surface, int mediaOwner, boolean isLoop, int playType, int startAtTime, int endAtTime) {
        // An empty url changes nothing, and any current item keeps playing.
        if (TextUtils.isEmpty(url)) {
            return;
        }  //判断播放链接是否为空
        // The proxy server is started on every play request.
        ProxyManager.startServer(); //开启proxy服务
        // If the same media is already PLAYING or PREPARING, it is not restarted; only a missing
        // cache path url is filled in. isSameSong is given url, owner, type and range but not the
        // play id. Paused, failed or completed items fall through and restart.
        if (currentSong != null
                && (currentState == PlayState.PLAYING || currentState == PlayState.PREPARING)
                && currentSong.isSameSong(url, mediaOwner, playType, startAtTime, endAtTime)
                ) {
            if (TextUtils.isEmpty(currentSong.getCachePathUrl()) && !TextUtils.isEmpty(currentSong.getUrl())) {
                currentSong.setCachePathUrl(buildResourceTag(url));   //proxy url
            }
            return;
        }
        // The anonymous listener below captures this local copy, so its callbacks use the delegate
        // that existed at this call even if the field is later set to null.
        PlayerDelegate playerDelegate = this.playerDelegate;
        if (playerDelegate != null) {
            // The previous item is stopped before the new one is prepared.
            playerDelegate.stop(); //player代理停止播放
        }

        // Audio focus is requested for every new item that gets this far.
        AudioActionManager.ins().requestAudioFocus();
        // Each callback checks by identity that this PlayingMedia is still currentSong, so late
        // callbacks from items that were replaced or stopped are ignored.
        PlayingMedia playing = new PlayingMedia(url, playId, mediaOwner, new PlayingMedia.IPlayingListener() {
            @Override
            public void onSuccess(PlayingMedia playingMedia) {
                synchronized (MediaPlayerManager.this) {
                    if (playingMedia != currentSong) {
                        return;
                    }
                    // The delegate is started only while still PREPARING; a headset action that
                    // set STOP in the meantime prevents it.
                    if (currentState == PlayState.PREPARING) {
                        if (playerDelegate != null) {
                            playerDelegate.play(playingMedia.getPlayUrl(), playingMedia.getPlayId(), surface, startAtTime, endAtTime, isLoop, mediaOwner);
                        }
                    }
                }
            }

            @Override
            public void onError(PlayingMedia playingMedia) {
                synchronized (MediaPlayerManager.this) {
                    if (playingMedia != currentSong) {
                        return;
                    }
                    // A load error does not override PLAYING; otherwise the state becomes FAILED
                    // and listeners are told.
                    if (currentState != PlayState.PLAYING) {
                        currentState = PlayState.FAILED;
                        notifyPlayState(playingMedia.getPlayId(), mediaOwner, PlayState.FAILED);
                    }
                }
            }

            @Override
            public void onLocalFile(PlayingMedia playingMedia, boolean isLocal) {
                synchronized (MediaPlayerManager.this) {
                    if (playingMedia != currentSong) {
                        return;
                    }
                    // A local file starts the delegate directly and resets retries; a non-local
                    // result marks the item FAILED.
                    if (isLocal) {
                        retryCount = 0;
                        if (playerDelegate != null) {
                            playerDelegate.play(playingMedia.getPlayUrl(), playingMedia.getPlayId(), surface, startAtTime, endAtTime, isLoop, mediaOwner);
                        }
                    } else {

                        currentState = PlayState.FAILED;
                        notifyPlayState(playingMedia.getPlayId(), mediaOwner, currentState);
                    }
                }
            }
        });
        // Callers pass type 0 (from the start), 1 (start offset) or 3 (range). These fields are
        // set before currentSong is published and start() runs.
        playing.playType = playType;
        playing.startAtTime = startAtTime;
        playing.endAtTime = endAtTime;
        // currentSong and PREPARING are assigned before start(), so a callback arriving
        // synchronously on this thread passes the identity check and sees PREPARING; the monitor
        // is reentrant.
        currentSong = playing;
        currentState = PlayState.PREPARING;
        playing.start();
    }

    /**
     * 播放内部调用API
     *
     * @param url
     * @param playId
     * @param surface
     * @param startAtTime
     * @param mediaOwner
     */
    private void playInterior(String url, String playId, Surface surface, int startAtTime, int mediaOwner, boolean isLoop) {
        // Type is 1 when there is a start offset, otherwise 0, and there is no end; for example
        // startAtTime 3000 gives type 1, and 0 gives type 0.
        playInteriorImp(url, playId, surface, mediaOwner, isLoop, startAtTime > 0 ? 1 : 0, startAtTime, 0);
    }

    /**
     * Sets surface.
     *
     * @param surface the surface
     * @param url     the url
     * @param playId  the play id
     */
    public void setSurface(Surface surface, String url, String playId) {
        synchronized (this) {
            if (currentSong == null) {
                return;
            }
            // Matches url and play id, but not owner.
            if (TextUtils.equals(currentSong.getUrl(), url) && TextUtils.equals(currentSong.getPlayId(), playId)) {
                if (playerDelegate != null) {
                    playerDelegate.setSurface(surface);
                }
            }
        }
    }

    /**
     * Clear surface.
     *
     * @param url       the url
     * @param playId    the play id
     * @param mediaHash the media hash
     */
    private void clearSurface(String url, String playId, int mediaHash) {
        synchronized (this) {
            if (currentSong == null) {
                return;
            }
            // Unlike setSurface, this matches url and owner (passed as mediaHash) and ignores play
            // id.
            if (TextUtils.equals(currentSong.getUrl(), url) && mediaHash == currentSong.getMediaOwner()) {
                if (playerDelegate != null) {
                    playerDelegate.setSurface(null);
                }
            }
        }
    }

    /**
     * Clear surface.
     *
     * @param url       the url
     * @param playId    the play id
     * @param mediaHash the media hash
     */
    private void clearSurfaceV2(String url, String playId, int mediaHash) {
        synchronized (this) {
            if (currentSong == null) {
                return;
            }
            if (TextUtils.equals(currentSong.getUrl(), url) && mediaHash == currentSong.getMediaOwner()) {
                if (playerDelegate != null) {
                    // Same matching as clearSurface, but clears the surface through setSurfaceV2.
                    playerDelegate.setSurfaceV2(null);
                }
            }
        }
    }

    /**
     * Pause playback.
     */
    public void pausePlayback() {
        // Pauses whatever the delegate is playing; currentState is updated later by the delegate's
        // onPause callback, not here.
        if (playerDelegate != null) {
            playerDelegate.pause();
        }
    }

    /**
     * Pause playback.
     *
     * @param url        the url
     * @param playId     the play id
     * @param mediaOwner the media owner
     */
    public void pausePlayback(String url, String playId, int mediaOwner) {
        LogUtil.d(TAG, "pausePlayback--->:id:" + playId + "\t owner:" + mediaOwner + "\t url:" + url);
        // Acts only when url, play id and owner all match the current item.
        if (currentSong != null
                && TextUtils.equals(currentSong.getUrl(), url)
                && TextUtils.equals(currentSong.getPlayId(), playId)
                && mediaOwner == currentSong.getMediaOwner()) {
            if (getCurrentState() == PlayState.PREPARING) {
                // A pause while still PREPARING becomes a full stop: listeners get STOP,
                // currentSong is cleared, and the pending PlayingMedia then fails its identity
                // check.
                stopPlayback();
            } else {
                if (playerDelegate != null) {
                    playerDelegate.pause();
                }
            }
        }
    }

    /**
     * 释放播放资源
     *
     * @param playId
     * @param url
     * @param surfaceOwner
     */
    public void surfaceDestroy(String playId, String url, int surfaceOwner) {
        // The surface owner is used as the media hash that clearSurface compares with the current
        // owner.
        clearSurface(url, playId, surfaceOwner);
    }

    /**
     * 释放播放资源
     *
     * @param playId
     * @param url
     * @param surfaceOwner
     */
    public void surfaceDestroyV2(String playId, String url, int surfaceOwner) {
        clearSurfaceV2(url, playId, surfaceOwner);
    }

    /**
     * Stop playback.
     */
    public void stopPlayback() {
        synchronized (this) {
            if (currentSong != null) {
                // STOP is sent before the reset, because notifyPlayState delivers only while
                // playId still matches currentSong.
                notifyPlayState(currentSong.getPlayId(), currentSong.getMediaOwner(), PlayState.STOP);
                resetPlayState();
            }
            if (playerDelegate != null) {
                // The delegate is stopped even when no item is current.
                playerDelegate.stop();
            }
        }
    }

    /**
     * Resume playback.
     */
    private void resumePlayback() {
        // Clearing the auto-pause flag stops later cache events from trying to resume again;
        // onSeek calls this method.
        synchronized (this) {
            if (currentSong != null) {
                currentSong.isAutoPause = false;
            }
        }
        if (playerDelegate != null) {
            playerDelegate.resume();
        }
    }

    /**
     * Resume playback.
     *
     * @param url        the url
     * @param playId     the play id
     * @param surface    the surface
     * @param mediaOwner the media owner
     */
    public void resumePlayback(String url, String playId, Surface surface, int startAtTime, int mediaOwner, boolean isLoop) {
        // The nested play calls re-enter this monitor, so their listener notifications run while
        // the lock is held.
        synchronized (this) {
            LogUtil.d(TAG, "resumePlayback-->:id:" + playId + "\t owner:" + mediaOwner + "\t url:" + url + "\t surface:" + surface);
            if (currentSong != null) {
                if (TextUtils.equals(currentSong.url, url) && TextUtils.equals(currentSong.getPlayId(), playId)) {
                    currentSong.isAutoPause = false;
                    // With currentSong non-null, STOP comes from a headset action during
                    // PREPARING, because stopPlayback clears currentSong and so lands in the last
                    // branch.
                    if (getCurrentState() == PlayState.STOP || getCurrentState() == PlayState.COMPLETION) {//结束或停止后重新播放
                        play(url, playId, surface, startAtTime, mediaOwner, isLoop);
                    } else {
                        // Same owner: PAUSE and PREPARED resume on the given surface, FAILED
                        // replays, and PLAYING, PREPARING and BUFFERING are only logged. A
                        // different owner always replays.
                        if (currentSong.getMediaOwner() == mediaOwner) {
                            if (currentState == PlayState.PAUSE || currentState == PlayState.PREPARED) {
                                if (playerDelegate != null) {
                                    playerDelegate.setSurface(surface);
                                    playerDelegate.resume(); //播放继续
                                    LogUtil.d(TAG, "resumePlayback:   resume");
                                }
                            } else if (currentState == PlayState.FAILED) { //重置播放
                                play(url, playId, surface, startAtTime, mediaOwner, isLoop);
                            } else {
                                LogUtil.d(TAG, "resumePlayback:   resume  current:" + currentState);
                            }
                        } else {
                            play(url, playId, surface, startAtTime, mediaOwner, isLoop);
                            LogUtil.d(TAG, "resumePlayback:   resume  not same owner:  play");
                        }

                    }
                } else {
                    play(url, playId, surface, startAtTime, mediaOwner, isLoop);
                }
            } else {
                play(url, playId, surface, startAtTime, mediaOwner, isLoop);
            }
        }
    }

    /**
     * Seek playback boolean.
     *
     * @param url    the url
     * @param playId the play id
     * @param pos    the pos
     * @return the boolean
     */
    public boolean seekPlayback(String url, String playId, int pos) {
        // Seeks only within the current item, matched by play id and url.
        synchronized (this) {
            if (playerDelegate != null) {
                PlayingMedia currentSong = this.currentSong;
                if (currentSong == null) {
                    return false;
                }
                if (!TextUtils.equals(currentSong.getPlayId(), playId)) {
                    return false;
                }
                if (!TextUtils.equals(currentSong.url, url)) {
                    return false;
                }
                if (BuildConfig.moodEnabledCache) {
                    // With caching enabled, the duration must be known and the target must be
                    // inside it; for example, duration 180000 with pos 200000 returns false.
                    // Without caching, any position is passed to the delegate.
                    if (currentSong.duration > 0 && pos < currentSong.duration) {
                        playerDelegate.seek(pos);
                        return true;
                    }
                } else {
                    playerDelegate.seek(pos);
                    return true;
                }
                return false;
            }
            return false;
        }
    }

    /**
     * 设置当前音频静音
     *
     * @param isMute
     */
    public void setMute(boolean isMute) {
        if (playerDelegate != null) {
            // Muting sets volume 0 and unmuting sets full volume 1; there is no partial level.
            playerDelegate.setVolume(isMute ? 0.0F : 1.0F);
        }
    }

    /**
     * Seek playback with change resource boolean.
     *
     * @param url         the url
     * @param playId      the play id
     * @param surface     the surface
     * @param startAtTime
     * @return true: 可以播放，false，不需要更改播放进度，进度不足
     */
    public boolean seekPlaybackWithChangeResource(String url, String playId, Surface surface, int startAtTime, int mediaOwner, boolean isLoop) {
        // Returns true when it played or seeked, and false when there is no item or delegate, or
        // the target is beyond the cached part.
        synchronized (this) {
            PlayerDelegate playerDelegate = this.playerDelegate;
            PlayingMedia currentSong = this.currentSong;
            if (currentSong == null || playerDelegate == null) {
                return false;
            }
            // A different item is started at startAtTime instead of seeking.
            if (!TextUtils.equals(currentSong.getPlayId(), playId) || !TextUtils.equals(currentSong.url, url)) {
                play(url, playId, surface, startAtTime, mediaOwner, isLoop);
                return true;
            }
            if (BuildConfig.moodEnabledCache) {
                // Only cached positions can be seeked to: duration 100000 with cachePercent 0.4
                // allows up to 40000, so 30000 seeks and 50000 returns false.
                if (currentSong.duration > 0 && startAtTime < currentSong.duration * currentSong.cachePercent) {
                    playerDelegate.seek(startAtTime);
                    return true;
                }
            } else {
                playerDelegate.seek(startAtTime);
                return true;
            }
            return false;
        }
    }

    /**
     * Reset play state.
     */
    private void resetPlayState() {
        // Drops the current item and returns to STOP without notifying anyone.
        synchronized (this) {
            currentSong = null;
            currentState = PlayState.STOP;
        }
    }


    @Override
    public void onNotify(Object sender, int id, Object... args) {
        // Each event id carries its own argument layout, read by position below.
        switch (id) {
            case 14: // audio action
                // args[0] holds the action, as an int.
                final int audioAction = (int) args[0];
                onHeadsetActions(audioAction);
                break;
            case 56: // media cache progress
                // For id 56, args[0] is a float percent from 0 to 100, args[1] an int state and
                // args[2] the play id. Only state 10 with a play id continues.
                int state = (int) args[1];
                if (state != 10 || args[2] == null) {
                    return;
                }
                String playIdNotify = String.valueOf(args[2]);
                if (TextUtils.isEmpty(playIdNotify)) {
                    return;
                }
                float percent = (float) args[0];
                synchronized (this) {
                    if (currentSong != null && TextUtils.equals(currentSong.getPlayId(), playIdNotify)) {
                        // Stored as a fraction, so 30 becomes 0.3.
                        currentSong.cachePercent = percent / 100;
                        if (currentSong.duration > 0) {
                            // For example, duration 200000 with 0.3 cached gives a cacheProgress
                            // of 60000.
                            int cacheProgress = (int) (currentSong.duration * currentSong.cachePercent);
                            // Only acts while onProgressChanged has requested an auto pause.
                            if (currentSong.isAutoPause) {
                                // For example, current 55000 with cache 60000 is a 5000 lead,
                                // which is not over 5000, so it keeps waiting; cache 61000
                                // resumes.
                                if (percent > 99.99 || ((cacheProgress - currentSong.current > AUTO_RESUME_DURATION))) {
                                    // The delegate is resumed only if the state is BUFFERING and
                                    // the delegate reported the pause as buffer-caused
                                    // (isAutoPaused), which is separate from this class's own
                                    // isAutoPause request.
                                    if (currentState == PlayState.BUFFERING && currentSong.isAutoPaused) {
                                        currentSong.isAutoPause = false;
                                        if (playerDelegate != null) {
                                            playerDelegate.resume(); //播放继续
                                        }
                                    }
                                    // In this path listeners get the new cache position, converted
                                    // with transformUnit.
                                    for (WeakReference<MediaPlayListener> listener : mMediaPlayListenerList) {
                                        if (listener != null) {
                                            MediaPlayListener listener1 = listener.get();
                                            if (listener1 != null) {
                                                listener1.onCacheProgressChange(currentSong.getPlayId(), currentSong.getUrl(), transformUnit(cacheProgress));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case 57: // media cache failure
                LogUtil.d(TAG, "EVENT_MEDIA_CACHE_FAILURE ----缓存失败 ");
                // For id 57, args[0] is the state, args[1] the play id and args[4] the url.
                int state1 = (int) args[0];
                if (state1 != 10 || args[1] == null) {
                    return;
                }
                String playIdNotify1 = String.valueOf(args[1]);
                String url2 = (String) args[4];
                if (TextUtils.isEmpty(playIdNotify1) || TextUtils.isEmpty(url2)) {
                    return;
                }
                synchronized (this) {
                    // Matched against getPlayUrl, the url actually played, rather than getUrl.
                    if (currentSong != null && TextUtils.equals(currentSong.getPlayUrl(), url2)) {
                        // The flag lets onProgressChanged fail the item later instead of waiting
                        // for cache that will not come.
                        currentSong.isCacheFailed = true;
                        // The item fails at once only if it is already waiting for cache or has no
                        // known duration yet (not prepared); otherwise it keeps playing what is
                        // already buffered.
                        if (currentSong.isAutoPause || currentSong.duration == 0) {
                            currentState = PlayState.FAILED;
                            if (playerDelegate != null) {
                                playerDelegate.stop();
                            }
                            // Notified before currentSong is set to null, since notifyPlayState
                            // needs the ids to match.
                            notifyPlayState(playIdNotify1, currentSong.getMediaOwner(), currentState);
                            currentSong = null;
                        }
                    }
                }

                break;
            default:
                break;
        }
    }


    @Override
    public void onPrepared(Pair<String, Integer> playIdOwner, String url, int duration, int mediaWidth, int mediaHeight) {
        synchronized (this) {
            // Callbacks identify their item by a pair of play id and owner; any mismatch is a
            // stale item and is ignored.
            if (currentSong == null
                    || !TextUtils.equals(playIdOwner.getFirst(), currentSong.getPlayId())
                    || playIdOwner.getSecond() != currentSong.getMediaOwner()) {
                return;
            }
            retryCount = 0;
            currentSong.duration = duration;
            // cachePercent is exactly 1 only when a cache event reported 100, so the whole
            // duration is reported as cached.
            if (currentSong.cachePercent == 1) {
                for (WeakReference<MediaPlayListener> listener : mMediaPlayListenerList) {
                    if (listener != null) {
                        MediaPlayListener listener1 = listener.get();
                        if (listener1 != null) {
                            listener1.onCacheProgressChange(currentSong.getPlayId(), currentSong.getUrl(), transformUnit(currentSong.duration));
                        }
                    }
                }
            }
            // PREPARED carries extra values: the converted duration, then the media width and
            // height.
            notifyPlayState(playIdOwner.getFirst(), playIdOwner.getSecond(), PlayState.PREPARED, transformUnit(duration), mediaWidth, mediaHeight);
        }
    }

    /**
     * On completion.
     *
     * @param playIdOwner the play id owner
     * @param url         the url
     */

    @Override
    public void onCompletion(Pair<String, Integer> playIdOwner, String url, boolean isLocalFile) {
        synchronized (this) {
            if (currentSong == null || !TextUtils.equals(playIdOwner.getFirst(), currentSong.getPlayId())
                    || currentSong.getMediaOwner() != playIdOwner.getSecond()) {
                return;
            }
            // Completion is recorded so that resumePlayback will replay the item.
            currentState = PlayState.COMPLETION;
            notifyPlayState(playIdOwner.getFirst(), playIdOwner.getSecond(), PlayState.COMPLETION, isLocalFile);
        }
    }

    @Override
    public void onError(Pair<String, Integer> playIdOwner, String url) {
        synchronized (this) {
            if (currentSong == null || !TextUtils.equals(playIdOwner.getFirst(), currentSong.getPlayId())
                    || currentSong.getMediaOwner() != playIdOwner.getSecond()) {
                return;
            }
            currentState = PlayState.FAILED;
            notifyPlayState(playIdOwner.getFirst(), playIdOwner.getSecond(), PlayState.FAILED);
        }
    }

    @Override
    public void onPause(Pair<String, Integer> playIdOwner, String url, boolean isPauseByBuffer) {
        synchronized (this) {
            if (currentSong == null || !TextUtils.equals(playIdOwner.getFirst(), currentSong.getPlayId())
                    || currentSong.getMediaOwner() != playIdOwner.getSecond()) {
                return;
            }
            // The state becomes BUFFERING if this class requested the pause for caching, and PAUSE
            // otherwise.
            currentSong.isAutoPaused = isPauseByBuffer;
            currentState = currentSong.isAutoPause ? PlayState.BUFFERING : PlayState.PAUSE;
            notifyPlayState(playIdOwner.getFirst(), playIdOwner.getSecond(), currentState);
        }
    }


    @Override
    public void onPlaying(Pair<String, Integer> playIdOwner, String url) {
        LogUtil.d(TAG, "Playing-----");
        synchronized (this) {
            if (currentSong == null || !TextUtils.equals(playIdOwner.getFirst(), currentSong.getPlayId())
                    || currentSong.getMediaOwner() != playIdOwner.getSecond()) {
                return;
            }
            currentState = PlayState.PLAYING;
            notifyPlayState(playIdOwner.getFirst(), playIdOwner.getSecond(), PlayState.PLAYING);
        }
    }

    /**
     * Stop states are set by the calls that stop the item, not by this callback.
     */
    @Override
    public void onStop(Pair<String, Integer> playIdMediaOwner, String url) {
    }

    /**
     * On headset actions.
     *
     * @param action the action
     */
    private void onHeadsetActions(int action) {
        // For action 10, PLAYING becomes PAUSE and PREPARING becomes STOP, which leaves
        // currentSong in place. Other states stay as they are, but are still reported.
        switch (action) {
            case 10:
                // The state is changed here, before the delegate reports back.
                if (currentState == PlayState.PLAYING) {
                    currentState = PlayState.PAUSE;
                    if (playerDelegate != null) {
                        playerDelegate.pause();
                    }
                } else if (currentState == PlayState.PREPARING) {
                    currentState = PlayState.STOP;
                    if (playerDelegate != null) {
                        playerDelegate.stop();
                    }
                }

                if (currentSong != null) {
                    notifyPlayState(currentSong.getPlayId(), currentSong.getMediaOwner(), currentState);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Notify current change.
     *
     * @param url    the url
     * @param playId the play id
     */
    private void notifyCurrentChange(String url, String playId) {
        // Listeners are called on a snapshot outside the lock, so a listener may register or
        // unregister while being notified.
        ArrayList<WeakReference<MediaPlayListener>> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(mMediaPlayListenerList);
        }
        for (WeakReference<MediaPlayListener> listener : listeners) {
            if (listener != null) {
                MediaPlayListener listener1 = listener.get();
                if (listener1 != null) {
                    listener1.onCurrentMediaInfoChange(playId, url);
                }
            }
        }
    }

    /**
     * notifyPlayState.
     *
     * @param playId      the play id
     * @param playerState the player state
     */
    private void notifyPlayState(String playId, int mediaOwner, @PlayState.PlayStateDef int playerState, Object... pairs) {
        // Notifications are delivered only for the current item. playerState is passed as given
        // and may differ from currentState, as with STOP in stopPlayback.
        boolean isSame;
        ArrayList<WeakReference<MediaPlayListener>> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(mMediaPlayListenerList);
            LogUtil.d(TAG, "notifyPlayState  ->state" + playerState + "\t id:" + playId + "\t owner:" + mediaOwner + "\t currentSong.getPlayId():" + getCurrentPlayId() + "\t == " + TextUtils.equals(playId, getCurrentPlayId()));
            isSame = currentSong != null && TextUtils.equals(playId, currentSong.getPlayId());
        }
        if (isSame) {
            for (WeakReference<MediaPlayListener> listener : listeners) {
                if (listener != null) {
                    MediaPlayListener listener1 = listener.get();
                    if (listener1 != null) {
                        // The url is taken from currentSong at delivery time, and stays null if it
                        // was cleared in the meantime.
                        String url = null;
                        if (currentSong != null) {
                            url = currentSong.getUrl();
                        }
                        listener1.onPlayStateChange(playId, url, playerState, mediaOwner, pairs);
                    }
                }
            }
        }
    }

    /**
     * On progress changed.
     *
     * @param playIdOwner the play id owner
     * @param current     the current
     * @param duration    the duration
     */
    @Override
    public void onProgressChanged(Pair<String, Integer> playIdOwner, String url, int current, int duration, boolean isAutoPause) {
        synchronized (this) {
            if (currentSong == null || !TextUtils.equals(playIdOwner.getFirst(), currentSong.getPlayId())
                    || currentSong.getMediaOwner() != playIdOwner.getSecond()) {
                return;
            }
            // Keeps the current item's position and duration up to date for the getters and the
            // cache checks.
            currentSong.current = current;
            currentSong.duration = duration;
            currentSong.isAutoPaused = isAutoPause;
            int cacheProgress = (int) (currentSong.duration * currentSong.cachePercent);
            // Listeners are called here while the lock is held, with converted values.
            for (WeakReference<MediaPlayListener> listener : mMediaPlayListenerList) {
                if (listener != null) {
                    MediaPlayListener listener1 = listener.get();
                    if (listener1 != null) {
                        listener1.onProgressChange(playIdOwner.getFirst(), currentSong.getUrl(), playIdOwner.getSecond(), transformUnit(duration), transformUnit(current), transformUnit(cacheProgress));
                    }
                }
            }
            // Auto pausing happens only when caching is enabled.
            if (BuildConfig.moodEnabledCache) {
                // For example, duration 200000, current 50000 and cachePercent 0.25 give a
                // cacheProgress of 50000; the lead of 0 is under 2000, and both the 150000
                // remaining and the current 50000 exceed 2000, so playback is auto-paused.
                if (currentState == PlayState.PLAYING
                        && currentSong.duration > 0 && currentSong.duration - currentSong.current > AUTO_PAUSE_DURATION
                        && currentSong.current > AUTO_PAUSE_DURATION
                        && cacheProgress - currentSong.current < AUTO_PAUSE_DURATION) {
                    currentSong.isAutoPause = true;
                    // If the cache has already failed, waiting is pointless, so the item fails and
                    // is dropped.
                    if (currentSong.isCacheFailed) {
                        currentState = PlayState.FAILED;
                        if (playerDelegate != null) {
                            playerDelegate.stop();
                        }
                        notifyPlayState(playIdOwner.getFirst(), playIdOwner.getSecond(), currentState);
                        currentSong = null;
                        return;
                    }
                    if (playerDelegate != null) {
                        // After this, cache events on id 56 resume playback once the lead passes
                        // 5000.
                        playerDelegate.pauseWhenBuffer();
                    }
                    currentState = PlayState.BUFFERING;
                    notifyPlayState(playIdOwner.getFirst(), playIdOwner.getSecond(), currentState);
                }
            }
        }
    }

    /**
     * On seek.
     *
     * @param playIdOwner the play id owner
     */
    @Override
    public void onSeek(Pair<String, Integer> playIdOwner, String url, boolean isSeekSuccess) {
        // Listeners get the seek result; if an auto pause is pending, resumePlayback clears it and
        // resumes the delegate.
        synchronized (this) {
            if (currentSong == null || !TextUtils.equals(playIdOwner.getFirst(), currentSong.getPlayId())
                    || currentSong.getMediaOwner() != playIdOwner.getSecond()) {
                return;
            }
            for (WeakReference<MediaPlayListener> listener : mMediaPlayListenerList) {
                if (listener != null) {
                    MediaPlayListener listener1 = listener.get();
                    if (listener1 != null) {
                        listener1.onSeekResult(playIdOwner.getFirst(), currentSong.getUrl(), playIdOwner.getSecond(), isSeekSuccess);
                    }
                }
            }
            if (currentSong.isAutoPause) {
                resumePlayback();
            }
        }
    }

    /**
     * Gets current play id.
     *
     * @return the current play id
     */
    public String getCurrentPlayId() {
        // Read without the lock.
        return currentSong == null ? null : currentSong.getPlayId();
    }

    private int transformUnit(int value) {
        // Progress unit 0 leaves values raw; any other unit divides by 1000 with truncation, so
        // 61500 becomes 61.
        return getPlayConfig().getProgressUnit() == 0 ? value : (value / 1000);
    }

    /**
     * 构建资源地址
     *
     * @param originUrl 原始地址
     * @return 构建后的地址
     */
    static String buildResourceTag(String originUrl) {
        // Builds the cache path url that playInteriorImp stores for an item that is already
        // playing.
        return ProxyUtils.buildResourceTag(originUrl);
    }


    /**
     * ########################################################
     * #######################下面是其它播放功能#################
     * ########################################################
     */


    /**
     * 播放页面创建
     */
    public void playPageCreate() {
        // Paired with playPageDestroy; not synchronized.
        playPageCount++;
    }

    /**
     * 播放页面销毁
     */
    public void playPageDestroy() {
        playPageCount--;
        // When the last page closes the whole player is torn down; destroy also sets the count to
        // zero.
        if (playPageCount <= 0) {
            destroy();
        }
    }

    /**
     * 添加监听
     *
     * @param listener
     */
    public void registerPlayListener(MediaPlayListener listener) {
        synchronized (this) {
            // The same listener can be added more than once; unRegisterPlayListener removes every
            // copy.
            mMediaPlayListenerList.add(new WeakReference<>(listener));
        }
    }

    public void unRegisterPlayListener(MediaPlayListener listener) {
        synchronized (this) {
            // Entries whose referent is this listener are collected first; removeAll then removes
            // exactly those entries, since WeakReference compares by identity.
            ArrayList<WeakReference<MediaPlayListener>> tempList = new ArrayList<>(mMediaPlayListenerList.size());
            for (WeakReference<MediaPlayListener> listener1 : mMediaPlayListenerList) {
                if (listener1 != null) {
                    MediaPlayListener listener2 = listener1.get();
                    if (listener2 != null) {
                        if (listener2 == listener) {
                            tempList.add(listener1);
                        }
                    }
                }
            }
            if (!CollectionUtils.isEmpty(tempList)) {
                mMediaPlayListenerList.removeAll(tempList);
            }
        }
    }

    public static void destroy() {
        // Locks on the class, like ins(), so a concurrent ins() waits until teardown is done.
        synchronized (MediaPlayerManager.class) {
            if (ins != null) {
                // Listeners are cleared first, so the STOP sent by stopPlayback below reaches none
                // of them.
                ins.mMediaPlayListenerList.clear();
                ins.playPageCount = 0;
                ins.playConfig = null;
                // Called while the delegate still exists, so current playback is stopped before
                // the service is.
                ins.stopPlayback();
                if (ins.playerDelegate != null) {
                    ins.playerDelegate.stopService();
                    ins.playerDelegate = null;
                }
                ins.resetPlayState();
                // Unsubscribes from each event id that the constructor registered.
                EventProxy.removeEventListener(56, ins);
                EventProxy.removeEventListener(57, ins);
                EventProxy.removeEventListener(9, ins);
                EventProxy.removeEventListener(14, ins);
                // The next ins() builds a new instance with a new delegate.
                ins = null;
            }
        }
        // Runs outside the lock, and even when there was no instance.
        ProxyManager.stopServer();
    }

    /**
     * Range playback without a surface, using type 3 with both start and end times.
     */
    public void playRange(String url, String playId, int startAtTime, int endAtTime, int mediaOwner, boolean isLoop) {
        notifyCurrentChange(url, playId);
        synchronized (this) {
            LogUtil.d(TAG, "playRange-->:id:" + playId + "\t mediaOwner:" + mediaOwner + "\t range[" + startAtTime + "~" + endAtTime + "]\t url:" + url + "\t id$url>has:" + (playId + url).hashCode());
            retryCount = 0;
            playInteriorImp(url, playId, null, mediaOwner, isLoop, 3, startAtTime, endAtTime);
        }
        notifyPlayState(playId, mediaOwner, currentState);
    }


    /**
     * Same as the other playRange, but passes a surface for video output.
     */
    public void playRange(String url, Surface surface, String playId, int startAtTime, int endAtTime, int mediaOwner, boolean isLoop) {
        notifyCurrentChange(url, playId);
        synchronized (this) {
            LogUtil.d(TAG, "playRange-->:id:" + playId + "\t mediaOwner:" + mediaOwner + "\t range[" + startAtTime + "~" + endAtTime + "]\t url:" + url + "\t id$url>has:" + (playId + url).hashCode());
            retryCount = 0;
            playInteriorImp(url, playId, surface, mediaOwner, isLoop, 3, startAtTime, endAtTime);
        }
        notifyPlayState(playId, mediaOwner, currentState);
    }

    /**
     * 播放状态
     */
    public interface PlayState {
        /**
         * Positive values are normal stages; FAILED and ABNORMAL are negative.
         */
        int PREPARING = 1;
        int PREPARED = 2;
        int BUFFERING = 3;
        int PLAYING = 4;
        int PAUSE = 5;
        int STOP = 6;
        int COMPLETION = 7;
        int FAILED = -1;
        int ABNORMAL = -2;

        /**
         * Marker annotation for int values holding these states; it declares no retention, so the
         * Java default applies.
         */
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        @interface PlayStateDef {

        }
    }
}
