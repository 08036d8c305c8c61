/*
 * Java handle for a native joiner that appends one audio file to another, optionally with effects.
 * Setup, running, cancelling and releasing all happen in native code, and the progress listener is
 * the only Java state.
 */
package com.pelnoren.audioengine.utils;

/**
 * 将两个文件合成一个文件，不是混合二合一。
 * 例如 .wav + .m4a = .wav，带效果
 *
 */
public class AudioFileLinker {

    static {
        System.loadLibrary("AudioEngine");
    }

    /**
     * Integer file-type codes; 0 and 1 are the only values defined here.
     */
    public static final int FileTypeWave = 0;
    public static final int FileTypeM4a = 1;

    private AudioFileLinkListener mListener = null;

    /**
     * Forwards a progress value to the listener; with no listener set, the value is dropped.
     */
    public void onAudioFileLinkProgress(float progress) {
        if (mListener != null) {
            mListener.onAudioFileLinkProgress(progress);
        }
    }

    /**
     * Replaces any earlier listener, and passing null stops progress forwarding.
     */
    public void setListener(AudioFileLinkListener listener) {
        mListener = listener;
    }

    /**
     * 初始化链接器
     * @param headPath 前段文件
     * @param tailPath 后段文件
     * @param outPath 输出文件
     */
    public native void init(String headPath, String tailPath, String outPath);

    public native void setStartTime(int startTime);

    public native void setDelayTime(int delayTime);

    public native void setEQGain(int point, float gain);

    public native float getGain();

    public native void setAutoGain(boolean autoGain);

    public native void setOutFileType(int type);

    public native void setDeNoiseId(int deNoiseId);

    public native void setDeEsserId(int deEsserId);

    public native void setEqId(int eqId);

    public native void setVoiceId(int voiceId);

    public native void setVoiceStrength(int voiceStrength);

    public native boolean haveEffect();

    public native int run();

    public native void cancel();

    public native void release();

    public native float getPeak();

    public native String getError();

    /**
     * 音频文件链接器 事件回调
     */
    public interface AudioFileLinkListener {
        void onAudioFileLinkProgress(float progress);
    }
}
