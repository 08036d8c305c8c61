/*
 * Static helpers that turn counts and byte sizes into short display strings. Counts of 10000 and
 * up are divided into ten-thousand or hundred-million units. Their decimal digits are cut, not
 * rounded, and the result is placed in a plural or string resource. A null Context falls back to
 * BaseApplication.getContext(), and the methods that need Resources return empty text when none
 * can be reached. Several file-size formatters differ only in unit and rounding, and two decimal
 * helpers floor to two places.
 */
package com.pelnoren.chunk.app.utils;

import android.content.Context;
import android.content.res.Resources;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.party.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Locale;

public class NumberUtil {
    /**
     * 带小数点的数字格式化
     *
     * @return 2.4w
     */
    @Deprecated
    public static String formatVideoAdNumber(int number){
        // Values below 10000, negatives included, print unchanged.
        if(number<10000) return Integer.toString(number);

        // The tenths digit is truncated: 24567 gives 2 and 4567/1000 = 4, so "2.4w"; 10500 gives
        // "1.0w".
        return String.format(Locale.ENGLISH, "%1$d.%2$dw",number/10000,number%10000/1000);
    }
    /**
     * 根据传递来的数据 进行文件大小格式化
     */
    public static String fileSizeFormatWork(long fileSize) {
        String sizeUnit;
        // Byte counts. 1024*1024*1024 is 1073741824, which still fits in int arithmetic before
        // widening to long.
        final long MB = 1024 * 1024;
        final long GB = 1024 * 1024 * 1024;
        // Despite its name this is a scale of 0 decimal places, not a rounding mode.
        final int ROUNDING_MODE_2_SCALE = 0;
        // Zero and negative sizes fall to the "0M" branch.
        if (fileSize > 0) {
            BigDecimal totalFileSizeBigDecimal = new BigDecimal(fileSize);
            if (fileSize < GB) {
                // Rounds up to a whole megabyte, so 1 byte gives "1M" and 1048577 bytes gives
                // "2M".
                Integer fileSizeOfM = totalFileSizeBigDecimal.divide(new BigDecimal(MB), ROUNDING_MODE_2_SCALE, RoundingMode.UP).intValue();
                sizeUnit = fileSizeOfM + "M";
            } else {
                // From 1 GB up, one decimal is kept and rounded down: 1.99 GB prints "1.9G", and
                // exactly 1 GB prints "1.0G" because the float is concatenated.
                Float fileSizeOfG = totalFileSizeBigDecimal.divide(new BigDecimal(GB), 1, RoundingMode.DOWN).floatValue();
                sizeUnit = fileSizeOfG + "G";
            }

        } else {
            sizeUnit = "0M";
        }
        return sizeUnit;
    }

    /**
     * 根据传递来的数据 进行文件大小格式化
     */
    public static String fileSizeFormat(long fileSize) {
        String sizeUnit;
        final long MB = 1024 * 1024;
        final long GB = 1024 * 1024 * 1024;
        final int ROUNDING_MODE_2_SCALE = 0;
        if (fileSize > 0) {
            BigDecimal totalFileSizeBigDecimal = new BigDecimal(fileSize);
            // Below 1 GB this matches fileSizeFormatWork: whole megabytes, rounded up.
            if (fileSize < GB) {
                Integer fileSizeOfM = totalFileSizeBigDecimal.divide(new BigDecimal(MB), ROUNDING_MODE_2_SCALE, RoundingMode.UP).intValue();
                sizeUnit = fileSizeOfM + "M";
            } else {
                // Unlike fileSizeFormatWork this rounds up, so 1 GB plus 1 byte gives "1.1G".
                Float fileSizeOfG = totalFileSizeBigDecimal.divide(new BigDecimal(GB), 1, RoundingMode.UP).floatValue();
                sizeUnit = fileSizeOfG + "G";
            }

        } else {
            sizeUnit = "0M";
        }
        return sizeUnit;
    }

