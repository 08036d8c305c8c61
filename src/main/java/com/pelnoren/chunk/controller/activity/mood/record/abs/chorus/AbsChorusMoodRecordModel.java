/*
 * Records a chorus take by running a chorus audio engine and, optionally, a camera recorder side
 * by side, then turns their callbacks into events for one subscribed RecordEngineSubscriber.
 * Engine callbacks either call the subscriber directly or post numbered messages through a
 * MessageSender. Most messages go to a handler on the main looper. Point scores go to a second
 * handler on a looper that recordStart supplies. The calls run in order: subscribeRecordEngine,
 * then initRecordModule and initVideoRecordModule, then recordStart, pause or resume, and
 * recordStop. A single ChorusMoodRecordStopParams built in initRecordModule gathers scores, line
 * counts, tune settings and outputs for the session. Audio stop and video stop each wait for the
 * other through the mWaiting fields before MSG_RECORD_STOPPED is sent.
 */
package com.pelnoren.chunk.controller.activity.mood.record.abs.chorus;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;

import com.pelnoren.chunk.app.base.mvp.tools.MessageSender;
import com.pelnoren.chunk.app.lyric.info.NewLrcSentence;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.lyric.view.LyricViewTools;
import com.pelnoren.chunk.app.tools.memory.ObjectArrayRecycleMapPool;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.controller.activity.mood.MoodRecordHighPitchConfig;
import com.pelnoren.chunk.controller.activity.mood.MoodRecordProportion;
import com.pelnoren.chunk.controller.activity.mood.MoodRecordScoreConfig;
import com.pelnoren.chunk.controller.activity.mood.record.abs.AbsMoodRecordModel;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordVideoConsole;
import com.pelnoren.chunk.controller.activity.mood.record.manage.chorus.MoodChorusRecordManager;
import com.pelnoren.chunk.controller.activity.mood.record.tool.MoodSingedLyricStatisticsModule;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.mood.edit.MoodDialogueEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusCharacterModule;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusMoodRecordEngineInitialSucceedParams;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusMoodRecordStartParams;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusMoodRecordStopParams;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusSingEntity;
import com.pelnoren.chunk.model.mood.record.others.VideoRecordEffectParams;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoPreassemblingEffectResourceEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;
import com.mc.videokit.kit.record.MCCameraRecorder;
import com.mc.videokit.kit.record.callback.MCCameraRecorderCallback;
import com.mc.videokit.kit.record.console.MCCameraRecorderConsole;
import com.mc.videokit.kit.record.param.MCCameraRecorderInitialParams;
import com.mc.videokit.kit.widget.MCVideoView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Model for the chorus recording screen: it holds the audio and video engines, the shared session
 * state and the list of preassembling effects used during recording.
 */
@SuppressWarnings("WeakerAccess")
public class AbsChorusMoodRecordModel extends AbsMoodRecordModel implements AbsChorusMoodRecordContract.IModel {

    /**
     * Message codes 0 to 16 are the what values carried by the two MessageSenders; MSG_POINT_SCORE
     * is handled only by ScoreMessageHandler and every other code only by
     * AbsChorusMoodRecordModelHandler.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private static final int MSG_RECORD_ENGINE_INITIAL_SUCCEED = 0;

    @SuppressWarnings("FieldCanBeLocal")
    private static final int MSG_RECORD_ENGINE_INITIAL_FAILED = 1;

    @SuppressWarnings("FieldCanBeLocal")
    private static final int MSG_RECORD_ENGINE_RELEASED = 2;

    @SuppressWarnings("FieldCanBeLocal")
    private static final int MSG_RECORD_STARTED = 3;

    @SuppressWarnings("FieldCanBeLocal")
    private static final int MSG_RECORD_RESUMED = 4;

    @SuppressWarnings("FieldCanBeLocal")
    private static final int MSG_RECORD_PAUSED = 5;

    @SuppressWarnings("FieldCanBeLocal")
    private static final int MSG_RECORD_STOPPED = 6;

    @SuppressWarnings("FieldCanBeLocal")
    private static final int MSG_RECORD_REQUEST_STOP = 7;

    @SuppressWarnings("FieldCanBeLocal")
    private static final int MSG_RECORD_PROGRESS_UPDATED = 8;

    @SuppressWarnings("FieldCanBeLocal")
    private static final int MSG_RECORD_ACCOMPANY_PROGRESS_UPDATED = 9;

    @SuppressWarnings("FieldCanBeLocal")
    private static final int MSG_POINT_SCORE = 10;

    @SuppressWarnings("FieldCanBeLocal")
    private static final int MSG_LINE_SCORE = 11;

    @SuppressWarnings("FieldCanBeLocal")
    private static final int MSG_SKILL_COUNT = 12;

    @SuppressWarnings("FieldCanBeLocal")
    private static final int MSG_SKILL_SCORE = 13;

    @SuppressWarnings("FieldCanBeLocal")
    private static final int MSG_SINGED_LINE_COUNT_CHANGED = 14;

    @SuppressWarnings("FieldCanBeLocal")
    private static final int MSG_AUDIO_VALID_LINE = 15;

    @SuppressWarnings("FieldCanBeLocal")
    private static final int MSG_RECORD_ROLLBACK = 16;

    /**
     * Main-thread dispatcher: it holds the model weakly, so queued messages do not keep it alive,
     * and it drops any message once the model is gone or no subscriber is set. Each case checks
     * the payload type before casting, so a payload of the wrong type is skipped without a
     * callback.
     */
    private static class AbsChorusMoodRecordModelHandler extends Handler {

        private final WeakReference<AbsChorusMoodRecordModel> mModelReference;

        private AbsChorusMoodRecordModelHandler(AbsChorusMoodRecordModel model) {
            // Bound to the main looper, so every subscriber callback reached through this handler
            // runs on the UI thread, whatever thread posted the message.
            super(Looper.getMainLooper());
            mModelReference = new WeakReference<>(model);
        }

