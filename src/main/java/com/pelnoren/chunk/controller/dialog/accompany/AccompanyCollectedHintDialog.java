/*
 * A dismissable hint dialog fragment whose tvKnown view closes it. makeDialog creates it bound to
 * the given activity. The protected overrides supply the layout, window setup, frameless style,
 * theme and tag to BaseDialogFragmentBizarreTypeDialog, and providePriority answers DialogHint's
 * AutoPriorityProvider.
 */
package com.pelnoren.chunk.controller.dialog.accompany;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

public class AccompanyCollectedHintDialog extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.AutoPriorityProvider {
    private static final String TAG = "AccompanyCollectedHintDialog";

    public static AccompanyCollectedHintDialog makeDialog(final FragmentActivity activity) {
        AccompanyCollectedHintDialog dialog = new AccompanyCollectedHintDialog();
        // Cancelable is set here on the fragment and again on the Dialog in onDialogCreated, so
        // the back key and an outside touch also close it, besides tvKnown.
        dialog.setCancelable(true);
        dialog.setDependentActivity(activity);
        return dialog;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.accompany_collected_hint_layout, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The click listener is a field initialized when the fragment is constructed, so it
        // already exists when this attaches it.
        view.findViewById(R.id.tvKnown).setOnClickListener(mOnBaseClickListener);
    }

    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
             if (v.getId() == R.id.tvKnown) {
               dismiss();
            }
        }
    };

    @Override
    protected void onDialogCreated(Dialog dialog) {
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // The result of DipPxConversion.dip2px(40) is passed as the width argument. WRAP_CONTENT
        // lets the height follow the inflated layout, and Gravity.CENTER places the window in the
        // middle.
        int width = DipPxConversion.dip2px(40);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        int gravity = Gravity.CENTER;
        setWindowWidthMatchParentAfterDialogCreated(dialog, width, height, gravity);
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return DialogFragment.STYLE_NO_FRAME;
    }

    @Override
    protected String provideTag() {
        return TAG;
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithClipBoard;
    }

    @Override
    public int providePriority() {
        // A fixed value of 200, the same one the other accompany dialogs here return.
        return 200;
    }
}
