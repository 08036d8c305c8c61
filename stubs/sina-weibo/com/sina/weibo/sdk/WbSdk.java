// Stand-in for the Sina Weibo SDK's 4.x WbSdk (not served by Maven Central).
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

    private static volatile AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    public static boolean isWbInstall(Context context) {
        return a.a(context) != null;
    }
}
