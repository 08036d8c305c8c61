/*
 * Shows one password-entry dialog at a time, tracked in a static weak reference so that static
 * helpers can close it, ask whether it is up for an activity, or reset its confirm state. A static
 * make factory dismisses any live instance bound to a different activity. It then builds a new
 * dialog, stores its type, starting text, listeners and room flag, and records it in that
 * reference; show() attaches it to the recorded activity's fragment manager. The view is inflated
 * once and reused, refilled from the stored text each time, and the soft keyboard opens after
 * resume. Confirm hands the typed text to the confirm listener; a dismiss with no prior confirm
 * fires the cancel listener.
 */
package com.pelnoren.chunk.controller.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseDialogFragment;
import com.pelnoren.chunk.app.base.BaseEditText;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.HintAction2;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.lang.ref.WeakReference;

/**
 * 编辑密码
 */
public class EditPasswordDialog extends BaseDialogFragment
        implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {

    private static final String TAG = "EditPasswordDialog";

    /**
     * Weak so the static slot does not keep a closed dialog or its activity alive. close(), a
     * failed show(), onCancel, and onDismiss of the current instance clear it.
     */
    private static WeakReference<EditPasswordDialog> gInstance;

    /**
     * With TYPE_EDIT the dialog uses the edit hint and dismisses itself after confirm. With any
     * other value it uses the room hint and stays open after confirm.
     */
    public static final int TYPE_EDIT = 1;
    public static final int TYPE_INPUT = 2;

    /**
     * Has no elements and no retention setting, so it only marks where TYPE_EDIT or TYPE_INPUT is
     * expected and enforces nothing.
     */
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    public @interface PasswordType {
    }

    /**
     * 创建编辑密码的Dialog
     */
    public static EditPasswordDialog make(int type, FragmentActivity activity, String originalPassword, boolean isInRoom, HintAction2<String> confirmListener) {
        // A live instance is dismissed only when it is attached to a different activity. One on
        // the same activity is left alone, though the slot is overwritten below. A reference
        // already emptied by the collector is simply dropped.
        synchronized (EditPasswordDialog.class) {
            if (gInstance != null) {
                EditPasswordDialog temp = gInstance.get();
                if (temp != null) {
                    if (temp.getActivity() != activity) {
                        temp.dismiss();
                        gInstance.clear();
                        gInstance = null;
                    }
                } else {
                    gInstance = null;
                }
            }

            EditPasswordDialog dialog = new EditPasswordDialog();
            dialog.recordActivity(activity);
            dialog.setType(type);
            dialog.setData(originalPassword);
            dialog.setListener(confirmListener, null);
            dialog.isInRoom = isInRoom;
            gInstance = new WeakReference<>(dialog);
        }
        // The returned dialog comes from the overload below with a null cancel listener. That call
        // repeats the activity check and replaces gInstance with the instance it builds.
        return make(type, activity, originalPassword,isInRoom, confirmListener, null);
    }

    /**
     * 创建编辑密码的Dialog
     */
    public static EditPasswordDialog make(int type, FragmentActivity activity, String originalPassword, boolean isInRoom,HintAction2<String> confirmListener, HintAction cancelListener) {
        synchronized (EditPasswordDialog.class) {
            if (gInstance != null) {
                EditPasswordDialog temp = gInstance.get();
                if (temp != null) {
                    if (temp.getActivity() != activity) {
                        temp.dismiss();
                        gInstance.clear();
                        gInstance = null;
                    }
                } else {
                    gInstance = null;
                }
            }

            EditPasswordDialog dialog = new EditPasswordDialog();
            dialog.recordActivity(activity);
            dialog.setType(type);
            dialog.setData(originalPassword);
            dialog.setListener(confirmListener, cancelListener);
            dialog.isInRoom = isInRoom;
            // Recorded before showing so that close() and resetState() can reach the dialog
            // whatever its state.
            gInstance = new WeakReference<>(dialog);
            return dialog;
        }
    }

    /**
     * Passes false for isInRoom, so the plain layout is inflated.
     */
    public static EditPasswordDialog make(int type, FragmentActivity activity, String originalPassword, HintAction2<String> confirmListener) {
        return make(type, activity, originalPassword,false, confirmListener);
    }

    /**
     * Dismissing goes through the overridden dismiss(), so the keyboard is hidden and failures are
     * swallowed.
     */
    public static void close() {
        synchronized (EditPasswordDialog.class) {
            if (gInstance != null) {
                EditPasswordDialog dialog = gInstance.get();
                if (dialog != null) {
                    dialog.dismiss();
                    gInstance.clear();
                }
                gInstance = null;
            }
        }
    }

    /**
     * getActivity() is null before the fragment is added and after it is detached, so this returns
     * true only while the tracked dialog is attached to the given activity.
     */
    public static boolean isShowing(Activity activity) {
        synchronized (EditPasswordDialog.class) {
            boolean result = false;
            if (gInstance != null) {
                EditPasswordDialog temp = gInstance.get();
                if (temp != null && temp.getActivity() == activity) {
                    result = true;
                }
            }
            return result;
        }
    }

    /**
     * 重置弹窗状态
     */
    public static void resetState() {
        // Clearing hasInputPassword makes the next dismiss fire the cancel listener again, as if
        // nothing had been confirmed.
        synchronized (EditPasswordDialog.class) {
            if (gInstance != null) {
                EditPasswordDialog temp = gInstance.get();
                if (temp != null) {
                    temp.hasInputPassword = false;
                }
            }
        }
    }

    private ImageView editPassword_iv_close;
    private BaseEditText editPassword_bet_content;
    private BaseTextView editPassword_btv_confirm;

    private int mType;
    private String mInitPassword;
    private boolean isInRoom = false;
    /**
     * Set on confirm, and checked in onDismiss to suppress the cancel listener.
     */
    private boolean hasInputPassword = false;
    private HintAction2<String> mConfirmListener;
    private HintAction mCancelListener;
    /**
     * The activity that show() adds the fragment to, held weakly.
     */
    private WeakReference<FragmentActivity> mActivity;
    /**
     * The root view is kept across onCreateView calls, so field state lives with it.
     */
    private View mRoot;
    /**
     * Obtained only in openSoftKeyboard, so hideSoftKeyboard does nothing before the keyboard was
     * first opened.
     */
    private InputMethodManager mInputMethodManager;

    public EditPasswordDialog() {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialogFragmentWithClipBoardSupportInput);
        // Being cancelable lets back press and outside touches cancel, which runs onCancel and
        // then onDismiss.
        setCancelable(true);
    }

    private void recordActivity(FragmentActivity activity) {
        mActivity = new WeakReference<>(activity);
    }

    @Override
    public void show() {
        try {
            FragmentActivity activity = (mActivity == null)? null : mActivity.get();
            // After the fragment is added, getActivity() equals the recorded activity, so a second
            // show() on the same dialog adds nothing.
            if (getActivity() != activity) {
                if (checkRun(activity)) {
                    super.show(activity.getSupportFragmentManager(), "EditPasswordDialog");
                }
            }
        } catch (IllegalStateException e) {
            // The fragment manager refused the transaction, for example after state was saved, so
            // the slot is emptied and the next make starts fresh.
            gInstance = null;
        }
    }

    @Override
    public boolean isShowing() {
        FragmentActivity activity = (mActivity == null)? null : mActivity.get();
        return getActivity() == activity;
    }

    @Override
    public Activity provideActivity() {
        return (mActivity == null)? null : mActivity.get();
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden while the field still has a window token. The state-loss variant
        // and the swallowed exception let close() and click handlers call this at any point in the
        // lifecycle.
        try {
            hideSoftKeyboard();
            super.dismissAllowingStateLoss();
        } catch (Exception ignore) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view that still has a parent cannot be added to another, so the cached root is
        // detached first. initData runs on both paths so the field shows the current
        // mInitPassword.
        if (mRoot == null) {
            mRoot = bindView(inflater, container, savedInstanceState);
        } else {
            ViewParent parent = mRoot.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mRoot);
            }
        }
        initData(inflater.getContext());
        return mRoot;
    }

    @Override
    public void onStart() {
        super.onStart();
        // STYLE_NO_FRAME leaves the window wrapping a content whose parts all take its width: it is
        // sized to the screen's width less 40dp on each side, as the other dialogs of the base are
        setWindowWidthMatchParentAfterDialogCreated(getDialog(), DipPxConversion.dip2px(40F), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted so it runs after the current layout pass, when the field can take focus.
        mRoot.post(new Runnable() {
            @Override
            public void run() {
                openSoftKeyboard();
            }
        });
    }

    private void openSoftKeyboard() {
        FragmentActivity activity = getActivity();
        if(editPassword_bet_content != null && checkRun(activity)){
            //自动打开软键盘
            editPassword_bet_content.setFocusable(true);
            editPassword_bet_content.setFocusableInTouchMode(true);
            editPassword_bet_content.requestFocus();
            editPassword_bet_content.requestFocusFromTouch();
            Object service = editPassword_bet_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(service != null){
                mInputMethodManager = (InputMethodManager)service;
                mInputMethodManager.showSoftInput(editPassword_bet_content, 0);
                Editable editable = editPassword_bet_content.getText();
                if(!TextUtils.isEmpty(editable)){
                    // Puts the cursor after the last character, so typing appends to the prefilled
                    // text.
                    Selection.setSelection(editable, editable.length());
                }
            }
        }
    }

    private void hideSoftKeyboard() {
        if(mInputMethodManager != null && editPassword_bet_content != null){
            mInputMethodManager.hideSoftInputFromWindow(editPassword_bet_content.getWindowToken(), 0);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling also dismisses the dialog, so onDismiss still runs and fires the cancel
        // listener if nothing was confirmed.
        gInstance = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        synchronized (EditPasswordDialog.class) {
            // The slot is cleared only if it still points to this dialog, so a newer dialog built
            // for another activity keeps its entry.
            if (gInstance != null && this == gInstance.get()) {
                gInstance.clear();
                gInstance = null;
            }
        }
        super.onDismiss(dialog);
        // Covers the close button, root taps, back press and close(), but not a dismiss after
        // confirm unless resetState() ran in between.
        if(!hasInputPassword && mCancelListener != null){
            mCancelListener.onAction();
        }
    }

    private void initData(Context context) {
        // Null or empty input clears the field, so a reused view never keeps earlier text. Because
        // the text watcher is already attached, this setText also updates whether confirm is
        // enabled.
        if (!TextUtils.isEmpty(mInitPassword)) {
            editPassword_bet_content.setText(mInitPassword);
            Editable editable = editPassword_bet_content.getText();
            if (editable != null) {
                editPassword_bet_content.setSelection(editable.length());
            }
        } else {
            editPassword_bet_content.setText("");
        }
    }

    private View bindView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both layouts must define the same three view IDs, because the lookups below do not
        // depend on which layout was used.
        View root = inflater.inflate(isInRoom ? R.layout.dialog_edit_password_ff583c : R.layout.dialog_edit_password,container,false);

        editPassword_iv_close = (ImageView) root.findViewById(R.id.editPassword_iv_close);
        editPassword_bet_content = (BaseEditText) root.findViewById(R.id.editPassword_bet_content);
        editPassword_bet_content.setHint(mType == TYPE_EDIT ? R.string.edit_passowrd_hint : R.string.room_input_password_tip);
        editPassword_btv_confirm = (BaseTextView) root.findViewById(R.id.editPassword_btv_confirm);

        editPassword_bet_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, "ab" enables confirm, and deleting back to "" disables it, so an
                // empty password cannot be confirmed once the field has changed.
                editPassword_btv_confirm.setEnabled(s != null && s.length() > 0);
            }
        });

        // Taps on the root and on the close icon both fall through to dismiss() in the listener
        // below.
        root.setOnClickListener(mClickListener);
        editPassword_iv_close.setOnClickListener(mClickListener);
        editPassword_btv_confirm.setOnClickListener(mClickListener);

        return root;
    }

    private final OnBaseClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            int id = view.getId();
            if (id == R.id.editPassword_btv_confirm) {
                Editable content = editPassword_bet_content.getText();
                if (content != null) {
                    // Set before the listener runs, so a dismiss triggered inside the listener
                    // does not also fire the cancel listener.
                    hasInputPassword = true;
                    if (mConfirmListener != null) {
                        mConfirmListener.onAction(content.toString());
                        //提交内容之后收起软键盘
                        hideSoftKeyboard();
                    }
                    // With TYPE_INPUT the dialog stays open after confirm, leaving its caller to
                    // close it or call resetState().
                    if (mType == TYPE_EDIT) {
                        dismiss();
                    }
                }
            } else {
                // Any id other than confirm closes the dialog.
                dismiss();
            }
        }
    };

    private EditPasswordDialog setType(@PasswordType int type) {
        mType = type;
        return this;
    }

    private EditPasswordDialog setData(String originalPassword) {
        mInitPassword = originalPassword;
        return this;
    }

    private EditPasswordDialog setListener(HintAction2<String> confirmListener, HintAction cancelListener) {
        mConfirmListener = confirmListener;
        mCancelListener = cancelListener;
        return this;
    }

    /**
     * Updates a live dialog. The hint changes only once the view is bound, and the field is
     * refilled only when checkRun accepts the attached activity.
     */
    private EditPasswordDialog refreshData(String originalPassword, @PasswordType final int type) {
        mInitPassword = originalPassword;
        mType = type;
        if (editPassword_bet_content != null) {
            editPassword_bet_content.setHint(mType == TYPE_EDIT ? R.string.edit_passowrd_hint : R.string.room_input_password_tip);
        }
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            initData(activity);
        }
        return this;
    }

    @Override
    public int providePriority() {
        return 200;
    }
}
