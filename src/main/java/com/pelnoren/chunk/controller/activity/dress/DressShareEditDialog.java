/*
 * Shows a centered, dimmed dialog for editing a short share text. The text is limited to 24 units
 * as measured by FormatRulesUtils.getWordSize, and starts as the caller's text or a random line
 * from the dress_card string array. show builds the view and opens the soft keyboard, and
 * afterTextChanged enforces the limits and updates the n/24 counter on each edit. Save sends the
 * trimmed text to IEditResult and closes, refresh swaps in another random line, and cancel just
 * closes; the host activity is held weakly and checked before use.
 */
package com.pelnoren.chunk.controller.activity.dress;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseEditText;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.FormatRulesUtils;
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Random;

public class DressShareEditDialog implements DialogHint.BizarreTypeDialog, TextWatcher {
    private String original;
    private BaseEditText editText;
    private BaseTextView editTextCount;
    private final IEditResult editResult;
    /**
     * Held weakly so an open dialog does not keep the activity alive; provideActivity returns null
     * once it is collected.
     */
    private final WeakReference<BaseActivity> activity;
    private Dialog mDialog;

    /**
     * data may be null or empty; show then replaces it with a random default and keeps that value
     * for later shows.
     */
    DressShareEditDialog(BaseActivity activity, IEditResult result, String data) {
        this.activity = new WeakReference<BaseActivity>(activity);
        this.editResult = result;
        this.original = data;
    }

    @Override
    public void show() {
        final Activity activity = provideActivity();
        if(!isActivityEffective(activity)) {
            return;
        }

        // A leftover dialog is reused unless it is still on screen, in which case show does
        // nothing; dismiss sets mDialog to null, so after a normal close a new Dialog is built.
        if(mDialog == null) {
            mDialog = new Dialog(activity, R.style.CustomDialogFragmentWithClipBoardSupportInput);
        } else if(mDialog.isShowing()) {
            return;
        }

        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);

        // The layout is inflated on every show, so editText and editTextCount always point at the
        // views currently in the dialog.
        final View view = LayoutInflater.from(activity).inflate(R.layout.layout_dress_share_edit_dialog, null);
        mDialog.setContentView(view);
        editText = view.findViewById(R.id.DressShareEditDialog_edit);
        editText.addTextChangedListener(this);
        editTextCount = view.findViewById(R.id.DressShareEditDialog_edit_count);
        // Setting the text after addTextChangedListener runs afterTextChanged once, which applies
        // the limits to the starting text and fills the counter.
        original = TextUtils.isEmpty(original) ? getDefaultContent() : original;
        editText.setText(original);
        view.findViewById(R.id.DressShareEditDialog_cancel).setOnClickListener(clickListener);
        view.findViewById(R.id.DressShareEditDialog_save).setOnClickListener(clickListener);
        view.findViewById(R.id.DressShareEditDialog_edit_refresh).setOnClickListener(clickListener);
        final Window window = mDialog.getWindow();
        if (window != null) {
            final WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.width = DipPxConversion.dip2px(268);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.dimAmount = 0.4f;
            window.setAttributes(layoutParams);
        }

        mDialog.show();
        editText.setFocusableInTouchMode(true);
        editText.setFocusable(true);
        editText.requestFocus();
        SoftKeyboardUtils.showSoftInput(activity, editText);
    }

    /**
     * Returns null when the activity is gone or the array is empty; nextInt(length) picks 0 to
     * length - 1, e.g. 0..4 for five entries.
     */
    private String getDefaultContent(){
        String defaultContent = null;
        Activity activity = provideActivity();
        if(isActivityEffective(activity)) {
            String[] contents = activity.getResources().getStringArray(R.array.dress_card);
            if(contents.length > 0) {
                Random random = new Random();
                int index = random.nextInt(contents.length);
                defaultContent = contents[index];
            }
        }
        return defaultContent;
    }

    /**
     * isDestroyed exists only from API 17, so older devices check isFinishing alone.
     */
    private boolean isActivityEffective(Activity activity) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !(activity == null || activity.isFinishing() || activity.isDestroyed());
        }
        return !(activity == null || activity.isFinishing());
    }

    @Override
    public void dismiss() {
        if(mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    public boolean isShowing() {
        return !(mDialog == null || !mDialog.isShowing());
    }

    @Override
    public Activity provideActivity() {
        return activity.get();
    }

    private final OnBaseClickListener clickListener = new OnBaseClickListener(){
        @Override
        public void onBaseClick(View v) {
            if(v.getId() == R.id.DressShareEditDialog_cancel) {
                dismiss();
            } else if(v.getId() == R.id.DressShareEditDialog_save) {
                if(editResult != null){
                    Editable editable = editText.getText();
                    // A null Editable is sent as an empty string, and the callback runs before
                    // dismiss.
                    editResult.onTextReturned(editable == null ? "" : editable.toString().trim());
                }
                dismiss();
            } else if (v.getId() == R.id.DressShareEditDialog_edit_refresh) {
                String content = getDefaultContent();
                editText.setText(content);
                Editable editable = editText.getText();
                if(!TextUtils.isEmpty(editable)) {
                    // Puts the cursor at the end of the new line; skipped when getDefaultContent
                    // gave null or empty.
                    editText.setSelection(editable.length());
                }
            }
        }
    };
    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        // Cleaning happens in order: text matched by findBr is rewritten by replaceBr first, then
        // the result is cut to 24 units.
        boolean replaceBr = FormatRulesUtils.findBr(text);
        if(replaceBr) {
            text = FormatRulesUtils.replaceBr(text);
        }

        boolean sizeOut = false;
        if (FormatRulesUtils.getWordSize(text) > 24) {
            sizeOut = true;
            text = FormatRulesUtils.cutString(text, 24);
        }

        if(replaceBr || sizeOut) {
            // setText re-enters afterTextChanged, and that nested pass rewrites again only if the
            // text still matches or is still over 24. The old cursor is clamped to the new length,
            // e.g. a cursor at 30 in text cut to 20 characters lands at 20.
            int index = editText.getSelectionStart();
            editText.setText(text);
            index = index > text.length() ? text.length() : index;
            editText.setSelection(index);
        }

        int length = FormatRulesUtils.getWordSize(text);
        // Locale.ENGLISH keeps the counter digits ASCII on any device locale; the count uses
        // getWordSize, not length().
        editTextCount.setText(String.format(Locale.ENGLISH,"%1$d/%2$d", length, 24));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    public interface IEditResult {
        void onTextReturned(String content);
    }
}
