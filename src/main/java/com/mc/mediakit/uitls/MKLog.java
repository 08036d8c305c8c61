package com.mc.mediakit.uitls;

import android.util.Log;

/**
 * Log of the media kit; logEnable switches it off for the whole process.
 */
public final class MKLog {

    public static final String TAG = "MediaKit";
    public static boolean logEnable = true;

    private MKLog() {
    }

    public static void v(String msg) {
        if (logEnable) {
            Log.v(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (logEnable) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (logEnable) {
            Log.i(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (logEnable) {
            Log.e(TAG, msg);
        }
    }
}
