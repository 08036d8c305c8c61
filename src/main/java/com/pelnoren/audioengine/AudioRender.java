/*
 * Wraps a native single-singer mixing job. Construction prepares AudioDevice, and init names the
 * accompaniment, recording and voice files. Setters adjust volumes, control times, duration
 * alignment, effects, pitch and delay, and run performs the mix, returning a native int result
 * with getError supplying a message. Progress reaches the listener through onAudioProgress, which
 * does nothing while no listener is set.
 */
package com.pelnoren.audioengine;

import android.content.Context;

import com.pelnoren.audioengine.utils.AudioDevice;

/**
 * 单人K歌合成组件
 */
public class AudioRender {
    static {
        // Class initialization loads the AudioEngine library so the native methods resolve.
        System.loadLibrary("AudioEngine");
    }

    public interface AudioRenderListener {
        // 进度回调
        void onAudioRenderProgress(float progress);
    }

    // 监听器
    private AudioRenderListener mListener = null;

    // 初始化
    public AudioRender(Context context) {
        super();
        AudioDevice.setupEnvironment(context);
    }

    /**
     * Replaces the previous listener; null silences progress reports.
     */
    public void setListener(AudioRenderListener listener) {
        this.mListener = listener;
    }

    // 进度回调
    public void onAudioProgress(float progress) {
        if(mListener != null) {
            mListener.onAudioRenderProgress(progress);
        }
    }

    // 初始化
    public native void init(String accoFile, String recordFile, String vocFile);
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

    // 设置歌声文件音量
    public native void setVoiceVolume(int volume);

    // 设置是否以伴奏时长为准
    public native void setDurationAlignToAcco(boolean enable);

    // 设置控制时间 ms
    public native void setControlTime(int start, int stop);

    public native void setEffectId(int effectId);
    public native void setEffectStrength(int effectStrength);

    public native void setVoiceId(int voiceId);
    public native void setVoiceStrength(int voiceStrength);

    public native void setEqId(int eqId);
    /**
     * The position and gain are handed to native code unchanged.
     */
    public native void setEQGain(int pos, float eQGain);

    public native void setDeNoiseId(int voiceId);
    public native void setDeEsserId(int deEsserId);

    public native void setAccoPitch(int pitch);
    public native void setDelay(int delay);
}
