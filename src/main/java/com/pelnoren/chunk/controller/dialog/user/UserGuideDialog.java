/*
 * Walks the user through a guide in three taps anywhere on the root view. Each tap reads and then
 * increments the step counter frequency, which chooses the visible guide panel and hint text. The
 * third tap closes the dialog. The counter lives in the instance and starts at 1, so each new
 * dialog starts the guide from its first step.
 */
package com.pelnoren.chunk.controller.dialog.user;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.party.R;

public class UserGuideDialog extends BaseDialogFragmentBizarreTypeDialog {

    /**
     * Tap step counter: 1 and 2 change panels, 3 dismisses, and any larger value is ignored; it
     * grows on every tap.
     */
    private int frequency = 1;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        super.onDialogCreated(dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    private void initView(View view) {
        View view_left = view.findViewById(R.id.cl_guide_left);
        View view_middle = view.findViewById(R.id.cl_guide_middle);
        View view_right = view.findViewById(R.id.cl_guide_right);
        TextView hintView = view.findViewById(R.id.userGuideDialog_hint);

        // Example: the first tap (1) hides the left panel, shows the right one and sets hint d1.
        // The second tap (2) hides both side panels and shows the middle one with hint d. The
        // third tap (3) dismisses.
        view.findViewById(R.id.cl_root_view).setOnClickListener(v -> {
            switch (frequency) {
                case 1:
                    view_left.setVisibility(View.GONE);
                    view_right.setVisibility(View.VISIBLE);
                    hintView.setText(R.string.user_guide_d1);
                    break;
                case 2:
                    view_left.setVisibility(View.GONE);
                    view_right.setVisibility(View.GONE);
                    view_middle.setVisibility(View.VISIBLE);
                    hintView.setText(R.string.user_guide_d);
                    break;
                case 3:
                    // Dismisses only while still shown, so the step-3 tap does nothing if the
                    // dialog is already hidden.
                    if (isShowing()) {
                        dismiss();
                    }
                    break;
                // Taps past the third only raise the counter further.
                default:
                    break;
            }
            frequency++;
        });
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.user_guide_dialog, container, false);
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return STYLE_NO_FRAME;
    }

    @Override
    protected String provideTag() {
        // A fixed string instead of the class name, unlike the other dialogs here.
        return "UserGuideDialog";
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithClipBoard;
    }
}
