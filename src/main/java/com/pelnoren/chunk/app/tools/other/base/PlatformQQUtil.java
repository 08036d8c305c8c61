/*
 * Stores QQ login state in the private "login_sdk" SharedPreferences file under keys prefixed
 * "qq_". On the token path, parseToken turns server JSON into a QQToken, and writeAccessToken
 * saves its access token, app id, open id, auth source and absolute expiry. readAccessToken
 * rebuilds a QQToken from those keys, and isTokenValid asks that token whether its session is
 * valid. The profile path runs parseUserInfo, writeUser and readUser over a separate set of keys,
 * and clear() resets both sets.
 */
package com.pelnoren.chunk.app.tools.other.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfo;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.SystemUtils;
import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

/**
 * <p>描述：QQ第三方账号操作类</p>
 */
public class PlatformQQUtil extends AbsPlatformUtil<TripartiteUserInfo, QQToken, JSONObject> {

    public PlatformQQUtil(Context context) {
        super(context);
    }

    /**
     * True only for a non-null context on which SystemUtils finds a version name for the QQ app
     * package; a null version name is taken to mean QQ is not installed.
     */
    public static boolean isInstall(Context context) {
        return (null != context) && !(null == SystemUtils.getAppVersionName(context, "com.tencent.mobileqq"));
    }

    @Override
    protected boolean writeAccessToken(Object o) {
        // Rejects null and non-QQToken values with false; any exception while reading or writing
        // also gives false.
        if (!(o instanceof QQToken)) {
            return false;
        }
        try {
            String access_token = ((QQToken) o).getAccessToken();
            String appid = ((QQToken) o).getAppId();
            String openid = ((QQToken) o).getOpenId();
            int source = ((QQToken) o).getAuthSource();
            // Kept as an absolute expiry in seconds, so readAccessToken can later turn it back
            // into a remaining duration.
            long expires_time = ((QQToken) o).getExpireTimeInSecond();
            SharedPreferences.Editor editor = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE).edit();
            editor.putString("qq_access_token", access_token);
            editor.putString("qq_appid", appid);
            editor.putString("qq_openid", openid);
            editor.putInt("qq_source", source);
            editor.putLong("qq_expires_time", expires_time);
            return editor.commit();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected QQToken readAccessToken() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE);

        QQToken accessToken = new QQToken("");
        String access_token = sharedPreferences.getString("qq_access_token", "");
        String appid = sharedPreferences.getString("qq_appid", "");
        long expires_time = sharedPreferences.getLong("qq_expires_time", 0);
        int source = sharedPreferences.getInt("qq_source", 0);
        String openid = sharedPreferences.getString("qq_openid", "");

        // All four values must be present and the expiry positive, or null is returned. clear()
        // sets the expiry to -1, so a cleared token always reads back as null.
        if (TextUtils.isEmpty(appid) || expires_time <= 0 || TextUtils.isEmpty(openid) || TextUtils.isEmpty(access_token)) {
            return null;
        }
        accessToken.setOpenId(openid);
        // setAccessToken is given the seconds remaining until the stored expiry, which comes from
        // getExpireTimeInSecond().
        accessToken.setAccessToken(access_token, String.valueOf(expires_time - System.currentTimeMillis() / 1000));
        accessToken.setAppId(appid);
        accessToken.setAuthSource(source);
        return accessToken;
    }

    @Override
    protected boolean isTokenValid() {
        // A null token, meaning nothing stored or cleared, is invalid; otherwise the SDK's
        // isSessionValid decides.
        QQToken accessToken = readAccessToken();
        if (accessToken != null) {
            return accessToken.isSessionValid();
        }
        return false;
    }

    @Override
    protected boolean writeUser(TripartiteUserInfo userInfo) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE).edit();
        editor.putString("qq_user_uid", userInfo.getUserId());
        editor.putString("qq_user_unionid", userInfo.getUnionId());
        editor.putString("qq_user_name", userInfo.getNickname());
        editor.putString("qq_user_avatar", userInfo.getAvatarUrl());
        editor.putString("qq_user_gender", userInfo.getGender());
        return editor.commit();
    }

    @Override
    public TripartiteUserInfo readUser() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE);

        // Missing keys default to "" and gender to "0"; after clear() the keys hold "", so gender
        // reads back as "".
        TripartiteUserInfo userInfo = new TripartiteUserInfo(OtherConfig.LoginType.QQ.PROVIDER);
        userInfo.setUserId(sharedPreferences.getString("qq_user_uid", ""));
        userInfo.setUnionId(sharedPreferences.getString("qq_user_unionid", ""));
        userInfo.setNickname(sharedPreferences.getString("qq_user_name", ""));
        userInfo.setAvatarUrl(sharedPreferences.getString("qq_user_avatar", ""));
        userInfo.setGender(sharedPreferences.getString("qq_user_gender", "0"));

        return userInfo;
    }

    @Override
    public boolean clear() {
        // Token keys are reset as well as profile keys; source and expiry are set to -1 rather
        // than removed.
        SharedPreferences.Editor editor = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE).edit();
        try {
            /**清除tk*/
            editor.putString("qq_access_token", "");
            editor.putString("qq_appid", "");
            editor.putString("qq_openid", "");
            editor.putInt("qq_source", -1);
            editor.putLong("qq_expires_time", -1);
            /**清除用户信息*/
            editor.putString("qq_user_uid", "");
            editor.putString("qq_user_unionid", "");
            editor.putString("qq_user_name", "");
            editor.putString("qq_user_avatar", "");
            editor.putString("qq_user_gender", "");
            return editor.commit();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean hasPlatformUserInfo() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE);
        // A missing uid, or the empty uid left by clear(), gives false.
        String uid = sharedPreferences.getString("qq_user_uid", null);
        return uid != null && !(uid.length() <= 0);
    }

    @Override
    protected TripartiteUserInfo parseUserInfo(JSONObject data) {

        // Only nickname, gender and avatar are filled from the JSON. The gender text maps to "1"
        // or "2" for its two recognized values, the same codes the Facebook parser uses for male
        // and female, and to "0" for anything else or empty.
        TripartiteUserInfo userInfo = new TripartiteUserInfo(OtherConfig.LoginType.QQ.PROVIDER);
        userInfo.setNickname(data.optString("nickname"));
        String gender = data.optString("gender");
        if (!TextUtils.isEmpty(gender)) {
            if ("男".equals(gender)) {
                userInfo.setGender("1");
            } else if ("女".equals(gender)) {
                userInfo.setGender("2");
            } else {
                userInfo.setGender("0");
            }
        } else {
            userInfo.setGender("0");
        }
        // The avatar comes from the "figureurl_qq_2" field, read through JsonUtils.getString.
        userInfo.setAvatarUrl(JsonUtils.getString(data, "figureurl_qq_2"));
        return userInfo;
    }

    protected QQToken parseToken(JSONObject data){

        QQToken accessToken = new QQToken("YOUR_QQ_APP_ID");
        // Null JSON gives null. Otherwise the open id, the access token and the "expires_in"
        // string are copied in, and setAccessToken receives them together.
        if (data == null) {
            return null;
        }
        accessToken.setAppId("YOUR_QQ_APP_ID");
        accessToken.setOpenId(JsonUtils.getString(data, "openid"));
        accessToken.setAccessToken(JsonUtils.getString(data, "access_token"), JsonUtils.getString(data, "expires_in"));

        return accessToken;
    }

    /**
     * Instance form of isInstall that uses this object's context.
     */
    boolean isInstall() {
        return isInstall(mContext);
    }
}
