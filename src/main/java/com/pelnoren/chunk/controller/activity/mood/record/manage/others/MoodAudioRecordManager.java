/*
 * Drives an AudioRecorder engine for one recording session and forwards its events to an
 * IAudioRecordListener. init creates the recorder and wires its callbacks. It then loads and
 * filters MIDI notes and builds per-word lyric timings on a background task, and hands them to the
 * recorder on the UI thread, where the audio console is created. Readiness is tracked by three
 * pairs of in-progress/finished flags, and checkInitialResult reports success or failure only once
 * none is still in progress. The start, pause, resume and stop methods do nothing while no
 * recorder exists, that is before init or after destroy.
 */
package com.pelnoren.chunk.controller.activity.mood.record.manage.others;

import android.content.Context;

import com.pelnoren.audioengine.AudioEngine;
import com.pelnoren.audioengine.AudioRecorder;
import com.pelnoren.audioengine.model.KscTime;
import com.pelnoren.audioengine.model.MidiNote;
import com.pelnoren.audioengine.model.ScoreResult;
import com.pelnoren.audioengine.model.SkillConfig;
import com.pelnoren.audioengine.model.SkillResult;
import com.pelnoren.audioengine.model.SkillType;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.lyric.info.NewLrcSentence;
import com.pelnoren.chunk.app.lyric.info.NewLrcWord;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.controller.activity.mood.MoodRecordHighPitchConfig;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.controller.activity.mood.record.tool.SpeechRecognizerParser;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusCharacterModule;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public final class MoodAudioRecordManager {
    private final String TAG = MoodAudioRecordManager.class.getSimpleName();

    private AudioRecorder mAudioRecorder;
    private MoodRecordAudioConsoleAudioRecorderImpl mAudioConsole;
    private SpeechRecognizerParser mSpeechRecognizerParser;
    private SpeechRecognizerParser.SpeechRecognizerParserCallback mSpeechRecognizerParserCallback;
    private final IAudioRecordListener mIAudioRecordListener;
    private int mPreVolumeEndMilliSecond;
    private int mRecordEndMilliSecond;
    /**
     * Copied into mRecordEndMilliSecond when recording stops; recordStart resets both to 0.
     */
    private int mRecordProgressMilliSecond = 0;

    private boolean isRecording;//是否已经开始了录制
    /**
     * Each part of init has a pair of flags: "initialing" while its setup runs and "initialed"
     * once it has finished; checkInitialResult waits until all three "initialing" flags are false.
     */
    private boolean isAudioEngineInitialing;
    private boolean isAudioEngineInitialed;
    private boolean isSpeechRecognizerInitialing;
    private boolean isSpeechRecognizerInitialed;
    private boolean isParserInitialing;
    private boolean isParserInitialed;

    /**
     * Held while init tests and sets the flags, while the no-recognition branch marks its two
     * parts finished, and while destroy clears them, so two concurrent init calls cannot both
     * begin setup.
     */
    private final ReentrantLock mInitialStatusLock = new ReentrantLock();

    public MoodAudioRecordManager(IAudioRecordListener iAudioRecordListener) {
        mIAudioRecordListener = iAudioRecordListener;
    }

    /**
     * 开始录音
     */
    public void recordStart(int accompanyTime, int recordTime) {
        // Repeated starts are ignored until recordStop or destroy clears isRecording.
        if (isRecording) return;

        // Without a recorder nothing happens and the listener is not told.
        if (mAudioRecorder != null){
            mPreVolumeEndMilliSecond = 0;
            mRecordEndMilliSecond = 0;
            mRecordProgressMilliSecond = 0;
            mAudioRecorder.start();
            isRecording = true;
            mIAudioRecordListener.onAudioRecordStart(accompanyTime, recordTime);
        }
    }

    public void recordResume(int accompanyTime, int recordTime, int audioRecordingTime) {
        if (mAudioRecorder != null){
            // A value of -1 means no seek. With accompanyTime -1 the engine resumes where it
            // paused. With only recordTime -1 the accompaniment alone is sought back. With both
            // set, e.g. (30000, 12000), seekRecordToTime(30000, 12000) moves both.
            if (accompanyTime !=-1){
                if (recordTime!=-1){
                    mAudioRecorder.seekRecordToTime(accompanyTime, recordTime);
                }else {
                    mAudioRecorder.seekAccoBackToTime(accompanyTime);
                }
            }
            // The listener gets the current pitch score and the vibrato and high-pitch values
            // before the engine resumes.
            SkillResult skillResult = mAudioRecorder.getSkillResult();
            float pitchAbsoluteScore = mAudioRecorder.getPitchAbsoluteScore();
            mIAudioRecordListener.onAudioRecordResumed(audioRecordingTime, recordTime, pitchAbsoluteScore, skillResult.vibrato, skillResult.highPitch);
            mAudioRecorder.resume();
        }
    }

    public void recordPause(){
        if (mAudioRecorder != null){
            mAudioRecorder.pause();
            // The listener receives the accompaniment position taken right after pausing.
            mIAudioRecordListener.onAudioRecordPaused(mAudioRecorder.getAccoCurrentTime());
        }
    }

    public void recordStop(int stopResultCode, boolean mStopRequestFromUser) {
        if (mAudioRecorder != null){
            ScoreResult scoreResult = mAudioRecorder.getScoreResult();
            // Score and delay are read before stop() is called; the delay is negated, so an engine
            // guess of 120 reaches the listener as -120 in realDelayMilliseconds.
            int guessDelayTime = -mAudioRecorder.getGuessDelayTime();
            mAudioRecorder.stop();
            mRecordEndMilliSecond = mRecordProgressMilliSecond;
            // A null score result is reported as 0 for all three scores.
            mIAudioRecordListener.onAudioRecordStop(mAudioConsole, stopResultCode, mStopRequestFromUser
                    , scoreResult == null ? 0 : scoreResult.pitchScore
                    , scoreResult == null ? 0 : scoreResult.stableScore
                    , scoreResult == null ? 0 : scoreResult.beatScore
                    , guessDelayTime);
            // Cleared only after the listener returns, so a recordStart made from inside
            // onAudioRecordStop is still ignored.
            isRecording = false;
        }
    }

    public void init(Context context, boolean isManRole, MoodRecordHighPitchConfig highPitchConfig
            , File vocalFile, File accompanyFile, File midiFile
            , List<NewLrcSentence> lyricSentences, String engineLibPath
            , int recordStartTimeMillis, int recordEndTimeMillis, int accompanySkipTimeMillis
            , int voiceStartTimeMillis, int durationMillis
            , boolean useSpeechRecognition, boolean isFromVocalDirectly, ChorusCharacterModule characterModule) {

        mInitialStatusLock.lock();
        try {
            // Setup runs only when no part is in progress and not all three parts have finished. A
            // second init after a failed engine setup (finished false, in progress false) runs
            // again, while one made during a pending init returns.
            boolean isInitial = !(isParserInitialing || isSpeechRecognizerInitialing || isAudioEngineInitialing);
            isInitial = isInitial && !(isParserInitialed && isSpeechRecognizerInitialed && isAudioEngineInitialed);
            if (!isInitial) return;//不进行初始化

            // All three parts are marked in progress inside the lock, so a concurrent init sees
            // them and returns.
            isAudioEngineInitialing = true;
            isSpeechRecognizerInitialing = true;
            isParserInitialing = true;
        } finally {
            mInitialStatusLock.unlock();
        }

        // The VAD threshold is set statically before the recorder is constructed.
        AudioRecorder.setVadThreshold(HelperUtils.getHelperAppInstance().getVadThreshold());
        final AudioRecorder audioRecorder = new AudioRecorder(context);
        // Assigned before the asynchronous work starts; the final UI task compares this local
        // against the field to detect that destroy or another init has replaced it.
        mAudioRecorder = audioRecorder;
        audioRecorder.setListener(new AudioRecorder.AudioRecorderListener() {
            @Override
            public void onAudioVadLine(int start, boolean isMan) {
                mIAudioRecordListener.onAudioVadLine(start, isMan);
            }

            @Override
            public void onAudioVadPoint(int time, boolean isVad) {
                mIAudioRecordListener.onAudioVadPoint(time, isVad);
            }

            @Override
            public void onAudioPointScore(float pitch, float stable, float beat, int time) {
                mIAudioRecordListener.onAudioPointScore(pitch, stable, beat, time);
            }

            @Override
            public void onAudioLineScore(float score, int lineNo, boolean isLast) {
                mIAudioRecordListener.onAudioLineScore(score, lineNo, isLast);
            }

            @Override
            public void onAudioSkill(SkillType skillType, float extra, int time, int lineNo) {
                // Skill types with no matching RecordSingSkill, or a null type, are dropped
                // silently.
                MoodConfig.RecordSingSkill singSkill = skillType == null ? null : MoodConfig.RecordSingSkill.lookForEngineId(skillType.value);
                if (singSkill != null){
                    mIAudioRecordListener.onAudioSkillScore(singSkill, extra, time, lineNo);
                }
            }

            @Override
            public void onRecordTimeChanged(int recordTime) {
            }
            @Override
            public void onRecordStart() {
                mIAudioRecordListener.onEngineRecordStarted();
            }

            @Override
            public void onRecordComplete() {
                // Both the end of recording and the end of accompaniment playback ask the listener
                // to stop with result code 2.
                mIAudioRecordListener.onAudioRecordRequestStop(2);
            }

            @Override
            public void onAccoTimeChanged(int recordTime) {
                mIAudioRecordListener.onAudioRecordAccompanyTimeChanged(recordTime);
                // Without speech recognition, recording progress comes from accompaniment time
                // minus voiceStart and accompanySkip. With skip 2000 and voiceStart 5000,
                // accompaniment time 9500 reports 2500, and nothing is reported before 7000.
                if(!useSpeechRecognition){// 不识别原唱
                    if (recordTime >= voiceStartTimeMillis + accompanySkipTimeMillis) {
                        mIAudioRecordListener.onAudioRecording(recordTime - accompanySkipTimeMillis - voiceStartTimeMillis);
                    }
                }
            }

            @Override
            public void onAccoPlayEnd() {
                mIAudioRecordListener.onAudioRecordRequestStop(2);
            }
        });

        // An existing take in the vocal file is deleted first, and all engine setup below runs only
        // if its parent directory exists or can be created; otherwise the engine part is marked as
        // no longer in progress without finishing, so init reports failure.
        if (vocalFile.exists()) vocalFile.delete();
        final File parentDir = vocalFile.getParentFile();
        if (parentDir != null && (parentDir.exists() || parentDir.mkdirs())) {
            // The high-pitch note is picked by role and set on the AudioEngine singleton before
            // the recorder is initialized.
            if (highPitchConfig != null){
                SkillConfig skillConfig = new SkillConfig();
                skillConfig.highPitchScore = highPitchConfig.score;
                skillConfig.highPitchNote = isManRole ? highPitchConfig.man : highPitchConfig.woman;
                AudioEngine.instance().setSkillConfig(skillConfig);
            }

            // Without an existing accompaniment file an empty path is passed.
            String accompanyFilePath = "";
            if (accompanyFile != null && accompanyFile.exists()) {
                accompanyFilePath = accompanyFile.getAbsolutePath();
            }
            String voiceFilePath = vocalFile.getAbsolutePath();
            // A null engine library path is passed as an empty string.
            mAudioRecorder.init(accompanyFilePath, engineLibPath == null ? "" : engineLibPath, voiceFilePath);
            // The start time is shifted by the accompaniment skip, e.g. recordStart 10000 with
            // skip 2000 passes 12000; the third argument is skip plus voiceStart.
            mAudioRecorder.setControlTime(recordStartTimeMillis + accompanySkipTimeMillis, recordEndTimeMillis, accompanySkipTimeMillis + voiceStartTimeMillis, durationMillis);
            // VAD inside lyric lines is enabled only when isFromVocalDirectly is true.
            mAudioRecorder.setEnableVadInLrcLine(isFromVocalDirectly);

            // MIDI loading and lyric conversion run on a background task, and the results are
            // applied to the recorder by a nested UI task.
            new Task(-1, new ITaskHandler() {
                @Override
                public void handler(Task task, int resultCode, Object[] params) {
                    MidiNote[] midiNotes = null;
                    if (lyricSentences!= null && lyricSentences.size() > 0) {
                        NewLrcSentence head = lyricSentences.get(0);
                        NewLrcSentence tail = lyricSentences.get(lyricSentences.size() - 1);
                        if (head != null && tail != null && midiFile != null && midiFile.exists()) {
                            midiNotes = AudioEngine.instance().loadMidi(midiFile.getAbsolutePath());
                            if (midiNotes != null) {
                                // Lyric times in milliseconds are divided by 1000 to match
                                // note.startTime. A head at 15000 and a tail ending at 200000 keep
                                // only notes starting within 15.0 to 200.0 inclusive.
                                float startTime = head.getStartTime() / 1000.0f;
                                float endTime = tail.getEndTime() / 1000.0f;

                                List<MidiNote> requiredNotes = new ArrayList<MidiNote>();
                                for (MidiNote note : midiNotes) {
                                    if (note == null) continue;
                                    if (note.startTime < startTime || note.startTime > endTime) continue;
                                    requiredNotes.add(note);
                                }
                                // If no note falls in the range, the full loaded array is kept
                                // rather than an empty one.
                                if (requiredNotes.size() > 0) {
                                    midiNotes = new MidiNote[requiredNotes.size()];
                                    requiredNotes.toArray(midiNotes);
                                }
                            }
                        }
                    }
                    final MidiNote[] notes = midiNotes;

                    KscTime[] kscTimes = null;
                    if (lyricSentences != null && lyricSentences.size() > 0
                            && lyricSentences.get(0) != null && lyricSentences.get(lyricSentences.size() - 1) != null) {
                        List<KscTime> times = new ArrayList<>();
                        // Each non-null word yields one KscTime whose line is the sentence index
                        // i, which counts null sentences too.
                        for (int i = 0, size = lyricSentences.size(); i < size; i++) {
                            NewLrcSentence sentence = lyricSentences.get(i);
                            if (sentence != null) {
                                List<NewLrcWord> lrcWords = sentence.getLrcWords();
                                for (int j = 0; j < lrcWords.size(); j++) {
                                    NewLrcWord word = lrcWords.get(j);
                                    if (word == null) continue;
                                    KscTime time = new KscTime();
                                    time.line = i;
                                    time.start = word.getStartTime();
                                    time.end = word.getEndTime();
                                    // Owner is 1 when there is no character module or when
                                    // isSourceSinging(i, false) holds for the sentence, else 0.
                                    if (characterModule == null || characterModule.isSourceSinging(i, false)) {
                                        time.owner = 1;
                                    } else {
                                        time.owner = 0;
                                    }
                                    times.add(time);
                                }
                            }
                        }
                        kscTimes = new KscTime[times.size()];
                        times.toArray(kscTimes);
                    }
                    final KscTime[] kscs = kscTimes;

                    new Task(-1, new ITaskHandler() {
                        @Override
                        public void handler(Task task, int resultCode, Object[] params) {
                            // Results are applied only if the recorder is still the one this init
                            // created; otherwise no flag is changed and no result is reported.
                            if (audioRecorder == mAudioRecorder) {
                                if (notes != null) mAudioRecorder.setMidi(notes);
                                if (kscs != null) mAudioRecorder.setLrc(kscs);
                                // The console is created even when no MIDI notes were loaded.
                                mAudioConsole = new MoodRecordAudioConsoleAudioRecorderImpl(mAudioRecorder, notes);
                                isAudioEngineInitialing = false;
                                isAudioEngineInitialed = true;
                                // Reports a result only if the recognizer and parser parts are no
                                // longer in progress.
                                MoodAudioRecordManager.this.checkInitialResult();
                            }
                        }
                    }).postToUI();
                }
            }).postToBackground();
        } else {
            isAudioEngineInitialing = false;
        }

        // Without speech recognition the recognizer and parser parts are marked finished at once.
        if (!useSpeechRecognition){
            mInitialStatusLock.lock();
            try {
                //不识别原唱
                isSpeechRecognizerInitialing = false;
                isSpeechRecognizerInitialed = true;

                isParserInitialing = false;
                isParserInitialed = true;

                // If the engine task is still pending this returns early and the UI task reports
                // later; if the vocal directory could not be made, failure is reported here.
                checkInitialResult();
            } finally {
                mInitialStatusLock.unlock();
            }
        }
    }

    public void destroy(){
        mInitialStatusLock.lock();
        try {
            // All flags are cleared under the lock so that a later init runs the full setup again.
            isAudioEngineInitialed = false;
            isAudioEngineInitialing = false;
            isSpeechRecognizerInitialed = false;
            isSpeechRecognizerInitialing = false;
            isParserInitialed = false;
            isParserInitialing = false;
            isRecording = false;
        } finally {
            mInitialStatusLock.unlock();
        }

        AudioRecorder audioRecorder = mAudioRecorder;
        // The field is nulled before release, so a pending UI task fails its identity check and
        // the record methods skip their work.
        mAudioRecorder = null;
        if (audioRecorder != null){
            audioRecorder.release();
        }

        MoodRecordAudioConsoleAudioRecorderImpl audioConsole = mAudioConsole;
        mAudioConsole = null;
        if (audioConsole != null){
            audioConsole.release();
        }

        SpeechRecognizerParser parser = mSpeechRecognizerParser;
        mSpeechRecognizerParser = null;
        if (parser != null){
            parser.release();
        }

        // The listener is told even when nothing had been initialized.
        mIAudioRecordListener.onRecordEngineReleased();
    }

    private void checkInitialResult(){
        if (isParserInitialing || isSpeechRecognizerInitialing || isAudioEngineInitialing) return;
        // Fails when the console is missing or any part did not finish, for example after the
        // vocal directory could not be created.
        if (mAudioConsole == null || !isParserInitialed || !isSpeechRecognizerInitialed || !isAudioEngineInitialed){
            mIAudioRecordListener.onRecordEngineInitFailed();
        }else {
            mIAudioRecordListener.onRecordEngineInitSucceed(mAudioConsole);
        }
    }

    /**
     * Receives every engine and session event. Most engine callbacks are passed through unchanged,
     * while stop results carry the negated delay guess and skill events carry a mapped
     * RecordSingSkill.
     */
    public interface IAudioRecordListener{
        void onRecordEngineInitSucceed(MoodRecordAudioConsole moodRecordAudioConsole);
        void onRecordEngineInitFailed();
        void onEngineRecordStarted();

        void onReceivedSpeechRecognitionResult(SpeechRecognizerParser.RecognitionSentence recognitionSentence);
        void onAudioRecordStart(int accompanyStartTime, int recordStartTime);
        void onAudioRecordAccompanyTimeChanged(int accoTime);
        void onAudioRecording(int volumeStartTimeMs);
        void onAudioRecordRequestStop(int stopResultCode);
        void onAudioRecordPaused(int accoCurrentTime);
        void onAudioRecordResumed(int audioRecordingTime, int recordTime, float pitchScore, int vibrato, int highPitch);
        void onAudioRecordStop(MoodRecordAudioConsole moodRecordAudioConsole, int stopResultCode, boolean fromUser, float pitchScore, float stableScore, float beatScore, int realDelayMilliseconds);
        void onRecordEngineReleased();


        void onAudioLineScore(float score, int lineNo, boolean isLast);
        void onAudioPointScore(float pitchScore, float stableScore, float beatScore, int time);
        void onAudioVadLine(int time, boolean isVad);
        void onAudioVadPoint(int time, boolean isVad);
        void onAudioSkillScore(MoodConfig.RecordSingSkill singSkill, float score, int time, int lineNo);
    }
}
