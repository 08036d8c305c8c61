package com.pelnoren.chunk.analysis;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

import party.xlog.android.sdk.LogApi;

/**
 * 活跃直传：页面恢复或切换首页标签时调用，把用户仍在使用应用这件事直接写入事件日志。 Calls closer
 * together than the interval are merged into one report.
 */
public final class DirectTransmissionManager {
    private static volatile DirectTransmissionManager mInstance;

    private static final long INTERVAL_MILLIS = 5 * 60 * 1000L;

    private long mLastReportElapsed = -1L;

    private DirectTransmissionManager() {
    }

    public static DirectTransmissionManager ins() {
        if (mInstance == null) {
            synchronized (DirectTransmissionManager.class) {
                if (mInstance == null) {
                    mInstance = new DirectTransmissionManager();
                }
            }
        }
        return mInstance;
    }

    public void justDoIt() {
        final long now = SystemClock.elapsedRealtime();
        synchronized (this) {
            if (mLastReportElapsed >= 0 && now - mLastReportElapsed < INTERVAL_MILLIS) {
                return;
            }
            mLastReportElapsed = now;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("ts", System.currentTimeMillis());
        try {
            LogApi.ins().report("DirectTransmission", map);
        } catch (Exception ignore) {
        }
    }
}
