package com.pelnoren.chunk.analysis;

import android.content.Context;
import android.util.Log;

import com.pelnoren.chunk.app.config.BaseUserConfig;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;

/**
 * 崩溃与异常上报。The crash-report service (Bugly) is an outside SDK that this build does not have:
 * reports are written to the system log, tagged with the app and device details given at init and
 * the user details set through updateUserConfig.
 */
public class BuglyManager {
    private static final String TAG = "Bugly";

    private static volatile IConfigInfoExtListener sConfigInfo;
    private static volatile boolean sIsRelease;
    private static final Map<String, Object> sUserData = new HashMap<>();

    public void init(Context context, boolean isRelease, IConfigInfoExtListener configInfo) {
        sIsRelease = isRelease;
        sConfigInfo = configInfo;
    }

    /**
     * The same setup for the app's secondary processes.
     */
    public void initSubProgress(Context context, boolean isRelease, IConfigInfoExtListener configInfo) {
        init(context, isRelease, configInfo);
    }

    /**
     * Reports a caught exception.
     */
    public static void report(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        Log.w(TAG, describe(), throwable);
    }

    /**
     * Takes the logged-in user's id for later reports.
     */
    public static void updateUserConfig() {
        synchronized (sUserData) {
            sUserData.put("userId", BaseUserConfig.ins().getUserIdInt());
        }
    }

    /**
     * Keeps the device check results with later reports: the values of the map, the check list and
     * the time they were taken.
     */
    public static void updateUserConfig(Context context, Map<String, Object> values, JSONArray checks, long timestamp) {
        synchronized (sUserData) {
            if (values != null) {
                sUserData.putAll(values);
            }
            sUserData.put("checks", checks == null ? "" : checks.toString());
            sUserData.put("checkTime", timestamp);
        }
    }

    private static String describe() {
        StringBuilder builder = new StringBuilder();
        IConfigInfoExtListener configInfo = sConfigInfo;
        if (configInfo != null) {
            builder.append("channel=").append(configInfo.getAppChannel())
                    .append(" version=").append(configInfo.getAppVersion())
                    .append(" device=").append(configInfo.getDeviceID())
                    .append(" model=").append(configInfo.getDeviceModel())
                    .append(sIsRelease ? " release" : " debug");
        }
        synchronized (sUserData) {
            if (!sUserData.isEmpty()) {
                builder.append(' ').append(sUserData);
            }
        }
        return builder.toString();
    }

    /**
     * The app and device details attached to every report.
     */
    public interface IConfigInfoExtListener {
        String getAppChannel();

        String getAppVersion();

        String getDeviceID();

        String getDeviceModel();
    }
}
