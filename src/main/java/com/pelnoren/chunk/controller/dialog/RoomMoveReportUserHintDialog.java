/*
 * Shows a full-width hint anchored to the bottom edge, built as a DialogFragment on
 * BaseDialogFragmentBizarreTypeDialog. The subclass supplies the theme, frame style, tag, layout
 * and dialog setup through overridden hooks. The dialog can be closed with back or an outside
 * touch, and it reports priority 200.
 */
package com.pelnoren.chunk.controller.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.party.R;

public class RoomMoveReportUserHintDialog extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {
    private static final String TAG = "RoomMoveReportUserHintDialog";
    /**
     * Despite its name, this only creates the fragment and attaches the activity; it does not
     * display it, so the caller must show the returned dialog.
     */
    public static RoomMoveReportUserHintDialog show(FragmentActivity activity) {
        RoomMoveReportUserHintDialog dialog = new RoomMoveReportUserHintDialog();
        dialog.setDependentActivity(activity);
        return dialog;
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithAnimNoFloating;
    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        // The null check lets the hook tolerate a missing dialog.
        if (null != dialog) {
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                if (null != lp) {
                    // Matching the parent width with zero margins, and bottom gravity, stretches
                    // the window edge to edge along the bottom.
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.gravity = Gravity.BOTTOM;
                    lp.horizontalMargin = 0;
                    lp.verticalMargin = 0;
                    window.setAttributes(lp);
                }
            }
        }
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_room_more_report_user_hint, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        supportStatusBar(false, false);
    }

    @Override
    protected String provideTag() {
        return TAG;
    }

    @Override
    protected int provideDialogFragmentStyle() {
        // STYLE_NO_FRAME makes DialogFragment draw no frame around the inflated view.
        return DialogFragment.STYLE_NO_FRAME;
    }

    @Override
    public int providePriority() {
        return 200;
    }

}
