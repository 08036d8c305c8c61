/*
 * Holds a phone number and country code. hasBind depends only on a non-empty number, so it can be
 * true while countryCode is null.
 */
package com.pelnoren.chunk.model.user.account;

/**
 * <p/>
 * 绑定的手机
 */
public class TelephoneBindStatusEntity {
    public final boolean hasBind;
    public final String countryCode;
    public final String phoneNumber;

    public TelephoneBindStatusEntity(String phoneNumber, String countryCode) {
        this.phoneNumber = phoneNumber;
        this.countryCode = countryCode;
        this.hasBind = phoneNumber != null && phoneNumber.length() > 0;
    }
}
