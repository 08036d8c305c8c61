/*
 * Drives the play-along recording screen: it holds the chosen notation, the selected instrument,
 * timbre and fingering, and tune settings seeded from saved preferences, and it builds either a
 * practice pipeline or a recording pipeline through PlayMoodRecordManager. Each pipeline's console
 * is wrapped in a delegate that mirrors reverb, pitch, volume and loopback changes into
 * mTuneParams. Engine and console events are sent as message codes through mMessageSender and
 * handled by InnerHandler on the main looper, which forwards them to whichever subscribers are
 * registered at that moment. During recording, chord presses, first use of each fingering, pitch
 * switches and lyric scrolls are logged against the recorded duration. On stop, a background Task
 * hashes the output files and bundles those logs for the subscriber.
 */
package com.pelnoren.chunk.controller.activity.mood.record.play;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import androidx.core.util.Pair;

import com.pelnoren.audioengine.utils.EffectUtils;
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.controller.activity.mood.accompanied.MusicInstrumentResourceFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.record.abs.AbsMoodRecordModel;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.controller.activity.mood.record.manage.play.PlayMoodRecordManager;
import com.pelnoren.chunk.model.mood.accompanied.ChordEntity;
import com.pelnoren.chunk.model.mood.accompanied.ChordPressRecordEntity;
import com.pelnoren.chunk.model.mood.accompanied.LyricScrolledRecordEntity;
import com.pelnoren.chunk.model.mood.accompanied.MusicFingeringEntity;
import com.pelnoren.chunk.model.mood.accompanied.MusicFingeringSwitchRecordEntity;
import com.pelnoren.chunk.model.mood.accompanied.MusicInstrumentAccompaniedConfig;
import com.pelnoren.chunk.model.mood.accompanied.MusicInstrumentAccompaniedLyricEntity;
import com.pelnoren.chunk.model.mood.accompanied.MusicInstrumentAccompaniedLyricParser;
import com.pelnoren.chunk.model.mood.accompanied.MusicInstrumentEntity;
import com.pelnoren.chunk.model.mood.accompanied.MusicInstrumentResources;
import com.pelnoren.chunk.model.mood.accompanied.MusicInstrumentResponseEntity;
import com.pelnoren.chunk.model.mood.accompanied.MusicTimbreEntity;
import com.pelnoren.chunk.model.mood.accompanied.NotationEntity;
import com.pelnoren.chunk.model.mood.accompanied.PitchRecordEntity;
import com.pelnoren.chunk.model.mood.edit.MoodEditReverberationType;
import com.pelnoren.chunk.model.mood.record.play.PlayMoodExamplePitchParams;
import com.pelnoren.chunk.model.mood.record.play.PlayMoodPractiseStartParams;
import com.pelnoren.chunk.model.mood.record.play.PlayMoodRecordInitialParams;
import com.pelnoren.chunk.model.mood.record.play.PlayMoodRecordStoppedParams;
import com.pelnoren.chunk.model.mood.record.play.PlayMoodTuneParams;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

