/*
 * Java side of a native player for an accompaniment, a beat file and a config file named in init.
 * Transport, seeking and duration, plus voice, chord and drum volume and delay, effect, voice, EQ,
 * denoise and de-esser settings, are native calls, most paired with a getter. Time and
 * end-of-playback events come in through timeChanged and playEnd, which forward them to the
 * listener only when one is set.
 */
package com.pelnoren.audioengine;

import android.content.Context;

import com.pelnoren.audioengine.utils.AudioDevice;

/**
 * 节奏播放组件
 */
public class BeatPlayer {
    static {
        // Loads AudioEngine at class initialization so every native method here can be bound.
        System.loadLibrary("AudioEngine");
    }

    public interface BeatPlayerListener {
        // 播放时间回调
        void onTimeChanged(int timeMs);
        // 播放结束回调
        void onPlayEnd();
    }

    // 监听器
    private BeatPlayerListener mListener = null;

    // 初始化
    public BeatPlayer(Context context) {
        super();
        AudioDevice.setupEnvironment(context);
    }

    // 设置监听器
    public void setListener(BeatPlayerListener listener) {
        // Replaces any earlier listener; with null, timeChanged and playEnd do nothing.
        mListener = listener;
    }

    // 时间变化
    public void timeChanged(int timeMs) {
        // Times are in milliseconds and are passed through as received.
        if(mListener != null) {
            mListener.onTimeChanged(timeMs);
        }
    }

    // 播放结束
    public void playEnd() {
        if(mListener != null) {
            mListener.onPlayEnd();
        }
    }

    // 初始化
    public native void init(String accoFile, String beatFile, String configFile);
    // 清理
    public native void release();


    // 开始
    public native void play();
    // 停止
    public native void stop();
    // 暂停
    public native void pause();
    // 恢复
    public native void resume();

    // 跳转到指定时间
    public native void setCurrentTime(int timeMs);
    // 获取当前播放时间
    public native int getCurrentTime();
    // 获取总时长
    public native int getDuration();

    // 设置歌声文件音量
    public native void setVoiceVolume(int volume);
    public native int getVoiceVolume();

    // 和弦
    public native void setChordVolume(int volume);
    public native int getChordVolume();
    public native void setChordDelay(int delay);
    public native int getChordDelay();
    // 鼓点
    public native void setDrumVolume(int volume);
    public native int getDrumVolume();
    public native void setDrumDelay(int delay);
    public native int getDrumDelay();

    public native void setEffectId(int effectId);
    public native int getEffectId();
    public native void setEffectStrength(int effectStrength);
    public native int getEffectStrength();

    public native void setVoiceId(int voiceId);
    public native int getVoiceId();
    public native void setVoiceStrength(int voiceStrength);
    public native int getVoiceStrength();

    public native void setEqId(int eqId);
    public native int getEqId();
    public native void setEQGain(int pos, float eQGain);
    public native float getEQGain(int pos);

    public native void setDeNoiseId(int voiceId);
    public native int getDeNoise();
    public native void setDeEsserId(int deEsserId);
    public native int getDeEsserId();

    /**
     * getDelayStep has no setter here; the chord and drum delay setters take plain ints with no
     * Java-side checks.
     */
    public native int getDelayStep();
}
