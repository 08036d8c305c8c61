/*
 * Shows a gift package completion panel and starts its enter animation as soon as the view is
 * created. The confirm button and the back key both make the root view transparent and run the
 * base class exit animation.
 */
package com.pelnoren.chunk.controller.activity.gift;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.party.R;

/**
 * 礼包完成 对话框
 *
 */
public class GiftPackageCompleteDialogFragment extends BaseGiftDialogFragment {


    private View rootView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        supportStatusBar(false);
        View inflate = inflater.inflate(R.layout.gift_package_commplete_layout, null);
        inflate.findViewById(R.id.confirm_view).setOnClickListener(onBaseClickListener);
        rootView = inflate.findViewById(R.id.rootView);
        View llControlView = inflate.findViewById(R.id.ll_control_view);
        inAnimator(rootView, llControlView, 0.8f);
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnKeyListener(this);
        }
        return inflate;
    }


    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Only the confirm view uses this listener; it hides the root at once, before the exit
            // animation starts.
            rootView.setAlpha(0);
            outAnimator();
        }
    };


    /**
     * Back behaves like confirm and returns true, so the dialog's own back handling does not run;
     * other keys return false.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                rootView.setAlpha(0);
                outAnimator();
                return true;
            default:
                return false;
        }
    }


}
