/*
 * Wraps a native duet mixing job. init names the accompaniment, chorus, lyric and output files.
 * Setters adjust three volumes, control times, duration alignment, effects, pitch and the voice
 * and chorus delays. run performs the mix and returns a native int result, with getError for a
 * message, and cancel is a separate native call. Progress reaches the listener through
 * onAudioProgress only when one is set.
 */
package com.pelnoren.audioengine;

import android.content.Context;

import com.pelnoren.audioengine.utils.AudioDevice;

/**
 * 双人合唱合成组件
 */
public class ChorusRender {
    static {
        // Loads AudioEngine at class initialization so the native methods bind.
        System.loadLibrary("AudioEngine");
    }

    public interface ChorusRenderListener {
        // 进度回调
        void onAudioRenderProgress(float progress);
    }

    // 监听器
    private ChorusRenderListener mListener = null;

    // 初始化
    public ChorusRender(Context context) {
        super();
        AudioDevice.setupEnvironment(context);
    }

    public void setListener(ChorusRenderListener listener) {
        // Replaces any earlier listener; null drops progress reports.
        this.mListener = listener;
    }

    // 进度回调
    public void onAudioProgress(float progress) {
        if(mListener != null) {
            mListener.onAudioRenderProgress(progress);
        }
    }

    // 初始化
    public native void init(String accoFile, String chorusFile, String lrcFile, String outputFile);
    // 清理
    public native void release();

    /**
     * 合成
     * @return 合成结果
     */
    public native int run();
    /**
     * 取消合成
     */
    public native void cancel();

    public native String getError();

    // 设置伴奏文件音量
    public native void setAccoVolume(int volume);

    // 设置和唱文件音量
    public native void setChorusVolume(int volume);

    // 设置歌声文件音量
    public native void setVoiceVolume(int volume);

    /**
     * 设置是否以伴奏时长为准
     * @param enable 是否
     */
    public native void setDurationAlignToAcco(boolean enable);

    // 设置控制时间 ms
    public native void setControlTime(int accoStart, int chorusStart, int stop);

    public native void setEffectId(int effectId);
    public native void setEffectStrength(int effectStrength);

    public native void setVoiceId(int voiceId);
    public native void setVoiceStrength(int voiceStrength);

    public native void setEqId(int eqId);
    public native void setEQGain(int pos, float eQGain);

    public native void setDeNoiseId(int voiceId);
    public native void setDeEsserId(int deEsserId);

    public native void setAccoPitch(int pitch);
    /**
     * Voice and chorus delays are set separately, as plain ints with no Java-side checks.
     */
    public native void setVoiceDelay(int delay);

    public native void setChorusDelay(int delay);
}
