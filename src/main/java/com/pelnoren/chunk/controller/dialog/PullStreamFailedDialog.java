/*
 * Shows an untitled dialog reporting that pulling the stream failed, with cancel and confirm
 * buttons. The class is its own click listener. The constructor inflates the layout, wires both
 * buttons to onBaseClick and creates the Dialog. onBaseClick runs the optional action for the
 * tapped button, then dismisses. show re-applies full-screen flags, animation and non-cancelable
 * settings each time it actually displays. The owner activity recorded at build time is what
 * provideActivity returns.
 */
package com.pelnoren.chunk.controller.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.party.R;

/**
 * 拉流失败弹窗
 */
public class PullStreamFailedDialog extends OnBaseClickListener implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {

    private View mView;
    private Dialog mDialog;
    /**
     * Optional; when null, confirm just closes the dialog.
     */
    private HintAction mSureAction;

    /**
     * Optional; when null, cancel just closes the dialog.
     */
    private HintAction mCancelAction;

    /**
     * 设置确定按钮点击事件
     */
    public PullStreamFailedDialog setSureAction(HintAction action) {
        mSureAction = action;
        return this;
    }

    /**
     * 设置取消按钮点击事件
     */
    public PullStreamFailedDialog setCancelAction(HintAction action) {
        mCancelAction = action;
        return this;
    }

    public PullStreamFailedDialog(Activity context) {
        init(context);
    }


    private void init(Activity context) {
        // Inflated without a parent, so the root's layout params come from setContentView rather
        // than a container.
        mView = context.getLayoutInflater().inflate(R.layout.dialog_room_pull_stream_failed, null);
        mView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        mView.findViewById(R.id.btn_confirmation).setOnClickListener(this);
        mDialog = new Dialog(context, R.style.dialog_transparent);
        // Recorded so provideActivity can return it through getOwnerActivity.
        mDialog.setOwnerActivity(context);
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(mView);
    }

    @Override
    public void show() {
        // Returning early avoids re-applying flags to an already visible window.
        if (mDialog.isShowing()) return;
        Window window = mDialog.getWindow();
        if (null == window) return;
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        mDialog.setCanceledOnTouchOutside(false);

        // With both cancel settings off, back and outside touches do nothing; only the two buttons
        // close the dialog.
        mDialog.setCancelable(false);
        mDialog.show();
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
        return mDialog.getOwnerActivity();
    }

    @Override
    public void onBaseClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            if (null != mCancelAction) {
                mCancelAction.onAction();
            }
        } else if (v.getId() == R.id.btn_confirmation) {
            if (null != mSureAction) {
                mSureAction.onAction();
            }
        }
        // Runs after either action, so the dialog closes even when no action is set; a click from
        // any other view also just closes it.
        dismiss();
    }

    @Override
    public int providePriority() {
        return 300;
    }
}
