/*
 * Plays one media source at a time through a single shared MediaPlayer and reports its lifecycle
 * to one listener. play builds a new player, wires its buffering, completion, error and prepared
 * callbacks, then prepares it asynchronously. Once prepared, playback starts, the state becomes
 * playing, and a self-reposting task begins reporting the current position. Every path that ends
 * playback clears the player field and state at once and cancels the position task. stop(boolean)
 * hands the old player to a background task for stop, reset and release. The state enum tracks
 * what isPlaying() alone cannot show, such as preparing versus paused.
 */
package com.pelnoren.chunk.media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Surface;

import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.utils.LogUtil;

public class CustomizationMediaManager {

    private static final String TAG = "CustomizationMediaManager";

    /**
     * Callbacks fire from the MediaPlayer callbacks and from the position task; every call site
     * checks for a null listener first, so setting one is optional.
     */
    public interface IOnMediaEventListener {
        public void onDurationChanged(int duration);

        public void onCurrentPositionChanged(int position);

        public void onCompletion();

        public void onBufferingUpdate(int percent);

        public void onError(int errorTpe, int errorCode);

        public void onPlaying();

        public void onPause();

        public void onStop();

        public void onPrepare();
    }

    private static CustomizationMediaManager instance = null;

    /**
     * Created on first call and reused afterwards, so all callers share one player, one listener
     * and one state.
     */
    public static CustomizationMediaManager instance() {
        if (instance == null)
            instance = new CustomizationMediaManager();
        return instance;
    }

    private MediaPlayer mMediaPlayer = null;
    /**
     * mResource and isLoop remember the last play request so resume can replay it after the player
     * fails.
     */
    private String mResource = null;
    private boolean isLoop = false;
    private STATE state = STATE.stop;

    /**
     * Only one listener is held; setListener replaces any earlier one, and null removes it.
     */
    private IOnMediaEventListener onMediaEventListener = null;

    public void setListener(IOnMediaEventListener l) {
        this.onMediaEventListener = l;
    }

    public IOnMediaEventListener getListener() {
        return onMediaEventListener;
    }

