/*
 * Drives a single MediaPlayer for a cached video ad. The ad comes from the launching intent.
 * Playback starts when the first texture is ready and is paused and resumed with the view's stop
 * and start. The mFlags bit set records which lifecycle stage has been reached. Once prepared, a
 * main-thread handler polls the position every 250 ms. On completion, or at the first explicit
 * save, the watched seconds are stored once. On destroy the player is released and the smaller of
 * duration and watched seconds is reported to the server.
 */
package com.pelnoren.chunk.controller.activity.ad;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.Surface;

import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.model.ad.VideoAdEntity;
import com.pelnoren.chunk.model.ad.VideoAdModule;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 开始播放时保存视频时长；
 * 退出或视频播放结束时保存已观看时长。
 */

public abstract class AbsVideoAdPresenter<V extends AbsVideoAdContract.IView, M extends AbsVideoAdContract.IModel> extends AbsVideoAdContract.IPresenter<V, M> {

    /**
     * Bits of mFlags: the duration is saved only on the first prepare.
     */
    private static final int FLAG_HAS_SAVE_DURATION = 0x80;
    /**
     * Set by whichever save runs first, completion or explicit/destroy, so the watched time is
     * written once.
     */
    private static final int FLAG_HAS_SAVE_WATCHED_TIME = 0x40;
    /**
     * Set when playback ends and cleared by restart; while set, resumeVideo does not restart the
     * player.
     */
    private static final int FLAG_IS_PLAYER_COMPLETED = 0x8;
    /**
     * Set in onPrepared and never cleared here; it chooses between controlling the player and only
     * toggling the waiting flag.
     */
    private static final int FLAG_IS_PLAYER_PREPARED = 0x4;
    /**
     * Mirrors whether the view is started, so onPrepared knows whether to start playback itself.
     */
    private static final int FLAG_IS_WAITING_PLAY = 0x2;

    private static final int FLAG_IS_FIRST_CREATE_TEXTURE = 0x1;

    /**
     * Last polled playback position in milliseconds, not an accumulated total; it can lag the real
     * position by up to one 250 ms interval.
     */
    private long mWatchedTimeRecord;
    /**
     * True while muted. It starts false, so the setVolume call during player creation mutes the
     * new player.
     */
    private boolean FLAG_HAS_SHUT_VOLUME = false;

    /**
     * The first texture has not been seen yet, and playback is wanted as soon as the player is
     * prepared.
     */
    private int mFlags = FLAG_IS_FIRST_CREATE_TEXTURE | FLAG_IS_WAITING_PLAY;

    private MediaPlayer mMediaPlayer;
    private Surface mSurface;

    /**
     * Main-looper handler that runs the position polling.
     */
    private final InnerHandler mHandler;
    /**
     * Volume applied to both channels when sound is switched back on.
     */
    private final float DEFAULT_MEDIA_VOLUME = 0.8f;
    private final float MUTE_AUDIO_VOLUME = 0f;

    /**
     * Package-private constructor, so only subclasses in this package can exist.
     */
    AbsVideoAdPresenter() {
        mHandler = new InnerHandler(this);
    }

