/*
 * Java side of a native recorder for singing along with a beat. It is prepared by either
 * initRecordTypeDrum or initRecordTypeChord, and native code handles start and stop, metronome,
 * drum and chord playback, volumes, effects and loopback. setHeadset opens hardware karaoke mode
 * through HWDevice before passing the state to native code. Recording progress, completion and
 * loop-end events arrive through three forwarding methods and reach the listener only when one is
 * set.
 */
package com.pelnoren.audioengine;

import android.content.Context;

import com.pelnoren.audioengine.utils.AudioDevice;
import com.pelnoren.audioengine.utils.HWDevice;

/**
 * 跟着节奏K歌录音组件
 *  - 支持音频效果
 *  - 支持跟着节奏、和弦、鼓点
 */
public class BeatRecorder {
    static {
        // Class initialization loads AudioEngine so the native declarations resolve.
        System.loadLibrary("AudioEngine");
    }

    public interface BeatRecorderListener {
        // 录制进度
        void onRecordTimeChanged(int time);
        // 录制结束
        void onRecordComplete();
        // 循环结束
        void onLoopNotify();
    };

    // 监听器
    private BeatRecorderListener mListener = null;

    // 初始化
    public BeatRecorder(Context context) {
        super();
        // 初始化环境变量
        AudioDevice.setupEnvironment(context);

    }

    // 设置监听器
    public void setListener(BeatRecorderListener listener) {
        mListener = listener;
    }

    // 设置耳机状态
    public void setHeadset(boolean bHeadset){
        // 打开硬件K歌模式
        if (bHeadset) {
            // Hardware karaoke mode opens only for true, before the native headset state is set;
            // false reaches native code alone.
            HWDevice.openKaraoke();
        }

        setHeadsetNative(bHeadset);
    }

    // 录制进度
    public void recordTimeChanged(int time) {
        // The forwarding methods are not called inside this class; each passes its arguments
        // straight to the listener.
        if (mListener != null) {
            mListener.onRecordTimeChanged(time);
        }
    }

    // 结束录制
    public void recordComplete() {
        if (mListener != null) {
            mListener.onRecordComplete();
        }
    }

    // 循环结束
    public void onLoopNotify() {
        if (mListener != null) {
            mListener.onLoopNotify();
        }
    }


    // 初始化
    public native void initRecordTypeDrum(String bpmFile, String docFile, String keyFile);
    public native void initRecordTypeChord(String vocFile, String keyFile);
    // 清理
    public native void release();

    // 开始
    public native void start();
    // 停止
    public native void stop();

    /**
     * Duration and loopback go straight to native code; there is no Java-side getter for the
     * duration.
     */
    public native void setRecordDuration(int duration);
    public native void setLoopback(boolean enable);

    // 开关节拍器
    public native void openMetronome();
    public native void closeMetronome();
    public native void playDrumFile(String path);
    public native void playChordFile(String path);
    public native void playChordExtraFile(String path);

    public native float getMetronomeBPM();
    public native void setMetronomeBPM(float BPM);
    public native void setMetronomeNumerator(int Numerator);
    public native int getMetronomeNumerator();
    public native void setChordRate(float rate);
    public native float getChordRate();

    // 设置和弦音量
    public native void setChordVolume(int volume);
    public native int getChordVolume();

    public native void setVoiceVolume(int voiceVolume);
    public native int getVoiceVolume();

    public native void setEffectId(int pos);
    public native int getEffectId();
    public native void setEffectStrength(int effectStrength);
    public native int getEffectStrength();

    // 设置耳返
    private native void setHeadsetNative(boolean bHeadset);
    public native boolean getHeadset();
    public native boolean getLoopback();
    public native boolean getEnableLoopback();

    // 当前时间
    public native int getCurrentTime();
}
