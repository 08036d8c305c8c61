/*
 * Plays the template's audio with a MediaPlayer and keeps the recorded chord and pitch events in
 * step with it. A main-thread handler polls the player position, stores it in mPlayedProgress and
 * feeds it to both record consumers, whose listeners turn due events into view calls. initData
 * runs once the view is created: it shows the author and follow state, builds the consumers and
 * starts async preparation, and the prepared listener starts playback and polling. On completion
 * the handler resets the view and restarts from zero, so playback loops until back press or view
 * destruction releases the player. Follow requests go to the model and return through the callback
 * methods.
 */
package com.pelnoren.chunk.controller.activity.mood.accompanied.playback;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.controller.activity.mood.record.tool.MusicInstrumentAccompaniedRecordConsumer;
import com.pelnoren.chunk.model.RelationShipEnum;
import com.pelnoren.chunk.model.mood.accompanied.ChordPressRecordEntity;
import com.pelnoren.chunk.model.mood.accompanied.NotationEntity;
import com.pelnoren.chunk.model.mood.accompanied.NotationTemplateEntity;
import com.pelnoren.chunk.model.mood.accompanied.PitchRecordEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity;
import com.pelnoren.party.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class MusicInstrumentAccompaniedPlayBackPresenter extends MusicInstrumentAccompaniedPlayBackContract.IPresenter implements MusicInstrumentAccompaniedPlayBackContract.IModel.MusicPlayBackCallback {
    private final static int MSG_PLAY_PROCESS_CHANGE = 100;
    private final static int MSG_PLAY_COMPLETE = 101;

    /**
     * Delay in milliseconds before the first poll after any start; later polls repeat every
     * INTERVAL_TIME / 10 = 50 ms.
     */
    private final static int INTERVAL_TIME = 500;

    /**
     * Both consumers stay null when the template has no events of that kind, so every use checks
     * for null.
     */
    private MusicInstrumentAccompaniedRecordConsumer<ChordPressRecordEntity> mChordPressRecord;
    private MusicInstrumentAccompaniedRecordConsumer<PitchRecordEntity> mPitchRecordList;

    private MediaPlayer mMediaPlayer;
    private InnerHandler mInnerHandler;
    private NotationEntity mNotationEntityData;

    private final boolean isLoop = true;

    /**
     * Last known position in milliseconds, written by polling, seekTo and onResetChord, and used
     * as the resume point in playOrPause.
     */
    private int mPlayedProgress;

    /**
     * True only between onPrepared and the next release; playOrPause will not start a player
     * before that.
     */
    private boolean mPrepared;

    MusicInstrumentAccompaniedPlayBackPresenter() {
    }

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean isTwiceCalled, Bundle savedInstanceState) {
        super.onIViewReceivedIntent(intent, isTwiceCalled, savedInstanceState);
    }

    @Override
    protected void onIViewCreated() {
        super.onIViewCreated();
        // Registered before any follow request can be sent, so results reach
        // onReceiveAttentionSuccess and onReceiveAttentionFail.
        mModel.setCallback(this);
        initData();
    }


    private void initData() {
        NotationEntity notationEntity = MusicInstrumentAccompaniedPlayBackActivity.getParamData();
        // With no usable notation nothing is shown at all, not even receiveShowMusicInfo, and no
        // player is built.
        if (notationEntity == null || !notationEntity.assertSelfNonNull()) {
            return;
        }
        mNotationEntityData = notationEntity;
        NotationTemplateEntity templateEntity = notationEntity.getTemplate();
        if (templateEntity != null) {
            BaseUserEntity userEntity = templateEntity.getUser();
            mView.receiveShowUserInfo(userEntity);
            if (userEntity != null) {
                String userId = userEntity.getUserIdString();
                // The follow control is hidden for the user's own template or an author already
                // followed; true means it should be shown.
                if (BaseUserConfig.ins().isLogin(userId) || RelationShipEnum.isFollowed(templateEntity.getRelationShip())) {
                    mView.receiveShowUserRelationShip(false);
                } else {
                    mView.receiveShowUserRelationShip(true);
                }


            } else {
                // Without an author there is nobody to follow, so the control is hidden.
                mView.receiveShowUserRelationShip(false);
            }

            ChordPressRecordEntity[] chords = templateEntity.getPlaybackChords();
            if (chords != null && chords.length > 0) {
                // Arrays.asList wraps the array as a fixed-size list without copying it.
                List<ChordPressRecordEntity> records = Arrays.asList(chords);
                mChordPressRecord = new MusicInstrumentAccompaniedRecordConsumer<>(records, mChordConsumeListener);
            }

            PitchRecordEntity[] pitches = templateEntity.getPlaybackPitches();
            if (pitches != null && pitches.length > 0) {
                List<PitchRecordEntity> records = Arrays.asList(pitches);
                mPitchRecordList = new MusicInstrumentAccompaniedRecordConsumer<>(records, mPitchRecordListener);
            }
            // Audio starts last, after both consumers exist, so autoPlay can position them.
            autoPlay(templateEntity.getAudioUrl());
        }
        // Reached even when the template is null, so the view always fills its music info once the
        // notation passed the check.
        mView.receiveShowMusicInfo();
    }

    @Override
    public NotationEntity getNotationEntityData() {
        return mNotationEntityData;
    }

    @Override
    public void onClickChordView() {
        mView.onReceivedShowToast(R.string.mood_record_music_instrument_accompanied_play_back_hint);
    }

    private void autoPlay(String audioUrl) {
        // With no URL no player is built, so playOrPause and seekTo do nothing later.
        if (TextUtils.isEmpty(audioUrl)) {
            return;
        }
        initMediaPlayer(audioUrl);
        // Consumers are positioned at 0 before the async prepare completes and playback begins.
        mPlayedProgress = 0;
        if (mChordPressRecord != null) {
            mChordPressRecord.init(mPlayedProgress);
        }
        if (mPitchRecordList != null) {
            mPitchRecordList.init(mPlayedProgress);
        }
    }

    @Override
    public void handleBackPressed() {
        // The player is released and pending handler messages are removed before the screen
        // finishes, so neither outlives it.
        releaseMediaPlayer();
        mView.onReceivedFinishInstructions();
        FragmentActivity activity = mView.onProvideViewInstance();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).animTopToBottom();
        }
    }

    @Override
    public void playOrPause() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                mView.onReceivedMusicPause();
                // Polling stops while paused, so mPlayedProgress keeps the pause position for the
                // next resume.
                mInnerHandler.removeMessages(MSG_PLAY_PROCESS_CHANGE);
            } else {
                // A player that is not yet prepared is not started here; once prepared, playback
                // restarts from the stored position.
                if (mPrepared) {
                    mMediaPlayer.seekTo(mPlayedProgress);
                    mMediaPlayer.start();
                    mInnerHandler.sendEmptyMessageDelayed(MSG_PLAY_PROCESS_CHANGE, INTERVAL_TIME);
                    mView.onReceivedMusicPlay();
                    // The consumers are re-initialised to the resume position so their events line
                    // up with the player again.
                    if (mChordPressRecord != null) {
                        mChordPressRecord.init(mPlayedProgress);
                    }
                    if (mPitchRecordList != null) {
                        mPitchRecordList.init(mPlayedProgress);
                    }
                }
            }
        }
    }

    @Override
    public void seekTo(int position) {
        mPlayedProgress = position;
        // Before preparation isPlaying is false, so a seek then only stores the position.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.seekTo(position);
            if (mChordPressRecord != null) {
                mChordPressRecord.init(position);
            }
            if (mPitchRecordList != null) {
                mPitchRecordList.init(position);
            }
        }
    }

    @Override
    public void fanciedSeekTo(int position) {
        seekTo(position);
    }

    @Override
    public void onAttentionUser() {
        NotationEntity notationEntity = getNotationEntityData();
        if (notationEntity == null || !notationEntity.assertSelfNonNull()) {
            return;
        }
        NotationTemplateEntity templateEntity = notationEntity.getTemplate();
        BaseUserEntity userEntity = templateEntity.getUser();
        if (userEntity != null) {
            // The view's activity serves as the Context for the request.
            mModel.onRequestAttentionUser(mView.onProvideViewInstance(), userEntity);
        }
    }

    @Override
    public void mySelfSing() {
        // Leaves the screen exactly as a back press does.
        handleBackPressed();
    }

    @Override
    public void lookMusicParams() {
        mView.showMusicPlayBackParams(getNotationEntityData());
    }

    @Override
    public void onResetChord() {
        // The player is not moved here: a paused player resumes from 0 through playOrPause, while
        // a playing one overwrites mPlayedProgress at the next poll.
        mPlayedProgress = 0;
        if (mChordPressRecord != null) {
            mChordPressRecord.init(mPlayedProgress);
        }
        if (mPitchRecordList != null) {
            mPitchRecordList.init(mPlayedProgress);
        }
    }

    @Override
    public void onClickRecordDrum() {
        mView.onReceivedShowToast(R.string.mood_record_music_instrument_accompanied_play_back_hint);
    }

    @Override
    public void onReceiveAttentionSuccess(FollowResponseOfPostEntity entity) {
        if (entity != null) {
            // The response's relationship decides the control: it stays visible only if the author
            // is still not followed.
            mView.receiveShowUserRelationShip(!RelationShipEnum.isFollowed(entity.getRelationShip()));
        }
    }

    @Override
    public void onReceiveAttentionFail(int error, String message) {

    }

    /**
     * Feeds one position to both consumers; each handles only the events it holds.
     */
    private void consumeRecord(int progress) {
        if (mChordPressRecord != null) {
            mChordPressRecord.consume(progress);
        }
        if (mPitchRecordList != null) {
            mPitchRecordList.consume(progress);
        }
    }

    private void initMediaPlayer(String path) {
        try {
            // The handler is built first because the prepared and completion listeners post to it.
            buildHandler();
            MediaPlayer mediaPlayer = buildMediaPlayer();
            // setDataSource can throw IOException, in which case the half-built player is released
            // and nothing plays.
            mediaPlayer.setDataSource(path);
            // prepareAsync returns at once; playback begins only in the prepared listener.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            releaseMediaPlayer();
        }
    }

    private MediaPlayer buildMediaPlayer() {
        if (mMediaPlayer == null) {
            // The null check is repeated inside the lock so two callers cannot both create a
            // player.
            synchronized (this) {
                if (mMediaPlayer == null) {
                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.setOnPreparedListener(mediaPlayer -> {
                        if (mediaPlayer != null) {
                            // Marking prepared lets later playOrPause calls resume.
                            mPrepared = true;
                            mediaPlayer.start();
                            mView.onReceivedMusicDuration(mediaPlayer.getDuration());
                            mView.onReceivedMusicPlay();
                            // First poll comes INTERVAL_TIME (500 ms) after start.
                            mInnerHandler.sendEmptyMessageDelayed(MSG_PLAY_PROCESS_CHANGE, INTERVAL_TIME);
                        }
                    });
                    mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
                        releaseMediaPlayer();
                        // Returning false makes MediaPlayer also invoke the completion listener
                        // after an error.
                        return false;
                    });
                    mMediaPlayer.setOnCompletionListener(mp -> {
                        if (mp != null) {
                            mView.onReceivedMusicProgressChange(mp.getDuration());
                        }
                        // The restart is delayed 500 ms, so the view shows the full progress
                        // briefly first.
                        mInnerHandler.sendEmptyMessageDelayed(MSG_PLAY_COMPLETE, 500);

                    });
                }
            }
        }
        return mMediaPlayer;
    }

    private InnerHandler buildHandler() {
        if (mInnerHandler == null) {
            synchronized (this) {
                if (mInnerHandler == null) {
                    mInnerHandler = new InnerHandler(this);
                }
            }
        }
        return mInnerHandler;
    }

    private void releaseMediaPlayer() {
        // Cleared first so a resume cannot start a player that is being released.
        mPrepared = false;
        if (mInnerHandler != null) {
            mInnerHandler.removeMessages(MSG_PLAY_PROCESS_CHANGE);
            mInnerHandler.removeMessages(MSG_PLAY_COMPLETE);
        }
        if (mMediaPlayer != null) {
            synchronized (this) {
                if (mMediaPlayer != null) {
                    try {
                        if (mMediaPlayer.isPlaying()) {
                            mMediaPlayer.stop();
                        }
                    } catch (Exception e) {
                        LogUtil.e("stop music play back mediaPlayer:", e);
                    } finally {
                        // Nulling the field makes buildMediaPlayer create a fresh player next time
                        // and stops the loop restart.
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    }
                }
            }
        }
    }

    @Override
    protected void onIViewDestroyed() {
        releaseMediaPlayer();
    }

    private static class InnerHandler extends Handler {
        private final WeakReference<MusicInstrumentAccompaniedPlayBackPresenter> mPresenterRef;

        private InnerHandler(MusicInstrumentAccompaniedPlayBackPresenter presenter) {
            // Bound to the main looper, so every view call from the handler runs on the UI thread.
            super(Looper.getMainLooper());
            // A weak reference keeps queued messages from holding the presenter; once it is
            // collected, messages are ignored.
            mPresenterRef = new WeakReference<>(presenter);
        }
        @Override
        public void handleMessage(Message msg) {
            MusicInstrumentAccompaniedPlayBackPresenter presenter = mPresenterRef.get();
            if (presenter == null) {
                return;
            }
            switch (msg.what) {
                case MSG_PLAY_PROCESS_CHANGE:
                    MediaPlayer mediaPlayer = presenter.mMediaPlayer;
                    int progress = mediaPlayer.getCurrentPosition();
                    // The consumers and view are updated only when the position moved, for example
                    // from 1200 to 1250 ms, not when two polls read the same value.
                    if (presenter.mPlayedProgress != progress) {
                        presenter.mPlayedProgress = progress;
                        presenter.consumeRecord(presenter.mPlayedProgress);
                        presenter.mView.onReceivedMusicProgressChange(progress);
                    }
                    // Polling reposts itself every 50 ms until a pause or release removes the
                    // message.
                    presenter.mInnerHandler.sendEmptyMessageDelayed(MSG_PLAY_PROCESS_CHANGE, INTERVAL_TIME / 10);
                    break;
                case MSG_PLAY_COMPLETE:
                    // The consumers get position 0 and the view is reset before the player
                    // restarts from the beginning.
                    presenter.consumeRecord(0);
                    presenter.mView.onReceivedReset();
                    if (presenter.mMediaPlayer != null) {
                        // Skipped if the player was released in the meantime, which ends the loop.
                        presenter.mMediaPlayer.seekTo(0);
                        presenter.mMediaPlayer.start();
                        presenter.mInnerHandler.sendEmptyMessageDelayed(MSG_PLAY_PROCESS_CHANGE, INTERVAL_TIME);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private final MusicInstrumentAccompaniedRecordConsumer.MusicInstrumentAccompaniedRecordConsumerListener<ChordPressRecordEntity> mChordConsumeListener = entity -> {
        if (entity != null) {
            // Hit entries go to the hit callback; all others are reported by chord name.
            if (entity.isHit()) {
                mView.onReceivedHitClicked();
            } else {
                mView.onReceivedChordClicked(entity.name);
            }
        }
    };

    private final MusicInstrumentAccompaniedRecordConsumer.MusicInstrumentAccompaniedRecordConsumerListener<PitchRecordEntity> mPitchRecordListener = pitch -> {
        // the view's pitch keys are shifted by a fixed offset of 6
        mView.onReceivedPitchClicked(pitch.pitchValueWithOffset + 6);
    };
}
