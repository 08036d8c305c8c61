/*
 * Holds the inputs and running results for finishing a chorus-mood recording: the constructor
 * fixes the paths, timings, lyric and character module, while scoring and skill counts accumulate
 * through the mutating methods as the session runs. Line scores and skill scores share one running
 * sum, totalPitchPercent, which refreshDestinationLineScore overwrites and getTotalPitch reports
 * as an integer percent. Skill usage is kept per engine id in a SparseIntArray and exported as
 * MoodSkillEntity objects. The public non-final fields are plain slots that callers fill in
 * directly before the params are consumed.
 */
package com.pelnoren.chunk.model.mood.record.chorus;

import android.util.SparseIntArray;

import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.model.mood.edit.MoodDialogueEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;
import com.pelnoren.chunk.model.mood.edit.MoodSkillEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity;
import com.pelnoren.chunk.model.mood.record.others.VideoRecordEffectParams;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * @description 情景录制停止的可用参数
 */
public class ChorusMoodRecordStopParams {
    /**
     * 时间戳
     */
    public final long timestamp;
    /**
     * 源音频文件绝对路径
     */
    public final String sourceInputPath;
    /**
     * 合成后输出的音频目录文件
     */
    public final File sourceOutput;
    /**
     * 表演者音频与伴奏音频合成后输出的音频文件
     */
    public final File destinationOutput;
    /**
     * 情景剧本
     */
    public final MoodScriptDetailEntity script;
    /**
     * 情景音乐
     */
    public final MoodMusicEntity music;
    /**
     * 跳过的时间，单位毫秒
     */
    public final int accompanySkipTimeMillis;
    /**
     * 伴奏起始播放时间，单位毫秒
     */
    public final int accompanyStartTimeMillis;
    /**
     * 录制音频采样起始时间，单位毫秒
     */
    public final int voiceStartTimeMillis;
    /**
     * 开始时间偏移，即提前录制时间
     */
    public final int advanceRecordOffsetTimeMillis;
    /**
     * 情景歌词
     */
    public final NewLyricInfo lyric;
    /**
     * 自己配音时所选择的角色
     */
    public final int selfRecordCharacter;
    /**
     * 表演者备选音频路径和角色信息
     */
    public final LinkedBlockingQueue<MoodDialogueEntity> dialogues;
    /**
     * 表演者使用的技能以及使用的次数
     */
    public final SparseIntArray skills;
    /**
     * 配音角色模块
     */
    public final ChorusCharacterModule chorusCharacterModule;
    /**
     * 歌词一共分了多少行
     */
    public final int lyricLineCount;
    public final boolean processSourceVoice;
    /**
     * 表演者音频与伴奏音频合成后输出的视频文件
     */
    public File videoOutput;

    /**
     * The initializer value is always replaced in the constructor by whether the lyric has at
     * least one sentence.
     */
    public boolean isLyricAvailableForChorus = false;
    // ----------------------- 计算数据 ------------------------
    public final ChorusCharacterModule identifyVoiceCharacterModule;
    public boolean canScore;
    /**
     * Set together with startedLineCount only through setSingedLineCount.
     */
    private int singedLineCount;
    private int startedLineCount;
    public int sourceVoiceVolume;
    public int accompanyVolume;
    public int accompanyEndTimeMillis;
    public int voiceEndTimeMillis;
    public int accompanyFileDurationTimeMillis;
    /**
     * Running sum of per-line and skill fractions, so it can exceed 1; for example 0.85 + 0.6
     * gives 1.45 and getTotalPitch returns 145.
     */
    private float totalPitchPercent;
    /**
     * This and the next two scores are capped at 1 by their setters, with no lower bound applied.
     */
    private float pitchScorePercent;
    private float stableScorePercent;
    private float beatScorePercent;
    /* -------- 手动设置数据 -------- */
    public int duration;
    public int originalSingVolume;
    public int destinationVoiceVolume;
    public int originalSingOpened;
    public int reverberationId;
    public int pitch;
    public VideoRecordEffectParams videoEffectParams;
    public int width;
    public int height;
    public int frameworkGuessVoiceAlignment;
    public int reason;

