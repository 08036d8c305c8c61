/*
 * Shows a square, non-cancelable progress dialog with a circular bar and formatted progress text.
 * make returns the fragment itself, so callers can call updateProgress and showCloseButton on it
 * directly. Both methods store their state or check the views for null, so they are safe to call
 * before or after the view is inflated. The optional close button marks the dismissal as a user
 * action, and onDismiss passes that flag to the listener.
 */
package com.pelnoren.chunk.controller.dialog.mood;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.SimpleCircleProgressBar;
import com.pelnoren.party.R;

import java.util.Locale;

/**
 * 心情进度弹窗
 * <p>
 * Dialog
 */
public class MoodProgressDialog extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.AutoPriorityProvider {

    /**
     * Marks the fragment non-cancelable from construction; onDialogCreated repeats this on the
     * Dialog itself.
     */
    public MoodProgressDialog() {
        setCancelable(false);
    }

    /**
     * Remembered so that a showCloseButton call made before inflation still takes effect in
     * onInflateView.
     */
    private boolean showCloseButton;

    private MoodProgressDialogListener mListener;

    private View mView;

    private ImageView moodProgressDialog_iv_close;
    private TextView moodProgressDialog_tv_progress;
    private TextView moodProgressDialog_tv_hint;
    private SimpleCircleProgressBar moodProgressDialog_scpb_progress;

    /**
     * A format string with one integer argument, formatted with Locale.ENGLISH; for example,
     * "%d%%" with 42 gives "42%". When it is null, the progress text is never set.
     */
    private String mProgressFormatter;
    /**
     * A string resource for the hint. An id that does not resolve is ignored in onInflateView.
     */
    private int hintTextResId;
    /**
     * The default of 100 is replaced by the value passed to make before inflation applies it to
     * the bar.
     */
    private int max = 100;
    /**
     * Set to true only by the close button, so every other dismissal is reported as false.
     */
    private boolean isUserActionDismiss;

    /**
     * Unlike the other mood dialogs, this returns the bare fragment rather than a DialogHint, so
     * progress can be pushed to it.
     */
    public static MoodProgressDialog make(FragmentActivity activity, String progressFormatter, int hintTextResId, int max, MoodProgressDialogListener listener) {
        MoodProgressDialog dialog = new MoodProgressDialog();

        dialog.setDependentActivity(activity);

        dialog.mProgressFormatter = progressFormatter;
        dialog.hintTextResId = hintTextResId;
        dialog.mListener = listener;
        dialog.max = max;

        return dialog;
    }

    /**
     * Before inflation the views are null and the update is dropped, because the value is not
     * stored. Once inflated, the text starts again from 0.
     */
    public void updateProgress(int progress) {
        if (moodProgressDialog_scpb_progress != null) {
            moodProgressDialog_scpb_progress.setProgress(progress);
        }

        if (moodProgressDialog_tv_progress != null && mProgressFormatter != null) {
            moodProgressDialog_tv_progress.setText(String.format(Locale.ENGLISH, mProgressFormatter, progress));
        }
    }

    public void showCloseButton() {
        showCloseButton = true;

        if (moodProgressDialog_iv_close != null) {
            moodProgressDialog_iv_close.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Dialog dialog = getDialog();

        if (dialog != null) {

            Window window = dialog.getWindow();

            if (window != null) {

                // Full-screen and outside-touch flags are set on the dialog window after super has
                // run.
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

                WindowManager.LayoutParams layoutParams = window.getAttributes();

                layoutParams.gravity = Gravity.CENTER;
                // Width is 180dp converted to pixels, and height copies it to make the window
                // square.
                layoutParams.width = DipPxConversion.dip2px(180.0f);
                layoutParams.height = layoutParams.width;

                window.setAttributes(layoutParams);
            }
        }
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        this.mView = inflater.inflate(R.layout.dialog_mood_progress, container, false);

        moodProgressDialog_iv_close = (ImageView) mView.findViewById(R.id.moodProgressDialog_iv_close);
        moodProgressDialog_tv_progress = (TextView) mView.findViewById(R.id.moodProgressDialog_tv_progress);
        moodProgressDialog_tv_hint = (TextView) mView.findViewById(R.id.moodProgressDialog_tv_hint);

        // A missing or zero resource id throws NotFoundException, which is swallowed so the
        // layout's own hint text stays.
        try {
            moodProgressDialog_tv_hint.setText(hintTextResId);

        } catch (Resources.NotFoundException e) {}

        moodProgressDialog_scpb_progress = (SimpleCircleProgressBar) mView.findViewById(R.id.moodProgressDialog_scpb_progress);
        // The maximum must be set before any updateProgress call so the bar scales correctly.
        moodProgressDialog_scpb_progress.setMax(max);

        if (moodProgressDialog_tv_progress != null && mProgressFormatter != null) {
            // Starts the text at 0 so it shows a value before the first update arrives.
            moodProgressDialog_tv_progress.setText(String.format(Locale.ENGLISH, mProgressFormatter, 0));
        }

        moodProgressDialog_iv_close.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {

                // The flag must be set before dismissing, because onDismiss reads it to tell the
                // listener the user closed the dialog.
                isUserActionDismiss = true;

                MoodProgressDialog.super.dismiss();
            }
        });

        // Applies a showCloseButton call made before the view existed.
        if (showCloseButton) {
            moodProgressDialog_iv_close.setVisibility(View.VISIBLE);
        }

        return mView;
    }

    @Override
    protected void onViewDestroyed() {
    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        super.onDialogCreated(dialog);

        // Together with the constructor, this keeps back presses and outside taps from closing the
        // dialog. Only the close button or a caller's dismiss can close it.
        dialog.setCancelable(false);

        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener runs after the base dismissal handling and receives whether the close
        // button caused it.
        super.onDismiss(dialog);

        if (mListener != null) {
            mListener.onMoodProgressDialogDismiss(isUserActionDismiss);
        }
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
        return "MoodProgressDialog";
    }

    @Override
    public int providePriority() {
        // Returns 300, the same value as the private-publish success dialog and above the privacy
        // sheet's 200.
        return 300;
    }


/********************************定义监听*************************************/

    /**
     * 监听接口
     */
    public interface MoodProgressDialogListener {

        void onMoodProgressDialogDismiss(boolean isUserAction);

    }
}
