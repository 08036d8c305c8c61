/*
 * Shows a cancellable, frameless dialog with the message and explanation from the app-wide charm
 * panel data. onInflateView supplies the layout. onViewCreated passes the inflated view to
 * initView, which wires the close button and fills the two texts. onDialogCreated makes the window
 * horizontally centered and only as tall as its content.
 */
package com.pelnoren.chunk.controller.dialog.user;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.model.user.charm.CharmPanelEntity;
import com.pelnoren.party.R;

public class UserCharmDialog extends BaseDialogFragmentBizarreTypeDialog {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds after super has run, so the close listener and texts are set on each newly created
        // view.
        initView(view);
    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        super.onDialogCreated(dialog);
        // The dialog closes from the back key and from touches outside its window, as well as from
        // the close button.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // getWindow may return null; in that case the themed window layout is kept unchanged.
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Overwrites the gravity with horizontal centering alone; the height wraps the
            // inflated layout and the width stays as the theme set it.
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    private void initView(View view) {
        View closeView = view.findViewById(R.id.user_charm_close);
        closeView.setOnClickListener(v -> {
            // Dismisses only while isShowing reports true, so taps after the dialog is hidden do
            // nothing.
            if (isShowing()) {
                dismiss();
            }
        });
        CharmPanelEntity charmPanelEntity = HelperUtils.getHelperAppInstance().getCharmPanelEntity();
        BaseTextView mUserProfileCharmContent = view.findViewById(R.id.mUserProfileCharmContent);
        BaseTextView mUserProfileCharmTip = view.findViewById(R.id.mUserProfileCharmTip);
        // Without charm panel data both texts keep whatever the layout defines.
        if (charmPanelEntity != null) {
            mUserProfileCharmContent.setText(charmPanelEntity.getMessage());   //设置描述信息
            mUserProfileCharmTip.setText(charmPanelEntity.getExplain());   //设置提示信息
        }
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_user_profile_charm_value, container, false);
    }

    @Override
    protected String provideTag() {
        // The fully qualified class name, so every instance of this dialog reports the same tag.
        return UserCharmDialog.class.getName();
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return STYLE_NO_FRAME;
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithClipBoard;
    }
}
