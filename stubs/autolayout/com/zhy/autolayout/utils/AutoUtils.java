// Stand-in for zhy AutoLayout's AutoUtils (not served by Maven Central): scales design pixels to this screen by the "design_width"/"design_height" meta-data of the application; without them sizes are used as given.
package com.zhy.autolayout.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class AutoUtils {

    private static final Set<View> SIZED = Collections.newSetFromMap(new WeakHashMap<>());
    private static int sDesignWidth;
    private static int sDesignHeight;
    private static boolean sLoaded;

    private static synchronized void load() {
        if (sLoaded) {
            return;
        }
        sLoaded = true;
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app == null) {
                return;
            }
            ApplicationInfo info = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                sDesignWidth = meta.getInt("design_width", 0);
                sDesignHeight = meta.getInt("design_height", 0);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException | ClassCastException e) {
            sDesignWidth = 0;
            sDesignHeight = 0;
        }
    }

    private static int scale(int value, int screen, int design) {
        if (design <= 0) {
            return value;
        }
        int scaled = (int) Math.ceil((double) value * screen / design);
        return value > 0 ? Math.max(scaled, 1) : scaled;
    }

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int getPercentWidthSizeBigger(int value) {
        load();
        DisplayMetrics dm = metrics();
        return scale(value, Math.min(dm.widthPixels, dm.heightPixels), sDesignWidth);
    }

    public static int getPercentHeightSizeBigger(int value) {
        load();
        DisplayMetrics dm = metrics();
        return scale(value, Math.max(dm.widthPixels, dm.heightPixels), sDesignHeight);
    }

    /** Scales the view's size, margins, padding and text size once. */
    public static void autoSize(View view) {
        load();
        if (view == null || sDesignWidth <= 0 || !SIZED.add(view)) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            if (lp.width > 0) {
                lp.width = getPercentWidthSizeBigger(lp.width);
            }
            if (lp.height > 0) {
                lp.height = getPercentHeightSizeBigger(lp.height);
            }
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.setMargins(getPercentWidthSizeBigger(mlp.leftMargin), getPercentHeightSizeBigger(mlp.topMargin),
                        getPercentWidthSizeBigger(mlp.rightMargin), getPercentHeightSizeBigger(mlp.bottomMargin));
            }
            view.setLayoutParams(lp);
        }
        view.setPadding(getPercentWidthSizeBigger(view.getPaddingLeft()), getPercentHeightSizeBigger(view.getPaddingTop()),
                getPercentWidthSizeBigger(view.getPaddingRight()), getPercentHeightSizeBigger(view.getPaddingBottom()));
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPercentWidthSizeBigger((int) textView.getTextSize()));
        }
    }
}
