/*
 * Wraps an Android Dialog that shows a loading view in a centred window sized to its content. The
 * dialog can be cancelled by back press or by an outside touch unless that is redefined later. The
 * activity is held weakly, so show() does nothing once the activity is gone or finishing.
 * dismiss() passes a synchronized flag that the first call sets and the dismiss listener clears,
 * so repeated calls before the dialog finishes dismissing collapse into one.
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
import com.pelnoren.chunk.app.widget.image.LoadingCircleView;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

/**
 * 园单点通用 缓冲动画
 */

public class LoadingDialog implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider, DialogHint.RedefinableDialog, DialogHint.Able2ListenCancelDialog {

    /**
     * Weak, so this wrapper does not keep the activity alive; anything that reads it must expect
     * null.
     */
    private final WeakReference<Activity> mActivity;
    private Dialog mDialog;

    private LoadingCircleView mLoadingView;

    public LoadingDialog(Activity activity, DialogInterface.OnCancelListener onCancelListener) {
        this.mActivity = new WeakReference<>(activity);
        buildViews(activity, onCancelListener);
    }

    private void buildViews(Activity activity, DialogInterface.OnCancelListener onCancelListener) {
        mDialog = new Dialog(activity, R.style.dialog_loading);
        mDialog.setOwnerActivity(activity);
        mDialog.setContentView(R.layout.dialog_loading);

        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);

        // A null cancel listener is simply not registered.
        if (onCancelListener != null) {
            mDialog.setOnCancelListener(onCancelListener);
        }
        // This listener clears the dismiss guard; without it, dismiss() would work only once per
        // instance.
        mDialog.setOnDismissListener(mDismissListener);

        mLoadingView = mDialog.findViewById(R.id.loadingDialog_iv_loading);

        // If there is no window, the default layout is kept.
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

        // A show that fails because the window token is invalid is ignored, and the dialog stays
        // hidden.
        if (mDialog != null && !mDialog.isShowing()) {
            try {
                mDialog.show();
            } catch (WindowManager.BadTokenException e) {
                // Window token no longer valid; ignore
            }
        }
    }

    @Override
    public void dismiss() {
        // The guard is checked last, so the flag is set only when a showing dialog is about to be
        // dismissed.
        if (mDialog == null || !mDialog.isShowing() || isPerformingDismiss()) {
            return;
        }

        final Activity activity = mDialog.getOwnerActivity();
        // Activity.isDestroyed() exists only from API 17, so older devices check isFinishing()
        // instead.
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


    private volatile boolean isPerformingDismiss;

    /**
     * Test-and-set: a clear flag is set and false is returned, since !(true) is false, so the
     * caller proceeds; later calls return true until onDismiss resets the flag.
     */
    private synchronized boolean isPerformingDismiss() {
        if (isPerformingDismiss) {
            return true;
        }
        return !(isPerformingDismiss = true);
    }

    private synchronized void resetIsPerformingDismiss() {
        isPerformingDismiss = false;
    }

    private final DialogInterface.OnDismissListener mDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            resetIsPerformingDismiss();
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

    /**
     * Fixed value, the same in each loading dialog of this package.
     */
    @Override
    public int providePriority() {
        return -2;
    }


}
