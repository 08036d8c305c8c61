/*
 * Shows a message with a cancel button and a confirm button. The static show overloads build a
 * dialog through chained setters, wrap it with DialogHint.make, store that hint in the static
 * instance and call show on it. The fragment's own show() then attaches it to the activity's
 * fragment manager. The root view is inflated once and reused, and onViewCreated fills in the
 * texts each time. Both buttons go through one listener. Cancel dismisses first and then calls its
 * callback; confirm calls its callback first and dismisses only when dismiss-on-confirm is set.
 */
package com.pelnoren.chunk.controller.dialog.user.fashions;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseDialogFragment;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

public class DressConfirmDialog extends BaseDialogFragment implements DialogHint.BizarreTypeDialog {

    /**
     * Inflated root view, cached so that a later onCreateView returns the same view instead of
     * inflating again.
     */
    private View mRoot;

    private BaseTextView cancel;
    private BaseTextView confirm;
    private BaseTextView mMessageView;
    private String cancelStr;
    private String confirmStr;
    private boolean hideCancelBtn = false;
    private WeakReference<FragmentActivity> mActRef;
    private String mMessage;
    private OnBaseClickListener mOnConfirmClickListener;
    private OnBaseClickListener mOnCancelClickListener;
    /**
     * When false, a confirm click leaves the dialog open, and the confirm callback is the only
     * thing that runs.
     */
    private boolean mDismissOnConfirm = false;
    /**
     * Hint wrapping this dialog, set only by the seven-argument show. When it is present, button
     * clicks dismiss through it rather than calling dismiss() directly.
     */
    private DialogHint mHint;

    /**
     * Shared by every instance: the last dialog shown wins. The click handlers dismiss through
     * each dialog's own mHint, not through this one.
     */
    private static DialogHint instance;

