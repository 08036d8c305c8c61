/*
 * Java side of a native single-singer karaoke recorder with lyrics, pitch scoring and skill
 * grading. The constructor prepares AudioDevice with the Context and builds a TuneData handle
 * whose five methods forward one-for-one to the private native tune methods. Control and query
 * calls are native declarations bound from the AudioEngine library. Engine events come in through
 * the public forwarding methods, which are not called inside this class. Each forwarding method
 * hands its values to the registered listener and does nothing while none is set.
 */
package com.pelnoren.audioengine;

import android.content.Context;

import com.pelnoren.audioengine.model.AudioFilter;
import com.pelnoren.audioengine.model.AudioParam;
import com.pelnoren.audioengine.model.KscTime;
import com.pelnoren.audioengine.model.MidiNote;
import com.pelnoren.audioengine.model.ScoreResult;
import com.pelnoren.audioengine.model.SkillResult;
import com.pelnoren.audioengine.model.SkillType;
import com.pelnoren.audioengine.model.TuneData;
import com.pelnoren.audioengine.utils.AudioDevice;
import com.pelnoren.audioengine.utils.HWDevice;

/**
 * 单人K歌录音组件
 *  - 支持音频效果
 *  - 支持歌词和评分
 */
public class AudioRecorder {
    static {
        // Loads the AudioEngine native library once, when the class is initialized, so every
        // native method below is bound before any instance exists; without it the first native
        // call would throw UnsatisfiedLinkError.
        System.loadLibrary("AudioEngine");
    }

    /**
     * Callbacks the forwarding methods below deliver, one method per event; the skill callback
     * receives a SkillType converted from the raw int the forwarding method gets.
     */
    public interface AudioRecorderListener {
        // 听的过程中的Vad
        void onAudioVadPoint(int time, boolean vallo);
        // 唱的过程中的Vad
        void onAudioVadLine(int index, boolean val);
        // 评分
        void onAudioPointScore(float pitch, float std, float score, int index);
        // 行评分
        void onAudioLineScore(float score, int num, boolean total);
        // 技巧
        void onAudioSkill(SkillType type, float score, int index, int lineNum);
        // 录制进度
        void onRecordTimeChanged(int time);
        // 开始录制
        void onRecordStart();
        // 录制结束
        void onRecordComplete();
        // 伴奏进度
        void onAccoTimeChanged(int time);
        // 伴奏结束
        void onAccoPlayEnd();
    };

    // 监听器
    private AudioRecorderListener mListener = null;

    // 初始化
    public AudioRecorder(Context context) {
        // Every construction sets up AudioDevice with the Context first, then builds the tuning
        // handle and passes it to TuneData.
        super();
        // 初始化环境变量
        AudioDevice.setupEnvironment(context);

        // 设置调音接口
        mTuneHandle = new TuneData.TuneDataHandle() {
            @Override
            public boolean saveData(int i) {
                // Each handle method passes its arguments unchanged to the matching native tune
                // method, so the anonymous class keeps a reference to this AudioRecorder.
                return tuneSaveData(i);
            }

            @Override
            public AudioFilter[] getFilters(int i) {
                return tuneGetFilters(i);
            }

            @Override
            public AudioParam[] getParams(int i) {
                return tuneGetParams(i);
            }

            @Override
            public void setValue(int index, int paramIndex, float value) {
                tuneSetValue(index, paramIndex, value);
            }

            @Override
            public float getValue(int index, int paramIndex) {
                return tuneGetValue(index, paramIndex);
            }
        };
        // Registers the handle through TuneData's static setter; constructing another recorder
        // calls the setter again with that recorder's handle.
        TuneData.setHandle(mTuneHandle);
    }

    // 设置监听器
    public void setListener(AudioRecorderListener listener) {
        // Replaces any earlier listener; passing null turns every forwarding method below into a
        // no-op.
        mListener = listener;
    }

    // 设置耳机状态
    public void setHeadset(boolean bHeadset){
        // 打开硬件K歌模式
        if (bHeadset) {
            // Hardware karaoke mode is opened only for true, and before the native side learns the
            // state; with false only the native headset flag changes.
            HWDevice.openKaraoke();
        }

        setHeadsetNative(bHeadset);
    }

    // 听的过程中的Vad
    public void audioVadPoint(int time, boolean vallo) {
        // Reading the field once into a local keeps the null check and the call on the same
        // listener even if setListener runs on another thread in between; every forwarding method
        // here follows this pattern.
        AudioRecorderListener listener = mListener;
        if (listener != null) {
            listener.onAudioVadPoint(time, vallo);
        }
    }

