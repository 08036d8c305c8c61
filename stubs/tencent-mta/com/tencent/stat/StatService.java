// Stand-in for Tencent MTA analytics' StatService (not served by Maven Central): the analytics service is not reachable, events are accepted and dropped.
package com.tencent.stat;

import android.content.Context;

public class StatService {

    private static volatile boolean started;

    public static void setContext(Context context) {
    }

    public static void startStatService(Context context, String appKey, String sdkVersion) throws MtaSDkException {
        if (context == null || appKey == null || appKey.isEmpty()) {
            throw new MtaSDkException("invalid context or app key");
        }
        started = true;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void reportException(Context context, Throwable throwable) {
    }

    public static void trackCustomEvent(Context context, String eventId, String... args) {
    }

    public static void reportAppMonitorStat(Context context, StatAppMonitor monitor) {
    }
}
