/*
 * Dialog fragment for editing and resubmitting the text of an AI chat message. When the message is
 * an AIChatTextMessage, the edit box is prefilled with its text, and Submit stays disabled until
 * the text differs from that original after trimming. A text watcher replaces line breaks, cuts
 * the text to maxCount word units, updates the counter and turns Submit on or off.
 * setAIChatReplyPanelCallback can run before or after the view is inflated: before, onInflateView
 * uses the stored message; after, the setter fills the views itself. Submit passes the current
 * text and the original message to the callback, and leaves dismissing to the caller.
 */
package com.pelnoren.chunk.controller.activity.chat.ai;

import android.app.Dialog;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.internal.TextWatcherAdapter;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.im.message.ai.AIChatTextMessage;
import com.pelnoren.chunk.app.im.message.ai.AbsAIChatMessage;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.utils.FormatRulesUtils;
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils;
import com.pelnoren.chunk.app.widget.edittext.BaseEmojiEditText;
import com.pelnoren.party.R;

import java.util.Locale;

public class AIChatReplyPanel extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.AutoPriorityProvider {
    private BaseTextView aIChatReplyPanel_textCount, aIChatReplyPanel_cancel, aIChatReplyPanel_submit, aIChatReplyPanel_prompt;
    private BaseEmojiEditText aIChatReplyPanel_text;
    /**
     * The limit is measured by FormatRulesUtils.getWordSize, not by character count.
     */
    private final int maxCount = 200;
    private AIChatReplyPanelCallback callback;
    private AbsAIChatMessage message;

    @Override
    protected int provideDialogFragmentStyle() {
        return DialogFragment.STYLE_NO_FRAME;
    }

