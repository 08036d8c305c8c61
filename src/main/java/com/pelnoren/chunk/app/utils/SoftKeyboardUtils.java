/*
 * Static helpers that hide, toggle or show the soft keyboard through the InputMethodManager taken
 * from the given Context. Hiding needs a window token, which comes either from a given view or,
 * for an Activity, from its currently focused view. The methods return quietly when the context,
 * the token or the manager is missing.
 */
package com.pelnoren.chunk.app.utils;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 描述:显示和隐藏软键盘的工具类
 */
public class SoftKeyboardUtils {

    /**
     * 关闭软键盘
     */
    public static void closeSoftKeyBoard(EditText editText) {
        // editText must not be null, since getContext is called on it before the overload below
        // checks anything.
        Context appContext = editText.getContext();
        closeSoftKeyBoard(appContext, editText);
    }

    /**
     * 关闭软键盘
     */
    public static void closeSoftKeyBoard(Context context, View v) {
        if (context == null || v == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A view that is not attached to a window has no token, and then nothing is hidden.
        IBinder windowToken = v.getWindowToken();
        if (imm != null && windowToken != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    /**
     * 关闭软键盘
     */
    public static void closeSoftKeyBoard(Context context) {
        // 此处用activity的context调用
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            View decorView = activity.getCurrentFocus();
            if (decorView != null) {
                IBinder windowToken = decorView.getWindowToken();
                if (windowToken != null) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(windowToken, 0);
                    }
                }

            }
        }
    }

    /**
     * 软键盘进行切换操作
     */
    public static void toggleSoftInput(Context mContext) {
        if (mContext != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Shows the keyboard if it is hidden and hides it if it is shown; the
                // HIDE_NOT_ALWAYS flag applies only to the hide.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 显示软键盘
     */
    public static void showSoftInput(Context mContext, View editText) {
        if (mContext != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        }
    }
}