    /**
     * A frameless style lets the layout draw its own frame; the window size and background are
     * applied later in onStart.
     */
    public DressConfirmDialog() {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialogFragment);
    }

    /**
     * 显示客服端选择性弹窗
     *
     * @param activity
     * @param message              提示信息
     * @param onConfirmClickListener 确认 onclick事件
     * @return
     */
    public static DialogHint show(FragmentActivity activity, String message, OnBaseClickListener onConfirmClickListener) {
        // dismissOnConfirm is false here, so the confirm callback is responsible for closing the
        // dialog.
        return show(activity, message, onConfirmClickListener, false);
    }

    /**
     * 显示客服端选择性弹窗
     * @param activity
     * @param message              提示信息
     * @param onConfirmClickListener 确认 onclick事件
     * @param dismissOnConfirm 确认按钮点击后是否要消失
     * @return
     */
    public static DialogHint show(FragmentActivity activity, String message, OnBaseClickListener onConfirmClickListener, boolean dismissOnConfirm) {
        // The activity must be non-null, because getString is called on it before the null check
        // in the full overload runs.
        return show(activity, message,
                activity.getString(com.pelnoren.party.R.string.cancel),
                activity.getString(com.pelnoren.party.R.string.confirm),
                onConfirmClickListener, dismissOnConfirm);
    }

    public static DialogHint show(FragmentActivity activity, String message, String denyStr, String sureStr, OnBaseClickListener onConfirmClickListener, boolean dismissOnConfirm) {
        // No cancel callback is passed, so cancel only dismisses.
        return show(activity, message, denyStr, sureStr, onConfirmClickListener, null, dismissOnConfirm);
    }

    /**
     * 显示客服端选择性弹窗
     *
     * @param activity
     * @param message              提示信息
     * @param onConfirmClickListener 确认 onclick事件
     * @param onCancelClickListener  取消 onclick事件
     * @param dismissOnConfirm       确认点击后 dialog是否要消失
     * @return
     */
    public static DialogHint show(FragmentActivity activity, String message, String denyStr, String sureStr,
                                  OnBaseClickListener onConfirmClickListener, OnBaseClickListener onCancelClickListener,
                                  boolean dismissOnConfirm) {
        // If the activity is null or finishing, nothing is built or shown, and the previously
        // stored instance, possibly null, is returned.
        if (null != activity && !activity.isFinishing()) {
            DressConfirmDialog confirmDialog = new DressConfirmDialog().setDependencies(activity)
                    .setMessage(message)
                    .setDenyStr(denyStr)
                    .setSureStr(sureStr)
                    .setOnConfirmClickListener(onConfirmClickListener)
                    .setDismissOnConfirm(dismissOnConfirm);
            if (null != onCancelClickListener) {
                confirmDialog.setOnCancelClickListener(onCancelClickListener);
            }
            // mHint must be set before show so that clicks made while the dialog is visible
            // dismiss through this hint.
            instance = DialogHint.make(confirmDialog);
            confirmDialog.mHint = instance;
            instance.show();
        }
        return instance;
    }

    /**
     * Single-button variant: the cancel button is hidden and confirm dismisses the fragment
     * directly. mHint stays null here, and dismissOnConfirm stays false.
     */
    public static DialogHint show(FragmentActivity activity, String message, String sureStr) {
        if (null != activity && !activity.isFinishing()) {
            DressConfirmDialog confirmDialog = new DressConfirmDialog();
            confirmDialog
                    .setDependencies(activity)
                    .setMessage(message)
                    .hideDenyBtn()
                    .setSureStr(sureStr)
                    .setOnConfirmClickListener(new OnBaseClickListener() {
                        @Override
                        public void onBaseClick(View view) {
                            confirmDialog.dismiss();
                        }
                    });
            instance = DialogHint.make(confirmDialog);
            instance.show();
        }
        return instance;
    }

    /**
     * Held weakly, so the dialog does not keep the activity alive; provideActivity returns null
     * once the activity is collected.
     */
    public DressConfirmDialog setDependencies(FragmentActivity activity) {
        this.mActRef = new WeakReference<FragmentActivity>(activity);
        return this;
    }

    public DressConfirmDialog setMessage(final String message) {
        this.mMessage = message;
        return this;
    }

    /**
     * 设置取消按钮显示的文案
     *
     * @param message
     * @return
     */
    public DressConfirmDialog setDenyStr(final String message) {
        this.cancelStr = message;
        return this;
    }

    /**
     * 设置确认按钮显示的文案
     *
     * @param message
     * @return
     */
    public DressConfirmDialog setSureStr(final String message) {
        this.confirmStr = message;
        return this;
    }

    /**
     * 不显示拒绝按钮
     *
     * @return
     */
    public DressConfirmDialog hideDenyBtn() {
        this.hideCancelBtn = true;
        return this;
    }


    public DressConfirmDialog setDismissOnConfirm(boolean dismiss) {
        this.mDismissOnConfirm = dismiss;
        return this;
    }

    public DressConfirmDialog setOnConfirmClickListener(OnBaseClickListener onConfirmClickListener) {
        this.mOnConfirmClickListener = onConfirmClickListener;
        return this;
    }

    public DressConfirmDialog setOnCancelClickListener(OnBaseClickListener onCancelClickListener) {
        this.mOnCancelClickListener = onCancelClickListener;
        return this;
    }

    /**
     * FragmentManager throws IllegalStateException when a transaction is committed after the
     * activity saved its state. That case is swallowed, so the dialog is simply not shown.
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
     * dismissAllowingStateLoss lets dismissal work even after state is saved; any other exception
     * is ignored too.
     */
    @Override
    public void dismiss() {
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception ignored) {
        }
    }

    /**
     * True while the fragment is attached to an activity that is not finishing, which is not a
     * check of the window's visibility.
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
        // getDialog() can be null, for example before the dialog is created, so the window is read
        // defensively.
        Window window = null != getDialog() ? getDialog().getWindow() : null;
        if (null != window) {
            // A transparent background lets the layout's own shape show; the window is fixed at
            // 275 by 185 dp, converted to pixels.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(DipPxConversion.dip2px(275), DipPxConversion.dip2px(185));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == mRoot) {
            mRoot = inflater.inflate(R.layout.dialog_dress_confirm, container, false);
            bindViews(mRoot);
        } else {
            // A reused view may still be attached to its previous container, and adding a view
            // that already has a parent throws, so it is detached first.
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
        // Empty or null labels fall back to the default strings, so the dialog never shows blank
        // buttons.
        if (TextUtils.isEmpty(cancelStr)) {
            cancelStr = getString(R.string.cancel);
        }
        if (TextUtils.isEmpty(confirmStr)) {
            confirmStr = getString(R.string.confirm);
        }
        // When the cancel button is hidden its label is not set.
        if (hideCancelBtn) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setText(cancelStr);
        }
        confirm.setText(confirmStr);
        mMessageView.setText(mMessage);
    }

    private void bindViews(View root) {
        cancel = root.findViewById(R.id.cancel);
        cancel.setOnClickListener(onBaseClickListener);
        confirm = root.findViewById(R.id.confirm);
        confirm.setOnClickListener(onBaseClickListener);
        mMessageView = root.findViewById(com.net.ping.R.id.message);
    }

    /**
     * Order matters: cancel dismisses before running its callback, while confirm runs its callback
     * before the optional dismiss.
     */
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.cancel) {
                if (null != mHint) {
                    mHint.dismiss();
                } else {
                    dismiss();
                }
                if (null != mOnCancelClickListener) {
                    mOnCancelClickListener.onBaseClick(v);
                }
            } else if (id == R.id.confirm) {
                if (null != mOnConfirmClickListener) {
                    mOnConfirmClickListener.onBaseClick(v);
                }
                if (mDismissOnConfirm) {
                    if (null != mHint) {
                        mHint.dismiss();
                    } else {
                        dismiss();
                    }
                }
            }
        }
    };
}
