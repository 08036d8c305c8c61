/*
 * Turns timestamps and durations into display strings and answers date questions such as same day,
 * next day, age and time left. Most methods measure "now" with the server-aligned clock from
 * HelperUtils (seconds or milliseconds), and a few use the device clock. Many inputs may be
 * seconds or milliseconds: a value of exactly 10 decimal digits, or, in other methods, one above
 * or below 1500000000000L, selects the unit. Patterns come from the nested Pattern holder, whose
 * public static strings start as SimpleDateFormat patterns and are replaced from resources by
 * Pattern.init. Output therefore depends on whether init ran before formatting.
 */
package com.pelnoren.chunk.app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.pelnoren.party.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 格式
 */
public class TimeFormat {
    /**
     * All five are milliseconds: ONE_HOUR is 3,600,000 and ONE_DAY 86,400,000. ONE_DAY and
     * ONE_WEEK are long, so products such as ONE_DAY * 364L stay in long arithmetic.
     */
    public static final int ONE_SECOND = 1000;
    public static final int ONE_MINUTE = ONE_SECOND * 60;
    public static final int ONE_HOUR = ONE_MINUTE * 60;
    public static final long ONE_DAY = ONE_HOUR * 24L;
    public static final long ONE_WEEK = ONE_DAY * 7L;


    /**
     * Measures elapsed time against the server-aligned clock in milliseconds rather than the
     * device clock.
     */
    public static String getCommonFormatTime1(Context ctx, long timestamp) {
        return getCommonFormatTime1(ctx, timestamp, getServerTimeMillisByLocal());
    }

    /**
     * Chooses a relative label from the gap between now and timestamp. For 3 h 20 min elapsed,
     * days is 0 and hours is 3, so the elapsed-hour string gets 3. For 9 minutes elapsed the
     * result is the "just" string. A timestamp of zero or less yields "", and a future timestamp
     * also yields "just".
     */
    public static String getCommonFormatTime1(Context ctx, long timestamp, long currentTimestamp) {
        // Only a value with exactly 10 decimal digits counts as seconds, so 1234567890 becomes
        // 1234567890000. Values of any other length pass through unchanged as milliseconds.
        if (String.valueOf(timestamp).length() == 10) {
            timestamp = timestamp * 1000;
        }
        if (String.valueOf(currentTimestamp).length() == 10) {
            currentTimestamp = currentTimestamp * 1000;
        }
        String resultString = "";
        if (timestamp > 0) {
            long time = currentTimestamp - timestamp;
            if (timestamp <= currentTimestamp) {
                int days = (int) (time / ONE_DAY);
                int hours = (int) (time / ONE_HOUR);
                int minutes = (int) (time / ONE_MINUTE);
                // A year here is 364 days, and this branch comes first, so the month-day branch
                // below only sees 7 to 363 elapsed days.
                int year = (int) (time / (ONE_DAY * 364L));
                if (year > 0) {
                    // The pattern comes from a string resource and is read with the default
                    // locale, so its letters must be valid SimpleDateFormat syntax.
                    SimpleDateFormat sdf = new SimpleDateFormat(ctx.getString(R.string.time_format_year_month), Locale.getDefault());
                    resultString = sdf.format(new Date(timestamp));
                } else if (7 <= days && days < 365) {
                    SimpleDateFormat sdf = new SimpleDateFormat(ctx.getString(R.string.time_format_month_day), Locale.getDefault());
                    resultString = sdf.format(new Date(timestamp));
                } else if (1 <= days && days < 7) {
                    resultString = ctx.getString(R.string.time_format_elapsed_day, days);
                } else if (1 <= hours && hours < 24) {
                    resultString = ctx.getString(R.string.time_format_elapsed_hour, hours);
                } else if (10 <= minutes && minutes < 60) {
                    resultString = ctx.getString(R.string.time_format_elapsed_minute, minutes);
                } else if (minutes < 10) {
                    resultString = ctx.getString(R.string.time_format_elapsed_just);
                }
            } else {
                // A timestamp ahead of now, for example from clock skew, is also shown as "just".
                resultString = ctx.getString(R.string.time_format_elapsed_just);
            }
        }

        return resultString;
    }

    /**
     * timestamp :10位（秒）或者13位(毫秒)，以本地当前时间为准
     *
     * @param timestamp 10位（秒）或者13位(毫秒)
     */
    @Deprecated
    public static String getCommonFormatTime2(long timestamp) {
        // Uses the device clock, unlike the ByServer variant below, so a wrong device time shifts
        // the same-day and same-year checks.
        return getCommonFormatTime2(timestamp, System.currentTimeMillis());
    }

    public static String getCommonFormatTime2ByServer(long timestamp) {
        return getCommonFormatTime2(timestamp, getServerTimeMillisByLocal());
    }


    /**
     * Truncates to tenths of a second with no rounding. For 1234 ms, singleDecimalSecond is 12,
     * giving second 1 and decimal 2, so the result is "1.2s".
     */
    public static String formatMillisecondToSingleDecimalSecond(int millisecond) {
        int singleDecimalSecond = (int) (millisecond / 100);
        int second = (int) (singleDecimalSecond / 10);
        int singeDecimal = (int) (singleDecimalSecond % 10);
        return String.format(Locale.ENGLISH, "%1$d.%2$ds", second, singeDecimal);
    }

