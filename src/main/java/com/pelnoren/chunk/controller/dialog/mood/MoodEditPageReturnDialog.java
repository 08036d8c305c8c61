/*
 * Shows a centred three-button confirmation when leaving the mood editor: return without saving,
 * save and return, or cancel. make builds the fragment, stores the listener and the activity, and
 * keeps the DialogHint that wraps it. The one shared click listener later uses that DialogHint to
 * dismiss the dialog. Both return buttons report to the listener with a save flag and then
 * dismiss. Save-and-return also calls BehaviorManager last. Cancel only dismisses and never
 * notifies the listener.
 */
package com.pelnoren.chunk.controller.dialog.mood;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.analysis.BehaviorManager;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.party.R;

/**
 * 心情编辑页返回确认弹窗
 * <p>
 * Dialog
 */
public class MoodEditPageReturnDialog extends BaseDialogFragmentBizarreTypeDialog {

    /**
     * The wrapper returned by make, which the click handler uses to close the dialog. Each button
     * sets it to null after dismissing.
     */
    private DialogHint mDialogHintReference;

    /**
     * This may be null, so every callback checks it before use.
     */
    private MoodEditPageReturnDialogListener mListener;

    private TextView moodEditPageReturnDialog_tv_return;
    private TextView moodEditPageReturnDialog_tv_saveAndReturn;
    private TextView moodEditPageReturnDialog_tv_cancel;

    /**
     * The listener and activity are set before the fragment is wrapped. Callers get the
     * DialogHint, not the fragment, so they show and dismiss the dialog through it.
     */
    public static DialogHint make(FragmentActivity activity, MoodEditPageReturnDialogListener listener) {
        MoodEditPageReturnDialog dialog = new MoodEditPageReturnDialog();
        dialog.mListener = listener;

        dialog.setDependentActivity(activity);

        dialog.mDialogHintReference = DialogHint.make(dialog);

        return dialog.mDialogHintReference;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_mood_edit_page_return, container, false);

        moodEditPageReturnDialog_tv_return = (TextView) view.findViewById(R.id.moodEditPageReturnDialog_tv_return);
        moodEditPageReturnDialog_tv_saveAndReturn = (TextView) view.findViewById(R.id.moodEditPageReturnDialog_tv_saveAndReturn);
        moodEditPageReturnDialog_tv_cancel = (TextView) view.findViewById(R.id.moodEditPageReturnDialog_tv_cancel);

        // All three buttons share mClickListener, which tells them apart by comparing the clicked
        // view with these fields. The fields must therefore be assigned before any click can
        // arrive.
        moodEditPageReturnDialog_tv_return.setOnClickListener(mClickListener);
        moodEditPageReturnDialog_tv_saveAndReturn.setOnClickListener(mClickListener);
        moodEditPageReturnDialog_tv_cancel.setOnClickListener(mClickListener);

        return view;
    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        super.onDialogCreated(dialog);

        // The back key and taps outside also close the dialog, but these paths bypass
        // mClickListener, so the listener gets no callback.
        dialog.setCancelable(true);

        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();

        if (window != null) {

            WindowManager.LayoutParams layoutParams = window.getAttributes();

            // Centres the window and sizes it to the inflated content instead of the theme's
            // default size.
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            window.setAttributes(layoutParams);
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
        return "MoodEditPageReturnDialog";
    }
/********************************本页点击事件*************************************/

    /**
     * 点击事件监听
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Views are matched by identity; a view that matches none of the three fields does
            // nothing.
            if (v == moodEditPageReturnDialog_tv_return) {
                if (mListener != null) {
                    // false means return without saving, per the listener's contract.
                    mListener.onReturnClicked(false);
                }

                if (mDialogHintReference != null) {
                    mDialogHintReference.dismiss();
                }

                // The reference is cleared after dismissing, so the handler does not keep the
                // wrapper of a closed dialog.
                mDialogHintReference = null;
            } else if (v == moodEditPageReturnDialog_tv_saveAndReturn) {
                if (mListener != null) {
                    mListener.onReturnClicked(true);
                }

                if (mDialogHintReference != null) {
                    mDialogHintReference.dismiss();
                }

                mDialogHintReference = null;

                // This runs after the listener is notified and the dialog is dismissed; false is
                // passed through unchanged.
                BehaviorManager.ins().saveMoodRecord(false);
            } else if (v == moodEditPageReturnDialog_tv_cancel) {
                if (mDialogHintReference != null) {
                    mDialogHintReference.dismiss();
                }

                mDialogHintReference = null;
            }
        }
    };

/********************************定义监听*************************************/

    /**
     * 监听
     */
    public interface MoodEditPageReturnDialogListener {
        /**
         * @param isSaveAndReturn true:保存并返回  false:不保存直接返回
         */
        void onReturnClicked(boolean isSaveAndReturn);
    }
}
