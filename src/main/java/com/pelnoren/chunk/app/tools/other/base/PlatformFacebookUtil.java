/*
 * Stores a Facebook login in the private "login_sdk" SharedPreferences file under keys prefixed
 * "facebook_". parseUserInfo turns the JSON profile into a TripartiteUserInfoFB, writeUser saves
 * its fields, and readUser rebuilds an object from the same keys, so the key names in those
 * methods and in clear() must stay in step. writeAccessToken keeps the access token under its own
 * two keys. The constructor makes sure the Facebook SDK is initialized before any of this runs.
 */
package com.pelnoren.chunk.app.tools.other.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfoFB;
import com.pelnoren.chunk.app.utils.LogUtil;

import org.json.JSONObject;

/**
 * <p>描述：Facebook平台账号操作类</p>
 */
public class PlatformFacebookUtil extends AbsPlatformUtil<TripartiteUserInfoFB, AccessToken, JSONObject> {

    /**
     * Turns on SDK auto-initialization and, if the SDK is not yet initialized, initializes it
     * fully here instead of leaving it for later.
     */
    public PlatformFacebookUtil(Context context) {
        super(context);
        FacebookSdk.setAutoInitEnabled(true);
        if(!FacebookSdk.isInitialized()){
            FacebookSdk.fullyInitialize();
        }
    }

    @Override
    protected AccessToken readAccessToken() {
        return null;
    }

    @Override
    protected boolean writeAccessToken(Object o) {
        // Anything other than an AccessToken, including null, is rejected with false and nothing
        // is written.
        if (!(o instanceof AccessToken)) {
            return false;
        }
        try {
            AccessToken accessToken = (AccessToken) o;
            // Only the user id and the token string are stored; expiry and permissions are not.
            // Any exception while reading the token or writing maps to false; otherwise the result
            // is whether commit() succeeded.
            SharedPreferences.Editor editor = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE).edit();
            editor.putString("facebook_id", accessToken.getUserId());
            editor.putString("facebook_id_token", accessToken.getToken());
            return editor.commit();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected boolean isTokenValid() {
        AccessToken accessToken = readAccessToken();
        if (accessToken != null) {
            return accessToken.isDataAccessExpired();
        }
        return false;
    }

    @Override
    protected boolean writeUser(TripartiteUserInfoFB userInfo) {
        // Writes every profile field in one commit. A null value, such as the avatar when
        // parseUserPicture found no picture, removes that key instead of storing null, so readUser
        // later falls back to its default.
        SharedPreferences.Editor editor = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE).edit();
        editor.putString("facebook_user_uid", userInfo.getUserId());
        editor.putString("facebook_user_name", userInfo.getNickname());
        editor.putString("facebook_user_avatar", userInfo.getAvatarUrl());
        editor.putString("facebook_user_gender", userInfo.getGender());
        editor.putString("facebook_user_emal", userInfo.getEmail());

        editor.putString("facebook_user_vendor_birthday", userInfo.getVendorBirthday());
        editor.putString("facebook_user_vendor_gender", userInfo.getVendorGender());

        return editor.commit();
    }

    @Override
    public TripartiteUserInfoFB readUser() {
        // Missing keys fall back to "" and gender to "0", but after clear() the keys hold "", so
        // gender then reads back as "" rather than "0". The returned object is never null; use
        // hasPlatformUserInfo to tell whether a user is stored.
        TripartiteUserInfoFB userInfo = new TripartiteUserInfoFB(OtherConfig.LoginType.FACEBOOK.PROVIDER);
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE);
        userInfo.setUserId(sharedPreferences.getString("facebook_user_uid", ""));
        userInfo.setNickname(sharedPreferences.getString("facebook_user_name", ""));
        userInfo.setAvatarUrl(sharedPreferences.getString("facebook_user_avatar", ""));
        userInfo.setGender(sharedPreferences.getString("facebook_user_gender", "0"));
        userInfo.setEmail(sharedPreferences.getString("facebook_user_emal", ""));
        userInfo.setVendorBirthday(sharedPreferences.getString("facebook_user_vendor_birthday", ""));
        userInfo.setVendorGender(sharedPreferences.getString("facebook_user_vendor_gender", ""));

        return userInfo;
    }

    @Override
    public boolean clear() {
        // clear() also resets the vendor birthday and gender keys.
        SharedPreferences.Editor editor = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE).edit();
        // Keys are overwritten with "" rather than removed, and hasPlatformUserInfo treats an
        // empty uid the same as a missing one.
        try {
            /**清除tk*/
            editor.putString("facebook_id", "");
            editor.putString("facebook_id_token", "");
            /**清除用户信息*/
            editor.putString("facebook_user_uid", "");
            editor.putString("facebook_user_name", "");
            editor.putString("facebook_user_avatar", "");
            editor.putString("facebook_user_gender", "");
            editor.putString("facebook_user_emal", "");
            editor.putString("facebook_user_vendor_birthday", "");
            editor.putString("facebook_user_vendor_gender", "");
            return editor.commit();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean hasPlatformUserInfo() {
        // The null default lets a missing key and an empty uid, as left by clear(), both give
        // false.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE);
        String uid = sharedPreferences.getString("facebook_user_uid", null);
        return uid != null && !(uid.length() <= 0);
    }

    @Override
    protected TripartiteUserInfoFB parseUserInfo(JSONObject data) {

        // Logs the whole profile JSON at debug level before parsing.
        LogUtil.d("Facebook object", data.toString());

        // optString returns "" for absent keys, so missing fields become empty strings, not null.
        String id = data.optString("id");
        String name = data.optString("name");
        String gender = data.optString("gender");
        String email = data.optString("email");
        String birthday = data.optString("birthday");
        String avatarUrl = parseUserPicture(data);

        TripartiteUserInfoFB userInfo = new TripartiteUserInfoFB(OtherConfig.LoginType.FACEBOOK.PROVIDER);
        userInfo.setNickname(name);
        // The raw gender maps to "1" for "male", "2" for "female" and "0" for anything else or
        // empty. For example, "female" gives gender "2", while vendorGender keeps the text
        // "female".
        if (!TextUtils.isEmpty(gender)) {
            switch (gender) {
                case "male":
                    userInfo.setGender("1");
                    break;
                case "female":
                    userInfo.setGender("2");
                    break;
                default:
                    userInfo.setGender("0");
                    break;
            }
        } else {
            userInfo.setGender("0");
        }
        userInfo.setAvatarUrl(avatarUrl);
        userInfo.setUserId(id);
        userInfo.setEmail(email);
        userInfo.setVendorBirthday(birthday);
        userInfo.setVendorGender(gender);

        return userInfo;
    }

    /**
     * Follows picture.data.url in the profile JSON. It returns null if picture or data is missing,
     * and "" if data has no url.
     */
    private String parseUserPicture(JSONObject data){

        JSONObject picture = data.optJSONObject("picture");
        if(picture != null){
            JSONObject imgData = picture.optJSONObject("data");
            if (imgData != null) {
                return imgData.optString("url");
            }
        }
        return null;
    }
}