    /**
     * 根据传递来的数据 进行文件大小格式化
     */
    public static String fileSizeFormat2(long fileSize) {
        // Zero and negative sizes print "0K".
        if (fileSize <= 0) {
            return "0K";
        }
        StringBuilder fileSizeSb = new StringBuilder();
        final long KB = 1024;
        final long MB = 1024 * 1024;
        final long GB = 1024 * 1024 * 1024;
        BigDecimal totalFileSizeBigDecimal;
        if (fileSize < MB) {
            long num = fileSize / KB;
            boolean hasMore = fileSize % KB > 0;// 有余数 不满1kb
            // Below 1 MB the kilobyte count is rounded up: 1 byte and 1024 bytes give "1K", and
            // 1025 bytes gives "2K".
            fileSizeSb.append(hasMore ? num + 1 : num).append("K");
        } else if (fileSize < GB) {
            // From 1 MB to under 1 GB the count is floored: 1.5 MB prints "1M".
            long num = fileSize / MB;
            fileSizeSb.append(num).append("M");
        } else {
            totalFileSizeBigDecimal = new BigDecimal(fileSize);
            // HALF_UP to one decimal: 1342177280 bytes, which is 1.25 GB, prints "1.3G".
            float fileSizeOfG = totalFileSizeBigDecimal.divide(new BigDecimal(GB), 1, RoundingMode.HALF_UP).floatValue();
            fileSizeSb.append(fileSizeOfG).append("G");
        }
        return fileSizeSb.toString();
    }

    /**
     * 根据传递来的数据 进行文件大小格式化
     */
    public static String vipAccompanyFileSizeFormat(long fileSize) {
        String sizeUnit = "";
        float MB = 1024 * 1024;
        if (fileSize > 0) {
            // The size becomes float megabytes; for positive input the output always has exactly
            // one decimal digit.
            float size = (float) ((fileSize * 1.0f) / MB);
            // 四舍五入到一位小数，进位时整数部分一起进位
            int tenths = Math.round(size * 10);
            // For 1.96 MB, tenths = round(19.6) = 20, printed as "2.0M"; sizes under 0.05 MB print
            // "0.0M".
            sizeUnit = (tenths / 10) + "." + tenths % 10 + "M";
        } else {
            sizeUnit = "0M";
        }
        return sizeUnit;
    }



    @Deprecated
    public static String formatNumber(long num) {
        return formatNumber(BaseApplication.getContext(), num);
    }

    /**
     * 有小数且<10000:原值<br/>
     * 其余按整数部分格式化，见formatNumber(Context, long)<br/>
     */
    public static String formatNumber(Context context, float temp) {
        // Float.toString gives forms like "3.5" and "3.0", and from 10^7 up an exponent form such
        // as "1.0E10".
        String sNum = String
                .valueOf((temp));
        String[] dType = sNum.split("\\.");
        boolean hasDecimal = false;
        if (dType.length == 2) {
            try {
                // The digits after the dot decide. "3.0" yields 0, so 3.0f prints "3". An exponent
                // tail such as "0E10" throws, the exception is ignored, and hasDecimal stays
                // false.
                hasDecimal = Integer.parseInt(dType[1]) > 0;
            } catch (NumberFormatException ignored) {
            }
        }
        if (hasDecimal) {
            // A fractional value under 10000 is returned as Float.toString text, e.g. "3.5".
            // Larger ones are truncated to long, so 12345.5f is formatted as 12345.
            if (temp < 10000) {
                return sNum;
            } else {
                return formatNumber(context, (long) temp);
            }
        } else {
            return formatNumber(context, (long) temp);
        }
    }


    public static String formatNumber(Context context, int num) {
        return formatNumber(context, (long) num);
    }