    // 唱的过程中的Vad
    public void audioVadLine(int index, boolean val) {
        AudioRecorderListener listener = mListener;
        if (listener != null) {
            listener.onAudioVadLine(index, val);
        }
    }

    // 评分
    public void audioPointScore(float pitch, float std, float score, int index) {
        AudioRecorderListener listener = mListener;
        if (listener != null) {
            listener.onAudioPointScore(pitch, std, score, index);
        }
    }

    // 行评分
    public void audioLineScore(float score, int num, boolean total) {
        AudioRecorderListener listener = mListener;
        if (listener != null) {
            listener.onAudioLineScore(score, num, total);
        }
    }

    // 技巧
    public void audioSkill(int type, float score, int index, int lineNum) {
        AudioRecorderListener listener = mListener;
        if (listener != null) {
            // The raw int becomes a SkillType through SkillType.valueOf before reaching the
            // listener; score, index and line number pass through unchanged.
            listener.onAudioSkill(SkillType.valueOf(type), score, index, lineNum);
        }
    }

    // 录制进度
    public void recordTimeChanged(int time) {
        AudioRecorderListener listener = mListener;
        if (listener != null) {
            listener.onRecordTimeChanged(time);
        }
    }

    // 开始录制
    public void recordStart() {
        AudioRecorderListener listener = mListener;
        if (listener != null) {
            listener.onRecordStart();
        }
    }

    // 结束录制
    public void recordComplete() {
        AudioRecorderListener listener = mListener;
        if (listener != null) {
            listener.onRecordComplete();
        }
    }

    // 伴奏进度
    public void accoTimeChanged(int time) {
        AudioRecorderListener listener = mListener;
        if (listener != null) {
            listener.onAccoTimeChanged(time);
        }
    }

    // 伴奏结束
    public void accoPlayEnd() {
        AudioRecorderListener listener = mListener;
        if (listener != null) {
            listener.onAccoPlayEnd();
        }
    }

    // 调音接口
    private TuneData.TuneDataHandle mTuneHandle;
    /**
     * Native tuning calls reached only through the handle built in the constructor, each receiving
     * the same index the handle was given.
     */
    private native boolean tuneSaveData(int index);
    private native AudioFilter[] tuneGetFilters(int index);
    private native AudioParam[] tuneGetParams(int index);
    private native void tuneSetValue(int index, int paramindex, float paramValue);
    private native float tuneGetValue(int index, int paramindex);

    // 初始化
    public native void init(String accoFile, String recordFile, String vocFile);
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

    // 耳返
    private native void setHeadsetNative(boolean bHeadset);
    /**
     * The headset state is set only through setHeadset, because the native setter is private, so
     * the hardware karaoke step always runs first for true.
     */
    public native boolean getHeadset();
    public native void setLoopback(boolean enable);
    public native boolean getLoopback();
    public native boolean getEnableLoopback();

    public native void setVoiceVolume(int voiceVolume);
    public native int getVoiceVolume();
    public native void setAccoVolume(int voiceVolume);
    public native int getAccoVolume();

    /**
     * The four control-time values go to native code as given, with no checks on the Java side.
     */
    public native void setControlTime(int start, int stop, int leni, int max);
    public native int getRecordTime();
    public native int getAccoCurrentTime();
    public native int getAccoFileDuration();
    // 时长
    public native int getAccoDuration();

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
    /**
     * getCanScoreGrade is answered by the native engine and is a separate query from the flag set
     * by setEnableScoreGrade.
     */
    public native boolean getCanScoreGrade();
    public native int getGuessDelayTime();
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
    public native void guideSetSmartMode(boolean bOn);
    public native void guideSetVolume(int volume);
    public native int guideGetVolume();

    // 跳转(比如用户手动的点击了某个歌词条或者行偏移)
// accoOff:伴奏偏移  recordOffset:录音偏移
    public native boolean seekAccoBackToTime(int accoOff);
    //recordOffset:mit帧偏移
    public native boolean seekRecordToTime(int recordOffset, int accoOff);
    // 音效
    public native void setEffect(int pos);
    /**
     * Effect position and strength are plain native setters and getters with no range checks here.
     */
    public native int getEffect();
    public native void setEffectStrength(int effectStrength);
    public native int getEffectStrength();

}
