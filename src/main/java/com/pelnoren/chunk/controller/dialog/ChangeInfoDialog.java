/*
 * Builds a single-field edit dialog that takes either a numeric code or a free-text name. It keeps
 * a live "n/max" length counter and passes the trimmed text to a callback on confirm. The
 * constructor builds the whole view tree once, and show, dismiss and isShowing only forward to the
 * held Dialog. Confirm first runs validation, which can keep the dialog open with an error in the
 * caption view. Both the close and confirm paths hide the soft keyboard before dismissing, and the
 * activity is held weakly, so click handlers read it again when they run.
 */
package com.pelnoren.chunk.controller.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.FormatRulesUtils;
import com.pelnoren.chunk.app.utils.TextChangeListener;
import com.pelnoren.chunk.controller.activity.room.DialogAction2;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class ChangeInfoDialog implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {

    /**
     * Weak reference so the dialog does not keep the activity alive; provideActivity and the click
     * handlers read it lazily and may get null.
     */
    private final WeakReference<Activity> mActivity;
    private final DialogAction2<String> mCallback;
    private Dialog mDialog;

    /**
     * isNumber picks numeric mode; wordsNum is the max shown in the counter and, in numeric mode
     * only, also the hard input length limit.
     */
    public ChangeInfoDialog(final Activity activity, String content, final boolean isNumber, final int wordsNum, final DialogAction2<String> callback) {
        mActivity = new WeakReference<>(activity);
        mCallback = callback;
        buildViews(activity, content, isNumber, wordsNum);
    }

    private void buildViews(final Activity activity, String content, final boolean isNumber, final int wordsNum) {
        // Created once here; every later method works on this same instance.
        mDialog = new Dialog(activity, R.style.theme_dialog);
        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_change_room_info, null);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(true);

        final EditText et_content = (EditText) view.findViewById(R.id.et_content);
        final TextView tv_words_num = (TextView) view.findViewById(R.id.tv_words_num);
        final TextView tv_no_content_caption = (TextView) view.findViewById(R.id.tv_no_content_caption);
        final Button bt_confirm = (Button) view.findViewById(R.id.bt_confirm);
        final ImageView img_close = (ImageView) view.findViewById(R.id.img_close);

        et_content.setText(content);
        // Numeric mode counts plain characters, so content "1234" with wordsNum 8 shows "4/8";
        // text mode counts with FormatRulesUtils.getWordSize instead.
        if (isNumber) {
            if (!TextUtils.isEmpty(content)) {
                tv_words_num.setText(content.length() + "/" + wordsNum);
            } else {
                tv_words_num.setText("0/" + wordsNum);
            }
            // The LengthFilter is set only in numeric mode; in text mode nothing in this class
            // caps the typed length.
            et_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(wordsNum)});
            et_content.setInputType(InputType.TYPE_CLASS_NUMBER);
            // In numeric mode the caption starts visible with the no-password hint; in text mode
            // it only becomes visible when confirm fails.
            tv_no_content_caption.setVisibility(View.VISIBLE);
            tv_no_content_caption.setText(R.string.room_dialog_no_password);
            TextChangeListener.setChangeListener(et_content, tv_words_num, wordsNum);
        } else {
            if (!TextUtils.isEmpty(content)) {
                // Reads back from the field that was just filled from content, so it measures the
                // same text.
                int showLen = FormatRulesUtils.getWordSize(et_content.getText().toString());
                tv_words_num.setText(showLen + "/" + wordsNum);
            } else {
                tv_words_num.setText("0/" + wordsNum);
            }
            TextChangeListener.setChangeListener(activity.getApplicationContext(), et_content, tv_words_num, wordsNum);
        }

        // Focus is requested before asking for the keyboard so the keyboard attaches to this
        // field.
        et_content.setFocusable(true);
        et_content.setFocusableInTouchMode(true);
        et_content.requestFocus();

        Object systemService = activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (systemService instanceof InputMethodManager) {
            InputMethodManager imm = (InputMethodManager) systemService;
            // Requests the keyboard for the field, then also toggles it with SHOW_FORCED.
            imm.showSoftInput(et_content, InputMethodManager.SHOW_FORCED);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        Selection.setSelection(et_content.getText(), et_content.getText().length());// 将光标移至文字末尾

        img_close.setOnClickListener(new OnBaseClickListener() {

            @Override
            public void onBaseClick(View v) {
                // If the activity has been collected, the keyboard step is skipped but the dialog
                // is still dismissed.
                Activity activity = mActivity.get();
                if (activity != null) {
                    View input = activity.getWindow().peekDecorView();
                    if (input != null) {
                        Object systemService = activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        if (systemService instanceof InputMethodManager) {
                            InputMethodManager inputMethodManager = (InputMethodManager) systemService;
                            // Uses the window token of the dialog's content view, not of the
                            // activity's decor view.
                            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                }
                ChangeInfoDialog.this.dismiss();
            }
        });

        bt_confirm.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                // Numeric mode accepts an empty value or one of at least 6 digits: "" passes,
                // "12345" shows the error and returns, "123456" passes.
                if (isNumber) {
                    if ((et_content.getText().toString().length() != 0) && (et_content.getText().toString().length() < 6)) {
                        tv_no_content_caption.setText(R.string.room_dialog_number);
                        return;
                    }
                } else {
                    // Text mode rejects blank or whitespace-only input before any other check.
                    if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
                        tv_no_content_caption.setVisibility(View.VISIBLE);
                        tv_no_content_caption.setText(R.string.room_dialog_no_content);
                        return;
                    }
                    // isNickValid reports a bad name by throwing; the message is shown prefixed
                    // with "* " and the dialog stays open. If the activity is gone, the check is
                    // skipped.
                    try {
                        Activity activity = mActivity.get();
                        if (activity != null) {
                            FormatRulesUtils.isNickValid(activity, et_content.getText().toString().trim());// 聊天室名称
                        }
                    } catch (Exception e) {
                        tv_no_content_caption.setVisibility(View.VISIBLE);
                        tv_no_content_caption.setText(String.format(Locale.getDefault(), "* %s", e == null ? "" : e.getMessage()));
                        return;
                    }
                }
                // Reached only after validation passes; the keyboard is hidden before the callback
                // runs.
                Activity activity = mActivity.get();
                View input = activity.getWindow().peekDecorView();
                if (input != null) {
                    Object systemService = activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (systemService instanceof InputMethodManager) {
                        InputMethodManager inputManger = (InputMethodManager) systemService;
                        inputManger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                if (mCallback != null) {
                    // The callback gets the trimmed text, e.g. " abc " becomes "abc".
                    mCallback.onAction(et_content.getText().toString().trim());
                }
                // Dismissed after the callback, so the callback runs while the dialog is still
                // showing.
                ChangeInfoDialog.this.dismiss();
            }
        });
    }

    @Override
    public void show() {
        // The isShowing guards make repeated show or dismiss calls do nothing.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    @Override
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public boolean isShowing() {
        return (mDialog != null) && mDialog.isShowing();
    }

    @Override
    public Activity provideActivity() {
        return mActivity.get();
    }

    @Override
    public int providePriority() {
        // Fixed priority reported to DialogHint; GiftPanelDialog2 returns the same value.
        return 200;
    }
}
