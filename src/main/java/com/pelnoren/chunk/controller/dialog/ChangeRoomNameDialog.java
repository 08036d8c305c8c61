/*
 * Wraps a Dialog for editing a room title or, when isNumber is true, a numeric password, and
 * returns the trimmed text through HintAction2 on confirm. Everything is built in the constructor.
 * The field is prefilled and a "count/amount" counter is shown. Password mode gets digit-only
 * input with a hard length cap, while name mode gets room-name change tracking. The field is then
 * focused and the keyboard raised. One click listener serves close, both areas and confirm. show,
 * dismiss, isShowing, provideActivity and providePriority let DialogHint handle it through its
 * BizarreTypeDialog and AutoPriorityProvider interfaces.
 */
package com.pelnoren.chunk.controller.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.HintAction2;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.FormatRulesUtils;
import com.pelnoren.chunk.app.utils.TextChangeListener;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * 房间标题和密码修改对话框，密码的话输入框类型调整为数字
 */
public class ChangeRoomNameDialog implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {

    private       Dialog                     mDialog;
    /**
     * Held weakly, so get() can return null once the activity is gone. On the close path the
     * dialog is then simply dismissed.
     */
    private final WeakReference<Activity>    mActivity;
    /**
     * Called once per successful confirm with the trimmed text. May be null, in which case confirm
     * only closes.
     */
    private final HintAction2<String> mCallback;

    /**
     *
     * @param activity   上下文
     * @param content    文字内容
     * @param isNumber    是否是数字，现在基本用于修改房间密码
     * @param amount    最大字符数量
     * @param mCallback  确认后的回调
     */
    public ChangeRoomNameDialog(Activity activity, String content, boolean isNumber, int amount, HintAction2<String> mCallback) {
        this.mActivity = new WeakReference<>(activity);
        this.mCallback = mCallback;
        buildViews(activity, content, isNumber, amount);

    }

    /**
     * 构建视图
     */
    private void buildViews(Activity activity, String content, boolean isNumber, int amount) {
        mDialog = new Dialog(activity, R.style.CustomDialogFragmentWithClipBoardSupportInput);
        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_change_room_info, null);
        mDialog.setContentView(view);
        // Touching outside the dialog window also cancels it, in addition to the close button and
        // root-area clicks.
        mDialog.setCanceledOnTouchOutside(true);

        EditText   et_content          = view.findViewById(R.id.et_content);
        TextView   tvWordsNum          = view.findViewById(R.id.tv_words_num);
        TextView   tv_no_content_caption = view.findViewById(R.id.tv_no_content_caption);
        TextView   btnConfirm      = view.findViewById(R.id.bt_confirm);
        ImageView imgClose       = view.findViewById(R.id.img_close);

        et_content.setText(content);

