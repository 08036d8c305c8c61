/*
 * Native bindings for dense face landmark detection, reached through one shared instance, with
 * init, detect and release calls on a handle.
 */
package com.megvii.facepp.multi.sdk.jni;

import com.megvii.facepp.multi.sdk.denselmk.DlmkFaceDetail;

public class DenseLmkDetectJni {
    private static DenseLmkDetectJni mInstance;
    public static DenseLmkDetectJni instance() {
        if (null == mInstance) {
            mInstance = new DenseLmkDetectJni();
        }
        return mInstance;
    }

    private DenseLmkDetectJni() {
    }

    //初始化稠密关键点检测器.
    public native int nativeInitDenseLmkDetect(long handle);

    //稠密关键点.
    public native int nativeDetectDenseLmk(long handle, byte[] data, int width, int height, int widthStep,
                                           int channels, float[] desireOrientations, int[] facesDenseFaceLmkFace, int orientationNumber,
                                           DlmkFaceDetail pFacesDenseFaceLmkData);

    //释放稠密关键点检测器.
    public native void nativeReleaseDenseLmkDetect(long handle);
}