        @Override
        public void handleMessage(Message msg) {
            final AbsChorusMoodRecordModel model = mModelReference.get();
            if (model == null) {
                return;
            }
            // The subscriber is read when the message is handled, not when it was posted, so a
            // subscriber set in between receives messages that were queued earlier.
            final RecordEngineSubscriber subscriber = model.mRecordEngineSubscriber;
            if (subscriber == null) {
                return;
            }
            final Object obj = msg.obj;
            switch (msg.what) {
                case MSG_RECORD_ENGINE_INITIAL_SUCCEED:
                    if (obj instanceof ChorusMoodRecordEngineInitialSucceedParams) {
                        subscriber.onRecordEngineInitSucceed((ChorusMoodRecordEngineInitialSucceedParams) obj);
                    }
                    break;
                case MSG_RECORD_ENGINE_INITIAL_FAILED:
                    if (obj instanceof Long) {
                        subscriber.onRecordEngineInitFailed((Long) obj);
                    }
                    break;
                case MSG_RECORD_ENGINE_RELEASED:
                    if (obj instanceof Long) {
                        subscriber.onRecordEngineReleased((Long) obj);
                    }
                    break;
                case MSG_RECORD_STARTED:
                    if (obj instanceof ChorusMoodRecordStartParams) {
                        subscriber.onRecordStarted((ChorusMoodRecordStartParams) obj);
                    }
                    break;
                case MSG_RECORD_RESUMED:
                    // arg1 is the resumed duration in milliseconds, or -1 when the engine gave no
                    // time; arg2 is the total pitch after a rollback, or -1 when no rollback
                    // happened.
                    subscriber.onRecordResumed(msg.arg1, msg.arg2);
                    break;
                case MSG_RECORD_PAUSED:
                    subscriber.onRecordPaused(msg.arg1);
                    break;
                case MSG_RECORD_STOPPED:
                    if (obj instanceof ChorusMoodRecordStopParams) {
                        subscriber.onRecordStopped((ChorusMoodRecordStopParams) obj, msg.arg1);
                    }
                    break;
                case MSG_RECORD_REQUEST_STOP:
                    subscriber.onRecordRequestStop(msg.arg1);
                    break;
                case MSG_RECORD_PROGRESS_UPDATED:
                    // The false flag marks the throttled main-thread copy; onAudioRecording calls
                    // the same method directly with true on the engine callback thread.
                    subscriber.onRecordProgressUpdated(msg.arg1, false);
                    break;
                case MSG_RECORD_ACCOMPANY_PROGRESS_UPDATED:
                    subscriber.onRecordAccompanyProgressUpdated(msg.arg1);
                    break;
                case MSG_LINE_SCORE:
                    // The payload is [level or null, lineIndex], with arg1 the line score and arg2
                    // the total pitch; the level is null when the score is below the good
                    // threshold.
                    if (obj instanceof Object[]) {
                        final Object[] objs = (Object[]) obj;
                        if ((objs.length == 2)
                                && (objs[0] == null || objs[0] instanceof MoodConfig.RecordLineScore)
                                && (objs[1] instanceof Integer)) {
                            subscriber.onRecordLineScore((MoodConfig.RecordLineScore) objs[0], (Integer) objs[1], msg.arg1, msg.arg2);
                        }
                        // The pooled array goes back to the pool even when its shape check fails,
                        // so the same arrays are reused by onAudioLineScore.
                        model.mObjectArrayPool.recycle((Object[]) obj);
                    }
                    break;
                case MSG_SKILL_COUNT:
                    if (obj instanceof MoodConfig.RecordSingSkill) {
                        subscriber.onRecordSkillCount((MoodConfig.RecordSingSkill) obj, msg.arg1);
                    }
                    break;
                case MSG_SKILL_SCORE:
                    subscriber.onRecordSkillScore(msg.arg1, msg.arg2);
                    break;
                case MSG_SINGED_LINE_COUNT_CHANGED:
                    // obj is the session timestamp boxed as a Long; arg1 is the line count for the
                    // source part and arg2 the count for the destination part.
                    subscriber.onRecordLineCountUpdated((Long) msg.obj, msg.arg1, msg.arg2);
                    break;
                case MSG_AUDIO_VALID_LINE:
                    if (obj instanceof ChorusMoodRecordStopParams) {
                        // arg2 carries the boolean as 1 or 0, so only 1 counts as a valid point.
                        subscriber.onRecordAudioVadLine((ChorusMoodRecordStopParams) obj, msg.arg1, msg.arg2 == 1);
                    }
                    break;
                case MSG_RECORD_ROLLBACK:
                    if (obj instanceof ChorusMoodRecordStopParams) {
                        subscriber.onRecordRollback((ChorusMoodRecordStopParams) obj, msg.arg1);
                    }
                    break;
                default:
                    LogUtil.e(AbsChorusMoodRecordModel.class.getSimpleName(), "AbsChorusMoodRecordModelHandler handled unknown message.");
                    break;
            }
        }
    }

    /**
     * Supplies the Object[] payloads for the line and point score messages; each handler returns
     * an array after it dispatches it.
     */
    private final ObjectArrayRecycleMapPool mObjectArrayPool = new ObjectArrayRecycleMapPool();
    /**
     * Bound to the main-thread handler once, in the constructor; mScoreMessageSender is bound in
     * recordStart and released in releaseRecordModule.
     */
    private final MessageSender mMessageSender = new MessageSender();
    private final MessageSender mScoreMessageSender;
    /**
     * Read once at construction; supplies the perfect, great and good thresholds for line levels
     * and the proportions returned by provideProportions.
     */
    private final MoodRecordScoreConfig mScoreConfig;

    private MoodChorusRecordManager mRecordManager;
    private ChorusSingEntity mSavedChorusSingParams;
    /**
     * At most one subscriber at a time; subscribeRecordEngine replaces it. Both handlers and the
     * engine listener read it without locking.
     */
    private RecordEngineSubscriber mRecordEngineSubscriber;

    @SuppressWarnings("FieldCanBeLocal")
    private boolean careAccompanyProgress;

    @SuppressWarnings("FieldCanBeLocal")
    private int mainThreadProgressNotifyInterval;

    /**
     * Last progress value posted to the main thread; 0 means nothing has been posted since the
     * audio record started, so the next update always goes out.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private int mLastNotifyMainThreadRecordProgressUpdateTime;

    private MoodRecordVideoConsole mVideoRecordConsole;

    private MCCameraRecorder mVideoRecorder;

    @SuppressWarnings("FieldCanBeLocal")
    private boolean needWaitingVideoRecordStop;

    /**
     * Effects used during the session, kept in insertion order, unique by id and guarded by
     * synchronizing on the list itself.
     */
    private final LinkedList<MoodVideoPreassemblingEffectResourceEntity> mPreassemblingEffectRecorder;

    /**
     * Holds the video file when video stops before audio; the audio stop consumes it and clears
     * it.
     */
    private File mWaitingVideoRecordOutput;

    /**
     * Starts video recording; recordStart sets it, the first engine-started callback runs it once,
     * and recordStop and releaseVideoRecordModule drop it.
     */
    private Runnable mVideoRecordStartRunnable;