    /**
     * <10000:原值<br/>
     * 10000~99999999:以万为单位<br/>
     * >=100000000:以亿为单位<br/>
     * 整数部分一位时保留两位小数，两位时保留一位小数，更多时取整<br/>
     */
    public static String formatNumber(Context context, long num) {
        String result;
        // Anything below 10000, every negative included, is printed as-is without touching
        // resources.
        if (num < 10000) {
            result = String.valueOf(num);
        } else {
            Resources resources = null;
            // A null context falls back to the application context; if that is also null, the
            // result is "".
            if (context == null)
                context = BaseApplication.getContext();
            if (context != null)
                resources = context.getResources();

            if (resources != null) {
                if (num < 100000000) {
                    long dividend = (long) (num / 10000);
                    String str;
                    long decimal;
                    StringBuilder dp;
                    // The branch depends on how many digits the quotient has: one, two, or more.
                    if (dividend < 10) {
                        // One integer digit keeps two truncated decimals and pads a leading zero.
                        // 23456 gives "2.34", 20500 gives "2.05", 25000 gives "2.50" and 20000
                        // gives "2".
                        decimal = num / 100 % 100;
                        dp = new StringBuilder(String.valueOf(dividend));
                        if (decimal > 0) {
                            dp.append(".");
                            if (decimal < 10)
                                dp.append("0");
                            dp.append(decimal);
                        }
                        str = dp.toString();
                    } else if (dividend < 100) {
                        // Two integer digits keep one truncated decimal, so 123456 gives "12.3".
                        // Three or more digits print the integer only.
                        decimal = num / 1000 % 10;
                        dp = new StringBuilder(String.valueOf(dividend));
                        if (decimal > 0) {
                            dp.append(".");
                            dp.append(decimal);
                        }
                        str = dp.toString();
                    } else {
                        str = String.valueOf(dividend);
                    }
                    // dividend picks the plural quantity and str is the format argument.
                    result = resources.getQuantityString(R.plurals.ten_thousand_format, (int) dividend, str);
                } else {
                    long dividend = (long) (num / 100000000);
                    String str;
                    long decimal;
                    StringBuilder dp;
                    if (dividend < 10) {
                        // The same digit rules apply, scaled to hundred millions: 250000000 gives
                        // "2.50" and 1234567890 gives "12.3".
                        decimal = num / 1000000 % 100;
                        dp = new StringBuilder(String.valueOf(dividend));
                        if (decimal > 0) {
                            dp.append(".");
                            if (decimal < 10)
                                dp.append("0");
                            dp.append(decimal);
                        }
                        str = dp.toString();
                    } else if (dividend < 100) {
                        decimal = num / 10000000 % 10;
                        dp = new StringBuilder(String.valueOf(dividend));
                        if (decimal > 0) {
                            dp.append(".");
                            dp.append(decimal);
                        }
                        str = dp.toString();
                    } else {
                        str = String.valueOf(dividend);
                    }
                    result = resources.getQuantityString(R.plurals.hundred_million_format, (int) dividend, str);
                }
            } else {
                result = "";
            }
        }
        return result;
    }


    /**
     * 同formatNumber(Context, long)，数值和单位分开返回<br/>
     * <10000:原值，单位为空<br/>
     * 10000~99999999:以万为单位<br/>
     * >=100000000:以亿为单位<br/>
     */
    public static String[] formatNumberReturnSplitNumberAndUnit(Context context, long num) {
        String firstStr = "";
        String unitStr = "";
        // Under 10000 the unit stays empty. With no Resources reachable, both parts stay empty.
        if (num < 10000) {
            firstStr = String.valueOf(num);
        } else {
            Resources resources = null;
            if (context == null)
                context = BaseApplication.getContext();
            if (context != null)
                resources = context.getResources();

            if (resources != null) {
                if (num < 100000000) {
                    long dividend = (long) (num / 10000);
                    String str;
                    long decimal;
                    StringBuilder dp;
                    if (dividend < 10) {
                        decimal = num / 100 % 100;
                        dp = new StringBuilder(String.valueOf(dividend));
                        if (decimal > 0) {
                            dp.append(".");
                            if (decimal < 10)
                                dp.append("0");
                            dp.append(decimal);
                        }
                        str = dp.toString();
                    } else if (dividend < 100) {
                        decimal = num / 1000 % 10;
                        dp = new StringBuilder(String.valueOf(dividend));
                        if (decimal > 0) {
                            dp.append(".");
                            dp.append(decimal);
                        }
                        str = dp.toString();
                    } else {
                        str = String.valueOf(dividend);
                    }
                    firstStr = str;
                    // The unit comes from a plain string resource, not a plural, so it does not
                    // change with the count.
                    unitStr = resources.getString(R.string.unit_ten_thousand);
                } else {
                    long dividend = (long) (num / 100000000);
                    String str;
                    long decimal;
                    StringBuilder dp;
                    if (dividend < 10) {
                        decimal = num / 1000000 % 100;
                        dp = new StringBuilder(String.valueOf(dividend));
                        if (decimal > 0) {
                            dp.append(".");
                            if (decimal < 10)
                                dp.append("0");
                            dp.append(decimal);
                        }
                        str = dp.toString();
                    } else if (dividend < 100) {
                        decimal = num / 10000000 % 10;
                        dp = new StringBuilder(String.valueOf(dividend));
                        if (decimal > 0) {
                            dp.append(".");
                            dp.append(decimal);
                        }
                        str = dp.toString();
                    } else {
                        str = String.valueOf(dividend);
                    }
                    firstStr = str;
                    unitStr = resources.getString(R.string.unit_hundred_million);
                }
            }
        }
        return new String[]{firstStr, unitStr};
    }

