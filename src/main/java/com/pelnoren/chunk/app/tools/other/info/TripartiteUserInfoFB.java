package com.pelnoren.chunk.app.tools.other.info;

/**
 * Facebook 用户信息：另有邮箱，以及平台给出的生日与性别原文。
 */
public class TripartiteUserInfoFB extends TripartiteUserInfo {
    private static final long serialVersionUID = 1L;

    private String email;
    private String vendorBirthday;
    private String vendorGender;

    public TripartiteUserInfoFB(String platformName) {
        super(platformName);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getVendorBirthday() {
        return vendorBirthday;
    }

    public void setVendorBirthday(String vendorBirthday) {
        this.vendorBirthday = vendorBirthday;
    }

    public String getVendorGender() {
        return vendorGender;
    }

    public void setVendorGender(String vendorGender) {
        this.vendorGender = vendorGender;
    }
}
