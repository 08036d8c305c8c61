/*
 * Runs one mood recording take: audio always, plus video when a camera console is ready. It builds
 * an audio record manager and turns that manager's listener callbacks into one shared stop-result
 * object and a stream of messages. Most messages go through mMessageSender to a main-looper
 * handler, which passes each one to the RecordEngineSubscriber current at delivery time. Point
 * scores use a second sender whose looper is picked in recordStart. When a video recording has
 * begun, the stop result goes out only after both the audio stop and the video stop have arrived,
 * unless the stop reason is 12. The class also tracks which preassembling effects were used and
 * checks or downloads the MV config file.
 */
package com.pelnoren.chunk.controller.activity.mood.record.abs.others;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.audioengine.utils.EffectUtils;
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender;
import com.pelnoren.chunk.app.lyric.info.NewLrcSentence;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.lyric.view.LyricViewTools;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.memory.ObjectArrayRecycleMapPool;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.controller.activity.mood.MoodRecordHighPitchConfig;
import com.pelnoren.chunk.controller.activity.mood.MoodRecordProportion;
import com.pelnoren.chunk.controller.activity.mood.MoodRecordScoreConfig;
import com.pelnoren.chunk.controller.activity.mood.record.abs.AbsMoodRecordModel;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordVideoConsole;
import com.pelnoren.chunk.controller.activity.mood.record.manage.others.MoodAudioRecordManager;
import com.pelnoren.chunk.controller.activity.mood.record.tool.MoodMvDownManager;
import com.pelnoren.chunk.controller.activity.mood.record.tool.MoodSingedLyricStatisticsModule;
import com.pelnoren.chunk.controller.activity.mood.record.tool.SpeechRecognizerParser;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.mood.edit.MoodDialogueEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;
import com.pelnoren.chunk.model.mood.mv.MvConfigResDataEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusCharacterModule;
import com.pelnoren.chunk.model.mood.record.others.OthersMoodRecordEngineInitialSucceedParams;
import com.pelnoren.chunk.model.mood.record.others.OthersMoodRecordStartParams;
import com.pelnoren.chunk.model.mood.record.others.OthersMoodRecordStopParams;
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

public class AbsOthersMoodRecordModel extends AbsMoodRecordModel implements AbsOthersMoodRecordContract.IModel{
    /**
     * Codes for messages posted through mMessageSender and handled on the main looper by
     * AbsOtherMoodRecordModelHandler; each one maps to a single subscriber method there.
     */
    private static final int MSG_RECORD_ENGINE_INITIAL_SUCCEED = 0;
    private static final int MSG_RECORD_ENGINE_INITIAL_FAILED = 1;
    private static final int MSG_RECORD_ENGINE_RELEASED = 2;
    private static final int MSG_RECORD_STARTED = 3;
    private static final int MSG_RECORD_RESUMED = 4;
    private static final int MSG_RECORD_PAUSED = 5;
    private static final int MSG_RECORD_STOPPED = 6;
    private static final int MSG_RECORD_REQUEST_STOP = 7;
    private static final int MSG_RECORD_PROGRESS_UPDATED = 8;
    private static final int MSG_RECORD_ACCOMPANY_PROGRESS_UPDATED = 9;

    /**
     * MSG_POINT_SCORE alone travels through mScoreMessageSender to ScoreMessageHandler; the other
     * score and line-count codes go through the main sender.
     */
    private static final int MSG_POINT_SCORE = 10;
    private static final int MSG_LINE_SCORE = 11;
    private static final int MSG_SKILL_COUNT = 12;
    private static final int MSG_SKILL_SCORE = 13;
    private static final int MSG_SINGED_LINE_COUNT_CHANGED = 14;
    private static final int MSG_RECORD_SINGED_LYRIC_LINE = 15;   // vad实时识别的分句
    private static final int MSG_RECORD_IDENTIFICATION_VOICE = 16;   // vad实时识别的出声结果

    /**
     * Supplies the four-slot argument arrays for point-score messages; ScoreMessageHandler hands
     * each array back after dispatch, so arrays are reused rather than allocated per score.
     */
    private final ObjectArrayRecycleMapPool mObjectArrayPool = new ObjectArrayRecycleMapPool();
    /**
     * Initialized once in the constructor with a handler on the main looper, and stays usable for
     * the model's lifetime.
     */
    private final MessageSender mMessageSender = new MessageSender();
    /**
     * Created in the constructor but only bound to a handler in recordStart, and released again in
     * releaseRecordModule, so point scores can flow only between those two calls.
     */
    private final MessageSender mScoreMessageSender;
    /**
     * Read once at construction; supplies the proportions array and the perfect, great and good
     * line-score thresholds.
     */
    private final MoodRecordScoreConfig mScoreConfig;
    /**
     * Replaced on every initRecordModule and set to null before destroy in releaseRecordModule;
     * the public record methods do nothing for audio while it is null.
     */
    private MoodAudioRecordManager mRecordManager;
    /**
     * Set by recordStart and run at most once by onEngineRecordStarted, which clears it first;
     * stop and both release methods also clear it so video cannot start after they run.
     */
    private Runnable mVideoRecordStartRunnable;
    /**
     * Only one subscriber at a time; a new subscribeRecordEngine call replaces the old one, and
     * handlers drop messages that arrive while it is null.
     */
    private AbsOthersMoodRecordContract.IModel.RecordEngineSubscriber mRecordEngineSubscriber;
    /**
     * Negative means not yet computed; providePreviewMediaPlayerVolume fills it once with a value
     * in 0..1.
     */
    private float mPreviewMediaPlayerVolume = -1;
    /**
     * When false, accompany-time callbacks post no MSG_RECORD_ACCOMPANY_PROGRESS_UPDATED message.
     */
    private boolean careAccompanyProgress;
    /**
     * Largest dialogue length in characters; longer recognized sentences are cut into chunks of
     * this size.
     */
    private int speechRecognitionDialogueMaxLength;
    /**
     * Smallest change in record time, in milliseconds, between two progress messages posted to the
     * main thread.
     */
    private int mainThreadProgressNotifyInterval;
    /**
     * Time of the last progress message posted to the main thread; 0 means none yet, which makes
     * the next frame post.
     */
    private int mLastNotifyMainThreadRecordProgressUpdateTime;
    /**
     * Set by the pause callback and cleared by resume and by initRecordModule; while true,
     * accompany progress is not posted.
     */
    private boolean isRecordPaused;

    /**
     * Effects in the order they were first used, unique by id; every access synchronizes on the
     * list itself.
     */
    private final LinkedList<MoodVideoPreassemblingEffectResourceEntity> mPreassemblingEffectRecorder = new LinkedList<>();

    /**
     * Created only after the beauty-switch request succeeds, and only when none exists yet.
     */
    private MCCameraRecorder mVideoRecorder;
    /**
     * Non-null only once the camera recorder reports a successful init; pause, stop and the start
     * runnable all go through it.
     */
    private MoodRecordVideoConsole mVideoRecordConsole;

    /**
     * True only after the video recording of the current take has really started; tells the audio
     * stop path to wait for the video file.
     */
    private boolean needWaitingVideoRecordStop;
    /**
     * Video file that arrived before the audio stop, parked until the audio stop picks it up.
     */
    private File mWaitingVideoRecordOutput;
    private VideoRecordEffectParams mWaitingVideoEffectParams;
    /**
     * Audio stop result parked until the video stop callback fills in the video output and sends
     * it.
     */
    private OthersMoodRecordStopParams mWaitingRecordStopParams;

