/*
 * Collects the state of one recording session. It starts from the inputs given to the constructor,
 * then gathers per-line pitch scores, singing-skill counts, dialogues and the output, video and
 * scoring values filled in during or after recording. The constructor derives the lyric line
 * count, the chorus flag, songMaxScore, the per-line score array and, in voice identification
 * mode, a copy of the chorus module. appendLineScore and appendSkillScore both add into one
 * running totalPitchPercent, which refreshLineScore overwrites and getTotalPitch reports scaled by
 * 100. Skill counts are kept in a SparseIntArray keyed by engine id, and getSkills turns them into
 * entity objects.
 */
package com.pelnoren.chunk.model.mood.record.others;

import android.util.SparseIntArray;

import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.model.mood.edit.MoodDialogueEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;
import com.pelnoren.chunk.model.mood.edit.MoodSkillEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusCharacterModule;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

public class OthersMoodRecordStopParams {

    public final long timestamp;
    public final File audioOutput;
    public File videoOutput;
    public final MoodScriptDetailEntity script;
    public final MoodMusicEntity music;

    public int pitch;
    public int reverberationId;
    /**
     * 歌词
     */
    public final NewLyricInfo lyric;
    public final boolean useSpeechRecognition;
    /**
     * Created empty in the constructor. As a LinkedBlockingQueue it can be filled and drained from
     * different threads without extra locking.
     */
    public final LinkedBlockingQueue<MoodDialogueEntity> dialogues;
    /**
     * Maps skill.engineId to a count, written by refreshSkill and appendSkill and read back in
     * getSkills.
     */
    public final SparseIntArray skills;
    public final ChorusCharacterModule chorusCharacterModule;
    /**
     * 歌曲歌词行数
     */
    public final int lyricLineCount;
    public final boolean identificationVoice;
    /**
     * Recomputed in the constructor as lyricLineCount > 0, so the false initialiser only matters
     * before that line. The field stays writable afterwards.
     */
    public boolean isLyricAvailableForChorus = false;
    /**
     * Both counts are assigned only together through setSingedLineCount.
     */
    private int singedLineCount;
    private int startedLineCount;

    /**
     * 伴奏跳过配置
     * 单位：毫秒
     */
    public final int accompanySkipTimeMillis;
    /**
     * 裁开头伴奏后伴奏开始时间
     * 单位：毫秒
     */
    public final int accompanyStartTimeMillis;
    /**
     * 裁开头伴奏后伴奏结束时间
     * 单位：毫秒
     */
    public int accompanyEndTimeMillis;
    /**
     * 裁开头伴奏后人声开始时间
     * 单位：毫秒
     */
    public final int voiceStartTimeMillis;
    /**
     * 裁开头伴奏后人声结束时间
     * 单位：毫秒
     */
    public int voiceEndTimeMillis;
    /**
     * 提前录制时间
     * 单位：毫秒
     */
    public final int advanceRecordOffsetTimeMillis;
    /**
     * 输入伴奏文件时长
     * 单位：毫秒
     */
    public int accompanyFileDurationTimeMillis;
    public int originalSingVolume;
    public int originalSingOpened;
    public int frameworkGuessVoiceAlignment;

    public int reason;
    /**
     * 视频效果参数
     */
    public VideoRecordEffectParams videoEffectParams;
    public int width;
    public int height;
    public final int songMaxScore;
    public NewLyricInfo singedLyric;
    /**
     * 是否可以上分
     */
    public boolean canScore;
    /**
     * One slot per lyric line, holding the raw fraction passed to appendLineScore. It is 0 until
     * that line is scored and has length 0 when there is no lyric.
     */
    public final float[] eachLineScore;
    /**
     * Running sum of fractions, not of the scaled integer scores, so 0.5 plus 0.75 gives 1.25.
     */
    private float totalPitchPercent;
    private float pitchScorePercent;
    private float stableScorePercent;
    private float beatScorePercent;
    /**
     * 用于计算合唱的人物
     */
    public final ChorusCharacterModule identifyVoiceCharacterModule;

    public int duration;

    public OthersMoodRecordStopParams(
            long timestamp,
            File audioOutput,
            MoodScriptDetailEntity script,
            MoodMusicEntity music,
            int accompanySkipTimeMillis,
            int accompanyStartTimeMillis,
            int voiceStartTimeMillis,
            int advanceRecordOffsetTimeMillis,
            NewLyricInfo lyric,
            boolean useSpeechRecognition,
            boolean identificationVoice,
            ChorusCharacterModule chorusCharacterModule) {
        this.timestamp = timestamp;
        this.audioOutput = audioOutput;
        this.script = script;
        this.music = music;
        this.accompanySkipTimeMillis = accompanySkipTimeMillis;
        this.accompanyStartTimeMillis = accompanyStartTimeMillis;
        this.voiceStartTimeMillis = voiceStartTimeMillis;
        this.advanceRecordOffsetTimeMillis = advanceRecordOffsetTimeMillis;
        this.lyric = lyric;
        this.useSpeechRecognition = useSpeechRecognition;
        this.dialogues = new LinkedBlockingQueue<>();
        this.skills = new SparseIntArray();
        // A null lyric counts as 0 lines; otherwise the count is the number of sentences.
        this.lyricLineCount = lyric == null ? 0 : lyric.getSentences().size();
        isLyricAvailableForChorus = lyricLineCount > 0;
        this.identificationVoice = identificationVoice;
        this.chorusCharacterModule = chorusCharacterModule;
        // With a chorus module outside voice identification, the maximum is 100 for each line
        // reported by querySourceSingLineCount(false). In every other case it is 100 per lyric
        // line, so a 20-line song with no chorus gets 2000.
        if (chorusCharacterModule != null && !identificationVoice) {
            this.songMaxScore = chorusCharacterModule.querySourceSingLineCount(false) * 100;
        } else {
            this.songMaxScore = this.lyricLineCount * 100;
        }
        eachLineScore = new float[lyricLineCount];
        // The copy exists only when voice identification is on and a chorus module was given;
        // otherwise this field is null.
        identifyVoiceCharacterModule = identificationVoice && chorusCharacterModule != null ? chorusCharacterModule.copy() : null;
    }

