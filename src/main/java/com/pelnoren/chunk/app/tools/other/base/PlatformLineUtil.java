/*
 * Stores a LINE login profile in the private "login_sdk" SharedPreferences file under keys
 * prefixed "line_". parseUserInfo converts a LineProfile, and writeUser and readUser save and
 * rebuild its uid, name, avatar and gender. clear() blanks those same four keys, and
 * hasPlatformUserInfo checks the uid key.
 */
package com.pelnoren.chunk.app.tools.other.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfo;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineProfile;

/**
 * <p>描述：Line第三方账号操作类</p>
 */
public class PlatformLineUtil extends AbsPlatformUtil<TripartiteUserInfo, LineAccessToken, LineProfile> {

    public PlatformLineUtil(Context context) {
        super(context);
    }

    @Override
    protected LineAccessToken readAccessToken() {

        return null;
    }

    @Override
    protected boolean writeAccessToken(Object o) {
        return false;
    }

    @Override
    protected boolean isTokenValid() {
        // True only when a token is read and its getExpiresInMillis() value is at least the
        // server-adjusted current time from TimeFormat.
        LineAccessToken accessToken = readAccessToken();
        if (accessToken != null) {
            if (accessToken.getExpiresInMillis() >= TimeFormat.getServerTimeMillisByLocal()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean writeUser(TripartiteUserInfo userInfo) {
        // The stored gender is always "0" for profiles from parseUserInfo, which sets no other
        // value.
        SharedPreferences.Editor editor = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE).edit();
        editor.putString("line_user_uid", userInfo.getUserId());
        editor.putString("line_user_name", userInfo.getNickname());
        editor.putString("line_user_avatar", userInfo.getAvatarUrl());
        editor.putString("line_user_gender", userInfo.getGender());
        return editor.commit();
    }

    @Override
    public TripartiteUserInfo readUser() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE);

        // Missing keys give "" and gender "0"; after clear() the keys hold "", so gender reads
        // back as "" instead.
        TripartiteUserInfo userInfo = new TripartiteUserInfo(OtherConfig.LoginType.LINE.PROVIDER);
        userInfo.setUserId(sharedPreferences.getString("line_user_uid", ""));
        userInfo.setNickname(sharedPreferences.getString("line_user_name", ""));
        userInfo.setAvatarUrl(sharedPreferences.getString("line_user_avatar", ""));
        userInfo.setGender(sharedPreferences.getString("line_user_gender", "0"));

        return userInfo;
    }

    @Override
    public boolean clear() {
        // Only the four profile keys are blanked.
        SharedPreferences.Editor editor = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE).edit();
        try {
            /**清除用户信息*/
            editor.putString("line_user_uid", "");
            editor.putString("line_user_name", "");
            editor.putString("line_user_avatar", "");
            editor.putString("line_user_gender", "");

            return editor.commit();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean hasPlatformUserInfo() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE);
        String uid = sharedPreferences.getString("line_user_uid", null);
        // A missing uid, or the empty uid left by clear(), gives false.
        return uid != null && !(uid.length() <= 0);
    }

    @Override
    protected TripartiteUserInfo parseUserInfo(LineProfile lineProfile) {
        TripartiteUserInfo userInfo = null;
        // A null or empty user id yields null instead of a half-filled object;
        // PlatformLine.writeUser treats that null as failure.
        if (!TextUtils.isEmpty(lineProfile.getUserId())) {
            userInfo = new TripartiteUserInfo(OtherConfig.LoginType.LINE.PROVIDER);
            userInfo.setUserId(lineProfile.getUserId());
            userInfo.setNickname(lineProfile.getDisplayName());
            Uri photoUrl = lineProfile.getPictureUrl();
            // A null picture URL becomes "", which the check below also rejects because it is not
            // a network URL.
            String pictureUrl = photoUrl == null ? "" : lineProfile.getPictureUrl().toString();
            if (!URLUtil.isNetworkUrl(pictureUrl) || (!TextUtils.isEmpty(pictureUrl)
                    && pictureUrl.endsWith("0hXtlxiUB7B1tRAS1Sb_Z4DG1ECTYmLwETKWRBPnNUDm96N0ReaTMcPiAFXWkrNkZabmRIaHVWUGt1"))) {
                pictureUrl = "";
            }
            userInfo.setAvatarUrl(pictureUrl);
            userInfo.setGender("0");
        }
        return userInfo;
    }
}
