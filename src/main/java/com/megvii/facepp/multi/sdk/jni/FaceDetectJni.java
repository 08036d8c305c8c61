/*
 * Native bindings for face detection, landmarks, pose, attributes and feature comparison, reached
 * through one shared instance. Every call takes the native handle, per-face calls also take a face
 * index, and most results come back as float arrays.
 */
package com.megvii.facepp.multi.sdk.jni;

public class FaceDetectJni {
	private static FaceDetectJni mInstance;
	/**
	 * Creates the instance on the first call and returns the same object afterwards.
	 */
	public static FaceDetectJni instance() {
		if (null == mInstance) {
			mInstance = new FaceDetectJni();
		}
		return mInstance;
	}
	
	private FaceDetectJni() {
	}
	
	//设置配置项
	public native float[] nativeGetFaceppConfig(long handle);
	/**
	 * Unlike the getter above, which returns a single float array, this setter takes each setting
	 * as a separate typed argument, ending with a boolean flag.
	 */
	public native int nativeSetFaceppConfig(long handle, int DetectionMode, int MinFaceSize, int OnePixForMinFaceSize, int WidthStep,
											int Rotation, int LandmarkNum, float MinFaceThreshold, boolean One2ManyFlag);
	
	//初始化检测器
	public native int nativeInitFaceDetect(long handle);
	
	//检测一帧图片
	public native int nativeFaceDetect(long handle, byte[] data, int ColorType, int Width, int Height, int WidthStep);
	
	//提取特征值
	public native int nativeExtractFeature(long handle, int index);
	
	//获取特征值
	public native byte[] nativeGetFeatureData(long handle, int index);
	
	//比较特征值（1:1）
	public native double nativeFaceCompare(long handle, byte[] feature1, byte[] feature2, int length);
	
	//获取检测结果
	public native float[] nativeGetFaceInfo(long handle, int index);

	// 获取脸部朝向与表情
	public native float[] nativeGetPose3D(long handle, int index);
	public native float[] nativeGetExpression(long handle, int index);

	// 人脸属性
	public native float[] nativeGetAttribute(long handle, int index);
	//年龄性别
	public native float[] nativeGetAgeGender(long handle, int index);

	// 视线方向
	public native float[] nativeGetGaze(long handle, int index);

	//获取结果
	public native float[] nativeGetLandmark(long handle, int index, int lanndmarkNum, boolean isGaze);
	//获取保存的人脸位置信息
	public native float[] nativeGetRect(long handle, int index, boolean isAbsolute);
	
	//释放检测器
	public native void nativeReleaseFaceDetect(long handle);
}
