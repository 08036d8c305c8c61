// Stand-in for Tencent AAI speech SDK's AAILogger (not served by Maven Central).
package com.tencent.aai.log;

public final class AAILogger {

    private static volatile boolean debug;
    private static volatile boolean info;
    private static volatile boolean warn;
    private static volatile boolean error;
    private static volatile LoggerListener listener;

    private AAILogger() {
    }

    public static void disableDebug() {
        debug = false;
    }

    public static void disableInfo() {
        info = false;
    }

    public static void disableWarn() {
        warn = false;
    }

    public static void disableError() {
        error = false;
    }

    public static void enableInfo() {
        info = true;
    }

    public static void setLoggerListener(LoggerListener loggerListener) {
        listener = loggerListener;
    }

    /** Used by the client stand-in: hands an info line to the listener while info logging is on. */
    public static void info(String tag, String message) {
        LoggerListener l = listener;
        if (info && l != null) {
            l.onLogInfo(tag + ": " + message);
        }
    }
}
