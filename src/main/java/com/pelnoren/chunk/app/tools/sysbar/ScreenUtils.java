package com.pelnoren.chunk.app.tools.sysbar;

import android.content.Context;
import android.content.res.Resources;

/**
 * 屏幕工具：导航栏高度。
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * The system's navigation bar height, or 0 when the system has none.
     */
    public static int getNavigationBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
