/*
 * Drives a native beat-practice session through init and release, start and stop. Metronome, drum
 * and chord playback are controlled along with BPM, numerator, chord rate and chord volume.
 * Loop-end events reach the listener through onLoopNotify, which does nothing while no listener is
 * set.
 */
package com.pelnoren.audioengine;

import android.content.Context;

import com.pelnoren.audioengine.utils.AudioDevice;

/**
 * 节奏练习组件
 */
public class BeatPractise {
    static {
        // Library load at class initialization binds the native methods below.
        System.loadLibrary("AudioEngine");
    }

    public interface BeatPractiseListener {
        // 循环结束回调
        void onLoopNotify();
    }

    // 监听器
    private BeatPractiseListener mListener = null;

    // 初始化
    public BeatPractise(Context context) {
        super();
        AudioDevice.setupEnvironment(context);
    }

    // 设置监听器
    public void setListener(BeatPractiseListener listener) {
        mListener = listener;
    }

    // 循环结束
    public void onLoopNotify() {
        if(mListener != null) {
            mListener.onLoopNotify();
        }
    }


    // 初始化
    public native void init();
    // 清理
    public native void release();

    // 开关节拍器
    public native void openMetronome();
    public native void closeMetronome();
    public native void playDrumFile(String path);
    public native void playChordFile(String path);
    public native void playChordExtraFile(String path);

    public native float getMetronomeBPM();
    /**
     * BPM is a float and the numerator an int, both passed to native code unchanged.
     */
    public native void setMetronomeBPM(float BPM);
    public native void setMetronomeNumerator(int Numerator);
    public native int getMetronomeNumerator();
    public native void setChordRate(float rate);
    public native float getChordRate();

    // 设置和弦音量
    public native void setChordVolume(int volume);
    public native int getChordVolume();

    // 开始
    public native void start();
    // 停止
    public native void stop();
}
