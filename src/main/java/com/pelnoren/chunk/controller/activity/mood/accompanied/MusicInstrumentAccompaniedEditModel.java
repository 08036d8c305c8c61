/*
 * Backs an editor for an accompanied-instrument recording. It holds the
 * MusicInstrumentAccompaniedMaterials source, drives a MusicInstrumentAccompaniedPlayManager for
 * preview playback with tone, reverberation, EQ, de-esser, de-noise, volume and alignment
 * settings, loads image and sticker categories over HTTP, and prepares custom images and stickers
 * in background Tasks. The expected order is initialMaterials first, then bind, which creates an
 * InnerHandler and subscribes to nine material channels, then bindPlayModule, which builds the
 * play manager and runs initPlayInfo either at once or after de-esser times are computed.
 * Play-progress callbacks update mPlayedProgress, move the lyric and pitch position and consume
 * chord-press records. Results meant for the UI go through mMessageSender as MSG_ codes, which
 * InnerHandler turns into calls on mBinder or mPlayModuleBinder on the main looper.
 */
package com.pelnoren.chunk.controller.activity.mood.accompanied;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.pelnoren.audioengine.model.EsserTime;
import com.pelnoren.audioengine.utils.AudioFile;
import com.pelnoren.audioengine.utils.EffectUtils;
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.accompanied.manage.MusicInstrumentAccompaniedPlayManager;
import com.pelnoren.chunk.controller.activity.mood.record.tool.MusicInstrumentAccompaniedRecordConsumer;
import com.pelnoren.chunk.controller.service.AudioService;
import com.pelnoren.chunk.model.mood.MoodResources;
import com.pelnoren.chunk.model.mood.accompanied.ChordPressRecordEntity;
import com.pelnoren.chunk.model.mood.accompanied.LyricScrolledRecordEntity;
import com.pelnoren.chunk.model.mood.accompanied.MusicInstrumentAccompaniedLyricEntity;
import com.pelnoren.chunk.model.mood.accompanied.PitchRecordEntity;
import com.pelnoren.chunk.model.mood.edit.AbsMoodResourceEntity;
import com.pelnoren.chunk.model.mood.edit.MoodAddedStickerEntity;
import com.pelnoren.chunk.model.mood.edit.MoodCustomImageEntity;
import com.pelnoren.chunk.model.mood.edit.MoodEditDeEsserType;
import com.pelnoren.chunk.model.mood.edit.MoodEditDeNoiseType;
import com.pelnoren.chunk.model.mood.edit.MoodEditEQParams;
import com.pelnoren.chunk.model.mood.edit.MoodEditEqualizerType;
import com.pelnoren.chunk.model.mood.edit.MoodEditReverberationType;
import com.pelnoren.chunk.model.mood.edit.MoodEditToneType;
import com.pelnoren.chunk.model.mood.edit.MoodImageCategoriesResponseEntity;
import com.pelnoren.chunk.model.mood.edit.MoodImageCategoryEntity;
import com.pelnoren.chunk.model.mood.edit.MoodImageEntity;
import com.pelnoren.chunk.model.mood.edit.MoodImagesResponseEntity;
import com.pelnoren.chunk.model.mood.edit.MoodStickerCategoriesResponseEntity;
import com.pelnoren.chunk.model.mood.edit.MoodStickerCategoryEntity;
import com.pelnoren.chunk.model.mood.edit.MoodStickerEntity;
import com.pelnoren.chunk.model.mood.edit.MoodStickersResponseEntity;
import com.pelnoren.chunk.model.mood.edit.MusicInstrumentAccompaniedMaterials;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * The model side of the edit contract. It also implements the nine material binder callbacks; each
 * one forwards to mBinder when a view binder is attached and drops the event when none is.
 */