    @SuppressWarnings("FieldCanBeLocal")
    private boolean isRecordPaused;

    /**
     * Effect parameters captured with mWaitingVideoRecordOutput when video finishes first.
     */
    private VideoRecordEffectParams mWaitingVideoEffectParams;

    /**
     * Audio stop results parked while the video file is still being written; the video stop
     * callback sends them.
     */
    private ChorusMoodRecordStopParams mWaitingRecordStopParams;

    public AbsChorusMoodRecordModel() {
        super();
        // The main-thread handler is bound before anything else, so engine callbacks that arrive
        // after construction can already post messages.
        mMessageSender.initial(new AbsChorusMoodRecordModelHandler(this));
        mScoreMessageSender = new MessageSender();
        mScoreConfig = HelperUtils.getHelperAppInstance().provideMoodRecordScoreConfig();
        mPreassemblingEffectRecorder = new LinkedList<>();
    }

    @Override
    public void saveChorusSingParams(ChorusSingEntity entity) {
        mSavedChorusSingParams = entity;
    }

    @Override
    public ChorusSingEntity provideChorusSingParams() {
        return mSavedChorusSingParams;
    }

    @Override
    public MoodRecordProportion[] provideProportions() {
        return mScoreConfig.proportions;
    }

    @Override
    public final void recordUsedPreassemblingEffect(MoodVideoPreassemblingEffectResourceEntity entity) {
        if (entity == null) {
            return;
        }
        synchronized (mPreassemblingEffectRecorder) {
            boolean hasAdded = false;
            final Iterator<MoodVideoPreassemblingEffectResourceEntity> iterator = mPreassemblingEffectRecorder.iterator();
            MoodVideoPreassemblingEffectResourceEntity ett;
            while (iterator.hasNext()) {
                ett = iterator.next();
                if (ett == null) {
                    iterator.remove();
                } else if (ett.getId() == entity.getId()) {
                    hasAdded = true;
                    break;
                }
            }
            if (!hasAdded) {
                mPreassemblingEffectRecorder.addLast(entity);
            }
        }

    }

    @Override
    public final MoodVideoPreassemblingEffectResourceEntity[] provideRecordedPreassemblingEffect() {
        synchronized (mPreassemblingEffectRecorder) {
            // Returns a snapshot array in insertion order, built under the lock so a concurrent
            // add cannot change the size while it is copied.
            final MoodVideoPreassemblingEffectResourceEntity[] out = new MoodVideoPreassemblingEffectResourceEntity[mPreassemblingEffectRecorder.size()];
            for (int i = 0; i < mPreassemblingEffectRecorder.size(); i++) {
                out[i] = mPreassemblingEffectRecorder.get(i);
            }
            return out;
        }
    }

    @Override
    public final int[] provideRecordedPreassemblingEffectIds() {
        synchronized (mPreassemblingEffectRecorder) {
            // The array is sized to the list; a null entry leaves 0 in its slot.
            final int[] out = new int[mPreassemblingEffectRecorder.size()];
            MoodVideoPreassemblingEffectResourceEntity ett;
            for (int i = 0; i < mPreassemblingEffectRecorder.size(); i++) {
                ett = mPreassemblingEffectRecorder.get(i);
                if (ett != null) {
                    out[i] = ett.getId();
                }
            }
            return out;
        }
    }

    @Override
    public final void clearPreassemblingEffectRecord() {
        synchronized (mPreassemblingEffectRecorder) {
            mPreassemblingEffectRecorder.clear();
        }
    }

    @Override
    public void config(boolean careAccompanyProgress, int mainThreadProgressNotifyInterval) {
        this.careAccompanyProgress = careAccompanyProgress;
        this.mainThreadProgressNotifyInterval = mainThreadProgressNotifyInterval;
    }

    /**
     * Handles point scores on the looper passed to recordStart, or the main looper when none is
     * passed. It holds the model weakly and returns each pooled payload to mObjectArrayPool.
     */
    private static class ScoreMessageHandler extends Handler {

        private final WeakReference<AbsChorusMoodRecordModel> mModelReference;

        private ScoreMessageHandler(AbsChorusMoodRecordModel model, Looper looper) {
            super(looper);
            mModelReference = new WeakReference<>(model);
        }

        @Override
        public void handleMessage(Message msg) {
            final AbsChorusMoodRecordModel model = mModelReference.get();
            if (model == null) {
                return;
            }
            final RecordEngineSubscriber subscriber = model.mRecordEngineSubscriber;
            if (subscriber == null) {
                return;
            }
            final Object obj = msg.obj;
            Object[] objs;
            switch (msg.what) {
                case MSG_POINT_SCORE:
                    if (obj instanceof Object[]) {
                        objs = (Object[]) obj;
                        // The payload is [breathe, stability, punctuateLeave, lineIndex], matching
                        // the order filled in onAudioPointScore; the trailing true is passed to
                        // the subscriber as is.
                        if ((objs.length == 4)
                                && (objs[0] instanceof Float)
                                && (objs[1] instanceof Float)
                                && (objs[2] instanceof Float)
                                && (objs[3] instanceof Integer)) {
                            subscriber.onRecordPointScore((Float) objs[0], (Float) objs[1], (Float) objs[2], (Integer) objs[3], true);
                        }
                        model.mObjectArrayPool.recycle((Object[]) obj);
                    }
                    break;
                default:
                    LogUtil.e(AbsChorusMoodRecordModel.class.getSimpleName(), "ScoreMessageHandler handled unknown message.");
                    break;
            }
        }
    }

    /**
     * Subscription token for one subscriber. It reports unsubscribed once the model is collected
     * or another subscriber has replaced this one.
     */
    private static class AbsChorusMoodRecordModelRecordEngineSubscription implements Subscription {

        private final WeakReference<AbsChorusMoodRecordModel> mModelReference;
        private final RecordEngineSubscriber subscriber;

        private AbsChorusMoodRecordModelRecordEngineSubscription(AbsChorusMoodRecordModel model, RecordEngineSubscriber callback) {
            this.subscriber = callback;
            mModelReference = new WeakReference<>(model);
        }

        @Override
        public boolean isUnsubscribed() {
            final AbsChorusMoodRecordModel model = mModelReference.get();
            return (model == null) || (model.mRecordEngineSubscriber != subscriber);
        }