public final class PlayMoodRecordModel extends AbsMoodRecordModel
        implements PlayMoodRecordContract.IModel {

    /**
     * Live tune state: the constructor seeds it from saved preferences, and the console delegates
     * overwrite fields as the user changes settings. Callers receive the result of copy() rather
     * than this instance, and saveVolumeToDisk persists three of its fields.
     */
    final PlayMoodTuneParams mTuneParams;

    private NotationEntity mNotation;
    private RecordEngineSubscriber mRecordEngineSubscriber;
    private final MusicInstrumentResources mResources = new MusicInstrumentResources();
    private final MessageSender mMessageSender = new MessageSender();
    /**
     * Message codes dispatched by InnerHandler.handleMessage; each must stay distinct so the
     * switch routes it to the right subscriber callback.
     */
    private static final int MSG_RECORD_ENGINE_INITIAL_FINISHED = 1;
    private static final int MSG_RECORD_STARTED = 2;
    private static final int MSG_RECORD_PROGRESSED = 3;
    private static final int MSG_RECORD_STOPPED = 4;
    private static final int MSG_RECORD_ENGINE_RELEASED = 5;
    private static final int MSG_LOOPBACK_STATUS_CHANGED = 6;
    private static final int MSG_PITCH_CHANGED = 7;
    private static final int MSG_METRONOME_OPENED = 8;
    private static final int MSG_METRONOME_CLOSED = 9;
    private static final int MSG_FINGERING_CHANGED = 10;

    /**
     * Console wrapper of the running practice or record pipeline, or null when none is running.
     * Methods copy it into a local before use because engine callbacks and the release methods can
     * null it at any time.
     */
    private MoodAudioConsolePlayMoodRecordModelDelegate mRecordAudioConsole;
    private PlayMoodRecordManager mRecordManager;

    /**
     * Recording logs, cleared at the start of every recording. The blocking queues let callbacks
     * append while the stop Task copies them on a background thread; the SparseArray has no such
     * guarantee, so every access to the fingering map is synchronized on it.
     */
    private final LinkedBlockingQueue<ChordPressRecordEntity> mChordPressRecord = new LinkedBlockingQueue<>();
    /**
     * Keyed by fingering id, with at most one entry per fingering: the time it was first used for
     * a chord during this recording and its latest speed index.
     */
    private final SparseArray<MusicFingeringSwitchRecordEntity> mFingeringSelectedRecordMap = new SparseArray<>();
    private final LinkedBlockingQueue<PitchRecordEntity> mPitchSwitchRecord = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<LyricScrolledRecordEntity> mLyricScrollRecord = new LinkedBlockingQueue<>();
    private PlayMoodRecordDataTransform.DataTransformHolder mInitialData;

    PlayMoodRecordModel() {
        super();
        mMessageSender.initial(new InnerHandler(this));

        // Arguments in order: saved reverb id, headset-back (voice) volume, instrument (chord)
        // volume, pitch 0 until init supplies one, and the loopback flag, which is stored as an
        // int where any nonzero value means on.
        mTuneParams = new PlayMoodTuneParams(HelperUtils.getHelperAppInstance().getMusicInstrumentAccompaniedReverberationId(MoodEditReverberationType.defaultReverberation().engineId), HelperUtils.getHelperAppInstance().getMusicInstrumentAccompaniedHeadsetBackVolume(EffectUtils.getVoiceVolumeDef()), HelperUtils.getHelperAppInstance().getMusicInstrumentAccompaniedMusicInstrumentVolume(EffectUtils.getChordVolumeDef()), 0, HelperUtils.getHelperAppInstance().getMusicInstrumentAccompaniedLoopBack() != 0);
    }

    @Override
    public void saveInitialData(PlayMoodRecordDataTransform.DataTransformHolder initialData) {
        mInitialData = initialData;
    }

    @Override
    public PlayMoodRecordDataTransform.DataTransformHolder provideInitialData() {
        return mInitialData;
    }

    @Override
    public void init(NotationEntity notation, PlayMoodExamplePitchParams params) {
        // A null params keeps the current pitch, which is 0 on a fresh model.
        mNotation = notation;
        if (params != null)
            mTuneParams.pitch = params.pitch;
    }

    @Override
    public NotationEntity provideNotation() {
        return mNotation;
    }

    private NotationRequestSubscriber mNotationRequestSubscriber;
    @Override
    public Subscription subscribeNotationRequest(NotationRequestSubscriber subscriber) {
        mNotationRequestSubscriber = subscriber;
        return new PlayRecordModelNotationRequestSubscription(this, subscriber);
    }

    @Override
    public Subscription subscribeRecordEngine(RecordEngineSubscriber subscriber) {
        mRecordEngineSubscriber = subscriber;
        return new PlayRecordModelRecordEngineSubscription(this, subscriber);
    }

    private MusicInstrumentsSubscriber mMusicInstrumentsSubscriber;
    @Override
    public Subscription subscribeMusicInstruments(MusicInstrumentsSubscriber subscriber) {
        mMusicInstrumentsSubscriber = subscriber;
        return new PlayRecordModelMusicInstrumentsSubscription(this, subscriber);
    }

    private MusicInstrumentEntity mSelectingInstrument;
    private MusicTimbreEntity mSelectingTimbre;
    private MusicFingeringEntity mSelectingFinger;
    @Override
    public void saveSelectedMusicInstrument(MusicInstrumentEntity instrument, MusicTimbreEntity timbre, MusicFingeringEntity fingering) {
        if (mSelectingInstrument != null) mSelectingInstrument.setSelected(false);

        instrument.setSelected(true);
        instrument.setSelectingFingering(fingering);
        instrument.setSelectingTimbre(timbre);
        mSelectingInstrument = instrument;

        if (mSelectingTimbre != null) mSelectingTimbre.setSelected(false);

        timbre.setSelectingFingering(fingering);
        timbre.setSelected(true);
        mSelectingTimbre = timbre;

        if (mSelectingFinger != null) mSelectingFinger.setSelected(false);

        fingering.setSelected(true);
        mSelectingFinger = fingering;

        float[] speedArray = fingering.getSpeed();
        int selectIndex = fingering.getSelectingSpeedIndex();
        syncSpeed2Manager(speedArray != null && speedArray.length > selectIndex ? speedArray[selectIndex] : 1);

        // Reaches MusicInstrumentsSubscriber.onSelectingFingeringChanged through InnerHandler.
        mMessageSender.s(MSG_FINGERING_CHANGED, fingering);
    }

    @Override
    public MusicInstrumentEntity provideSelectingMusicInstrument() {
        return mSelectingInstrument;
    }

    @Override
    public MusicFingeringEntity provideSelectingFingering() {
        return mSelectingFinger;
    }

    @Override
    public float changeSpeed(int selectIndex) {
        if (mSelectingFinger != null) {
            float[] speedArray = mSelectingFinger.getSpeed();
            if (speedArray != null && speedArray.length > selectIndex) {
                mSelectingFinger.setSelectingSpeedIndex(selectIndex);

                float speed = speedArray[selectIndex];
                return syncSpeed2Manager(speed);
            }
        }
        return -1;
    }

    @Override
    public void saveSelectedMusicInstrumentToDisk() {
        MusicInstrumentEntity instrument = mSelectingInstrument;
        MusicTimbreEntity timbre = mSelectingTimbre;
        MusicFingeringEntity fingering = mSelectingFinger;
        if (instrument != null && timbre != null && fingering != null) {
            HelperUtils.getHelperAppInstance().setSelectedMusicInstrumentId(instrument.getId());
            HelperUtils.getHelperAppInstance().setSelectedMusicTimbreId(timbre.getTimbreId());
            HelperUtils.getHelperAppInstance().setSelectedMusicFingeringId(fingering.getId());
        }
    }

    @Override
    public void saveVolumeToDisk() {
        HelperUtils.getHelperAppInstance().setMusicInstrumentAccompaniedHeadsetBackVolume(mTuneParams.voiceVolume);
        HelperUtils.getHelperAppInstance().setMusicInstrumentAccompaniedMusicInstrumentVolume(mTuneParams.chordVolume);
        HelperUtils.getHelperAppInstance().setMusicInstrumentAccompaniedReverberationId(mTuneParams.reverberationId);
    }

    @Override
    public PlayMoodPractiseStartParams initPracticeModule(Context context) {
        releaseRecordModule();
        if (mRecordManager == null)
            mRecordManager = new PlayMoodRecordManager(context);

        mRecordAudioConsole = new MoodAudioConsolePlayMoodRecordModelDelegate(mRecordManager.initPractise()) {
            @Override
            protected void onReverberationChanged(int reverberation) {
                mTuneParams.reverberationId = reverberation;
            }

            @Override
            protected void onPitchChanged(int pitch) {
                mTuneParams.pitch = pitch;
                mMessageSender.s(MSG_PITCH_CHANGED, null, pitch, 0);
            }

            @Override
            protected void onMusicVolumeChanged(int volume) {
                mTuneParams.chordVolume = volume;
            }

            @Override
            protected void onVoiceVolumeChanged(int volume) {
                mTuneParams.voiceVolume = volume;
            }

            @Override
            protected void onLoopbackStatusChanged(boolean on, boolean fromUser) {
                // Only user-driven loopback changes update the remembered preference; every
                // change, whatever its source, is still reported to the subscriber.
                if (fromUser) mTuneParams.userOperateLoopbackOn = on;
                mMessageSender.s(MSG_LOOPBACK_STATUS_CHANGED, null, on ? 1 : 0, 0);
            }

            @Override
            protected void onMetronomeOpened(float bpm) {
                mMessageSender.s(MSG_METRONOME_OPENED, bpm);
            }

            @Override
            protected void onMetronomeClosed() {
                mMessageSender.s(MSG_METRONOME_CLOSED);
            }
        };

        mRecordManager.start();

        return new PlayMoodPractiseStartParams(mNotation, mRecordAudioConsole, mTuneParams.copy());
    }

    @Override
    public void releasePracticeModule() {
        // The fields are detached before release(), so code that reads them afterward sees null
        // rather than a released manager.
        PlayMoodRecordManager manager = mRecordManager;
        mRecordManager = null;
        mRecordAudioConsole = null;
        if (manager != null) manager.release();
    }

    @Override
    public void releaseRecordModule() {
        PlayMoodRecordManager manager = mRecordManager;
        mRecordManager = null;
        mRecordAudioConsole = null;
        if (manager != null) manager.release();
    }

    @Override
    public void startRecord(Context context, final String voicePath, final String musicInstrumentPath, final int duration, final boolean isClickToRerecord) {
        releasePracticeModule();
        if (mRecordManager == null)
            mRecordManager = new PlayMoodRecordManager(context);

        mChordPressRecord.clear();
        synchronized (mFingeringSelectedRecordMap) {
            mFingeringSelectedRecordMap.clear();
        }
        mPitchSwitchRecord.clear();
        mLyricScrollRecord.clear();
        mRecordManager.initRecord(voicePath, musicInstrumentPath, duration, new PlayMoodRecordManager.RecorderListener() {
            @Override
            public void onInitFinished(final MoodRecordAudioConsole console) {
                RecordEngineSubscriber subscriber = mRecordEngineSubscriber;
                // Calls the subscriber directly, not through the handler, so it runs on whichever
                // thread invokes onInitFinished and reports a progress of 0 out of duration before
                // any engine message.
                if (subscriber != null) subscriber.onRecordProgressUpdated(0, duration);

                MoodRecordAudioConsole finalConsole = console;
                mRecordAudioConsole = new MoodAudioConsolePlayMoodRecordModelDelegate(finalConsole) {
                    @Override
                    protected void onReverberationChanged(int reverberation) {
                        mTuneParams.reverberationId = reverberation;
                    }

                    @Override
                    protected void onPitchChanged(int pitch) {
                        mTuneParams.pitch = pitch;
                        mMessageSender.s(MSG_PITCH_CHANGED, null, pitch, 0);
                        // Only the recording delegate logs pitch, stamping each change with the
                        // current recorded duration.
                        mPitchSwitchRecord.offer(new PitchRecordEntity(console.record().getRecordedDuration(), pitch));
                    }

                    @Override
                    protected void onMusicVolumeChanged(int volume) {
                        mTuneParams.chordVolume = volume;
                    }

                    @Override
                    protected void onVoiceVolumeChanged(int volume) {
                        mTuneParams.voiceVolume = volume;
                    }

                    @Override
                    protected void onLoopbackStatusChanged(boolean on, boolean fromUser) {
                        if (fromUser) mTuneParams.userOperateLoopbackOn = on;
                        mMessageSender.s(MSG_LOOPBACK_STATUS_CHANGED, null, on ? 1 : 0, 0);
                    }

                    @Override
                    protected void onMetronomeOpened(float bpm) {
                        mMessageSender.s(MSG_METRONOME_OPENED, bpm);
                    }

                    @Override
                    protected void onMetronomeClosed() {
                        mMessageSender.s(MSG_METRONOME_CLOSED);
                    }
                };
                mMessageSender.s(MSG_RECORD_ENGINE_INITIAL_FINISHED, new PlayMoodRecordInitialParams(mNotation, mRecordAudioConsole, voicePath, musicInstrumentPath, duration, isClickToRerecord, mTuneParams.copy()));

                // Starts only after the delegate exists, so chord presses and pitch changes during
                // recording are logged from the first moment.
                mRecordManager.start();
            }

            @Override
            public void onReleased() {
                // After release, playChordWithRecord and recordLyricScrolled find a null console
                // and do nothing.
                mRecordAudioConsole = null;
                mMessageSender.s(MSG_RECORD_ENGINE_RELEASED);
            }

            @Override
            public void onRecordStarted() {
                mMessageSender.s(MSG_RECORD_STARTED);
            }

            @Override
            public void onRecordProgressChanged(final int current, final int duration) {
                mMessageSender.s(MSG_RECORD_PROGRESSED, null, current, duration);
            }

            @Override
            public void onRecordStopped(final int resultCode, final boolean isPositiveResult) {
                // The console and a clone of the fingering map are captured on the calling thread
                // under the lock, so the background Task works from a stable fingering list.
                final MoodAudioConsolePlayMoodRecordModelDelegate finalConsole = mRecordAudioConsole;
                final SparseArray<MusicFingeringSwitchRecordEntity> fingeringRecordMap;
                synchronized (mFingeringSelectedRecordMap) {
                    fingeringRecordMap = mFingeringSelectedRecordMap.clone();
                }
                // Full parameters are built only for a positive result where both output files
                // exist. Fingering records are then reordered by first use: ids 3 (t=900) and 7
                // (t=200) come out of the SparseArray in key order [3, 7] and are sorted to [7,
                // 3]. Both files' MD5 hashes serve as identifiers, and the queues are copied at
                // this moment. Every other case sends a result holding only the notation and
                // resultCode.
                new Task(-1, (task, id, data) -> {
                    PlayMoodRecordStoppedParams params = null;
                    if (isPositiveResult) {
                        final File voiceFile = new File(voicePath);
                        final File musicInstrumentFile = new File(musicInstrumentPath);
                        if (voiceFile.exists() && musicInstrumentFile.exists()) {
                            ArrayList<MusicFingeringSwitchRecordEntity> selectedRecordList = new ArrayList<>(fingeringRecordMap.size());
                            for (int i = 0; i < fingeringRecordMap.size(); i++) {
                                MusicFingeringSwitchRecordEntity record = fingeringRecordMap.valueAt(i);
                                if (record != null) selectedRecordList.add(record);
                            }
                            if (selectedRecordList.size() > 1) {
                                Collections.sort(selectedRecordList, new Comparator<MusicFingeringSwitchRecordEntity>() {
                                    @Override
                                    public int compare(MusicFingeringSwitchRecordEntity o1, MusicFingeringSwitchRecordEntity o2) {
                                        return (o1 == null || o2 == null) ? 0 : Long.compare(o1.firstSelectTime, o2.firstSelectTime);
                                    }
                                });
                            }
                            final HashUtils hashUtils = new HashUtils();
                            String voiceIdentifier = hashUtils.md5File(voiceFile);
                            String musicInstrumentIdentifier = hashUtils.md5File(musicInstrumentFile);

                            final ArrayList<ChordPressRecordEntity> chordPressRecordList = new ArrayList<>(mChordPressRecord);
                            final ArrayList<PitchRecordEntity> pitchSwitchRecordList = new ArrayList<>(mPitchSwitchRecord);
                            final ArrayList<LyricScrolledRecordEntity> lyricScrollRecordList = new ArrayList<>(mLyricScrollRecord);

                            params = new PlayMoodRecordStoppedParams(mNotation, resultCode, voicePath, voiceIdentifier, musicInstrumentPath, musicInstrumentIdentifier, finalConsole == null ? 0 : finalConsole.record().getRecordedDuration(), selectedRecordList, chordPressRecordList, pitchSwitchRecordList, lyricScrollRecordList);
                        }
                    }
                    if (params == null) {
                        params = new PlayMoodRecordStoppedParams(mNotation, resultCode);
                    }
                    mMessageSender.s(MSG_RECORD_STOPPED, params);
                }).postToBackground();
            }
        });
    }

    @Override
    public void stopRecord(int error, boolean shouldFinish) {
        PlayMoodRecordManager manager = mRecordManager;
        if (manager != null)
            manager.stop(error, shouldFinish);
    }

    @Override
    public void playChordWithPractice(MusicInstrumentResourceFileGenerator fileGenerator, ChordEntity chord) {
        MoodRecordAudioConsole console = mRecordAudioConsole;
        if (console == null || mSelectingFinger == null) {
            // 音频引擎未就绪或未选择指法时不播放
            return;
        }
        console.play().playChord(mSelectingFinger.getLocalChordPath(fileGenerator, chord.getName(console.tune().providePitchLevel() + 6)));
    }

    @Override
    public void stopChordWithPractice() {
        final PlayMoodRecordManager manager = mRecordManager;
        if (manager != null) {
            manager.stop(13, false);
            manager.start();
        }
    }

    @Override
    public void playChordWithRecord(MusicInstrumentResourceFileGenerator fileGenerator, ChordEntity chord) {
        MoodRecordAudioConsole console = mRecordAudioConsole;
        if (console == null) {
            return;
        }
        if (mSelectingFinger == null) {
            // 未选择指法时不播放
            return;
        }

        synchronized (mFingeringSelectedRecordMap) {
            MusicFingeringSwitchRecordEntity record = mFingeringSelectedRecordMap.get(mSelectingFinger.getId());
            if (record == null) {
                // 首次使用该指法，记录选择时间
                mFingeringSelectedRecordMap.put(mSelectingFinger.getId(), new MusicFingeringSwitchRecordEntity(mSelectingFinger.getId(), mSelectingFinger.canChangeSpeed() ? mSelectingFinger.getSelectingSpeedIndex() : -1, System.currentTimeMillis()));
            } else {
                // 已记录过该指法，更新速度
                if (mSelectingFinger.canChangeSpeed())
                    record.setSpeed(mSelectingFinger.getSelectingSpeedIndex());
            }
        }
        console.play().playChord(mSelectingFinger.getLocalChordPath(fileGenerator, chord.getName(console.tune().providePitchLevel() + 6)));

        mChordPressRecord.offer(new ChordPressRecordEntity(console.record().getRecordedDuration(), chord.getOriginalName()));
    }

    @Override
    public void recordLyricScrolled(int lineIndex) {
        MoodRecordAudioConsole console = mRecordAudioConsole;
        if (console != null)
            mLyricScrollRecord.offer(new LyricScrolledRecordEntity(lineIndex, console.record().getRecordedDuration()));
    }

    @Override
    public <T extends MusicFingeringEntity> void loadResource(T fingering, MusicInstrumentResourceFileGenerator fileGenerator, MusicInstrumentResources.ResourceLoadListener<T> listener) {
        mResources.loadResource(fingering, fileGenerator, listener);
    }

    @Override
    public void cancelLoadResource() {
        mResources.cancelCurrentTask();
    }

    /**
     * The BPM is computed even when no console exists, so changeSpeed can return it before the
     * engine is ready. When a console exists, the instrument rate, BPM and beat numerator are
     * pushed together; the numerator depends only on the notation.
     */
    private float syncSpeed2Manager(float rate) {
        final float bpm = MusicInstrumentAccompaniedConfig.calculateMetronomeBPM(rate, mSelectingFinger, mNotation);
        MoodRecordAudioConsole console = mRecordAudioConsole;
        if (console != null) {
            MoodRecordAudioConsole.PlayModule module = console.play();
            module.setMusicInstrumentRate(rate);
            module.setMetronomeBPM(bpm);
            module.setMetronomeNumerator(MusicInstrumentAccompaniedConfig.calculateMetronomeNumerator(mNotation));
        }
        return bpm;
    }

    @Override
    public void requestNotationDetail(Context context, final MusicInstrumentResourceFileGenerator fileGenerator, int notationId, String feedId) {
        if (context == null) return;

        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<Pair<NotationEntity, MusicInstrumentResponseEntity>>() {
            @Override
            protected void onRequestSuccess(Pair<NotationEntity, MusicInstrumentResponseEntity> result) {
                NotationRequestSubscriber subscriber = mNotationRequestSubscriber;
                if (subscriber != null) subscriber.onRequestNotationSucceed(notationId, feedId, result.first, result.second.getInstruments());
            }

            @Override
            protected void onRequestFailed(int code, String message) {
                NotationRequestSubscriber subscriber = mNotationRequestSubscriber;
                if (subscriber != null) subscriber.onRequestNotationFailed(notationId, feedId, code, message);
            }

            @Override
            protected Pair<NotationEntity, MusicInstrumentResponseEntity> onParseData(JSONObject json) {
                if (json == null) return null;

                NotationEntity notation = new NotationEntity(json);
                String content = notation.getNameWithAutoTranslation();
                MusicInstrumentAccompaniedLyricEntity lyric = new MusicInstrumentAccompaniedLyricParser().parse(context.getResources(), notation.getContentWithAutoTranslation(), notation.getContentType());
                // The notation is available only when its name is non-empty and the parsed lyric
                // passes checkLyricUnavailable.
                notation.setAvailable(content != null && content.length() > 0 && !notation.checkLyricUnavailable(lyric));
                MusicInstrumentResponseEntity response = new MusicInstrumentResponseEntity(fileGenerator, notation, json);
                notation.setLyric(lyric);

                // Passes a new list so the background cleanup scans its own copy rather than the
                // response's list.
                trashMusicInstrument(fileGenerator, new ArrayList<>(response.getInstruments()));
                return new Pair<>(notation, response);
            }
        }).interfaceName("/v2/api/feed/notation")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("notationId", Integer.toString(notationId))
                .isShowToast(false);
        if (feedId != null && feedId.length() > 0) builder.param("feedId", feedId);

        builder.buildOwn().enqueue();
    }

    @Override
    public void notifyServerNotationViewed(Context context, NotationEntity notation) {
        if (context != null && notation != null) {
            OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.IgnoreCallback())
                    .interfaceName("/v2/api/feed/notation/stat")
                    .httpMethodEnum(HttpMethodEnum.PATCH)
                    .param("notationId", String.valueOf(notation.getNotationId()))
                    .param("action", "select")
                    .isShowToast(false)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
            int classifyId = notation.getClassifyId();
            if (classifyId > 0) builder.param("classifyId", String.valueOf(classifyId));

            builder.buildOwn().enqueue();
        }
    }

    @Override
    public void notifyServerNotationRecorded(Context context, NotationEntity notation) {
        if (context != null && notation != null) {
            OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                    .interfaceName("/v2/api/feed/notation/stat")
                    .httpMethodEnum(HttpMethodEnum.PATCH)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .param("notationId", String.valueOf(notation.getNotationId()))
                    .param("action", "record")
                    .isShowToast(false);
            int classifyId = notation.getClassifyId();
            if (classifyId > 0) builder.param("classifyId", String.valueOf(classifyId));

            builder.buildOwn().enqueue();
        }
    }

    /**
     * Runs in the background. It gathers every fingering id in the server's instrument list, then
     * deletes each fingering resource folder whose name parses to a nonzero id absent from that
     * set. For example, with ids {12, 15} and folders "12", "19" and "tmp", only "19" is deleted,
     * because "tmp" fails to parse and stays 0. An empty list, or a missing root folder, deletes
     * nothing.
     */
    private void trashMusicInstrument(final MusicInstrumentResourceFileGenerator fileGenerator, final List<MusicInstrumentEntity> musicInstrumentList) {
        if (CollectionUtils.isEmpty(musicInstrumentList))
            return;
        new Task(-66, (task, id, data) -> {
            File musicInstrumentResourceRootFolder = fileGenerator.generateResourcesFolder();
            if (musicInstrumentResourceRootFolder != null && musicInstrumentResourceRootFolder.exists()) {
                SparseArray<MusicFingeringEntity> fingeringSparseArray = new SparseArray<>();
                for (MusicInstrumentEntity musicInstrument : musicInstrumentList) {
                    if (musicInstrument == null || musicInstrument.getTimbres() == null) continue;

                    for (MusicTimbreEntity timbre : musicInstrument.getTimbres()) {
                        if (timbre == null || timbre.getFingerings() == null) continue;

                        for (MusicFingeringEntity fingering : timbre.getFingerings()) {
                            if (fingering == null) continue;

                            fingeringSparseArray.put(fingering.getId(), fingering);
                        }
                    }
                }
                File[] fingeringResourceFolders = fileGenerator.generateMusicFingeringResourceFolders();
                if (fingeringResourceFolders != null) {
                    for (File fingeringResourceFolder : fingeringResourceFolders) {
                        if (fingeringResourceFolder != null
                                && fingeringResourceFolder.exists()
                                && fingeringResourceFolder.isDirectory()) {
                            int fingeringId = 0;
                            try {
                                fingeringId = Integer.parseInt(fingeringResourceFolder.getName());
                            } catch (NumberFormatException ignore) {}

                            if (fingeringId != 0 && fingeringSparseArray.get(fingeringId) == null) {
                                SDCardUtils.delete(fingeringResourceFolder);
                            }
                        }
                    }
                }
            }
        }).postToBackground();
    }

    /**
     * Runs on the main looper and holds the model weakly, so queued messages do not keep it alive.
     * Subscribers are read when each message is handled, and object payloads are type-checked
     * before casting.
     */
    private static class InnerHandler extends Handler {
        private final WeakReference<PlayMoodRecordModel> mModelReference;

        private InnerHandler(PlayMoodRecordModel model) {
            super(Looper.getMainLooper());
            mModelReference = new WeakReference<>(model);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayMoodRecordModel model = mModelReference.get();
            if (model == null) return;

            RecordEngineSubscriber recordEngineSubscriber = model.mRecordEngineSubscriber;
            MusicInstrumentsSubscriber musicInstrumentsSubscriber = model.mMusicInstrumentsSubscriber;
            // Integer payloads ride in arg1 and arg2: progress uses arg1 for the current value and
            // arg2 for the duration, loopback sends 1 or 0, and pitch sends the value in arg1.
            switch (msg.what) {
                case MSG_RECORD_ENGINE_INITIAL_FINISHED:
                    if (recordEngineSubscriber != null && msg.obj instanceof PlayMoodRecordInitialParams)
                        recordEngineSubscriber.onEngineInitFinished((PlayMoodRecordInitialParams) msg.obj);
                    break;
                case MSG_RECORD_STARTED:
                    if (recordEngineSubscriber != null)
                        recordEngineSubscriber.onRecordStarted();
                    break;
                case MSG_RECORD_PROGRESSED:
                    if (recordEngineSubscriber != null)
                        recordEngineSubscriber.onRecordProgressUpdated(msg.arg1, msg.arg2);
                    break;
                case MSG_RECORD_STOPPED:
                    if (recordEngineSubscriber != null && msg.obj instanceof PlayMoodRecordStoppedParams)
                        recordEngineSubscriber.onRecordStopped((PlayMoodRecordStoppedParams) msg.obj);
                    break;
                case MSG_RECORD_ENGINE_RELEASED:
                    if (recordEngineSubscriber != null)
                        recordEngineSubscriber.onEngineReleased();
                    break;
                case MSG_LOOPBACK_STATUS_CHANGED:
                    if (recordEngineSubscriber != null)
                        recordEngineSubscriber.onLoopbackStatusChanged(msg.arg1 == 1);
                    break;
                case MSG_PITCH_CHANGED:
                    if (recordEngineSubscriber != null)
                        recordEngineSubscriber.onPitchChanged(msg.arg1);
                    break;
                case MSG_METRONOME_OPENED:
                    if (recordEngineSubscriber != null && msg.obj instanceof Float)
                        recordEngineSubscriber.onReceivedMetronomeOpened((Float) msg.obj);
                    break;
                case MSG_METRONOME_CLOSED:
                    if (recordEngineSubscriber != null)
                        recordEngineSubscriber.onReceivedMetronomeClosed();
                    break;
                case MSG_FINGERING_CHANGED:
                    if (musicInstrumentsSubscriber != null && msg.obj instanceof MusicFingeringEntity)
                        musicInstrumentsSubscriber.onSelectingFingeringChanged((MusicFingeringEntity) msg.obj);
                    break;
            }
        }
    }

    /**
     * isUnsubscribed is true once the model is collected or its slot holds another subscriber.
     * unsubscribe clears the slot only if it still holds this subscriber, then drops the
     * reference, so later calls do nothing and isUnsubscribed then returns true.
     */
    private static class PlayRecordModelRecordEngineSubscription implements Subscription {
        private final WeakReference<PlayMoodRecordModel> mModelReference;
        private final RecordEngineSubscriber subscriber;

        private PlayRecordModelRecordEngineSubscription(PlayMoodRecordModel model, RecordEngineSubscriber subscriber) {
            this.subscriber = subscriber;
            mModelReference = new WeakReference<>(model);
        }

        @Override
        public boolean isUnsubscribed() {
            PlayMoodRecordModel model = mModelReference.get();
            return model == null || model.mRecordEngineSubscriber != subscriber;
        }

        @Override
        public void unsubscribe() {
            PlayMoodRecordModel model = mModelReference.get();
            if (model != null && model.mRecordEngineSubscriber == subscriber)
                model.mRecordEngineSubscriber = null;

            mModelReference.clear();
        }
    }

    /**
     * Same identity rules as the record-engine subscription, applied to the notation request slot.
     */
    private static class PlayRecordModelNotationRequestSubscription implements Subscription {
        private final WeakReference<PlayMoodRecordModel> mModelReference;
        private final NotationRequestSubscriber subscriber;

        private PlayRecordModelNotationRequestSubscription(PlayMoodRecordModel model, NotationRequestSubscriber subscriber) {
            this.subscriber = subscriber;
            mModelReference = new WeakReference<>(model);
        }

        @Override
        public boolean isUnsubscribed() {
            PlayMoodRecordModel model = mModelReference.get();
            return model == null || model.mNotationRequestSubscriber != subscriber;
        }

        @Override
        public void unsubscribe() {
            PlayMoodRecordModel model = mModelReference.get();
            if (model != null && model.mNotationRequestSubscriber == subscriber)
                model.mNotationRequestSubscriber = null;

            mModelReference.clear();
        }
    }

    /**
     * Same identity rules, applied to the slot that receives fingering-change messages.
     */
    private static class PlayRecordModelMusicInstrumentsSubscription implements Subscription {
        private final WeakReference<PlayMoodRecordModel> mModelReference;
        private final MusicInstrumentsSubscriber subscriber;

        private PlayRecordModelMusicInstrumentsSubscription(PlayMoodRecordModel model, MusicInstrumentsSubscriber subscriber) {
            this.subscriber = subscriber;
            mModelReference = new WeakReference<>(model);
        }

        @Override
        public boolean isUnsubscribed() {
            PlayMoodRecordModel model = mModelReference.get();
            return model == null || model.mMusicInstrumentsSubscriber != subscriber;
        }

        @Override
        public void unsubscribe() {
            PlayMoodRecordModel model = mModelReference.get();
            if (model != null && model.mMusicInstrumentsSubscriber == subscriber)
                model.mMusicInstrumentsSubscriber = null;

            mModelReference.clear();
        }
    }
}
