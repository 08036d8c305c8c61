/*
 * Loading indicator wrapping a plain Dialog that the constructor builds at once, centered and
 * sized to its content. It starts non-cancelable, and the redefine methods and setOnCancelListener
 * change that after construction. show() runs only while the weakly held activity is alive and the
 * dialog is hidden, and dismiss() only while the owner activity is usable. A test-and-set flag,
 * cleared by the dialog's own dismiss listener, keeps overlapping dismiss() calls from dismissing
 * twice.
 */
package com.pelnoren.chunk.app.tools.hint.dialog.custom;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

public class FashionsLoadingDialog implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider, DialogHint.RedefinableDialog, DialogHint.Able2ListenCancelDialog {

    /**
     * Used only to check the activity before showing and to report it through provideActivity().
     */
    private final WeakReference<Activity> mActivity;
    private Dialog mDialog;

    public FashionsLoadingDialog(final Activity activity, DialogInterface.OnCancelListener cancelListener) {
        mActivity = new WeakReference<>(activity);
        buildViews(activity, cancelListener);
    }

    private void buildViews(Activity activity, DialogInterface.OnCancelListener cancelListener) {
        mDialog = new Dialog(activity, R.style.dialog_loading);
        // The owner activity is what dismiss() checks before dismissing.
        mDialog.setOwnerActivity(activity);
        mDialog.setContentView(R.layout.dialog_fashion_loading);
        // Neither touch nor back cancels by default; redefineCancelable and
        // redefineCancelableOutsideTouch can relax this.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        // Clears the in-progress flag however the dialog closes, so the next dismiss() is allowed
        // again.
        mDialog.setOnDismissListener(mDismissListener);
        // A null listener leaves the cancel listener unset.
        if (cancelListener != null) {
            mDialog.setOnCancelListener(cancelListener);
        }
        Window window = mDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    @Override
    public void show() {
        Activity activity = mActivity.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Skips when already showing, so repeated show() calls keep one window.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void dismiss() {
        // The flag check comes last, so it is only set when the dialog exists and is showing.
        if (mDialog != null && mDialog.isShowing() && !isPerformingDismiss()) {
            Activity activity = mDialog.getOwnerActivity();
            // From API 17 a destroyed activity is detected directly; earlier only isFinishing is
            // checked.
            if (Build.VERSION.SDK_INT >= 17) {
                if (activity != null && !activity.isDestroyed()) {
                    mDialog.dismiss();
                }
            } else {
                if (activity != null && !activity.isFinishing()) {
                    mDialog.dismiss();
                }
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
     * Test-and-set under the instance lock: the first caller gets false and marks a dismiss in
     * progress; later callers get true until the dismiss listener resets it.
     */
    private synchronized boolean isPerformingDismiss(){
        if(!isPerformingDismiss){
            isPerformingDismiss = true;
            return false;
        }
        return true;
    }

    private synchronized void resetPerformingDismiss(){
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
        if(mDialog != null){
            mDialog.setCancelable(cancelable);
        }
    }

    @Override
    public void redefineCancelableOutsideTouch(boolean cancelableOutsideTouch) {
        if(mDialog != null){
            mDialog.setCanceledOnTouchOutside(cancelableOutsideTouch);
        }
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        if(mDialog != null){
            mDialog.setOnCancelListener(cancelListener);
        }
    }

    @Override
    public int providePriority() {
        return -2;
    }
}