        @Override
        public void unsubscribe() {
            final AbsChorusMoodRecordModel model = mModelReference.get();
            // The subscriber is cleared only if it is still this token's, so an old token cannot
            // remove a newer subscriber; clearing the reference then makes isUnsubscribed return
            // true.
            if (model != null && model.mRecordEngineSubscriber == subscriber) {
                model.mRecordEngineSubscriber = null;
            }
            mModelReference.clear();
        }
    }

    @Override
    public Subscription subscribeRecordEngine(RecordEngineSubscriber subscriber) {
        // Replaces any earlier subscriber; that subscriber's token then reports unsubscribed.
        mRecordEngineSubscriber = subscriber;
        return new AbsChorusMoodRecordModelRecordEngineSubscription(this, subscriber);
    }

    /**
     * Sets up one audio recording session. It releases any previous manager and builds the
     * stop-params accumulator and the listener around this call's arguments. It then picks the
     * accompaniment file and initialises a new MoodChorusRecordManager. Some listener callbacks
     * post to a handler; others call the subscriber directly on whatever thread the manager uses.
     */
    @Override
    public void initRecordModule(Context context, boolean isCameraRecord, long timestamp,
                                 final File outputFile, File tempVideoOutputFile, MoodScriptDetailEntity bgm,
                                 final MoodMusicEntity accompany, final String songName, final String disName, File clipImagePath, final int accompanyStartTime,
                                 final int accompanyEndTime, final int voiceStartTime, final int voiceEndTime, final int accompanySkipTime,
                                 final int voiceSkipTime, NewLyricInfo lyrics, final boolean isSaveAudio, final int sourceSingRole, ChorusCharacterModule characterModule, boolean isShowSingCountDown, boolean isUserSelectedCharacter) {
        // Releasing first stops a repeated init from leaving an earlier manager running next to
        // the new one.
        releaseRecordModule();
        // lyrics must not be null; its sentences feed both the statistics module and the manager.
        final ArrayList<NewLrcSentence> sentences = lyrics.getSentences();
        final MoodSingedLyricStatisticsModule singedLyricStatisticsModule = new MoodSingedLyricStatisticsModule(sentences);
        // One object gathers the whole session's results; the same instance is passed in the
        // rollback, valid-line and stopped messages, so the subscriber sees later changes to it.
        final ChorusMoodRecordStopParams recordStopParams = new ChorusMoodRecordStopParams(timestamp, songName, outputFile, tempVideoOutputFile, bgm, accompany, accompanySkipTime, accompanyStartTime, voiceStartTime, voiceSkipTime, lyrics, sourceSingRole, isSaveAudio, characterModule, isUserSelectedCharacter);
        isRecordPaused = false;
        // With no character module, a source role of 1 puts the sung line count in arg1 (source)
        // and any other role puts it in arg2 (destination).
        final boolean isSelfSingSource = (sourceSingRole == 1);
        MoodChorusRecordManager.IAudioRecordListener listener = new MoodChorusRecordManager.IAudioRecordListener() {

            @Override
            public void onRecordEngineInitSucceed(MoodRecordAudioConsole console) {
                final int accompanyDuration = console.record().getAccompanyFileDuration();
                // An end time of 0 means the whole accompaniment; a non-positive engine duration
                // keeps the requested end; otherwise the smaller of the two is used. Example: with
                // a duration of 180000, an end of 0 or 200000 gives 180000; with a duration of -1,
                // an end of 90000 gives 90000.
                recordStopParams.accompanyEndTimeMillis = (accompanyEndTime == 0 ? accompanyDuration : ((accompanyDuration <= 0) ? accompanyEndTime : Math.min(accompanyDuration, accompanyEndTime)));
                recordStopParams.voiceEndTimeMillis = (voiceEndTime == 0 ? accompanyDuration : ((accompanyDuration <= 0) ? voiceEndTime : Math.min(accompanyDuration, voiceEndTime)));
                recordStopParams.canScore = console.score().canScore();
                recordStopParams.accompanyFileDurationTimeMillis = accompanyDuration;

                mMessageSender.s(MSG_RECORD_ENGINE_INITIAL_SUCCEED, new ChorusMoodRecordEngineInitialSucceedParams(console, isShowSingCountDown, recordStopParams));
                // Line statistics and both line counts are reset to zero for each successful
                // engine init, before any recording starts.
                singedLyricStatisticsModule.reset();
                mMessageSender.s(MSG_SINGED_LINE_COUNT_CHANGED, timestamp, 0, 0);
                final RecordEngineSubscriber subscriber = mRecordEngineSubscriber;
                if (subscriber != null) {
                    // Called directly rather than through a handler, so it runs on the thread that
                    // delivered the init callback.
                    subscriber.onRecordProgressWithoutSkipTimeUpdated(timestamp, 0, true);
                }
            }

            @Override
            public void onRecordEngineInitFailed() {
                mMessageSender.s(MSG_RECORD_ENGINE_INITIAL_FAILED, timestamp);
            }

            @Override
            public void onRecordEngineReleased() {
                mMessageSender.s(MSG_RECORD_ENGINE_RELEASED, timestamp);
            }

            @Override
            public void onEngineRecordStarted() {
                // Take and clear, so the video start runs only once; later engine-started
                // callbacks resume the existing video recording instead.
                final Runnable runnable = mVideoRecordStartRunnable;
                mVideoRecordStartRunnable = null;
                if (runnable != null) {
                    runnable.run();
                } else {
                    final MoodRecordVideoConsole console = mVideoRecordConsole;
                    if (console != null) {
                        console.record().resumeRecord();
                    }
                }
            }

            @Override
            public void onAudioRecordStart(int frameWidth, int frameHeight) {
                // Resetting to 0 makes the first progress tick of this recording reach the main
                // thread.
                mLastNotifyMainThreadRecordProgressUpdateTime = 0;
                recordStopParams.width = frameWidth;
                recordStopParams.height = frameHeight;
                mMessageSender.s(MSG_RECORD_STARTED, new ChorusMoodRecordStartParams(recordStopParams));
            }

            // A line and time of -1 mean no resume position. When the resume line is not past the
            // lines already sung, the scores and skill counts are refreshed and a rollback is
            // posted. Line statistics are then rewound, and the counts are sent again.
            @Override
            public void onAudioRecordResumed(int line, int timeMillis, float linePointScore, int skillVibratoCount, int skillHighPitchCount) {
                isRecordPaused = false;
                int pointScore = -1;
                if (line != -1 && timeMillis != -1) {
                    if (line <= singedLyricStatisticsModule.provideSingedLineCount()) {
                        recordStopParams.refreshDestinationLineScore(linePointScore);
                        recordStopParams.refreshSkill(MoodConfig.RecordSingSkill.vibrato, skillVibratoCount);
                        recordStopParams.refreshSkill(MoodConfig.RecordSingSkill.HighPitch, skillHighPitchCount);
                        pointScore = recordStopParams.getTotalPitch();
                        mMessageSender.s(MSG_RECORD_ROLLBACK, recordStopParams, line, 0);
                    }
                    singedLyricStatisticsModule.resetToLineIndex(line - 1);
                    final int singedLineCount = singedLyricStatisticsModule.provideSingedLineCount();
                    if (recordStopParams.chorusCharacterModule == null) {
                        if (isSelfSingSource) {
                            mMessageSender.s(MSG_SINGED_LINE_COUNT_CHANGED, timestamp, singedLineCount, 0);
                        } else {
                            mMessageSender.s(MSG_SINGED_LINE_COUNT_CHANGED, timestamp, 0, singedLineCount);
                        }
                    } else {
                        // With a character module, the sung count is split between the source and
                        // destination parts by the module's queries.
                        mMessageSender.s(MSG_SINGED_LINE_COUNT_CHANGED, timestamp, recordStopParams.chorusCharacterModule.querySourceSingLineCountBeforeLineCount(singedLineCount, false), recordStopParams.chorusCharacterModule.queryDestinationSingLineCountBeforeLineCount(singedLineCount, false));
                    }
                }
                int resumedDuration = -1;
                if (timeMillis != -1) {
                    // Duration is measured from voice start; example: a resume at 45000 ms with a
                    // voice start of 5000 ms gives 40000, which is stored and sent in arg1.
                    resumedDuration = timeMillis - recordStopParams.voiceStartTimeMillis;
                    recordStopParams.duration = resumedDuration;
                }
                mMessageSender.s(MSG_RECORD_RESUMED, null, resumedDuration, pointScore);
            }

            @Override
            public void onAudioRecordPaused(int time) {
                isRecordPaused = true;
                mMessageSender.s(MSG_RECORD_PAUSED, null, time, 0);
            }

            @Override
            public void onAudioRecordRequestStop(int reason) {
                mMessageSender.s(MSG_RECORD_REQUEST_STOP, null, reason, 0);
            }

            @Override
            public void onAudioRecordStop(MoodRecordAudioConsole console, final int reason, boolean canScore, float score, float score1, float score2, int frameworkScoreVoiceStartTimeMillis) {
                checkAudioDeviceInputMode(context);
                // Dialogues are built only when the engine could score and the lyric is timed, not
                // plain text.
                if (canScore && recordStopParams.lyric != null && !recordStopParams.lyric.isTextLyric()) {
                    final ArrayList<NewLrcSentence> sentences = recordStopParams.lyric.getSentences();
                    if (sentences != null && sentences.size() > 0) {
                        final List<NewLrcSentence> sentences1 = new ArrayList<>();
                        if (recordStopParams.lyric.isWordLyric()) {
                            // Word lyrics are re-wrapped at 23sp to the recorded width minus 60
                            // px, so each dialogue entry matches a displayed line; other timed
                            // lyrics are used as they are.
                            final TextPaint textPaint = new TextPaint();
                            textPaint.setTextSize(DipPxConversion.sp2px(context, 23f));
                            for (NewLrcSentence newLrcSentence : recordStopParams.lyric.getSentences()) {
                                sentences1.addAll(new LyricViewTools().autoFeedSentenceLine(newLrcSentence, recordStopParams.width - 60, textPaint));
                            }
                        } else if (!recordStopParams.lyric.isTextLyric()) {
                            sentences1.addAll(sentences);
                        }
                        if (sentences1.size() > 0) {
                            for (int idx = 0; idx < sentences1.size(); idx++) {
                                final NewLrcSentence newLrcSentence = sentences1.get(idx);
                                if (newLrcSentence == null) {
                                    continue;
                                }
                                // Sentences are relative to voice start and assumed to be in time
                                // order; the loop stops at the first one ending after the recorded
                                // duration. Example: with a voice start of 5000 and a duration of
                                // 30000, a sentence ending at 36000 gives 31000 and stops the
                                // loop.
                                if (newLrcSentence.getEndTime() - voiceStartTime > recordStopParams.duration) {
                                    break;
                                }
                                recordStopParams.dialogues.add(new MoodDialogueEntity(
                                        newLrcSentence.getStartTime() - voiceStartTime,
                                        newLrcSentence.getEndTime() - voiceStartTime,
                                        newLrcSentence.getContent(), 0.5f, 0.85f));
                            }
                        }
                    }
                }
                recordStopParams.reason = reason;
                // With no console, the tune and original-sing fields keep whatever values they
                // already had.
                if (console != null) {
                    recordStopParams.pitch = console.tune().providePitchLevel();
                    recordStopParams.reverberationId = console.tune().getReverberation();
                    recordStopParams.sourceVoiceVolume = console.tune().getSourceVoiceVolume();
                    recordStopParams.destinationVoiceVolume = console.tune().getVoiceVolume();
                    recordStopParams.accompanyVolume = console.tune().getMusicVolume();
                    recordStopParams.originalSingOpened = console.originalSing().getOriginalStatus();
                    recordStopParams.originalSingVolume = console.originalSing().getOriginalSingVolume();
                }
                // Statistics take absolute accompaniment time, so the voice start is added back to
                // the relative duration.
                singedLyricStatisticsModule.statisticsStartedAndSingedLrcCount(recordStopParams.duration + recordStopParams.voiceStartTimeMillis);
                final int singedLineCount = singedLyricStatisticsModule.provideSingedLineCount();
                final int startedLineCount = singedLyricStatisticsModule.provideStartedLineCount();
                recordStopParams.frameworkGuessVoiceAlignment = frameworkScoreVoiceStartTimeMillis;
                recordStopParams.isLyricAvailableForChorus = (singedLineCount >= 1);
                // The engine's score maps to pitch, score2 to beat and score1 to stability.
                recordStopParams.setPitchScorePercent(score);
                recordStopParams.setBeatScorePercent(score2);
                recordStopParams.setStableScorePercent(score1);
                recordStopParams.setSingedLineCount(singedLineCount, startedLineCount);
                final File videoRecordOutput = mWaitingVideoRecordOutput;
                final VideoRecordEffectParams effectParams = mWaitingVideoEffectParams;
                // The stop is sent now when the reason is 12, when no video recording is pending,
                // or when the video file has already arrived. Otherwise the params are parked, and
                // the video stop callback sends them.
                if (reason == 12 || !needWaitingVideoRecordStop || videoRecordOutput != null) {
                    recordStopParams.videoOutput = videoRecordOutput;
                    recordStopParams.videoEffectParams = effectParams;
                    mWaitingVideoRecordOutput = null;
                    mMessageSender.s(MSG_RECORD_STOPPED, recordStopParams, recordStopParams.reason, 0);
                } else {
                    // the video file is not written yet; the stop message goes out once it is
                    mWaitingRecordStopParams = recordStopParams;
                }
            }

            @Override
            public void onAudioRecording(int accompanyTimeMillis) {
                // Progress includes the skip time and only moves forward; example: an
                // accompaniment time of 10000 with a skip of 2000 gives 12000, and a later 11500
                // is ignored.
                final int duration = accompanyTimeMillis + accompanySkipTime;
                if (recordStopParams.duration < duration) {
                    recordStopParams.duration = duration;
                    final RecordEngineSubscriber subscriber = mRecordEngineSubscriber;
                    // On every increase the subscriber is called directly with true, on the
                    // callback thread; only the main-thread message below is throttled.
                    if (subscriber != null) {
                        subscriber.onRecordProgressUpdated(duration, true);
                        subscriber.onRecordProgressWithoutSkipTimeUpdated(timestamp, accompanyTimeMillis, true);
                    }
                    // Posts when nothing has been posted yet or when progress has moved at least
                    // the interval from the last post, in either direction. Example: with an
                    // interval of 500 and a last value of 12000, 12400 is skipped and 12500 is
                    // posted.
                    if ((mLastNotifyMainThreadRecordProgressUpdateTime == 0)
                            || (duration - mLastNotifyMainThreadRecordProgressUpdateTime >= mainThreadProgressNotifyInterval)
                            || (duration - mLastNotifyMainThreadRecordProgressUpdateTime <= -mainThreadProgressNotifyInterval)) {
                        mLastNotifyMainThreadRecordProgressUpdateTime = duration;
                        mMessageSender.s(MSG_RECORD_PROGRESS_UPDATED, null, duration, 0);
                    }
                }
            }

            @Override
            public void onAudioRecordAccompanyTimeChanged(int accompanyTimeMillis) {
                // Accompaniment time goes to the main thread only when configured and not paused.
                if (careAccompanyProgress && !isRecordPaused) {
                    mMessageSender.s(MSG_RECORD_ACCOMPANY_PROGRESS_UPDATED, null, accompanyTimeMillis, 0);
                }
                // Without scoring, line counts advance by time here and are sent only when the
                // statistics call returns true; with scoring they advance in onAudioLineScore.
                if (!recordStopParams.canScore) {
                    if (singedLyricStatisticsModule.statisticsStartedAndSingedLrcCount(accompanyTimeMillis)) {
                        final int singedLineCount = singedLyricStatisticsModule.provideSingedLineCount();
                        if (recordStopParams.chorusCharacterModule == null) {
                            if (isSelfSingSource) {
                                mMessageSender.s(MSG_SINGED_LINE_COUNT_CHANGED, timestamp, singedLineCount, 0);
                            } else {
                                mMessageSender.s(MSG_SINGED_LINE_COUNT_CHANGED, timestamp, 0, singedLineCount);
                            }
                        } else {
                            mMessageSender.s(MSG_SINGED_LINE_COUNT_CHANGED, timestamp, recordStopParams.chorusCharacterModule.querySourceSingLineCountBeforeLineCount(singedLineCount, false), recordStopParams.chorusCharacterModule.queryDestinationSingLineCountBeforeLineCount(singedLineCount, false));
                        }
                    }
                }
            }

            @Override
            public void onAudioPointScore(float breathe, float stability, float punctuateLeave, int lineIndex) {
                // A pooled four-element array carries the boxed values; ScoreMessageHandler
                // returns it to the pool after dispatch.
                final Object[] obj = mObjectArrayPool.provide(4);
                obj[0] = breathe;
                obj[1] = stability;
                obj[2] = punctuateLeave;
                obj[3] = lineIndex;
                mScoreMessageSender.s(MSG_POINT_SCORE, obj);

            }

            @Override
            public void onAudioLineScore(float lineScore, int lineIndex, boolean canScore) {
                    if (canScore) {
                        // A negative result from appendLineScore means no line-score message;
                        // otherwise the level comes from descending thresholds. Example: with
                        // perfect 90, great 75 and good 60, a score of 80 gives Great and 50 gives
                        // a null level, but the message is still sent.
                        final int score = recordStopParams.appendLineScore(lineIndex, lineScore);
                        if (score >= 0) {
                            final int pitchScore = recordStopParams.getTotalPitch();
                            MoodConfig.RecordLineScore levelScore = null;
                            if (score >= mScoreConfig.perfect) {
                                levelScore = MoodConfig.RecordLineScore.Perfect;
                            } else if (score >= mScoreConfig.great) {
                                levelScore = MoodConfig.RecordLineScore.Great;
                            } else if (score >= mScoreConfig.good) {
                                levelScore = MoodConfig.RecordLineScore.Good;
                            }
                            final Object[] obj = mObjectArrayPool.provide(2);
                            obj[0] = levelScore;
                            obj[1] = lineIndex;
                            mMessageSender.s(MSG_LINE_SCORE, obj, score, pitchScore);
                        }
                        // When the user did not choose a character, the module's changeChorusSing
                        // is called for a line that the singing check reports for the part
                        // opposite selfRecordCharacter.
                        if (!isUserSelectedCharacter && recordStopParams.chorusCharacterModule != null) {
                            final boolean isChangeRoleLine = recordStopParams.selfRecordCharacter == 1 ? recordStopParams.chorusCharacterModule.isDestinationSinging(lineIndex, true) : recordStopParams.chorusCharacterModule.isSourceSinging(lineIndex, true);
                            if (isChangeRoleLine) {
                                recordStopParams.chorusCharacterModule.changeChorusSing(lineIndex, false);
                            }
                        }
                    }
                // Uses the session's canScore from engine init, not this call's flag, to decide
                // whether to rewind line statistics to lineIndex and resend the counts.
                if (recordStopParams.canScore) {
                    singedLyricStatisticsModule.resetToLineIndex(lineIndex);
                    final int singedLineCount = singedLyricStatisticsModule.provideSingedLineCount();
                    if (recordStopParams.chorusCharacterModule == null) {
                        if (isSelfSingSource) {
                            mMessageSender.s(MSG_SINGED_LINE_COUNT_CHANGED, timestamp, singedLineCount, 0);
                        } else {
                            mMessageSender.s(MSG_SINGED_LINE_COUNT_CHANGED, timestamp, 0, singedLineCount);
                        }
                    } else {
                        mMessageSender.s(MSG_SINGED_LINE_COUNT_CHANGED, timestamp, recordStopParams.chorusCharacterModule.querySourceSingLineCountBeforeLineCount(singedLineCount, false), recordStopParams.chorusCharacterModule.queryDestinationSingLineCountBeforeLineCount(singedLineCount, false));
                    }
                }
            }

            @Override
            public void onAudioSkillScore(MoodConfig.RecordSingSkill skill, float skillScore, int finishSkillScore1, int groupIndex) {
                   if (skill != null) {
                       // The count and score messages are posted only when their append calls
                       // return a positive value; the skill score message also carries the current
                       // total pitch.
                       final int skillCount = recordStopParams.appendSkill(skill);
                       if (skillCount > 0) {
                           mMessageSender.s(MSG_SKILL_COUNT, skill, skillCount, 0);
                       }
                       final int skillScore1 = recordStopParams.appendSkillScore(skillScore);
                       if (skillScore1 > 0) {
                           final int pitchScore = recordStopParams.getTotalPitch();
                           mMessageSender.s(MSG_SKILL_SCORE, null, skillScore1, pitchScore);
                       }
                   }
            }

            @Override
            public void onAudioVadLine(int lineIndex, boolean isPointValid) {
                // Valid-line events are posted only when the user did not choose a character.
                if (isUserSelectedCharacter) {
                    return;
                }
                mMessageSender.s(MSG_AUDIO_VALID_LINE, recordStopParams, lineIndex, isPointValid ? 1 : 0);
            }

        };
        mRecordManager = new MoodChorusRecordManager(listener);
        // Falls back to the default local audio path when there is no accompaniment or its local
        // file is missing or not a regular file.
        File file = ((accompany == null) ? null : accompany.getLocalFile());
        if (file == null || !file.exists() || !file.isFile()) {
            file = new File(RecordController.buildDefault().getLocAudio());
        }
        final MoodRecordHighPitchConfig config = HelperUtils.getHelperAppInstance().provideMoodRecordRecordHighPitchConfig();
        mRecordManager.init(context, isCameraRecord, config, outputFile, tempVideoOutputFile, file, songName, disName, clipImagePath, sentences, accompanyStartTime, accompanyEndTime, accompanySkipTime, voiceStartTime, voiceEndTime, isSaveAudio, sourceSingRole, characterModule, isUserSelectedCharacter);
    }

