/*
 * Stores a Google sign-in in the private "login_sdk" SharedPreferences file under keys prefixed
 * "google_". The public writeUser(GoogleSignInAccount) is the entry point: it converts the account
 * with parseUserInfo, saves the ID token through writeAccessToken, and then saves the profile
 * through the protected writeUser. readUser, clear and hasPlatformUserInfo read or reset the same
 * keys. isTokenValid only checks that a token string is stored.
 */
package com.pelnoren.chunk.app.tools.other.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfoGoogle;

import java.util.HashMap;

import party.xlog.android.sdk.LogApi;

/**
 * <p>描述：google第三方账号操作类</p>
 */
public class PlatformGoogleUtil extends AbsPlatformUtil<TripartiteUserInfoGoogle, String, GoogleSignInAccount> {

    public PlatformGoogleUtil(Context context) {
        super(context);
    }

    @Override
    protected boolean writeAccessToken(Object o) {
        // Only a String is written; null or any other type returns false and changes nothing.
        if (o instanceof String) {
            SharedPreferences.Editor editor = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE).edit();
            editor.putString("google_user_token", (String) o);
            return editor.commit();
        }
        return false;
    }

    @Override
    protected String readAccessToken() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE);
        return sharedPreferences.getString("google_user_token", null);
    }

    @Override
    protected boolean isTokenValid() {
        // Valid here means only that a non-empty token is stored; the token is not checked for
        // expiry.
        return !TextUtils.isEmpty(readAccessToken());
    }

    @Override
    protected boolean writeUser(TripartiteUserInfoGoogle userInfo) {
        // The stored gender is always "0" for accounts from parseUserInfo, which sets no other
        // value.
        SharedPreferences.Editor editor = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE).edit();
        editor.putString("google_user_uid", userInfo.getUserId());
        editor.putString("google_user_name", userInfo.getNickname());
        editor.putString("google_user_avatar", userInfo.getAvatarUrl());
        editor.putString("google_user_gender", userInfo.getGender());
        editor.putString("google_user_email", userInfo.getEmail());
        return editor.commit();
    }

    /**
     * 写入账户信息
     *
     * @return true 表示写入成功,false 写入失败
     */
    public boolean writeUser(GoogleSignInAccount object) {
        // A null account returns false before anything is touched.
        if (object == null) {
            return false;
        }
        TripartiteUserInfoGoogle userInfo = parseUserInfo(object);
        if (userInfo != null) {
            // The result of the token write is ignored. A null ID token fails the String check, so
            // the profile is still saved without a token, and the return value reflects only the
            // profile commit.
            writeAccessToken(object.getIdToken());
            return writeUser(userInfo);
        }
        return false;
    }

    @Override
    public TripartiteUserInfoGoogle readUser() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE);

        // Missing keys default to "" and gender to "0"; after clear() the keys hold "", so gender
        // reads back as "" too.
        TripartiteUserInfoGoogle userInfo = new TripartiteUserInfoGoogle(OtherConfig.LoginType.GOOGLE.PROVIDER);
        userInfo.setUserId(sharedPreferences.getString("google_user_uid", ""));
        userInfo.setNickname(sharedPreferences.getString("google_user_name", ""));
        userInfo.setAvatarUrl(sharedPreferences.getString("google_user_avatar", ""));
        userInfo.setGender(sharedPreferences.getString("google_user_gender", "0"));
        userInfo.setEmail(sharedPreferences.getString("google_user_email", ""));

        return userInfo;
    }

    @Override
    public boolean clear() {
        // Like the Facebook and QQ versions, clear() also empties "google_user_token", so
        // isTokenValid is false after a clear.
        SharedPreferences.Editor editor = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE).edit();
        try {
            /**清除用户信息*/
            editor.putString("google_user_uid", "");
            editor.putString("google_user_name", "");
            editor.putString("google_user_avatar", "");
            editor.putString("google_user_gender", "");
            editor.putString("google_user_email", "");
            editor.putString("google_user_token", "");

            return editor.commit();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean hasPlatformUserInfo() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE);
        // A missing uid, or the empty uid left by clear(), gives false.
        String uid = sharedPreferences.getString("google_user_uid", null);
        return uid != null && !(uid.length() <= 0);
    }

    /**
     * 解析用户信息
     */
    @Override
    protected TripartiteUserInfoGoogle parseUserInfo(GoogleSignInAccount googleSignInAccount) {
        // Always returns a new object, so the null check in writeUser(GoogleSignInAccount) passes
        // for any non-null account. A null photo URL becomes "" and gender is fixed at "0".
        TripartiteUserInfoGoogle userInfo = new TripartiteUserInfoGoogle(OtherConfig.LoginType.GOOGLE.PROVIDER);
        String id = googleSignInAccount.getId();
        userInfo.setUserId(id);
        userInfo.setNickname(googleSignInAccount.getDisplayName());
        Uri photoUrl = googleSignInAccount.getPhotoUrl();
        userInfo.setAvatarUrl(photoUrl == null ? "" : photoUrl.toString());
        userInfo.setGender("0");
        userInfo.setEmail(googleSignInAccount.getEmail());

        // When the account id contains "@", the id, display name, photo URL and email are reported
        // to LogApi under the event "GoogleIdEmail", with null values replaced by "".
        if (id != null && id.contains("@")) {
            HashMap userinfoLog = new HashMap<>();
            userinfoLog.put("id", id);
            userinfoLog.put("displayName", googleSignInAccount.getDisplayName() == null ? "" : googleSignInAccount.getDisplayName());
            userinfoLog.put("photoUrl", photoUrl == null ? "" : photoUrl.toString());
            userinfoLog.put("email", googleSignInAccount.getEmail() == null ? "" : googleSignInAccount.getEmail());

            LogApi.ins().report("GoogleIdEmail", userinfoLog);
        }
        return userInfo;
    }

}