    /**
     * timestamp :10位（秒）或者13位(毫秒)
     * 同一天：时:分
     * 同一年：月-日 时:分
     * 其他：年-月-日 时:分
     *
     * @param timestamp 10位（秒）或者13位(毫秒)
     */
    public static String getCommonFormatTime2(long timestamp, long curTime) {
        // Compares calendar fields in the default time zone. Equal YEAR and DAY_OF_YEAR gives
        // hours and minutes only, the same year adds month and day, and anything else adds the
        // year. A timestamp of zero or less returns "".
        if (String.valueOf(timestamp).length() == 10) {
            timestamp = timestamp * 1000;
        }
        if (String.valueOf(curTime).length() == 10) {
            curTime = curTime * 1000;
        }
        String resultString = "";
        if (timestamp > 0) {
            final Calendar cal1 = Calendar.getInstance();
            cal1.setTimeInMillis(timestamp);
            final Calendar cal2 = Calendar.getInstance();
            cal2.setTimeInMillis(curTime);
            if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)) {//同一天
                // After the scaling above the value no longer has 10 digits, so getTime does not
                // multiply it by 1000 again. Pattern fields are read at call time and reflect any
                // earlier Pattern.init.
                resultString = getTime(timestamp, Pattern.HH_mm);
            } else {//不是同一天
                if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) {//同一年
                    resultString = new SimpleDateFormat(Pattern.MM_dd_HH_mm, Locale.getDefault()).format(new Date(timestamp));
                } else {
                    resultString = new SimpleDateFormat(Pattern.yyyy_MM_dd_HH_mm, Locale.getDefault()).format(new Date(timestamp));
                }
            }
        }
        return resultString;
    }

    /**
     * Follows the same three-way choice as getCommonFormatTime2, using the server clock and the
     * two-line patterns that put the time under the date.
     */
    public static String getCommonFormatTime2ByServerNewLine(long timestamp) {
        long curTime = getServerTimeMillisByLocal();
        String resultString = "";
        if (String.valueOf(timestamp).length() == 10) {
            timestamp = timestamp * 1000;
        }
        if (String.valueOf(curTime).length() == 10) {
            curTime = curTime * 1000;
        }
        if (timestamp > 0) {
            final Calendar cal1 = Calendar.getInstance();
            cal1.setTimeInMillis(timestamp);
            final Calendar cal2 = Calendar.getInstance();
            cal2.setTimeInMillis(curTime);
            if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)) {//同一天
                resultString = getTime(timestamp, Pattern.HH_mm);
            } else {//不是同一天
                if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) {//同一年
                    resultString = new SimpleDateFormat(Pattern.MM_dd_HH_mm_New_Line, Locale.getDefault()).format(new Date(timestamp));
                } else {
                    resultString = new SimpleDateFormat(Pattern.yyyy_MM_dd_HH_mm_New_Line, Locale.getDefault()).format(new Date(timestamp));
                }
            }
        }
        return resultString;
    }

    /**
     * 同一天显示 时:分，否则显示 月-日 时:分
     */
    public static String getCommonFormatTime2ExceptYear(long timestamp, long curTime) {
        // Same normalization and same-day test as getCommonFormatTime2, but every other day, even
        // in another year, gets month-day and time without a year.
        if (String.valueOf(timestamp).length() == 10) {
            timestamp = timestamp * 1000;
        }
        if (String.valueOf(curTime).length() == 10) {
            curTime = curTime * 1000;
        }
        String resultString = "";
        if (timestamp > 0) {
            final Calendar cal1 = Calendar.getInstance();
            cal1.setTimeInMillis(timestamp);
            final Calendar cal2 = Calendar.getInstance();
            cal2.setTimeInMillis(curTime);
            if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)) {//同一天
                resultString = getTime(timestamp, Pattern.HH_mm);
            } else {//不是同一天
                resultString = new SimpleDateFormat(Pattern.MM_dd_HH_mm, Locale.getDefault()).format(new Date(timestamp));
            }
        }
        return resultString;
    }

    /**
     * Goes through the decimal string, so the 10-digit seconds rule in getTime(String, String)
     * applies to this overload too.
     */
    public static String getTime(long timeMillis, String pattern) {
        String time = String.valueOf(timeMillis);
        return getTime(time, pattern);
    }


    /**
     * time:10位（秒）或者13位(毫秒)
     *
     * @param time 字符串
     * @param pattern 参考Pattern类
     */
    @SuppressLint("SimpleDateFormat")
    public static String getTime(String time, String pattern) {
        boolean isSecond = false;
        String resultTime = "";
        if (!TextUtils.isEmpty(time)) {
            if (time.length() == 10) {
                isSecond = true;
            }
            long times = 0L;
            try {
                times = Long.parseLong(time);
            } catch (NumberFormatException e) {
            }
            if (times > 0) {
                SimpleDateFormat sdf;
                Date date;
                try {
                    if (isSecond) {
                        date = new Date(times * 1000);
                    } else {
                        date = new Date(times);
                    }
                    sdf = new SimpleDateFormat(pattern, Locale.getDefault());
                    resultTime = sdf.format(date);
                } catch (Exception e) {
                }
            }
        }
        return resultTime;
    }

    /**
     * time:10位（秒）或者13位(毫秒)
     *
     * @param time 字符串
     * @param pattern 参考Pattern类
     */
    @SuppressLint("SimpleDateFormat")
    public static String getTimeByEn(String time, String pattern) {
        boolean isSecond = false;
        String resultTime = "";
        if (!TextUtils.isEmpty(time)) {
            if (time.length() == 10) {
                isSecond = true;
            }
            long times = 0L;
            try {
                times = Long.parseLong(time);
            } catch (NumberFormatException e) {
            }
            if (times > 0) {
                SimpleDateFormat sdf;
                Date date;
                try {
                    if (isSecond) {
                        date = new Date(times * 1000);
                    } else {
                        date = new Date(times);
                    }
                    sdf = new SimpleDateFormat(pattern, Locale.ENGLISH);
                    resultTime = sdf.format(date);
                } catch (Exception e) {
                }
            }
        }
        return resultTime;
    }

    /**
     * Uses the device clock, not the server-aligned one.
     */
    public static String getNowTime(String pattern) {
        return getTime(System.currentTimeMillis(), pattern);
    }

    /**
     * The fields are non-final and shared across the app, so any call to init changes every later
     * formatting call. Four of them, M_dd_HH_mm_ss, M, MMM and slashes_MM_dd_HH_mm, are never
     * reassigned by init and keep these defaults.
     */
    public static class Pattern {
        public static String ss = "ss";//秒
        public static String mm = "mm";//分钟
        public static String HH = "HH";//上午下午24小时
        public static String hh = "hh";//上午下午12小时
        public static String dd = "dd";
        public static String MM = "MM";
        public static String yyyy = "yyyy";

        public static String MM_dd = "MM-dd";//月-日
        public static String MM_dd_cn = "MM月dd日";

        public static String HH_mm = "HH:mm";//上午下午时:分

        public static String yyyy_MM_dd = "yyyy-MM-dd";
        public static String yyyy_MM_dd_2 = "yyyy.MM.dd";
        public static String yyyy_MM_dd_3 = "yyyy-MM-dd";

        public static String MM_dd_HH_mm = "MM-dd HH:mm";//月-日 时:分
        public static String yyyy_MM_dd_HH_mm_ss = "yyyy-MM-dd HH:mm:ss";//年-月-日 小时：分钟：秒
        public static String yyyy_MM_dd_HH_mm = "yyyy-MM-dd HH:mm";//年-月-日 小时：分钟
        public static String tMM_dd_hh_mm = "MM月dd日 HH:mm";
        public static String MM_dd_hh_mm_ss_fff = "MM-dd HH:mm:ss.SSS";
        public static String MMddHHmm = "MMddHHmm";

        public static String Mdd = "M月dd日";
        public static String M_dd_HH_mm_ss = "MM-dd HH:mm:ss";//月-日 时：分 秒

        public static String MM_dd_HH_mm_New_Line = "MM-dd\nHH:mm";//月-日 时：分
        public static String yyyy_MM_dd_HH_mm_New_Line = "yyyy-MM-dd\nHH:mm";//年-月-日 小时：分钟
        /**
         * The Java literal puts a single backslash between month and day and a line break before
         * the hour. SimpleDateFormat copies non-letter characters such as the backslash through
         * unchanged.
         */
        public static String MM_dd_hh_mm = "MM\\dd\nHH:mm";//月-日/小时：分钟
        public static String MM_dd_s_hh_mm = "MM\\dd HH:mm";//月-日 小时：分钟

        public static String M = "M";
        public static String MMM = "MMM";
        public static String slashes_MM_dd_HH_mm = "MM/dd HH:mm";

        public static String MM_dd_HH_mm_ss = "MM.dd HH:mm:ss";//月.日 时：分 秒

        /**
         * Overwrites the pattern fields with resource strings and does nothing for null resources.
         * Call it before formatting for localized output, and again after a resource or locale
         * change, since the fields keep whatever was last assigned. There is no synchronization,
         * so a concurrent formatter may read a mix of old and new values.
         */
        public static void init(Resources resources) {
            if (resources != null) {
                ss = resources.getString(R.string.time_format_day);
                mm = resources.getString(R.string.time_format_minute);
                HH = resources.getString(R.string.time_format_hour_24);
                hh = resources.getString(R.string.time_format_hour_12);
                dd = resources.getString(R.string.time_format_day);
                MM = resources.getString(R.string.time_format_month);
                yyyy = resources.getString(R.string.time_format_year);

                MM_dd = resources.getString(R.string.time_format_month_day);
                MM_dd_cn = resources.getString(R.string.time_format_month_day_cn);

                HH_mm = resources.getString(R.string.time_format_hour_24_minute);

                yyyy_MM_dd = resources.getString(R.string.time_format_year_month_day);
                yyyy_MM_dd_2 = resources.getString(R.string.time_format_year_month_day_point);
                yyyy_MM_dd_3 = resources.getString(R.string.time_format_year_month_day_cn2);

                MM_dd_HH_mm = resources.getString(R.string.time_format_month_day_hour_minute);
                yyyy_MM_dd_HH_mm_ss = resources.getString(R.string.time_format_year_month_day_24_detail);
                yyyy_MM_dd_HH_mm = resources.getString(R.string.time_format_year_month_day_24_short);
                tMM_dd_hh_mm = resources.getString(R.string.time_format_year_month_day_24_short_cn);
                MM_dd_hh_mm_ss_fff = resources.getString(R.string.time_format_month_day_24_short_slashes);
                MMddHHmm = resources.getString(R.string.time_format_MMddHHmm);
                Mdd = resources.getString(R.string.time_format_Mdd);
                MM_dd_HH_mm_ss = resources.getString(R.string.time_format_month_day_24_detail);
                MM_dd_HH_mm_New_Line = resources.getString(R.string.time_format_month_day_hour_minute_new_line);
                yyyy_MM_dd_HH_mm_New_Line = resources.getString(R.string.time_format_year_month_day_hour_minute_new_line);
                MM_dd_hh_mm = resources.getString(R.string.time_format_month_splash_day_hour_minute_new_line);
                MM_dd_s_hh_mm = resources.getString(R.string.time_format_month_splash_day_space_hour_minute);
            }
        }
    }

    /**
     * 根据本地时钟推算的服务器时间（秒）
     */
    public static long getServerTimeByLocal() {

        // Delegates to the app-wide helper instance, which holds the offset logic. Callers in this
        // class compare its result with values in seconds.
        return HelperUtils.getHelperAppInstance().getServerTimeByLocal();

    }

    /**
     * 根据本地时钟推算的服务器时间（毫秒）
     */
    public static long getServerTimeMillisByLocal() {
        // The millisecond counterpart used by most formatters here; callers compare its result
        // with values in milliseconds.
        return HelperUtils.getHelperAppInstance().getServerTimeMillisByLocal();
    }

    /**
     * 不通过NTP
     */
    public static long getServerTimeMillisByLocalWithoutNTP() {
        return HelperUtils.getHelperAppInstance().getServerTimeMillisByLocalWithoutNTP();
    }

    /**
     * Minutes are not wrapped at 60. For 3,725,000 ms, seconds is 3725, minute 62 and
     * remainSeconds 5, giving "62:05". Partial seconds are dropped.
     */
    public static String formatDurationMillis(int duration) {
        final int seconds = duration / 1000;
        int minute = seconds / 60;
        int remainSeconds = seconds % 60;
        return String.format(Locale.ENGLISH, "%1$02d:%2$02d", minute, remainSeconds);
    }

    /**
     * Same split as formatDurationMillis, but minutes are not zero-padded, so 65,000 ms gives
     * "1:05".
     */
    public static String formatDurationMillisForMood(int duration) {
        final int seconds = duration / 1000;
        int minute = seconds / 60;
        int remainSeconds = seconds % 60;
        return String.format(Locale.ENGLISH, "%1$d:%2$02d", minute, remainSeconds);
    }

    /**
     * Takes whole seconds, unlike the long overload, which takes milliseconds: 125 gives "02:05".
     */
    public static String formatDuration(int duration) {
        int minute = duration / 60;
        int remainSeconds = duration % 60;
        return String.format(Locale.ENGLISH, "%1$02d:%2$02d", minute, remainSeconds);
    }

    /**
     * Takes milliseconds and truncates the leftover: 125,999 ms gives 2 minutes and 5 seconds,
     * "02:05".
     */
    public static String formatDuration(long duration) {
        long minute = duration / 60000;
        long remainSeconds = (duration % 60000) / 1000;
        return String.format(Locale.ENGLISH, "%1$02d:%2$02d", minute, remainSeconds);
    }

    /**
     * Rounds any partial second up within the minute: 125,001 ms leaves a remainder of 5001, which
     * gives 5 + 1 = 6 seconds, so the result is "02:06".
     */
    public static String formatDurationCeil(long duration) {
        long minute = duration / 60000;
        long remainder = duration % 60000;
        long remainSeconds = (remainder) / 1000 + (remainder % 1000 > 0 ? 1 : 0);
        return String.format(Locale.ENGLISH, "%1$02d:%2$02d", minute, remainSeconds);
    }

    /**
     * Produces hours:minutes:seconds with hours unbounded. 1000 ms or less gives "00:00:00". For
     * 90,061,000 ms, duration is 90061, so seconds is 1, minutes is 1501 % 60 = 1 and hours is 25,
     * giving "25:01:01". The int cast limits the span to int seconds.
     */
    public static String formatDurationMillisWithHour(long dutionMillis) {
        int seconds = 0;
        int minutes = 0;
        int hours = 0;
        if (dutionMillis > 1000) {
            int duration = (int) (dutionMillis / 1000);
            if (duration > 0) {
                seconds = duration % 60;
            }
            minutes = (duration / 60) % 60;
            hours = duration / 3600;
        }
        return String.format(Locale.ENGLISH, "%1$02d:%2$02d:%3$02d", hours, minutes, seconds);
    }

    /**
     * Values above 1500000000000L are treated as milliseconds and reduced to seconds to match the
     * server-seconds clock. Remaining time is rounded up to whole minutes, so 61 s left gives
     * ceil(61 / 60.0) = 2. A past time gives 0.
     */
    public static int getTimeLeftInMinutes(long time) {
        int timeToRest = 0;
        if (time > 1500000000000L) {
            time = time / 1000;
        }
        long now = getServerTimeByLocal();
        if (now <= time) {
            timeToRest = (int) Math.ceil((time - now) / 60.0);
        }
        return timeToRest;
    }

    /**
     * Returns null for a null context and "" when the deadline is not ahead. cdTime is in seconds,
     * and values above the threshold are treated as milliseconds and divided down.
     */
    public static String getBoxCdTime(Context context, long cdTime) {
        if (context == null) {
            return null;
        }
        if (cdTime > 1500000000000L) {
            cdTime = cdTime / 1000;
        }

        long day = 0;
        long hour = 0;
        long min = 0;
        long remainSecond = 0;
        StringBuilder stringBuilder = new StringBuilder();
        long now = getServerTimeByLocal();
        if (now <= cdTime) {
            long timeToRest = cdTime - now;

            // Splits the remaining seconds into days, hours, minutes and leftover seconds by
            // repeated division and subtraction, so that each later unit only sees what the
            // previous one left.
            day = timeToRest / (24 * 60 * 60);
            remainSecond = timeToRest - day * (24 * 60 * 60);
            hour = remainSecond / (60 * 60);
            remainSecond = remainSecond - hour * (60 * 60);
            min = remainSecond / (60);
            remainSecond = remainSecond - min * (60);
            // Any leftover second rounds the minute count up, and a full 60 carries into the hour
            // and then the day. For 3599 s, 59 min 59 s becomes 60 min, so the result is 1 hour 0
            // minutes. For 86,399 s, 23 h 59 min 59 s carries through to 1 day 0 hours 0 minutes.
            if (remainSecond > 0) {
                min = min + 1;
                if (min >= 60) {
                    hour = hour + 1;
                    if (hour >= 24) {
                        day = day + 1;
                        hour = 0;
                        min = 0;
                    } else {
                        min = 0;
                    }
                }
            }
            if (day > 0) {
                stringBuilder.append(day);
                stringBuilder.append(context.getString(R.string.gift_box_day));
            }
            // Hours and minutes are appended whenever any of day, hour or minute is non-zero.
            if (min > 0 || hour > 0 || day > 0) {
                stringBuilder.append(hour);
                stringBuilder.append(context.getString(R.string.gift_box_hour));
                stringBuilder.append(min);
                stringBuilder.append(context.getString(R.string.gift_box_minute));
            }
        }
        return stringBuilder.toString();
    }


    /**
     * Counts as new for up to seven days after creation, inclusive of the boundary. A creation
     * time later than the server clock also returns true. Values above 1500000000000L are treated
     * as milliseconds and reduced to seconds.
     */
    public static boolean isGiftBoxNew(long createTimeStamp) {
        if (createTimeStamp > 1500000000000L) {
            createTimeStamp = createTimeStamp / 1000;
        }
        final long HASH_AGE = 7 * 24 * 60 * 60; //七天 秒.
        long now = getServerTimeByLocal();
        if (now >= createTimeStamp) {
            return (now - createTimeStamp) <= HASH_AGE;
        } else {
            return true;
        }
    }

    public static boolean isTodayByServerTime(long serverTimeStamp) {
        // Scales in the opposite direction from other methods: values below 1500000000000L are
        // treated as seconds and multiplied up to milliseconds.
        if (serverTimeStamp < 1500000000000L) {
            serverTimeStamp = serverTimeStamp * 1000;
        }
        long curTime = getServerTimeMillisByLocal();
        long absTime = Math.abs(curTime - serverTimeStamp);
        // True only when the two times are at most 24 hours apart and share the same day of the
        // month in the default time zone. For 23:00 one day and 01:00 the next, they are 2 hours
        // apart but the day numbers differ, so the result is false.
        if (absTime <= ONE_DAY) {
            try {
                // %td on a long formats it as epoch milliseconds, giving a two-digit day of the
                // month. Any formatting exception falls through to false.
                String serverTime = String.format(Locale.getDefault(), "%1$td", serverTimeStamp);
                String nowTime = String.format(Locale.getDefault(), "%1$td", curTime);
                return TextUtils.equals(serverTime, nowTime);
            } catch (Exception e) {
            }
        }

        return false;
    }

    /**
     * miao is in seconds, since tian is the number of seconds in a day. Days are unpadded, hours
     * and minutes are zero-padded to two digits, and leftover seconds are dropped. For 90,061, day
     * is 1, leaving 3661 seconds, which gives hour 1 and minute 1, so the output is "1", the day
     * label, "01", the hour label, "01", and the minute label. A null context gives "".
     */
    public static String voiceSeatsRemainTime(Context context, long miao) {
        if (context == null) {
            return "";
        }
        long tian = 60 * 60 * 24;//一天有多少秒
        int day = (int) (miao / tian);
        StringBuilder builder = new StringBuilder();
        builder.append(day);
        builder.append(context.getString(R.string.open_voice_seats_day));
        miao = miao % tian;
        int hour = (int) (miao / 3600);
        int minute = (int) ((miao % 3600) / 60);
        if (hour < 10) {
            builder.append(0);
        }
        builder.append(hour);
        builder.append(context.getString(R.string.open_voice_seats_hour));
        if (minute < 10) {
            builder.append(0);
        }
        builder.append(minute);
        builder.append(context.getString(R.string.open_voice_seats_minute));
        return builder.toString();
    }

    /***
     * 年龄格式化
     *
     * @param date 格式：1970/1/1
     */
    public static int formatAge(String date) {
        // Needs exactly three "/"-separated numeric parts in year, month, day order; anything else
        // returns 0. A parse failure also returns 0, because age is only assigned after all three
        // parts are parsed.
        int age = 0;
        if (date == null || date.length() == 0) {
            return age;
        }
        String[] strings = date.split("/");
        if (strings == null || strings.length != 3) {
            return age;
        }
        try {
            int toYear = Integer.parseInt(strings[0]);
            int toMonth = Integer.parseInt(strings[1]);
            int toDay = Integer.parseInt(strings[2]);

            long now = getServerTimeMillisByLocal();
            // Gets the current year, month and day from the server-aligned milliseconds with the
            // default time zone, by formatting them as digits and splitting on "-".
            String[] nowStrings = String.format(Locale.ENGLISH, "%1$tY-%1$tm-%1$td", now).split("-");
            int year = Integer.parseInt(nowStrings[0]);
            int month = Integer.parseInt(nowStrings[1]);
            int day = Integer.parseInt(nowStrings[2]);

            // Subtracts one when this year's birthday has not yet come. For a birthday in month 6
            // day 15 with the current date in month 6 day 14, the plain year difference is reduced
            // by one. A future birth date is clamped to 0.
            age = year - toYear;
            if (month < toMonth) {
                age = age - 1;
            } else if (month == toMonth) {
                if (day < toDay) {
                    age = age - 1;
                }
            }
            if (age < 0) {
                age = 0;
            }
        } catch (NumberFormatException e) {
        }
        return age;
    }

    /***
     * 判断是否是同一天
     *
     * @param millis1 毫秒
     * @param millis2 毫秒
     */
    public static boolean isSameDay(long millis1, long millis2) {
        // Compares the day of the month of both millisecond values in the default time zone.
        String day1 = String.format(Locale.ENGLISH, "%td", millis1);
        String day2 = String.format(Locale.ENGLISH, "%td", millis2);
        if (TextUtils.equals(day1, day2)) {
            // Two times with the same day number but more than 24 hours apart, such as a month
            // apart, are not the same day.
            if (Math.abs(millis1 - millis2) > ONE_DAY) {
                return false;
            }
            return true;
        }
        return false;
    }

    /***
     * GMT+8是否是同一天，借用GMT+8的时间转化为long是以毫秒为单位
     * @param millis1
     * @param millis2
     */
    public static boolean isSameDayInGMT8(long millis1, long millis2) {
        // Uses a fixed +8 hour offset rather than the device zone, so the result does not change
        // with device settings. Both values must be milliseconds, and the same day-of-month rule
        // with a 24-hour limit applies.
        Calendar first = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        first.setTimeInMillis(millis1);
        int time1 = first.get(Calendar.DATE);
        Calendar second = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        second.setTimeInMillis(millis2);
        int time2 = second.get(Calendar.DATE);
        if (time1 == time2 && (Math.abs(millis1 - millis2) <= ONE_DAY)) {
            return true;
        } else {
            return false;
        }
    }

    /***
     * GMT+8是否是第二天，要求两者相差在48小时内。
     * @param millis1
     * @param millis2
     */
    public static boolean isNextDayInGMT8(long millis1, long millis2) {
        long time = millis2 - millis1;
        // millis2 must be strictly after millis1 by less than 172,800,000 ms (48 hours); that int
        // product fits without overflow. Equal or reversed inputs return false.
        if (time > 0 && time < (24 * 60 * 60 * 1000 * 2)) {
            Calendar first = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
            first.setTimeInMillis(millis1);
            int time1 = first.get(Calendar.DATE);
            Calendar second = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
            second.setTimeInMillis(millis2);
            int time2 = second.get(Calendar.DATE);
            // Inside the window, consecutive day numbers mean the next day, for example day 14
            // followed by day 15 in the +8 zone.
            int date = time2 - time1;
            // 跨月时前一天为月末、后一天为1号
            if (date == 1 || (time2 == 1 && time1 == first.getActualMaximum(Calendar.DATE))) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /***
     * 判断是否是同一天
     *
     * @param second1 秒
     * @param second2 秒
     */
    public static boolean isSameDay(int second1, int second2) {
        // Multiplying by 1000L widens to long before the product, so large second counts do not
        // overflow int.
        long millis1 = second1 * 1000L;
        long millis2 = second2 * 1000L;
        String day1 = String.format(Locale.ENGLISH, "%td", millis1);
        String day2 = String.format(Locale.ENGLISH, "%td", millis2);
        if (TextUtils.equals(day1, day2)) {
            if (Math.abs(millis1 - millis2) > ONE_DAY) {
                return false;
            }
            return true;
        }
        return false;
    }

    /***
     * 格式化见面时间 "星期一 2015/5/1"
     */
    public static String getMeetTime(Resources resources, long timeStamp) {
        // Only a 10-digit value is scaled from seconds. The weekday name and its trailing space
        // are added only when resources are non-null; otherwise the result is the date alone.
        if (String.valueOf(timeStamp).length() == 10) {
            timeStamp = timeStamp * 1000;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeStamp);
        StringBuilder sb = new StringBuilder();
        if (resources != null) {
            int day = cal.get(Calendar.DAY_OF_WEEK);
            switch (day) {
                case Calendar.SUNDAY:
                    sb.append(resources.getString(R.string.sunday));
                    break;
                case Calendar.MONDAY:
                    sb.append(resources.getString(R.string.monday));
                    break;
                case Calendar.TUESDAY:
                    sb.append(resources.getString(R.string.tuesday));
                    break;
                case Calendar.WEDNESDAY:
                    sb.append(resources.getString(R.string.wednesday));
                    break;
                case Calendar.THURSDAY:
                    sb.append(resources.getString(R.string.thursday));
                    break;
                case Calendar.FRIDAY:
                    sb.append(resources.getString(R.string.friday));
                    break;
                case Calendar.SATURDAY:
                    sb.append(resources.getString(R.string.saturday));
                    break;
            }
            sb.append(" ");
        }
        sb.append(cal.get(Calendar.YEAR)).append("/");
        // Calendar.MONTH is zero-based, hence the +1. Month and day are not zero-padded, so the
        // result reads like "2015/5/1" after the weekday.
        sb.append((cal.get(Calendar.MONTH)) + 1).append("/");
        sb.append(cal.get(Calendar.DAY_OF_MONTH));
        return sb.toString();
    }

    /***
     * 首页获取大礼物时间转换
     */
    public static String homeGiftTime(long need) {
        // need is in seconds on the server clock. m_str holds the zero-padded seconds and s_str
        // the zero-padded minutes, and the output is hours:minutes:seconds with unpadded hours.
        // For 3725 seconds left, s is 5, m is 2 and h is 1, giving "1:02:05".
        long time = (need - TimeFormat.getServerTimeByLocal());
        long s = time % 60;
        String m_str = s <= 9 ? "0" + s : (s + "");
        long m = (time / 60) % 60;
        String s_str = m <= 9 ? "0" + m : (m + "");
        long h = (time / 3600);
        return h + ":" + s_str + ":" + m_str;
    }

    /**
     * 格式化倒计时
     */
    public static String formatCountDownTimestamp(Resources resources, long expire) {
        // expire is in milliseconds. More than 86,400,000 ms left gives a day count through the
        // plural resource, or just the number when resources is null. For 90,000,000 ms that count
        // is 1. Otherwise the result is hours:minutes:seconds, or null once the time has passed.
        long remain = expire - getServerTimeMillisByLocal();
        if (remain > 24 * 60 * 60 * 1000) {
            int days = (int) (remain / (24 * 60 * 60 * 1000));
            if (days == 0) {
                days = 1;
            }
            return resources != null ? resources.getQuantityString(R.plurals.remain_days, days, days) : String.valueOf(days);
        } else {
            return remain > 0 ? formatDurationMillisWithHour(remain) : null;
        }
    }

    public static String formatRemainTime(Resources resources, long remain) {
        if (resources == null) {
            return "";
        }
        // remain is in milliseconds and each unit is floored: 5,400,000 ms shows 1 hour and 59,999
        // ms shows 59 seconds. A value under one second, including zero or a negative one, shows 1
        // second.
        if (remain >= 60 * 60 * 1000) {
            return resources.getString(R.string.time_format_splice_hour, remain / (60 * 60 * 1000));
        } else if (remain >= 60 * 1000) {
            return resources.getString(R.string.time_format_splice_minute, remain / (60 * 1000));
        }
        return resources.getString(R.string.time_format_splice_second, Math.max(1, remain / 1000));
    }

    //秒
    public static String formatRemainTime(Resources resources, int remain) {
        if (resources == null) {
            return "";
        }
        // Same thresholds as the millisecond overload but in seconds: 3600 or more shows hours and
        // 60 or more shows minutes. Anything below, including negative values, shows at least 1
        // second.
        if (remain >= 60 * 60) {
            return resources.getString(R.string.time_format_splice_hour, remain / (60 * 60));
        } else if (remain >= 60) {
            return resources.getString(R.string.time_format_splice_minute, remain / 60);
        }
        return resources.getString(R.string.time_format_splice_second, Math.max(1, remain));
    }

    /**
     * 格式化记录中的时间：日期相同时 例：10:30，否则 月/日 时:分
     *
     * @param timestamp 10位（秒）或者13位(毫秒)
     */
    public static String formatRecordTime(long timestamp) {
        // Only a 10-digit value is scaled from seconds. Formatters here use the default locale.
        // HH_mm can be replaced by Pattern.init, while slashes_MM_dd_HH_mm never is. Any exception
        // returns "".
        if (String.valueOf(timestamp).length() == 10) {
            timestamp = timestamp * 1000;
        }
        // Year, month and day are all compared, so only today's date counts as today.
        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyyMMdd");
        // yyyyMMdd as an integer compares year, month and day at once, for example 20240101
        // against 20240102.
        String date = sdf3.format(new Date(timestamp));
        String dateLocal = sdf3.format(new Date(getServerTimeMillisByLocal()));
        try {
            if (Integer.parseInt(date) == Integer.parseInt(dateLocal)) {
                sdf3 = new SimpleDateFormat(Pattern.HH_mm);
            } else {
                sdf3 = new SimpleDateFormat(Pattern.slashes_MM_dd_HH_mm);
            }
            return sdf3.format(new Date(timestamp));
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 判断时间与当前时间的日期是否相同
     *
     * @param timestamp 10位（秒）或者13位(毫秒)
     */
    public static boolean formatJudgeWhetherDayOrNot(long timestamp) {
        if (String.valueOf(timestamp).length() == 10) {
            timestamp = timestamp * 1000;
        }
        // Formats only the day of the month with Pattern.dd, which init may replace from
        // resources. Two times in different months with the same day number therefore compare as
        // equal. A parse failure returns false.
        SimpleDateFormat sdf3 = new SimpleDateFormat(Pattern.dd);
        String date = sdf3.format(new Date(timestamp));
        String dateLocal = sdf3.format(new Date(getServerTimeMillisByLocal()));
        try {
            if (Integer.parseInt(date) == Integer.parseInt(dateLocal)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Uses the same normalization and branches as getCommonFormatTime1 for recent times, but any
     * gap of one day or more shows a day count instead of a calendar date. For 400 days elapsed
     * the result is the day string with 400.
     */
    public static String getClawDollCommonFormatTime1(Context ctx, long timestamp, long currentTimestamp) {
        if (String.valueOf(timestamp).length() == 10) {
            timestamp = timestamp * 1000;
        }
        if (String.valueOf(currentTimestamp).length() == 10) {
            currentTimestamp = currentTimestamp * 1000;
        }
        String resultString = "";
        if (timestamp > 0) {
            long time = currentTimestamp - timestamp;
            if (timestamp <= currentTimestamp) {
                long year = time / (ONE_DAY * 364L);
                int days = (int) (time / ONE_DAY);
                int hours = (int) (time / ONE_HOUR);
                int minutes = (int) (time / ONE_MINUTE);

                if (1 <= days) {
                    resultString = ctx.getString(R.string.claw_doll_time_format_elapsed_day, days);
                } else if (1 <= hours && hours < 24) {
                    resultString = ctx.getString(R.string.claw_doll_time_format_elapsed_hour, hours);
                } else if (10 <= minutes && minutes < 60) {
                    resultString = ctx.getString(R.string.claw_doll_time_format_elapsed_minute, minutes);
                } else if (minutes < 10) {
                    resultString = ctx.getString(R.string.claw_doll_time_format_elapsed_just);
                }
            } else {
                resultString = ctx.getString(R.string.claw_doll_time_format_elapsed_just);
            }
        }

        return resultString;
    }

    /**
     * server_time is in milliseconds. Returns whole days left, truncated: 1.9 days gives 1. A past
     * time gives 0.
     */
    public static int getDays(long server_time) {
        long current = getServerTimeMillisByLocal();
        long need = server_time - current;
        if (need < 0) {
            return 0;
        } else {
            float float_day = need / (float) TimeFormat.ONE_DAY;
            return (int) float_day;
        }
    }

    public static String getHoursDaysOrHourAndMinutes(Context context, long time, boolean keepNewLine) {
        String time_limit_expires = "";
        // Values above 1500000000000L are treated as milliseconds and reduced to seconds, to match
        // the server-seconds clock.
        if (time > 1500000000000L) {
            time = time / 1000;
        }
        long now = getServerTimeByLocal();
        long timeToRest = time - now;
        // Under a minute left, including a time already past, always shows the one-minute plural.
        if (timeToRest < 60) {
            int min = 1;
            String title = context.getResources().getQuantityString(R.plurals.dress_collection_time_limit_expires_min, min, min);
            time_limit_expires = title;
        } else if (timeToRest >= 24 * 60 * 60) {//天
            // time is in seconds here, so its 10-digit string makes getTime scale it back to
            // milliseconds before printing the expiry date.
            time_limit_expires = context.getResources().getString(R.string.dress_collection_time_limit_expires_days, getTime(time, TimeFormat.Pattern.yyyy_MM_dd_2));
        } else {//小时分钟
            // For 5400 seconds left, hour is 1 and minute is 30. The plural form is chosen by the
            // minute count, and hours only fill a format argument.
            int hour = (int) (timeToRest / (60 * 60));
            int minute = (int) (timeToRest % (60 * 60) / 60);
            if (hour > 0) {
                time_limit_expires = context.getResources().getQuantityString(R.plurals.dress_collection_time_limit_expires_hour_min, minute, hour, minute);
            } else {
                time_limit_expires = context.getResources().getQuantityString(R.plurals.dress_collection_time_limit_expires_min, minute, minute);
            }
        }
        // Strips line breaks the resource text may contain when the caller wants a single line.
        // context must be non-null throughout.
        if (!keepNewLine) {
            time_limit_expires = time_limit_expires.replace("\n", "");
        }
        return time_limit_expires;
    }

    public static String formatPuzzleTime(long end_time) {
        try {
            long now = getServerTimeMillisByLocal();
            // end_time is in milliseconds and the remaining seconds are clamped at 0. m_str holds
            // the seconds and s_str the minutes. Under an hour shows minutes:seconds, otherwise
            // hours:minutes:seconds with hours padded to at least two digits. For 3725 seconds the
            // result is "01:02:05"; for 59 it is "00:59".
            long apart = (end_time - now) / 1000;
            if (apart < 0) {
                apart = 0;
            }
            String diff;
            long s = apart % 60;
            String m_str = s <= 9 ? "0" + s : (s + "");
            long m = (apart / 60) % 60;
            String s_str = m <= 9 ? "0" + m : (m + "");
            long h = (apart / 3600);
            String h_str = h <= 9 ? "0" + h : (h + "");
            if (apart < 3600) {
                diff = s_str + ":" + m_str;
            } else {
                diff = h_str + ":" + s_str + ":" + m_str;
            }
            return diff;
        } catch (Exception e) {
        }
        return "";
    }

    public static boolean isCurrentYear(long timestamp) {
        // timestamp must already be milliseconds, because no seconds scaling happens here. Years
        // come from default-zone calendars, and now comes from the server-aligned clock.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        int targetyear = cal.get(Calendar.YEAR);

        final Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(getServerTimeMillisByLocal());
        int year = cal2.get(Calendar.YEAR);


        return (targetyear == year);
    }

    /**
     * Expects milliseconds and returns the calendar year in the device's default time zone.
     */
    public static int getYear(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        return cal.get(Calendar.YEAR);
    }

    public static String formatForCP(Context context, long detect_end_time) {
        // detect_end_time is in seconds. The remaining time is split into whole hours and the
        // minutes left after them.
        final long now = getServerTimeByLocal();
        final long delta = detect_end_time - now;
        int hour = (int) (delta / 3600);
        int delta_minutes = (int) (delta % 3600);
        int minute = (int) (delta_minutes / 60);
        String time_limit_expires;
        if (hour > 0) {
            // Exactly one hour with zero minutes, which covers 3600 to 3659 seconds, is shown as
            // 60 minutes.
            if (hour == 1 && minute == 0) {
                time_limit_expires = context.getResources().getQuantityString(R.plurals.cp_time_min, 60, 60);
            } else {
                String string = context.getResources().getQuantityString(R.plurals.cp_time_min, minute, minute);
                // When the minute text has at least three characters its last character is dropped
                // before it is joined after the hour text.
                if (string.length() >= 3) {
                    string = string.substring(0, string.length() - 1);
                }
                time_limit_expires = context.getResources().getQuantityString(R.plurals.cp_time_hour, hour, hour) + string;
            }
        } else {
            // Under two minutes left, including a time already past, whose negative values land
            // here, shows 1 minute.
            if (minute < 2) {
                time_limit_expires = context.getResources().getQuantityString(R.plurals.cp_time_min, 1, 1);
            } else {
                time_limit_expires = context.getResources().getQuantityString(R.plurals.cp_time_min, minute, minute);
            }
        }
        return time_limit_expires;
    }

    public static String getDateFollowWeek(Context context, long timeStamp) {
        // Only a 10-digit value is scaled from seconds. The date comes first through
        // Pattern.yyyy_MM_dd_2, then a space and the weekday name, and context must be non-null.
        if (String.valueOf(timeStamp).length() == 10) {
            timeStamp = timeStamp * 1000;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeStamp);
        StringBuilder sb = new StringBuilder();
        sb.append(TimeFormat.getTime(timeStamp, TimeFormat.Pattern.yyyy_MM_dd_2));
        sb.append(" ");
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                sb.append(context.getResources().getString(R.string.sunday));
                break;
            case Calendar.MONDAY:
                sb.append(context.getResources().getString(R.string.monday));
                break;
            case Calendar.TUESDAY:
                sb.append(context.getResources().getString(R.string.tuesday));
                break;
            case Calendar.WEDNESDAY:
                sb.append(context.getResources().getString(R.string.wednesday));
                break;
            case Calendar.THURSDAY:
                sb.append(context.getResources().getString(R.string.thursday));
                break;
            case Calendar.FRIDAY:
                sb.append(context.getResources().getString(R.string.friday));
                break;
            case Calendar.SATURDAY:
                sb.append(context.getResources().getString(R.string.saturday));
                break;
        }
        return sb.toString();
    }

    public static String getGoldShopDiscountTime(Context context, long disTime) {
        long result;

        long now = getServerTimeMillisByLocal();
        // disTime is in milliseconds. day counts whole days left and hour counts whole hours in
        // the rest of the day: 90,000,000 ms gives day 1 and a remainder of 3,600,000, so hour is
        // 1.
        long need = disTime - now;
        int day = (int) (need / (24 * 3600 * 1000));

        result = (need % (24 * 3600 * 1000));
        long hour = result / (3600 * 1000);

        StringBuilder text = new StringBuilder();
        if (day > 0) {
            text.append(context.getString(R.string.gold_shop_discount_day, day));
            if (hour > 0) {
                text.append(context.getString(R.string.gold_shop_discount_hour, hour));
            }
        } else if (hour > 0) {
            text.append(context.getString(R.string.gold_shop_discount_hour, hour));
        } else if (day == 0 && hour == 0) {
            int min = (int) ((need % (3600 * 1000)) / (1000 * 60));
            if (min < 1) {
                min = 1;
            }
            text.append(context.getString(R.string.gold_shop_discount_minute, min));
        }

        return context.getString(R.string.gold_shop_discount_end_time, text.toString());
    }
}
