/*
 * Parses an account-center JSON response into a phone number, its country code, an email, and
 * integer flags for email verification and each linked third-party account. The constructor runs
 * initSelf, so a null response leaves the strings null and every flag 0. assertSelfNonNull checks
 * only that the phone number and country code come as a pair.
 */
package com.pelnoren.chunk.model.user.account;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

/**
 * <p>
 *     用户的账户中心信息，如绑定手机、邮箱，第三方的绑定情况
 * </p>
 */
public class AccountManageResponseEntity implements IEntity {

    private String telphone;
    private String telphoneCountryCode;
    private String email;
    private int emailVerified;
    private int qq;
    private int facebook;
    private int line;
    private int google;
    private int weixin;
    private int sina;

    public AccountManageResponseEntity(JSONObject response) {
        initSelf(response);
    }

    @Override
    public void initSelf(JSONObject response) {
        if (response != null) {
            // The null fallback makes a missing key give null rather than an empty string, and the
            // pairing check in assertSelfNonNull relies on that.
            telphone = response.optString("telphone", null);
            telphoneCountryCode = response.optString("telphoneCountryCode", null);
            email = response.optString("email", null);
            // Missing flag keys default to 0. For example, a response with no "qq" key gives
            // getQq() == 0.
            emailVerified = response.optInt("emailVerified", 0);
            qq = response.optInt("qq", 0);
            facebook = response.optInt("facebook", 0);
            line = response.optInt("line", 0);
            google = response.optInt("google", 0);
            weixin = response.optInt("weixin", 0);
            sina = response.optInt("sina", 0);
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // && binds tighter than ||, so the phone number and country code must be both set or both
        // null. Phone "123" with no country code gives false, and neither gives true. Email is not
        // checked.
        return telphone != null && telphoneCountryCode != null
            || telphone == null && telphoneCountryCode == null;
    }

    public String getTelphone() {
        return telphone;
    }

    public String getTelphoneCountryCode() {
        return telphoneCountryCode;
    }

    public String getEmail() {
        return email;
    }

    public int getEmailVerified() {
        return emailVerified;
    }

    public int getQq() {
        return qq;
    }

    public int getFacebook() {
        return facebook;
    }

    public int getLine() {
        return line;
    }

    public int getGoogle() {
        return google;
    }

    public int getWeixin() {
        return weixin;
    }

    public int getSina() {
        return sina;
    }
}
