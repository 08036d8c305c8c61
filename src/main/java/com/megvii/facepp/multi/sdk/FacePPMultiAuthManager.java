/*
 * Passes license requests to native code. getContext builds the request string from the caller's
 * context, the API name and the ability mask given at construction. setLicense installs a returned
 * license, and checkCachedLicense reports when the stored license expires. The native license
 * library loads when the class is first initialized.
 */
package com.megvii.facepp.multi.sdk;

import com.megvii.facepp.multi.sdk.jni.FacePPLicenseJni;
import com.megvii.facepp.multi.sdk.jni.FaceppJni;
import com.megvii.licensemanager.sdk.ILicenseManager;

public class FacePPMultiAuthManager implements ILicenseManager {

    private long abilities;

    public FacePPMultiAuthManager(long abilities) {
        this.abilities = abilities;
    }

    /**
     * 获取机器码
     * @param Context 上下文字符串
     * @return 据此生成licence
     */
    @Override
    public String getContext(String Context) {
        return  FacePPLicenseJni.instance()
                .nativeGetContext(Context, FaceppApi.getInstance().getApiName(),abilities);

    }

    /**
     * check store License
     * @param License 授权文件，格式为 "授权,在线模型能力"
     */
    @Override
    public int setLicense(String License,String image){
        // Exactly two comma-separated parts are required: "a,b" sends a as the license and b as
        // the online model ability. "a" or "a,b,c" gives INVALID_ARGUMENT, and so does "a,"
        // because split drops trailing empty strings.
        String[] Licenses =License.split(",");
        if( Licenses.length != 2){
            return FaceppApi.MG_RETCODE_INVALID_ARGUMENT;
        }
        // The online model ability is set first and its result is ignored; only the license call's
        // code is returned.
        FaceppJni.instance().nativeSetOnlineModelAbility(Licenses[1], image);
        return FacePPLicenseJni.instance().nativeSetLicense(Licenses[0]);
    }

    /**
     * 检查保存的License
     * @return
     * 0 失效 or 未授权  ！0 授权到期时间时间戳 （ms）
     */
    @Override
    public long checkCachedLicense() {
        long cachedLicense = FacePPLicenseJni.instance()
                .nativeGetExpiretime(FaceppJni.instance().nativeGetApiName());
        // Multiplied by 1000 so that 0 still means no valid license; for example, 5 becomes 5000.
        return cachedLicense*1000;
    }

    /**
     * 获取sdk版本
     */
    @Override
    public String getVersion() {
        return FaceppApi.getInstance().getApiVersion();
    }

    static {
        System.loadLibrary("MegviiLicenseManager-jni-0.3.1");
    }
}
