/*
 * Native license bindings reached through one shared instance. The context and license calls take
 * no handle; only the expiry query does.
 */
package com.megvii.facepp.multi.sdk.jni;

public class FacePPLicenseJni {
	private static FacePPLicenseJni mInstance;
	public static FacePPLicenseJni instance() {
		if (null == mInstance) {
			mInstance = new FacePPLicenseJni();
		}
		return mInstance;
	}
	
	private FacePPLicenseJni() {
	}
	
	//获取用户授权
	public native String nativeGetContext(String uuid, long issueTime, long expireTime);
			
	//获取过期时间
	public native long nativeGetExpiretime(long handle);
	
	//设置用户授权
	public native int nativeSetLicense(String license);
}
