/*
 * Drives karaoke mode through the HwAudioKit library on devices whose native device name passes
 * isHWDevice. initServer keeps the application context, or marks the feature unsupported on other
 * devices. The first openKaraoke creates the kit and starts its asynchronous binding. mCallback
 * then creates the karaoke feature when the kit binds; once the feature binds and reports support,
 * it enables loopback natively and opens karaoke. Later openKaraoke calls go straight to tryOpen,
 * and all this state is static and shared.
 */
package com.pelnoren.audioengine.utils;

import android.content.Context;
import android.util.Log;

import com.huawei.multimedia.audiokit.interfaces.HwAudioKaraokeFeatureKit;
import com.huawei.multimedia.audiokit.interfaces.HwAudioKit;
import com.huawei.multimedia.audiokit.interfaces.IAudioKitCallback;

public class HWDevice {

    static {
        System.loadLibrary("AudioEngine");
    }

    private static Context mContext;
    private static HwAudioKit mHwAudioKit;
    private static HwAudioKaraokeFeatureKit mHwAudioKaraokeFeatureKit;
    private static boolean mIsAudiokitBindSuccess = false;
    private static boolean mIsAudiokitKaraokeBindSuccess = false;
    /**
     * Starts true and is only ever set to false, after which openKaraoke returns at once.
     */
    private static boolean mSupported = true;
    private static boolean mIsKaraokeOpened = false;
    private static String TAG = "AudioEngine";


    public static void initServer(Context context) {
        if (!isHWDevice()) {
            mSupported = false;
            return;
        }

        if (mContext == null) {
            mContext = context.getApplicationContext();
        }
    }

    public static void openKaraoke() {
        if (!mSupported || mContext == null) {
            return;
        }

        if (mHwAudioKit == null) {
            HwAudioKit hwAudioKit = new HwAudioKit(mContext, mCallback);
            mHwAudioKit = hwAudioKit;
            hwAudioKit.initialize();
            // Returns without opening because the kit binds asynchronously; mCallback calls
            // tryOpen itself once the karaoke feature is bound.
            return;
        }

        // Reached only when a kit already exists; tryOpen returns false until both bindings have
        // succeeded, so a call made while binding is pending does nothing.
        tryOpen();
    }

    public static void destroyHWKaraoke() {
        mIsAudiokitKaraokeBindSuccess = false;
        mIsKaraokeOpened = false;
        if (mHwAudioKaraokeFeatureKit != null) {
            mHwAudioKaraokeFeatureKit.destroy();
            mHwAudioKaraokeFeatureKit = null;
        }
    }

    public static void destroyHWKit() {
        mIsAudiokitBindSuccess = false;
        if (mHwAudioKit != null) {
            mHwAudioKit.destroy();
            mHwAudioKit = null;
        }
    }

    /**
     * Destroys the karaoke feature first and then the kit that created it.
     */
    public static void destroy() {
        destroyHWKaraoke();
        destroyHWKit();
    }

    private static IAudioKitCallback mCallback = new IAudioKitCallback() {
        @Override
        public void onResult(int resultCode) {
            Log.d(TAG, "HWDevice onResult: " + resultCode);
            switch (resultCode) {
                // Code 2 turns support off for good and tears both objects down.
                case 2:
                    Log.d(TAG, "HWDevice karaoke not support");
                    mSupported = false;
                    destroy();
                    break;
                // 音频服务绑定成功
                case 0:
                    // Kit bound: the karaoke feature is created here, and its own bind result
                    // comes back as code 1000.
                    if (mHwAudioKit != null) {
                        mIsAudiokitBindSuccess = true;
                        if (mHwAudioKit.isFeatureSupported(HwAudioKit.FeatureType.HWAUDIO_FEATURE_KARAOKE)) {
                            mHwAudioKaraokeFeatureKit = (HwAudioKaraokeFeatureKit) mHwAudioKit.createFeature(HwAudioKit.FeatureType.HWAUDIO_FEATURE_KARAOKE);
                        } else {
                            mSupported = false;
                            destroy();
                            Log.d(TAG, "HWDevice karaoke  not support");
                        }
                    }
                    break;
                // 卡拉OK特性绑定成功
                case 1000:
                    if (mHwAudioKaraokeFeatureKit != null) {
                        mIsAudiokitKaraokeBindSuccess = true;
                        if (mHwAudioKaraokeFeatureKit.isKaraokeFeatureSupport()) {
                            Log.d(TAG, "HWDevice karaoke support");

                            setSystemSupportLoopback(true);
                            tryOpen();
                        } else {
                            Log.d(TAG, "HWDevice karaoke not support");
                            // Turns support off here without destroying either object.
                            mSupported = false;
                        }
                    }
                    break;
                // Any other code destroys both objects but leaves mSupported true, so the next
                // openKaraoke builds a new kit and binds again.
                default:
                    destroy();
                    break;
            }
        }
    };