public class MusicInstrumentAccompaniedEditModel implements MusicInstrumentAccompaniedEditContract.IModel,
        MusicInstrumentAccompaniedMaterials.MusicInstrumentAccompaniedMaterialsImageBinder,
        MusicInstrumentAccompaniedMaterials.MusicInstrumentAccompaniedMaterialsStickerInitialedBinder,
        MusicInstrumentAccompaniedMaterials.MusicInstrumentAccompaniedMaterialsStickerAddedBinder,
        MusicInstrumentAccompaniedMaterials.MusicInstrumentAccompaniedMaterialsStickerDeletedBinder,
        MusicInstrumentAccompaniedMaterials.MusicInstrumentAccompaniedMaterialsToneChangedBinder,
        MusicInstrumentAccompaniedMaterials.MusicInstrumentAccompaniedMaterialsReverberationChangedBinder,
        MusicInstrumentAccompaniedMaterials.MusicInstrumentAccompaniedMaterialsEQChangedBinder,
        MusicInstrumentAccompaniedMaterials.MusicInstrumentAccompaniedMaterialsDeEsserChangedBinder,
        MusicInstrumentAccompaniedMaterials.MusicInstrumentAccompaniedMaterialsDeNoiseChangedBinder {
    /**
     * These are the what codes that InnerHandler switches on. Each value is distinct so the switch
     * can tell the messages apart, and a new code also needs a case there.
     */
    private static final int MSG_PROCESS_CUSTOM_IMAGES_SUCCEED = 1;
    private static final int MSG_PROCESS_CUSTOM_IMAGES_FAILED = 2;
    private static final int MSG_PROCESS_ADDED_STICKER_SUCCEED = 3;
    private static final int MSG_PROCESS_ADDED_STICKER_FAILED = 4;
    private static final int MSG_PLAY_PROGRESS_UPDATED = 5;
    private static final int MSG_PLAY_END = 6;
    private static final int MSG_LYRIC_SCROLLED = 7;
    private static final int MSG_CHORD_CLICKED = 8;
    private static final int MSG_PITCH_CHANGED = 9;
    /**
     * Holds the DataBindingSubscriptions returned by mSource.bind. unbind drains it, so the next
     * bind starts from an empty queue.
     */
    private final LinkedBlockingQueue<DataBindingSubscription> mSubscriptions;
    /**
     * The view binder for the current bind call. It is null when nothing is bound, and every
     * forwarder checks for that.
     */
    private Binder mBinder;
    /**
     * The play-module binder set by bindPlayModule. The play listener copies it into a local
     * before use, so an unbind that happens between the null check and the call does not leave a
     * null dereference.
     */
    private PlayModuleBinder mPlayModuleBinder;
    /**
     * Handle returned by AudioService.bind; subscribeAudioService replaces it and
     * unsubscribeAudioService releases it.
     */
    private Subscription mAudioServiceSubscription;
    /**
     * The smallest progress change that counts as a new position in onPlayProgressChanged. It is 0
     * until configProgressNotifyInterval sets it.
     */
    private int mProgressNotifyInterval;
    /**
     * The smallest progress distance between two MSG_PLAY_PROGRESS_UPDATED posts, so the main
     * thread hears about progress less often than the player reports it.
     */
    private int mMainThreadProgressNotifyInterval;
    /**
     * The progress value at the last main-thread notice. A value of 0 means none yet, so start,
     * stop and seekTo reset it to force a notice on the next accepted callback.
     */
    private int mLastNotifyMainThreadPlayProgressUpdateTime;
    /**
     * The last accepted play position, returned by provideProgressTimeMillis and used by
     * resumePlay to place the chord consumer.
     */
    private int mPlayedProgress;
    /**
     * The edited materials. Nearly every accessor and change method treats a null source as
     * "nothing to do" and returns a neutral value.
     */
    private MusicInstrumentAccompaniedMaterials mSource;
    /**
     * Created by bindPlayModule and released by unbindPlayModule; config methods skip the engine
     * while it is null.
     */
    private MusicInstrumentAccompaniedPlayManager mPlayManager;
    /**
     * True once the source's chosen image has been matched against a remote image entity, or once
     * there was nothing to match. While it is false, each image response is checked again by
     * processImageFixAfterParcelable.
     */
    private boolean imageObjectFixedAfterParcelable;
    /**
     * The selectable effect lists, filled in initialMaterials from each type's provide method and
     * returned as they are by the provide accessors.
     */
    private MoodEditToneType[] mCanSelectTones;
    private MoodEditReverberationType[] mCanSelectReverberations;
    private MoodEditEqualizerType[] mCanSelectEqualizers;
    private MoodEditDeEsserType[] mCanSelectDeEsser;
    private MoodEditDeNoiseType[] mCanSelectDeNoise;
    /**
     * The category lists from the last successful category requests. They stay null until the
     * first response arrives.
     */
    private List<MoodImageCategoryEntity> mImageCategories;
    private List<MoodStickerCategoryEntity> mStickerCategories;
    /**
     * Resource loader that loadMoodResource delegates to.
     */
    private final MoodResources mDownloader;
    /**
     * Passed into every response parser. It is non-null only when LangManager reports traditional
     * Chinese; otherwise the parsers receive null.
     */
    private final SimplifiedConvertUtils mConvertor;
    /**
     * Carries MSG_ codes and posted runnables to the InnerHandler created in bind; unbind calls
     * its release.
     */
    private final MessageSender mMessageSender;
    /**
     * Pitch shown for the current position. It starts from the first pitch record and is updated
     * by checkLyricScrolled when the record in effect changes.
     */
    private int mCurrentPitchValueWithOffset;
    /**
     * Lyric chord index for the current position. It starts at 0 and changes only in
     * checkLyricScrolled.
     */
    private int mCurrentChordIndexInLyric;
    /**
     * Called by the chord-press consumer for each record it consumes; the record goes out as
     * MSG_CHORD_CLICKED.
     */
    private final MusicInstrumentAccompaniedRecordConsumer.MusicInstrumentAccompaniedRecordConsumerListener<ChordPressRecordEntity> mChordConsumeListener
            = new MusicInstrumentAccompaniedRecordConsumer.MusicInstrumentAccompaniedRecordConsumerListener<ChordPressRecordEntity>() {
        @Override
        public void onConsumed(ChordPressRecordEntity chordPressRecordEntity) {
            // InnerHandler's switch turns this code into binder.onChordClicked with the same
            // entity.
            mMessageSender.s(MSG_CHORD_CLICKED, chordPressRecordEntity);
        }
    };
    /**
     * Array copies of the source's lyric-scroll and pitch-switch records, scanned in order by
     * checkLyricScrolled. They are non-null after initialMaterials, even when empty.
     */
    private LyricScrolledRecordEntity[] mLyricScrolledRecord;
    private PitchRecordEntity[] mPitchRecord;
    /**
     * Consumer over the source's chord-press records. startPlay and resumePlay re-init it, and
     * consumeRecord advances it with each accepted progress value.
     */
    private MusicInstrumentAccompaniedRecordConsumer<ChordPressRecordEntity> mChordPressRecord;
    /**
     * Set once the wave file's esser times are loaded and cached in mEsserTimes. Later
     * configDeEsser calls reuse the cache instead of reading the file again. It is volatile
     * because it is written inside a background Task and read on other threads.
     */
    private volatile boolean isSetEsserTimes = false;
    /**
     * Set when the first de-esser pass stopped playback. It is passed to onDeEsserResumePlay and
     * then cleared.
     */
    private volatile boolean isConstraintStart = false;
    /**
     * The cached result of AudioFile.getWaveFileEsserTimes for the voice file.
     */
    private EsserTime[] mEsserTimes;

    /**
     * Builds the converter, sender, subscription queue and downloader. Materials arrive later
     * through initialMaterials.
     */
    MusicInstrumentAccompaniedEditModel() {
        mConvertor = LangManager.instance().isTraditionalCh() ? SimplifiedConvertUtils.instance() : null;
        mMessageSender = new MessageSender();
        mSubscriptions = new LinkedBlockingQueue<>();
        mDownloader = new MoodResources();
    }

    /**
     * materials must be non-null, because its record lists are read straight away. The method
     * copies the records, picks the starting pitch, and loads the five selectable effect lists. It
     * then makes the source's EQ and the EQ list agree: either the list entry with the same
     * engineId is replaced by the source's object, or a source with no EQ gets the first list
     * entry.
     */
    @Override
    public void initialMaterials(MusicInstrumentAccompaniedMaterials materials, boolean fixed) {
        mSource = materials;
        // The consumer is rebuilt for each new materials object, so no consumed position carries
        // over from an earlier source.
        mChordPressRecord = new MusicInstrumentAccompaniedRecordConsumer<>(
                mSource.chordPressRecord, mChordConsumeListener);
        // Copies into arrays so checkLyricScrolled can scan with a plain for-each; the order is
        // the list order.
        mLyricScrolledRecord = new LyricScrolledRecordEntity[mSource.lyricScrollRecord.size()];
        for (int i = 0; i < mSource.lyricScrollRecord.size(); i++) {
            mLyricScrolledRecord[i] = mSource.lyricScrollRecord.get(i);
        }
        mPitchRecord = new PitchRecordEntity[mSource.pitchSwitchRecord.size()];
        for (int i = 0; i < mSource.pitchSwitchRecord.size(); i++) {
            mPitchRecord[i] = mSource.pitchSwitchRecord.get(i);
        }
        // With pitch records at times 0 and 4000 holding 2 and 5, the value starts at 2. With no
        // records it starts at 0.
        if (mPitchRecord.length > 0) {
            mCurrentPitchValueWithOffset = mPitchRecord[0].pitchValueWithOffset;
        } else {
            mCurrentPitchValueWithOffset = 0;
        }
        // A true value skips the remote image matching in the category and image request
        // callbacks.
        imageObjectFixedAfterParcelable = fixed;
        if (mSource != null) {
            mCanSelectReverberations = MoodEditReverberationType.provideRecordValues();
            mCanSelectTones = MoodEditToneType.provideToneValues();
            mCanSelectEqualizers = MoodEditEqualizerType.provideEQValues();
            mCanSelectDeEsser = MoodEditDeEsserType.provideDeEsserValues();
            mCanSelectDeNoise = MoodEditDeNoiseType.provideDeNoiseValues();
            // The source's own EQ object is put into the list so that the selection and any params
            // stored on it are the ones the list shows. Matching is by engineId.
            MoodEditEqualizerType currType = mSource.getEQ();
            if (currType != null) {
                for (int i = 0; i < mCanSelectEqualizers.length; i++) {
                    // Null entries are skipped. The return ends initialMaterials at the first
                    // match, and nothing in the method follows this block.
                    if (mCanSelectEqualizers[i] != null && mCanSelectEqualizers[i].engineId == currType.engineId) {
                        mCanSelectEqualizers[i] = currType;
                        return;
                    }
                }
            } else {
                // A source without an EQ takes the first selectable one, so provideEQ and
                // initPlayInfo have a type to apply.
                if (mCanSelectEqualizers.length > 0) {
                    mSource.changeEQ(mCanSelectEqualizers[0]);
                }
            }
        }
    }

    /**
     * Rebinding first clears the old binder, sender and subscriptions. The new InnerHandler is
     * tied to this model, and mSource.bind subscribes this object on channels 1 to 9. The returned
     * subscription wraps the given binder even when it is null; it then reports isUnsubscribed as
     * true.
     */
    @Override
    public Subscription bind(Binder binder) {
        unbind();
        if (binder != null) {
            mBinder = binder;
            // A fresh InnerHandler per bind; the previous one was released in unbind.
            mMessageSender.initial(new InnerHandler(this));
            if (mSource != null) {
                // The boolean differs by channel (true for 1 and 6). Its meaning is defined by
                // MusicInstrumentAccompaniedMaterials.bind.
                mSubscriptions.offer(mSource.bind(1, this, true));
                mSubscriptions.offer(mSource.bind(2, this, false));
                mSubscriptions.offer(mSource.bind(3, this, false));
                mSubscriptions.offer(mSource.bind(4, this, false));
                mSubscriptions.offer(mSource.bind(5, this, false));
                mSubscriptions.offer(mSource.bind(6, this, true));
                mSubscriptions.offer(mSource.bind(7, this, false));
                mSubscriptions.offer(mSource.bind(8, this, false));
                mSubscriptions.offer(mSource.bind(9, this, false));
            }
        }
        return new MusicInstrumentAccompaniedEditModelSubscription(binder);
    }

    /**
     * Clears mBinder before the subscriptions are torn down, so callbacks arriving during teardown
     * find no binder.
     */
    @Override
    public void unbind() {
        mBinder = null;
        // The sender is released here and initialised again only by bind, so MSG_ posts between
        // unbind and the next bind have no handler.
        mMessageSender.release();
        DataBindingSubscription subscription;
        // The queue's iterator supports remove, so this loop empties the queue while unbinding
        // each subscription.
        for (Iterator<DataBindingSubscription> iterator = mSubscriptions.iterator(); iterator.hasNext(); ) {
            subscription = iterator.next();
            if (subscription != null) {
                subscription.unbind();
            }
            iterator.remove();
        }
    }

    /**
     * Replaces any previous play manager. The listener relays start, resume and pause straight to
     * the play-module binder, and filters progress through the notify intervals. After that,
     * either the de-esser pass runs first and calls initPlayInfo from its result handler, or
     * initPlayInfo runs now and the view is told it may resume playback.
     */
    @Override
    public Subscription bindPlayModule(Context context, PlayModuleBinder playModuleBinder) {
        unbindPlayModule();
        mPlayModuleBinder = playModuleBinder;
        // The listener uses the fields mPlayModuleBinder and mPlayedProgress at call time, not
        // values captured here, so later binds and seeks take effect.
        mPlayManager = new MusicInstrumentAccompaniedPlayManager(context, new MusicInstrumentAccompaniedPlayManager.MusicInstrumentAccompaniedPlayManagerListener() {
            @Override
            public void onPlayStarted() {
                PlayModuleBinder binder = mPlayModuleBinder;
                if (binder != null) {
                    binder.onPlayStarted();
                }
            }

            @Override
            public void onPlayResumed() {
                PlayModuleBinder binder = mPlayModuleBinder;
                if (binder != null) {
                    binder.onPlayResumed();
                }
            }

            @Override
            public void onPlayPaused() {
                PlayModuleBinder binder = mPlayModuleBinder;
                if (binder != null) {
                    binder.onPlayPaused();
                }
            }

            // Progress reported by the player goes to the play-module binder directly with true,
            // and to the main looper through MSG_PLAY_PROGRESS_UPDATED with false.
            @Override
            public void onPlayProgressChanged(int progress) {
                // Equal repeats are dropped unless nothing has been accepted yet, which is when
                // mPlayedProgress is 0.
                if (mPlayedProgress == 0 || mPlayedProgress != progress) {
                    final int difference = Math.abs(progress - mPlayedProgress);
                    // With an interval of 100 and a last accepted position of 1000, a report of
                    // 1050 (difference 50) is dropped and 1120 (difference 120) is accepted. A
                    // difference of 0 is never accepted.
                    if (difference > 0 && difference >= mProgressNotifyInterval
                            || difference < 0 && difference <= mProgressNotifyInterval) {
                        mPlayedProgress = progress;
                        PlayModuleBinder binder = mPlayModuleBinder;
                        if (binder != null) {
                            binder.onPlayProgressUpdated(progress, true);
                        }
                        // With a main-thread interval of 500 and a last notice at 1000, a report
                        // of 1120 reaches only the direct binder. The next accepted report of 1500
                        // or more is also posted to the main thread.
                        if (mLastNotifyMainThreadPlayProgressUpdateTime == 0
                                || Math.abs(progress - mLastNotifyMainThreadPlayProgressUpdateTime) >= mMainThreadProgressNotifyInterval) {
                            mLastNotifyMainThreadPlayProgressUpdateTime = progress;
                            mMessageSender.s(MSG_PLAY_PROGRESS_UPDATED, progress);
                        }
                        // Lyric, pitch and chord records follow every accepted position, not only
                        // the positions posted to the main thread.
                        checkLyricScrolled(progress, null);
                        consumeRecord(progress);
                    }
                }
            }

            // Resetting the last notice lets the next playback post progress to the main thread at
            // once.
            @Override
            public void onPlayStopped(boolean cancel) {
                mLastNotifyMainThreadPlayProgressUpdateTime = 0;
                // A cancelled stop goes to the binder on the calling thread. A natural end goes
                // out as MSG_PLAY_END, and InnerHandler turns that into onPlayStopped(false).
                if (cancel) {
                    PlayModuleBinder binder = mPlayModuleBinder;
                    if (binder != null) {
                        binder.onPlayStopped(true);
                    }
                } else {
                    mMessageSender.s(MSG_PLAY_END);
                }
            }
        });
        // When the de-esser is active, the manager is not initialised here. configDeEsser with
        // isInitial true stops playback, loads the esser times and calls initPlayInfo once they
        // arrive.
        final int deEsserId = provideDeEsserId();
        if (!MoodEditDeEsserType.isCloseType(deEsserId)) {
            if (mPlayModuleBinder != null) {
                mPlayModuleBinder.onReceivedDeEsserShowLoading();
            }
            configDeEsser(deEsserId, true);
        } else {
            // With the de-esser closed there is nothing to wait for, so the engine is set up now
            // and the view may start playing.
            initPlayInfo();
            if (mBinder != null) {
                mBinder.onDeEsserResumePlay(true);
            }
        }
        // The subscription is keyed on this binder, so unsubscribing it after a newer
        // bindPlayModule leaves the newer one alone.
        return new PlayModuleSubscription(playModuleBinder);
    }

    /**
     * Opens the voice and instrument files in the manager, then reconciles every stored effect
     * value with the engine. For tone, reverberation and both volumes, -1 in the source means
     * "unset", and in that case the engine's current value is copied back into the source. Known
     * ids are pushed to the engine, and then duration, EQ, de-esser and de-noise are applied. It
     * does nothing without a source, and it needs mPlayManager to be non-null.
     */
    private void initPlayInfo() {
        if (mSource != null) {
            mPlayManager.init(mSource.voiceFilePath, mSource.musicInstrumentFilePath);
            int toneId = mSource.getToneId();
            // The engine's current tone becomes the stored one, and changeToneId gets false, which
            // it receives for every id written here.
            if (toneId == -1) {
                mSource.changeToneId(mPlayManager.getTone(), false);
            } else {
                // The looked-up type decides between three cases: engineId -1 means unknown, so
                // the engine value is adopted; a different engineId means the id is remapped; a
                // matching engineId means the stored id is kept.
                MoodEditToneType moodEditToneType = MoodEditToneType.lookForAudioEngineId(toneId);
                if (moodEditToneType.engineId == -1) {
                    mSource.changeToneId(mPlayManager.getTone(), false);
                } else if (moodEditToneType.engineId != toneId) {
                    mSource.changeToneId(moodEditToneType.engineId, false);
                    mPlayManager.setTone(moodEditToneType.engineId);
                    if (moodEditToneType.supportStrength) {
                        mSource.setToneStrength(moodEditToneType.defaultStrengthValue);
                        mPlayManager.setToneStrength(moodEditToneType.defaultStrengthValue);
                    }
                } else {
                    // When the id matches, the stored strength is kept. A strength of -1, which
                    // configTone writes on reset, becomes the type's default and is saved back.
                    mPlayManager.setTone(moodEditToneType.engineId);
                    if (moodEditToneType.supportStrength) {
                        int currStrengthValue = mSource.getToneStrength();
                        if (currStrengthValue == -1) {
                            currStrengthValue = moodEditToneType.defaultStrengthValue;
                            mSource.setToneStrength(currStrengthValue);
                        }
                        mPlayManager.setToneStrength(currStrengthValue);
                    }
                }
            }

            // Reverberation follows the same three cases as tone, with its own lookup and strength
            // fields.
            int reverberationId = mSource.getReverberationId();
            if (reverberationId == -1) {
                mSource.changeReverberationId(mPlayManager.getReverberation(), false);
            } else {
                MoodEditReverberationType moodEditReverberationType = MoodEditReverberationType.lookForAudioEngineId(reverberationId);
                if (moodEditReverberationType.engineId == -1) {
                    mSource.changeReverberationId(mPlayManager.getReverberation(), false);
                } else if (moodEditReverberationType.engineId != reverberationId) {
                    mSource.changeReverberationId(moodEditReverberationType.engineId, false);
                    mPlayManager.setReverberation(moodEditReverberationType.engineId);
                    if (moodEditReverberationType.supportStrength) {
                        mSource.setReverberationStrength(moodEditReverberationType.defaultStrengthValue);
                        mPlayManager.setReverberationStrength(moodEditReverberationType.defaultStrengthValue);
                    }
                } else {
                    mPlayManager.setReverberation(moodEditReverberationType.engineId);
                    if (moodEditReverberationType.supportStrength) {
                        int currStrengthValue = mSource.getReverberationStrength();
                        if (currStrengthValue == -1) {
                            currStrengthValue = moodEditReverberationType.defaultStrengthValue;
                            mSource.setReverberationStrength(currStrengthValue);
                        }
                        mPlayManager.setReverberationStrength(currStrengthValue);
                    }
                }
            }
            //单独声音
            int voiceVolume = mSource.getVoiceVolume();
            // A -1 volume takes the engine's current volume; any other value is pushed to the
            // engine.
            if (voiceVolume == -1) {
                mSource.setVoiceVolume(mPlayManager.getVoiceVolume());
            } else {
                mPlayManager.setVoiceVolume(voiceVolume);
            }
            //乐器声音
            int musicVolume = mSource.getMusicInstrumentVolume();
            if (musicVolume == -1) {
                mSource.setMusicVolume(mPlayManager.getMusicVolume());
            } else {
                mPlayManager.setMusicVolume(musicVolume);
            }

            // Alignment has no unset value here and is always pushed from the source.
            mPlayManager.setVoiceAlignment(mSource.getVoiceAlignment());

            // The stored duration is updated to the engine's duration after init so that
            // provideDurationTimeMillis matches playback.
            int duration = mPlayManager.getDuration();
            if (mSource.getDuration() != duration) {
                mSource.setDuration(duration);
            }
            // Setting isSetEQParams makes configEQ pass false as the second argument to setEQ and
            // then apply the stored params, when the type supports strength.
            MoodEditEqualizerType moodEditEqualizerType = provideEQ();
            if (moodEditEqualizerType != null) {
                moodEditEqualizerType.isSetEQParams = true;
                configEQ(moodEditEqualizerType);
            }
            // Starting from bindPlayModule with the de-esser on, this call finds isSetEsserTimes
            // already true. It therefore reuses the cached times, delivers them through
            // onDeEsserTime, and calls onDeEsserResumePlay with the true set by the first pass.
            int deEsserId = provideDeEsserId();
            MoodEditDeEsserType deEsserType = MoodEditDeEsserType.lookForAudioEngineId(deEsserId);
            if (deEsserType.engineId != -1) {
                configDeEsser(deEsserId);
            }
            // De-noise is applied only for an id whose lookup gives a real engineId, meaning not
            // -1.
            int deNosieId = provideDeNoiseId();
            MoodEditDeNoiseType deNoiseType = MoodEditDeNoiseType.lookForAudioEngineId(deNosieId);
            if (deNoiseType.engineId != -1) {
                configDeNoise(deNosieId);
            }
        }
    }

    /**
     * The field is cleared before release, so play callbacks and config calls that come in during
     * or after release find no manager.
     */
    @Override
    public void unbindPlayModule() {
        mPlayModuleBinder = null;
        MusicInstrumentAccompaniedPlayManager playManager = mPlayManager;
        mPlayManager = null;
        if (playManager != null) {
            playManager.release();
        }
    }

    /**
     * Any previous service binding is dropped before a new one is made for these two file paths.
     */
    @Override
    public void subscribeAudioService(Context context, String voiceFilePath, String musicFilePath) {
        unsubscribeAudioService();
        mAudioServiceSubscription = AudioService.bind(context, new AudioService.AudioServiceConnection(voiceFilePath, musicFilePath));
    }

    @Override
    public void unsubscribeAudioService() {
        if (mAudioServiceSubscription != null) {
            mAudioServiceSubscription.unsubscribe();
            mAudioServiceSubscription = null;
        }
    }

    /**
     * Sets the player-thread filter threshold used in onPlayProgressChanged.
     */
    @Override
    public void configProgressNotifyInterval(int interval) {
        mProgressNotifyInterval = interval;
    }

    /**
     * Sets the main-thread filter threshold used in onPlayProgressChanged.
     */
    @Override
    public void configProgressNotifyToMainThreadInterval(int interval) {
        mMainThreadProgressNotifyInterval = interval;
    }

    /**
     * The engine is touched only when the tone really changes. resetStrength stores -1, so the
     * next initPlayInfo falls back to the type's default strength.
     */
    @Override
    public void configTone(int toneId, boolean resetStrength) {
        // Tone changes reach the engine only while a play manager exists. Without one, the setting
        // stays only in whatever the source holds.
        if (mPlayManager != null && mPlayManager.getTone() != toneId) {
            mPlayManager.setTone(toneId);
        }
        if (mSource != null && resetStrength) {
            mSource.setToneStrength(-1);
        }
    }

    /**
     * The strength is applied only when toneId is the engine's current tone, so a late slider
     * event for a tone that was already left is ignored in both the engine and the source.
     */
    @Override
    public void configToneStrength(int toneId, int strength) {
        if (mPlayManager != null && mPlayManager.getTone() == toneId) {
            mPlayManager.setToneStrength(strength);
            if (mSource != null) {
                mSource.setToneStrength(strength);
            }
        }
    }

    /**
     * Reverberation counterpart of configTone, with the same -1 strength reset.
     */
    @Override
    public void configReverberation(int id, boolean resetStrength) {
        if (mPlayManager != null && mPlayManager.getReverberation() != id) {
            mPlayManager.setReverberation(id);
        }
        if (mSource != null && resetStrength) {
            mSource.setReverberationStrength(-1);
        }
    }

    /**
     * As with configToneStrength, the strength is applied only when the id matches the engine's
     * current reverberation.
     */
    @Override
    public void configReverberationStrength(int id, int strength) {
        if (mPlayManager != null && mPlayManager.getReverberation() == id) {
            mPlayManager.setReverberationStrength(strength);
            if (mSource != null) {
                mSource.setReverberationStrength(strength);
            }
        }
    }

    /**
     * Needs both a play manager and a source. Params are pushed one by one only when the type
     * supports strength and is marked as having params set.
     */
    @Override
    public void configEQ(MoodEditEqualizerType eqType) {
        if (mPlayManager != null && mSource != null) {
            // The second argument is the negation of isSetEQParams, so it is true for a type whose
            // params were never set.
            mPlayManager.setEQ(eqType, !eqType.isSetEQParams);
            if (eqType.supportStrength && eqType.isSetEQParams) {
                for (MoodEditEQParams eqParams : eqType.params) {
                    mPlayManager.setEQParams(eqParams);
                }
            }
        }
    }

    @Override
    public void configEQParam(MoodEditEQParams moodEditEQParams) {
        if (mPlayManager != null) {
            mPlayManager.setEQParams(moodEditEQParams);
        }
    }

    /**
     * The public entry is always the non-initial path, which reports times or failure to the
     * binder.
     */
    @Override
    public void configDeEsser(int deEsserId) {
        configDeEsser(deEsserId, false);
    }

    /**
     * Applies the id to the engine, then, unless the id is the close type, loads or reuses the
     * esser times in a Task posted with postToBackground. The result comes back as a Task posted
     * with postToUI, with arguments (Boolean, EsserTime[]). With isInitial true, the result only
     * triggers initPlayInfo. Otherwise the binder gets the times, or a failure, followed by
     * onDeEsserResumePlay.
     */
    private void configDeEsser(final int deEsserId, final boolean isInitial) {
        if (mPlayManager != null) {
            mPlayManager.setDeEsserId(deEsserId);
        }
        // Only the first pass, before times are cached, records whether playback was stopped.
        // Later passes leave isConstraintStart as it is, so the initial pass's true survives into
        // the resume call made from initPlayInfo.
        if (!isSetEsserTimes) {
            isConstraintStart = isInitial;
            if (mBinder != null) {
                if (isInitial) {
                    mBinder.onDeEsserStopPlay();
                }
            }
        }
        // The close type clears the displayed times and loads nothing.
        if (MoodEditDeEsserType.isCloseType(deEsserId)) {
            if (mBinder != null) {
                mBinder.onDeEsserTime(null, false);
            }
        } else {
            new Task(1, new ITaskHandler() {
                @Override
                public void handler(Task task, int msg, Object[] args) {
                    // The result handler that receives the Boolean success flag and the times.
                    ITaskHandler handler = new ITaskHandler() {
                        @Override
                        public void handler(Task task, int msg, Object[] results) {
                            // The initial pass only sets up the engine, and only if the manager
                            // still exists, since unbindPlayModule may have run while the file was
                            // read.
                            if (isInitial) {
                                if (mPlayManager != null) {
                                    initPlayInfo();
                                }
                            } else {
                                if (mBinder != null) {
                                    // Anything other than exactly two results with a Boolean true
                                    // first element is reported as a failure.
                                    if (results != null && results.length == 2) {
                                        Object obj = results[0];
                                        if (obj instanceof Boolean) {
                                            boolean success = (boolean) obj;
                                            if (success) {
                                                EsserTime[] esserTimes = (EsserTime[]) results[1];
                                                mBinder.onDeEsserTime(esserTimes, true);
                                            } else {
                                                mBinder.onDeEsserTimeFail();
                                            }
                                        } else {
                                            mBinder.onDeEsserTimeFail();
                                        }
                                    } else {
                                        mBinder.onDeEsserTimeFail();
                                    }
                                    // Resume is requested after success and after failure alike,
                                    // then the flag is cleared so only one resume carries the stop
                                    // from the initial pass.
                                    mBinder.onDeEsserResumePlay(isConstraintStart);
                                    isConstraintStart = false;
                                }
                            }
                        }
                    };
                    // The failure result passed when there is no source or reading throws.
                    Boolean success = false;
                    if (mSource != null) {
                        try {
                            // The file is read once. After a success, later calls post the cached
                            // array without touching the file.
                            if (!isSetEsserTimes) {
                                mEsserTimes = AudioFile.getWaveFileEsserTimes(mSource.voiceFilePath);
                                // The flag is set only after a successful read, so a thrown
                                // exception leaves it false and the next call tries the file
                                // again.
                                isSetEsserTimes = true;
                            }
                            new Task(-1, handler, true, mEsserTimes).postToUI();
                        } catch (Exception e) {
                            // The exception is only logged, and the handler receives false with
                            // null times.
                            LogUtil.e(e);
                            new Task(-1, handler, success, null).postToUI();
                        }
                    } else {
                        new Task(-1, handler, success, null).postToUI();
                    }
                }
            }).postToBackground();
        }

    }

    /**
     * The id is applied only to a live manager; de-noise has no caching or callback.
     */
    @Override
    public void configDeNoise(int deNoiseId) {
        if (mPlayManager != null) {
            mPlayManager.setDeNoiseId(deNoiseId);
        }
    }

    /**
     * These accessors return 0, "" or null when no materials are loaded.
     */
    @Override
    public int provideVideoSize() {
        return mSource == null ? 0 : mSource.videoSize;
    }

    @Override
    public MusicInstrumentAccompaniedMaterials provideMaterials() {
        return mSource;
    }

    @Override
    public String provideNotationName() {
        return mSource == null ? "" : mSource.notationName;
    }

    @Override
    public MusicInstrumentAccompaniedLyricEntity provideLyric() {
        return mSource == null ? null : mSource.lyric;
    }

    /**
     * The index kept in step with playback by checkLyricScrolled.
     */
    @Override
    public int provideCurrentChordIndexInLyric() {
        return mCurrentChordIndexInLyric;
    }

    @Override
    public int provideCurrentPitchValueWithOffset() {
        return mCurrentPitchValueWithOffset;
    }

    @Override
    public MoodEditToneType[] provideCanSelectedTones() {
        return mCanSelectTones;
    }

    @Override
    public MoodEditReverberationType[] provideCanSelectedReverberations() {
        return mCanSelectReverberations;
    }

    @Override
    public MoodEditEqualizerType[] provideCanSelectedEqualizers() {
        return mCanSelectEqualizers;
    }

    @Override
    public MoodEditDeEsserType[] provideCanSelectedDeEsser() {
        return mCanSelectDeEsser;
    }

    @Override
    public MoodEditDeNoiseType[] provideCanSelectedDeNoise() {
        return mCanSelectDeNoise;
    }

    @Override
    public int provideProgressTimeMillis() {
        return mPlayedProgress;
    }

    /**
     * Reads the duration stored on the source, which initPlayInfo syncs to the engine.
     */
    @Override
    public int provideDurationTimeMillis() {
        return mSource == null ? 0 : mSource.getDuration();
    }

    /**
     * The engine's live tone wins over the stored id. With neither present it returns 0.
     */
    @Override
    public int provideToneId() {
        int toneId;
        if (mPlayManager != null) {
            toneId = mPlayManager.getTone();
        } else if (mSource != null) {
            toneId = mSource.getToneId();
        } else {
            toneId = 0;
        }
        return toneId;
    }

    /**
     * A stored -1, or no source at all, gives the default or first de-esser type's engineId.
     */
    @Override
    public int provideDeEsserId() {
        int deEsserId;
        if (mSource != null) {
            if (mSource.getDeEsserId() == -1) {
                deEsserId = MoodEditDeEsserType.getDefaultOrFirstMoodDeEsserType().engineId;
            } else {
                deEsserId = mSource.getDeEsserId();
            }
        } else {
            deEsserId = MoodEditDeEsserType.getDefaultOrFirstMoodDeEsserType().engineId;
        }
        return deEsserId;
    }

    @Override
    public int provideDeNoiseId() {
        int deNoiseId;
        if (mSource != null) {
            if (mSource.getDeNoiseId() == -1) {
                deNoiseId = MoodEditDeNoiseType.getDefaultOrFirstMoodDeNoiseType().engineId;
            } else {
                deNoiseId = mSource.getDeNoiseId();
            }
        } else {
            deNoiseId = MoodEditDeNoiseType.getDefaultOrFirstMoodDeNoiseType().engineId;
        }
        return deNoiseId;
    }

    @Override
    public int provideReverberationId() {
        int reverberationId;
        if (mPlayManager != null) {
            reverberationId = mPlayManager.getReverberation();
        } else if (mSource != null) {
            reverberationId = mSource.getReverberationId();
        } else {
            reverberationId = 0;
        }
        return reverberationId;
    }

    /**
     * With a source present, this returns the source's EQ even if that is null. The first
     * selectable entry is used only when there is no source.
     */
    @Override
    public MoodEditEqualizerType provideEQ() {
        MoodEditEqualizerType eqType;
        if (mSource != null) {
            eqType = mSource.getEQ();
        } else if (mCanSelectEqualizers != null && mCanSelectEqualizers.length > 0) {
            eqType = mCanSelectEqualizers[0];
        } else {
            eqType = null;
        }
        return eqType;
    }

    /**
     * The recommended alignment is the constant 0.
     */
    @Override
    public int provideRecommendVoiceAlignment() {
        return 0;
    }

    @Override
    public void changeToneId(int toneId, boolean fromUserChanged) {
        if (mSource != null) {
            mSource.changeToneId(toneId, fromUserChanged);
        }
    }

    @Override
    public void changeReverberationId(int reverberationId, boolean fromUserChanged) {
        if (mSource != null) {
            mSource.changeReverberationId(reverberationId, fromUserChanged);
        }
    }

    @Override
    public void changeEQ(MoodEditEqualizerType eqType) {
        if (mSource != null) {
            mSource.changeEQ(eqType);
        }
    }

    @Override
    public void changeDeEsser(MoodEditDeEsserType moodEditDeEsserType) {
        if (mSource != null) {
            mSource.changeDeEsser(moodEditDeEsserType);
        }
    }

    @Override
    public void changeDeNoise(MoodEditDeNoiseType moodEditDeNoiseType) {
        if (mSource != null) {
            mSource.changeDeNoise(moodEditDeNoiseType);
        }
    }

    @Override
    public List<MoodImageCategoryEntity> provideImageCategories() {
        return mImageCategories;
    }

    @Override
    public List<MoodCustomImageEntity> provideCustomImages() {
        return mSource == null ? null : mSource.getCustomImages();
    }

    @Override
    public List<MoodStickerCategoryEntity> provideStickerCategories() {
        return mStickerCategories;
    }

    @Override
    public int provideAddedStickersCount() {
        return mSource == null ? 0 : mSource.getStickersCount();
    }

    @Override
    public int provideCurrentVoiceAlignment() {
        return mSource == null ? 0 : mSource.getVoiceAlignment();
    }

    /**
     * The per-dial step comes from the engine and is 0 before bindPlayModule.
     */
    @Override
    public int provideVoiceAlignmentEachDialsMilliSeconds() {
        return mPlayManager == null ? 0 : mPlayManager.getVoiceAlignmentEachDialsMilliSeconds();
    }

    @Override
    public int provideCurrentVoiceVolume() {
        return mSource == null ? 0 : mSource.getVoiceVolume();
    }

    /**
     * Maximum volumes come from EffectUtils, not from the source or engine.
     */
    @Override
    public int provideVoiceMaxVolume() {
        return EffectUtils.getVoiceVolumeMax();
    }

    @Override
    public int provideCurrentMusicVolume() {
        return mSource == null ? 0 : mSource.getMusicInstrumentVolume();
    }

    @Override
    public int provideMusicMaxVolume() {
        return EffectUtils.getChordVolumeMax();
    }

    /**
     * Resets both progress markers, so the first callback of the new playback is accepted and also
     * reaches the main thread, and rewinds the chord consumer to 0.
     */
    @Override
    public void startPlay() {
        mLastNotifyMainThreadPlayProgressUpdateTime = 0;
        mPlayedProgress = 0;
        if (mChordPressRecord != null) {
            mChordPressRecord.init(0);
        }
        if (mPlayManager != null) {
            mPlayManager.start();
        }
    }

    /**
     * The chord consumer restarts at the last accepted position, so chord records are consumed
     * from where playback stopped.
     */
    @Override
    public void resumePlay() {
        if (mChordPressRecord != null) {
            mChordPressRecord.init(mPlayedProgress);
        }
        if (mPlayManager != null) {
            mPlayManager.resume();
        }
    }

    /**
     * After pausing, MSG_PLAY_PROGRESS_UPDATED is handed to the sender's r method.
     */
    @Override
    public void pausePlay() {
        if (mPlayManager != null) {
            mPlayManager.pause();
        }
        mMessageSender.r(MSG_PLAY_PROGRESS_UPDATED);
    }

    /**
     * Pauses the engine through its own quiet-pause method and leaves the pending messages alone.
     */
    @Override
    public void pausePlayWithoutNotify() {
        if (mPlayManager != null) {
            mPlayManager.pausePlayWithoutNotify();
        }
    }

    /**
     * Sets the position and clears the last main-thread notice, so the next accepted callback
     * after the seek posts progress at once.
     */
    @Override
    public void seekTo(int progress) {
        mPlayedProgress = progress;
        mLastNotifyMainThreadPlayProgressUpdateTime = 0;
        if (mPlayManager != null) {
            mPlayManager.seek(progress);
        }
    }

    /**
     * Moves only the model's view of the position; the engine is not seeked. Setting the last
     * notice to progress holds back main-thread progress until playback moves a full interval past
     * this point. The runnable is queued after any lyric and pitch updates.
     */
    @Override
    public void fanciedSeekToWithRunnable(int progress, Runnable runnable) {
        mPlayedProgress = progress;
        mLastNotifyMainThreadPlayProgressUpdateTime = progress;
        checkLyricScrolled(progress, runnable);
    }

    /**
     * Same as fanciedSeekToWithRunnable with no runnable to queue.
     */
    @Override
    public void fanciedSeekTo(int progress) {
        mPlayedProgress = progress;
        mLastNotifyMainThreadPlayProgressUpdateTime = progress;
        checkLyricScrolled(progress, null);
    }

    /**
     * Both markers go to 0, matching startPlay, so a later start begins counting from scratch.
     */
    @Override
    public void stopPlay() {
        mPlayedProgress = 0;
        mLastNotifyMainThreadPlayProgressUpdateTime = 0;
        if (mPlayManager != null) {
            mPlayManager.stop();
        }
    }

    /**
     * Image and sticker edits below go straight to the source when one is loaded; its binders
     * report the outcome back through the callbacks further down.
     */
    @Override
    public void changeImage(MoodImageEntity image) {
        if (mSource != null) {
            mSource.changeSuggestImage(image);
        }
    }

    @Override
    public void changeCustomImage(List<MoodCustomImageEntity> customImages) {
        if (mSource != null) {
            mSource.changeCustomImage(customImages);
        }
    }

    @Override
    public void dropCustomImages() {
        if (mSource != null) {
            mSource.dropCustomImages();
        }
    }

    /**
     * Runs in a Task posted with postToBackground. Each Uri is copied into a file from the
     * generator and measured without decoding pixels, and the source builds a custom image entity
     * from it. One Uri that fails is skipped without stopping the others. For example, three Uris
     * where one is null and one is not an image give one entity and a success message. Zero
     * entities give MSG_PROCESS_CUSTOM_IMAGES_FAILED.
     */
    @Override
    public void processSelectedCustomImages(ContentResolver contentResover,
                                            final MusicInstrumentResourceFileGenerator generator,
                                            final List<Uri> selectedUris) {
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int msg, Object[] args) {
                List<MoodCustomImageEntity> moodCustomImages = new ArrayList<>();
                try {
                    // inJustDecodeBounds fills outWidth and outHeight without allocating a bitmap.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    for (Uri selectedUri : selectedUris) {
                        // Null Uris and Uris the resolver cannot open are skipped.
                        if (selectedUri == null) continue;
                        InputStream inputStream = contentResover.openInputStream(selectedUri);
                        if (inputStream == null) {
                            continue;
                        }
                        try {
                            // The copy target comes from the generator and is reused if it already
                            // exists.
                            File selectedFileKey = generator.generateMoodCustomBackgroundRandomFile(selectedUri);
                            if (selectedFileKey.exists() || selectedFileKey.createNewFile()) {
                                // The bounds are read from the copied file, not from the stream,
                                // which has been consumed by then.
                                if (SDCardUtils.copyStreamWithBytesBuffer(inputStream, new FileOutputStream(selectedFileKey))) {
                                    BitmapFactory.decodeFile(selectedFileKey.getAbsolutePath(), options);
                                    // A file that does not decode to a positive size is not turned
                                    // into an image.
                                    if (options.outWidth > 0 && options.outHeight > 0) {
                                        MoodCustomImageEntity moodCustomImage =
                                                mSource == null ? null : mSource.generateCustomImage(selectedFileKey, options.outWidth, options.outHeight);
                                        if (moodCustomImage != null) {
                                            moodCustomImages.add(moodCustomImage);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        } finally {
                            // Closed in finally, so the stream is released whether the copy or
                            // decode succeeded or threw.
                            inputStream.close();
                        }
                    }
                } catch (Exception e) {
                }
                // Success carries the list; InnerHandler passes it to
                // onProcessCustomImagesSucceed.
                if (moodCustomImages.size() > 0) {
                    mMessageSender.s(MSG_PROCESS_CUSTOM_IMAGES_SUCCEED, moodCustomImages);
                } else {
                    mMessageSender.s(MSG_PROCESS_CUSTOM_IMAGES_FAILED);
                }
            }
        }).postToBackground();
    }

    @Override
    public void deleteCustomImage(MoodCustomImageEntity entity, int position) {
        if (mSource != null) {
            mSource.deleteCustomImage(entity, position);
        }
    }

    @Override
    public void rotateImage(MoodCustomImageEntity entity, int position) {
        if (mSource != null) {
            mSource.rotateImage(entity, position);
        }
    }

    @Override
    public void horizontalTurnOverImage(MoodCustomImageEntity entity, int position) {
        if (mSource != null) {
            mSource.horizontalTurnOverImage(entity, position);
        }
    }

    @Override
    public void verticalTurnOverImage(MoodCustomImageEntity entity, int position) {
        if (mSource != null) {
            mSource.verticalTurnOverImage(entity, position);
        }
    }

    @Override
    public void updateImageRange(int position, MoodCustomImageEntity entity, float left, float top, float width, float height) {
        if (mSource != null) {
            mSource.updateImageRange(position, entity, left, top, width, height);
        }
    }

    @Override
    public void changeMusicVolume(int volume) {
        if (mPlayManager != null) {
            mPlayManager.setMusicVolume(volume);
        }
        if (mSource != null) {
            mSource.setMusicVolume(volume);
        }
    }

    @Override
    public void changeVoiceVolume(int volume) {
        if (mPlayManager != null) {
            mPlayManager.setVoiceVolume(volume);
        }
        if (mSource != null) {
            mSource.setVoiceVolume(volume);
        }
    }

    @Override
    public void changeVoiceAlignment(int alignment) {
        if (mPlayManager != null) {
            mPlayManager.setVoiceAlignment(alignment);
        }
        if (mSource != null) {
            mSource.setVoiceAlignment(alignment);
        }
    }

    /**
     * In a background Task, reads the sticker file's bounds and lets the source build the
     * added-sticker entity. A missing source, an exception or a null entity results in
     * MSG_PROCESS_ADDED_STICKER_FAILED.
     */
    @Override
    public void processAddedSticker(final MoodStickerEntity sticker) {
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int msg, Object[] args) {
                MoodAddedStickerEntity addedSticker = null;
                if (mSource != null) {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // As with custom images, only the dimensions are decoded.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(sticker.getLocalFile().getAbsolutePath(), options);
                        addedSticker = mSource.generateAddedSticker(sticker, options.outWidth, options.outHeight);
                    } catch (Exception e) {
                    }
                }
                if (addedSticker != null) {
                    mMessageSender.s(MSG_PROCESS_ADDED_STICKER_SUCCEED, addedSticker);
                } else {
                    mMessageSender.s(MSG_PROCESS_ADDED_STICKER_FAILED);
                }
            }
        }).postToBackground();
    }

    @Override
    public void addSticker(MoodAddedStickerEntity entity) {
        if (mSource != null) {
            mSource.addSticker(entity);
        }
    }

    @Override
    public void scaleSticker(int location, MoodAddedStickerEntity entity, float scaleOffset) {
        if (mSource != null) {
            mSource.scaleSticker(location, entity, scaleOffset);
        }
    }

    @Override
    public void rotateSticker(int location, MoodAddedStickerEntity entity, float rotateOffset) {
        if (mSource != null) {
            mSource.rotateSticker(location, entity, rotateOffset);
        }
    }

    @Override
    public void offsetStickerLocation(int location, MoodAddedStickerEntity entity, float offsetX, float offsetY, int count, int rotationCount) {
        if (mSource != null) {
            mSource.offsetStickerLocation(location, entity, offsetX, offsetY, count, rotationCount);
        }
    }

    @Override
    public void deleteSticker(int location, MoodAddedStickerEntity entity) {
        if (mSource != null) {
            mSource.deleteSticker(location, entity);
        }
    }

    /**
     * Loads the background image categories. onParseData inserts the user's portrait image at the
     * front of the first category. onRequestSuccess, until the match is done, looks for the
     * source's chosen image among each category's items, stores the list and notifies the binder.
     */
    @Override
    public void requestImageCategories(Context context, final MoodResourcesFileGenerator generator) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MoodImageCategoriesResponseEntity>() {

            @Override
            protected void onRequestSuccess(MoodImageCategoriesResponseEntity responseEntity) {
                List<MoodImageCategoryEntity> categories = responseEntity.getCategories();
                // Stops at the first category where processImageFixAfterParcelable returns true;
                // once the flag is set, later responses skip the matching.
                if (!imageObjectFixedAfterParcelable && mSource != null && categories != null && categories.size() > 0) {
                    for (MoodImageCategoryEntity category : categories) {
                        if (category != null
                                && processImageFixAfterParcelable(mSource, category.getItems())) {
                            imageObjectFixedAfterParcelable = true;
                            break;
                        }
                    }
                }
                // The stored list is replaced on every success, including by an empty or null
                // list.
                mImageCategories = categories;
                if (mBinder != null) {
                    mBinder.onRequestImageCategoriesSucceed();
                }
            }

            @Override
            protected void onRequestFailed(int code, String string) {
                if (mBinder != null) {
                    mBinder.onRequestImageCategoriesFailed(code, string);
                }
            }

            @Override
            protected MoodImageCategoriesResponseEntity onParseData(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return null;
                } else {
                    MoodImageCategoriesResponseEntity responseEntity = new MoodImageCategoriesResponseEntity(
                            jsonObject, generator, mConvertor);
                    List<MoodImageCategoryEntity> categories = responseEntity.getCategories();
                    // Only the first category gets the portrait, and only when its items are
                    // non-null and the source provides one.
                    if (categories.size() > 0) {
                        MoodImageCategoryEntity category = categories.get(0);
                        List<MoodImageEntity> images = category.getItems();
                        if (images != null && mSource != null) {
                            MoodImageEntity userPortraitImage = mSource.getUserPortraitImage();
                            if (userPortraitImage != null) {
                                images.add(0, userPortraitImage);
                                // The local-item count lets requestImageCategoryMoreImages leave
                                // the inserted portrait out of the paging offset.
                                category.insFanciedLocalItemSize();
                            }
                        }
                    }
                    return responseEntity;
                }
            }
        }).interfaceName("/v2/api/feed/resource/classify/lists")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("resourceType", "background")
                .isShowToast(true)
                .buildOwn()
                .enqueue();
    }

    /**
     * Reloads a category from offset 0, replaces its items, and passes the position back so the
     * view can update that tab. A null context or category does nothing.
     */
    @Override
    public void requestImageCategoryImages(Context context, final MoodImageCategoryEntity category, final int position, final MoodResourcesFileGenerator generator) {
        if (context == null || category == null) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MoodImagesResponseEntity>() {
            @Override
            protected void onRequestSuccess(MoodImagesResponseEntity responseEntity) {
                List<MoodImageEntity> images = responseEntity.getResources();
                // The result of the match is stored as it is, so a page that lacks the image
                // leaves the flag false for the next response.
                if (!imageObjectFixedAfterParcelable && mSource != null) {
                    imageObjectFixedAfterParcelable = processImageFixAfterParcelable(mSource, images);
                }
                category.refreshItems(images);
                if (mBinder != null) {
                    mBinder.onRequestImageCategoryImagesSucceed(position, category);
                }
            }

            @Override
            protected void onRequestFailed(int code, String string) {
                if (mBinder != null) {
                    mBinder.onRequestImageCategoryImagesFailed(position, category, code, string);
                }
            }

            @Override
            protected MoodImagesResponseEntity onParseData(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return null;
                }
                return new MoodImagesResponseEntity(jsonObject, generator, mConvertor);
            }
        }).interfaceName("/v2/api/feed/resource/classify")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("classifyId", Integer.toString(category.getId()))
                .param("offset", "0")
                .isShowToast(true)
                .buildOwn()
                .enqueue();
    }

    /**
     * Appends the next page of a category. The offset counts only server items: 21 items including
     * one inserted portrait give an offset of 20.
     */
    @Override
    public void requestImageCategoryMoreImages(Context context, final MoodImageCategoryEntity category, final int position, final MoodResourcesFileGenerator generator) {
        if (context == null || category == null) {
            return;
        }
        List<MoodImageEntity> images = category.getItems();
        int offset = images == null ? 0 : images.size() - category.getFanciedLocalItemSize();
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MoodImagesResponseEntity>() {
            @Override
            protected void onRequestSuccess(MoodImagesResponseEntity responseEntity) {
                List<MoodImageEntity> images = responseEntity.getResources();
                // An empty or null page is reported as hasMore false and the category is left
                // unchanged.
                boolean hasMore = images != null && images.size() > 0;
                if (hasMore) {
                    if (!imageObjectFixedAfterParcelable && mSource != null) {
                        imageObjectFixedAfterParcelable = processImageFixAfterParcelable(mSource, images);
                    }
                    category.appendItems(images);
                }
                if (mBinder != null) {
                    mBinder.onRequestImageCategoryMoreImagesSucceed(position, category, hasMore);
                }
            }

            @Override
            protected void onRequestFailed(int code, String string) {
                if (mBinder != null) {
                    mBinder.onRequestImageCategoryMoreImagesFailed(position, category, code, string);
                }
            }

            @Override
            protected MoodImagesResponseEntity onParseData(JSONObject jsonObject) {
                if (jsonObject == null) return null;
                return new MoodImagesResponseEntity(jsonObject, generator, mConvertor);
            }
        }).interfaceName("/v2/api/feed/resource/classify")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("classifyId", Integer.toString(category.getId()))
                .param("offset", Integer.toString(offset))
                .isShowToast(true)
                .buildOwn()
                .enqueue();
    }

    /**
     * Sticker counterpart of requestImageCategories, with no portrait insertion and no image
     * matching.
     */
    @Override
    public void requestStickerCategories(Context context, final MoodResourcesFileGenerator generator) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MoodStickerCategoriesResponseEntity>() {

            @Override
            protected void onRequestSuccess(MoodStickerCategoriesResponseEntity responseEntity) {
                // Replaced on every success.
                mStickerCategories = responseEntity.getCategories();
                if (mBinder != null) {
                    mBinder.onRequestStickerCategoriesSucceed();
                }
            }

            @Override
            protected void onRequestFailed(int code, String string) {
                if (mBinder != null) {
                    mBinder.onRequestStickerCategoriesFailed(code, string);
                }
            }

            @Override
            protected MoodStickerCategoriesResponseEntity onParseData(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return null;
                } else {
                    return new MoodStickerCategoriesResponseEntity(jsonObject, generator, mConvertor);
                }
            }
        }).interfaceName("/v2/api/feed/resource/classify/lists")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("resourceType", "sticker")
                .isShowToast(true)
                .buildOwn()
                .enqueue();
    }

    /**
     * Reloads one sticker category from offset 0. A null context or category does nothing.
     */
    @Override
    public void requestStickerCategoryStickers(Context context, final MoodStickerCategoryEntity category, final int position, final MoodResourcesFileGenerator generator) {
        if (context == null || category == null) return;
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MoodStickersResponseEntity>() {
            @Override
            protected void onRequestSuccess(MoodStickersResponseEntity responseEntity) {
                List<MoodStickerEntity> stickers = responseEntity.getResources();
                category.refreshItems(stickers);
                if (mBinder != null) {
                    mBinder.onRequestStickerCategoryStickersSucceed(position, category);
                }
            }

            @Override
            protected void onRequestFailed(int code, String string) {
                if (mBinder != null) {
                    mBinder.onRequestStickerCategoryStickersFailed(position, category, code, string);
                }
            }

            @Override
            protected MoodStickersResponseEntity onParseData(JSONObject jsonObject) {
                if (jsonObject == null) return null;
                return new MoodStickersResponseEntity(jsonObject, generator, mConvertor);
            }
        }).interfaceName("/v2/api/feed/resource/classify")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("classifyId", Integer.toString(category.getId()))
                .param("offset", "0")
                .isShowToast(true)
                .buildOwn()
                .enqueue();
    }

    /**
     * Sticker paging uses the full item count as its offset, since no local items are inserted
     * into sticker categories.
     */
    @Override
    public void requestStickerCategoryMoreStickers(Context context, final MoodStickerCategoryEntity category, final int position, final MoodResourcesFileGenerator generator) {
        if (context == null || category == null) return;
        List<MoodStickerEntity> stickers = category.getItems();
        int offset = stickers == null ? 0 : stickers.size();
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MoodStickersResponseEntity>() {

            @Override
            protected void onRequestSuccess(MoodStickersResponseEntity responseEntity) {
                List<MoodStickerEntity> stickers = responseEntity.getResources();
                boolean hasMore = stickers != null && stickers.size() > 0;
                if (hasMore) {
                    category.appendItems(stickers);
                }
                if (mBinder != null) {
                    mBinder.onRequestStickerCategoryMoreStickersSucceed(position, category, hasMore);
                }
            }

            @Override
            protected void onRequestFailed(int code, String string) {
                if (mBinder != null) {
                    mBinder.onRequestStickerCategoryMoreStickersFailed(position, category, code, string);
                }
            }

            @Override
            protected MoodStickersResponseEntity onParseData(JSONObject jsonObject) {
                if (jsonObject == null) return null;
                return new MoodStickersResponseEntity(jsonObject, generator, mConvertor);
            }
        }).interfaceName("/v2/api/feed/resource/classify")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("classifyId", Integer.toString(category.getId()))
                .param("offset", Integer.toString(offset))
                .isShowToast(true)
                .buildOwn()
                .enqueue();
    }

    /**
     * Empty parameters or a null context skip both steps. Otherwise the string is handed to
     * HelperUtils before the POST, which uses a callback that ignores the response.
     */
    @Override
    public void requestPostEditParameters(Context context, String parameters) {
        if (!TextUtils.isEmpty(parameters) && context != null) {
            HelperUtils.getHelperInstance().addEditParameters(parameters);
            new OwnRequest.OwnRequestBuilder(context, new OwnRequest.IgnoreCallback())
                    .interfaceName("/v2/api/user/feed/edit/parameters")
                    .param("equalizer", parameters)
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .buildOwn()
                    .enqueue();
        }
    }

    /**
     * The binder gets exactly one onRequestEditParameters call per completed request: the parsed
     * string on success, or "" on failure.
     */
    @Override
    public void requestGetEditParameters(Context context) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<String>() {
            @Override
            protected void onRequestSuccess(String parameters) {
                if (mBinder != null) {
                    mBinder.onRequestEditParameters(parameters);
                }
            }

            @Override
            protected void onRequestFailed(int code, String string) {
                if (mBinder != null) {
                    mBinder.onRequestEditParameters("");
                }
            }

            @Override
            protected String onParseData(JSONObject jsonObject) {
                // A null body or a body without "equalizer" parses to "".
                if (jsonObject == null || !jsonObject.has("equalizer")) {
                    return "";
                } else {
                    return jsonObject.optString("equalizer", "");
                }
            }
        }).interfaceName("/v2/api/user/feed/edit/parameters")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue();
    }

    /**
     * Delegates to the MoodResources instance created in the constructor.
     */
    @Override
    public <T extends AbsMoodResourceEntity> void loadMoodResource(T resource, MoodResourcesFileGenerator generator, MoodResources.ResourceLoadListener<T> loadListener) {
        mDownloader.loadMoodResource(resource, generator, loadListener);
    }

    /**
     * This and the callbacks below are the material binders registered in bind; each relays to
     * mBinder if one is attached.
     */
    @Override
    public void onImageChanged(File image, List<MoodCustomImageEntity> changedCustomImages) {
        if (mBinder != null) {
            mBinder.onImageChanged(image, changedCustomImages);
        }
    }

    @Override
    public void onStickerAdded(MoodAddedStickerEntity addedSticker, List<MoodAddedStickerEntity> addedStickers) {
        if (mBinder != null) {
            mBinder.onStickerAdded(addedSticker, addedStickers);
        }
    }

    @Override
    public void onStickerDeleted(int deleteLocation, List<MoodAddedStickerEntity> addedStickers) {
        if (mBinder != null) {
            mBinder.onStickerDeleted(deleteLocation, addedStickers);
        }
    }

    @Override
    public void onToneIdChanged(int toneId) {
        if (mBinder != null) {
            mBinder.onToneIdChanged(toneId);
        }
    }

    @Override
    public void onReverberationIdChanged(int reverberationId) {
        if (mBinder != null) {
            mBinder.onReverberationIdChanged(reverberationId);
        }
    }

    @Override
    public void onStickerInitialed(List<MoodAddedStickerEntity> addedStickers) {
        if (mBinder != null) {
            mBinder.onStickersInitialed(addedStickers);
        }
    }

    @Override
    public void onEQChanged(MoodEditEqualizerType eqType) {
        if (mBinder != null) {
            mBinder.onEQChanged(eqType);
        }
    }

    /**
     * Finds the lyric chord index for playProgress from the scroll records and the pitch from the
     * pitch records, and sends MSG_LYRIC_SCROLLED or MSG_PITCH_CHANGED only when a value changes.
     * The runnable is queued in both branches, so fancied seeks get their callback even without
     * lyric records. Pitch is checked only when lyric records exist.
     */
    private void checkLyricScrolled(int playProgress, Runnable cb) {
        if (mLyricScrolledRecord != null && mLyricScrolledRecord.length > 0) {
            int targetLyricChordIndex;
            // A position at or before the first record's start takes the first record's index.
            if (playProgress > mLyricScrolledRecord[0].startTimeMillis) {
                targetLyricChordIndex = 0;
                // Records are taken in order, with the last start time at or before playProgress
                // winning. With starts 0, 2000 and 5000 holding indexes 0, 1 and 2, progress 3000
                // gives 1. Null records are skipped.
                for (LyricScrolledRecordEntity entity : mLyricScrolledRecord) {
                    if (entity != null) {
                        if (entity.startTimeMillis > playProgress) {
                            break;
                        }
                        targetLyricChordIndex = entity.chordIndexInLyric;
                    }
                }
            } else {
                // This branch also covers progress 0 at start and seeks back before the first
                // record.
                targetLyricChordIndex = mLyricScrolledRecord[0].chordIndexInLyric;
            }
            // The index goes in arg1; InnerHandler passes it to binder.onLyricScrolled.
            if (targetLyricChordIndex != mCurrentChordIndexInLyric) {
                mCurrentChordIndexInLyric = targetLyricChordIndex;
                mMessageSender.s(MSG_LYRIC_SCROLLED, null, mCurrentChordIndexInLyric, 0);
            }
            // The pitch in effect is the last record with a time at or before playProgress. If
            // every record is later, tempEntity stays null and the current pitch is kept.
            PitchRecordEntity tempEntity = null;
            for (PitchRecordEntity entity : mPitchRecord) {
                if (entity.time > playProgress) {
                    break;
                }
                tempEntity = entity;
            }
            if (tempEntity != null && tempEntity.pitchValueWithOffset != mCurrentPitchValueWithOffset) {
                mCurrentPitchValueWithOffset = tempEntity.pitchValueWithOffset;
                mMessageSender.s(MSG_PITCH_CHANGED, null, mCurrentPitchValueWithOffset, 0);
            }
            // The runnable is handed to the sender's p method after the lyric and pitch codes have
            // been given to the sender.
            if (cb != null) mMessageSender.p(cb, 0L);
        } else {
            if (cb != null) mMessageSender.p(cb, 0L);
        }
    }

    /**
     * Advances the chord consumer to this position; chords it consumes come back through
     * mChordConsumeListener.
     */
    private void consumeRecord(int progress) {
        if (mChordPressRecord != null) {
            mChordPressRecord.consume(progress);
        }
    }

    /**
     * Returns true when the matching is finished: there are no materials, no chosen image, or a
     * remote image equal to it by isSame was found. In that last case the remote entity takes over
     * the local file and becomes the source's image, so later identity checks and downloads use
     * the server object. It returns false for an empty page or no match, so the caller tries again
     * on the next response.
     */
    private boolean processImageFixAfterParcelable(MusicInstrumentAccompaniedMaterials materials, List<MoodImageEntity> images) {
        // With nothing to match, the caller may set its flag and stop checking.
        if (materials == null) return true;
        MoodImageEntity image = materials.getImage();
        if (image == null) return true;
        // An empty page proves nothing, so the match stays pending.
        if (images == null || images.size() == 0) return false;
        for (MoodImageEntity remoteImage : images) {
            if (image.isSame(remoteImage)) {
                // The local file is copied onto the remote entity first, so the swapped-in image
                // keeps the file already on disk.
                remoteImage.setResourceFile(image.getLocalFile());
                materials.changeSuggestImage(remoteImage);
                return true;
            }
        }
        return false;
    }

    /**
     * Forwards the de-esser change from the source to the view.
     */
    @Override
    public void onDeEsserChanged(int deEsserId) {
        if (mBinder != null) {
            mBinder.onDeEsserChanged(deEsserId);
        }
    }

    @Override
    public void onDeNoiseChanged(int deNoiseId) {
        if (mBinder != null) {
            mBinder.onDeNoiseChanged(deNoiseId);
        }
    }

    /**
     * Runs on the main looper and holds the model weakly, so pending messages do not keep the
     * model reachable. The binders are read when a message is handled, not when it was sent, so
     * messages handled after unbind find null binders and are dropped.
     */
    private static class InnerHandler extends Handler {

        /**
         * Once the model has been collected, handleMessage ignores every message.
         */
        private final WeakReference<MusicInstrumentAccompaniedEditModel> mModelRef;

        private InnerHandler(MusicInstrumentAccompaniedEditModel model) {
            // The main looper is used so that binder callbacks made from here run on the UI
            // thread.
            super(Looper.getMainLooper());
            mModelRef = new WeakReference<>(model);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each case checks its own binder: playback codes use the play-module binder and all
            // other codes use the view binder.
            MusicInstrumentAccompaniedEditModel model = mModelRef.get();
            if (model != null) {
                // The binders are captured once, so every case in this pass sees the same pair.
                final Binder binder = model.mBinder;
                final PlayModuleBinder playModuleBinder = model.mPlayModuleBinder;
                switch (msg.what) {
                    case MSG_PROCESS_CUSTOM_IMAGES_SUCCEED:
                        if (binder != null) {
                            binder.onProcessCustomImagesSucceed((List<MoodCustomImageEntity>) msg.obj);
                        }
                        break;
                    case MSG_PROCESS_CUSTOM_IMAGES_FAILED:
                        if (binder != null) {
                            binder.onProcessCustomImagesFailed();
                        }
                        break;
                    case MSG_PROCESS_ADDED_STICKER_SUCCEED:
                        if (binder != null) {
                            binder.onProcessAddedStickerSucceed((MoodAddedStickerEntity) msg.obj);
                        }
                        break;
                    case MSG_PROCESS_ADDED_STICKER_FAILED:
                        if (binder != null) {
                            binder.onProcessAddedStickerFailed();
                        }
                        break;
                    case MSG_PLAY_PROGRESS_UPDATED:
                        if (playModuleBinder != null) {
                            playModuleBinder.onPlayProgressUpdated((Integer) msg.obj, false);
                        }
                        break;
                    case MSG_PLAY_END:
                        if (playModuleBinder != null) {
                            playModuleBinder.onPlayStopped(false);
                        }
                        break;
                    case MSG_LYRIC_SCROLLED:
                        if (binder != null) {
                            binder.onLyricScrolled(msg.arg1);
                        }
                        break;
                    case MSG_CHORD_CLICKED:
                        if (binder != null) {
                            binder.onChordClicked((ChordPressRecordEntity) msg.obj);
                        }
                        break;
                    case MSG_PITCH_CHANGED:
                        if (binder != null) {
                            binder.onPitchChanged(msg.arg1);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Ties an unsubscribe to the binder passed to bind. It unbinds the model only while that
     * binder is still the current one, so an old subscription cannot detach a newer binder.
     */
    private class MusicInstrumentAccompaniedEditModelSubscription implements Subscription {
        private Binder binder;

        private MusicInstrumentAccompaniedEditModelSubscription(Binder binder) {
            this.binder = binder;
        }

        @Override
        public boolean isUnsubscribed() {
            // This is true after unsubscribe, for a null binder, or once a later bind has replaced
            // this binder.
            return binder == null || binder != mBinder;
        }

        @Override
        public void unsubscribe() {
            // mBinder is cleared before unbind runs, and then the local reference is dropped.
            if (binder == mBinder) {
                mBinder = null;
                unbind();
            }
            // Clearing the local reference makes isUnsubscribed report true from now on.
            binder = null;
        }
    }

    /**
     * The same ownership check as above, for the play-module binder and unbindPlayModule.
     */
    private class PlayModuleSubscription implements Subscription {
        private PlayModuleBinder binder;

        private PlayModuleSubscription(PlayModuleBinder binder) {
            this.binder = binder;
        }

        @Override
        public boolean isUnsubscribed() {
            return binder == null || binder != mPlayModuleBinder;
        }

        @Override
        public void unsubscribe() {
            // Only the binder that is current releases the play manager; a stale subscription only
            // forgets its own reference.
            if (binder == mPlayModuleBinder) {
                mPlayModuleBinder = null;
                unbindPlayModule();
            }
            binder = null;
        }
    }
}
