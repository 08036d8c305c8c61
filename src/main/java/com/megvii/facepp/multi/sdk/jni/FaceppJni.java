/*
 * Native bindings for the shared handle, version and model queries, reached through one shared
 * instance.
 */
package com.megvii.facepp.multi.sdk.jni;

public class FaceppJni {
	private static FaceppJni mInstance;
	public static FaceppJni instance() {
		if (null == mInstance) {
			mInstance = new FaceppJni();
		}
		return mInstance;
	}
	
	private FaceppJni() {
	}
	
	public native int nativeInitHandle(byte[] license, long[] handle);
			
	public native String nativeGetApiVersion();
			
	public native long nativeGetApiName();
			
	public native int nativeReleaseHandle(long handle);
			
	public native long nativeGetModelAbility(byte[] model);
	
	static{
		// Runs once when the class is initialized, so the library is loaded on the first use of
		// FaceppJni; its native methods cannot be linked before that.
		System.loadLibrary("MegFacePPMulti-jni-1.0");
	}

    public native int nativeSetLogLevel(int level);

    public native int nativeSetOnlineModelAbility(String modelName,String url);

}
