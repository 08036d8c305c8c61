/*
 * Gates android.util.Log calls behind one static level: NONE (0) silences everything, ERROR (1)
 * allows e, DEBUG (2) adds d, and VERBOSE (3) adds v. The format overloads call String.format only
 * after the level check, so disabled levels skip the formatting cost.
 */
package com.mc.videokit.utils;

import android.util.Log;

public final class MCLogger {

    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_ERROR = 1;
    public static final int LEVEL_DEBUG = 2;
    public static final int LEVEL_VERBOSE = 3;
    /**
     * Defaults to verbose, so all output is on until setLogLevel lowers it; the value is static
     * and shared by every caller.
     */
    public static int level = LEVEL_VERBOSE;

    public static void d(String tag, String message) {
        if (level >= LEVEL_DEBUG) Log.d(tag, message);
    }

    public static void v(String tag, String message) {
        if (level >= LEVEL_VERBOSE) Log.v(tag, message);
    }

    /**
     * When the level enables logging, a format string that does not match its args throws from
     * String.format.
     */
    public static void d(String tag, String messageFormat, Object... args) {
        if (level >= LEVEL_DEBUG) Log.d(tag, String.format(messageFormat, args));
    }

    public static void v(String tag, String messageFormat, Object... args) {
        if (level >= LEVEL_VERBOSE) Log.v(tag, String.format(messageFormat, args));
    }

    public static boolean isErrorEnabled() {
        return level >= LEVEL_ERROR;
    }

    public static void e(String tag, String message) {
        if (isErrorEnabled()) {
            Log.e(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (isErrorEnabled()) {
            Log.e(tag, message, throwable);
        }
    }

    public static void e(String tag, String messageFormat, Object... args) {
        if (isErrorEnabled()) {
            Log.e(tag, String.format(messageFormat, args));
        }
    }

    /**
     * Taking the Throwable before the format keeps it out of the varargs, so it reaches Log.e as
     * the stack trace.
     */
    public static void e(String tag, Throwable throwable, String messageFormat, Object... args) {
        if (isErrorEnabled()) {
            Log.e(tag, String.format(messageFormat, args), throwable);
        }
    }

    public static boolean isAnyLogEnabled() {
        return level > LEVEL_NONE;
    }

    /**
     * Any int is accepted: values above 3 act as verbose and negative values act as none.
     */
    public static void setLogLevel(int mcLogLevel) {
        level = mcLogLevel;
    }
}
