/*
 * Formats prices held as a long count of hundredths into text with an optional prefix. The Context
 * and Resources overloads of getPrice produce the same text as getPrice(String, long).
 * getOriginalPrice uses resources only to wrap that text in a string resource, and
 * getPriceAbbreviated returns it when a context is given.
 */
package com.pelnoren.chunk.app.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.pelnoren.party.R;

public class PriceUtil {
    public static String getPrice(Context context, String prePrice, long price) {
        if (context != null) {
            return getPrice(context.getResources(), prePrice, price);
        }
        return getPrice(prePrice, price);
    }

    public static String getPrice(Resources resources,String prePrice, long price){
        // resources is not used; the text depends only on prePrice and price.
        return getPrice(prePrice, price);
    }

    public static String getPrice(long price) {
        // A null prefix counts as empty, so only the number is printed.
        return getPrice(null, price);
    }

    public static String getOriginalPrice(Context context, String prePrice, long price) {
        String value = null;
        try {
            if (context != null) {
                Resources resources = context.getResources();
                String str = getPrice(resources, prePrice, price);
                if (str != null) {
                    value = resources.getString(R.string.shop_item_original_price_pre, str);
                }
            }
        } catch (Exception e) {
        }
        // Null when context is null or any exception is thrown.
        return value;
    }

    public static String getPriceAbbreviated(Context context, String prePrice, long price) {
        String value = null;
        if (context != null) {
            value = getPrice(context, prePrice, price);
            if (value != null && value.endsWith(".00")) {
                try {
                    int len = value.lastIndexOf(".00");
                    value = value.substring(0, len);
                } catch (Exception e) {
                }
            }
        }
        // Null when context is null.
        return value;
    }

    public static String getPrice(String prePrice, long price) {
        StringBuilder builder = new StringBuilder();
        // A null or empty prefix is skipped.
        if(!TextUtils.isEmpty(prePrice)){
            builder.append(prePrice);
        }
        try {
            // Integer division splits off the hundredths, and a zero hundredths digit is dropped:
            // 1250 gives "12.5", 1205 gives "12.05" and 1200 gives "12".
            long part1 = price / 100;
            long part2 = price % 100;
            builder.append(part1);
            if (part2 > 0) {
                builder.append('.');
                builder.append(part2 / 10);
                part2 = part2 % 10;
                if (part2 > 0) {
                    builder.append(part2);
                }
            }
        } catch (Exception e) {
        }
        return builder.toString();
    }
}
