/*
 * Native bindings for body segmentation, reached through one shared instance. Each call takes a
 * handle that identifies the native segmenter.
 */
package com.megvii.facepp.multi.sdk.jni;

import com.megvii.facepp.multi.sdk.segment.SegmentResult;

public class BodySegmentJni {
    private static BodySegmentJni mInstance;
    /**
     * Creates the instance on the first call and returns that same object afterwards; the private
     * constructor makes this the only way to get one.
     */
    public static BodySegmentJni instance() {
        if (null == mInstance) {
            mInstance = new BodySegmentJni();
        }
        return mInstance;
    }

    private BodySegmentJni() {
    }
    //初始化抠图器
    public native int initBodySegment(long handle, int detectionMode, int option);

    //执行抠图，返回抠图结果
    public native SegmentResult segmentFrame(long handle, byte[] data, int format, int width, int height, int rotation);

    //执行抠图
    public native float[] bodySegment(long handle, byte[] data, int format, int width, int height, int rotation);

    //重置（清除历次抠图结果）
    public native int reset(long handle);

    //释放抠图器
    public native int releaseBodySegment(long handle);
}
