package com.pelnoren.chunk.app.tools.other.info;

/**
 * 微信用户信息：另记是否来自扫码登录。
 */
public class TripartiteUserInfoWeChat extends TripartiteUserInfo {
    private static final long serialVersionUID = 1L;

    private boolean isFromScan;

    public TripartiteUserInfoWeChat(String platformName) {
        super(platformName);
    }

    public boolean isFromScan() {
        return isFromScan;
    }

    public void setFromScan(boolean fromScan) {
        isFromScan = fromScan;
    }
}
