// Stand-in for Tencent MTA analytics' StatConfig (not served by Maven Central): settings are kept, nothing is sent.
package com.tencent.stat;

import android.content.Context;

public class StatConfig {

    private static volatile String appKey;
    private static volatile String installChannel;
    private static volatile String appVersion;
    private static volatile String customUserId;
    private static volatile int sessionTimeoutMillis;
    private static volatile boolean debugEnable;

    public static void setAppKey(Context context, String key) {
        appKey = key;
    }

    public static void setInstallChannel(Context context, String channel) {
        installChannel = channel;
    }

    public static void setAppVersion(String version) {
        appVersion = version;
    }

    public static void setSessionTimoutMillis(int millis) {
        sessionTimeoutMillis = millis;
    }

    public static void setEnableConcurrentProcess(boolean enable) {
    }

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static void setNativeCrashDebugEnable(boolean enable) {
    }

    public static void setAutoExceptionCaught(boolean enable) {
    }

    public static void setAutoTrackAppsEvent(boolean enable) {
    }

    public static void setAutoTrackBackgroundEvent(boolean enable) {
    }

    public static void setCustomUserId(Context context, String userId) {
        customUserId = userId;
    }
}
