package com.pelnoren.chunk.controller.activity.groom.presenter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.audioengine.model.MidiNote;
import com.pelnoren.audioengine.model.VieScoreResult;
import com.pelnoren.chunk.app.grab.GrabAccompanyManager;
import com.pelnoren.chunk.app.lyric.dataset.NewLyricParse;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.controller.activity.groom.GoldenMelodyGrabRoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.AudioLogManager;
import com.pelnoren.chunk.danmuku.RoomBarrageFactory;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyNextSongEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodySongEntity;
import com.pelnoren.party.R;
import java.io.IOException;
import java.util.HashMap;

import party.xlog.android.sdk.LogApi;

public class GoldenMelodyRoomPresenter extends GoldenMelodyGrabRoomContract.IPresenter implements GoldenMelodyGrabRoomContract.IModel.IGoldenMelodyGrabCampaignRoomMessageSubscriber, GoldenMelodyGrabRoomContract.IModel.IGoldenMelodyGRabCampaignRoomRequestCallback, NetworkUtils.MobileNetworkListener {

    private SoundPool mSoundPool;
    private int effectId_game_started_count_down;
    private int effectId_grab_succeed;
    private int effectId_grab_self_succeed;
    private int effectId_grab_failed;
    private int effectId_none_grab;
    private int effectId_next_song;
    private float mCurrentEffectVolume;

    private String mCurrentPlayUrl;
    private MediaPlayer mMediaPlayer;
    private boolean isMediaPlayerPrepared;
    private boolean isWaitingMediaPlayerPreparing;
    private float mSavedMediaPlayVolume;

    private GrabAccompanyManager mAccompanyManager;

    private int[] mWaitingSongLyricRemove;
    private StreamConfigEntity mWaitingSongStreamConfig;
    private GoldenMelodySongEntity mWaitingSong;

    private boolean isSelfPushingStream;
    private RoomBarrageFactory mBarrageFactory;
    private VieScoreResult lastScoreResult;
    private int mFirstSongId;

    private long mCurrentGuideRemainSingDuration;
    private long mCurrentGuideRemainSingProgress;

    private NewLyricInfo playGuideSingResources(GoldenMelodySongEntity guideSingEntity, long currentProgress, int[] lyricRemove) {
        // 28672 is 4096 + 8192 + 16384. Clearing all three drops any earlier pending guide, sing
        // or other-lyric request before a new one may be queued.
        removeFlag(28672);
        // The remaining play time is stored so that a delayed replay can work out where playback
        // should now be.
        mCurrentGuideRemainSingProgress = guideSingEntity.getDuration() - currentProgress;
        GrabAccompanyManager accompanyManager = getAccompanyManager();
        boolean isCached = accompanyManager.playNextSong(mModel.provideRoomCurrentGoldenMelodyGrabCampaignPlayId(), guideSingEntity);
        NewLyricInfo newLyricInfo = null;
        // A false result from playNextSong means the resources are not local yet. In that case the
        // song and its lyric trim are kept, and the download-complete callback replays this
        // method.
        if (isCached) {
            removeFlag(262144);
            mWaitingSong = null;
            GrabAccompanyManager.GrabMediaPathInfo grabMediaPathInfo = findResourcePaths(guideSingEntity);
            String mediaUrl = processAudioUrl(grabMediaPathInfo.getOriginalPath());
            try {
                newLyricInfo = NewLyricParse.getInstance().parseWithFuzzy(grabMediaPathInfo.getLyricPath(), lyricRemove);
            } catch (final Exception e) {
                mModel.requestReportError(mView.onProvideViewInstance(), mModel.provideRoomCurrentGoldenMelodyGrabCampaignPlayId(), guideSingEntity.getSongId(), 6);
            }
            // the audio is played even if the lyrics could not be loaded
            startMediaPlayer(mediaUrl, currentProgress);
        } else {
            mWaitingSong = guideSingEntity;
            mWaitingSongLyricRemove = lyricRemove;
            // The cached path info for this song is dropped so that findResourcePaths rebuilds it
            // from the accompany manager once the download finishes.
            mModel.removeResourceInfo(guideSingEntity.getSongId());
            // 266240 is 262144 + 4096. Flag 4096 makes the download-complete callback resume this
            // song through playGuideSingResources.
            addFlag(266240);
        }
        return newLyricInfo;
    }