    /**
     * The main sender gets its handler here, while the score sender stays unbound until
     * recordStart chooses its looper.
     */
    public AbsOthersMoodRecordModel() {
        mMessageSender.initial(new AbsOtherMoodRecordModelHandler(this));
        mScoreMessageSender = new MessageSender();
        mScoreConfig = HelperUtils.getHelperAppInstance().provideMoodRecordScoreConfig();
    }

    @Override
    public final MoodRecordProportion[] provideProportions() {
        // Returns the config's own array, not a copy.
        return mScoreConfig.proportions;
    }

    @Override
    public final float providePreviewMediaPlayerVolume() {
        // Computed on first call: the native default guide volume is divided by 50 and clamped to
        // 0..1, e.g. 40 gives 0.8 and 75 gives 1. If the native library is not loaded,
        // UnsatisfiedLinkError falls back to full volume 1. Every outcome is at least 0, so the
        // value is cached after the first call.
        if(mPreviewMediaPlayerVolume < 0)
        {
            try {
                mPreviewMediaPlayerVolume = Math.min(1f, Math.max(0,
                        EffectUtils.getVieGuideVolumeDef() / 50f));
            } catch (UnsatisfiedLinkError e) {
                mPreviewMediaPlayerVolume = 1;
            }
        }
        return mPreviewMediaPlayerVolume;
    }

    @Override
    public final void recordUsedPreassemblingEffect(MoodVideoPreassemblingEffectResourceEntity entity) {
        // A null entity is ignored, so the list never gets a new null from here.
        if(entity == null)
            return;
        synchronized (mPreassemblingEffectRecorder)
        {
            boolean existed = false;
            // Scans from the head, removing null entries it passes, and stops at the first entry
            // with the same id. The new entity is appended only when no match was found, so the
            // first entity recorded for an id is kept. Example: list [A(id 3), B(id 5)], record
            // C(id 5) leaves the list unchanged.
            final Iterator<MoodVideoPreassemblingEffectResourceEntity> iterator = mPreassemblingEffectRecorder.iterator();
            while (iterator.hasNext())
            {
                final MoodVideoPreassemblingEffectResourceEntity e = iterator.next();
                if(e == null)
                    iterator.remove();
                else
                {
                    if(e.getId() != entity.getId())
                        continue;
                    existed = true;
                    break;
                }
            }
            if(!existed)
            {
                mPreassemblingEffectRecorder.addLast(entity);
            }
        }
    }

    @Override
    public final MoodVideoPreassemblingEffectResourceEntity[] provideRecordedPreassemblingEffect() {
        synchronized (mPreassemblingEffectRecorder)
        {
            // Copies the list under the lock so callers get a snapshot that later record or clear
            // calls cannot change.
            final MoodVideoPreassemblingEffectResourceEntity[] entities = new MoodVideoPreassemblingEffectResourceEntity[mPreassemblingEffectRecorder.size()];
            for(int i = 0; i < mPreassemblingEffectRecorder.size(); i++)
            {
                entities[i] = mPreassemblingEffectRecorder.get(i);
            }
            return entities;
        }
    }

    @Override
    public final int[] provideRecordedPreassemblingEffectIds() {
        synchronized (mPreassemblingEffectRecorder)
        {
            // A null entry leaves 0 at its position, so the array length always equals the list
            // size.
            final int[] ids = new int[mPreassemblingEffectRecorder.size()];
            for(int i = 0; i < mPreassemblingEffectRecorder.size(); i++)
            {
                final MoodVideoPreassemblingEffectResourceEntity entity = mPreassemblingEffectRecorder.get(i);
                if(entity != null)
                    ids[i] = entity.getId();
            }
            return ids;
        }
    }

    @Override
    public final void clearPreassemblingEffectRecord() {
        synchronized (mPreassemblingEffectRecorder)
        {
            mPreassemblingEffectRecorder.clear();
        }
    }

    @Override
    public final void config(
            boolean careAccompanyProgress, int speechRecognitionDialogueMaxLength,
            int mainThreadProgressNotifyInterval) {
        // These three values are read by the listener built in initRecordModule, so they take
        // effect for callbacks arriving after this call.
        this.careAccompanyProgress = careAccompanyProgress;
        this.speechRecognitionDialogueMaxLength = speechRecognitionDialogueMaxLength;
        this.mainThreadProgressNotifyInterval = mainThreadProgressNotifyInterval;
    }

    @Override
    public final Subscription subscribeRecordEngine(RecordEngineSubscriber callback) {
        // Replaces any earlier subscriber. The returned Subscription holds this model only weakly
        // and clears the field only while this callback is still the current one.
        mRecordEngineSubscriber = callback;
        return new AbsOtherMoodRecordModelRecordEngineSubscription(this, callback);
    }

