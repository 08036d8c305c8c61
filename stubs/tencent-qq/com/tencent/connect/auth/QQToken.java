// Stand-in for the QQ open SDK's QQToken (not served by Maven Central).
package com.tencent.connect.auth;

public class QQToken {

    private String appId;
    private String openId;
    private String accessToken;
    private int authSource;
    private long expireTimeInSecond = -1;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** expiresIn is the lifetime in seconds from now, as a string. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        long seconds;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException | NullPointerException e) {
            seconds = 0;
        }
        this.expireTimeInSecond = seconds <= 0 ? -1 : System.currentTimeMillis() / 1000 + seconds;
    }

    public int getAuthSource() {
        return authSource;
    }

    public void setAuthSource(int authSource) {
        this.authSource = authSource;
    }

    public long getExpireTimeInSecond() {
        return expireTimeInSecond;
    }

    public boolean isSessionValid() {
        return accessToken != null && !accessToken.isEmpty() && expireTimeInSecond > System.currentTimeMillis() / 1000;
    }
}
