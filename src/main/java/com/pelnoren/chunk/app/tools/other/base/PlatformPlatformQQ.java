/*
 * Base for QQ login classes. It holds a Tencent SDK instance that is seeded from the stored QQ
 * token. Subclasses must call init() and check its result before using mTenCent, because mTenCent
 * stays null until init runs and when QQ is not installed. Subclasses also implement
 * onActivityResult to handle QQ results.
 */
package com.pelnoren.chunk.app.tools.other.base;

import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.Tencent;

/**
 * <pre>
 *     desc   : QQ工具类
 * </pre>
 */

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public abstract class PlatformPlatformQQ extends PlatformQQUtil {


    protected Tencent mTenCent;

    public PlatformPlatformQQ(Context context) {
        super(context);
    }

    protected boolean init(){

        if(isInstall()){

            mTenCent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext, "com.pelnoren.party.ShareImageFileProvider");
            QQToken qqTokenInfo = readAccessToken();
            if(qqTokenInfo != null){
                mTenCent.setOpenId(qqTokenInfo.getOpenId());
                // The SDK expects the seconds remaining, not an absolute time. For example, a
                // stored expiry of second 5000 with a current time of 4,000,000 ms gives "1000".
                mTenCent.setAccessToken(qqTokenInfo.getAccessToken(), String.valueOf(qqTokenInfo.getExpireTimeInSecond() - System.currentTimeMillis() / 1000));
            }else{
                mTenCent.setOpenId("");
                mTenCent.setAccessToken("", "-1");
            }
            Tencent.setIsPermissionGranted(true);
            return true;
        } else {
            return false;
        }
    }

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
