/*
 * Stores Weibo login state in the same "login_sdk" SharedPreferences file the WeChat helper uses,
 * with "sina_" keys so the two platforms do not overwrite each other. The SDK's Oauth2AccessToken
 * is saved as uid, access token and absolute expiry, and rebuilt by writing those values into its
 * private fields through reflection. A token counts as valid only when the SDK agrees and its
 * expiry is not earlier than the server-adjusted clock from TimeFormat. Profiles come from the
 * SDK's User model via parseUserInfo(User), are stored with writeUser and rebuilt with readUser.
 */
package com.pelnoren.chunk.app.tools.other.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.URLUtil;

import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfo;
import com.pelnoren.chunk.app.tools.other.info.weibo.User;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.lang.reflect.Field;

/**
 * 微博平台的操作类
 */
public class PlatformWeiboUtil extends AbsPlatformUtil<TripartiteUserInfo, Oauth2AccessToken, Object>{

    public PlatformWeiboUtil(Context context) {
        super(context);
    }

    @Override
    protected boolean writeAccessToken(Object object) {
        // Anything that is not an Oauth2AccessToken, null included, returns false without touching
        // preferences.
        if (!(object instanceof Oauth2AccessToken)) {
            return false;
        }
        SharedPreferences.Editor editor = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE).edit();
        Oauth2AccessToken token = (Oauth2AccessToken) object;
        editor.putString("sina_uid", token.getUid());
        editor.putString("sina_access_token", token.getAccessToken());
        editor.putLong("sina_expires_time", token.getExpiresTime());
        return editor.commit();
    }

    @Override
    protected Oauth2AccessToken readAccessToken() {
        // Each field is set in its own try block, so a missing or inaccessible field is logged and
        // skipped while the others are still filled in; the token is returned even if all three
        // fail.
        Oauth2AccessToken token = new Oauth2AccessToken();
        SharedPreferences pref = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE);
        try {
            // 通过反射写入私有字段
            Field sinaUid = Oauth2AccessToken.class.getDeclaredField("mUid");
            if (sinaUid != null) {
                sinaUid.setAccessible(true);
                sinaUid.set(token, pref.getString("sina_uid", ""));
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            LogUtil.e(e);
        }
        try {
            // 通过反射写入私有字段
            Field sinaToken = Oauth2AccessToken.class.getDeclaredField("mAccessToken");
            if (sinaToken != null) {
                sinaToken.setAccessible(true);
                sinaToken.set(token, pref.getString("sina_access_token", ""));
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            LogUtil.e(e);
        }
        try {
            // 通过反射写入私有字段
            Field validTime = Oauth2AccessToken.class.getDeclaredField("mExpiresTime");
            if (validTime != null) {
                validTime.setAccessible(true);
                // The stored absolute expiry time is placed into mExpiresTime as is;
                // isTokenValid compares that result with server time.
                validTime.set(token, pref.getLong("sina_expires_time", 0));
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            LogUtil.e(e);
        }
        return token;
    }

    public TripartiteUserInfo parseUserInfo(User user){
        TripartiteUserInfo info = new TripartiteUserInfo(OtherConfig.LoginType.WEI_BO.PROVIDER);
        info.setUserId(user.id);
        String avatar = user.profile_image_url;
        // Avatar preference: avatar_hd if it is an http or https URL, else avatar_large if it is,
        // else profile_image_url without any check.
        if (URLUtil.isNetworkUrl(user.avatar_hd)) {
            avatar = user.avatar_hd;
        } else if (URLUtil.isNetworkUrl(user.avatar_large)) {
            avatar = user.avatar_large;
        }
        info.setAvatarUrl(avatar);
        String gender;
        String uGender = user.gender;
        // Gender codes match the WeChat mapping: "m" gives "1", "f" gives "2", "n" gives "0", and
        // anything else an empty string.
        switch (uGender) {
            case "m":
                gender = "1";
                break;
            case "f":
                gender = "2";
                break;
            case "n":
                gender = "0";
                break;
            default:
                gender = "";
                break;
        }
        info.setGender(gender);
        info.setNickname(user.name);
        return info;
    }

    @Override
    protected TripartiteUserInfo parseUserInfo(Object object){
        // The Object-typed hook always returns null; a Weibo profile is converted only through the
        // User overload above.
        return null;
    }

    @Override
    protected boolean isTokenValid() {
        Oauth2AccessToken token = readAccessToken();
        // Example: a stored expiry 1,000 ms ahead of TimeFormat.getServerTimeMillisByLocal passes
        // the last check, while one 1,000 ms behind fails it whatever isSessionValid returns.
        return token != null && token.isSessionValid() && token.getExpiresTime() >= TimeFormat.getServerTimeMillisByLocal();
    }

    @Override
    protected boolean writeUser(TripartiteUserInfo user) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE).edit();
        // No union id is stored for Weibo, and readUser leaves it unset.
        editor.putString("sina_user_uid", user.getUserId());
        editor.putString("sina_user_name", user.getNickname());
        editor.putString("sina_user_avatar", user.getAvatarUrl());
        editor.putString("sina_user_gender", user.getGender());
        return editor.commit();
    }

    @Override
    public TripartiteUserInfo readUser() {
        SharedPreferences pref = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE);
        TripartiteUserInfo info = new TripartiteUserInfo(OtherConfig.LoginType.WEI_BO.PROVIDER);
        info.setUserId(pref.getString("sina_user_uid", ""));
        info.setNickname(pref.getString("sina_user_name", ""));
        info.setAvatarUrl(pref.getString("sina_user_avatar", ""));
        info.setGender(pref.getString("sina_user_gender", ""));
        return info;
    }

    @Override
    public boolean clear() {
        boolean success = true;
        SharedPreferences.Editor editor = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE).edit();
        try {
            // Entries are blanked rather than removed; the -1 expiry makes the expiry check in
            // isTokenValid fail against any non-negative server time.
            editor.putString("sina_uid", "");
            editor.putString("sina_access_token", "");
            editor.putLong("sina_expires_time", -1);

            editor.putString("sina_user_uid", "");
            editor.putString("sina_user_name", "");
            editor.putString("sina_user_avatar", "");
            editor.putString("sina_user_gender", "");
            success = editor.commit();
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    @Override
    public boolean hasPlatformUserInfo() {
        String userId = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE).getString("sina_user_uid", null);
        // Both a missing key (null) and a cleared one ("") mean no stored Weibo user.
        return userId != null && userId.length() > 0;
    }
}
