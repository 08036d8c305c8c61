/*
 * Edits a signature in a modal dialog prefilled with the given text, and passes the result to a
 * HintAction2 listener from Save or an editor action. Views are bound before initData fills the
 * field, so the length watcher also runs on the prefill: line breaks are replaced, the text is cut
 * to maxCount, and the counter is refreshed. The keyboard is opened by a call posted on the root
 * view and hidden on dismiss or a root tap. The InputMethodManager found when opening is reused
 * for hiding.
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

public class ModifySignatureDialog extends Dialog implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {

    private final WeakReference<Activity> activityWeakReference;
    private final String mSignature;
    private HintAction2<String> mListener;

    /**
     * Limit of 30, measured with getWordSize and shown as the counter's denominator, e.g. "12/30".
     */
    private final int maxCount = 30;

    /**
     * bindView must run before initData, which writes to signatureEt, and mSignature must be
     * assigned before initData reads it.
     */
    public ModifySignatureDialog(Activity activity, String signature) {
        super(activity, R.style.CustomDialogFragmentWithClipBoardSupportInput);
        setCancelable(true);
        activityWeakReference = new WeakReference<>(activity);
        bindView();
        mSignature = signature;
        initData();
    }

    /**
     * Only the views used outside bindView are kept as fields. The buttons are local.
     */
    private BaseEditText signatureEt;
    private BaseTextView count_tv;
    private InputMethodManager mInputMethodManager;

    /**
     * Runs from the post queued in bindView and is skipped if the activity is gone or finishing.
     * It focuses the field, shows the keyboard, and stores the manager.
     */
    private void openSoftKeyboard() {
        Activity activity = activityWeakReference.get();
        if (signatureEt != null && checkRun(activity)) {
            signatureEt.setFocusable(true);
            signatureEt.setFocusableInTouchMode(true);
            signatureEt.requestFocus();
            signatureEt.requestFocusFromTouch();
            Context context = signatureEt.getContext();
            Object service = context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (service == null) {
                return;
            }
            mInputMethodManager = (InputMethodManager) service;
            mInputMethodManager.showSoftInput(signatureEt, 0);
            Editable editable = signatureEt.getText();
            // An empty or null text returns early, so no cursor is placed.
            if (TextUtils.isEmpty(editable)) {
                return;
            }
            Selection.setSelection(editable, editable.length());
        }
    }

    private void hideSoftKeyboard() {
        try {
            if (mInputMethodManager != null && signatureEt != null) {
                mInputMethodManager.hideSoftInputFromWindow(signatureEt.getWindowToken(), 0);
            }
        } catch (Exception e) {

        }
    }

    /**
     * No selection is set here. openSoftKeyboard later moves the cursor to the end.
     */
    private void initData() {
        if (!TextUtils.isEmpty(mSignature)) {
            signatureEt.setText(mSignature);
        } else {
            signatureEt.setText("");
        }
    }

    /**
     * Swallows the IllegalArgumentException that Dialog.dismiss can raise when its window is no
     * longer attached to the window manager.
     */
    @Override
    public void dismiss() {
        hideSoftKeyboard();
        try {
            super.dismiss();
        }catch (IllegalArgumentException e){

        }
    }

    private void bindView() {

        setContentView(R.layout.modify_signature_dialog_layout);
        View mRoot = findViewById(R.id.root_view);
        // In this layout the signature field has the id modify_nickname_et.
        signatureEt = findViewById(R.id.modify_nickname_et);
        count_tv = findViewById(R.id.count_tv);
        BaseTextView save_tv = findViewById(R.id.save_tv);

        signatureEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText below re-enters this watcher with the cleaned value. The flow otherwise
                // matches the nickname dialog, but with a limit of 30.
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
                    // Read before setText resets it, then clamped. For example, a cursor at 32 in
                    // text cut to 30 becomes 30.
                    int selectionStart = signatureEt.getSelectionStart();
                    signatureEt.setText(content);
                    if (selectionStart > content.length()) {
                        selectionStart = content.length();
                    }
                    signatureEt.setSelection(selectionStart);
                }
                int wordSize = FormatRulesUtils.getWordSize(content);
                count_tv.setText(String.format(Locale.ENGLISH, "%1$d/%2$d", wordSize, maxCount));
            }
        });

        // A root tap hides the keyboard, Cancel dismisses, and Save calls complete.
        mRoot.setOnClickListener(mClickListener);
        findViewById(R.id.cancel_tv).setOnClickListener(mClickListener);
        save_tv.setOnClickListener(mClickListener);
        // Returns true only for the matched action, consuming it. Any other action falls through
        // to default handling.
        signatureEt.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NONE) {
                complete();
                return true;
            } else {
                return false;
            }
        });

        mRoot.post(this::openSoftKeyboard);
    }

    /**
     * Sends "" if getText is null. The dialog is not closed here.
     */
    private void complete() {
        Editable editable = signatureEt.getText();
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
     * Chainable. Without a listener, saving has no effect.
     */
    public ModifySignatureDialog setListener(HintAction2<String> listener) {
        mListener = listener;
        return this;
    }

    private boolean checkRun(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    public Activity provideActivity() {
        // Null once the activity has been collected.
        return activityWeakReference.get();
    }

    @Override
    public int providePriority() {
        return 200;
    }
}