    /**
     * lyric must be non-null because its sentence count is read here; dialogues and skills always
     * start empty.
     */
    public ChorusMoodRecordStopParams(long timestamp, String sourceInputPath, File sourceOutput, File destinationOutput, MoodScriptDetailEntity script, MoodMusicEntity music, int accompanySkipTimeMillis, int accompanyStartTimeMillis, int voiceStartTimeMillis, int advanceRecordOffsetTimeMillis, NewLyricInfo lyric, int selfRecordCharacter, boolean processSourceVoice, ChorusCharacterModule chorusCharacterModule, boolean ignoreCharacterModule) {
        this.timestamp = timestamp;
        this.sourceInputPath = sourceInputPath;
        this.sourceOutput = sourceOutput;
        this.destinationOutput = destinationOutput;
        this.script = script;
        this.music = music;
        this.accompanySkipTimeMillis = accompanySkipTimeMillis;
        this.accompanyStartTimeMillis = accompanyStartTimeMillis;
        this.voiceStartTimeMillis = voiceStartTimeMillis;
        this.advanceRecordOffsetTimeMillis = advanceRecordOffsetTimeMillis;
        this.lyric = lyric;
        this.dialogues = new LinkedBlockingQueue<>();
        this.skills = new SparseIntArray();
        this.lyricLineCount = lyric.getSentences().size();
        // 标记歌词是否可用于配音
        this.isLyricAvailableForChorus = lyricLineCount > 0;
        this.selfRecordCharacter = selfRecordCharacter;
        this.chorusCharacterModule = chorusCharacterModule;
        this.processSourceVoice = processSourceVoice;

        // The copy keeps the identified-voice module separate from chorusCharacterModule, so later
        // changes to one do not touch the other.
        this.identifyVoiceCharacterModule = ignoreCharacterModule || chorusCharacterModule == null ? null : chorusCharacterModule.copy();
    }

    /**
     * Replaces the running total outright instead of adding to it, discarding earlier line and
     * skill contributions.
     */
    public void refreshDestinationLineScore(float percent) {
        this.totalPitchPercent = percent;
    }

    /**
     * Only indexes inside [0, lyricLineCount) count: index 2 with 0.85 adds 0.85 to the total and
     * returns 85; index -1 or lyricLineCount leaves the total unchanged and returns -1.
     */
    public int appendLineScore(int index, float percent) {
        if (index >= 0 && index < lyricLineCount){
            totalPitchPercent += percent;
            return (int) (percent * 100f);
        }
        return -1;
    }

    /**
     * The cast truncates toward zero, so a total of 1.456 reports 145.
     */
    public int getTotalPitch() {
        return (int) (totalPitchPercent * 100f);
    }

    public float getPitchScorePercent() {
        return pitchScorePercent;
    }

    public void setPitchScorePercent(float pitchScorePercent) {
        this.pitchScorePercent = Math.min(1f, pitchScorePercent);
    }

    public float getStableScorePercent() {
        return stableScorePercent;
    }

    public void setStableScorePercent(float stableScorePercent) {
        this.stableScorePercent = Math.min(1f, stableScorePercent);
    }

    public float getBeatScorePercent() {
        return beatScorePercent;
    }

    public void setBeatScorePercent(float beatScorePercent) {
        this.beatScorePercent = Math.min(1f, beatScorePercent);
    }

    /**
     * The second argument is stored as the started-line count, read back by getStartedLineCount.
     */
    public void setSingedLineCount(int singedLineCount, int lineCount){
        this.singedLineCount = singedLineCount;
        this.startedLineCount = lineCount;
    }

    public int getSingedLineCount() {
        return singedLineCount;
    }

    public int getStartedLineCount(){
        return startedLineCount;
    }

    /**
     * Overwrites any existing count for the skill's engine id; a null skill is ignored.
     */
    public void refreshSkill(MoodConfig.RecordSingSkill skill, int count) {
        if (skill == null) return;
        skills.put(skill.engineId, count);
    }

    /**
     * Counts are capped at 99: an absent engine id starts at 1, 5 becomes 6, and at 99 the call
     * returns 0 without changing the stored count; a null skill also returns 0.
     */
    public int appendSkill(MoodConfig.RecordSingSkill skill) {
        if (skill == null) return 0;
        int count = skills.get(skill.engineId, -1);
        if (count == -1){
            count = 1;
        }else if (count < 99){
            count++;
        }else {
            return 0;
        }
        skills.put(skill.engineId, count);
        return count;
    }

    /**
     * Negative fractions are rejected with 0 and leave the total alone; 0.3 is added to the total
     * and returns 30.
     */
    public int appendSkillScore(float scorePercent) {
        if (scorePercent >= 0) {
            totalPitchPercent += scorePercent;
            scorePercent *= 100;
            return (int) scorePercent;
        }
        return 0;
    }

    /**
     * Returns null rather than an empty array when no skill was recorded; entries follow
     * SparseIntArray's ascending key order.
     */
    public MoodSkillEntity[] getSkills() {
        int length = skills.size();
        if (length > 0) {
            MoodSkillEntity[] mSkill = new MoodSkillEntity[length];
            for (int i = 0; i < length; i++) {
                mSkill[i] = new MoodSkillEntity(skills.keyAt(i), skills.valueAt(i));
            }
            return mSkill;
        }
        return null;
    }
}
