/*
 * Formats millisecond counts as mm:ss and timestamps as yyyyMMdd-HHmmss strings.
 */
package com.pelnoren.audioengine.utils;

import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Locale;

public class TimeUtils {

    /**
     * 根据毫秒数格式化时间，例如 18000 格式化 00:18
     */
    public static String formatTime(int data) {
        String str = "";
        // Integer division drops leftover milliseconds, and minutes are not capped at 59: 3725000
        // gives 3725 s, so min 62 and sec 5 make "62:05".
        data = data / 1000;
        int sec = data % 60;
        int min = data / 60;
        str += (min >= 10 ? "" : "0") + min;
        str += ":";
        str += (sec >= 10 ? "" : "0") + sec;
        return str;
    }

    public static String getDate(long time) {
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        cal.setTimeInMillis(time);
        return DateFormat.format("yyyyMMdd-HHmmss", cal).toString();
    }
}