    /**
     * Accepts only a VideoAdEntity under the "entity" extra whose cache file exists. In any other
     * case the view is told to finish and the model stays empty.
     */
    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean isFirstCreate, Bundle savedInstanceState) {
        Parcelable parcelableExtra = intent == null ? null : intent.getParcelableExtra("entity");
        boolean hasException = false;
        if (parcelableExtra instanceof VideoAdEntity) {
            VideoAdEntity entity = (VideoAdEntity) parcelableExtra;
            File file = new VideoAdModule().queryVideoAdVideoCacheFile(entity);
            if (file == null || !file.exists()) {
                hasException = true;
            } else {
                mModel.saveVideoAd(entity, file);
            }
        } else {
            hasException = true;
        }
        if (hasException) {
            mView.onReceivedFinishInstructions();
        }
    }

    /**
     * An empty model, from a rejected intent, finishes the view again here; otherwise subclasses
     * get the ad through the hook.
     */
    @Override
    protected void onIViewCreated() {
        VideoAdEntity entity = mModel.provideAd();
        if (entity == null) {
            mView.onReceivedFinishInstructions();
        } else {
            onIViewCreatedWithAvailableVideoAd(entity);
        }
    }

    protected void onIViewCreatedWithAvailableVideoAd(VideoAdEntity entity) {
    }

    /**
     * Before prepare this only marks that playback is wanted; after prepare it resumes the player
     * directly.
     */
    @Override
    protected void onIViewStarted() {
        if (hasFlag(FLAG_IS_PLAYER_PREPARED)) {
            resumeVideo();
        } else {
            addFlag(FLAG_IS_WAITING_PLAY);
        }
    }

    /**
     * Before prepare, clearing the waiting flag stops onPrepared from auto-starting while the view
     * is hidden.
     */
    @Override
    protected void onIViewStopped() {
        if (hasFlag(FLAG_IS_PLAYER_PREPARED)) {
            pauseVideo();
        } else {
            removeFlag(FLAG_IS_WAITING_PLAY);
        }
    }

    /**
     * Releasing the player first stops playback. The save then writes the last polled position,
     * unless completion already saved the full duration.
     */
    @Override
    protected void onIViewDestroyed() {
        releaseMediaPlayer();
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = null;
        saveWatchedTimeWithButtonClick();
        VideoAdEntity entity = mModel.provideAd();
        int duration = mModel.provideVideoDurationSeconds();
        if (entity != null) {
            // The watched value is capped at the duration. For example, duration 16 s and watched
            // 13 s reports 13, and 20 watched reports 16.
            mModel.requestCallbackServerVideoClosed(mView.onProvideViewInstance(),
                    entity.getId(), Math.min(duration, mModel.provideWatchedTimeSeconds()),
                    duration,
                    onProvideViewedType());
        }
        // Cached ad videos are cleared once the ad closes.
        new VideoAdModule().cleanVideoAdCaches();
        // Drops any pending poll so the handler does not keep running after destroy.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The type tag for the server report; a null or empty value makes the model skip the report.
     */
    protected abstract String onProvideViewedType();

    /**
     * Releases the player and surface before finishing, so the later destroy finds both null and
     * skips releasing them again.
     */
    @Override
    public void handleBackPressed() {
        releaseMediaPlayer();
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = null;
        mView.onReceivedFinishInstructions();
    }

    /**
     * 针对第一次创建
     */
    @Override
    public void onIViewTextureCreated(SurfaceTexture surface) {
        // Only the first texture builds the player from the cached file; a missing file finishes
        // the view.
        if (hasFlag(FLAG_IS_FIRST_CREATE_TEXTURE)) {
            File file = mModel.provideVideoFile();
            if (file == null || !file.exists()) {
                mView.onReceivedFinishInstructions();
            } else {
                buildVideo(surface, file);
            }
            // Cleared whether or not the build succeeded, so every later texture only swaps the
            // output surface.
            removeFlag(FLAG_IS_FIRST_CREATE_TEXTURE);
        } else {
            changeTexture(surface);
        }
    }

    /**
     * 需要释放掉此次使用的了 {@link SurfaceTexture}
     */
    @Override
    public void onIViewTextureDestroyed(SurfaceTexture surface) {
        // Passing null releases the current Surface and detaches the player's output, while the
        // player itself keeps its state.
        changeTexture(null);
    }

    /**
     * Toggles the player directly, without the pause/resume hooks or any completion check.
     */
    @Override
    public void playOrPause() {
        MediaPlayer player = mMediaPlayer;
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
        }
    }

    /**
     * Only works after completion. It rewinds to 0 and plays again, but polling is not restarted,
     * so the saved watched time stays at the full duration.
     */
    @Override
    public void restart() {
        MediaPlayer player = mMediaPlayer;
        if (hasFlag(FLAG_IS_PLAYER_COMPLETED) && player != null) {
            removeFlag(FLAG_IS_PLAYER_COMPLETED);
            player.seekTo(0);
            player.start();
            onVideoAdReplayed();
        }
    }

    /**
     * Empty hooks for subclasses; onVideoAdResumed receives the player position in milliseconds.
     */
    protected void onVideoAdReplayed() {
    }

    protected void onVideoAdPaused() {
    }

    protected void onVideoAdResumed(int seek) {
    }

    protected void onVideoAdStarted() {
    }

    /**
     * Toggles mute and returns the state before the toggle: true means it was muted and is now at
     * 0.8. With no player it changes nothing and returns the current flag.
     */
    public boolean setVolume() {
        boolean manual = FLAG_HAS_SHUT_VOLUME;
        MediaPlayer player = mMediaPlayer;
        if (player != null) {
            if (manual) {
                player.setVolume(DEFAULT_MEDIA_VOLUME, DEFAULT_MEDIA_VOLUME);
                FLAG_HAS_SHUT_VOLUME = false;
            } else {
                player.setVolume(MUTE_AUDIO_VOLUME, MUTE_AUDIO_VOLUME);
                FLAG_HAS_SHUT_VOLUME = true;
            }
        }
        return manual;
    }

    /**
     * 保存当前记录的播放进度
     */
    protected final void saveWatchedTimeWithButtonClick() {
        // Runs only if no watched time has been saved yet. Removing the poll freezes
        // mWatchedTimeRecord before it is converted.
        if (!hasFlag(FLAG_HAS_SAVE_WATCHED_TIME)) {
            addFlag(FLAG_HAS_SAVE_WATCHED_TIME);
            mHandler.removeMessages(InnerHandler.MSG_UPDATE_PLAY_DURATION);
            //需要⬆️的播放时间
            int playSeconds = (int) Math.ceil(mWatchedTimeRecord / 1000f);
            // Milliseconds are rounded up to whole seconds; for example 12300 ms gives 12.3, which
            // becomes 13.
            mModel.saveWatchedTimeSeconds(playSeconds);
        }
    }

    /**
     * 播放结束时保存播放时长
     *
     * @param videoSeconds 需要设置的播放时长
     */
    protected final void saveWatchedTimeWithPlayEnd(int videoSeconds) {
        // Same one-time guard as the click variant, but stores the given seconds, which are the
        // full duration when called from completion.
        if (!hasFlag(FLAG_HAS_SAVE_WATCHED_TIME)) {
            addFlag(FLAG_HAS_SAVE_WATCHED_TIME);
            mHandler.removeMessages(InnerHandler.MSG_UPDATE_PLAY_DURATION);
            mModel.saveWatchedTimeSeconds(videoSeconds);
        }
    }

    /**
     * Creates the player if needed and attaches a Surface wrapping the texture. Any IOException
     * from setting the data source finishes the view.
     */
    private void buildVideo(SurfaceTexture surfaceTexture, File file) {
        try {
            final MediaPlayer player = getMediaPlayer();
            mSurface = new Surface(surfaceTexture);
            player.setSurface(mSurface);
            player.setDataSource(file.getAbsolutePath());
            // Preparation is asynchronous; playback begins in onPrepared, not here.
            player.prepareAsync();
        } catch (IOException e) {
            LogUtil.e(e);
            mView.onReceivedFinishInstructions();
        }
    }

    /**
     * Resumes only an existing, paused, not-yet-completed player, then reports the position to the
     * hook.
     */
    private void resumeVideo() {
        if (!hasFlag(FLAG_IS_PLAYER_COMPLETED)) {
            MediaPlayer player = mMediaPlayer;
            if (player != null && !player.isPlaying()) {
                player.start();
                onVideoAdResumed(player.getCurrentPosition());
            }
        }
    }

    /**
     * Pauses only if the player is actually playing, so the hook fires once per real pause.
     */
    private void pauseVideo() {
        MediaPlayer player = mMediaPlayer;
        if (player != null && player.isPlaying()) {
            player.pause();
            onVideoAdPaused();
        }
    }

    /**
     * Does nothing without a player. Otherwise the old Surface is released before the player gets
     * the new one, or null.
     */
    private void changeTexture(SurfaceTexture surfaceTexture) {
        MediaPlayer player = mMediaPlayer;
        if (player != null) {
            if (mSurface != null) {
                mSurface.release();
            }
            mSurface = surfaceTexture == null ? null : new Surface(surfaceTexture);
            player.setSurface(mSurface);
        }
    }

    /**
     * Creates the player lazily, mutes it and installs its listeners once; later calls return the
     * same instance until releaseMediaPlayer clears it.
     */
    private MediaPlayer getMediaPlayer() {
        if (mMediaPlayer == null) {
            synchronized (this) {
                if (mMediaPlayer == null) {
                    mMediaPlayer = new MediaPlayer();
                    setVolume();
                    mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // If the view stopped before prepare, the player is not started here;
                            // a later onIViewStarted sees the prepared flag and resumes it.
                            addFlag(FLAG_IS_PLAYER_PREPARED);
                            if (hasFlag(FLAG_IS_WAITING_PLAY)) {
                                mp.start();
                            }
                            // Starts position polling unless a watched time was already saved.
                            if (!hasFlag(FLAG_HAS_SAVE_WATCHED_TIME)) {
                                mHandler.sendEmptyMessageDelayed(InnerHandler.MSG_UPDATE_PLAY_DURATION,
                                        InnerHandler.MSG_UPDATE_PLAY_DURATION_INTERVAL);
                            }
                            if (hasFlag(FLAG_IS_WAITING_PLAY)) {
                                onVideoAdStarted();
                            }

                            if (!hasFlag(FLAG_HAS_SAVE_DURATION)) {
                                addFlag(FLAG_HAS_SAVE_DURATION);
                                // Duration is rounded up to whole seconds; for example 15001 ms
                                // gives 15.001, which becomes 16.
                                int seconds = (int) Math.ceil(mp.getDuration() / 1000f);
                                mModel.saveVideoDurationSeconds(seconds);
                            }
                        }
                    });
                    mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            // Returning false means MediaPlayer treats the error as unhandled and
                            // calls the completion listener, so errors end the ad like a normal
                            // finish.
                            return false;
                        }
                    });


                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Marks completion before saving so resumeVideo will not restart the
                            // ended video. The saved watched time equals the stored duration.
                            addFlag(FLAG_IS_PLAYER_COMPLETED);
                            mView.onReceivedAdVideoPlayCompletion();
                            saveWatchedTimeWithPlayEnd(mModel.provideVideoDurationSeconds());
                        }
                    });
                }
            }
        }
        return mMediaPlayer;
    }

    /**
     * Stops and releases the player, then nulls the field so playOrPause, restart, changeTexture
     * and the hooks see no player.
     */
    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            synchronized (this) {
                MediaPlayer player = mMediaPlayer;
                if (player != null) {
                    player.stop();
                    player.release();
                    mMediaPlayer = null;
                }
            }
        }
    }

    /**
     * Bit-mask helpers over mFlags: hasFlag is true if any bit of the argument is set.
     */
    private boolean hasFlag(int flag) {
        return (mFlags & flag) != 0;
    }

    private void addFlag(int flag) {
        mFlags |= flag;
    }

    private void removeFlag(int flag) {
        mFlags &= ~flag;
    }

    /**
     * Holds the presenter weakly, so queued messages do not keep it alive. Each poll reschedules
     * itself every 250 ms until the message is removed.
     */
    private static class InnerHandler extends Handler {

        public InnerHandler(AbsVideoAdPresenter presenter) {
            super(Looper.getMainLooper());
            mPresenterRef = new WeakReference<>(presenter);
        }

        private static final int MSG_UPDATE_PLAY_DURATION = 0x01;
        private static final int MSG_UPDATE_PLAY_DURATION_INTERVAL = 250;
        private final WeakReference<AbsVideoAdPresenter> mPresenterRef;

        @Override
        public void handleMessage(Message msg) {
            // Stops quietly if the presenter has been collected; no new message is queued in that
            // case.
            AbsVideoAdPresenter presenter = mPresenterRef.get();
            if (presenter == null) {
                return;
            }
            switch (msg.what) {
                case MSG_UPDATE_PLAY_DURATION:
                    presenter.recordWatchedProgress();
                    sendEmptyMessageDelayed(MSG_UPDATE_PLAY_DURATION, MSG_UPDATE_PLAY_DURATION_INTERVAL);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stores the current position in milliseconds; with no player, the previous value is kept.
     */
    private void recordWatchedProgress() {
        MediaPlayer player = mMediaPlayer;
        if (player != null) {
            mWatchedTimeRecord = player.getCurrentPosition();
        }
    }
}
