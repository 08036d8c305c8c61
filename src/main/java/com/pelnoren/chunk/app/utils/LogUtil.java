/*
 * Static logging front end: the v, d, i, w and e families map to levels 1 through 5 and pass an
 * optional tag and a message to one private log method, with the no-argument forms sending the
 * empty defaultMsg. The dt variants log at debug level with force set to true, calling the
 * four-argument log directly, while every other routed call passes false.
 */
package com.pelnoren.chunk.app.utils;

/**
 * 日志管理器。
 *
 */
public class LogUtil {
    /**
     * Numeric levels in increasing severity, passed as the first argument of log.
     */
    public final static int V = 1;
    public final static int D = 2;
    public final static int I = 3;
    public final static int W = 4;
    public final static int E = 5;

    /**
     * 日志默认信息
     */
    public final static String defaultMsg = "";

    /**
     * 输出日志（不强制）
     *
     * @param level 级别
     * @param tag   标签
     * @param msg   信息
     */
    private static void log(int level, String tag, Object msg) {
        // The v, d, i, w and e methods reach log through here with force false; dt bypasses this
        // form.
        log(level, tag, msg, false);
    }

    // 当前为空实现，不输出任何日志
    private static void log(int level, String tag, Object msg, boolean force) {
    }

    public static void v() {
        log(V, null, defaultMsg);
    }
    public static void v(Object msg) {
        log(V, null, msg);
    }
    public static void v(String tag, Object msg) {
        log(V, tag, msg);
    }
    public static void d() {
        log(D, null, defaultMsg);
    }
    public static void d(Object msg) {
        log(D, null, msg);
    }
    public static void d(String tag, Object msg) {
        log(D, tag, msg);
    }
    public static void dt() {
        log(D, null, defaultMsg,true);
    }
    public static void dt(Object msg) {
        log(D, null, msg,true);
    }
    public static void dt(String tag, Object msg) {
        log(D, tag, msg,true);
    }

    public static void i() {
        log(I, null, defaultMsg);
    }

    public static void i(Object msg) {
        log(I, null, msg);
    }

    public static void i(String tag, Object msg) {
        log(I, tag, msg);
    }

    public static void w() {
        log(W, null, defaultMsg);
    }

    public static void w(Object msg) {
        log(W, null, msg);
    }

    public static void w(String tag, Object msg) {
        log(W, tag, msg);
    }

    public static void e() {
        log(E, null, defaultMsg);
    }

    public static void e(Object msg) {
        log(E, null, msg);
    }

    public static void e(String tag, Object msg) {
        log(E, tag, msg);
    }

    public static void error() {
    }
}