    /**
     * A null or empty resource returns without touching current playback. Otherwise the call
     * returns right after prepareAsync, and playback starts later in onPrepared.
     */
    public void play(final String resource, final boolean isLoop) {
        if (!TextUtils.isEmpty(resource)) {
            this.mResource = resource;
            this.isLoop = isLoop;
            // Releases any earlier player and cancels its position task before the new one exists;
            // false keeps onStop from firing, since playback is being replaced rather than ended.
            stop(false);
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                mMediaPlayer.setDataSource(resource);
                mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        if (onMediaEventListener != null) {
                            onMediaEventListener.onBufferingUpdate(percent);
                        }
                    }
                });
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // With looping on, completion is not an end: the player is restarted if it
                        // stopped, and the listener hears nothing.
                        if (!mp.isLooping()) {
                            stopCallbackCurrentPosition();
                            // Here the player is released directly on the callback thread, not
                            // through the background task used by stop.
                            mp.release();
                            mMediaPlayer = null;
                            state = STATE.stop;
                            if (onMediaEventListener != null)
                                onMediaEventListener.onCompletion();
                            LogUtil.d(TAG, "onCompletion： " + Thread.currentThread().getId() + "线程中运行");
                        } else {
                            if (!mp.isPlaying())
                                mp.start();
                        }
                    }
                });
                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int error, int code) {
                        if (onMediaEventListener != null)
                            onMediaEventListener.onError(error, code);
                        LogUtil.d(TAG, "onError： " + Thread.currentThread().getId() + "线程中运行");
                        // stop(false) discards the player without onStop, since the listener
                        // already got onError. Returning true marks the error as handled, so
                        // MediaPlayer does not also call the completion listener.
                        stop(false);
                        return true;
                    }
                });
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (mp != null) {
                            LogUtil.d(TAG, "onPrepared： " + Thread.currentThread().getId() + "线程中运行");
                            if (onMediaEventListener != null) {
                                // On success the listener hears onPrepare, then onDurationChanged,
                                // then onPlaying after start. The duration is -1 when getDuration
                                // throws, and it is reported only if a listener was set when
                                // preparation finished.
                                onMediaEventListener.onPrepare();
                                // 绑定时长
                                int duration = 0;
                                try {
                                    duration = mp.getDuration();
                                } catch (Exception ex) {
                                    duration = -1;
                                } finally {
                                    if (onMediaEventListener != null) {
                                        onMediaEventListener.onDurationChanged(duration);
                                    }
                                }
                            }
                            mp.start();
                            state = STATE.playing;
                            startCallbackCurrentPosition();
                            if (onMediaEventListener != null)
                                onMediaEventListener.onPlaying();
                        }
                    }
                });
                mMediaPlayer.setLooping(isLoop);
                // The state stays preparing until onPrepared; playOrPause and seek refuse to act
                // while it does.
                state = STATE.preparing;
                // 异步准备
                mMediaPlayer.prepareAsync();
            } catch (Exception ex) {
                // Any failure while setting up, such as a bad data source, discards the new player
                // and reports a stop to the listener.
                LogUtil.d(TAG, "play failed: " + ex);
                // mMediaPlayer already points at the new player here, so stop(true) hands it off
                // for release and the listener gets onStop.
                stop(true);
            }
        }
    }

    /**
     * Changes only the current player; the remembered isLoop is untouched, so a replay from resume
     * uses the value last passed to play.
     */
    public void setLoop(final boolean isLoop) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(isLoop);
        }
    }

    /**
     * Toggles between pause and play. Returns true when a toggle happened. Returns false when
     * there is no player, when it is still preparing, or when MediaPlayer throws
     * IllegalStateException, which is swallowed.
     */
    public boolean playOrPause() {
        boolean returnValue = false;
        // The field is read once so that a concurrent stop setting it to null cannot cause a null
        // dereference midway.
        MediaPlayer curMediaPlayer = mMediaPlayer;
        try {
            if (curMediaPlayer != null) {
                if (curMediaPlayer.isPlaying()) {
                    curMediaPlayer.pause();
                    this.stopCallbackCurrentPosition();
                    if (onMediaEventListener != null)
                        onMediaEventListener.onPause();
                } else if (state == STATE.preparing) {
                    return false;
                } else {
                    curMediaPlayer.start();
                    this.startCallbackCurrentPosition();
                    if (onMediaEventListener != null)
                        onMediaEventListener.onPlaying();
                }
                returnValue = true;
            }
        } catch (IllegalStateException e) {
        }
        return returnValue;
    }

    /**
     * Returns false when there is no player; if the query throws, the player is discarded without
     * onStop and false is returned.
     */
    public boolean isPlaying() {
        boolean returnValue = false;
        MediaPlayer curMediaPlayer = this.mMediaPlayer;
        if (curMediaPlayer != null) {
            try {
                returnValue = curMediaPlayer.isPlaying();
            } catch (Exception ex) {
                this.error(ex);
            }
        }
        return returnValue;
    }

    /**
     * The exception itself is ignored; the only effect is dropping the player without an onStop
     * callback.
     */
    private void error(Exception e) {
        this.stop(false);
    }

    /**
     * Notifies the listener with onStop, but only when a player exists.
     */
    public void stop() {
        this.stop(true);
    }

    /**
     * @description 停止播放
     */
    private synchronized void stop(boolean isCallback) {
        MediaPlayer curMediaPlayer = this.mMediaPlayer;
        if (curMediaPlayer != null) {
            Task task = new Task(1, new ITaskHandler() {
                @Override
                public void handler(Task task, int type, Object[] params) {
                    MediaPlayer curMediaPlayer = (MediaPlayer) params[0];
                    try {
                        // stop is tried only while playing. An IllegalStateException is ignored
                        // and any other throwable is rethrown, but the finally block still resets
                        // and releases the player either way.
                        if (curMediaPlayer.isPlaying()) {
                            curMediaPlayer.stop();
                        }
                    } catch (IllegalStateException e) {
                    } catch (Throwable e) {
                        throw e;
                    } finally {
                        try {
                            curMediaPlayer.reset();
                            curMediaPlayer.release();
                        } catch (Exception ex) {
                        }
                    }
                }
            }, curMediaPlayer);
            task.postToBackground();
            this.mMediaPlayer = null;
            this.state = STATE.stop;
            this.stopCallbackCurrentPosition();
            if (isCallback && onMediaEventListener != null)
                onMediaEventListener.onStop();
            LogUtil.d(TAG, "停止播放器");
        }
    }

    /**
     * @description 暂停播放
     */
    public void pause() {
        MediaPlayer curMediaPlayer = this.mMediaPlayer;
        if (curMediaPlayer != null) {
            try {
                if (curMediaPlayer.isPlaying()) {
                    curMediaPlayer.pause();
                    this.state = STATE.pause;
                    LogUtil.d(TAG, "pause： " + Thread.currentThread().getId() + "线程中运行");
                    this.stopCallbackCurrentPosition();
                    if (onMediaEventListener != null)
                        onMediaEventListener.onPause();
                }
            } catch (IllegalStateException e) {
                this.error(e);
            }
        }
    }

    /**
     * One task is reused for all position updates; it is created on the first start and afterwards
     * only cancelled, never dropped.
     */
    private Task updateCurrentPosition;

    /**
     * @description 更新进度
     */
    private void getCurrentPosition() {
        if (this.mMediaPlayer != null && onMediaEventListener != null) {
            try {
                onMediaEventListener.onCurrentPositionChanged(mMediaPlayer.getCurrentPosition());
            } catch (Exception ex) {
                error(ex);
            }
        }
    }

    /**
     * Each run reports the position, then cancels itself and reposts with postToUI(100), so
     * updates repeat until stopCallbackCurrentPosition cancels the task. The handler locks the
     * manager, the same monitor used here and by stop, so a stop cannot interleave with a report.
     */
    private void startCallbackCurrentPosition() {
        synchronized (this) {
            if (updateCurrentPosition == null) {
                updateCurrentPosition = new Task(1, new ITaskHandler() {
                    @Override
                    public void handler(Task task, int type, Object[] params) {
                        synchronized (CustomizationMediaManager.this) {
                            getCurrentPosition();
                            if (updateCurrentPosition != null) {
                                updateCurrentPosition.cancel();
                                updateCurrentPosition.postToUI(100);
                            }
                        }
                    }
                });
            }
            updateCurrentPosition.postToUI();
        }
    }

    private void stopCallbackCurrentPosition() {
        synchronized (this) {
            if (updateCurrentPosition != null)
                updateCurrentPosition.cancel();
        }
    }

    /**
     * @description 继续播放
     */
    public void resume() {
        if (mMediaPlayer != null) {
            try {
                if (state == STATE.pause) {
                    if (!mMediaPlayer.isPlaying()) {
                        mMediaPlayer.start();
                        this.state = STATE.playing;
                        LogUtil.d(TAG, "resume： " + Thread.currentThread().getId() + "线程中运行");
                        this.startCallbackCurrentPosition();
                    }
                }
            } catch (IllegalStateException e) {
                this.play(this.mResource, this.isLoop);
            }
        }
    }

    /**
     * Drops the player without onStop; the manager stays usable for a later play.
     */
    public void release() {
        if (this.mMediaPlayer != null) {
            LogUtil.d(TAG, "release： " + Thread.currentThread().getId() + "线程中运行");
            this.stop(false);
        }
    }

    /**
     * Negative positions are ignored, as are calls with no player or while stopped or preparing;
     * exceptions from seekTo are swallowed.
     */
    public void seek(int position) {
        if (position >= 0) {
            if (mMediaPlayer != null) {
                if (state == STATE.stop || state == STATE.preparing)
                    return;
                try {
                    mMediaPlayer.seekTo(position);
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * A null or invalid surface detaches video output by passing null. Only the current player is
     * affected, so a player built by a later play has no surface until this is called again.
     */
    public void setSurface(Surface surface) {
        if (surface != null && surface.isValid()) {
            if (mMediaPlayer != null) {
                mMediaPlayer.setSurface(surface);
            }
        } else {
            if (mMediaPlayer != null) {
                mMediaPlayer.setSurface(null);
            }
        }
    }

    /**
     * preparing lasts from play until onPrepared, playing follows it or resume, pause is entered
     * only through pause(), and stop follows any release.
     */
    private enum STATE {
        preparing, //准备中
        playing, //播放中
        pause, //暂停
        stop //停止
    }
}