    /**
     * <100000000:原值<br/>
     * 1亿~9亿:以亿为单位，保留至多两位小数<br/>
     * 10亿以上:以亿为单位取整<br/>
     */
    public static String formatNumber2(Context context, long num){
        String result;
        // Below 100000000 the number, negatives included, prints unchanged and no resources are
        // needed.
        if (num>=100000000){
            Resources resources = null;
            if (context == null) {
                context = BaseApplication.getContext();
            }
            if (context != null) {
                resources = context.getResources();
            }
            if (resources==null)
                return "";
            int yi= (int) (num/100000000);
            if (yi>99){
                // From 100 up only the integer is shown, passed as a String argument.
                result = resources.getQuantityString(R.plurals.hundred_million_format, yi, String.valueOf(yi));
            }else {
                int temp= (int) (num%100000000);
                int decimal= (int) (temp/10000000);
                if (yi>9){
                    // From 10 to 99 the integer is passed as an int argument and no decimals are
                    // shown.
                    result = resources.getQuantityString(R.plurals.hundred_million_format, yi, yi);
                }else {
                    // Under 10, the tenths and hundredths digits are truncated and trailing zeros
                    // dropped. 250000000 gives "2.5", 205000000 gives "2.05" and 200000000 gives
                    // "2".
                    int decimal2= (int)temp%10000000/1000000;
                    StringBuilder sb = new StringBuilder();
                    sb.append(yi);
                    if (decimal!=0||decimal2!=0){
                        sb.append(".");
                        sb.append(decimal);
                    }
                    if (decimal2!=0){
                        sb.append(decimal2);
                    }
                    result = resources.getQuantityString(R.plurals.hundred_million_format, yi, sb);
                }
            }
        }else {
            result = String.valueOf(num);
        }
        return result;
    }




