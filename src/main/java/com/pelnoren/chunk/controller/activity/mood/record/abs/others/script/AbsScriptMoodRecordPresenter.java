/*
 * Gives script-based mood record presenters two services: building image and music entities from a
 * script's exclusive background and audio, and playing a preview of an example audio clip. All
 * preview state is kept in one bit mask. The paused bit starts set. A waiting bit is set while a
 * preparation is pending. A destroyed bit blocks any later resume. A resume clears the paused bit
 * and loads the URL through a local proxy into one lazily built MediaPlayer. That player's
 * prepared listener then starts playback and starts a progress task on a daemon thread, which
 * hands each reading to the UI through the view.
 */
package com.pelnoren.chunk.controller.activity.mood.record.abs.others.script;

import android.media.MediaPlayer;
import android.os.Looper;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.thread.DaemonLoopThread;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.media.v55.ProxyManager;
import com.pelnoren.chunk.model.mood.edit.MoodImageEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptExclusivesEntity;

import java.io.File;
import java.io.IOException;

/**
 * V and M bind the script contract's view and model types, so mView and mModel here reach the
 * preview callbacks and the preview volume.
 */
public abstract class AbsScriptMoodRecordPresenter<V extends AbsScriptMoodRecordContract.IView, M extends AbsScriptMoodRecordContract.IModel> extends AbsScriptMoodRecordContract.IPresenter<V, M> {

    /**
     * 例子音频加载标记
     */
    private final int FLAG_PREVIEW_MEDIA_PLAYER_IS_WAITING = 0x01;

    /**
     * 例子音频暂停标记
     */
    private final int FLAG_EXAMPLE_AUDIO_PAUSED = 0x02;

    /**
     * 已销毁标记
     */
    private final int FLAG_DESTORYED = 0x04;

    /**
     * 标记
     */
    private int mFlags;

    /**
     * 预览播放器
     */
    private MediaPlayer mPreviewMediaPlayer;

    /**
     * 预览播放器的url
     */
    private String mPreviewMediaPlayerUrl;

    /**
     * Turns a script id, its resources URL and a file name into the local file that the image or
     * music entity points at.
     */
    private final MoodResourcesFileGenerator mMoodResourcesFileGenerator;

    public AbsScriptMoodRecordPresenter() {
        // Because the paused bit starts set, the first resumePreviewAudioPlay call is the one that
        // starts a preview, and a pause before any resume does nothing.
        mFlags = 0 | FLAG_EXAMPLE_AUDIO_PAUSED;
        mMoodResourcesFileGenerator = new MoodResourcesFileGenerator();
    }

    @Override
    protected void onIViewDestroyed() {
        // The destroyed bit is set first, so any resume that arrives during or after teardown
        // returns at once instead of building a new player.
        addFlag(FLAG_DESTORYED);
        releasePreviewMediaPlayer();
        // The daemon loop thread is released after the player, so the progress task does not
        // outlive the view.
        mDaemonLoopTask.release();
        super.onIViewDestroyed();
    }

    /*-----------------------------------------------------------------------------------------------*/
    /*------------------------------------------ 供子类使用 ------------------------------------------*/
    /*-----------------------------------------------------------------------------------------------*/

    protected final MoodImageEntity generateScriptExclusiveImage(MoodScriptDetailEntity moodScriptDetailEntity) {
        // Returns null when the detail is null, has no exclusives, or its exclusives have no
        // background, so callers must handle null.
        if (moodScriptDetailEntity == null) {
            return null;
        }
        final MoodScriptExclusivesEntity exclusivesEntity = moodScriptDetailEntity.getExclusives();
        if (exclusivesEntity == null || !exclusivesEntity.hasBackground()) {
            return null;
        }
        final File imageFile = mMoodResourcesFileGenerator.generateMoodScriptImageResource(moodScriptDetailEntity.getId(), moodScriptDetailEntity.getResourcesUrl(), exclusivesEntity.getBackgroundFileName());
        return new MoodImageEntity(exclusivesEntity.getBackgroundId(), exclusivesEntity.getBackgroundMd5(), moodScriptDetailEntity.getResourcesUrl(), imageFile, false, true, true);
    }

