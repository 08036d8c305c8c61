/*
 * Abstract base for QQ login. init creates the Tencent SDK instance and seeds it with any
 * previously saved token. The protected helpers parse a login JSON response into a QQToken, save
 * and restore that token, and turn QQ profile JSON into a TripartiteUserInfo. Tokens and profiles
 * go into the private "login_sdk" preferences under keys prefixed "qq_". init must run before
 * mTenCent is used, and it leaves mTenCent unset when QQ is not installed.
 */
package com.pelnoren.chunk.app.tools.other.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfo;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.tencent.connect.auth.QQToken;
import com.tencent.open.utils.SystemUtils;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

public abstract class QQUtil {
    //调用init方法才能生效

    protected final Context mContext;

    /**
     * Null until init succeeds, and assigned only when the QQ app is detected.
     */
    protected Tencent mTenCent;

    public QQUtil(Context context) {
        this.mContext = context;
    }

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 初始化QQ登录
     * @return 是否初始化成功
     */
    public boolean init() {
        // Returns false without creating the SDK instance when QQ is absent, so callers must check
        // the result before relying on mTenCent.
        boolean init = false;
        if (isQQInstalled()) {
            //tencent实例化，参数为申请的QQ APPID
            mTenCent = Tencent.createInstance("QQ_APP_ID", mContext);
            //Token设置
            QQToken mToken = readAccessToken();
            // With a saved token, the SDK gets its open id and an expiry string computed as
            // getExpireTimeInSecond minus the current time in seconds.
            if (mToken != null) {
                mTenCent.setOpenId(mToken.getOpenId());
                mTenCent.setAccessToken(mToken.getAccessToken(), String.valueOf(mToken.getExpireTimeInSecond() - System.currentTimeMillis() / 1000));
            } else {
                // Without a saved token, the instance is given an empty open id and token, with
                // expiry "-1".
                mTenCent.setOpenId("");
                mTenCent.setAccessToken("", "-1");
            }
            init = true;
        }
        return init;
    }

    /**
     * 读取Token
     */
    protected QQToken readAccessToken() {
        SharedPreferences pre = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE);
        // The token starts with an empty app id and is filled from the stored values only when
        // every check below passes.
        QQToken mToken = new QQToken("");
        String mToken_str = pre.getString("qq_access_token", "");
        String mTokenAPPID_str = pre.getString("qq_appid", "");
        Long mTokenEXPIRES_long = pre.getLong("qq_expires_time", 0);
        int mTokenSOURCE_int = pre.getInt("qq_source", 0);
        String mTokenOPENID_str = pre.getString("qq_openid", "");
        // A missing app id, open id or token string, or a non-positive expiry, makes the whole
        // saved token count as absent, so null is returned instead of a partly filled token.
        if (TextUtils.isEmpty(mTokenAPPID_str) || mTokenEXPIRES_long <= 0 || TextUtils.isEmpty(mTokenOPENID_str) || TextUtils.isEmpty(mToken_str)) {
            mToken = null;
        } else {
            mToken.setOpenId(mTokenOPENID_str);
            // The stored expiry is an absolute time in seconds and is turned into the seconds
            // remaining, e.g. stored 1,000 at now 400 s gives "600".
            mToken.setAccessToken(mToken_str, String.valueOf(mTokenEXPIRES_long - System.currentTimeMillis() / 1000));
            mToken.setAppId(mTokenAPPID_str);
            mToken.setAuthSource(mTokenSOURCE_int);
        }
        return mToken;
    }

    /**
     * 保存Token
     *
     * @return 是否保存成功
     */
    protected boolean writeAccessToken(Object object) {
        boolean bool;
        // Only a QQToken is stored. Any other input returns false without writing anything.
        if (object != null && object instanceof com.tencent.connect.auth.QQToken) {
            bool = false;
            try {
                String mToken_str = ((com.tencent.connect.auth.QQToken) object).getAccessToken();
                String mTokenAPPID_str = ((com.tencent.connect.auth.QQToken) object).getAppId();
                String mTokenOPENID_str = ((com.tencent.connect.auth.QQToken) object).getOpenId();
                int mTokenSOURCE_int = ((com.tencent.connect.auth.QQToken) object).getAuthSource();
                // getExpireTimeInSecond() is saved unchanged under "qq_expires_time"; readAccessToken
                // turns it back into the seconds remaining.
                long mTokenEXPIRES_long = ((com.tencent.connect.auth.QQToken) object).getExpireTimeInSecond();

                SharedPreferences pre = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pre.edit();
                editor.putString("qq_access_token", mToken_str);
                editor.putString("qq_appid", mTokenAPPID_str);
                editor.putString("qq_openid", mTokenOPENID_str);
                editor.putInt("qq_source", mTokenSOURCE_int);
                editor.putLong("qq_expires_time", mTokenEXPIRES_long);
                bool = editor.commit();
            } catch (Exception e) {
                // Exceptions from the token getters or the editor are reported as false.
                bool = false;
            }
        } else {
            bool = false;
        }
        return bool;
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
            editor.putString("qq_user_platform", "qq");
            editor.putString("qq_user_uid", userInfo.getUserId());
            editor.putString("qq_user_unionid", userInfo.getUnionId());
            editor.putString("qq_user_name", userInfo.getNickname());
            editor.putString("qq_user_avatar", userInfo.getAvatarUrl());
            editor.putString("qq_user_gender", userInfo.getGender());
            bool = editor.commit();
        }
        return bool;
    }

    /**
     * 解析用户信息
     */
    protected TripartiteUserInfo parseUserInfo(JSONObject object) {
        TripartiteUserInfo user = new TripartiteUserInfo();
        // A null or empty JSON object yields a TripartiteUserInfo with no fields set, never null.
        if (object != null && object.length() > 0) {
            user.setPlatformName("qq");
            user.setNickname(JsonUtils.getString(object,"nickname"));
            String genderCN = JsonUtils.getString(object,"gender");
            String gender = "";
            // QQ reports gender as Chinese text. "男" maps to "1", "女" maps to "2", and empty or
            // any other text maps to "0".
            if(TextUtils.isEmpty(genderCN)){
                gender = "0";
            }else {
                if(genderCN.equals("男")){
                    gender = "1";
                }else if(genderCN.equals("女")){
                    gender = "2";
                }else {
                    gender = "0";
                }
            }
            user.setGender(gender);
            user.setAvatarUrl(JsonUtils.getString(object,"figureurl_qq_2"));
        }
        return user;
    }

    /**
     * 解析Token和USERID
     */
    protected QQToken parseToken(JSONObject object) {
        // Returns null for a null object. Otherwise the app id is set, and the open id, access
        // token and expiry are copied from the "openid", "access_token" and "expires_in" keys. The
        // expires_in string is passed straight to setAccessToken without any time arithmetic.
        QQToken mToken = new QQToken("QQ_APP_ID");
        if (object == null) {
            mToken = null;
        } else {
            mToken.setAppId("QQ_APP_ID");
            mToken.setOpenId(JsonUtils.getString(object, "openid"));
            mToken.setAccessToken(JsonUtils.getString(object, "access_token"), JsonUtils.getString(object, "expires_in"));
        }
        return mToken;
    }

    /**
     * QQ counts as installed when the SDK can read a version name for the package
     * com.tencent.mobileqq. A null context gives false.
     */
    public static boolean isQQInstalled(Context context) {
        return context != null && (SystemUtils.getAppVersionName(context, "com.tencent.mobileqq") != null);
    }
    /**
     * Instance shortcut over the static check, used by init with the stored context.
     */
    private boolean isQQInstalled() {
        return isQQInstalled(mContext);
    }

}
