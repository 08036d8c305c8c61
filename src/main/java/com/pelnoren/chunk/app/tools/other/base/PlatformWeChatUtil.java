/*
 * Persists WeChat login state in the private "login_sdk" SharedPreferences file, behind the
 * storage hooks of AbsPlatformUtil. Token fields and profile fields are written under "wechat_"
 * keys, read back into fresh WechatToken and TripartiteUserInfoWeChat objects, and blanked by
 * clear. parseUserInfo turns a WeChat profile JSON into the same user type that writeUser stores.
 * The scan flag written with the token is also copied into the user that readUser builds, so a
 * token write affects later user reads. Scan-code login keeps its own access token and ticket,
 * each stored with an absolute expiry in milliseconds and handed back only while more than 20
 * seconds remain.
 */
package com.pelnoren.chunk.app.tools.other.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfo;
import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfoWeChat;
import com.pelnoren.chunk.app.tools.other.info.WechatToken;

import org.json.JSONObject;

/**
 * 微信平台的操作类
 */
public class PlatformWeChatUtil extends AbsPlatformUtil<TripartiteUserInfo, WechatToken, JSONObject>{

    public PlatformWeChatUtil(Context context) {
        super(context);
    }

    @Override
    protected boolean writeAccessToken(Object object) {
        // Any other type, including null, is rejected with false and nothing is written.
        if (!(object instanceof WechatToken)) {
            return false;
        }
        WechatToken token = (WechatToken) object;
        SharedPreferences.Editor editor = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE).edit();
        editor.putString("wechat_uid", token.getOpenid());
        editor.putString("wechat_access_token", token.getAccessToken());
        long expires = 0L;
        // expires_in arrives as text; an empty or non-numeric value is stored as 0, while "7200"
        // is stored as 7200.
        if (!TextUtils.isEmpty(token.getExpiresIn())) {
            try {
                expires = Long.parseLong(token.getExpiresIn());
            } catch (NumberFormatException e) {
            }
        }
        editor.putLong("wechat_expires_in", expires);
        // The absolute expiry time is kept under its own key, separate from the relative
        // expires_in seconds above.
        editor.putLong("wechat_expires_time", token.getExpiresTime());
        editor.putString("wechat_scope", token.getScope());
        editor.putString("wechat_refresh_token", token.getRefreshToken());
        editor.putInt("wechat_from_scan", token.isFromScan() ? 1 : 0);
        // commit writes synchronously and its result is returned, so false means the token was not
        // persisted.
        return editor.commit();
    }

    @Override
    protected WechatToken readAccessToken() {
        // Always returns a new token; keys never written give empty strings and zeros, so
        // expiresIn reads back as "0", and after clear it reads back as "-1".
        WechatToken token = new WechatToken();
        SharedPreferences pref = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE);
        token.setOpenid(pref.getString("wechat_uid", ""));
        token.setAccessToken(pref.getString("wechat_access_token", ""));
        long expires =pref.getLong("wechat_expires_in", 0);
        token.setExpiresIn(String.valueOf(expires));
        token.setExpiresTime(pref.getLong("wechat_expires_time", 0));
        token.setRefreshToken(pref.getString("wechat_refresh_token", ""));
        token.setScope(pref.getString("wechat_scope", ""));
        token.setFromScan(pref.getInt("wechat_from_scan", 0) == 1);
        return token;
    }

    @Override
    protected boolean isTokenValid() {
        WechatToken token = readAccessToken();
        // Validity is decided entirely by WechatToken.isSessionValid on the token just rebuilt
        // from preferences.
        return token != null ? token.isSessionValid() : false;
    }

    /**
     * The union id is kept under its own "wechat_user_unionid" key, apart from the openid that
     * writeAccessToken stores under "wechat_uid".
     */
    @Override
    protected boolean writeUser(TripartiteUserInfo user) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE).edit();
        editor.putString("wechat_user_uid", user.getUserId());
        editor.putString("wechat_user_name", user.getNickname());
        editor.putString("wechat_user_avatar", user.getAvatarUrl());
        editor.putString("wechat_user_gender", user.getGender());
        editor.putString("wechat_user_unionid", user.getUnionId());
        return editor.commit();
    }

    @Override
    public TripartiteUserInfo readUser() {
        TripartiteUserInfoWeChat info = new TripartiteUserInfoWeChat(OtherConfig.LoginType.WE_CHAT.PROVIDER);
        SharedPreferences pref = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE);
        info.setUserId(pref.getString("wechat_user_uid", ""));
        info.setNickname(pref.getString("wechat_user_name", ""));
        info.setAvatarUrl(pref.getString("wechat_user_avatar", ""));
        info.setGender(pref.getString("wechat_user_gender", ""));
        info.setUnionId(pref.getString("wechat_user_unionid", ""));
        // The scan flag lives under the token's key, so this reflects the last writeAccessToken or
        // clear, not writeUser.
        info.setFromScan(pref.getInt("wechat_from_scan", 0) == 1);
        return info;
    }

    @Override
    public boolean clear() {
        boolean success = true;
        SharedPreferences.Editor editor = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE).edit();
        // Values are overwritten with empty strings, -1 expiries and 0 rather than removed; the
        // scan-code token and ticket keys are left as they are.
        try {
            editor.putString("wechat_uid", "");
            editor.putString("wechat_access_token", "");
            editor.putLong("wechat_expires_in", -1);
            editor.putLong("wechat_expires_time", -1);
            editor.putString("wechat_refresh_token", "");
            editor.putString("wechat_scope", "");
            editor.putInt("wechat_from_scan", 0);

            editor.putString("wechat_user_uid", "");
            editor.putString("wechat_user_name", "");
            editor.putString("wechat_user_avatar", "");
            editor.putString("wechat_user_gender", "");
            editor.putString("wechat_user_unionid", "");
            success = editor.commit();
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    @Override
    public boolean hasPlatformUserInfo() {
        String userId = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE).getString("wechat_user_uid", null);
        // A missing key yields null and a cleared one yields "", so both count as no stored user.
        return userId != null && userId.length() > 0;
    }

    @Override
    protected TripartiteUserInfo parseUserInfo(JSONObject json) {
        TripartiteUserInfoWeChat info = new TripartiteUserInfoWeChat(OtherConfig.LoginType.WE_CHAT.PROVIDER);
        info.setNickname(json.optString("nickname"));
        // optInt gives 0 when "sex" is absent or not a number; 1 maps to "1", 2 to "2", and every
        // other value to "0".
        int sex = json.optInt("sex");
        String gender = "0";
        if (sex == 1) {
            gender = "1";
        } else if (sex == 2) {
            gender = "2";
        }
        info.setGender(gender);
        // optString returns an empty string for a missing key, so absent fields become "" rather
        // than null.
        info.setAvatarUrl(json.optString("headimgurl"));
        info.setUserId(json.optString("openid"));
        info.setUnionId(json.optString("unionid"));
        return info;
    }

    /*
     * 以下为平台独有的功能
     */
    public boolean setScanCodeLoginAccessToken(String token, int expiresInSecond) {
        boolean success = true;
        SharedPreferences.Editor editor = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE).edit();
        try {
            editor.putString("wechat_scan_code_access_token", token);
            // Stores an absolute deadline in milliseconds; the 1000L makes the product a long, so
            // 7200 seconds gives now plus 7,200,000 without int overflow.
            editor.putLong("wechat_scan_code_token_expires_in", System.currentTimeMillis() + (expiresInSecond * 1000L));
            success = editor.commit();
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    public String getScanCodeLoginAccessToken() {
        SharedPreferences prefs = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE);
        String token = null;

        try {
            long expiresIn = prefs.getLong("wechat_scan_code_token_expires_in", 0);
            token = prefs.getString("wechat_scan_code_access_token", null);
            // The token is dropped 20 seconds before its deadline: with a deadline of now plus
            // 7,200,000 it is returned until the clock reaches the deadline minus 20,000. A
            // missing deadline reads as 0 and so yields null, as does an empty token.
            if (expiresIn - 20 * 1000 <= System.currentTimeMillis() || TextUtils.isEmpty(token)) {
                token = null;
            }
        } catch (Exception e) {
        }
        return token;
    }

    public boolean setScanCodeLoginTicket(String ticket, int expiresInSecond) {
        boolean success = true;
        SharedPreferences.Editor editor = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE).edit();
        try {
            editor.putString("wechat_scan_code_ticket", ticket);
            // Same deadline scheme as the scan-code access token, kept under separate keys so the
            // ticket can expire on its own.
            editor.putLong("wechat_scan_code_ticket_expires_in", System.currentTimeMillis() + (expiresInSecond * 1000L));
            success = editor.commit();
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    public String getScanCodeLoginTicket() {
        SharedPreferences prefs = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE);
        String token = null;

        try {
            long expiresIn = prefs.getLong("wechat_scan_code_ticket_expires_in", 0);
            token = prefs.getString("wechat_scan_code_ticket", null);
            // Same 20-second margin as getScanCodeLoginAccessToken; an expired, missing or empty
            // ticket returns null.
            if (expiresIn - 20 * 1000 <= System.currentTimeMillis() || TextUtils.isEmpty(token)) {
                token = null;
            }
        } catch (Exception e) {
        }
        return token;
    }
}
