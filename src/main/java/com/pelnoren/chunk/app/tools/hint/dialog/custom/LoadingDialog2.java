/*
 * Builds the same centred loading dialog as LoadingDialog, but with a caption that is turned into
 * traditional characters when the app language asks for them. Unlike LoadingDialog, it registers
 * no dismiss listener, and show() does not check the activity. Instead, the dismiss guard is
 * cleared each time show() is about to show the dialog. A window token error on show is swallowed,
 * and dismiss() gets past its guard at most once between two shows.
 */
package com.pelnoren.chunk.app.tools.hint.dialog.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.app.widget.image.LoadingCircleView;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

/**
 * 园单点通用 缓冲动画
 */

public class LoadingDialog2 implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider, DialogHint.RedefinableDialog, DialogHint.Able2ListenCancelDialog {

    private final WeakReference<Activity> mActivity;
    private Dialog mDialog;

    private LoadingCircleView mLoadingView;

    public LoadingDialog2(Activity activity, String content, DialogInterface.OnCancelListener onCancelListener) {
        this.mActivity = new WeakReference<>(activity);
        buildViews(activity, content, onCancelListener);
    }

    private void buildViews(Activity activity, String content, DialogInterface.OnCancelListener onCancelListener) {
        // A null content skips the conversion and is passed to setText as it is.
        if(LangManager.instance().isTraditionalCh() && content != null){
            content = SimplifiedConvertUtils.instance().s2t(content);
        }
        mDialog = new Dialog(activity, R.style.dialog_loading);
        mDialog.setContentView(R.layout.dialog_loading2);

        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        // dismiss() later checks this owner activity, which is separate from the weak reference
        // that provideActivity() returns.
        mDialog.setOwnerActivity(activity);

        if (onCancelListener != null) {
            mDialog.setOnCancelListener(onCancelListener);
        }

        mLoadingView = mDialog.findViewById(R.id.loadingDialog_iv_loading);
        BaseTextView tvContent = mDialog.findViewById(R.id.loadingDialog_btv_content);
        tvContent.setText(content);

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
        if (mDialog != null && !mDialog.isShowing()) {
            // The reset happens under the same lock as the test-and-set, because no dismiss
            // listener clears the flag in this class; without it, a dialog shown a second time
            // could never be closed through dismiss().
            synchronized (this) {
                isPerformingDismiss = false;
            }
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
        // dismissed, and it stays set until the next show().
        if (mDialog == null || !mDialog.isShowing() || isPerformingDismiss()) {
            return;
        }

        final Activity activity = mDialog.getOwnerActivity();
        // isDestroyed() is available only from API 17; older devices use isFinishing().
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
     * Not volatile; every read and write happens inside code synchronized on this instance.
     */
    private boolean isPerformingDismiss;

    /**
     * Returns false once after a reset and sets the flag on the way, since !(true) is false; every
     * call after that returns true.
     */
    private synchronized boolean isPerformingDismiss() {
        if (isPerformingDismiss) {
            return true;
        }
        return !(isPerformingDismiss = true);
    }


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
        // Same fixed value as the other loading dialogs in this package.
        return -2;
    }
}