    @Override
    public void releaseRecordModule() {
        // Releasing the score sender stops queued point scores from reaching the subscriber after
        // the manager is destroyed.
        mScoreMessageSender.release();
        final MoodChorusRecordManager recordManager = mRecordManager;
        mRecordManager = null;
        if (recordManager != null) {
            recordManager.destroy();
        }
        mScoreMessageSender.release();
    }

    @Override
    public final void initVideoRecordModule(final Activity act, final long timestamp, final int captureWidth, final int captureHeight, final int previewWidth, final int previewHeight, final boolean useBackgroundCamera, final boolean useFaceTrack, File faceTrackWaterMarkerPath) {
        // Fetches the beauty config over HTTP, without a toast or loading UI, and creates the
        // camera recorder when the response is parsed. A request failure is reported as a video
        // init failure with the face-track flag false.
        new OwnRequest.OwnRequestBuilder<Boolean>(act, new OwnRequest.OwnRequestCallback<Boolean>() {
            @Override
            protected void onRequestSuccess(Boolean out) {
                if (mVideoRecorder == null) {
                    // Face tracking is used only when asked for and when the beauty config reports
                    // skinCareSwitch as 1. When it was asked for, a null or false result shows the
                    // unavailable notice.
                    final boolean useFaceTrackParam = useFaceTrack && Boolean.TRUE.equals(out);
                    if (useFaceTrack && !useFaceTrackParam) {
                        ToastUtils.showText(R.string.dialog_mv_plugin_unavailable);
                    }
                    // A recorder is built only when none exists, so a repeat call while one is
                    // active does nothing on success; releaseVideoRecordModule allows a new one.
                    mVideoRecorder = new MCCameraRecorder(false);
                    mVideoRecorder.init(act, new MCCameraRecorderInitialParams.Builder(new MCCameraRecorderCallback() {
                        @Override
                        public void onInitialSucceed(MCCameraRecorderConsole con) {
                            // The wrapped console is kept for the video start runnable, pause and
                            // stop, and is handed to the subscriber.
                            mVideoRecordConsole = MoodRecordVideoConsole.generateConsole(con);
                            final RecordEngineSubscriber engineSubscriber = mRecordEngineSubscriber;
                            if (engineSubscriber != null) {
                                engineSubscriber.onVideoRecordEngineInitialSucceed(mVideoRecordConsole, timestamp, useFaceTrackParam, previewWidth, previewHeight);
                            }
                        }

                        @Override
                        public void onInitialFailed(int i) {
                            ToastUtils.showText(R.string.dialog_mv_plugin_unavailable);
                            final RecordEngineSubscriber engineSubscriber = mRecordEngineSubscriber;
                            if (engineSubscriber != null) {
                                // The last argument tells the subscriber whether the failure came
                                // from face tracking.
                                engineSubscriber.onVideoRecordEngineInitialFailed(i, timestamp, i == MCCameraRecorder.INITIAL_FAILED_FACE_TRACK);
                            }
                        }

                        @Override
                        public void onUnexpectedStoppedByCameraClosed() {

                            final RecordEngineSubscriber engineSubscriber = mRecordEngineSubscriber;
                            if (engineSubscriber != null) {
                                engineSubscriber.onVideoRecordEngineExpectedStopped(timestamp);
                            }
                        }

                        @Override
                        public void onUnexpectedStoppedBySurfaceTextureDestroyed() {
                        }

                        @Override
                        public void onOpenVideoSourceSucceed() {
                            final RecordEngineSubscriber engineSubscriber = mRecordEngineSubscriber;
                            if (engineSubscriber != null) {
                                engineSubscriber.onVideoRecordEngineOpenVideoSourceSucceed(timestamp, previewWidth, previewHeight);
                            }
                        }

                        @Override
                        public void onOpenVideoSourceFailed() {
                            final RecordEngineSubscriber engineSubscriber = mRecordEngineSubscriber;
                            if (engineSubscriber != null) {
                                engineSubscriber.onVideoRecordEngineOpenVideoSourceFailed(timestamp);
                            }
                        }
                    }).priorFrontCamera(!useBackgroundCamera).size(captureWidth, captureHeight)
                            .useFaceTrack(useFaceTrackParam, faceTrackWaterMarkerPath)
                            .hasSplitter(true, previewWidth, previewHeight)
                            .build());
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                final RecordEngineSubscriber engineSubscriber = mRecordEngineSubscriber;
                if (engineSubscriber != null) {
                    engineSubscriber.onVideoRecordEngineInitialFailed(code, timestamp, false);
                }
            }

            @Override
            protected Boolean onParseData(JSONObject jsonObject) {
                // A null body gives null, and a missing skinCareSwitch counts as 0, so only a
                // value of 1 gives true.
                return (jsonObject == null) ? null : jsonObject.optInt("skinCareSwitch", 0) == 1;
            }
        }).interfaceName("/v2/api/feed/config/beauty").httpMethodEnum(HttpMethodEnum.GET).isShowToast(false).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).buildOwn().enqueue();
    }

