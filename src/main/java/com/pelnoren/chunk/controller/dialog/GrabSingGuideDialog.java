/*
 * Wraps a plain Dialog that shows a first-time grab-sing guide and cannot be cancelled by the back
 * key or an outside touch, so only its two buttons close it. The close button only dismisses the
 * dialog, while the confirm button dismisses it and then calls onRootDismiss on the listener, if
 * one was given.
 */
package com.pelnoren.chunk.controller.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.party.R;

/**
 * 抢唱第一次引导
 */
public class GrabSingGuideDialog implements DialogHint.BizarreTypeDialog {
    private final Dialog mDialog;
    private final Context mContext;
    private final OnGuideDismissListener nOnGuideDismissListener;
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.close_iv) {
                dismiss();
            } else if (id == R.id.i_know_tv) {
                // The dialog is dismissed before the listener runs.
                dismiss();
                if (nOnGuideDismissListener != null) {
                    nOnGuideDismissListener.onRootDismiss();
                }
            }
        }
    };

    public interface OnGuideDismissListener {
        /**
         * 往根节点dismiss
         */
        void onRootDismiss();
    }

    /**
     * context must be an Activity, because provideActivity casts it and would otherwise throw
     * ClassCastException; the views are wired here, so the dialog is ready once constructed.
     */
    public GrabSingGuideDialog(Context context, OnGuideDismissListener onGuideDismissListener) {
        this.nOnGuideDismissListener = onGuideDismissListener;
        this.mContext = context;
        this.mDialog = new Dialog(context, R.style.theme_dialog);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(R.layout.grab_sing_guide1_layout);
        mDialog.findViewById(R.id.close_iv).setOnClickListener(clickListener);
        mDialog.findViewById(R.id.i_know_tv).setOnClickListener(clickListener);
    }

    @Override
    public void show() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    @Override
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    @Override
    public Activity provideActivity() {
        return (Activity) mContext;
    }
}
