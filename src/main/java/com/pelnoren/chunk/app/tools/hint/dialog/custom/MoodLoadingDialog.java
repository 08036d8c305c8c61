/*
 * Shows a loading dialog from its own layout. Unlike the other loading dialogs here, it starts
 * with both back-press and outside-touch cancelling turned off and takes no cancel listener at
 * construction. show() skips an activity that is gone or finishing. dismiss() uses the same
 * test-and-set flag, cleared by the dialog's dismiss listener, so repeated calls before the
 * dismissal completes do nothing.
 */
package com.pelnoren.chunk.app.tools.hint.dialog.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

public class MoodLoadingDialog implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider, DialogHint.RedefinableDialog, DialogHint.Able2ListenCancelDialog {

    /**
     * Set by the first dismiss() that passes the guard and cleared in onDismiss; it is volatile,
     * and its writes also happen inside synchronized methods.
     */
    private volatile boolean isPerformingDismiss;

    private final WeakReference<Activity> mActivity;
    private Dialog mDialog;

    public MoodLoadingDialog(Activity activity) {
        this.mActivity = new WeakReference<>(activity);
        buildViews(activity);
    }

    private void buildViews(Activity activity) {
        mDialog = new Dialog(activity, R.style.dialog_loading);
        mDialog.setOwnerActivity(activity);
        mDialog.setContentView(R.layout.dialog_mood_loading);

        // Both are off by default, so back presses and outside touches do not close the dialog
        // unless redefineCancelable or redefineCancelableOutsideTouch change this.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);

        // The listener clears the dismiss guard, so dismiss() calls after the next show are not
        // blocked.
        mDialog.setOnDismissListener(mDismissListener);

        Window window = mDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }


    @Override
    public void show() {
        Activity activity = mActivity.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    @Override
    public void dismiss() {
        // Checked in this order so that the flag is set only when a showing dialog is about to be
        // dismissed.
        if (mDialog == null || !mDialog.isShowing() || isPerformingDismiss()) {
            return;
        }

        final Activity activity = mDialog.getOwnerActivity();
        // isDestroyed() needs API 17; older devices check isFinishing().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity != null && !activity.isDestroyed()) {
                mDialog.dismiss();
            }
        } else {
            if (activity != null && !activity.isFinishing()) {
                mDialog.dismiss();
            }
        }
    }

    @Override
    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    @Override
    public Activity provideActivity() {
        return mActivity.get();
    }

    /**
     * Test-and-set: when the flag is clear, it is set and false is returned (!(true) is false), so
     * one caller proceeds; the others get true until onDismiss resets it.
     */
    private synchronized boolean isPerformingDismiss() {
        if (isPerformingDismiss) {
            return true;
        }
        return !(isPerformingDismiss = true);
    }

    private synchronized void resetPerformingDismiss() {
        isPerformingDismiss = false;
    }

    private final DialogInterface.OnDismissListener mDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            resetPerformingDismiss();
        }
    };

    @Override
    public void redefineCancelable(boolean cancelable) {
        if (mDialog != null) {
            mDialog.setCancelable(cancelable);
        }
    }

    @Override
    public void redefineCancelableOutsideTouch(boolean cancelableOtherTouched) {
        if (mDialog != null) {
            mDialog.setCanceledOnTouchOutside(cancelableOtherTouched);
        }
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        if (mDialog != null) {
            mDialog.setOnCancelListener(onCancelListener);
        }
    }

    @Override
    public int providePriority() {
        return -2;
    }
}