    /**
     * This method only queues the push stream and records a pending song on a cache miss. Playback
     * itself is left to playSingResources or to the delayed callback.
     */
    private void prepareSingResources(StreamConfigEntity streamConfig, int[] lyricRemove, GoldenMelodySongEntity singSong) {
        removeFlag(28672);
        mModel.requestPreparePushAudioStream(streamConfig);
        GrabAccompanyManager accompanyManager = getAccompanyManager();
        boolean isCached = accompanyManager.playNextSong(mModel.provideRoomCurrentGoldenMelodyGrabCampaignPlayId(), singSong);
        if (!isCached) {
            addFlag(8192);
            mWaitingSong = singSong;
            mWaitingSongLyricRemove = lyricRemove;
            mWaitingSongStreamConfig = streamConfig;
            mModel.removeResourceInfo(singSong.getSongId());

        }
    }

    /**
     * The method returns the lyrics and the midi notes. Both are null when the resources are not
     * cached yet, and the lyrics are also null when parsing fails.
     */
    private Pair<NewLyricInfo, MidiNote[]> playSingResources(GoldenMelodySongEntity singSong, int[] lyricRemove, StreamConfigEntity streamConfig) {
        removeFlag(28672);
        mCurrentGuideRemainSingProgress = 0;
        GrabAccompanyManager accompanyManager = getAccompanyManager();
        boolean isCached = accompanyManager.playNextSong(mModel.provideRoomCurrentGoldenMelodyGrabCampaignPlayId(), singSong);
        NewLyricInfo newLyricInfo = null;
        MidiNote[] midiNotes;
        if (isCached) {
            mWaitingSong = null;
            GrabAccompanyManager.GrabMediaPathInfo grabMediaPathInfo = findResourcePaths(singSong);
            String accompanyPath = grabMediaPathInfo.getAccompanyPath();
            String midiPath = grabMediaPathInfo.getMidiPath();
            midiNotes = mModel.processMidiFile(midiPath);
            // The accompaniment and the midi notes are pushed before the lyrics are parsed, so a
            // lyric failure does not stop the stream.
            mModel.requestPushAudioStream(accompanyPath, midiNotes, streamConfig);
            try {
                newLyricInfo = NewLyricParse.getInstance().parseWithFuzzy(grabMediaPathInfo.getLyricPath(), lyricRemove);
            } catch (final Exception e) {
                mModel.requestReportError(mView.onProvideViewInstance(), mModel.provideRoomCurrentGoldenMelodyGrabCampaignPlayId(), singSong.getSongId(), 6);
            }
        } else {
            mWaitingSong = singSong;
            mWaitingSongLyricRemove = lyricRemove;
            mWaitingSongStreamConfig = streamConfig;
            mModel.removeResourceInfo(singSong.getSongId());
            addFlag(8192);
            midiNotes = null;
        }

        return new Pair<>(newLyricInfo, midiNotes);
    }

    /**
     * This is the delayed path after the download finishes. The stream is pushed with an empty
     * midi note array.
     */
    private void playSingResourcesDelayed(GoldenMelodySongEntity singSong, StreamConfigEntity streamConfig) {
        GrabAccompanyManager accompanyManager = getAccompanyManager();
        boolean isCached = accompanyManager.playNextSong(mModel.provideRoomCurrentGoldenMelodyGrabCampaignPlayId(), singSong);
        if (isCached) {
            mWaitingSong = null;
            String accompanyPath = findResourcePaths(singSong).getAccompanyPath();
            // The MidiNote array here is empty, not null.
            mModel.requestPushAudioStream(accompanyPath, new MidiNote[0], streamConfig);
        }
    }

    private NewLyricInfo tryGetOtherSingLyric(GoldenMelodySongEntity singSong, int[] lyricRemove) {
        removeFlag(28672);
        GrabAccompanyManager accompanyManager = getAccompanyManager();
        boolean isCached = accompanyManager.playNextSong(mModel.provideRoomCurrentGoldenMelodyGrabCampaignPlayId(), singSong);
        NewLyricInfo newLyricInfo = null;
        if (isCached) {
            mWaitingSong = null;
            GrabAccompanyManager.GrabMediaPathInfo grabMediaPathInfo = findResourcePaths(singSong);
            try {
                newLyricInfo = NewLyricParse.getInstance().parseWithFuzzy(grabMediaPathInfo.getLyricPath(), lyricRemove);
            } catch (final Exception e) {
                mModel.requestReportError(mView.onProvideViewInstance(), mModel.provideRoomCurrentGoldenMelodyGrabCampaignPlayId(), singSong.getSongId(), 6);
            }
        } else {
            mWaitingSong = singSong;
            mWaitingSongLyricRemove = lyricRemove;
            mModel.removeResourceInfo(singSong.getSongId());
            addFlag(16384);
        }
        return newLyricInfo;
    }

