package com.pelnoren.chunk.app.tools.other.base;

import android.content.Context;
import android.content.Intent;

/**
 * Facebook 平台信息类：登录与分享从此派生，并接收 Facebook 页面的返回结果。
 */
public abstract class PlatformFacebook extends PlatformFacebookUtil {

    public PlatformFacebook(Context context) {
        super(context);
    }

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
