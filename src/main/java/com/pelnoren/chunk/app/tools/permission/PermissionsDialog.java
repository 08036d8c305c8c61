package com.pelnoren.chunk.app.tools.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseDialogFragment;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

/**
 * 权限弹窗
 */
public class PermissionsDialog extends BaseDialogFragment implements DialogHint.BizarreTypeDialog,
        DialogHint.AutoPriorityProvider, DialogHint.Able2ListenCancelDialog {

    /**
     * Null views are dropped before dispatch, so onClick can call getId without a check.
     */
    private final OnBaseClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            if (view != null) {
                PermissionsDialog.this.onClick(view);
            }
        }
    };
    private PermissionsType mPermissionsType;
    private IonDialogClickListener mIonDialogClickListener;
    private DialogInterface.OnCancelListener mCancelListener;
    /**
     * Held weakly so that a queued dialog does not keep a finished activity alive. show and
     * provideActivity yield nothing once it is collected.
     */
    private WeakReference<FragmentActivity> mActivity;

    public PermissionsDialog() {
        super();
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialogFragmentWithClipBoard);
    }

    /**
     * Must be called before show. show dereferences mActivity, and mPermissionsType is only used
     * in onCreateView. The type is not saved in arguments, so it is lost if the fragment is
     * recreated.
     */
    public void setPermissionsType(FragmentActivity activity, PermissionsType permissionsType) {
        mPermissionsType = permissionsType;
        mActivity = new WeakReference<>(activity);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.permissions_dialog_layout, null);
        final View closeView = view.findViewById(R.id.closeView);
        closeView.setOnClickListener(mClickListener);
        final View submitView = view.findViewById(R.id.submitView);
        submitView.setOnClickListener(mClickListener);

        ImageView iconView = (ImageView) view.findViewById(R.id.iconView);
        BaseTextView titleView = (BaseTextView) view.findViewById(R.id.titleView);
        BaseTextView textView = (BaseTextView) view.findViewById(R.id.textView);
        // A null type leaves the layout's default icon and texts.
        if (mPermissionsType != null) {
            iconView.setImageResource(mPermissionsType.getIconDrawableRes());
            titleView.setText(mPermissionsType.getTitleStringRes());
            textView.setText(mPermissionsType.getTextStringRes());
        }
        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mCancelListener != null) {
            mCancelListener.onCancel(dialog);
        }
    }

    /**
     * The listener is kept here instead of on the Dialog, so onCancel and the close button can
     * both reach it.
     */
    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        mCancelListener = onCancelListener;
    }

    public void setIonDialogClickListener(IonDialogClickListener ionDialogClickListener) {
        mIonDialogClickListener = ionDialogClickListener;
    }

    /**
     * Close dismisses, then reports a cancel with the current dialog, then onDismiss. Submit opens
     * app settings, then reports onJump.
     */
    private void onClick(View view) {
        int id = view.getId();
        if (id == R.id.closeView) {
            dismiss();
            if (mCancelListener != null) mCancelListener.onCancel(getDialog());
            if (mIonDialogClickListener != null) mIonDialogClickListener.onDismiss();
        } else if (id == R.id.submitView) {
            jump();
            if (mIonDialogClickListener != null) mIonDialogClickListener.onJump();
        }
    }

    /**
     * Any failure to open the settings screen is only logged. The finally block still closes the
     * dialog.
     */
    private void jump() {
        try {
            CommonUtils.jumpAppDetailSettingIntent(getActivity());
        } catch (Exception e) {
            LogUtil.d("tag", "万全之策,如果为空，或者无法跳转。出现 error 全部捕获");
        } finally {
            dismiss();
        }
    }

    /**
     * If mActivity has not been set by setPermissionsType, this throws a NullPointerException.
     */
    @Override
    public void show() {
        if (mActivity.get() != null) {
            FragmentActivity activity = mActivity.get();
            if (activity != null) {
                super.show(activity.getSupportFragmentManager(), "");
            }
        }
    }

    /**
     * Uses the state-loss variant and ignores errors, so it can run after onSaveInstanceState or
     * on a dialog that was never shown.
     */
    @Override
    public void dismiss() {
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    /**
     * True while the fragment is attached to an activity, not only while the window is visible.
     */
    @Override
    public boolean isShowing() {
        return getActivity() != null;
    }

    @Nullable
    @Override
    public Activity provideActivity() {
        return mActivity.get();
    }

    @Override
    public int providePriority() {
        // The same priority as PermissionsDialogV2.
        return 200;
    }

    public interface IonDialogClickListener {
        void onDismiss();

        void onJump();
    }
}
