/*
 * Wraps a native mixing job for a beat-based recording. init takes four files, and setters adjust
 * voice, chord and drum volumes and delays plus effect, voice, denoise, EQ and de-esser settings.
 * run performs the mix and returns a native int result, with getError for a message. Progress
 * arrives through onAudioProgress and reaches the listener only if one is set.
 */
package com.pelnoren.audioengine;

import android.content.Context;

import com.pelnoren.audioengine.utils.AudioDevice;

/**
 * 跟着节奏K歌合成组件
 */
public class BeatRender {
    static {
        // Loads AudioEngine at class initialization.
        System.loadLibrary("AudioEngine");
    }

    public interface BeatRenderListener {
        // 进度回调
        void onAudioRenderProgress(float progress);
    }

    // 监听器
    private BeatRenderListener mListener = null;

    // 初始化
    public BeatRender(Context context) {
        super();
        AudioDevice.setupEnvironment(context);
    }

    public void setListener(BeatRenderListener listener) {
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
    public native void init(String toBeAccoFile, String voiceFile, String beatConfigFile, String chordFile);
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

    public native void setVoiceVolume(int volume);

    public native void setChordVolume(int volume);

    public native void setDrumVolume(int volume);

    /**
     * Delay values are plain ints passed to native code with no Java-side checks.
     */
    public native void setChordDelay(int delay);

    public native void setDrumDelay(int delay);

    public native void setEffectId(int effectId);
    public native void setEffectStrength(int effectStrength);

    public native void setVoiceId(int voiceId);
    public native void setVoiceStrength(int voiceStrength);

    public native void setDeNoiseId(int replaceId);
    public native void setEqId(int eqId);
    public native void setEQGain(int pos, float eqGain);

    public native void setDeEsserId(int DeEsserId);
}
