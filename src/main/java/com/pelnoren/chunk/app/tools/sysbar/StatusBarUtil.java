package com.pelnoren.chunk.app.tools.sysbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * 状态栏工具：设置状态栏颜色与图标深浅、让内容延伸到状态栏下，以及给顶部视图让出状态栏高度。
 */
public final class StatusBarUtil {
    private static int mStatusBarHeight = -1;

    private StatusBarUtil() {
    }

    /**
     * Status bar work needs API 19 (translucent status); colours and icon modes need API 21/23.
     */
    public static boolean isAbleToSetStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * A solid status bar of the given colour resource, with dark icons (for light colours such as
     * white).
     */
    public static void setStatusBarMode(Activity activity, @ColorRes int colorRes) {
        setStatusBarMode(activity, colorRes, true);
    }

    public static void setStatusBarMode(Activity activity, @ColorRes int colorRes, boolean darkIcons) {
        if (activity == null) {
            return;
        }
        setStatusBarMode(activity, darkIcons, ContextCompat.getColor(activity, colorRes));
    }

    /**
     * A solid status bar of the given colour value; the content stays below the bar.
     */
    public static void setStatusBarMode(Activity activity, boolean darkIcons, @ColorInt int color) {
        Window window = activity == null ? null : activity.getWindow();
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility() & ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        decorView.setSystemUiVisibility(applyLightStatusBar(flags, darkIcons));
    }

    /**
     * A transparent status bar with the content laid out under it; darkIcons asks for dark icons.
     */
    public static void setStatusBarTranslucentMode(Activity activity, boolean darkIcons) {
        Window window = activity == null ? null : activity.getWindow();
        if (window == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(applyLightStatusBar(flags, darkIcons));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Moves a top view below the status bar once the content draws under it: a fixed height grows
     * by the bar height, and addPadding also adds the bar height to its top padding.
     */
    public static void supportView(View view, boolean addPadding) {
        if (view == null || !isAbleToSetStatusBar()) {
            return;
        }
        final int statusBarHeight = getStatusBarHeight(view.getContext());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.height != ViewGroup.LayoutParams.WRAP_CONTENT && lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            lp.height = lp.height + statusBarHeight;
            view.setLayoutParams(lp);
        }
        view.setFitsSystemWindows(false);
        if (addPadding) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight, view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    /**
     * The system's status bar height, or 24dp when the system does not say; cached after the first
     * call.
     */
    public static int getStatusBarHeight(Context context) {
        if (mStatusBarHeight == -1 && context != null) {
            Resources resources = context.getResources();
            int height = 0;
            int id = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (id > 0) {
                height = resources.getDimensionPixelSize(id);
            }
            if (height <= 0) {
                height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, resources.getDisplayMetrics());
            }
            mStatusBarHeight = height;
        }
        return Math.max(mStatusBarHeight, 0);
    }

    private static int applyLightStatusBar(int flags, boolean darkIcons) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (darkIcons) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        return flags;
    }
}
