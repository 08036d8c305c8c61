/*
 * Java side of a native duet recorder with lyrics, pitch scoring and singing-skill grading.
 * Construction only prepares AudioDevice. init names the accompaniment, chorus, lyric, MIDI and
 * temporary files plus a flag for saving PCM. Native calls cover transport, headset and loopback,
 * three volumes, control times, scoring, skill grading, guide voice, seeking and effects. Engine
 * events enter through public forwarding methods that are not called inside this class; each
 * passes its values to the listener only when one is set, turning the skill type int into a
 * SkillType first.
 */
package com.pelnoren.audioengine;

import android.content.Context;

import com.pelnoren.audioengine.model.KscTime;
import com.pelnoren.audioengine.model.MidiNote;
import com.pelnoren.audioengine.model.ScoreResult;
import com.pelnoren.audioengine.model.SkillResult;
import com.pelnoren.audioengine.model.SkillType;
import com.pelnoren.audioengine.utils.AudioDevice;

/**
 * 双人合唱录音组件
 *  - 支持音频效果
 *  - 支持歌词和评分
 */
public class ChorusRecorder {
    static {
        // The AudioEngine library is loaded when the class is initialized, before any native
        // method can be called.
        System.loadLibrary("AudioEngine");
    }

    /**
     * Callback contract; the forwarding methods below pass values into it position by position,
     * whatever the parameter names on each side.
     */
    public interface ChorusRecorderListener {
        // 听的过程中的Vad
        void onAudioVadPoint(int index, boolean val);
        // 唱的过程中的Vad
        void onAudioVadLine(int index, boolean val);
        // 评分
        void onAudioPointScore(float pitch, float std, float error, int score);
        // 行评分
        void onAudioLineScore(float score, int num, boolean total);
        // 技巧
        void onAudioSkill(SkillType type, float score, int num, int num2);
        // 开始录制
        void onRecordStart();
        // 录制结束
        void onRecordComplete();
        // 伴奏进度
        void onAccoTimeChanged(int time);
    };

    // 监听器
    private ChorusRecorderListener mListener = null;

    // 初始化
    public ChorusRecorder(Context context) {
        super();
        // 初始化环境变量
        AudioDevice.setupEnvironment(context);
    }

    // 设置监听器
    public void setListener(ChorusRecorderListener listener) {
        // Replaces any earlier listener; null turns every forwarding method into a no-op.
        mListener = listener;
    }

    /**
     * 听的过程中的Vad
     */
    public void audioVadPoint(int index, boolean val) {
        if (mListener != null) {
            mListener.onAudioVadPoint(index, val);
        }
    }

    /**
     * 唱的过程中的Vad
     */
    public void audioVadLine(int index, boolean val) {
        if (mListener != null) {
            mListener.onAudioVadLine(index, val);
        }
    }

    /**
     * 评分
     */
    public void audioPointScore(float pitch, float std, float error, int score) {
        // Arguments go to the listener in the same order: pitch, std, error, then the int score.
        if (mListener != null) {
            mListener.onAudioPointScore(pitch, std, error, score);
        }
    }

    /**
     * 行评分
     */
    public void audioLineScore(float score, int index, boolean total) {
        if (mListener != null) {
            mListener.onAudioLineScore(score, index, total);
        }
    }

    /**
     * 技巧
     */
    public void audioSkill(int type, float startIndex, int lineIndex, int num) {
        if (mListener != null) {
            // The int type becomes a SkillType through SkillType.valueOf; the float and two ints
            // follow in order, so the float lands in the listener's score slot and the ints in its
            // two num slots.
            mListener.onAudioSkill(SkillType.valueOf(type), startIndex, lineIndex, num);
        }
    }

    // 开始录制
    public void recordStart() {
        if (mListener != null) {
            mListener.onRecordStart();
        }
    }

    // 结束录制
    public void recordComplete() {
        if (mListener != null) {
            mListener.onRecordComplete();
        }
    }

    // 伴奏进度
    public void accoTimeChanged(int time) {
        if (mListener != null) {
            mListener.onAccoTimeChanged(time);
        }
    }

    // 初始化
    public native void init(String accoFile, String chorusFile, String lrcFile, String midiFile, String tempFile, boolean savePcm);
    // 清理
    public native void release();

    // 开始
    public native void start();
    // 停止
    public native void stop();
    // 暂停
    public native void pause();
    // 恢复
    public native void resume();

    public native boolean isPaused();

    // 设置耳机状态
    public native void setHeadset(boolean bHeadset);
    // 耳返
    public native boolean getHeadset();
    /**
     * Headset state is set directly by the native setHeadset above, so no hardware karaoke mode is
     * opened from Java, unlike the single-singer recorder; loopback is likewise native.
     */
    public native void setLoopback(boolean enable);
    public native boolean getLoopback();
    public native boolean getEnableLoopback();

    public native void setVoiceVolume(int voiceVolume);
    public native int getVoiceVolume();
    public native void setAccoVolume(int voiceVolume);
    public native int getAccoVolume();
    public native void setChorusVolume(int voiceVolume);
    public native int getChorusVolume();

    /**
     * Four times go to native code as given: accompaniment start, chorus start, voice start and
     * stop.
     */
    public native void setControlTime(int accoStart, int chorusStart, int voiceStart, int stop);

    public native int getRecordTime();
    public native int getAccoCurrentTime();
    public native int getAccoFileDuration();
    public native int getChorusFileDuration();
    // 时长
    public native int getDuration();

    // 歌词、midi数据
    public native void setLrc(KscTime[] times);
    public native void setMidi(MidiNote[] midis);

    // vad门限
    public static native void setVadThreshold(float threshold);
    public native void setEnableVadInLrcLine(boolean enable);
    public native boolean getEnableVadInLrcLine();
    // 评分
    public native void setEnableScoreGrade(boolean enable);
    public native boolean getEnableScoreGrade();
    public native boolean getCanScoreGrade();
    public native int getGuessDelayTime();
    /**
     * Score and skill results come back from native code as ScoreResult and SkillResult objects.
     */
    public native ScoreResult getScoreResult();
    public native float getPitchAbsoluteScore();
    public native void setPitch(int pitch);
    public native int getPitch();

    // 技巧
    public native void setEnableSkillGrade(boolean enable);
    public native boolean getEnableSkillGrade();
    public native boolean getCanSkillGrade();
    public native SkillResult getSkillResult();

    //引导
    public native boolean guideCanOpen();
    public native boolean guideIsOpen();
    public native void guideOpen();
    public native void guideClose();
    public native boolean guideGetSmartMode();
    /**
     * Guide smart mode and volume are plain native setters with matching getters.
     */
    public native void guideSetSmartMode(boolean on);
    public native void guideSetVolume(int volume);
    public native int guideGetVolume();

    // 跳转(比如用户手动的点击了某个歌词条或者行偏移)
    // accoOff:伴奏偏移  recordOffset:录音偏移
    public native boolean seekAcooBackToTime(int accoOff);
    //recordOffset:mit帧偏移
    public native boolean seekRecordToTime(int recordOffset, int accoOff);
    // 音效
    public native void setEffectId(int effectId);
    /**
     * Effects are selected by id with a separate strength value, both passed unchanged.
     */
    public native int getEffectId();
    public native void setEffectStrength(int effectStrength);
    public native int getEffectStrength();

}
