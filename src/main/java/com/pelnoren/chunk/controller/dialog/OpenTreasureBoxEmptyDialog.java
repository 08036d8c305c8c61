/*
 * Shows a centered, cancelable popup for a treasure box that turned out empty, with the box image
 * and text offset chosen by the box type. The static factory builds the whole Dialog at once in
 * the constructor. After that, show, dismiss and isShowing only wrap that one Dialog. The activity
 * is held weakly, and show does nothing once it is gone or finishing. Every dismissal reaches the
 * optional dismiss listener with this wrapper as its argument: the close image, a tap on the root
 * layout, back, or an outside touch.
 */
package com.pelnoren.chunk.controller.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.animation.box.TreasureBoxAnimEnum;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.StrokeTextView;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

/**
 * 打开宝箱结果空弹窗
 */

public class OpenTreasureBoxEmptyDialog implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {

    /**
     * Weak, so the wrapper does not keep the activity alive; show and provideActivity may
     * therefore read null.
     */
    private final WeakReference<Activity> mActivity;
    private Dialog mDialog;
    /**
     * Null until setDismissListener is called; it is read only when a dismissal happens, so it may
     * be set after the dialog is built.
     */
    private OpenTreasureBoxDialog.DismissListener mDismissListener;
    private StrokeTextView empty_text;

    private OpenTreasureBoxEmptyDialog(Activity activity, TreasureBoxAnimEnum treasureBoxType) {
        this.mActivity = new WeakReference<>(activity);
        buildDialog(activity, treasureBoxType);
    }

    public static OpenTreasureBoxEmptyDialog make(Activity activity, TreasureBoxAnimEnum treasureBoxType) {
        return new OpenTreasureBoxEmptyDialog(activity, treasureBoxType);
    }

    private void buildDialog(Activity activity, TreasureBoxAnimEnum treasureBoxType) {
        this.mDialog = new Dialog(activity, R.style.CustomDialogFragmentWithClipBoard);
        this.mDialog.setContentView(R.layout.dialog_open_treasure_box_empty);
        // The dismiss callback reads the listener field at dismiss time rather than capturing it
        // now.
        this.mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDismissListener != null) {
                    mDismissListener.onDismiss(OpenTreasureBoxEmptyDialog.this);
                }
            }
        });
        // Must run after setContentView, because changeToCancelable looks up root_layout inside
        // the content.
        changeToCancelable();
        ImageView img_empty_treasureBox = mDialog.findViewById(R.id.img_empty_treasureBox);
        empty_text = mDialog.findViewById(R.id.empty_text);
        mDialog.findViewById(R.id.img_close).setOnClickListener(v -> dismiss());
        // treasureBoxType must not be null, since switching on a null enum throws. Gold, and any
        // constant without a case, gets no translation, so the text stays where the layout puts
        // it.
        switch (treasureBoxType) {
            case Bronze:
                img_empty_treasureBox.setImageResource(R.drawable.room_empty_copper_box);
                // A positive Y translation moves the text down, by the pixel value dip2px returns
                // for 50.
                empty_text.setTranslationY(DipPxConversion.dip2px(50));
                break;
            case Silver:
                img_empty_treasureBox.setImageResource(R.drawable.room_empty_silver_box);
                empty_text.setTranslationY(DipPxConversion.dip2px(40));
                break;
            case Gold:
                img_empty_treasureBox.setImageResource(R.drawable.room_empty_gold_box);
                break;
        }
        Window window = mDialog.getWindow();
        if (null != window) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }
    }

    @Override
    public int providePriority() {
        return 200;
    }

    @Override
    public void show() {
        Activity activity = mActivity.get();
        // Showing a dialog for a dead or finishing activity is skipped entirely.
        if (null == activity || activity.isFinishing()) return;
        // The isShowing check keeps a repeated show from doing anything while the dialog is
        // already visible.
        if (null != mDialog && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    @Override
    public void dismiss() {
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public boolean isShowing() {
        return null != mDialog && mDialog.isShowing();
    }

    @Nullable
    @Override
    public Activity provideActivity() {
        return mActivity.get();
    }

    public void setDismissListener(OpenTreasureBoxDialog.DismissListener dismissListener) {
        this.mDismissListener = dismissListener;
    }

    /**
     * Back and outside touches cancel the dialog. A tap anywhere on the root layout also dismisses
     * it, through the same dismiss path as the close image.
     */
    private void changeToCancelable() {
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.findViewById(R.id.root_layout).setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                OpenTreasureBoxEmptyDialog.this.dismiss();
            }
        });
    }
}
