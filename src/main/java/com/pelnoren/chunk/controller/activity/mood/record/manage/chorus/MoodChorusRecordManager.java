/*
 * Drives a ChorusRecorder from the audio engine for one chorus take and relays its events to a
 * single IAudioRecordListener. init() creates the recorder, wires its callbacks, prepares output
 * files and engine settings, then builds MIDI notes and per-word lyric timing on a background
 * task. It hands these to the recorder on a UI task, which ends with onRecordEngineInitSucceed and
 * a new audio console. recordStart, recordPause, recordResume and recordStop act on the recorder
 * in mAudioRecorder and do nothing while it is null. destroy() clears and releases the recorder
 * and the console, which also makes a pending UI task from init give up.
 */
package com.pelnoren.chunk.controller.activity.mood.record.manage.chorus;

import android.content.Context;

import com.pelnoren.audioengine.AudioEngine;
import com.pelnoren.audioengine.ChorusRecorder;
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
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.controller.activity.mood.MoodRecordHighPitchConfig;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusCharacterModule;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class MoodChorusRecordManager {

    /**
     * Receives every relayed event and is used without null checks, so the constructor argument
     * must be non-null.
     */
    private final IAudioRecordListener mIAudioRecordListener;
    private ChorusRecorder mAudioRecorder;
    /**
     * Built on the UI task at the end of a successful init and passed to onAudioRecordStop; it is
     * null before that and after destroy.
     */
    private MoodRecordChorusAudioConsoleAudioRecorderImpl mAudioConsole;
    /**
     * Set by recordStart and cleared by recordStop, so a second recordStart before a stop is
     * ignored; pause and resume leave it unchanged.
     */
    private boolean isRecording;


    /**
     * Some events are forwarded from the ChorusRecorder listener set in init, and the rest are
     * fired by this class's own start, pause, resume, stop, init and destroy methods.
     */
    public interface IAudioRecordListener
    {
        void onAudioVadLine(int vadline, boolean isVad);

        void onAudioLineScore( float lineScore,  int line,  boolean isVad);

        void onAudioPointScore( float pitchScore,  float stableScore,  float beatScore,  int line);

        void onAudioSkillScore( MoodConfig.RecordSingSkill skill,  float skillScore, int conNum, int link);

        void onAudioRecordStart(int accoTime, int voiceTime);

        void onAudioRecordPaused( int accoBackTime);

        void onAudioRecordStop(MoodRecordAudioConsole audioConsole,  int accoTime,boolean isForceStop, float pitchScore, float stableScore, float beatScore, int guessDelayTime);

        void onAudioRecordAccompanyTimeChanged(int accoTime);

        /**
         * recordResume passes its seekTime first, then backTime, the engine's pitch absolute
         * score, and the skill result's vibrato and highPitch as the last two arguments.
         */
        void onAudioRecordResumed(int accoBackTime, int backTime, float pitchAbsoluteScore, int gevtScore, int hpSkill);

        void onAudioRecording(int time);

        void onEngineRecordStarted();

        /**
         * init fires this with reason 2 when the engine reports that recording is complete.
         */
        void onAudioRecordRequestStop(int reason);

        void onRecordEngineInitSucceed(MoodRecordAudioConsole audioConsole);

        void onRecordEngineInitFailed();

        void onRecordEngineReleased();
    };

    public MoodChorusRecordManager(IAudioRecordListener iAudioRecordListener) {
        mIAudioRecordListener = iAudioRecordListener;
    }

    public void recordStart(int accoTime, int voiceTime) {
        if(isRecording){
            return;
        }
        if (mAudioRecorder == null) {
            return;
        }
        mAudioRecorder.start();
        isRecording = true;
        mIAudioRecordListener.onAudioRecordStart(accoTime, voiceTime);
    }

    /**
     * A value of -1 means no seek. If accoBackTime is -1, nothing is seeked. If only backTime is
     * -1, only the accompaniment is seeked. The listener hears of the resume, with seekTime,
     * before the engine resumes.
     */
    public void recordResume(int accoBackTime, int backTime, int seekTime) {
        if (mAudioRecorder == null) {
            return;
        }
        if (accoBackTime != -1) {
            if (backTime != -1) {
                mAudioRecorder.seekRecordToTime(accoBackTime, backTime);
            } else {
                mAudioRecorder.seekAcooBackToTime(accoBackTime);
            }
        }
        SkillResult skillResult = mAudioRecorder.getSkillResult();
        float absoluteScore = mAudioRecorder.getPitchAbsoluteScore();
        mIAudioRecordListener.onAudioRecordResumed(seekTime, backTime, absoluteScore, skillResult.vibrato, skillResult.highPitch);
        mAudioRecorder.resume();
    }

    public void recordPause() {
        if (mAudioRecorder == null) {
            return;
        }
        mAudioRecorder.pause();
        // The reported accompaniment time is read after pause() returns.
        mIAudioRecordListener.onAudioRecordPaused(mAudioRecorder.getAccoCurrentTime());

    }

    /**
     * With no recorder this does nothing: no callback fires and isRecording is left as it was.
     */
    public void recordStop(int accoTime, boolean isForceStop) {
        ScoreResult result = null;
        int guessDelayTime = 0;
        if (mAudioRecorder != null) {
            result = mAudioRecorder.getScoreResult();
            // The engine's guessed delay is passed on negated, so 120 becomes -120; a null score
            // result reports all three scores as 0.
            guessDelayTime = - mAudioRecorder.getGuessDelayTime();
            mAudioRecorder.stop();
            mIAudioRecordListener.onAudioRecordStop(mAudioConsole, accoTime, isForceStop,  result == null ? 0 : result.pitchScore, result == null ? 0 : result.stableScore, result == null ? 0 : result.beatScore, guessDelayTime);
            isRecording = false;
        }
    }

    /**
     * Failure is reported only when an output directory is missing and cannot be created, while
     * success arrives later from a UI task. Calling init again replaces mAudioRecorder, and the
     * earlier run's UI task then returns without touching the new recorder.
     */
    public void init(Context context, boolean isMale, MoodRecordHighPitchConfig highPitchConfig, File recordFile,
                     File voiceFile, File acooFile, String mName, String singer, File midi, List<NewLrcSentence> newLrcSentences,
                     int segmentStartTime, int segmentEndTime, int skipOffset, int originalSingAdTime, int controlTime, boolean isMono,
                     int selfRecordCharacter, ChorusCharacterModule characterModule, boolean disableVadController) {

        mAudioRecorder = new ChorusRecorder(context);
        mAudioRecorder.setListener(new ChorusRecorder.ChorusRecorderListener() {
            @Override
            public void onAudioVadLine(int line, boolean isVad) {
                mIAudioRecordListener.onAudioVadLine(line, isVad);
            }

            @Override
            public void onAudioVadPoint(int point, boolean isVad) {
            }

            @Override
            public void onAudioLineScore(float lineScore, int line, boolean isVad) {
                mIAudioRecordListener.onAudioLineScore(lineScore, line, isVad);
            }

            @Override
            public void onAudioPointScore(float pitchScore,
                                          float stableScore, float beatScore, int line) {
                mIAudioRecordListener.onAudioPointScore(pitchScore, stableScore, beatScore, line);
            }

            @Override
            public void onAudioSkill(SkillType skillType, float skillScore,
                                     int conNum, int link) {
                // Engine skill types are matched by their numeric value; a null type, or one with
                // no matching RecordSingSkill, is dropped.
                MoodConfig.RecordSingSkill skillT = skillType == null ? null : MoodConfig.RecordSingSkill.lookForEngineId(skillType.value);
                if (skillT != null) {
                    mIAudioRecordListener.onAudioSkillScore(skillT, skillScore, conNum, link);
                }
            }

            @Override
            public void onRecordStart() {
                mIAudioRecordListener.onEngineRecordStarted();
            }

            @Override
            public void onRecordComplete() {
                // 自动结束
                mIAudioRecordListener.onAudioRecordRequestStop(2);
            }

            @Override
            public void onAccoTimeChanged(int time) {
                mIAudioRecordListener.onAudioRecordAccompanyTimeChanged(time);
                // Accompaniment time is always forwarded, but recording time is reported only past
                // skipOffset plus originalSingAdTime and is measured from that point: skipOffset
                // 3000, originalSingAdTime 2000 and time 5500 give 500.
                if (time >= skipOffset + originalSingAdTime) {
                    mIAudioRecordListener.onAudioRecording(time - originalSingAdTime- skipOffset);
                }
            }
        });
        // Leftover voice and record files from an earlier take are deleted before these paths are
        // given to the engine.
        if (voiceFile.exists()) {
            voiceFile.delete();
        }
        if (recordFile.exists()) {
            recordFile.delete();
        }
        File voiceFileParent = voiceFile.getParentFile();
        File recordFileParent = recordFile.getParentFile();
        // If either parent directory is null or cannot be made, init stops here, before the
        // engine's init is called.
        if (voiceFileParent == null || (!voiceFileParent.exists() && !voiceFileParent.mkdirs()) || recordFileParent == null || (!recordFileParent.exists() && !recordFileParent.mkdirs())) {
            mIAudioRecordListener.onRecordEngineInitFailed();
            return;
        }
        // The high-pitch threshold is set on the shared AudioEngine instance, with the male or
        // female note chosen by isMale; with no config the engine's current setting is left
        // unchanged.
        if (highPitchConfig != null) {
            SkillConfig config = new SkillConfig();
            config.highPitchScore = highPitchConfig.score;
            config.highPitchNote = isMale ? highPitchConfig.man : highPitchConfig.woman;
            AudioEngine.instance().setSkillConfig(config);
        }
        // A null or missing accompaniment file becomes an empty path, and null singer and song
        // names become empty strings.
        String acooFilePath = acooFile == null || !acooFile.exists() ? "" : acooFile.getAbsolutePath();

        mAudioRecorder.init(acooFilePath, singer == null ? "" : singer,
                mName == null? "" : mName, recordFile.getAbsolutePath(), voiceFile.getAbsolutePath(), isMono);
        // The start is shifted by skipOffset, so segmentStartTime 10000 and skipOffset 3000 give
        // 13000; the third argument adds originalSingAdTime to skipOffset.
        mAudioRecorder.setControlTime(segmentStartTime + skipOffset, segmentEndTime, skipOffset + originalSingAdTime, controlTime);
        mAudioRecorder.setEnableVadInLrcLine(!disableVadController);
        // Captured so the UI task can tell whether destroy or a later init replaced the recorder
        // in the meantime.
        final ChorusRecorder initRecorder = mAudioRecorder;
        // MIDI loading and lyric conversion run on a background task. Both results stay null when
        // the sentence list is null or empty, or when its first or last entry is null.
        Task task = new Task(-1, new ITaskHandler() {

            @Override
            public void handler(Task task, int what, Object[] params) {
                KscTime[] ksc = null;
                MidiNote[] midiNotes = null;
                if (newLrcSentences != null && newLrcSentences.size() > 0) {
                    NewLrcSentence startLrcSentence = newLrcSentences.get(0);
                    NewLrcSentence endLrcSentence = newLrcSentences.get(newLrcSentences.size() - 1);
                    if (startLrcSentence != null && endLrcSentence != null) {
                        if (midi != null && midi.exists()) {
                            AudioEngine engine = AudioEngine.instance();
                            midiNotes = engine.loadMidi(midi.getAbsolutePath());
                            if (midiNotes != null) {
                                // Sentence times are in milliseconds, but note start times are
                                // compared in seconds, so 12500 ms becomes 12.5. Only notes
                                // starting within the span from the first sentence to the last are
                                // kept; if none are, the full loaded array is used.
                                float startNoteTime = startLrcSentence.getStartTime() / 1000f;
                                float endNoteTime = endLrcSentence.getEndTime() / 1000f;
                                ArrayList<MidiNote> midiNoteArrayList = new ArrayList<MidiNote>();
                                int length = midiNotes.length;
                                for (int i = 0; i < length; i++) {
                                    MidiNote mn = midiNotes[i];
                                    if (mn != null) {
                                        if (mn.startTime >= startNoteTime && mn.startTime <= endNoteTime) {
                                            midiNoteArrayList.add(mn);
                                        }
                                    }
                                }
                                if (midiNoteArrayList.size() > 0) {
                                    midiNotes = new MidiNote[midiNoteArrayList.size()];
                                    midiNoteArrayList.toArray(midiNotes);
                                }
                            }
                        }
                        ArrayList<KscTime> kscArrayList = new ArrayList<KscTime>();
                        int length = newLrcSentences.size();
                        // When selfRecordCharacter is 1, the owner check uses isSourceSinging; any
                        // other value uses isDestinationSinging.
                        boolean self = selfRecordCharacter == 1 ? true : false;
                        for (int i = 0; i < length; i++) {
                            NewLrcSentence lrcSentence = newLrcSentences.get(i);
                            if (lrcSentence == null) {
                                continue;
                            }
                            List<NewLrcWord> words = lrcSentence.getLrcWords();
                            for (int x = 0; x < words.size(); x++) {
                                NewLrcWord word = words.get(x);
                                if (word != null) {
                                    KscTime time = new KscTime();
                                    // line is the sentence's index in the full list, so null
                                    // sentences that are skipped still advance it.
                                    time.line = i;
                                    time.start = word.getStartTime();
                                    time.end = word.getEndTime();
                                    // Owner per word: 1 with no character module, 2 on a chorus
                                    // line, and otherwise 1 if the checked side sings the line and
                                    // 0 if it does not.
                                    if (characterModule == null) {
                                        time.owner = 1;
                                    } else {
                                        if (characterModule.isChorusSinging(i)) {
                                            time.owner = 2;
                                        } else {
                                            if (self) {
                                                if (characterModule.isSourceSinging(i, true)) {
                                                    time.owner = 1;
                                                } else {
                                                    time.owner = 0;
                                                }
                                            } else {
                                                if (characterModule.isDestinationSinging(i, true)) {
                                                    time.owner = 1;
                                                } else {
                                                    time.owner = 0;
                                                }
                                            }
                                        }
                                    }
                                    kscArrayList.add(time);
                                }
                            }
                        }
                        ksc = new KscTime[kscArrayList.size()];
                        kscArrayList.toArray(ksc);
                    }
                }
                final MidiNote[] midiNotes1 = midiNotes;
                final KscTime[] ksc1 = ksc;
                Task uiTask = new Task(-1, new ITaskHandler() {
                    @Override
                    public void handler(Task task, int what, Object[] params) {
                        // Drops the result if destroy() cleared the recorder or a later init
                        // swapped in a new one.
                        if (mAudioRecorder == null || mAudioRecorder != initRecorder) {
                            return;
                        }
                        if (midiNotes1 != null) {
                            mAudioRecorder.setMidi(midiNotes1);
                        }
                        if (ksc1 != null) {
                            mAudioRecorder.setLrc(ksc1);
                        }
                        // The console gets the filtered notes, or null when no MIDI was loaded.
                        mAudioConsole = new MoodRecordChorusAudioConsoleAudioRecorderImpl(mAudioRecorder, midiNotes1);
                        mIAudioRecordListener.onRecordEngineInitSucceed(mAudioConsole);
                    }
                });
                uiTask.postToUI();
            }
        });
        task.postToBackground();
    }

    /**
     * Each field is cleared before its object is released, so a UI task still pending from init
     * sees null and returns. The released callback fires even when no recorder ever existed.
     */
    public void destroy() {
        ChorusRecorder recorder = mAudioRecorder;
        mAudioRecorder = null;
        if(recorder != null) {
            recorder.release();
        }
        MoodRecordChorusAudioConsoleAudioRecorderImpl audioConsole = mAudioConsole;
        mAudioConsole = null;
        if(audioConsole != null) {
            audioConsole.release();
        }
        mIAudioRecordListener.onRecordEngineReleased();
    }
}
