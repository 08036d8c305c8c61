/*
 * Prepares the native audio engine for the current device. The first setupEnvironment call keeps
 * the application context and reads three values from AudioManager into the public static fields:
 * output sample rate, frames per buffer and unprocessed-source support. It passes them to native
 * code, then initializes EffectUtils and HWDevice. Every call then runs EffectUtils.checkDB and
 * HWDevice.openKaraoke.
 */
package com.pelnoren.audioengine.utils;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

public class AudioDevice {

    static {
        // Loads the native library behind every native method here, once, when the class is first
        // used.
        System.loadLibrary("AudioEngine");
    }

    // 设备采样率，每秒采样点数（Hz）
    public static int deviceSampleRate = 44100;
    // 一次采样点数
    public static int deviceFramesPreBuffer = 1024;
    // 设备是否支持Unprocessed预处理
    public static boolean deviceSupportUnprocessed = false;

    /**
     * Set by the first setupEnvironment call and never cleared; being non-null is what marks the
     * one-time setup as done.
     */
    public static Context deviceApplicationContext;

    public static void setupEnvironment(Context context) {
        if(deviceApplicationContext==null){
            deviceApplicationContext = context.getApplicationContext();
            setupDeviceInfo();
            EffectUtils.init(context);
            HWDevice.initServer(deviceApplicationContext);
        }
        EffectUtils.checkDB();
        // HWDevice.initServer must have run first, since openKaraoke returns without doing
        // anything while HWDevice holds no context.
        HWDevice.openKaraoke();
    }

    /**
     * 获取设备的音频采集和混音时需要的一些参数信息
     */
    private static void setupDeviceInfo() {
        AudioManager audioManager = (AudioManager) deviceApplicationContext
                .getSystemService(Context.AUDIO_SERVICE);
        String sampleRateStr = audioManager
                .getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        try {
            // Integer.parseInt throws NumberFormatException for a null or non-numeric property, so
            // the field then keeps its default of 44100; a property of "48000" sets it to 48000.
            int preSampleRate = Integer.parseInt(sampleRateStr);
            deviceSampleRate = preSampleRate;
        } catch (NumberFormatException e) {
        }
        String framesBufferStr = audioManager
                .getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        try {
            int preFramesBuffer = Integer.parseInt(framesBufferStr);
            deviceFramesPreBuffer = preFramesBuffer;
        } catch (NumberFormatException e) {
        }

        int sdk_int = Build.VERSION.SDK_INT;
        // Queried only on API 24 (N) and above, so older versions keep false; Boolean.parseBoolean
        // also gives false for null or any text other than "true", ignoring case.
        if (sdk_int >= Build.VERSION_CODES.N) {
            String supportUnprocessedStr = audioManager.getProperty(AudioManager.PROPERTY_SUPPORT_AUDIO_SOURCE_UNPROCESSED);
            try {
                boolean tempSupport = Boolean.parseBoolean(supportUnprocessedStr);
                deviceSupportUnprocessed = tempSupport;
            } catch (NumberFormatException e) {
            }
        }

        // Hands the final values to the native engine, including the defaults where parsing
        // failed.
        setHardWareParam(deviceSampleRate, deviceFramesPreBuffer, deviceSupportUnprocessed);
    }

    /**
     * 設定硬體參數
     *
     * @param sampleRate
     *            音訊取樣頻率
     * @param framesBuffer
     *            音訊緩衝區頻率
     * @param supportUnprocessed
     *            該設備是否支援unprocessed聲音源模式
     */
    private static native void setHardWareParam(int sampleRate,
                                         int framesBuffer, boolean supportUnprocessed);

    /*设置硬件采集是否暂停 opened  true 打开 false 暂停*/
    public static native void setAudioDeviceOpen(boolean opened);

    /*audio device 是否打开*/
    public static native boolean getAudioDeviceOpen();

    public static native boolean isDeviceInBackList();

    public static native float getVoiceSoftPostGain();

    public static native float getVoiceSoftPreGain();

    public static native int getAudioInputMode();

    public static native String getDevicModel();

    public static native String getDeviceName();

    public static native String getDeviceCompany();

    public static native boolean isAudioInputZero();

    public static native int getDeviceDelayStep();

    public static native float getAgcGain();

}
