/*
 * Wraps a plain Dialog that shows the grab-sing rules and wires only a close button; cancelable is
 * left at the Dialog default, so the back key can also close it.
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
 * 抢唱-抢唱玩法说明 规则
 */
public class GrabSingHelperDialog implements DialogHint.BizarreTypeDialog  {
    private final Context context;
    private final Dialog dialog;

    /**
     * context must be an Activity, because provideActivity casts it and would otherwise throw
     * ClassCastException.
     */
    public GrabSingHelperDialog(Context context){
        dialog = new Dialog(context, R.style.theme_dialog);
        this.context = context;
        dialog.setContentView(R.layout.grab_sing_play_explain_layout);
        dialog.findViewById(R.id.close_iv).setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        if (dialog != null){
            dialog.show();
        }
    }

    @Override
    public void dismiss() {
        if (dialog != null){
            dialog.dismiss();
        }
    }

    @Override
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public Activity provideActivity() {
        return (Activity) context;
    }
}
