/*
 * Shows a single-button message dialog as a DialogFragment. The static show() builds the fragment,
 * wraps it with DialogHint.make, and keeps that hint both in the fragment and in the shared static
 * field. The fragment's own show() adds it to the activity's support FragmentManager under a fixed
 * tag, and the confirm button closes it through its hint. onDestroy clears the static field only
 * while it still holds this fragment's hint, so tearing down an older dialog cannot drop a newer
 * dialog's hint.
 */
package com.pelnoren.chunk.controller.dialog.user.fashions;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseDialogFragment;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

public class SaveDressDialog extends BaseDialogFragment implements DialogHint.BizarreTypeDialog {


    /**
     * Static, so it holds the last shown hint until its dialog is destroyed; a call that fails
     * the checks returns that hint, or null if none is held.
     */
    private static DialogHint instance;

    private DialogHint mHint;

    private WeakReference<FragmentActivity> mActRef;

    private View mRoot;

    private BaseTextView mMessageView;
    private String mMessage;

    /**
     * 显示饰品穿戴提示框
     */
    public static DialogHint show(FragmentActivity activity, String message) {
        if (null != activity && !activity.isFinishing() && !TextUtils.isEmpty(message)) {
            SaveDressDialog dialog = new SaveDressDialog()
                    .setDependencies(activity)
                    .setMessage(message);
            instance = DialogHint.make(dialog);
            // Gives the fragment its own hint, so the confirm click can close the dialog through
            // it.
            dialog.mHint = instance;
            instance.show();
        }
        return instance;
    }

    public SaveDressDialog() {
        setStyle(STYLE_NO_FRAME, R.style.CustomDialogFragment);
    }

    public SaveDressDialog setDependencies(FragmentActivity mActRef) {
        this.mActRef = new WeakReference<>(mActRef);
        return this;
    }

    public SaveDressDialog setMessage(String message) {
        this.mMessage = message;
        return this;
    }

    @Override
    public void show() {
        try {
            FragmentActivity activity = provideActivity();
            if (null != activity && !activity.isFinishing()) {
                // Showing can throw IllegalStateException, for example after the activity has
                // saved its state; that exception is swallowed and the dialog simply does not
                // appear.
                this.show(activity.getSupportFragmentManager(), "save_dress");
            }
        } catch (IllegalStateException ignored) {

        }
    }

    @Override
    public void dismiss() {
        try {
            // Allowing state loss lets the close go through even after the activity has saved its
            // state; any exception here is ignored.
            super.dismissAllowingStateLoss();
        } catch (Exception ignored) {

        }
    }

    @Override
    public boolean isShowing() {
        FragmentActivity activity = getActivity();
        // Returns true whenever the fragment is attached to a non-finishing activity; it does not
        // consult the dialog window itself.
        return null != activity && !activity.isFinishing();
    }

    @Override
    public FragmentActivity provideActivity() {
        return null == mActRef ? null : mActRef.get();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mHint && instance == mHint) {
            instance = null;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog() can be null when the fragment is not shown as a dialog, so the window is
        // styled only when a dialog exists.
        Window window = null != getDialog() ? getDialog().getWindow() : null;
        if (null != window) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The window is fixed at 275×185 dp, converted to pixels, over a transparent
            // background so the layout's own shape shows.
            window.setLayout(DipPxConversion.dip2px(275.0F), DipPxConversion.dip2px(185.0F));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is inflated and bound only once. A reused root is first detached from its old
        // parent, because a view can have only one parent.
        if (null == mRoot) {
            mRoot = inflater.inflate(R.layout.dialog_save_dress, container, false);
            bindViews(mRoot);
        } else {
            ViewParent parent = mRoot.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mRoot);
            }
        }
        // This runs on every view creation, so the text follows the current mMessage even when the
        // root is reused.
        mMessageView.setText(mMessage);
        return mRoot;
    }

    private void bindViews(View rootView) {
        rootView.findViewById(R.id.confirm).setOnClickListener(onBaseClickListener);
        mMessageView = rootView.findViewById(com.net.ping.R.id.message);
    }


    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            // Prefers dismissing through this dialog's hint so DialogHint sees the close; falls back
            // to the fragment itself when no hint exists.
            if (null != mHint) {
                mHint.dismiss();
            } else {
                SaveDressDialog.this.dismiss();
            }

        }
    };

}
