package com.pelnoren.chunk.app.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * dp/sp to px conversions, rounded to the nearest pixel. The forms without a context use the
 * system display metrics.
 */
public class DipPxConversion {

    private DipPxConversion() {
    }

    private static DisplayMetrics metrics(Context context) {
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return resources.getDisplayMetrics();
    }

    public static int dip2px(float dpValue) {
        return dip2px(null, dpValue);
    }

    public static int dip2px(int dpValue) {
        return dip2px(null, (float) dpValue);
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * metrics(context).density + 0.5f);
    }

    public static int dipToPx(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int sp2px(Context context, float spValue) {
        return (int) (spValue * metrics(context).scaledDensity + 0.5f);
    }

    public static int px2sp(Context context, float pxValue) {
        return (int) (pxValue / metrics(context).scaledDensity + 0.5f);
    }
}
