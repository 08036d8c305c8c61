/*
 * Holds an email and its verified flag. hasBind is true only for a verified, non-empty address, so
 * an unverified email counts as unbound.
 */
package com.pelnoren.chunk.model.user.account;

/**
 * <p/>
 * 绑定的邮箱
 */
public class EmailBindStatusEntity {
    public final boolean hasBind;
    public final String mail;
    public final boolean verified;

    public EmailBindStatusEntity(String email, boolean isVerified) {
        this.mail = email;
        this.verified = isVerified;
        this.hasBind = verified && mail != null && mail.length() > 0;
    }
}