    /**
     * Path info is cached in the model per song id, so the accompany manager is asked only once
     * per song.
     */
    private GrabAccompanyManager.GrabMediaPathInfo findResourcePaths(GoldenMelodySongEntity singSong) {
        GrabAccompanyManager.GrabMediaPathInfo grabMediaPathInfo = mModel.provideExistsResourceInfo(singSong.getSongId());
        if (grabMediaPathInfo == null) {
            grabMediaPathInfo = getAccompanyManager().getGrabMediaPathInfo(singSong);
            mModel.saveExistsResourceInfo(singSong.getSongId(), grabMediaPathInfo);
        }
        return grabMediaPathInfo;
    }

    /**
     * The player is prepared without starting. isWaitingMediaPlayerPreparing is false here, so
     * onPrepared mutes the player and only marks it ready.
     */
    private void prepareMediaPlayer(String audioUrl) {
        try {
            MediaPlayer mediaPlayer = getMediaPlayer();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audioUrl);
            // The state flags are reset after setDataSource and before prepareAsync, so an
            // onPrepared callback from the previous source cannot see stale values.
            isMediaPlayerPrepared = false;
            isWaitingMediaPlayerPreparing = false;
            mCurrentPlayUrl = audioUrl;
            // An IOException from setDataSource is ignored. mCurrentPlayUrl then keeps its old
            // value, and the next start for this url takes the reload branch.
            mediaPlayer.prepareAsync();
        } catch (IOException ignored) {
        }
    }

    private void startMediaPlayer(String audioUrl, long progress) {
        // The same url as the last prepared or preparing source is reused without reloading. If
        // preparation is not finished yet, only the wish to start is recorded.
        if (TextUtils.equals(audioUrl, mCurrentPlayUrl)) {
            if (isMediaPlayerPrepared) {
                MediaPlayer mediaPlayer = getMediaPlayer();
                mediaPlayer.start();
                // The player is started before the seek. The progress value is cast to int, so it
                // must fit in int milliseconds.
                mediaPlayer.seekTo((int) progress);
                mediaPlayer.setVolume(mSavedMediaPlayVolume, mSavedMediaPlayVolume);
            } else {
                // A reload would restart preparation, so only this flag is set, and onPrepared
                // starts playback when it arrives.
                isWaitingMediaPlayerPreparing = true;
            }
        } else {
            try {
                MediaPlayer mediaPlayer = getMediaPlayer();
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.setDataSource(audioUrl);
                isMediaPlayerPrepared = false;
                isWaitingMediaPlayerPreparing = true;
                mCurrentPlayUrl = audioUrl;
                mediaPlayer.prepareAsync();
            } catch (IOException ignored) {
            }
        }
    }

    private void changeMediaPlayVolume(float volume) {
        // The volume is saved even when no player exists. A player created later in
        // getMediaPlayer, and any later start, applies it.
        mSavedMediaPlayVolume = volume;
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(mSavedMediaPlayVolume, mSavedMediaPlayVolume);
        }
    }

    private void stopMediaPlayer() {
        MediaPlayer mediaPlayer = getMediaPlayer();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // reset() returns the player to the idle state. A new setDataSource is needed before it
        // can play again.
        mediaPlayer.reset();
        isMediaPlayerPrepared = false;
        isWaitingMediaPlayerPreparing = false;
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            // After release() the field is set to null, so the next getMediaPlayer call builds a
            // fresh player with its listeners.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private MediaPlayer getMediaPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setLooping(false);
            mMediaPlayer.setVolume(mSavedMediaPlayVolume, mSavedMediaPlayVolume);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // A start was requested while preparation was still running, so playback
                    // starts here and takes the saved volume. Otherwise the prepared player only
                    // marks itself ready and waits for startMediaPlayer.
                    if (GoldenMelodyRoomPresenter.this.isWaitingMediaPlayerPreparing) {
                        GoldenMelodyRoomPresenter.this.isWaitingMediaPlayerPreparing = false;
                        mp.start();
                        // The seek position is mCurrentGuideRemainSingDuration minus
                        // mCurrentGuideRemainSingProgress. Positions of zero or less, and
                        // positions that do not fit in an int, are skipped, so playback then
                        // starts from the beginning.
                        long seekTime = mCurrentGuideRemainSingDuration - mCurrentGuideRemainSingProgress;
                        if (seekTime > 0 && seekTime < Integer.MAX_VALUE) {
                            mp.seekTo((int) seekTime);
                        }
                        mp.setVolume(mSavedMediaPlayVolume, mSavedMediaPlayVolume);
                    } else {
                        // prepared ahead of time: stay muted until playback is requested
                        GoldenMelodyRoomPresenter.this.isMediaPlayerPrepared = true;
                        mp.setVolume(0, 0);
                    }
                }
            });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    /**
                     * 错误上报
                     */
                    GoldenMelodyNextSongEntity nextSongEntity = mModel.provideCurrentGoldenMelodyGrabCampaignGuideSong();
                    // The error is reported to the server only when a current guide song exists.
                    // The local log report is always sent.
                    if (nextSongEntity != null) {
                        int songId = nextSongEntity.getSong().getSongId();
                        mModel.requestReportError(mView.onProvideViewInstance(), mModel.provideRoomCurrentGoldenMelodyGrabCampaignPlayId(), songId, 10);
                    }
                    HashMap map = new HashMap<>();
                    map.put("MediaPlayer", "1");
                    map.put("error code", what);
                    map.put("extra", extra);
                    LogApi.ins().report("Grab", map);
                    // Returning false lets MediaPlayer go on with its own error handling and call
                    // its completion listener.
                    return false;
                }
            });
        }
        return mMediaPlayer;
    }

    private void notifyView5SReached(int leftCount) {
        // Flag 67108864 is set only when the view accepts the instruction, so a refused call is
        // retried on the next notice.
        if (!hasFlag(67108864) && leftCount > 0) {
            if (mView.onReceivedShowGrabButtonBurnAnimInstruction()) {
                addFlag(67108864);
            }
        }
    }


    private void notifyView3SReached(int leftCount) {
        if (!hasFlag(134217728)) {
            boolean immediately = leftCount > 0;
            // The value immediately is true when leftCount is above zero. Flag 134217728 is set
            // only on acceptance, so the view receives this notice at most once until the flag is
            // cleared.
            if (mView.onReceivedGrabMicTimeReached(immediately)) {
                addFlag(134217728);
            }

        }
    }

    private GrabAccompanyManager getAccompanyManager() {
        if (mAccompanyManager == null) {
            mAccompanyManager = new GrabAccompanyManager();
            mAccompanyManager.setGrabInterceptor(new GrabAccompanyManager.IGrabInterceptor() {
                @Override
                public void onComplete(int playId, boolean success) {
                    if (!success) {
                        return;
                    }
                    // mFirstSongId is reset to -1 after the first full completion or full
                    // progress. This way the self-progress report and the server notification are
                    // sent only once per first song.
                    if (mFirstSongId == playId) {
                        mView.onPostToUi(new Runnable() {
                            @Override
                            public void run() {
                                mView.onReceivedSelfResourceProgressUpdated(1000, 1000);
                            }
                        });
                        // Flag 65536 gates reporting resource progress to the server. It is
                        // cleared after the prepared notice so that onProgress and onComplete do
                        // not both send it.
                        if (hasFlag(65536)) {
                            mModel.requestSendResourceProgress(1000);
                            mModel.delayRequestNotifyServerResourcePrepared(mView.onProvideViewInstance(), 1000, mModel.provideRoomCurrentId(), mModel.provideRoomCurrentGoldenMelodyGrabCampaignPlayId());
                            removeFlag(65536);
                        }
                        mFirstSongId = -1;
                    }
                    // Only the completion of the song currently waited on may resume playback.
                    // Completions for other play ids, or for no pending song, are ignored here.
                    if (mWaitingSong == null || mWaitingSong.getSongId() != playId) {
                        return;
                    }
                    GoldenMelodySongEntity song = mWaitingSong;
                    final int[] lyricRemove = mWaitingSongLyricRemove;
                    // The waiting fields are cleared before the replay because the replay calls
                    // playNextSong again, and on a miss it stores the song as waiting once more.
                    mWaitingSong = null;
                    mWaitingSongLyricRemove = null;
                    // Only one pending mode is resumed, checked in the order 4096, 8192, 16384.
                    // The flag is cleared before the replay, so a second cache miss inside the
                    // replay can set it again without being lost.
                    if (hasFlag(4096)) {
                        removeFlag(4096);
                        mCurrentGuideRemainSingDuration = song.getDuration();
                        // The remaining progress saved when the wait began is turned back into a
                        // start position. For example, a 30000 duration with 12000 remaining seeks
                        // to 18000.
                        long seekProgress = song.getDuration() - mCurrentGuideRemainSingProgress;
                        final NewLyricInfo lyricInfo = playGuideSingResources(song, seekProgress, lyricRemove);
                        if (lyricInfo != null) {
                            mView.onPostToUi(new Runnable() {
                                @Override
                                public void run() {
                                    mView.onReceivedDelayedGuideLyrics(lyricInfo, lyricInfo.getOriginalSingLyricOffsetTime());
                                }
                            });
                        }
                    } else if (hasFlag(8192)) {
                        StreamConfigEntity streamConfig = mWaitingSongStreamConfig;
                        removeFlag(8192);
                        mWaitingSongStreamConfig = null;
                        if (streamConfig != null) {
                            playSingResourcesDelayed(song, streamConfig);
                        }
                    } else if (hasFlag(16384)) {
                        removeFlag(16384);
                        final NewLyricInfo lyricInfo = tryGetOtherSingLyric(song, lyricRemove);
                        if (lyricInfo != null) {
                            mView.onPostToUi(new Runnable() {
                                @Override
                                public void run() {
                                    mView.onReceivedDelayedOtherSingLyrics(lyricInfo);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onProgress(int playId, final int currentSize, final int totalSize) {
                    if (mFirstSongId == playId) {
                        mView.onPostToUi(new Runnable() {
                            @Override
                            public void run() {
                                mView.onReceivedSelfResourceProgressUpdated(currentSize, totalSize);
                            }
                        });
                        if (hasFlag(65536)) {
                            mModel.requestSendResourceProgress(currentSize);
                            // When currentSize reaches totalSize, the resource counts as prepared.
                            // The server notice is scheduled with the same 1000 argument that
                            // onComplete uses.
                            if (totalSize == currentSize) {
                                mModel.delayRequestNotifyServerResourcePrepared(mView.onProvideViewInstance(), 1000, mModel.provideRoomCurrentId(), mModel.provideRoomCurrentGoldenMelodyGrabCampaignPlayId());
                                mFirstSongId = -1;
                                removeFlag(65536);
                            }
                        }
                        // This reset runs even without flag 65536, so progress for this play id
                        // stops reaching the view once the transfer is full.
                        if (totalSize == currentSize) {
                            mFirstSongId = -1;
                        }
                    }
                }
            });
        }
        return mAccompanyManager;
    }

    private void releaseAccompanyManager() {
        if (mAccompanyManager != null) {
            mAccompanyManager.release();
            mAccompanyManager.setGrabInterceptor();
            mAccompanyManager = null;
        }
    }

    private void releaseBarrageFactory() {
        // The field is cleared before release() is called on the local copy, so no caller reaches
        // a factory that is being released.
        RoomBarrageFactory tmpBarrageFactory = mBarrageFactory;
        mBarrageFactory = null;
        if (tmpBarrageFactory != null) {
            tmpBarrageFactory.release();
        }
    }

    private void changeStreamModeIfSelfIsPushing(String singerId) {
        // isSelfPushingStream is cleared first, so repeated singer changes stop the stream only
        // once. The last score is read before the stream is stopped.
        if (isSelfPushingStream) {
            isSelfPushingStream = false;
            AudioLogManager.instance().onSingerChanged(false, singerId);
            lastScoreResult = mModel.provideLastSongScore();
            mModel.requestStopAudioStream();
        }
    }

    private void initialSoundPool() {
        if (mSoundPool == null) {
            // SoundPool.Builder exists from API 21 and allows up to 10 streams. Older systems use
            // the music-stream constructor with 3 streams.
            if (Build.VERSION.SDK_INT >= 21) {
                SoundPool.Builder builder = new SoundPool.Builder();
                builder.setMaxStreams(10);
                mSoundPool = builder.build();
            } else {
                mSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 1);
            }
            // The effect volume starts at the saved media volume. Sounds are loaded once, and the
            // returned ids are kept for later playback.
            mCurrentEffectVolume = mSavedMediaPlayVolume;
            FragmentActivity context = mView.onProvideViewInstance();
            effectId_game_started_count_down = mSoundPool.load(context, R.raw.game_started_count_down, 1);
            effectId_grab_succeed = mSoundPool.load(context, R.raw.grab_succeed, 1);
            effectId_grab_self_succeed = mSoundPool.load(context, R.raw.grab_self_succeed, 1);
            effectId_grab_failed = mSoundPool.load(context, R.raw.grab_failed, 1);
            effectId_none_grab = mSoundPool.load(context, R.raw.none_grab, 1);
            effectId_next_song = mSoundPool.load(context, R.raw.next_song, 1);
        }
    }
}
