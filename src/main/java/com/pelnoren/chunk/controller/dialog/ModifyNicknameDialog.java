/*
 * Shows a modal editor for a nickname, prefilled with the given value, and passes the edited text
 * to a HintAction2 listener when Save is tapped or the keyboard's Done action fires. Views are
 * bound before initData fills the field, so the text watcher already runs on the prefill and the
 * counter is correct from the start. Every edit has its line breaks replaced through
 * FormatRulesUtils and is cut to maxCount, with the cursor clamped inside the shortened text. The
 * keyboard is opened by a call posted on the root view, and hidden on dismiss or on a tap on the
 * root.
 */
package com.pelnoren.chunk.controller.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.pelnoren.chunk.app.base.BaseEditText;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.HintAction2;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.FormatRulesUtils;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class ModifyNicknameDialog extends Dialog implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {

    private final WeakReference<Activity> activityWeakReference;
    private final String mNickname;
    private HintAction2<String> mListener;

    /**
     * Limit measured with FormatRulesUtils.getWordSize, and also the counter's denominator, e.g.
     * "5/14".
     */
    private final int maxCount = 14;

    /**
     * Order matters: bindView assigns nicknameEt and the watcher, and mNickname must be set before
     * initData reads it.
     */
    public ModifyNicknameDialog(Activity activity, String nickname) {
        super(activity, R.style.CustomDialogFragmentWithClipBoardSupportInput);
        setCancelable(true);
        activityWeakReference = new WeakReference<>(activity);
        bindView();
        mNickname = nickname;
        initData();
    }

    @Override
    public void dismiss() {
        hideSoftKeyboard();
        super.dismiss();
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    public Activity provideActivity() {
        return activityWeakReference.get();
    }

    private View mRoot;
    private BaseEditText nicknameEt;
    private BaseTextView count_tv;
    private BaseTextView cancel_tv;
    private BaseTextView save_tv;
    private InputMethodManager mInputMethodManager;

    /**
     * Runs from the post queued in bindView and does nothing if the activity is gone or finishing.
     * It focuses the field, shows the keyboard, and puts the cursor after the last character.
     */
    private void openSoftKeyboard() {
        Activity activity = activityWeakReference.get();
        if (nicknameEt != null && checkRun(activity)) {
            nicknameEt.setFocusable(true);
            nicknameEt.setFocusableInTouchMode(true);
            nicknameEt.requestFocus();
            nicknameEt.requestFocusFromTouch();
            Context context = nicknameEt.getContext();
            Object service = context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (service == null) {
                return;
            }
            // Kept for hideSoftKeyboard, which does nothing until this has run.
            mInputMethodManager = (InputMethodManager) service;
            mInputMethodManager.showSoftInput(nicknameEt, 0);
            Editable editable = nicknameEt.getText();
            if (editable == null) {
                return;
            }
            Selection.setSelection(editable, editable.length());
        }
    }

    private void hideSoftKeyboard() {
        // Any failure while hiding is swallowed, so dismiss still goes on to close the window.
        try {
            if (mInputMethodManager != null && nicknameEt != null) {
                mInputMethodManager.hideSoftInputFromWindow(nicknameEt.getWindowToken(), 0);
            }
        } catch (Exception e) {

        }
    }

    private void initData() {
        if (!TextUtils.isEmpty(mNickname)) {
            nicknameEt.setText(mNickname);
            // The watcher may already have shortened the prefill, e.g. a 20-character name cut to
            // 14, so mNickname.length() can exceed the field's text. The catch retries with the
            // real text length.
            try {
                nicknameEt.setSelection(mNickname.length());
            } catch (IndexOutOfBoundsException e) {
                try {
                    Editable editable = nicknameEt.getText();
                    if (editable == null) return;
                    nicknameEt.setSelection(editable.length());
                } catch (IndexOutOfBoundsException e1) {

                }
            }

        } else {
            nicknameEt.setText("");
        }
    }

    private void bindView() {
        setContentView(R.layout.modify_nickname_dialog_layout);
        mRoot = findViewById(R.id.root_view);
        nicknameEt = findViewById(R.id.modify_nickname_et);
        count_tv = findViewById(R.id.count_tv);
        cancel_tv = findViewById(R.id.cancel_tv);
        save_tv = findViewById(R.id.save_tv);
        nicknameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Calling setText below re-enters this watcher with the cleaned text.
                String content = s.toString();
                boolean findBr = FormatRulesUtils.findBr(content);
                if (findBr) {
                    content = FormatRulesUtils.replaceBr(content);
                }

                boolean beyondSize = FormatRulesUtils.getWordSize(content) > maxCount;
                if (beyondSize) {
                    content = FormatRulesUtils.cutString(content, maxCount);
                }
                if (findBr || beyondSize) {
                    // The cursor is read before setText resets it, then clamped. For example, a
                    // cursor at 16 in text cut to 14 characters ends up at 14.
                    int selectionStart = nicknameEt.getSelectionStart();
                    nicknameEt.setText(content);
                    if (selectionStart > content.length()) {
                        selectionStart = content.length();
                    }
                    nicknameEt.setSelection(selectionStart);
                }
                int wordSize = FormatRulesUtils.getWordSize(content);
                // Counted from the cleaned text, e.g. "14/14" at the limit. Locale.ENGLISH keeps
                // the digits ASCII.
                count_tv.setText(String.format(Locale.ENGLISH, "%1$d/%2$d", wordSize, maxCount));
            }
        });

        // A tap on the root only hides the keyboard. panel_layout gets the same listener but
        // matches no branch, so a tap inside the panel does nothing.
        mRoot.setOnClickListener(mClickListener);
        cancel_tv.setOnClickListener(mClickListener);
        save_tv.setOnClickListener(mClickListener);
        findViewById(R.id.panel_layout).setOnClickListener(mClickListener);

        // Only Done saves. Other actions return false and get default handling.
        nicknameEt.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                complete();
                return true;
            } else {
                return false;
            }
        });

        // Posted so focus and the keyboard are requested after the view is attached.
        mRoot.post(this::openSoftKeyboard);
    }

    /**
     * Sends the current text, or "" when getText is null. It does not dismiss the dialog itself.
     */
    private void complete() {

        Editable editable = nicknameEt.getText();

        if (mListener != null) {
            mListener.onAction(editable == null ? "" : editable.toString());
        }
    }

    private final OnBaseClickListener mClickListener = new OnBaseClickListener() {

        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.save_tv) {
                complete();
            } else if (id == R.id.cancel_tv) {
                dismiss();
            } else if (id == R.id.root_view) {
                hideSoftKeyboard();
            }
        }
    };

    /**
     * Returns this for chaining after the constructor. Without a listener, Save and Done have no
     * effect.
     */
    public ModifyNicknameDialog setListener(HintAction2<String> listener) {
        mListener = listener;
        return this;
    }

    private boolean checkRun(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    @Override
    public int providePriority() {
        return 200;
    }
}
