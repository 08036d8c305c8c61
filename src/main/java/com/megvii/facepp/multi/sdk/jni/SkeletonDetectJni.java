/*
 * Native bindings for body skeleton detection, reached through one shared instance. The frame and
 * image detect calls take identical arguments, including a SkeletonResult supplied by the caller,
 * and differ only in name; each returns an int.
 */
package com.megvii.facepp.multi.sdk.jni;

import com.megvii.facepp.multi.sdk.skeleton.SkeletonResult;

public class SkeletonDetectJni {
    private static SkeletonDetectJni mInstance;
    public static SkeletonDetectJni instance() {
        if (null == mInstance) {
            mInstance = new SkeletonDetectJni();
        }
        return mInstance;
    }

    private SkeletonDetectJni() {
    }

    public native int nativeInitSkeletonDetect(long handle);

    public native int nativeDetectSkeletonFrame(long handle, byte[] data, int format, int width, int height, int rotation, SkeletonResult result);

    public native int nativeDetectSkeletonImage(long handle, byte[] data, int format, int width, int height, int rotation, SkeletonResult result);

    public native void nativeReleaseSkeleton(long handle);
}
