package com.pelnoren.chunk.app.tools.other.base.sina;

import android.content.Context;

import com.pelnoren.chunk.app.tools.other.base.PlatformExecutor;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * 微博用户开放接口：按用户编号读取用户信息（users/show）。
 */
public class UsersAPI {
    private static final String API_HOST = "https://api.weibo.com";

    private final String mAppKey;
    private final Oauth2AccessToken mAccessToken;

    public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        mAppKey = appKey;
        mAccessToken = accessToken;
    }

    /**
     * Reads the user's profile; the listener gets the JSON text, or the failure as a
     * WeiboException, on the main thread.
     */
    public void show(long uid, final RequestListener listener) {
        PlatformExecutor.Params params = new PlatformExecutor.Params();
        params.add("source", mAppKey);
        params.add("access_token", mAccessToken == null ? "" : mAccessToken.getToken());
        params.add("uid", String.valueOf(uid));
        new PlatformExecutor().setHost(API_HOST).setApi("/2/users/show.json").setParams(params)
                .setRequestListener(new PlatformExecutor.IRequestListener() {
                    @Override
                    public void onRequestSuccess(String response) {
                        if (listener != null) {
                            listener.onComplete(response);
                        }
                    }

                    @Override
                    public void onRequestFail(String error) {
                        if (listener != null) {
                            listener.onWeiboException(new WeiboException(error));
                        }
                    }
                }).execute();
    }
}
