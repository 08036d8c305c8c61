/*
 * Themed dialog that shows a fixed explanatory layout set in its constructor. provideActivity()
 * casts the construction Context to FragmentActivity, so it expects to be created with a
 * FragmentActivity.
 */
package com.pelnoren.chunk.controller.dialog.user.fashions;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.party.R;

public class FashionExplainDialog extends Dialog implements DialogHint.BizarreTypeDialog {

    private final Context context;

    public FashionExplainDialog(@NonNull Context context) {
        super(context, R.style.theme_dialog);
        this.context = context;
        setContentView(R.layout.dialog_fashions_explain_sex);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public FragmentActivity provideActivity() {
        return (FragmentActivity) context;
    }
}
