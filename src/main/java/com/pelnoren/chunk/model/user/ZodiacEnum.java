/*
 * Defines the twelve zodiac signs, each with a numeric id, an English name, text, color and icon
 * resource ids, and a start and end month/day range. Lookups scan values() in declaration order.
 * look(String) matches the name case-insensitively, look(int) matches the id, and the deprecated
 * lookByDate matches a slash-separated date against the ranges. Each lookup returns null when
 * nothing matches.
 */
package com.pelnoren.chunk.model.user;

import com.pelnoren.party.R;

/**
 * 星座枚举
 */
public enum ZodiacEnum {
    //水瓶座，双鱼座，白羊座，金牛座，双子座， 巨蟹座，狮子座，处女座，天秤座，天蝎座，射手座，摩羯座
    //1月20日至2月18日 -  2月19日至3月20日 - 3月21日至4月19日 - 4月20日至5月20日 - 5月21日至6月21日 - 6月22日至7月22日 - 7月23日至8月22日 - 8月23日至9月22日
    //9月23日至10月23日 - 10月24日至11月22日 - 11月23日至12月21日 - 12月22日至1月19日
    Aries(1, "Aries", R.string.zodiac_aries, R.color.yc_white, R.color.color_69d2b6, R.drawable.my_data_constellation_aries, 3, 21, 4, 19),                 //白羊座
    Taurus(2, "Taurus", R.string.zodiac_taurus, R.color.yc_white, R.color.color_69d2b6, R.drawable.my_data_constellation_taurus, 4, 20, 5, 20),               //金牛座
    Gemini(3, "Gemini", R.string.zodiac_gemini, R.color.yc_white, R.color.color_69d2b6, R.drawable.my_data_constellation_gemini, 5, 21, 6, 21),                 //双子座
    Cancer(4, "Cancer", R.string.zodiac_cancer, R.color.yc_white, R.color.color_69d2b6, R.drawable.my_data_constellation_cancer, 6, 22, 7, 22),                 //巨蟹座
    Leo(5, "Leo", R.string.zodiac_leo, R.color.yc_white, R.color.color_69d2b6, R.drawable.my_data_constellation_leo, 7, 23, 8, 22),                     //狮子座
    Virgo(6, "Virgo", R.string.zodiac_virgo, R.color.yc_white, R.color.color_69d2b6, R.drawable.my_data_constellation_virgo, 8, 23, 9, 22),                   //处女座
    Libra(7, "Libra", R.string.zodiac_libra, R.color.yc_white, R.color.color_69d2b6, R.drawable.my_data_constellation_libra, 9, 23, 10, 23),                  //天秤座
    Scorpio(8, "Scorpio", R.string.zodiac_scorpio, R.color.yc_white, R.color.color_69d2b6, R.drawable.my_data_constellation_scorpio, 10, 24, 11, 22),                //天蝎座
    Sagittarius(9, "Sagittarius", R.string.zodiac_sagittarius, R.color.yc_white, R.color.color_69d2b6, R.drawable.my_data_constellation_sagittarius, 11, 23, 12, 21),      //射手座
    Capricorn(10, "Capricorn", R.string.zodiac_capricorn, R.color.yc_white, R.color.color_69d2b6, R.drawable.my_data_constellation_capricom, 12, 22, 1, 19),        //摩羯座
    Aquarius(11, "Aquarius", R.string.zodiac_aquarius, R.color.yc_white, R.color.color_69d2b6, R.drawable.my_data_constellation_aquarius, 1, 20, 2, 18),      //水瓶座
    Pisces(12, "Pisces", R.string.zodiac_pisces, R.color.yc_white, R.color.color_69d2b6, R.drawable.my_data_constellation_pisces, 2, 19, 3, 20);              //双鱼座

    public final int id;
    public final String name;
    public final int textColorRes;
    public final int bgColorRes;
    public final int iconRes;
    public final int textRes;
    public final int startMonth;
    public final int endMonth;
    public final int startMonthDay;
    public final int endMonthDay;


    /**
     * The argument order differs from the field order. The third argument is the string resource,
     * followed by text color, background color and icon, then start month, start day, end month
     * and end day; for Aries that is March 21 to April 19.
     */
    ZodiacEnum(int id, String name, int textRes, int textColorRes, int bgColorRes, int iconRes, int startMonth, int startMonthDay, int endMonth, int endMonthDay) {
        this.id = id;
        this.name = name;
        this.textColorRes = textColorRes;
        this.bgColorRes = bgColorRes;
        this.iconRes = iconRes;
        this.textRes = textRes;

        this.startMonth = startMonth;
        this.endMonth = endMonth;
        this.startMonthDay = startMonthDay;
        this.endMonthDay = endMonthDay;
    }

    /**
     * 通过name 查枚举
     * @param name 星座英文名称
     */
    public static ZodiacEnum look(String name){
        // A null name returns null; otherwise "aries" and "ARIES", for example, both return Aries.
        if(name == null){
            return null;
        }
        ZodiacEnum[] values = ZodiacEnum.values();
        for (ZodiacEnum zodiacEnum:values) {
            if(zodiacEnum != null && zodiacEnum.name.equalsIgnoreCase(name)){
                return zodiacEnum;
            }
        }
        return null;
    }

    /**
     * 通过id 查枚举
     * @param id 星座id
     */
    public static ZodiacEnum look(int id){
        // Ids run from 1 to 12 in declaration order; any other id returns null.
        ZodiacEnum[] values = ZodiacEnum.values();
        for (ZodiacEnum zodiacEnum:values) {
            if(zodiacEnum != null && zodiacEnum.id == id){
                return zodiacEnum;
            }
        }
        return null;
    }

    @Deprecated
    public static ZodiacEnum lookByDate(String dateStr){
        // Expects exactly three slash-separated parts and reads only the second as the month and
        // the third as the day, ignoring the first. Other shapes, or non-numeric parts, return
        // null.
        String[] s = dateStr.split("/");
        if(s != null && s.length == 3) {
            try {
                int month = Integer.parseInt(s[1]);
                int day = Integer.parseInt(s[2]);
                ZodiacEnum[] values = ZodiacEnum.values();
                for (ZodiacEnum zodiacEnum : values) {
                    if(zodiacEnum != null){
                        // A sign matches when the date falls in its start month on or after the
                        // start day, or in its end month on or before the end day; this also
                        // covers Capricorn spanning December into January. Example: "1990/12/25"
                        // fails Sagittarius (25 > 21) and matches Capricorn (month 12, 25 >= 22).
                        // "2000/1/10" matches Capricorn through its end month before Aquarius is
                        // reached.
                        if((month == zodiacEnum.startMonth && day >= zodiacEnum.startMonthDay) || (month == zodiacEnum.endMonth && day <= zodiacEnum.endMonthDay)){
                            return zodiacEnum;
                        }
                    }
                }
            } catch (NumberFormatException e) {
            }
        }
        return null;
    }
}
