/*
 * Native bindings for scene detection, reached through one shared instance. Detection takes one
 * image with its format, size and rotation and returns an array of SceneDetectApi.SceneResult.
 */
package com.megvii.facepp.multi.sdk.jni;

import com.megvii.facepp.multi.sdk.SceneDetectApi;

public class SceneDetectJni {
    private static SceneDetectJni mInstance;

    public static SceneDetectJni instance() {
        if (null == mInstance) {
            mInstance = new SceneDetectJni();
        }
        return mInstance;
    }

    private SceneDetectJni() {
    }

    public native int nativeInitSceneDetect(long handle);

    public native SceneDetectApi.SceneResult[] nativeDetectScene(long handle, byte[] data, int imgFormat, int width, int height, int rotation);

    public native void nativeReleaseSceneDetect(long handle);
}
