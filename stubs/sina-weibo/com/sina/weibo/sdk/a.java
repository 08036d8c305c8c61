// Stand-in for the Sina Weibo SDK's obfuscated Weibo client lookup a.a(Context) (not served by Maven Central): the installed Weibo package, or null.
package com.sina.weibo.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class a {

    static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static PackageInfo a(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
