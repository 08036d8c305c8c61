/*
 * Provides an input dialog for a custom gift count, with the soft keyboard kept visible and the
 * window resizing around it. Confirm parses the text as an int and sends any nonzero result to the
 * listener, then clears the field and closes the dialog. Empty text gets one tip, while zero or
 * unparsable text gets another, and in both cases the dialog stays open. Tapping the root view
 * dismisses the dialog, but taps on the input bar do not.
 */
package com.pelnoren.chunk.controller.dialog.room;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.party.R;

public class GiftCustomSetCountDialog extends BaseDialogFragmentBizarreTypeDialog
        implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {

    private static final String TAG = "GiftCustomSetCountDialog";

    /**
     * Must be called before confirming; with no listener set, confirm does nothing and the dialog
     * stays open.
     */
    public void setListener(IGiftCustomSetCountDialogListener listener) {
        this.mListener = listener;
    }

    /**
     * 编辑完成事件监听.
     */
    public interface IGiftCustomSetCountDialogListener {
        void onGetEditedContent(int count);
    }

    private IGiftCustomSetCountDialogListener mListener;

    private EditText etContent;
    private TextView tvConfirm;

    @Override
    protected String provideTag() {
        return TAG;
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return 2;
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithClipBoardSupportInput;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_gift_custom_set_count, container, false);
    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        // Shows the keyboard when the dialog opens and resizes the window so the input stays above
        // it.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        etContent = view.findViewById(R.id.etContent);
        tvConfirm = view.findViewById(R.id.tvConfirm);

        // Puts the cursor after any text already in the field.
        Editable editContext = etContent.getText();
        if (editContext != null) {
            etContent.setSelection(editContext.length());
        }

        View contentLayout = view.findViewById(R.id.moodCustomGiftCountDialog_ll_bar);
        // A clickable bar consumes its own taps, so they don't reach the root view, whose click
        // handler dismisses.
        contentLayout.setClickable(true);
        tvConfirm.setOnClickListener(mClickListener);

        View rootView = getRootView();
        if (rootView != null) {
            rootView.setOnClickListener(mClickListener);
        }
    }

    @Override
    protected void onViewDestroyed() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refocuses the field on each start so typing goes to it whenever the dialog becomes
        // visible.
        etContent.requestFocus();
    }


    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Only the confirm button submits; every other view that shares this listener, such as
            // the root, dismisses.
            int id = v.getId();
            if (id == R.id.tvConfirm) {
                callbackConfirm();
            } else {
                dismiss();
            }


        }
    };


    private void callbackConfirm() {
        IGiftCustomSetCountDialogListener listener = mListener;
        if (listener != null) {

            int count = 0;
            Editable content = etContent.getText();
            // For example, "" gives tip 1; "0", "abc" and "99999999999", which overflows an int,
            // all end at 0 and give tip 2; "12" calls the listener with 12.
            if (content != null && !TextUtils.isEmpty(content.toString())) {
                try {
                    count = Integer.parseInt(content.toString());
                } catch (NumberFormatException e) {
                    count = 0;
                }
                if (count == 0) {
                    ToastUtils.showText(R.string.gift_repeat_panel_custom_set_tip_2);
                } else {
                    listener.onGetEditedContent(count);
                    // Clears the field before dismissing so a reused instance opens empty.
                    etContent.setText(R.string.def_string);
                    dismiss();
                }
            } else {
                ToastUtils.showText(R.string.gift_repeat_panel_custom_set_tip_1);
            }
        }
    }

    @Override
    public int providePriority() {
        return 200;
    }
}
