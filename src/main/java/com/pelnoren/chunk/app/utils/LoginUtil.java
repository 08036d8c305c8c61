/*
 * Checks login input against regular expressions, one for email addresses and one for passwords.
 */
package com.pelnoren.chunk.app.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginUtil {

    public static boolean isEmailEligible(String emailAddr) {
        String pattern = "[0-9a-zA-Z-_\\.]+@[0-9a-zA-Z-_\\.]{2,}\\.[0-9a-zA-Z-_\\.]{2,}";
        return !TextUtils.isEmpty(emailAddr) && emailAddr.length() <= 50 && Pattern.matches(pattern, emailAddr);
    }
    public static boolean isPwdEligible(String pwd) {
        if (TextUtils.isEmpty(pwd)) return false;
        // Six to twenty letters, digits or underscores; abc12 fails on length.
        Pattern pattern = Pattern.compile("[0-9a-zA-Z_]{6,20}");
        Matcher matcher = pattern.matcher(pwd);
        return matcher.matches();
    }
}