    /**
     * Enables karaoke only when kit and feature are both bound and present. The return value and
     * mIsKaraokeOpened depend only on the enable call, so a failed zero vocal-volume setting is
     * logged but still counts as success.
     */
    private static boolean tryOpen() {
        HwAudioKit hwAudioKit = mHwAudioKit;
        HwAudioKaraokeFeatureKit hwAudioKaraokeFeatureKit = mHwAudioKaraokeFeatureKit;
        if ((!mIsAudiokitBindSuccess) || hwAudioKit == null) {
            return false;
        }
        if (!mIsAudiokitKaraokeBindSuccess || hwAudioKaraokeFeatureKit == null) {
            return false;
        }

        boolean isSuccess = false;
        int openRet = hwAudioKaraokeFeatureKit.enableKaraokeFeature(true);
        if (openRet == 0) {
            Log.d(TAG, "HWDevice open success");
            int setParamRet = hwAudioKaraokeFeatureKit.setParameter(
                    HwAudioKaraokeFeatureKit.ParameName.CMD_SET_VOCAL_VOLUME_BASE, 0);
            if (setParamRet == 0) {
                Log.d(TAG, "HWDevice mute success");
            } else {
                Log.d(TAG, "HWDevice mute error: " + setParamRet);
            }
        } else {
            Log.d(TAG, "HWDevice open error: " + openRet);
        }
        if (openRet == 0) {
            isSuccess = true;
            mIsKaraokeOpened = true;
        }
        return isSuccess;
    }

    /**
     * Mirrors tryOpen: disables the feature and clears mIsKaraokeOpened only on a 0 result.
     */
    private static boolean tryClose() {
        HwAudioKit hwAudioKit = mHwAudioKit;
        HwAudioKaraokeFeatureKit hwAudioKaraokeFeatureKit = mHwAudioKaraokeFeatureKit;
        if ((!mIsAudiokitBindSuccess) || hwAudioKit == null) {
            return false;
        }
        if (!mIsAudiokitKaraokeBindSuccess || hwAudioKaraokeFeatureKit == null) {
            return false;
        }

        boolean isSuccess = false;
        int closeRet = hwAudioKaraokeFeatureKit.enableKaraokeFeature(false);
        if (closeRet == 0) {
            Log.d(TAG, "HWDevice close success");
        } else {
            Log.d(TAG, "HWDevice close error: " + closeRet);
        }
        if (closeRet == 0) {
            isSuccess = true;
            mIsKaraokeOpened = false;
        }
        return isSuccess;
    }

    /**
     * Returns whether the karaoke feature is currently open.
     */
    public static boolean isKaraokeOpened() {
        return mIsKaraokeOpened;
    }

    public static boolean isKaraokeSupported() {
        return mSupported;
    }

    public static boolean isHWDevice() {
        // Calls native AudioDevice.getDeviceName, so the AudioEngine library must be loadable;
        // startsWith is case-sensitive.
        return AudioDevice.getDeviceName().startsWith("HUAWEI");
    }

    private static native void setSystemSupportLoopback(boolean support);
}
