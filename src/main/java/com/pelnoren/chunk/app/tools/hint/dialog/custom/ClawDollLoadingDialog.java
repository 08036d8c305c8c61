/*
 * Loading dialog that inflates its layout once, reuses that view whenever the view is recreated,
 * and passes the caller's cancel listener to the underlying dialog.
 */
package com.pelnoren.chunk.app.tools.hint.dialog.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogBizarreTypeDialog;
import com.pelnoren.party.R;

public class ClawDollLoadingDialog extends BaseDialogBizarreTypeDialog {
    /**
     * Applied by initView, which runs only on the first inflation.
     */
    private final DialogInterface.OnCancelListener cancelListener;
    public ClawDollLoadingDialog(Activity dependentActivity, DialogInterface.OnCancelListener cancelListener){
        super(dependentActivity);
        this.cancelListener = cancelListener;
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragment;
    }

    private View mRootView;

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        supportStatusBar(false, false);

        if(mRootView == null) {
            mRootView = inflater.inflate(R.layout.dialog_loading_claw, container, false);
            initView();
        } else {
            // The cached view is detached from any previous parent before reuse, since a view can
            // belong to only one parent.
            ViewParent parent = mRootView.getParent();
            if(parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(mRootView);
            }
        }

        return mRootView;
    }

    private void initView(){
        // If no dialog exists at the first inflation, the listener is not set, and later
        // inflations do not call initView again.
        Dialog dialog = getDialog();
        if(dialog != null){
            dialog.setOnCancelListener(cancelListener);
        }
    }
}