    protected final MoodMusicEntity generateScriptExclusiveMusic(MoodScriptDetailEntity moodScriptDetailEntity, boolean isInstrumentalLoop) {
        // Follows the same null rules as the image builder but checks hasAudio; isInstrumentalLoop
        // is passed unchanged as the entity's last argument.
        if (moodScriptDetailEntity == null) {
            return null;
        }
        final MoodScriptExclusivesEntity exclusivesEntity = moodScriptDetailEntity.getExclusives();
        if (exclusivesEntity == null || !exclusivesEntity.hasAudio()) {
            return null;
        }
        final File musicFile = mMoodResourcesFileGenerator.generateMoodScriptMusicResource(moodScriptDetailEntity.getId(), moodScriptDetailEntity.getResourcesUrl(), exclusivesEntity.getAudioFileName());
        return new MoodMusicEntity(exclusivesEntity.getAudioId(), exclusivesEntity.getAudioUrl(), exclusivesEntity.getAudioMd5(), exclusivesEntity.getAudioName(), exclusivesEntity.getAudioDuration(), musicFile, true, false, false, 0, isInstrumentalLoop);
    }

    /**
     * 恢复预览音频播放
     */
    protected final void resumePreviewAudioPlay(String audioUrl) {
        if (hasFlag(FLAG_DESTORYED)) {
            return;
        }
        // Acts only while the paused bit is set, so repeated resumes do not reload. The bit is
        // cleared even when the URL is empty, which leaves nothing playing while the presenter
        // counts as resumed.
        if (hasFlag(FLAG_EXAMPLE_AUDIO_PAUSED)) {
            removeFlag(FLAG_EXAMPLE_AUDIO_PAUSED);
            if (!TextUtils.isEmpty(audioUrl)) {
                startPreviewMediaPlayer(audioUrl);
            }
        }
    }

    /**
     * 暂停预览音频播放
     */
    protected final void pausePreviewAudioPlay() {
        // Acts only when not already paused. It stops the progress task and then releases the
        // player. Releasing also clears the stored URL, so the next resume reloads the clip even
        // if the URL is the same.
        if (!hasFlag(FLAG_EXAMPLE_AUDIO_PAUSED)) {
            addFlag(FLAG_EXAMPLE_AUDIO_PAUSED);
            mDaemonLoopTask.stop(mExampleAudioProgressLoopRunnable);
            mView.onReceivedExampleAudioPaused();
            releasePreviewMediaPlayer();
        }
    }

    protected final void stopPreviewMediaPlayer() {
        // Unlike pause, this leaves the paused bit as it is. After a stop from the playing state,
        // a later resume finds the bit clear and starts nothing until a pause sets it again.
        mDaemonLoopTask.stop(mExampleAudioProgressLoopRunnable);
        releasePreviewMediaPlayer();
        mView.onReceivedExampleAudioStopped();
    }

    protected final Looper getDaemonLooper() {
        // Gives subclasses the looper of the daemon thread that runs the progress task, so they
        // can post work onto that thread.
        return mDaemonLoopTask.getLooper();
    }

    private final Runnable mExampleAudioProgressLoopRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the daemon thread and only forwards the UI runnable through onPostToUi, so
            // the player is read on the UI side.
            mView.onPostToUi(mExampleAudioProgressUIRunnable);
        }
    };

    private final Runnable mExampleAudioProgressUIRunnable = () -> {
        // Skips the update when the player is gone or not playing, for example after a pause has
        // released it.
        if (mPreviewMediaPlayer == null || !mPreviewMediaPlayer.isPlaying()) {
            return;
        }
        final int duration = mPreviewMediaPlayer.getDuration();
        final int currentPosition = mPreviewMediaPlayer.getCurrentPosition();
        // Reports the remaining milliseconds: a 30000 ms clip at position 12500 gives 17500.
        mView.onReceivedExampleAudioRemainProgressChanged(duration - currentPosition);
    };

    /*-----------------------------------------------------------------------------------------------*/
    /*------------------------------------------- 私有方法 -------------------------------------------*/
    /*-----------------------------------------------------------------------------------------------*/

    private boolean hasFlag(int flag) {
        // True only if every bit of flag is set. With mFlags at 0x03, hasFlag(0x02) gives 0x02 ==
        // 0x02, which is true, and hasFlag(0x04) gives 0, which is false.
        return (mFlags & flag) == flag;
    }

    private void addFlag(int flag) {
        mFlags |= flag;
    }

    private void removeFlag(int flag) {
        // Clears only the given bits: 0x03 & ~0x02 leaves 0x01.
        mFlags &= ~flag;
    }

    private String processAudioUrl(String audioUrl) {
        // An empty URL is returned as it is. Otherwise the proxy server is started and the URL is
        // rewritten through ProxyManager, keyed by the string form of the original URL's hashCode.
        if (!TextUtils.isEmpty(audioUrl)) {
            ProxyManager.startServer();
            audioUrl = ProxyManager.generateUrl(11, String.valueOf(audioUrl.hashCode()), "", audioUrl);
        }
        return audioUrl;
    }

    private void startPreviewMediaPlayer(String audioUrl) {
        if (TextUtils.isEmpty(audioUrl)) {
            return;
        }
        final String processedAudioUrl = processAudioUrl(audioUrl);
        // Comparing the proxied URL with the last one set makes a resume for the clip already
        // loaded do nothing. Release clears the stored URL, so this check only applies while a
        // player is alive.
        if (TextUtils.equals(processedAudioUrl, mPreviewMediaPlayerUrl)) {
            return;
        }
        try {
            final MediaPlayer mediaPlayer = getPreviewMediaPlayer();
            // reset returns a used player to the idle state, which setDataSource requires; a
            // playing player is stopped first.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            // If setDataSource throws IOException, the empty catch ends the call: the waiting bit
            // and the URL stay unchanged and the view gets no loading callback.
            mediaPlayer.setDataSource(processedAudioUrl);
            // The waiting bit is set before prepareAsync so the prepared listener can tell that
            // this load was requested.
            addFlag(FLAG_PREVIEW_MEDIA_PLAYER_IS_WAITING);
            mPreviewMediaPlayerUrl = processedAudioUrl;
            mediaPlayer.prepareAsync();
            mView.onReceivedExampleAudioLoading();
        } catch (IOException e) {
        }
    }

    private void releasePreviewMediaPlayer() {
        if (mPreviewMediaPlayer != null) {
            if (mPreviewMediaPlayer.isPlaying()) {
                mPreviewMediaPlayer.stop();
            }
            // Clearing the URL here lets startPreviewMediaPlayer load the same clip again into the
            // next player.
            mPreviewMediaPlayerUrl = null;
            mPreviewMediaPlayer.release();
            // Nulling the field makes getPreviewMediaPlayer build and configure a fresh player
            // next time. Calling this method with no player does nothing.
            mPreviewMediaPlayer = null;
        }
    }

    private MediaPlayer getPreviewMediaPlayer() {
        if (mPreviewMediaPlayer == null) {
            // The volume comes from the model and is applied equally to the left and right
            // channels.
            final float playerVolume = mModel.providePreviewMediaPlayerVolume();
            mPreviewMediaPlayer = new MediaPlayer();
            mPreviewMediaPlayer.setVolume(playerVolume, playerVolume);
            // Looping is off, but the completion listener below restarts the clip, so the preview
            // repeats until it is paused or stopped.
            mPreviewMediaPlayer.setLooping(false);
            mPreviewMediaPlayer.setOnPreparedListener(mp -> {
                // A prepared event counts only if a load is pending; otherwise the player is
                // released.
                if (hasFlag(FLAG_PREVIEW_MEDIA_PLAYER_IS_WAITING)) {
                    removeFlag(FLAG_PREVIEW_MEDIA_PLAYER_IS_WAITING);
                    final int duration = mp.getDuration();
                    // If a pause came in while the player was preparing, the view is told it is
                    // paused and playback does not start.
                    if (hasFlag(FLAG_EXAMPLE_AUDIO_PAUSED)) {
                        mView.onReceivedExampleAudioPaused();
                    } else {
                        mView.onReceivedExampleAudioStarted(duration);
                        // The progress task starts before playback, with 1000 as its second
                        // argument.
                        mDaemonLoopTask.start(mExampleAudioProgressLoopRunnable, 1000);
                        mp.start();
                    }
                } else {
                    releasePreviewMediaPlayer();
                }
            });
            mPreviewMediaPlayer.setOnErrorListener((mp, what, extra) -> {
                // Pausing releases the player and notifies the view. The URL is cleared again in
                // case the paused bit was already set and pause did nothing. Returning true marks
                // the error as handled, so MediaPlayer does not also call the completion listener.
                pausePreviewAudioPlay();
                mPreviewMediaPlayerUrl = null;
                return true;
            });
            // Calling start on a completed player plays the clip again from the beginning.
            mPreviewMediaPlayer.setOnCompletionListener(MediaPlayer::start);
        }
        return mPreviewMediaPlayer;
    }

    /**
     * Built when the presenter is created and released in onIViewDestroyed; it runs the progress
     * task and backs getDaemonLooper.
     */
    private final DaemonLoopThread mDaemonLoopTask = new DaemonLoopThread("MoodRecordDT");

}