    /**
     * Replaces the running total outright, discarding whatever line and skill scores were appended
     * before.
     */
    public void refreshLineScore(float totalPitchPercent) {
        this.totalPitchPercent = totalPitchPercent;
    }

    /**
     * An index outside 0..lyricLineCount-1 returns -1 and changes nothing, so with no lyric every
     * call returns -1. For 0.85 the slot becomes 0.85, the fraction is added to the total, and 85
     * is returned because the int cast truncates. Scoring the same index twice overwrites the slot
     * but adds to the total both times.
     */
    public int appendLineScore(int textIndex, float pitchPercent) {
        if (textIndex < 0 || textIndex >= lyricLineCount) {
            return -1;
        }
        eachLineScore[textIndex] = pitchPercent;
        int linePitch = (int) (pitchPercent * 100);
        totalPitchPercent += pitchPercent;
        return linePitch;
    }

    /**
     * Scales the float sum by 100 and truncates, so a total of 1.25 reports 125.
     */
    public int getTotalPitch() {
        return (int) (totalPitchPercent * 100);
    }

    public void setSingedLineCount(int singedLineCount, int startedLineCount) {
        this.singedLineCount = singedLineCount;
        this.startedLineCount = startedLineCount;
    }

    public int getSingedLineCount() {
        return singedLineCount;
    }

    public int getStartedLineCount() {
        return startedLineCount;
    }

    public float getPitchScorePercent() {
        return pitchScorePercent;
    }

    /**
     * Caps the value at 1 but sets no lower bound; the stable and beat setters below behave the
     * same way.
     */
    public void setPitchScorePercent(float pitchScorePercent) {
        this.pitchScorePercent = Math.min(1, pitchScorePercent);
    }

    public float getStableScorePercent() {
        return stableScorePercent;
    }

    public void setStableScorePercent(float stableScorePercent) {
        this.stableScorePercent = Math.min(1, stableScorePercent);
    }

    public float getBeatScorePercent() {
        return beatScorePercent;
    }

    public void setBeatScorePercent(float beatScorePercent) {
        this.beatScorePercent = Math.min(1, beatScorePercent);
    }


    /**
     * Overwrites the count for the skill's engine id with no upper cap. A null skill is ignored.
     */
    public void refreshSkill(MoodConfig.RecordSingSkill skill, int count) {
        if (skill == null) {
            return;
        }
        this.skills.put(skill.engineId, count);
    }

    /**
     * Returns the new count: 1 on the first occurrence, then one more per call up to 99. Once a
     * count reaches 99 (e.g. from 98 to 99), the next call leaves it at 99 and returns 0, as does
     * a null skill. A stored -1 is read as absent and restarts at 1.
     */
    public int appendSkill(MoodConfig.RecordSingSkill skill) {
        if (skill == null) {
            return 0;
        }
        int count = this.skills.get(skill.engineId, -1);
        if (count == -1) {
            count = 1;
            this.skills.put(skill.engineId, count);
        } else if (count < 99) {
            count++;
            this.skills.put(skill.engineId, count);
        } else {
            // already at the cap: nothing added
            count = 0;
        }
        return count;
    }

    /**
     * A negative fraction returns 0 and leaves the total unchanged. Otherwise the fraction is
     * added to the same running total as line scores, and the truncated ×100 value is returned,
     * e.g. 0.25 gives 25.
     */
    public int appendSkillScore(float skillPercent) {
        if (skillPercent >= 0) {
            int skillScore = (int) (skillPercent * 100);
            totalPitchPercent += skillPercent;
            return skillScore;
        }
        return 0;
    }

    /**
     * Returns null rather than an empty array when no skill has been recorded. Entries follow
     * SparseIntArray key order, which is ascending engine id.
     */
    public MoodSkillEntity[] getSkills() {
        final int size = this.skills.size();
        MoodSkillEntity[] skills = null;
        if (size > 0) {
            skills = new MoodSkillEntity[size];
            for (int i = 0; i < size; i++) {
                skills[i] = new MoodSkillEntity(this.skills.keyAt(i), this.skills.valueAt(i));
            }
        }
        return skills;
    }

}