    @Override
    public final void initRecordModule(
            final Context context, final boolean echo,
            final long timestamp, final File outputAudioFile,
            final MoodScriptDetailEntity script,
            final MoodMusicEntity music, final String recordPath,
            final File audioEffectFile, final int effectCompletedTimeMillis,
            final int accompanyEndTimeMillis, final int voiceStartTimeMillis, final int voiceEndTimeMillis,
            final int accompanySkipTimeMillis, final int scoreStartTimeMoseconds,
            final NewLyricInfo lyric, final boolean record, final boolean countDown, boolean identificationVoice, final ChorusCharacterModule chorusCharacterModule) {
        // Destroys any earlier manager and releases the score sender before new state is built, so
        // callbacks from a previous take no longer reach this model through it.
        releaseRecordModule();
        final ArrayList<NewLrcSentence> sentences = lyric == null? null : lyric.getSentences();
        // A line counter exists only for timed lyrics that have a sentence list; a text lyric or
        // missing lyric gives null, and every later use checks for that.
        final MoodSingedLyricStatisticsModule lyricLineScoreCounter = lyric == null || lyric.isTextLyric() || sentences == null ? null :
                new MoodSingedLyricStatisticsModule(sentences);
        // The single result object captured by every listener callback below; it collects timing,
        // scores and dialogues and is finally sent with MSG_RECORD_STOPPED.
        final OthersMoodRecordStopParams params = new OthersMoodRecordStopParams(timestamp, outputAudioFile, script,
                music, accompanySkipTimeMillis, effectCompletedTimeMillis,
                voiceStartTimeMillis, scoreStartTimeMoseconds, lyric,
                record ,identificationVoice, chorusCharacterModule);
        isRecordPaused = false;
        mRecordManager = new MoodAudioRecordManager(new MoodAudioRecordManager.IAudioRecordListener() {
            @Override
            public void onRecordEngineInitSucceed(MoodRecordAudioConsole console) {
                // A requested end of 0 means the accompany's end; otherwise the request is clipped
                // to the accompany duration when that is known (above 0). Example: duration 180000
                // and requested end 200000 give 180000; requested 0 gives 180000; an unknown
                // duration of 0 with requested 90000 keeps 90000.
                final int accompanyDurationTimeMillis = console.record().getAccompanyFileDuration();
                params.accompanyFileDurationTimeMillis = accompanyDurationTimeMillis;
                params.accompanyEndTimeMillis = accompanyEndTimeMillis == 0 ? accompanyDurationTimeMillis :
                        (accompanyDurationTimeMillis > 0 ? Math.min(accompanyDurationTimeMillis, accompanyEndTimeMillis) : accompanyEndTimeMillis);
                params.voiceEndTimeMillis = voiceEndTimeMillis == 0? accompanyDurationTimeMillis
                        : (accompanyDurationTimeMillis > 0 ? Math.min(accompanyDurationTimeMillis, voiceEndTimeMillis) : voiceEndTimeMillis);
                // canScore decides later which path drives the lyric line counter: line scores
                // when true, accompany time when false.
                params.canScore = console.score().canScore();
                mMessageSender.sendMessage(MSG_RECORD_ENGINE_INITIAL_SUCCEED,
                        new OthersMoodRecordEngineInitialSucceedParams(console, countDown, params));
                // The counter is reset and a count of zero is posted, so the UI starts each take
                // with no lines sung.
                if(lyricLineScoreCounter != null) {
                    lyricLineScoreCounter.reset();
                }
                mMessageSender.sendMessage(MSG_SINGED_LINE_COUNT_CHANGED,
                        timestamp, 0, 0);
                // Called directly rather than posted, so it runs on whatever thread delivers this
                // callback, ahead of the queued main-thread messages.
                final RecordEngineSubscriber subscriber = mRecordEngineSubscriber;
                if(subscriber != null) {
                    subscriber.onRecordProgressWithoutSkipTimeUpdated(timestamp, 0, true);
                }
                 // 录音开始前没有帧数回调 提前触发显示开始显示歌词
            }

            @Override
            public void onRecordEngineInitFailed() {
                mMessageSender.sendMessage(MSG_RECORD_ENGINE_INITIAL_FAILED,
                        timestamp);
            }

            @Override
            public void onRecordEngineReleased() {
                mMessageSender.sendMessage(MSG_RECORD_ENGINE_RELEASED,
                        timestamp);
            }

            @Override
            public void onEngineRecordStarted() {
                // Taken and cleared in one step so the start runnable runs at most once. The first
                // engine start after recordStart begins the video recording; a later start with no
                // runnable left resumes the existing video recording instead.
                final Runnable startVideoRunnable = mVideoRecordStartRunnable;
                mVideoRecordStartRunnable = null;
                if(startVideoRunnable != null)
                {
                    startVideoRunnable.run();
                    return;
                }
                final MoodRecordVideoConsole videoConsole = mVideoRecordConsole;
                if(videoConsole != null)
                {
                    videoConsole.record().resumeRecord();
                }
            }

            @Override
            public void onAudioRecordStart(int width, int height) {
                // Resetting to 0 makes the first progress frame of this recording post to the main
                // thread at once.
                mLastNotifyMainThreadRecordProgressUpdateTime = 0;
                // Size from the audio start; the video stop path later overwrites it with the
                // video size.
                params.width = width;
                params.height = height;
                mMessageSender.sendMessage(MSG_RECORD_STARTED,
                        new OthersMoodRecordStartParams(params));
            }

            @Override
            public void onAudioRecordResumed(
                    int lineCount, int timeMilliSecond, float lineScore,
                    int vibratoCount, int highPitchCount) {
                isRecordPaused = false;
                // Stays -1 unless the resume point lies within lines already sung.
                int pointScore = -1;
                // An engine value of -1 for either field means no position was given, so line
                // bookkeeping is skipped.
                if(lineCount != -1 && timeMilliSecond != -1)
                {
                    // When resuming at or before the number of lines already sung, the line score
                    // and both skill counts are reset from the engine's values and the total is
                    // read again. Example: 6 lines sung, resume at line count 4 refreshes; with no
                    // counter, only a line count of 0 or less refreshes.
                    if(lineCount <= (lyricLineScoreCounter == null? 0 : lyricLineScoreCounter.provideSingedLineCount()))
                    {
                        params.refreshLineScore(lineScore);
                        params.refreshSkill(MoodConfig.RecordSingSkill.vibrato, vibratoCount);
                        params.refreshSkill(MoodConfig.RecordSingSkill.HighPitch, highPitchCount);
                        pointScore = params.getTotalPitch();
                    }
                    if(lyricLineScoreCounter != null)
                    {
                        // Rewinds the counter to the line before the resume point, so lines from
                        // there on count as not yet sung.
                        lyricLineScoreCounter.resetToLineIndex(lineCount - 1);
                        final int currentSinged = lyricLineScoreCounter.provideSingedLineCount();
                        // Solo takes post the plain sung count; chorus takes post the source and
                        // destination counts before that line.
                        if(params.chorusCharacterModule == null) {
                            mMessageSender.sendMessage(MSG_SINGED_LINE_COUNT_CHANGED,
                                    timestamp, currentSinged, 0);
                        } else {
                            // With voice identification, both character modules clear their state
                            // at the resume line before the counts are posted.
                            if(params.identificationVoice) {
                                params.chorusCharacterModule.clearCharacter(lineCount, true);
                                if(params.identifyVoiceCharacterModule != null) {
                                    params.identifyVoiceCharacterModule.clearCharacter(lineCount, true);
                                }
                            }
                            mMessageSender.sendMessage(MSG_SINGED_LINE_COUNT_CHANGED,
                                    timestamp, params.chorusCharacterModule.querySourceSingLineCountBeforeLineCount(currentSinged, false),
                                    params.chorusCharacterModule.queryDestinationSingLineCountBeforeLineCount(currentSinged, false));
                        }
                    }
                }
                if(timeMilliSecond != -1)
                {
                    // Turns engine time into time since voice start and rewinds duration to it.
                    // Example: engine time 65000 and voice start 5000 give 60000; the subscriber
                    // then gets 60000 minus the accompany skip time.
                    timeMilliSecond = timeMilliSecond - params.voiceStartTimeMillis;
                    params.duration = timeMilliSecond;
                    final RecordEngineSubscriber subscriber = mRecordEngineSubscriber;
                    if(subscriber != null)
                    {
                        subscriber.onRecordProgressWithoutSkipTimeUpdated(timestamp, timeMilliSecond - accompanySkipTimeMillis, true);
                    }
                }
                // arg1 is the adjusted time or -1, and arg2 the point score or -1.
                mMessageSender.sendMessage(MSG_RECORD_RESUMED, (Object) null, timeMilliSecond, pointScore);
            }

            @Override
            public void onAudioRecordPaused(int timeMilliSecond) {
                // The flag also stops accompany progress messages until the next resume.
                isRecordPaused = true;
                mMessageSender.sendMessage(MSG_RECORD_PAUSED, (Object) null, timeMilliSecond, 0);
            }

            @Override
            public void onAudioRecordRequestStop(int reason) {
                // The reason is passed on unchanged; the main-thread subscriber decides whether to
                // stop.
                mMessageSender.sendMessage(MSG_RECORD_REQUEST_STOP, (Object) null, reason, 0);
            }

            @Override
            public void onAudioRecordStop(MoodRecordAudioConsole console, int reason,
                                          boolean normal, float pitchPercent, float stablePercent,
                                          float rhythmPercent, int operationTimeMillis) {
                // Checks the audio input mode against the context on every stop, before the result
                // is built.
                checkAudioDeviceInputMode(context);
                // Lyric dialogues are built only for a normal stop with timed lyrics.
                if(normal && params.lyric != null && !params.lyric.isTextLyric())
                {
                    final ArrayList<NewLrcSentence> sentences = params.lyric.getSentences();
                    final List<NewLrcSentence> availableLyricSentences = new ArrayList<>();
                    // skipEnd is 0, so any non-empty sentence list is processed.
                    final int skipEnd = 0, sentenceCount;
                    if(sentences != null && (sentenceCount = sentences.size()) > skipEnd)
                    {
                        // For word lyrics, each fully sung sentence is wrapped into display lines
                        // by a 23sp paint at the width minus 60 pixels.
                        if(params.lyric.isWordLyric())
                        {
                            final TextPaint paint = new TextPaint();
                            paint.setTextSize(DipPxConversion.sp2px(context, 23));
                            int indexS = -1, indexE = -1;
                            for(int i = 0; i < sentenceCount; i++) {
                                final NewLrcSentence sentence = sentences.get(i);
                                final int sentenceStartTime = sentence.getStartTime() - voiceStartTimeMillis;
                                final int sentenceEndTime = sentence.getEndTime() - voiceStartTimeMillis;
                                // Stops at the first sentence starting at or after the sung
                                // duration. A sentence that started but ends past the duration
                                // widens the index range but is not added. Example: duration 30000
                                // and relative sentences 0–10000, 10000–25000, 25000–35000 give
                                // indexes 0 to 2, with dialogues only for the first two.
                                if(sentenceStartTime >= params.duration)
                                    break;
                                // Because i only grows, indexE ends as the last sentence that
                                // started before the duration, and indexS as the first.
                                if(indexE < i)
                                    indexE = i;
                                if(indexS == -1)
                                    indexS = i;
                                if(sentenceEndTime > params.duration)
                                    break;
                                availableLyricSentences.addAll(new LyricViewTools()
                                        .autoFeedSentenceLine(sentence, params.width - 60, paint));
                            }
                            // The sung-part lyric covers the first through the last started
                            // sentence and is built only with voice identification.
                            if(params.identificationVoice) {
                                if(indexS >= 0 && indexE >= 0) {
                                    params.singedLyric = params.lyric.buildNewWithPart(indexS, indexE);
                                }
                            }
                        }
                        else if(!params.lyric.isTextLyric())
                        {
                            // Same scan as the word-lyric branch, but whole sentences are added
                            // without wrapping.
                            int indexS = -1, indexE = -1;
                            for(int i = 0; i < sentenceCount; i++) {
                                final NewLrcSentence sentence = sentences.get(i);
                                final int sentenceStartTime = sentence.getStartTime() - voiceStartTimeMillis;
                                final int sentenceEndTime = sentence.getEndTime() - voiceStartTimeMillis;
                                if(sentenceStartTime >= params.duration)
                                    break;
                                if(indexE < i)
                                    indexE = i;
                                if(indexS == -1)
                                    indexS = i;
                                if(sentenceEndTime > params.duration)
                                    break;
                                availableLyricSentences.add(sentence);
                            }
                            if(params.identificationVoice) {
                                if(indexS >= 0 && indexE >= 0) {
                                    params.singedLyric = params.lyric.buildNewWithPart(indexS, indexE);
                                }
                            }
                        }
                    }

                    // Each sentence becomes a dialogue with its times shifted to voice-start time
                    // and fixed 0.5 and 0.85 values. These are appended after any
                    // speech-recognition dialogues already collected.
                    if(availableLyricSentences.size() > 0)
                    {
                        for(int i = 0; i < availableLyricSentences.size(); i++) {
                            final NewLrcSentence s = availableLyricSentences.get(i);
                            if(s != null) {
                                params.dialogues.add(new MoodDialogueEntity(
                                        s.getStartTime() - voiceStartTimeMillis,
                                        s.getEndTime() - voiceStartTimeMillis,
                                        s.getContent(), 0.5f, 0.85f));
                            }
                        }
                    }
                }
                // The reason is stored on every stop, normal or not, because both send paths below
                // use it.
                params.reason = reason;

                // With no console, the pitch, reverberation and original-sing fields keep whatever
                // values they held before.
                if(console != null) {
                    params.pitch = console.tune().providePitchLevel();
                    params.reverberationId = console.tune().getReverberation();
                    params.originalSingOpened = console.originalSing().getOriginalStatus();
                    params.originalSingVolume = console.originalSing().getOriginalSingVolume();
                }

                // The counter works on absolute lyric time, so voice start is added back to the
                // relative duration.
                if(lyricLineScoreCounter != null) {
                    lyricLineScoreCounter.statisticsStartedAndSingedLrcCount(params.duration + params.voiceStartTimeMillis);
                }
                if(params.identificationVoice) { // 首尾填充颜色
                    if(params.chorusCharacterModule != null) {
                        params.chorusCharacterModule.fillEmptyLine();
                    }
                    if(params.identifyVoiceCharacterModule != null) {
                        params.identifyVoiceCharacterModule.fillEmptyLine();
                    }
                }
                // Both counts are 0 without a counter, which also makes isLyricAvailableForChorus
                // false.
                final int singedLyricLineCount = lyricLineScoreCounter == null ? 0 : lyricLineScoreCounter.provideSingedLineCount();
                final int startedLyricLineCount = lyricLineScoreCounter == null? 0 : lyricLineScoreCounter.provideStartedLineCount();
                params.frameworkGuessVoiceAlignment = operationTimeMillis;
                params.isLyricAvailableForChorus = singedLyricLineCount >= 1;
                params.setPitchScorePercent(pitchPercent);
                params.setBeatScorePercent(rhythmPercent);
                params.setStableScorePercent(stablePercent);
                params.setSingedLineCount(singedLyricLineCount, startedLyricLineCount);

                // Sends the result now if the reason is 12, if no video recording started this
                // take, or if the video file has already arrived. Otherwise the result is parked
                // for onRecordStopped to complete and send.
                final File videoFile = mWaitingVideoRecordOutput;
                final VideoRecordEffectParams effectParams = mWaitingVideoEffectParams;
                if(reason == 12 || !needWaitingVideoRecordStop || videoFile != null)
                {
                    params.videoOutput = videoFile;
                    params.videoEffectParams = effectParams;
                    // Cleared once used so a later take does not pick up this file.
                    mWaitingVideoRecordOutput = null;
                    mMessageSender.sendMessage(MSG_RECORD_STOPPED, params,
                            params.reason, 0);
                }
                else
                {
                    mWaitingRecordStopParams = params;
                }
            }

            @Override
            public void onAudioRecording(int timeMilliSecond) {
                // Adds the accompany skip time. Frames at or before the current duration are
                // dropped, so duration only grows here. Example: skip 2000 and frame 10000 set
                // duration 12000; the subscriber gets 12000, then 10000 without the skip.
                timeMilliSecond += accompanySkipTimeMillis;
                if(params.duration >= timeMilliSecond)
                    return;
                params.duration = timeMilliSecond;
                final RecordEngineSubscriber subscriber = mRecordEngineSubscriber;
                if(subscriber != null)
                {
                    subscriber.onRecordProgressUpdated(timeMilliSecond, true);
                    subscriber.onRecordProgressWithoutSkipTimeUpdated(timestamp,
                            timeMilliSecond - accompanySkipTimeMillis, true);
                }
                // Posts when nothing has been posted since the start, or when time has moved by at
                // least the interval either way. Example: interval 500 and last 12000: 12400 is
                // skipped, while 12500 or 11500 is posted and becomes the new reference.
                if(mLastNotifyMainThreadRecordProgressUpdateTime == 0 ||
                        timeMilliSecond - mLastNotifyMainThreadRecordProgressUpdateTime >= mainThreadProgressNotifyInterval ||
                        timeMilliSecond - mLastNotifyMainThreadRecordProgressUpdateTime <= -mainThreadProgressNotifyInterval)
                {
                    mLastNotifyMainThreadRecordProgressUpdateTime = timeMilliSecond;
                    mMessageSender.sendMessage(MSG_RECORD_PROGRESS_UPDATED, (Object) null,
                            timeMilliSecond, 0);
                }
            }

            @Override
            public void onReceivedSpeechRecognitionResult(SpeechRecognizerParser.RecognitionSentence recognitionSentence) {
                // Empty recognition results add no dialogue.
                final String sentenceText = recognitionSentence.getSentence();
                final int sentenceLength = sentenceText.length();
                if(sentenceLength <= 0)
                    return;
                final int max = speechRecognitionDialogueMaxLength;
                // A short sentence becomes one dialogue with the recognizer's own start and end,
                // its text converted by LangManager.
                if(sentenceLength <= max)
                {
                    params.dialogues.add(new MoodDialogueEntity(
                            recognitionSentence.getStartProgress(),
                            recognitionSentence.getEndProgress(),
                            LangManager.instance().convertString(sentenceText),
                            0.5f, 0.85f
                    ));
                }
                else
                {
                    // split an over-long sentence into chunks, sharing its duration by length
                    final int sentenceTotalDuration = recognitionSentence.getDuration();
                    // Cuts the sentence into chunks of max characters and gives each a share of
                    // the duration in proportion to its length, each end truncated to int.
                    // Example: 25 characters, max 10, duration 5000, start 1000 give 1000–3000,
                    // 3000–5000 and 5000–6000.
                    int lastProgress = recognitionSentence.getStartProgress();
                    for(int i = 0; i < sentenceLength;)
                    {
                        final int nextI = i + max;
                        final String splitSentence = sentenceText.substring(i, Math.min(sentenceLength, nextI));
                        final int splitSentenceLength = splitSentence.length();
                        final int progress = (int) (lastProgress + sentenceTotalDuration * (splitSentenceLength * 1.0f / sentenceLength));
                        params.dialogues.add(new MoodDialogueEntity(
                                lastProgress, progress,
                                LangManager.instance().convertString(splitSentence),
                                0.5f, 0.85f));
                        lastProgress = progress;
                        i = nextI;
                    }
                }
            }

            @Override
            public void onAudioRecordAccompanyTimeChanged(int timeMilliSecond) {
                // Accompany progress goes to the main thread only when configured and not paused.
                if(careAccompanyProgress && !isRecordPaused)
                {
                    mMessageSender.sendMessage(MSG_RECORD_ACCOMPANY_PROGRESS_UPDATED, (Object) null,
                            timeMilliSecond, 0);
                }
                // When the engine cannot score and voice identification is off, accompany time
                // drives the line counter, and a count goes out only when the statistics call
                // returns true.
                if(!params.canScore && !identificationVoice && lyricLineScoreCounter != null
                        && lyricLineScoreCounter.statisticsStartedAndSingedLrcCount(timeMilliSecond))
                {
                    final int singedLyricLineCount = lyricLineScoreCounter.provideSingedLineCount();
                    if(params.chorusCharacterModule == null) {
                        mMessageSender.sendMessage(MSG_SINGED_LINE_COUNT_CHANGED,
                                timestamp, singedLyricLineCount, 0);
                    } else {
                        mMessageSender.sendMessage(MSG_SINGED_LINE_COUNT_CHANGED,
                                timestamp, params.chorusCharacterModule.querySourceSingLineCountBeforeLineCount(singedLyricLineCount, false),
                                params.chorusCharacterModule.queryDestinationSingLineCountBeforeLineCount(singedLyricLineCount, false));
                    }
                }
            }

            @Override
            public void onAudioPointScore(float pitch, float stable, float rhythm, int pointScoreTimeMillSecond) {
                // Boxed score values travel in a pooled array to the score handler, which recycles
                // it after use.
                final Object[] args = mObjectArrayPool.provide(4);
                args[0] = pitch;
                args[1] = stable;
                args[2] = rhythm;
                args[3] = pointScoreTimeMillSecond;
                mScoreMessageSender.sendMessage(MSG_POINT_SCORE, args);
            }

            @Override
            public void onAudioLineScore(float score, int lineIndex, boolean source) {
                // In chorus identification mode, each scored line is marked as sung by the source
                // or the destination side.
                if(params.chorusCharacterModule != null && params.identificationVoice)
                {
                    if(source) {
                        params.chorusCharacterModule.changeSourceSing(lineIndex, false);
                    } else {
                        params.chorusCharacterModule.changeDestinationSing(lineIndex, false);
                    }
                }

                // Only source-side lines add to the line score; a negative total from
                // appendLineScore posts nothing.
                if(source)
                {
                    final int lineTotalScore = params.appendLineScore(lineIndex, score);
                    if(lineTotalScore >= 0)
                    {
                        int pointScoreTimeMillSecond = params.getTotalPitch();
                        MoodConfig.RecordLineScore lineScore = null;
                        // Thresholds are checked from highest to lowest, and a total below good
                        // posts a null rating. Example: perfect 90, great 75, good 60: 80 gives
                        // Great and 50 gives null. arg2 carries getTotalPitch().
                        if(lineTotalScore >= mScoreConfig.perfect)
                        {
                            lineScore = MoodConfig.RecordLineScore.Perfect;
                        }
                        else if(lineTotalScore >= mScoreConfig.great)
                        {
                            lineScore = MoodConfig.RecordLineScore.Great;
                        }
                        else if(lineTotalScore >= mScoreConfig.good)
                        {
                            lineScore = MoodConfig.RecordLineScore.Good;
                        }
                        mMessageSender.sendMessage(MSG_LINE_SCORE, lineScore,
                                lineTotalScore, pointScoreTimeMillSecond);
                    }
                }
                // This path runs exactly when the accompany-time path does not, so only one of the
                // two ever drives the line counter, here by the engine's line index.
                if((params.canScore || identificationVoice) && lyricLineScoreCounter != null)
                {
                    lyricLineScoreCounter.resetToLineIndex(lineIndex);
                    final int singedLyricLineCount = lyricLineScoreCounter.provideSingedLineCount();
                    if(params.chorusCharacterModule == null) {
                        mMessageSender.sendMessage(MSG_SINGED_LINE_COUNT_CHANGED,
                                timestamp, singedLyricLineCount, 0);
                    } else {
                        mMessageSender.sendMessage(MSG_SINGED_LINE_COUNT_CHANGED,
                                timestamp, params.chorusCharacterModule.querySourceSingLineCountBeforeLineCount(singedLyricLineCount, false),
                                params.chorusCharacterModule.queryDestinationSingLineCountBeforeLineCount(singedLyricLineCount, false));
                    }
                }
            }

            @Override
            public void onAudioSkillScore(MoodConfig.RecordSingSkill skill, float skillScore, int timeMillSecond, int skillTypeOld) {
                // A null skill is ignored. A count is posted only when positive, and the
                // accumulated skill total only when above 0, paired with getTotalPitch().
                if(skill != null)
                {
                    final int skillCount = params.appendSkill(skill);
                    if(skillCount > 0)
                    {
                        mMessageSender.sendMessage(MSG_SKILL_COUNT,
                                skill, skillCount, 0);
                    }
                    final int totalPitch = params.appendSkillScore(skillScore);
                    if(totalPitch > 0)
                    {
                        mMessageSender.sendMessage(MSG_SKILL_SCORE, (Object) null,
                                totalPitch, params.getTotalPitch());
                    }
                }
            }

            @Override
            public void onAudioVadLine(int lineIndex, boolean source) {
                // VAD lines count only for the source side in chorus identification mode; the line
                // index goes as the message object.
                if(source && params.chorusCharacterModule != null && params.identificationVoice)
                {
                    if(params.identifyVoiceCharacterModule != null) {
                        params.identifyVoiceCharacterModule.changeSourceSing(lineIndex, false);
                    }
                    mMessageSender.sendMessage(MSG_RECORD_SINGED_LYRIC_LINE, lineIndex);
                }
            }

            @Override
            public void onAudioVadPoint(int type, boolean source) {
                // type goes in arg1 and the source flag in arg2 as 1 or 0; the handler turns it
                // back into a boolean.
                if(params.chorusCharacterModule != null && params.identificationVoice)
                {
                    mMessageSender.sendMessage(MSG_RECORD_IDENTIFICATION_VOICE, (Object) null, type, source ? 1: 0);
                }
            }
        });
        // When not recording and the music file is missing or not a regular file, the default
        // local audio path is used instead. When recording, the music file is passed as given,
        // even if null.
        File accompanyFile = music == null ? null : music.getLocalFile();
        if(!record && !(accompanyFile != null && accompanyFile.exists()
                && accompanyFile.isFile()))
        {
            accompanyFile = new File(RecordController.buildDefault().getLocAudio());
        }
        // The high-pitch config is fetched again on each init.
        final MoodRecordHighPitchConfig highPitchConfig = HelperUtils.getHelperAppInstance().provideMoodRecordRecordHighPitchConfig();
        // Engine setup finishes asynchronously; its outcome arrives through
        // onRecordEngineInitSucceed or onRecordEngineInitFailed above.
        mRecordManager.init(context, echo, highPitchConfig, outputAudioFile, accompanyFile,
                audioEffectFile, sentences, recordPath,
                effectCompletedTimeMillis, accompanyEndTimeMillis, accompanySkipTimeMillis,
                voiceStartTimeMillis, voiceEndTimeMillis, record, identificationVoice, chorusCharacterModule);
    }