    /**
     * <10000:原值<br/>
     * 1万~10万:以w为单位，保留两位小数<br/>
     * 10万~100万:以w为单位，保留一位小数<br/>
     * >=100万:以w为单位取整<br/>
     */
    @Deprecated
    public static String formatNumberW(Context context, long num) {
        String result;
        if (num < 10000) {
            result = String.valueOf(num);
        } else {
            Resources resources = null;
            if (context == null)
                context = BaseApplication.getContext();
            if (context != null)
                resources = context.getResources();

            if (resources != null) {
                // w is the truncated count of ten thousands and also the plural quantity.
                int w = (int) (num / 10000);
                if (num >= 10000 && num < 100000) {  //1w到10w之间
                    // Between 1w and 10w the remainder's hundreds become two decimal digits: 12345
                    // gives w 1 with decimals 23.
                    long temp = num % 10000;
                    if (temp == 0) {  //余数为零
                        result = resources.getQuantityString(R.plurals.ten_thousand_w_format, w, w);
                    } else if (temp > 0 && temp < 1000) {   //十分位为零
                        int decimals = (int) (temp / 100);
                        result = resources.getQuantityString(R.plurals.ten_thousand_decimal_with_zero_w_format, w, w, decimals);
                    } else if (temp >= 1000) {
                        int decimals = (int) (temp / 100);
                        result = resources.getQuantityString(R.plurals.ten_thousand_decimal_w_format, w, w, decimals);
                    } else {
                        return "";
                    }
                } else if (num >= 100000 && num < 1000000) {  //10w到100w之间
                    // From 10w to 100w only one decimal is kept: 156789 gives w 15 with decimals
                    // 6.
                    long temp = num % 10000;
                    if (temp == 0) {  //余数为零
                        result = resources.getQuantityString(R.plurals.ten_thousand_w_format, w, w);
                    } else if (temp > 0 && temp < 10000) {
                        int decimals = (int) (temp / 1000);
                        result = resources.getQuantityString(R.plurals.ten_thousand_decimal_w_format, w, w, decimals);
                    } else {
                        return "";
                    }
                } else if (num >= 1000000) {  //100w之后
                    // From 100w up the decimals are dropped: 1234567 gives 123.
                    result = resources.getQuantityString(R.plurals.ten_thousand_w_format, w, w);
                } else {
                    return "";
                }
            } else {
                result = "";
            }
        }
        return result;
    }

    /**
     * 两位小数点以后，全部截断，并去掉末尾的零
     */
    public static String format(double d) {
        // Here d is boxed and never null, so formatDecimals yields the digits of d with exactly
        // two fraction digits.
        String result = formatDecimals(d);
        // "3.00" becomes "3", "3.50" becomes "3.5", and "3.25" is unchanged.
        if (result.endsWith(".00")) {
            result = result.replace(".00", "");
        } else if (result.endsWith("0")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * 两位小数点以后，全部截断
     */
    public static String formatDecimals(Double d) {
        if (d == null) {
            return "0.00";
        }
        DecimalFormat mFormat = new DecimalFormat("0.00");
        mFormat.setMaximumFractionDigits(2);
        mFormat.setGroupingSize(0);
        // FLOOR rounds toward negative infinity: 2.999 gives "2.99" and -1.234 gives "-1.24".
        mFormat.setRoundingMode(RoundingMode.FLOOR);
        return mFormat.format(d);
    }


    /**
     * 0、空  1-9999、数值格式化  10000-99999999、xx万 1亿+、xx亿
     */
    public static String formatNumberZeroEmpty(Context context, long num) {
        String result = "";
        // Only exactly zero becomes empty. Negatives go on to formatNumber and print as-is.
        if (num==0)
            return result;
        return formatNumber(context, num);
    }

    /**
     * 将long型转成int型
     */
    public static int[] longToInt(long longA,long longB){
        boolean isNeedConvertNumber = longA>Integer.MAX_VALUE || longA<Integer.MIN_VALUE
                || longB>Integer.MAX_VALUE || longB<Integer.MIN_VALUE;
        int[] num = new int[2];
        if(isNeedConvertNumber){
            //超出int范围时，两个数都除以Integer.MAX_VALUE，保留两者的比率
            num[0] = (int)(longA/Integer.MAX_VALUE);
            num[1] = (int)(longB/Integer.MAX_VALUE);
        }else{
            num[0] = (int)longA;
            num[1] = (int)longB;
        }
        return num;
    }
  
   /*
    * 魅力值单位转换，返回单位的字符串资源id，不需要单位时返回-1
    */
    public static int getCompany(long v) {
        int companyId=-1;
        // 10000 through 99999999 inclusive map to the first unit id and anything above to the
        // second. Everything else, negatives included, gets -1.
        if (v >= 10000&&99999999>=v) {//超过一万不到一亿
            companyId=R.string.user_level_charm_unit;
        }else if (99999999<v) {//超过一亿
            companyId=R.string.user_level_charm_unit_billion;
        } else{
            companyId=-1;
        }
        return companyId;
    }

}
