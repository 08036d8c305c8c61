// Stand-in for Tencent MTA analytics' StatCrashReporter (not served by Maven Central): no crash is collected or sent.
package com.tencent.stat;

import android.content.Context;

public class StatCrashReporter {

    private static final StatCrashReporter INSTANCE = new StatCrashReporter();

    private volatile boolean javaCrashHandlerStatus;
    private volatile boolean jniNativeCrashStatus;

    public static StatCrashReporter getStatCrashReporter(Context context) {
        return INSTANCE;
    }

    public void setJavaCrashHandlerStatus(boolean enabled) {
        javaCrashHandlerStatus = enabled;
    }

    public void setJniNativeCrashStatus(boolean enabled) {
        jniNativeCrashStatus = enabled;
    }
}