    @Override
    public final void releaseVideoRecordModule() {
        // The console is cleared before the recorder is released, so pause, stop and the start
        // runnable find no console afterwards.
        mVideoRecordConsole = null;
        final MCCameraRecorder videoRecorder = mVideoRecorder;
        mVideoRecorder = null;
        if (videoRecorder != null) {
            videoRecorder.release();
        }
        mVideoRecordStartRunnable = null;
    }

    @Override
    public final void bindVideoView(MCVideoView videoView) {
        final MCCameraRecorder videoRecorder = mVideoRecorder;
        if (videoRecorder != null) {
            videoRecorder.bindVideoView(videoView);
        }
    }

    @Override
    public final void unbindVideoView(MCVideoView videoView) {
        final MCCameraRecorder videoRecorder = mVideoRecorder;
        if (videoRecorder != null) {
            videoRecorder.unbindVideoView(videoView);
        }
    }

    /**
     * Creating an instance starts video recording, and the instance then receives that recording's
     * callbacks. It keeps the console from start time, so the effect params can still be read at
     * stop after the field changes.
     */
    private class IShortVideoRecordListenerImpl
            implements MoodRecordVideoConsole.RecordModule.RecordCallback {

        private final MoodRecordVideoConsole controlBackup;

        private IShortVideoRecordListenerImpl(ChorusMoodRecordEngineInitialSucceedParams params,
                                              File recordOutput, int recordWidth, int recordHeight) {

            // The flag is set even when there is no console, so the audio stop then waits for a
            // video file.
            needWaitingVideoRecordStop = true;
            this.controlBackup = mVideoRecordConsole;
            if (controlBackup != null) {
                // Bit rate is pixels times the configured multiple, rounded; example: 720 by 1280
                // with a multiple of 3 gives 2764800.
                final int bitRate = (int) (recordWidth * recordHeight * HelperUtils.getHelperAppInstance().getMoodHDVideoBitRateMultiple() + 0.5f);
                controlBackup.record().startRecord(params.timestamp, recordOutput, recordWidth, recordHeight, bitRate, 0, this);
            }
        }
        // ================= 录制视频流程回调 =================

        @Override
        public void onRecordStarted(long timestamp, File videoPath) {
        }

        @Override
        public void onRecordProgressUpdated(long timestamp, long duration) {
        }

        @Override
        public void onRecordStopped(long timestamp, File videoOutput) {
            final ChorusMoodRecordStopParams recordStopParams = mWaitingRecordStopParams;
            if (needWaitingVideoRecordStop && recordStopParams == null) {
                // audio has not stopped yet; keep the video output until it does
                mWaitingVideoRecordOutput = videoOutput;
                mWaitingVideoEffectParams = controlBackup.effect().provideParams();
            } else {
                mWaitingRecordStopParams = null;
                recordStopParams.videoOutput = videoOutput;
                recordStopParams.videoEffectParams = controlBackup.effect().provideParams();
                mMessageSender.s(MSG_RECORD_STOPPED, recordStopParams, recordStopParams.reason, 0);
            }
        }

        @Override
        public void onRecordError(long timestamp, int errorCode, File videoOutput) {
            // A video error asks for a stop with reason 11, sent through the main-thread handler
            // like an engine stop request.
            mMessageSender.s(MSG_RECORD_REQUEST_STOP, null, 11, 0);
        }

        // ================= 录制视频流程回调 =================

    }