    @Override
    public final void releaseRecordModule() {
        // The field is cleared before destroy, so calls made during teardown see no manager. The
        // main sender stays bound; only the score sender is released.
        final MoodAudioRecordManager renderManager = mRecordManager;
        mRecordManager = null;
        if(renderManager != null)
            renderManager.destroy();
        mVideoRecordStartRunnable = null;
        mScoreMessageSender.release();
    }

    @Override
    public final void initVideoRecordModule(
            final Activity activity, final long timestamp,
            final int width, final int height, boolean useBackgroundCamera,
            boolean useFaceTrack, final File faceTrackConfigDirectory)
    {
        // The camera recorder is built only after the beauty-switch request succeeds. If the
        // request fails, the subscriber gets an init failure with its face-track flag set to
        // false.
        new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.OwnRequestCallback<Boolean>() {

            @Override
            protected void onRequestSuccess(Boolean beautySwitch) {
                // Ignores the response if a recorder already exists, so repeated calls before
                // release do not create a second one.
                if(mVideoRecorder != null)
                    return;
                // Face tracking is used only when the caller asks for it and the server switch is
                // on. When it was asked for and the switch is off or missing, a toast shows that the
                // plugin is off.
                final boolean finalUseFaceTrack = useFaceTrack && Boolean.TRUE.equals(beautySwitch);
                if(useFaceTrack && !finalUseFaceTrack)
                {
                    ToastUtils.showText(R.string.dialog_mv_plugin_unavailable);
                }
                mVideoRecorder = new MCCameraRecorder(false);
                mVideoRecorder.init(activity, new MCCameraRecorderInitialParams.Builder(new MCCameraRecorderCallback() {
                    @Override
                    public void onInitialSucceed(MCCameraRecorderConsole mcConsole) {
                        // The console is stored before the subscriber is told, so the start
                        // runnable, pause and stop can find it from then on.
                        mVideoRecordConsole = MoodRecordVideoConsole.generateConsole(mcConsole);
                        final RecordEngineSubscriber subscriber = mRecordEngineSubscriber;
                        if(subscriber != null) {
                            subscriber.onVideoRecordEngineInitialSucceed(mVideoRecordConsole, timestamp, finalUseFaceTrack, width, height);
                        }
                    }

                    @Override
                    public void onInitialFailed(int reason) {
                        ToastUtils.showText(R.string.dialog_mv_plugin_unavailable);
                        final RecordEngineSubscriber subscriber = mRecordEngineSubscriber;
                        if(subscriber != null) {
                            // The last argument is true only when the failure reason is the
                            // recorder's face-track init failure.
                            subscriber.onVideoRecordEngineInitialFailed(reason, timestamp, reason == MCCameraRecorder.INITIAL_FAILED_FACE_TRACK);
                        }
                    }

                    @Override
                    public void onUnexpectedStoppedByCameraClosed() {
                        final RecordEngineSubscriber subscriber = mRecordEngineSubscriber;
                        if(subscriber != null) {
                            subscriber.onVideoRecordEngineExpectedStopped(timestamp);
                        }
                    }
                    @Override
                    public void onUnexpectedStoppedBySurfaceTextureDestroyed() {
                    }

                    @Override
                    public void onOpenVideoSourceSucceed() {
                        final RecordEngineSubscriber subscriber = mRecordEngineSubscriber;
                        if(subscriber != null) {
                            subscriber.onVideoRecordEngineOpenVideoSourceSucceed(timestamp, width, height);
                        }
                    }

                    @Override
                    public void onOpenVideoSourceFailed() {
                        final RecordEngineSubscriber subscriber = mRecordEngineSubscriber;
                        if(subscriber != null) {
                            subscriber.onVideoRecordEngineOpenVideoSourceFailed(timestamp);
                        }
                    }
                }).priorFrontCamera(!useBackgroundCamera).size(width, height).hasSplitter(false, 0, 0)
                        .useFaceTrack(finalUseFaceTrack, faceTrackConfigDirectory).build());
            }

            @Override
            protected void onRequestFailed(int i, String s) {
                final RecordEngineSubscriber subscriber = mRecordEngineSubscriber;
                if(subscriber != null) {
                    subscriber.onVideoRecordEngineInitialFailed(i, timestamp, false);
                }
            }

            @Override
            protected Boolean onParseData(JSONObject jsonObject) {
                // The switch is on only when skinCareSwitch is the int 1; a missing key reads as
                // 0. A null body gives null, which the success path treats as off through
                // Boolean.TRUE.equals.
                return jsonObject == null ? null : jsonObject.optInt("skinCareSwitch", 0)  == 1;
            }

        }).interfaceName("/v2/api/feed/config/beauty")
                .httpMethodEnum(HttpMethodEnum.GET)
                .isShowToast(false)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue();
    }

    @Override
    public final void releaseVideoRecordModule() {
        // The console is cleared before the recorder is released, so the start runnable, pause and
        // stop stop reaching it, and any pending video start is dropped.
        mVideoRecordConsole = null;
        final MCCameraRecorder recordManager = mVideoRecorder;
        mVideoRecorder = null;
        if(recordManager != null)
        {
            recordManager.release();
        }
        mVideoRecordStartRunnable = null;
    }

    @Override
    public final void bindVideoView(MCVideoView videoView) {
        // Binding does nothing until the recorder exists, so a view bound too early has to be
        // bound again later.
        final MCCameraRecorder recorder = mVideoRecorder;
        if(recorder != null)
            recorder.bindVideoView(videoView);
    }

    @Override
    public final void unbindVideoView(MCVideoView videoView) {
        final MCCameraRecorder recorder = mVideoRecorder;
        if(recorder != null)
            recorder.unbindVideoView(videoView);
    }

    @Override
    public final void recordStart(Looper speechLooper, OthersMoodRecordEngineInitialSucceedParams initialSucceedParams,
                                  final File videoFile, final int videoWidth, final int videoHeight) {
        // Reset for each take, so a stop does not wait for a video that has not started yet.
        needWaitingVideoRecordStop = false;
        final MoodAudioRecordManager recordManager = mRecordManager;
        if(recordManager != null)
        {
            // Point scores are handled on the given speech looper, or on the main looper when none
            // is given; the score handler is rebuilt on every start.
            final Looper actualLooper = speechLooper == null? Looper.getMainLooper() : speechLooper;
            mScoreMessageSender.initial(new ScoreMessageHandler(this, actualLooper));
            // Only audio starts here; video starts later from onEngineRecordStarted through the
            // runnable below.
            recordManager.recordStart(videoWidth, videoHeight);
        }
        mVideoRecordStartRunnable = () -> {
            final MoodRecordVideoConsole videoRecordConsole = mVideoRecordConsole;
            // Without a video console or output file, the runnable does nothing and
            // needWaitingVideoRecordStop stays false, so the audio stop reports at once.
            if(videoRecordConsole != null && videoFile != null)
            {
                needWaitingVideoRecordStop = true;
                // Bit rate is width times height times the HD multiple, rounded to the nearest
                // int. Example: 720×1280 with multiple 3 gives 2764800.
                final int videoBitRate = (int) (videoWidth * videoHeight * HelperUtils.getHelperAppInstance().getMoodHDVideoBitRateMultiple() + 0.5f);
                videoRecordConsole.record().startRecord(initialSucceedParams.timestamp, videoFile,
                        videoWidth, videoHeight, videoBitRate, 0, new MoodRecordVideoConsole.RecordModule.RecordCallback() {
                            @Override
                            public void onRecordStarted(long timestamp, File outputFile) {
                            }

                            @Override
                            public void onRecordProgressUpdated(long timestamp, long duration) {
                            }

                            @Override
                            public void onRecordStopped(long timestamp, File outputFile) {
                                // If the audio stop already parked its result, it is completed
                                // with the video file, video size and current effect params and
                                // sent. Otherwise, once video has started, the file and effect
                                // params are parked for the audio stop path.
                                final OthersMoodRecordStopParams params = mWaitingRecordStopParams;
                                if(params != null)
                                {
                                    mWaitingRecordStopParams = null;
                                    params.videoOutput = outputFile;
                                    params.width = videoWidth;
                                    params.height = videoHeight;
                                    params.videoEffectParams = videoRecordConsole.effect().provideParams();
                                    mMessageSender.sendMessage(MSG_RECORD_STOPPED, params,
                                            params.reason, 0);
                                }
                                else if(needWaitingVideoRecordStop)
                                {
                                    mWaitingVideoRecordOutput = outputFile;
                                    mWaitingVideoEffectParams = videoRecordConsole.effect().provideParams();
                                }
                            }

                            @Override
                            public void onRecordError(long timestamp, int errorCode, File outputFile) {
                                // A video error asks for a stop with reason 11, using the same
                                // request-stop message as the audio engine.
                                mMessageSender.sendMessage(MSG_RECORD_REQUEST_STOP, (Object) null,
                                        11, 0);
                            }
                        });
            }
        };
    }

    @Override
    public final void recordResume(int skipLine, int skipDuration, int skipRemainDuration) {
        // Only audio is resumed here; onEngineRecordStarted resumes video once the start runnable
        // has been used.
        final MoodAudioRecordManager recordManager = mRecordManager;
        if(recordManager != null)
        {
            recordManager.recordResume(skipLine, skipDuration, skipRemainDuration);
        }
    }

    @Override
    public final void recordPause() {
        // Audio and video are paused together, each only if its module exists.
        final MoodAudioRecordManager recordManager = mRecordManager;
        if(recordManager != null)
        {
            recordManager.recordPause();
        }
        final MoodRecordVideoConsole videoConsole = mVideoRecordConsole;
        if(videoConsole != null)
        {
            videoConsole.record().pauseRecord();
        }
    }

    @Override
    public final void recordStop(int reason, boolean normal) {
        // The start runnable is dropped so a video not yet started never begins. The video stop
        // then meets the audio stop through the waiting fields.
        final MoodAudioRecordManager recordManager = mRecordManager;
        if(recordManager != null)
        {
            recordManager.recordStop(reason, normal);
        }
        mVideoRecordStartRunnable = null;
        final MoodRecordVideoConsole videoConsole = mVideoRecordConsole;
        if(videoConsole != null)
        {
            videoConsole.record().stopRecord();
        }
    }

    @Override
    public void checkMvRes(FragmentActivity fragmentActivity, File mvDirectory,
                           MvConfigCheckCallback callback, MoodMvDownManager.OnDownloadCallBack onDownloadCallBack) {
        // A download already in progress is retried, and the callback gets start progress 0.05
        // without any server check.
        if(MoodMvDownManager.getIns().checkIsDowning()){
            callback.onCheckStart(0.05f);
            MoodMvDownManager.getIns().retryDown(mvDirectory, onDownloadCallBack);
            return;
        }

        final String md5 = HelperUtils.getHelperAppInstance()
                .getMvConfigFileMd5();
        // The local file is named by the configured MD5 inside the MV directory; an empty MD5 or a
        // missing file counts as no local file.
        File localMvFile = TextUtils.isEmpty(md5) ? null : new File(mvDirectory, md5);
        if(localMvFile != null && !SDCardUtils.isFileExist(localMvFile))
            localMvFile = null;
        if(localMvFile != null) {
            // 300 × 1024 × 1024 is 314572800 bytes. With a local file, less free space gives the
            // disk-full hint and stops; enough space reports start progress 0.01. Without one, the
            // check starts with no start callback.
            if(SDCardUtils.getAvailableInternalMemorySize() < 300 * 1024 * 1024) {
                callback.onDiskSizeFullHint();
                return;
            }
            callback.onCheckStart(0.01f);
        }
        getMvFileUrl(fragmentActivity, mvDirectory, localMvFile, callback, onDownloadCallBack);
    }

    private void getMvFileUrl(Context context, File mvDirectory, File localMvFile,
                              MvConfigCheckCallback callback, MoodMvDownManager.OnDownloadCallBack onDownloadCallBack) {
        // onParseData runs before onRequestSuccess, so the entity arrives with its local file
        // already set or the directory already deleted. A loading indicator shows only when a
        // local file exists.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MvConfigResDataEntity>() {
            @Override
            protected void onRequestSuccess(final MvConfigResDataEntity entity) {
                // A verified local file finishes the check. Otherwise the server file is
                // downloaded when at least 300 MiB is free, else the disk-full hint is shown.
                if(entity.getLocalFile() != null) {
                    callback.onCheckSucceed(entity);
                } else {
                    final File mvDirectoryCache = mvDirectory;
                    if(SDCardUtils.getAvailableInternalMemorySize() >= 300 * 1024 * 1024)
                    {
                        callback.onCheckStart(0.05f);
                        MoodMvDownManager.getIns()
                                .downloadMvConfigFile(entity.getUrl(), entity.getMd5(), mvDirectoryCache, onDownloadCallBack);
                    }
                    else
                    {
                        callback.onDiskSizeFullHint();
                    }
                }
            }

            @Override
            protected void onRequestFailed(int i, String s) {
                callback.onCheckFailed();
            }

            @Override
            protected MvConfigResDataEntity onParseData(JSONObject jsonObject) {
                final MvConfigResDataEntity entity = new MvConfigResDataEntity(jsonObject);
                final File localFile = localMvFile;
                // The directory is deleted when the server entity is incomplete or no local file
                // exists. A local file is adopted only when its MD5 equals the server's, and a
                // mismatch deletes the directory too.
                if(!entity.assertSelfNonNull() || localFile == null)
                {
                    SDCardUtils.deleteDirectory(mvDirectory);
                }
                else
                {
                    if(TextUtils.equals(new HashUtils().md5File(localFile), entity.getMd5()))
                    {
                        entity.setLocalFile(localFile);
                    }
                    else
                    {
                        SDCardUtils.deleteDirectory(mvDirectory);
                    }
                }
                return entity;
            }

        }).interfaceName("/v2/api/user/performance/face")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(localMvFile == null ? HttpRequestLoadingEnum.HTTP_LOADING_NONE : HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue();
    }



    /**
     * Ties one subscriber to the model by identity and holds the model weakly, so the subscription
     * does not keep the model alive.
     */
    private static class AbsOtherMoodRecordModelRecordEngineSubscription implements Subscription
    {

        private final AbsOthersMoodRecordContract.IModel.RecordEngineSubscriber subscriber;
        private final WeakReference<AbsOthersMoodRecordModel> mModelReference;

        private AbsOtherMoodRecordModelRecordEngineSubscription(AbsOthersMoodRecordModel model,
                                                                AbsOthersMoodRecordContract.IModel.RecordEngineSubscriber subscriber)
        {
            this.subscriber = subscriber;
            mModelReference = new WeakReference<>(model);
        }

        @Override
        public boolean isUnsubscribed() {
            // Counts as unsubscribed once the model is collected or another subscriber has
            // replaced this one.
            final AbsOthersMoodRecordModel model = mModelReference.get();
            return model == null || model.mRecordEngineSubscriber != subscriber;
        }

        @Override
        public void unsubscribe() {
            final AbsOthersMoodRecordModel model = mModelReference.get();
            // Clears the field only if this subscriber is still current, so an old subscription
            // cannot remove a newer one. Dropping the reference makes later calls report
            // unsubscribed.
            if(model != null && model.mRecordEngineSubscriber == subscriber)
                model.mRecordEngineSubscriber = null;
            mModelReference.clear();
        }
    }


    /**
     * Runs on the main looper and holds the model weakly, so queued messages do not keep it alive.
     * The subscriber is read when each message is delivered, not when it was sent.
     */
    private static class AbsOtherMoodRecordModelHandler extends Handler
    {

        private final WeakReference<AbsOthersMoodRecordModel> mModelReference;

        private AbsOtherMoodRecordModelHandler(AbsOthersMoodRecordModel model)
        {
            super(Looper.getMainLooper());
            mModelReference = new WeakReference<>(model);
        }

        @Override
        public void handleMessage(Message msg) {
            final AbsOthersMoodRecordModel model = mModelReference.get();
            if(model == null)
                return;
            final RecordEngineSubscriber subscriber = model.mRecordEngineSubscriber;
            if(subscriber == null)
                return;
            switch (msg.what) {
                // Messages that carry an object check its type first; a mismatched object drops
                // the message without a call.
                case MSG_RECORD_ENGINE_INITIAL_SUCCEED:
                    if(msg.obj instanceof OthersMoodRecordEngineInitialSucceedParams)
                        subscriber.onRecordEngineInitSucceed((OthersMoodRecordEngineInitialSucceedParams) msg.obj);
                    break;
                case MSG_RECORD_ENGINE_INITIAL_FAILED:
                    if(msg.obj instanceof Long)
                        subscriber.onRecordEngineInitFailed((Long) msg.obj);
                    break;
                case MSG_RECORD_ENGINE_RELEASED:
                    if(msg.obj instanceof Long)
                        subscriber.onRecordEngineReleased((Long) msg.obj);
                    break;
                case MSG_RECORD_STARTED:
                    if(msg.obj instanceof OthersMoodRecordStartParams)
                        subscriber.onRecordStarted((OthersMoodRecordStartParams) msg.obj);
                    break;
                case MSG_RECORD_RESUMED:
                    subscriber.onRecordResumed(msg.arg1, msg.arg2);
                    break;
                case MSG_RECORD_PAUSED:
                    subscriber.onRecordPaused(msg.arg1);
                    break;
                case MSG_RECORD_STOPPED:
                    if(msg.obj instanceof OthersMoodRecordStopParams)
                        subscriber.onRecordStopped((OthersMoodRecordStopParams) msg.obj, msg.arg1);
                    break;
                case MSG_RECORD_REQUEST_STOP:
                    subscriber.onRecordRequestStop(msg.arg1);
                    break;
                case MSG_RECORD_ACCOMPANY_PROGRESS_UPDATED:
                    subscriber.onRecordAccompanyProgressUpdated(msg.arg1);
                    break;
                case MSG_RECORD_PROGRESS_UPDATED:
                    subscriber.onRecordProgressUpdated(msg.arg1, false);
                    break;
                case MSG_LINE_SCORE:
                    // The rating is cast without a check; a total below the good threshold arrives
                    // as null.
                    subscriber.onRecordLineScore((MoodConfig.RecordLineScore) msg.obj, msg.arg1, msg.arg2);
                    break;
                case MSG_SKILL_COUNT:
                    if(msg.obj instanceof MoodConfig.RecordSingSkill)
                        subscriber.onRecordSkillCount((MoodConfig.RecordSingSkill) msg.obj, msg.arg1);
                    break;
                case MSG_SKILL_SCORE:
                    subscriber.onRecordSkillScore(msg.arg1, msg.arg2);
                    break;
                case MSG_SINGED_LINE_COUNT_CHANGED:
                    // obj is the take timestamp sent along with the source and destination counts.
                    subscriber.onRecordLineCountUpdated((Long)msg.obj, msg.arg1, msg.arg2);
                    break;
                case MSG_RECORD_SINGED_LYRIC_LINE:
                    // obj is the VAD line index, boxed when it was sent.
                    subscriber.onRecordSingedLyricLine((Integer)msg.obj);
                    break;
                case MSG_RECORD_IDENTIFICATION_VOICE:
                    // arg2 turns back into the source flag: 1 for source, 0 otherwise.
                    subscriber.onRecordIdentificationVoice(msg.arg1, msg.arg2 > 0);
                    break;
                default:
                    LogUtil.e(AbsOthersMoodRecordModel.class.getSimpleName(),
                            "AbsOtherMoodRecordModelHandler received known message.");
                    break;
            }
        }
    }


    /**
     * Runs on the looper chosen in recordStart and holds the model weakly, like the main handler.
     */
    private static class ScoreMessageHandler extends Handler
    {
        private final WeakReference<AbsOthersMoodRecordModel> mModelReference;

        private ScoreMessageHandler(AbsOthersMoodRecordModel model, Looper looper)
        {
            super(looper);
            mModelReference = new WeakReference<>(model);
        }

        @Override
        public void handleMessage(Message msg) {
            final AbsOthersMoodRecordModel model = mModelReference.get();
            if(model == null)
                return;
            final RecordEngineSubscriber subscriber = model.mRecordEngineSubscriber;
            if(subscriber == null)
                return;
            switch (msg.what)
            {
                case MSG_POINT_SCORE:
                    if(msg.obj instanceof Object[])
                    {
                        final Object[] args = (Object[]) msg.obj;
                        // Checks the array's length and element types before calling. The
                        // subscriber gets unboxed values, not the array, so the array goes back to
                        // the pool even when the check fails.
                        if(args.length == 4 && args[0] instanceof Float && args[1] instanceof Float
                                && args[2] instanceof Float && args[3] instanceof Integer
                                )
                            subscriber.onRecordPointScore((float) args[0], (float) args[1],
                                    (float) args[2], (int) args[3], true);
                        model.mObjectArrayPool.recycle(args);
                    }
                    break;
                default:
                    LogUtil.e(AbsOthersMoodRecordModel.class.getSimpleName(),
                            "ScoreMessageHandler received known message.");
                    break;
            }
        }
    }

}
