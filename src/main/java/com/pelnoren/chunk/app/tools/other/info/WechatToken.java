package com.pelnoren.chunk.app.tools.other.info;

import org.json.JSONObject;

/**
 * 微信授权凭证（sns/oauth2/access_token 的应答）。expiresTime is the moment, in milliseconds, at
 * which the access token stops being valid.
 */
public class WechatToken {
    private String openid;
    private String accessToken;
    private String expiresIn;
    private long expiresTime;
    private String refreshToken;
    private String scope;
    private boolean isFromScan;

    public WechatToken() {
    }

    public WechatToken(JSONObject object) {
        this(object, false);
    }

    public WechatToken(JSONObject object, boolean isFromScan) {
        this.isFromScan = isFromScan;
        if (object != null) {
            openid = object.optString("openid");
            accessToken = object.optString("access_token");
            expiresIn = object.optString("expires_in");
            refreshToken = object.optString("refresh_token");
            scope = object.optString("scope");
            long seconds = object.optLong("expires_in", 0L);
            expiresTime = seconds > 0 ? System.currentTimeMillis() + seconds * 1000L : 0L;
        }
    }

    /**
     * A token is usable while it has an access token that has not yet expired.
     */
    public boolean isSessionValid() {
        return accessToken != null && accessToken.length() > 0 && expiresTime > System.currentTimeMillis();
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public boolean isFromScan() {
        return isFromScan;
    }

    public void setFromScan(boolean fromScan) {
        isFromScan = fromScan;
    }

    // The same fields under the names of the OAuth answer's keys (used by WeChatUtil).

    public String getAccess_token() {
        return accessToken;
    }

    public void setAccess_token(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getExpires_in() {
        return expiresIn;
    }

    public void setExpires_in(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    public long getExpires_time() {
        return expiresTime;
    }

    public void setExpires_time(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    public String getRefresh_token() {
        return refreshToken;
    }

    public void setRefresh_token(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
