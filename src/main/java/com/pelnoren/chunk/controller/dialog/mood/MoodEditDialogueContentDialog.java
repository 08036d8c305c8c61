/*
 * Shows a text editor with a confirm bar above the soft keyboard and reports either the text or a
 * close through MoodEditDialogueContentDialogueListener. show builds the dialog, wraps it and
 * shows it at once. onViewCreated restores the text, caps its length, moves the cursor to the end,
 * and wires confirm, the Enter key, root taps and a layout listener that watches the keyboard. The
 * resize soft-input mode set in onDialogCreated makes the root shrink and grow with the keyboard,
 * which that listener relies on. No code here dismisses the dialog; it only notifies the listener.
 */
package com.pelnoren.chunk.controller.dialog.mood;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.party.R;

/**
 * 编辑文案
 *
 */
public class MoodEditDialogueContentDialog extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {

    private static final String TAG = "MoodEditDialogueContent";
    private EditText moodEditDialogueContentDialog_et_content;
    private TextView moodEditDialogueContentDialog_tv_confirm;
    private MoodEditDialogueContentDialogueListener mListener;
    private CharSequence mInitialText;
    private int mMaxTextLength;
    /**
     * Set when the root first shrinks. A later grow counts as the keyboard closing only once this
     * is true.
     */
    private boolean softKeyboardOpened;
    /**
     * Root bottom recorded while the keyboard was open. It is compared with oldBottom to recognise
     * the matching close.
     */
    private int softKeyboardOpenedBottom;

    public static DialogHint show(
            final FragmentActivity activity,
            final CharSequence initialContent,
            final int maxTextLength,
            final MoodEditDialogueContentDialogueListener listener
    ) {
        final MoodEditDialogueContentDialog dialog = new MoodEditDialogueContentDialog();
        dialog.setDependentActivity(activity);
        // A null initial text becomes an empty string, so setText and the saved-state fallback
        // never receive null.
        dialog.mInitialText = initialContent == null ? "" : initialContent;
        dialog.mListener = listener;
        dialog.mMaxTextLength = maxTextLength;
        final DialogHint dialogHint = DialogHint.make(dialog);
        dialogHint.show();
        return dialogHint;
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
    protected String provideTag() {
        return TAG;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_mood_edit_dialogue_content, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        CharSequence initialText;
        if (savedInstanceState != null) {
            // After recreation, the text saved under TAG takes precedence over the initial text,
            // so the user's edits are kept.
            initialText = savedInstanceState.getCharSequence(TAG, mInitialText);

        } else {
            initialText = mInitialText;
        }

        moodEditDialogueContentDialog_et_content = (EditText) view.findViewById(R.id.moodEditDialogueContentDialog_et_content);
        moodEditDialogueContentDialog_tv_confirm = (TextView) view.findViewById(R.id.moodEditDialogueContentDialog_tv_confirm);

        // Caps both typed and set text at mMaxTextLength characters. The filter is installed
        // before setText, so an initial text longer than the cap is cut as well.
        moodEditDialogueContentDialog_et_content.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(mMaxTextLength)
        });

        moodEditDialogueContentDialog_et_content.setText(initialText);
        final Editable editable = moodEditDialogueContentDialog_et_content.getText();
        if (editable != null) {
            final int selection = editable.length();
            // Puts the cursor after the last character so that typing appends.
            moodEditDialogueContentDialog_et_content.setSelection(selection);
        }

        // 拦截父布局的触摸事件
        view.findViewById(R.id.moodEditDialogueContentDialog_ll_bar).setClickable(true);
        moodEditDialogueContentDialog_tv_confirm.setOnClickListener(mClickListener);
        moodEditDialogueContentDialog_et_content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter confirms only on key release, and both press and release are consumed. As
                // a result no line break is inserted, and confirm fires once per key press.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    callbackConfirm();
                }
                return keyCode == KeyEvent.KEYCODE_ENTER;
            }
        });

        final View rootView = getRootView();
        if (rootView != null) {
            // Taps on the root outside the clickable bar reach mClickListener and count as a
            // close, because any id other than confirm takes the close branch.
            rootView.setOnClickListener(mClickListener);
            rootView.addOnLayoutChangeListener(mLayoutChangeListener);
        }
    }

    private final View.OnLayoutChangeListener mLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // 控制键盘的开启和关闭
            if (bottom > 0 && oldBottom > 0) {
                // Both bottoms must be positive, which skips the first layout from zero. Example:
                // a bottom going from 1920 to 1100 records an open at 1100. A later change from
                // 1100 to 1920 matches the recorded bottom, and with the open flag set it removes
                // this listener and reports one close.
                if (oldBottom > bottom) {// 打开键盘
                    softKeyboardOpened = true;
                    softKeyboardOpenedBottom = bottom;

                } else if (bottom > oldBottom && oldBottom == softKeyboardOpenedBottom) {// 关闭键盘
                    if (softKeyboardOpened) {
                        v.removeOnLayoutChangeListener(this);
                        if (mListener != null) {
                            mListener.onCloseClicked();
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onDialogCreated(Dialog dialog) {

        final Window window = dialog.getWindow();
        if (window != null) {
            // ADJUST_RESIZE makes the window shrink for the keyboard, which produces the layout
            // changes watched above. ALWAYS_VISIBLE asks for the keyboard when the window gains
            // focus.
            final int softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
            window.setSoftInputMode(softInputMode);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Focuses the editor on every start so that the keyboard types into it.
        moodEditDialogueContentDialog_et_content.requestFocus();
    }

    @Override
    protected void onViewDestroyed() {
        // Removes the keyboard listener in case it never saw a close and so never removed itself.
        final View rootView = getRootView();
        if (rootView != null) {
            rootView.removeOnLayoutChangeListener(mLayoutChangeListener);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the live editor text, or the initial text when the views were never created.
        outState.putCharSequence(TAG, moodEditDialogueContentDialog_et_content == null ? mInitialText : moodEditDialogueContentDialog_et_content.getText());
    }

    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            final int viewId = v.getId();
            if (viewId == R.id.moodEditDialogueContentDialog_tv_confirm) {
                callbackConfirm();

            } else {
                callbackClose();
            }
        }
    };

    /**
     * Sends the current text as a String, or an empty string if the editor returns null. Nothing
     * is sent when there is no listener.
     */
    private void callbackConfirm() {
        if (mListener != null) {
            final Editable result = moodEditDialogueContentDialog_et_content.getText();
            mListener.onTextContentEdited(result == null ? "" : result.toString());
        }
    }

    private void callbackClose() {
        if (mListener != null) {
            mListener.onCloseClicked();
        }
    }

    @Override
    public int providePriority() {
        return 200;
    }

    public interface MoodEditDialogueContentDialogueListener {
        void onTextContentEdited(String text);

        void onCloseClicked();
    }
}
