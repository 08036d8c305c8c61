package com.pelnoren.chunk.app.tools.other.info;

/**
 * Google 用户信息：另有邮箱。
 */
public class TripartiteUserInfoGoogle extends TripartiteUserInfo {
    private static final long serialVersionUID = 1L;

    private String email;

    public TripartiteUserInfoGoogle(String platformName) {
        super(platformName);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
