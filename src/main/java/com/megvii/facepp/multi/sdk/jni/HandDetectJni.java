/*
 * Native bindings for hand detection, reached through one shared instance: init, detection on a
 * frame, configuration, per-hand queries by index and release, all keyed by the native handle.
 */
package com.megvii.facepp.multi.sdk.jni;

import com.megvii.facepp.multi.sdk.handskeleton.HandInfo;

public class HandDetectJni {
    private static HandDetectJni mInstance;

    public static HandDetectJni instance() {
        if (null == mInstance) {
            mInstance = new HandDetectJni();
        }
        return mInstance;
    }

    private HandDetectJni() {
    }

    public native int nativeInitHandDetect(long handle);

    public native int nativeDetectHand(long handle, byte[] data, int rotation, int width, int height, int imageType);

    public native int nativeSetConfig(long handle, int detectROI, int minHandSize, int result, int max_handNum, int points3D);

    public native float[] nativeGetConfig(long handle);

    /**
     * Both per-hand queries take a HandInfo supplied by the caller instead of returning one, so a
     * HandInfo with its 30 ready-made points can be passed in.
     */
    public native int nativeGetHandInfo(long handle, int index, HandInfo info);

    public native int nativeGetHandPoint(long handle, int handIdx, HandInfo handInfo);


    // 手势类别（绑定手的检测结果）
    public native float[] nativePredictGesture(long handle, int index);

    public native int nativeReleaseHandDetect(long handle);
}
