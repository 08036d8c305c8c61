/*
 * Builds and shows a warning dialog with a message and one or two buttons on an activity held
 * through a weak reference. The texts come from chained setters that must run before show(),
 * because show() reads them when it builds a fresh Dialog. A click on either button goes to the
 * DressWarnListener, if one is set, and then closes the dialog. Once the activity is collected,
 * finishing or (from API 17) destroyed, show() does nothing.
 */
package com.pelnoren.chunk.controller.dialog.user.fashions;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

public class DressWarnDialog implements DialogHint.BizarreTypeDialog {

    /**
     * Null until the first show(). It is rebuilt on each show() and cleared by dismiss() only
     * while it is showing.
     */
    private Dialog mDialog;

    private String confirmStr;
    private String cancelStr;
    private String mMessage;

    private DressWarnListener warnListener;

    /**
     * Weak, so holding this object does not keep the activity alive; provideActivity() returns
     * null once the activity is collected.
     */
    private final WeakReference<Activity> mActRef;

    public DressWarnDialog(Activity mActRef) {
        this.mActRef = new WeakReference<>(mActRef);
    }

    @Override
    public void show() {
        // A dialog still on screen is closed first, so a second show() replaces it instead of
        // stacking two windows.
        if (mDialog != null && mDialog.isShowing()) {
            dismiss();
        }
        Activity activity = provideActivity();
        // Activity.isDestroyed() exists only from API 17, so older versions check only for null
        // and finishing.
        if (Build.VERSION.SDK_INT >= 17){
            if (null == activity || activity.isFinishing()
                    || activity.isDestroyed()) {
                return;
            }
        } else {
            if (null == activity || activity.isFinishing()) {
                return;
            }
        }
        mDialog = new Dialog(activity, R.style.dialog_loading);
        View rootView = LayoutInflater.from(activity).inflate(com.pelnoren.party.R.layout.dialog_dress_warn, null, false);
        mDialog.setContentView(rootView);
        BaseTextView cancel = rootView.findViewById(R.id.cancel);
        cancel.setOnClickListener(clickListener);
        BaseTextView confirm = rootView.findViewById(R.id.confirm);
        confirm.setOnClickListener(clickListener);
        BaseTextView messageView = rootView.findViewById(com.net.ping.R.id.message);
        // A null or empty cancel text hides the cancel button, which leaves a single-button
        // dialog.
        if (TextUtils.isEmpty(cancelStr)) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setText(cancelStr);
        }
        confirm.setText(confirmStr);
        messageView.setText(mMessage);
        mDialog.show();
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }


    @Override
    public boolean isShowing() {
        return null != mDialog && mDialog.isShowing();
    }

    @Override
    public Activity provideActivity() {
        return mActRef.get();
    }


    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            // Views other than the two buttons get no callback but still reach the dismiss below.
            switch (view.getId()) {
                case R.id.cancel: {
                    if (null != warnListener) {
                        warnListener.onNegativeClick();
                    }
                    break;
                }
                case R.id.confirm: {
                    if (null != warnListener) {
                        warnListener.onPositiveClick();
                    }
                    break;
                }
            }
            // This runs after the callback, so the callback still sees the dialog as showing.
            dismiss();

        }
    };


    public DressWarnDialog setWarnListener(DressWarnListener warnListener) {
        this.warnListener = warnListener;
        return this;
    }

    public DressWarnDialog setCancelStr(String cancelStr) {
        this.cancelStr = cancelStr;
        return this;
    }

    public DressWarnDialog setConfirmStr(String confirmStr) {
        this.confirmStr = confirmStr;
        return this;
    }

    public DressWarnDialog setmMessage(String mMessage) {
        this.mMessage = mMessage;
        return this;
    }

    public interface DressWarnListener {
        void onPositiveClick();

        void onNegativeClick();

    }

}
