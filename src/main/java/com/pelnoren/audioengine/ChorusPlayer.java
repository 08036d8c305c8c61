/*
 * Java side of a native duet player, where init names an accompaniment, a chorus file and a config
 * file. Native calls handle transport, seeking and duration along with per-track volume, delay,
 * pitch and effect settings, each with a getter. Its listener slot holds an
 * AudioPlayer.AudioPlayerListener. timeChanged and playEnd forward time and end-of-playback events
 * to that listener only when one is set.
 */
package com.pelnoren.audioengine;

import android.content.Context;

import com.pelnoren.audioengine.utils.AudioDevice;

/**
 * 双人合唱播放组件
 */
public class ChorusPlayer {
    static {
        // AudioEngine is loaded at class initialization so the native methods bind.
        System.loadLibrary("AudioEngine");
    }

    public interface ChorusPlayerListener {
        // 播放时间回调
        void onTimeChanged(int timeMs);
        // 播放结束回调
        void onPlayEnd();
    }

    // 监听器
    private AudioPlayer.AudioPlayerListener mListener = null;

    // 初始化
    public ChorusPlayer(Context context) {
        super();
        AudioDevice.setupEnvironment(context);
    }

    // 设置监听器
    public void setListener(AudioPlayer.AudioPlayerListener listener) {
        // Takes an AudioPlayer.AudioPlayerListener and replaces any earlier one; null makes the
        // forwarding methods no-ops.
        mListener = listener;
    }

    // 时间变化
    public void timeChanged(int timeMs) {
        // Time is in milliseconds and passed through as received.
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
    public native void init(String accoFile, String chorusFile, String configFile);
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

    // 设置伴奏文件音量
    public native void setAccoVolume(int volume);
    public native int getAccoVolume();

    // 设置和唱文件音量
    public native void setChorusVolume(int volume);
    public native int getChorusVolume();

    /**
     * 设置是否以伴奏时长为准
     * @param enable 是否
     */
    public native void setDurationAlignToAcco(boolean enable);

    // 设置控制时间 ms
    public native void setControlTime(int accoStart, int chorusStart, int stop);


    /**
     * Voice and chorus delays are set independently and read back by their own getters.
     */
    public native void setVoiceDelay(int delay);
    public native int getVoiceDelay();
    public native void setChorusDelay(int delay);
    public native int getChorusDelay();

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

    public native int getDelayStep();

    // 设置伴音音高
    public native void setAccoPitch(int PitchLevel);
    public native int getAccoPitch();
    // 设置音量
    public native void setVoiceVolume(int volume);
    /**
     * The voice volume getter and setter sit apart from the accompaniment and chorus volumes, so
     * each of the three tracks has its own level.
     */
    public native int getVoiceVolume();
}
