/*
 * Asks the user for a short text. It shows an input field, a live length counter and a confirm
 * button. The static show builds the dialog, wraps it with DialogHint.make, keeps the hint in a
 * static field and shows it. That field is cleared when any instance is destroyed. On confirm, the
 * typed text is passed to IInputCompleteListener; when the field is empty, the input-hint string
 * is passed instead. The dialog is not dismissed in that path.
 */
package com.pelnoren.chunk.controller.dialog.user.fashions;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseDialogFragment;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

public class DressInputDialog extends BaseDialogFragment implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {

    private View mRoot;

    private BaseTextView confirm;
    private WeakReference<FragmentActivity> mActRef;
    private IInputCompleteListener mOnConfirmClickListener;
    private boolean mDismissOnConfirm = false;

    /**
     * Hint for the most recently shown dialog, shared by all instances; set to null in onDestroy.
     */
    private static DialogHint instance;
    private String message;
    private AppCompatEditText inputEt;
    private BaseTextView numberTv;

    public DressInputDialog() {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialogFragment);
    }

    /**
     * A null or finishing activity skips creation, and whatever instance is currently stored is
     * returned.
     */
    public static DialogHint show(FragmentActivity activity, String message, IInputCompleteListener onConfirmClickListener, boolean dismissOnConfirm) {
        if (null != activity && !activity.isFinishing()) {
            instance = DialogHint.make(new DressInputDialog().setDependencies(activity)
                    .setMessage(message)
                    .setOnConfirmClickListener(onConfirmClickListener)
                    .setDismissOnConfirm(dismissOnConfirm));
            instance.show();
        }
        return instance;
    }

    private DressInputDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public DressInputDialog setDependencies(FragmentActivity activity) {
        this.mActRef = new WeakReference<FragmentActivity>(activity);
        return this;
    }

    public DressInputDialog setOnConfirmClickListener(IInputCompleteListener onConfirmClickListener) {
        this.mOnConfirmClickListener = onConfirmClickListener;
        return this;
    }

    public DressInputDialog setDismissOnConfirm(boolean dismiss) {
        this.mDismissOnConfirm = dismiss;
        return this;
    }

    /**
     * Adds the fragment through the activity's fragment manager. An IllegalStateException from
     * committing after state is saved is swallowed, so nothing is shown.
     */
    @Override
    public void show() {
        try {
            FragmentActivity activity = provideActivity();
            if (null != activity && !activity.isFinishing()) {
                show(activity.getSupportFragmentManager(), "save_dress");
            }
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Uses dismissAllowingStateLoss so that closing after state save does not throw.
     */
    @Override
    public void dismiss() {
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception ignored) {
        }
    }

    /**
     * Reports attachment to a live activity, not whether the window is visible.
     */
    @Override
    public boolean isShowing() {
        FragmentActivity src = getActivity();
        return null != src && !src.isFinishing();
    }

    @Override
    public FragmentActivity provideActivity() {
        return null != mActRef ? mActRef.get() : null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = null != getDialog() ? getDialog().getWindow() : null;
        if (null != window) {
            // ADJUST_RESIZE makes the window shrink when the soft keyboard opens, keeping the
            // input field on screen; the size is fixed at 275 by 185 dp.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(DipPxConversion.dip2px(275), DipPxConversion.dip2px(185));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == mRoot) {
            mRoot = inflater.inflate(R.layout.dialog_dress_input_dialog, container, false);
            bindViews(mRoot);
        } else {
            // A cached root may still belong to an earlier container; it is removed because a view
            // can have only one parent.
            ViewParent parent = mRoot.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mRoot);
            }
        }
        return mRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Clearing the static field drops the reference to this dialog's hint once the fragment is
     * gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    private void bindViews(View root) {
        confirm = root.findViewById(R.id.confirm);
        confirm.setOnClickListener(clickListener);
        numberTv = root.findViewById(R.id.numberTv);
        inputEt = root.findViewById(R.id.inputEt);
        inputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputed on each change from the full current text, e.g. typing "abc" passes 3
                // and 12 into the counter string.
                numberTv.setText(numberTv.getContext().getString(com.pelnoren.party.R.string.avatar_change_patch_dressing_num,s.length(), 12));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Initial counter with 0 characters, set before any typing.
        numberTv.setText(numberTv.getContext().getString(com.pelnoren.party.R.string.avatar_change_patch_dressing_num,0, 12));
    }

    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            // A view with the cancel id dismisses through the shared hint when one exists,
            // otherwise directly.
            if (id == R.id.cancel) {
                if (null != instance) {
                    instance.dismiss();
                } else {
                    dismiss();
                }
            } else if (id == R.id.confirm) {
                if (null != mOnConfirmClickListener) {
                    Editable text = inputEt.getText();
                    String s = null != text ? text.toString() : null;
                    // An empty or null field is replaced by the hint string, so the listener never
                    // receives empty text.
                    if (TextUtils.isEmpty(s)){
                        s = inputEt.getContext().getResources().getString(com.pelnoren.party.R.string.dress_outfits_input_hint);
                    }
                    mOnConfirmClickListener.onInputComplete(s);
                }
            }
        }
    };

    /**
     * Fixed priority of -1, reported through DialogHint.AutoPriorityProvider.
     */
    @Override
    public int providePriority() {
        return -1;
    }

    public interface IInputCompleteListener {
        void onInputComplete(String content);
    }
}