        if (isNumber) {
            if (!TextUtils.isEmpty(content)) {
                // The password counter uses the plain length. For example, "1234" with amount 8
                // shows "4/8".
                int wordsNum = content.length();
                tvWordsNum.setText(String.format(Locale.ENGLISH, "%d/%d", wordsNum, amount));
            } else {
                tvWordsNum.setText(String.format(Locale.ENGLISH, "%d/%d", 0, amount));
            }
            // Only password mode gets a hard length cap. Name length is left to the listener set
            // below.
            et_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(amount)});
            et_content.setInputType(InputType.TYPE_CLASS_NUMBER);

            // The caption is visible from the start in password mode with the no-password hint.
            // The confirm check later reuses it for its error text.
            tv_no_content_caption.setVisibility(View.VISIBLE);
            tv_no_content_caption.setText(R.string.room_dialog_no_password);
            TextChangeListener.setChangeListener(et_content, tvWordsNum, amount);
        } else {
            if (!TextUtils.isEmpty(content)) {
                // Name length is measured with FormatRulesUtils.getWordSize rather than length(),
                // so the counter matches what the name listener counts.
                int wordsNum = FormatRulesUtils.getWordSize(et_content.getText().toString());
                tvWordsNum.setText(String.format(Locale.ENGLISH, "%d/%d", wordsNum, amount));
            } else {
                tvWordsNum.setText(String.format(Locale.ENGLISH, "%d/%d", 0, amount));
            }
            TextChangeListener.setRoomNameChangeListener(activity.getApplicationContext(), et_content, tvWordsNum, amount);
        }

        et_content.setFocusable(true);
        et_content.setFocusableInTouchMode(true);
        // The field takes focus before the keyboard is requested, so input goes to it.
        et_content.requestFocus();

        Object service = activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (service != null) {
            InputMethodManager imm = (InputMethodManager) service;
            imm.showSoftInput(et_content, InputMethodManager.SHOW_FORCED);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        // Places the cursor at the end of the prefilled text.
        Selection.setSelection(et_content.getText(), et_content.getText().length());
        OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                if (v == null){
                    return;
                }
                int id = v.getId();
                // A root-area click counts as close. The middle area shares the listener but
                // matches no branch, so taps inside the content are consumed there and do not
                // reach the root.
                if (id == R.id.img_close || id == R.id.changeRoomNameDialog_rootArea) {
                    Activity activity = mActivity.get();
                    if (activity != null) {
                        final Window window = activity.getWindow();
                        // The keyboard is hidden only while the activity still has a decor view.
                        if (window.peekDecorView() != null) {
                            Object service = activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (service != null) {
                                InputMethodManager imm = (InputMethodManager) service;
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        }
                    }
                    dismiss();
                } else if (id == R.id.bt_confirm) {
                    String text = et_content.getText().toString();
                    // A password may be empty, meaning no password, or at least 6 digits. "123" is
                    // rejected with room_dialog_number and the dialog stays open, while "" and
                    // "123456" pass.
                    if (isNumber) {
                        // 密码可以为空，非空时至少6位
                        if (text.length() != 0 && text.length() < 6) {
                            tv_no_content_caption.setText(R.string.room_dialog_number);
                            return;
                        }
                    } else {
                        // A name made only of spaces counts as empty and is rejected.
                        if (TextUtils.isEmpty(text.trim())) {
                            tv_no_content_caption.setVisibility(View.VISIBLE);
                            tv_no_content_caption.setText(R.string.room_dialog_no_content);
                            return;
                        } else {

                            // isRoomNameValid reports a bad name by throwing. Its return value is
                            // not used, and the exception message is shown after "* " while the
                            // dialog stays open.
                            try {
                                Activity activity = mActivity.get();
                                if (activity != null) {
                                    FormatRulesUtils.isRoomNameValid(activity, text.trim());
                                }
                            } catch (Exception e) {
                                tv_no_content_caption.setVisibility(View.VISIBLE);
                                tv_no_content_caption.setText(String.format(Locale.getDefault(),"* %s",e.getMessage()));
                                return;
                            }

                        }
                    }
                    // The keyboard is hidden before the callback runs and the dialog closes.
                    Activity activity = mActivity.get();
                    final Window window = activity.getWindow();
                    if (window.peekDecorView() != null) {
                        Object service = activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (service != null) {
                            InputMethodManager imm = (InputMethodManager) service;
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                    if (mCallback != null) {
                        // The callback receives the trimmed text. A digit-only password is
                        // unchanged by trimming.
                        mCallback.onAction(text.trim());
                    }
                    dismiss();
                }
            }
        };
        imgClose.setOnClickListener(onBaseClickListener);
        btnConfirm.setOnClickListener(onBaseClickListener);
        final View rl_root = view.findViewById(R.id.changeRoomNameDialog_rootArea);
        final View ll_middle = view.findViewById(R.id.changeRoomNameDialog_middleArea);
        rl_root.setOnClickListener(onBaseClickListener);
        // Making the middle area clickable is what stops inner taps from reaching the root area
        // and closing the dialog.
        ll_middle.setOnClickListener(onBaseClickListener);

    }

    @Override
    public void show() {
        // The guard makes repeated show calls harmless.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    @Override
    public void dismiss() {
        // The guard makes repeated dismiss calls harmless.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    @Override
    public Activity provideActivity() {
        return mActivity.get();
    }

    @Override
    public int providePriority() {
        // Fixed priority that this dialog reports through AutoPriorityProvider.
        return 200;
    }
}
