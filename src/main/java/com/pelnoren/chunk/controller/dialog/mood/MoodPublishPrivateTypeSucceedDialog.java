/*
 * Shows a fixed-size, centred notice after a private mood is published, with a "view" button and a
 * "known" button. make stores the listener and the isAutoClose flag and returns the fragment
 * wrapped in a DialogHint with priority 300. Each button first reports to the listener and then
 * dismisses only when isAutoClose is set. Back presses and outside taps cannot close the dialog.
 */
package com.pelnoren.chunk.controller.dialog.mood;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

/**
 * 私密心情发布成功提示弹窗
 * <p>
 * Dialog
 */
public class MoodPublishPrivateTypeSucceedDialog extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.AutoPriorityProvider {

    private View mView;

    private TextView moodPublishPrivateTypeSucceedDialog_tv_view;
    private TextView moodPublishPrivateTypeSucceedDialog_tv_known;

    /**
     * When false, the buttons only notify the listener and the dialog stays open until it is
     * dismissed from elsewhere.
     */
    private boolean isAutoClose;

    private MoodPublishPrivateTypeSucceedDialogListener mListener;

    /**
     * Starts non-cancelable; onDialogCreated later applies the same setting to the Dialog.
     */
    public MoodPublishPrivateTypeSucceedDialog() {
        setCancelable(false);
    }

    public static DialogHint make(FragmentActivity activity, boolean isAutoClose, MoodPublishPrivateTypeSucceedDialogListener listener) {
        MoodPublishPrivateTypeSucceedDialog dialog = new MoodPublishPrivateTypeSucceedDialog();

        dialog.setDependentActivity(activity);

        dialog.isAutoClose = isAutoClose;

        dialog.mListener = listener;

        return DialogHint.make(dialog);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Dialog dialog = getDialog();

        if (dialog != null) {

            Window window = dialog.getWindow();

            if (window != null) {

                // Applies the full-screen and outside-touch flags to the dialog window after super
                // has run.
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

                WindowManager.LayoutParams layoutParams = window.getAttributes();

                layoutParams.gravity = Gravity.CENTER;
                // A fixed 310 by 328 dp window, converted to pixels; the content is not measured.
                layoutParams.width = DipPxConversion.dip2px(310.0f);
                layoutParams.height = DipPxConversion.dip2px(328.0f);

                window.setAttributes(layoutParams);
            }
        }
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        this.mView = inflater.inflate(R.layout.dialog_mood_private_type_publish_succeed, container, false);

        moodPublishPrivateTypeSucceedDialog_tv_view = (TextView) mView.findViewById(R.id.moodPublishPrivateTypeSucceedDialog_tv_view);
        moodPublishPrivateTypeSucceedDialog_tv_known = (TextView) mView.findViewById(R.id.moodPublishPrivateTypeSucceedDialog_tv_known);

        // Both buttons share mClickListener, which tells them apart by comparing views by
        // identity.
        moodPublishPrivateTypeSucceedDialog_tv_view.setOnClickListener(mClickListener);
        moodPublishPrivateTypeSucceedDialog_tv_known.setOnClickListener(mClickListener);

        return mView;
    }

    @Override
    protected void onViewDestroyed() {
    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        super.onDialogCreated(dialog);

        dialog.setCancelable(false);

        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return STYLE_NO_FRAME;
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithClipBoard;
    }

    @Override
    protected String provideTag() {
        return "MoodPublishPrivateTypeSucceedDialog";
    }

    @Override
    public int providePriority() {
        return 300;
    }

/********************************本页点击事件*************************************/

    /**
     * 监听
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // The "known" button calls onCloseClicked first and dismisses afterwards, so the
            // listener runs while the dialog is still showing.
            if (v == moodPublishPrivateTypeSucceedDialog_tv_known) {
                if (mListener != null) {
                    mListener.onCloseClicked();
                }

                // Dismisses only in auto-close mode; otherwise the dialog stays and the listener
                // or caller must close it.
                if (isAutoClose) {
                    dismiss();
                }
            } else if (v == moodPublishPrivateTypeSucceedDialog_tv_view) {
                // The "view" button calls onViewMoodClicked before the optional dismissal.
                if (mListener != null) {
                    mListener.onViewMoodClicked();
                }

                if (isAutoClose) {
                    dismiss();
                }

            }
        }
    };

/********************************定义监听*************************************/

    /**
     * 监听接口
     */
    public interface MoodPublishPrivateTypeSucceedDialogListener {

        /**
         * Called when the "known" button is tapped.
         */
        void onCloseClicked();

        /**
         * Called when the "view" button is tapped.
         */
        void onViewMoodClicked();
    }

}
