/*
 * Wraps a Dialog that plays a treasure box animation, created with make and offered to DialogHint
 * as a BizarreTypeDialog with a fixed priority. buildDialog inflates the layout, sets up the
 * TreasureBoxAnimationView from the entity and hooks its listeners. show displays the dialog and
 * starts the animation only while the activity is alive. At first, back closes the dialog but
 * outside taps do not; once the animation is cancelled, changeToCancelable lets outside taps and
 * root_layout taps dismiss it. Every dismissal of the inner Dialog is reported to the
 * DismissListener.
 */
package com.pelnoren.chunk.controller.dialog;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimatorListenerAdapter;
import com.pelnoren.chunk.app.tools.hint.animation.box.TreasureBoxAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.box.TreasureBoxAnimationView;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

public class OpenTreasureBoxDialog implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {

    private final WeakReference<Activity> mActivity;
    private Dialog mDialog;
    /**
     * -1 means not measured yet. getStatusBarHeight fills and caches it.
     */
    private int mStatusBarHeight = -1;

    /**
     * Private, so instances come from make. The view is built immediately.
     */
    private OpenTreasureBoxDialog(Activity activity, TreasureBoxAnimationEntity boxEntity, int statusBarHeight, int colorLittleBoxLibRootLayoutType, int colorLittleBoxAnimationType, int colorParamsFlag) {
        mActivity = new WeakReference<>(activity);
        buildDialog(activity, boxEntity, statusBarHeight, colorLittleBoxLibRootLayoutType, colorLittleBoxAnimationType, colorParamsFlag);
    }

    public static OpenTreasureBoxDialog make(Activity activity, TreasureBoxAnimationEntity boxEntity, int statusBarHeight, int colorLittleBoxLibRootLayoutType, int colorLittleBoxAnimationType, int colorParamsFlag) {
        return new OpenTreasureBoxDialog(activity, boxEntity, statusBarHeight, colorLittleBoxLibRootLayoutType, colorLittleBoxAnimationType, colorParamsFlag);
    }

    /**
     * Read when the dialog is dismissed, so it can be set any time before that.
     */
    private DismissListener mDismissListener;

    private int getStatusBarHeight(Activity activity) {
        if (mStatusBarHeight == -1) {
            mStatusBarHeight = StatusBarUtil.getStatusBarHeight(activity);
        }
        return mStatusBarHeight;
    }

    private TreasureBoxAnimationView openTreasureBoxDialog_tbav_treasureBox;

    private void buildDialog(Activity activity, TreasureBoxAnimationEntity boxEntity, int statusBarHeight, int colorLittleBoxLibRootLayoutType, int colorLittleBoxAnimationType, int colorParamsFlag) {
        mDialog = new Dialog(activity, R.style.CustomDialogFragmentWithClipBoard);
        mDialog.setContentView(R.layout.dialog_open_treasure_box);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Copied to a local so the null check and the call use the same reference.
                DismissListener dismissListener = mDismissListener;
                if (dismissListener != null) {
                    dismissListener.onDismiss(OpenTreasureBoxDialog.this);
                }
            }
        });
        openTreasureBoxDialog_tbav_treasureBox = mDialog.findViewById(R.id.openTreasureBoxDialog_tbav_treasureBox);
        // Needs boxEntity and its box style to be non-null.
        openTreasureBoxDialog_tbav_treasureBox.setBoxType(boxEntity.getBoxStyle().type);
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        ViewGroup.LayoutParams layoutParams = openTreasureBoxDialog_tbav_treasureBox.getLayoutParams();

        getStatusBarHeight(activity);
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            int bottomMargin = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }
        // The animation is prepared at build time, while playAnimation waits for show.
        openTreasureBoxDialog_tbav_treasureBox.prepareAnimation(boxEntity);
        openTreasureBoxDialog_tbav_treasureBox.addAnimatorListener(new LottieAnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // Removes itself so the switch to cancelable happens only once.
                openTreasureBoxDialog_tbav_treasureBox.removeAnimatorListener(this);
                changeToCancelable();
            }
        });

        openTreasureBoxDialog_tbav_treasureBox.setOnCloseAreaClickListener(() -> {
            // The close-area listener is removed before dismissing, so repeated taps do not fire
            // it again.
            openTreasureBoxDialog_tbav_treasureBox.removeCloseAreaClickListener();
            dismiss();
        });
        Window window = mDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.CENTER;
            window.setAttributes(attributes);
        }
    }

    @Override
    public void show() {
        Activity activity = mActivity.get();
        if (activity != null && !activity.isFinishing()) {
            if (mDialog != null && !mDialog.isShowing()) {
                mDialog.show();
                openTreasureBoxDialog_tbav_treasureBox.playAnimation();
            }
        }
    }

    @Override
    public void dismiss() {
        // Only a showing dialog is dismissed. That dismissal triggers the OnDismissListener set in
        // buildDialog.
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

    public void setDismissListener(DismissListener listener) {
        this.mDismissListener = listener;
    }

    @Override
    public int providePriority() {
        return 200;
    }

    public interface DismissListener {
        /**
         * Receives this wrapper, not the inner Dialog.
         */
        void onDismiss(DialogHint.BizarreTypeDialog dialog);
    }

    /**
     * Called from the animation-cancel callback. Afterwards, outside taps and taps on root_layout
     * dismiss the dialog through dismiss.
     */
    private void changeToCancelable() {
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.findViewById(R.id.root_layout).setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                dismiss();
            }
        });
    }
}
