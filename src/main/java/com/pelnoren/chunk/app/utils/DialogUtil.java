/*
 * Shows app dialogs and styles the window status bar through static helpers. Warning dialogs are
 * built with DialogHint.make and appear only when the context is an Activity. Each public warning
 * entry first checks whether it runs on the main looper. If it does not, it wraps the identical
 * call in a Task passed to postToUI, so the method re-enters and checks again. The storage-space
 * warning takes no context and instead picks an Activity from ActivityStack through a filter.
 * showUpdateDlg inflates its own layout into a non-cancelable AlertDialog and hands it back to the
 * caller.
 */
package com.pelnoren.chunk.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.controller.activity.TransPagePermissionActivity;
import com.pelnoren.chunk.controller.activity.webintent.BrowserActivity;
import com.pelnoren.chunk.controller.activity.webintent.BrowserNotificationActivity;
import com.pelnoren.party.R;

public final class DialogUtil {
    /**
     * Returns the dialog already showing; because it is made non-cancelable, the caller keeps the
     * reference and is the one who must dismiss it.
     */
    public static AlertDialog showUpdateDlg(Context context, String titleText, String messageText) {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context, R.style.theme_dialog);
        AlertDialog dlg = dlgBuilder.create();
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.common_dialog_download, null);
        bindViewHolder(v, titleText, messageText);

        // This is set on dlg itself, because create() has already run and a builder change would
        // not reach it.
        dlg.setCancelable(false);
        // show() has to come before setContentView, because AlertDialog installs its own layout
        // the first time it is shown, which would replace a view set earlier.
        dlg.show();
        dlg.setContentView(v);

        return dlg;
    }

    /**
     * The layout must contain BaseTextView views with both ids; a missing id makes findViewById
     * return null and setText throw.
     */
    private static void bindViewHolder(View v, String titleText, String messageText) {
        BaseTextView dialogTitleTextView = (BaseTextView) v.findViewById(R.id.dialog_title);
        BaseTextView messageTextView = (BaseTextView) v.findViewById(R.id.messageTextView);

        dialogTitleTextView.setText(titleText);
        messageTextView.setText(messageText);
    }

    /**
     * Cancelable single-button warning whose confirm button carries no action.
     */
    public static void showWarningDlg(Context context, String message) {
        showWarningDlg(context, message, null);
    }

    /**
     * A non-Activity context, such as an application context, silently shows nothing on every
     * path, including the re-posted one.
     */
    public static void showWarningDlg(final Context context, final String message, HintAction hintAction) {
        if (context instanceof Activity) {
            boolean runInUIThread = (Looper.myLooper() == Looper.getMainLooper());
            if (runInUIThread) {
                DialogHint.make(DialogConfig.Type.Cancelable, (Activity) context, message, R.string.confirm, hintAction).show();
            } else {
                new Task(0, (task, code, extra) -> showWarningDlg(context, message, hintAction)).postToUI();
            }

        }
    }

    /**
     * Same flow as the String variant, but the message is a string resource id resolved by
     * DialogHint, and confirm has no action.
     */
    public static void showWarningDlg(final Context context, final int msgID) {
        if (context instanceof Activity) {
            boolean runInUIThread = (Looper.myLooper() == Looper.getMainLooper());
            if (runInUIThread) {
                DialogHint.make(DialogConfig.Type.Cancelable, (Activity) context, msgID, R.string.confirm, null).show();
            } else {
                new Task(0, (task, code, extra) -> showWarningDlg(context, msgID)).postToUI();
            }
        }
    }

    /**
     * Two-button warning that the user may dismiss; button labels are string resource ids.
     */
    public static void showWarningDlg(Context context, String message, int confirmString, HintAction confirmHintAction, int cancelString, HintAction cancelAction) {
        showWarningDlg(context, DialogConfig.Type.Cancelable, message, confirmString, confirmHintAction, cancelString, cancelAction);
    }

    /**
     * Same as the cancelable two-button form but passes Type.UnCancelable, so only the two buttons
     * can close it.
     */
    public static void showWarningDlgWithoutCancel(Context context, String message, int confirmString, HintAction confirmHintAction, int cancelString, HintAction cancelAction) {
        showWarningDlg(context, DialogConfig.Type.UnCancelable, message, confirmString, confirmHintAction, cancelString, cancelAction);
    }

    /**
     * Shared path for both two-button variants; the dialog type is passed through unchanged on the
     * re-posted call.
     */
    public static void showWarningDlg(final Context context, final DialogConfig.Type type, final String message, final int confirmString, final HintAction confirmHintAction,
                                      final int cancelString, final HintAction cancelAction) {
        if (context instanceof Activity) {
            boolean runInUIThread = (Looper.myLooper() == Looper.getMainLooper());
            if (runInUIThread) {
                DialogHint.make(type, (Activity) context, message, confirmString, confirmHintAction, cancelString, cancelAction).show();
            } else {
                new Task(0, (task, code, extra) -> showWarningDlg(context, type, message, confirmString, confirmHintAction, cancelString, cancelAction)).postToUI();
            }
        }
    }

    /**
     * The message is resolved here, on the main thread, from a plurals resource before the dialog
     * is made.
     */
    public static void showWarningDlgWithPlurals(final Context context, final int pluralsResId, final int quantity, final Object... formatArgs) {
        if (context instanceof Activity) {
            boolean runInUIThread = (Looper.myLooper() == Looper.getMainLooper());
            if (runInUIThread) {
                Activity activity = (Activity) context;
                Resources res = activity.getResources();
                if (null != res) {
                    // getQuantityString picks the plural form from quantity and then formats it
                    // with formatArgs; for example, quantity 1 selects the "one" form and 3
                    // selects "other" in English.
                    DialogHint.make(DialogConfig.Type.Cancelable, activity, res.getQuantityString(pluralsResId, quantity, formatArgs), R.string.confirm, null).show();
                }
            } else {
                new Task(0, (task, code, extra) -> showWarningDlgWithPlurals(context, pluralsResId, quantity, formatArgs)).postToUI();
            }
        }
    }

    /**
     * Storage-space warning with no action on confirm.
     */
    public static void showWarningOfSdCardSpace() {
        showWarningOfSdCardSpace(null);
    }

    /**
     * Needs no context: the target Activity is chosen later, on the main thread, from
     * ActivityStack.
     */
    public static void showWarningOfSdCardSpace(HintAction hintAction) {
        boolean runInUIThread = (Looper.myLooper() == Looper.getMainLooper());
        if (runInUIThread) {
            showWarningOfSdCardSpaceHint(hintAction);
        } else {
            new Task(0, (task, code, extra) -> showWarningOfSdCardSpaceHint(hintAction)).postToUI();
        }
    }

    private static void showWarningOfSdCardSpaceHint(HintAction hintAction) {
        // Accepts an Activity only if it is not finishing and is not one of the permission transit
        // or browser pages, so the hint never lands on those screens.
        ActivityStack.ConditionSimple condition = new ActivityStack.ConditionSimple(new ActivityStack.IConditionListener() {
            @Override
            public boolean onCompare(Activity curActivity) {
                return !(curActivity instanceof TransPagePermissionActivity)
                        && !(curActivity instanceof BrowserActivity)
                        && !(curActivity instanceof BrowserNotificationActivity)
                        && !curActivity.isFinishing();
            }
        });
        // If no Activity passes the condition, the warning is dropped without notice.
        Activity activity = ActivityStack.getTop(condition);
        if (null != activity) {
            DialogHint.make(DialogConfig.Type.Cancelable, activity, R.string.common_sdcard_space_limit_hint, R.string.confirm, hintAction).show();
        }
    }

    /**
     * 沉浸式状态栏
     */
    @Deprecated
    public static void supportStatusBar(boolean allowLightStatusBar, Window window) {
        // A null window is ignored.
        if (null != window) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //设置状态栏和导航栏背景均为透明色
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                //设置内容铺满全屏
                int systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                //设置状态栏字体颜色为黑色
                if (allowLightStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                // The content lays out under the status bar while the insets stay stable; with
                // allowLightStatusBar on API 23 and above the flags are LAYOUT_FULLSCREEN |
                // LAYOUT_STABLE | LIGHT_STATUS_BAR, giving dark status-bar icons.
                window.getDecorView().setSystemUiVisibility(systemUiVisibility);
                // This flag must be set for the window to paint the bar itself, so that the
                // transparent color set on the next line takes effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // From API 28, content is allowed to extend into the short-edge cutout area.
                    WindowManager.LayoutParams lp = window.getAttributes();
                    if (null != lp) {
                        //设置水滴区域防止遮挡状态栏
                        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        window.setAttributes(lp);
                    }
                }
            } else {
                //低版本直接添加半透明状态栏Flag
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

}
