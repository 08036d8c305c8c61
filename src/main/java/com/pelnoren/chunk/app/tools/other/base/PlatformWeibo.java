/*
 * Sets up the Weibo SDK on top of the preference storage inherited from PlatformWeiboUtil. init
 * builds an AuthInfo from the app key, redirect URL and comma-separated scope list, creates the
 * IWBAPI through WBAPIFactory and registers the app with both.
 */
package com.pelnoren.chunk.app.tools.other.base;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.SdkListener;
import com.sina.weibo.sdk.openapi.WBAPIFactory;

/**
 * 微博
 */
public class PlatformWeibo extends PlatformWeiboUtil{

    protected IWBAPI mWBAPI;
    protected AuthInfo mAuthInfo;

    public PlatformWeibo(Context context) {
        super(context);
    }

    protected void init() {
        mAuthInfo = new AuthInfo(mContext,
                "YOUR_WEIBO_APP_KEY", "http://www.app.example",
                "friendships_groups_read,follow_app_official_microblog,upload_url_text");
        mWBAPI = WBAPIFactory.createWBAPI(mContext);
        // registerApp reports the result of SDK setup through this listener; neither callback
        // changes any state here.
        mWBAPI.registerApp(mContext, mAuthInfo, new SdkListener() {
            @Override
            public void onInitSuccess() {

            }

            @Override
            public void onInitFailure(Exception e) {

            }
        });
    }
}
