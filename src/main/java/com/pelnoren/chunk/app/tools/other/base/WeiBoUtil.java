/*
 * Abstract base for Sina Weibo login. init builds the AuthInfo from the app key, redirect address
 * and requested scopes, then installs the Weibo SDK with it. The other methods save and restore an
 * Oauth2AccessToken, test whether the stored session is still usable, and turn a Weibo User into a
 * TripartiteUserInfo. Tokens and profiles share the private "login_sdk" preferences under keys
 * prefixed "sina_". mAuthInfo stays null until init runs.
 */
package com.pelnoren.chunk.app.tools.other.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfo;
import com.pelnoren.chunk.app.tools.other.info.weibo.User;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public abstract class WeiBoUtil {

    //调用init方法才能生效

    protected AuthInfo mAuthInfo;

    /**
     * Used only to build AuthInfo and to open the preferences file.
     */
    private Context mContext;

    public WeiBoUtil(Context context) {
        this.mContext = context;
    }

    /**
     * 初始化新浪微博SDK
     */
    protected void init() {
        // 创建微博实例
        mAuthInfo = new AuthInfo(mContext, "WEIBO_APP_KEY", "http://www.sample-site.example",
                "friendships_groups_read,follow_app_official_microblog,upload_url_text");
        WbSdk.install(mContext, mAuthInfo);
    }

    /**
     * user and user.gender must be non-null, since the switch reads gender directly. "m" gives
     * "1", "f" gives "2", "n" gives "0", and any other value leaves gender as "".
     */
    public TripartiteUserInfo parseUserInfo(User user) {
        TripartiteUserInfo userInfo = new TripartiteUserInfo();
        userInfo.setUserId(user.id);
        userInfo.setAvatarUrl(user.profile_image_url);
        String gender = "";
        switch (user.gender) {
            case "m"://m:男、f:女、n:未知
                gender = "1";//男生
                break;
            case "f":
                gender = "2";//女生
                break;
            case "n":
                gender = "0";//未知
                break;
        }
        userInfo.setGender(gender);
        userInfo.setNickname(user.name);
        userInfo.setPlatformName("sina");
        return userInfo;
    }

    /**
     * 判断授权是否有效
     *
     * @return 授权是否有效
     */
    public boolean isValid() {
        Oauth2AccessToken token = readAccessToken();
        // Requires both the SDK session check and a stored expiry no earlier than
        // System.currentTimeMillis(). For example, an expiry of 5,000 passes at now 4,999 and
        // fails at 5,001.
        return token != null && token.isSessionValid() && (token.getExpiresTime() >= System.currentTimeMillis());
    }

    /**
     * 保存用户信息
     *
     * @return 是否保存成功
     */
    protected boolean writeUser(TripartiteUserInfo userInfo) {
        boolean bool = false;
        if (userInfo != null) {
            SharedPreferences pre = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pre.edit();
            editor.putString("sina_user_platform", "sina");
            editor.putString("sina_user_uid", userInfo.getUserId());
            editor.putString("sina_user_name", userInfo.getNickname());
            editor.putString("sina_user_avatar", userInfo.getAvatarUrl());
            editor.putString("sina_user_gender", userInfo.getGender());
            bool = editor.commit();
        }
        return bool;
    }

    /**
     * 保存AccessToken
     *
     * @return 是否保存成功
     */
    public boolean writeAccessToken(Object object) {
        boolean bool = false;
        // Only an Oauth2AccessToken is written. Other input returns false without touching
        // storage.
        if (object != null && object instanceof Oauth2AccessToken) {
            SharedPreferences pre = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pre.edit();
            editor.putString("sina_uid", ((Oauth2AccessToken) object).getUid());
            editor.putString("sina_access_token", ((Oauth2AccessToken) object).getToken());
            // getExpiresTime() is stored as returned, an absolute time, and read back unchanged.
            editor.putLong("sina_expires_time", ((Oauth2AccessToken) object).getExpiresTime());
            bool = editor.commit();
        }
        return bool;
    }

    /**
     * 读取Token
     */
    public Oauth2AccessToken readAccessToken() {
        // Always returns a token object. Missing keys give an empty uid and token and an expiry of
        // 0.
        Oauth2AccessToken mToken = new Oauth2AccessToken();
        SharedPreferences pre = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE);
        mToken.setUid(pre.getString("sina_uid", ""));
        mToken.setToken(pre.getString("sina_access_token", ""));
        mToken.setExpiresTime(pre.getLong("sina_expires_time", 0));
        return mToken;
    }

}
