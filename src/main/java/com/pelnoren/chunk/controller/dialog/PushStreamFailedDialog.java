/*
 * Shows an untitled dialog reporting that pushing the stream failed. Its message is a string
 * resource id given at construction, and it has cancel and confirm buttons. The class listens to
 * its own button clicks. The constructor inflates the layout, fills the message, wires both
 * buttons and creates the Dialog. onBaseClick runs the optional action for the tapped button and
 * then dismisses. Each real show call re-applies full-screen flags, animation and the
 * non-cancelable settings.
 */
package com.pelnoren.chunk.controller.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.party.R;

public class PushStreamFailedDialog extends OnBaseClickListener implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {

    private View mView;
    private Dialog mDialog;
    /**
     * Optional; when null, confirm only closes the dialog.
     */
    private HintAction mSureAction;
    /**
     * Optional; when null, cancel only closes the dialog.
     */
    private HintAction mCancelAction;


    /**
     * 设置确定按钮点击事件
     */
    public PushStreamFailedDialog setSureAction(HintAction action) {
        mSureAction = action;
        return this;
    }

    /**
     * 设置取消按钮点击事件
     */
    public PushStreamFailedDialog setCancelAction(HintAction action) {
        mCancelAction = action;
        return this;
    }

    /**
     * contentId must be a string resource id, because it goes to TextView.setText(int); an id that
     * does not resolve makes Resources throw during construction.
     */
    public PushStreamFailedDialog(Activity context,int contentId) {
        init(context,contentId);
    }


    private void init(Activity context,int contentId) {
        mView = context.getLayoutInflater().inflate(R.layout.dialog_room_push_stream_failed, null);
        mView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        mView.findViewById(R.id.btn_confirmation).setOnClickListener(this);
        TextView textView = mView.findViewById(R.id.tv_content);
        // The int overload is used, so the number is looked up as a resource rather than shown as
        // text.
        textView.setText(contentId);
        mDialog = new Dialog(context, R.style.dialog_transparent);
        // Stored so provideActivity can hand the activity back via getOwnerActivity.
        mDialog.setOwnerActivity(context);
        // Must precede setContentView, since Android rejects window feature requests once content
        // is added.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(mView);
    }

    @Override
    public void show() {
        // Returning early stops an already visible dialog from having its window reconfigured.
        if (mDialog.isShowing()) return;
        Window window = mDialog.getWindow();
        if (null == window) return;
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        mDialog.setCanceledOnTouchOutside(false);

        // Back presses and outside touches are ignored, leaving the two buttons as the only way to
        // close it.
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
        if (v.getId() ==R.id.btn_cancel){
            if (null != mCancelAction){
                mCancelAction.onAction();
            }
        }else if (v.getId() ==R.id.btn_confirmation){
            if (null != mSureAction){
                mSureAction.onAction();
            }
        }
        // Runs after either button's action, so the dialog closes whether or not an action was
        // set.
        dismiss();
    }

    @Override
    public int providePriority() {
        return 300;
    }
}