    @Override
    public void recordStart(Looper msgLooper, ChorusMoodRecordEngineInitialSucceedParams params, final File recordOutput, final int recordWidth, final int recordHeight) {
        needWaitingVideoRecordStop = false;
        final MoodChorusRecordManager recordManager = mRecordManager;
        if (recordManager != null) {
            if (msgLooper == null) {
                msgLooper = Looper.getMainLooper();
            }
            mScoreMessageSender.initial(new ScoreMessageHandler(this, msgLooper));
            recordManager.recordStart(recordWidth, recordHeight);
        }
        mVideoRecordStartRunnable = new Runnable() {
            @Override
            public void run() {
                final MoodRecordVideoConsole videoRecordConsole = mVideoRecordConsole;
                // Video recording starts only with both a console and an output file; otherwise
                // the take is audio only.
                if ((videoRecordConsole != null)
                        && (recordOutput != null)) {
                    new IShortVideoRecordListenerImpl(params, recordOutput, recordWidth, recordHeight);
                }
            }
        };
    }

    @Override
    public final void recordResume(int line, int lineScore, int lineStartTime) {
        final MoodChorusRecordManager recordManager = mRecordManager;
        if (recordManager != null) {
            // Forwarded to the manager, whose onAudioRecordResumed callback reports the outcome;
            // without a manager nothing happens.
            recordManager.recordResume(line, lineScore, lineStartTime);
        }
    }

    @Override
    public final void recordPause() {
        final MoodChorusRecordManager recordManager = mRecordManager;
        if (recordManager != null) {
            recordManager.recordPause();
        }

        final MoodRecordVideoConsole videoRecordConsole = mVideoRecordConsole;
        if (videoRecordConsole != null) {
            videoRecordConsole.record().pauseRecord();
        }
    }

    @Override
    public void recordStop(int reason, boolean isAbandon) {
        final MoodChorusRecordManager recordManager = mRecordManager;
        if (recordManager != null) {
            recordManager.recordStop(reason, isAbandon);
        }

        mVideoRecordStartRunnable = null;
        final MoodRecordVideoConsole videoRecordConsole = mVideoRecordConsole;
        if (videoRecordConsole != null) {
            videoRecordConsole.record().stopRecord();
        }
    }

}
