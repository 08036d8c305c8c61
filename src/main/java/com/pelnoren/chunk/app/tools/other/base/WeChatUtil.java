/*
 * Abstract base for WeChat login and sharing. init creates and registers the IWXAPI instance. The
 * protected helpers save and restore a WechatToken, check whether the saved session is still
 * valid, and turn WeChat user JSON into a TripartiteUserInfo. All state lives in the private
 * "login_sdk" preferences under keys prefixed "wechat_". init must be called before mIWXAPI is
 * used, and it returns this so it can be chained after the constructor.
 */
package com.pelnoren.chunk.app.tools.other.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfo;
import com.pelnoren.chunk.app.tools.other.info.WechatToken;
import com.pelnoren.chunk.app.tools.other.login.LoginPlatformWeChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public abstract class WeChatUtil {

    //调用init方法才能生效

    protected final Context mContext;
    /**
     * Null until init runs.
     */
    protected IWXAPI mIWXAPI;

    public WeChatUtil(Context context) {
        this.mContext = context;
    }

    public abstract void onActivityResult(LoginPlatformWeChat.WeChatType type, Intent data);

    /**
     * 初始化微信登录及分享
     */
    public WeChatUtil init() {
        // Each call replaces mIWXAPI with a newly created instance and registers the app id on
        // that instance.
        mIWXAPI = WXAPIFactory.createWXAPI(mContext, "WECHAT_APP_ID", false);
        // 将该app注册到微信
        mIWXAPI.registerApp("WECHAT_APP_ID");
        return this;
    }

    /**
     * 判断授权是否有效
     *
     * @return 授权是否有效
     */
    protected boolean isValid() {
        // Validity is decided by WechatToken.isSessionValid on the token rebuilt from preferences.
        WechatToken mToken = readAccessToken();
        return mToken == null ? false : mToken.isSessionValid();
    }

    /**
     * 保存AccessToken
     *
     * @return 是否保存成功
     */
    protected boolean writeAccessToken(Object object) {
        boolean bool = false;
        // Only a WechatToken is written. Any other input returns false without touching storage.
        if (object != null && object instanceof WechatToken) {
            WechatToken token = (WechatToken) object;
            SharedPreferences pre = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pre.edit();
            editor.putString("wechat_uid", token.getOpenid());
            editor.putString("wechat_access_token", token.getAccess_token());
            // expires_in arrives as a string, and an empty or non-numeric value is stored as 0.
            // For example, "7200" is stored as 7200 and "abc" as 0.
            long expires_in = 0;
            if (!TextUtils.isEmpty(token.getExpires_in())) {
                try {
                    expires_in = Long.parseLong(token.getExpires_in());
                } catch (NumberFormatException e) {
                    expires_in = 0;
                }
            }
            editor.putLong("wechat_expires_in", expires_in);
            // The absolute expiry time is kept under its own key, next to the relative expires_in
            // value.
            editor.putLong("wechat_expires_time", token.getExpires_time());
            editor.putString("wechat_scope", token.getScope());
            editor.putString("wechat_refresh_token", token.getRefresh_token());
            bool = editor.commit();
        }
        return bool;
    }

    /**
     * 读取Token
     */
    protected WechatToken readAccessToken() {
        // Always returns a token object. Absent keys come back as empty strings and zeros, so
        // expires_in reads back as "0" when nothing was saved.
        WechatToken mToken = new WechatToken();
        SharedPreferences pre = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE);
        mToken.setOpenid(pre.getString("wechat_uid", ""));
        mToken.setAccess_token(pre.getString("wechat_access_token", ""));
        mToken.setExpires_in(String.valueOf(pre.getLong("wechat_expires_in", 0)));
        mToken.setExpires_time(pre.getLong("wechat_expires_time", 0L));
        mToken.setRefresh_token(pre.getString("wechat_refresh_token", ""));
        mToken.setScope(pre.getString("wechat_scope", ""));
        return mToken;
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
            editor.putString("wechat_user_platform", "weixin");
            editor.putString("wechat_user_uid", userInfo.getUserId());
            editor.putString("wechat_user_name", userInfo.getNickname());
            editor.putString("wechat_user_avatar", userInfo.getAvatarUrl());
            editor.putString("wechat_user_gender", userInfo.getGender());
            // The union id has its own key, so the open id that writeAccessToken stores under
            // "wechat_uid" is kept.
            editor.putString("wechat_user_unionid", userInfo.getUnionId());
            bool = editor.commit();
        }
        return bool;
    }

    /**
     * 解析用户信息
     */
    protected TripartiteUserInfo parseUser(JSONObject jsonObject) {
        // jsonObject must be non-null. Fields missing from it become "" through optString.
        TripartiteUserInfo info = new TripartiteUserInfo();
        info.setPlatformName("weixin");
        info.setNickname(jsonObject.optString("nickname"));
        // optInt returns 0 for a missing sex key. So 1 gives "1", 2 gives "2", and a missing or
        // any other value gives "0".
        int genderCN = jsonObject.optInt("sex");
        String gender = "";
        if(genderCN == 1){
            gender = "1";
        }else if(genderCN == 2){
            gender = "2";
        }else {
            gender = "0";
        }
        info.setGender(gender);
        info.setAvatarUrl(jsonObject.optString("headimgurl"));
        info.setUserId(jsonObject.optString("openid"));
        info.setUnionId(jsonObject.optString("unionid"));
        return info;
    }
}