    @Override
    protected String provideTag() {
        return "AIChatReplyPanel";
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithClipBoardSupportInput;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        final View root = inflater.inflate(R.layout.ai_chat_replay_panel_layout, container, false);
        root.findViewById(R.id.aIChatReplyPanel_root).setOnClickListener(clickListener);
        root.findViewById(R.id.aIChatReplyPanel_panel).setOnClickListener(clickListener);
        aIChatReplyPanel_textCount = root.findViewById(R.id.aIChatReplyPanel_textCount);
        aIChatReplyPanel_text = root.findViewById(R.id.aIChatReplyPanel_text);
        aIChatReplyPanel_prompt = root.findViewById(R.id.aIChatReplyPanel_prompt);
        aIChatReplyPanel_cancel = root.findViewById(R.id.aIChatReplyPanel_cancel);
        aIChatReplyPanel_submit = root.findViewById(R.id.aIChatReplyPanel_submit);
        aIChatReplyPanel_cancel.setOnClickListener(clickListener);
        aIChatReplyPanel_submit.setOnClickListener(clickListener);
        // This covers the case where the setter ran before inflation. Submit starts disabled
        // because the text is still the original.
        if (message instanceof AIChatTextMessage) {
            final AIChatTextMessage aIChatTextMessage = (AIChatTextMessage) message;
            aIChatReplyPanel_text.setText(aIChatTextMessage.getText());
            aIChatReplyPanel_textCount.setText(String.format(Locale.ENGLISH, "%1$d/%2$d", aIChatReplyPanel_text.length(), maxCount));
            aIChatReplyPanel_submit.setEnabled(false);
            aIChatReplyPanel_submit.setTextColor(aIChatReplyPanel_submit.getResources().getColor(R.color.yc_50b));
        }
        aIChatReplyPanel_text.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Trimmed comparison, so adding only leading or trailing spaces to the original
                // text still counts as unchanged.
                boolean isSameContent = false;
                if (message instanceof AIChatTextMessage) {
                    final AIChatTextMessage aIChatTextMessage = (AIChatTextMessage) message;
                    final String text = aIChatTextMessage.getText();
                    if (editable != null && text != null && TextUtils.equals(text.trim(), editable.toString().trim())) {
                        isSameContent = true;
                    }
                }
                // Empty or unchanged text keeps Submit disabled and grey.
                if (editable == null || editable.length() == 0 || isSameContent) {
                    aIChatReplyPanel_textCount.setText(String.format(Locale.ENGLISH, "%1$d/%2$d", 0, maxCount));
                    aIChatReplyPanel_submit.setEnabled(false);
                    aIChatReplyPanel_submit.setTextColor(aIChatReplyPanel_submit.getResources().getColor(R.color.yc_50b));
                } else {
                    String text = editable.toString();
                    // Line breaks are replaced, so the reply is sent without them.
                    boolean isFindBr = FormatRulesUtils.findBr(text);
                    if (isFindBr) {
                        text = FormatRulesUtils.replaceBr(text);
                    }
                    boolean isStint = false;
                    // Example: pasting text of word size 230 cuts it to 200 and sets isStint.
                    if (FormatRulesUtils.getWordSize(text) > maxCount) {
                        text = FormatRulesUtils.cutString(text, maxCount);
                        isStint = true;
                    }
                    int currentPosition = 0;
                    // Writing the text back with setText calls this watcher again with the
                    // rewritten text. The old cursor is saved first, because setText resets it.
                    if (isFindBr || isStint) {
                        currentPosition = aIChatReplyPanel_text.getSelectionStart();
                        aIChatReplyPanel_text.setText(text);
                        // The cursor is clamped to the new length; a cursor at 230 in text cut to
                        // 200 characters moves to 200.
                        currentPosition = currentPosition > text.length() ? text.length() : currentPosition;
                        aIChatReplyPanel_text.setSelection(currentPosition);
                    }
                    // The count is taken from the rewritten text, so it never shows more than the
                    // cut length.
                    final int wordSize = FormatRulesUtils.getWordSize(text);
                    aIChatReplyPanel_textCount.setText(String.format(Locale.ENGLISH, "%1$d/%2$d", wordSize, maxCount));
                    aIChatReplyPanel_submit.setEnabled(true);
                    aIChatReplyPanel_submit.setTextColor(aIChatReplyPanel_submit.getResources().getColor(R.color.black));
                }
            }
        });
        // The window fills the screen and closes on an outside tap or back press; the layout's
        // root view handles taps around the panel.
        final Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            final Window window = dialog.getWindow();
            if (window != null) {
                window.setNavigationBarColor(Color.BLACK);
                final WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.onWindowAttributesChanged(layoutParams);
            }
        }
        return root;
    }

    /**
     * Store the message before show, or onInflateView finds it null and shows no prefilled text.
     */
    public void setAIChatReplyPanelCallback(AbsAIChatMessage message, AIChatReplyPanelCallback callback) {
        this.message = message;
        this.callback = callback;
        // Runs only when the views already exist, that is, when this is called after inflation.
        if (message instanceof AIChatTextMessage
                && aIChatReplyPanel_text != null && aIChatReplyPanel_textCount != null) {
            final AIChatTextMessage aIChatTextMessage = (AIChatTextMessage) message;
            aIChatReplyPanel_text.setText(aIChatTextMessage.getText());
            aIChatReplyPanel_textCount.setText(String.format(Locale.ENGLISH, "%1$d/%2$d", aIChatReplyPanel_text.length(), maxCount));
            aIChatReplyPanel_submit.setEnabled(false);
            aIChatReplyPanel_submit.setTextColor(aIChatReplyPanel_submit.getResources().getColor(R.color.yc_50b));
        }
    }

    /**
     * The panel itself is given this listener but has no case below, so taps inside it are
     * consumed and do not reach the root, which would close the keyboard.
     */
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.aIChatReplyPanel_cancel:
                    dismiss();
                case R.id.aIChatReplyPanel_root: {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        SoftKeyboardUtils.closeSoftKeyBoard(activity, aIChatReplyPanel_text);
                    }
                    break;
                }
                // Submit does not close the dialog. Non-empty text goes to the callback untrimmed,
                // and nothing happens when no callback is set.
                case R.id.aIChatReplyPanel_submit: {
                    Editable editable = aIChatReplyPanel_text.getText();
                    if (editable == null) {
                        return;
                    }
                    final String text = editable.toString();
                    if (!TextUtils.isEmpty(text) && callback != null) {
                        callback.onClickedSubmit(text, message);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Package-private, so only classes in this package can implement it and receive submitted
     * text.
     */
    interface AIChatReplyPanelCallback {
        void onClickedSubmit(String content, AbsAIChatMessage message);
    }

    @Override
    public int providePriority() {
        return 200;
    }
}
