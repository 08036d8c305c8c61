/*
 * Shows a centered, frameless dialog with a title and three tappable text rows, built on the base
 * dialog class and wrapped in a DialogHint. make() builds the instance, stores the listener and
 * activity, and keeps the DialogHint it returns so that a row tap can dismiss through that same
 * wrapper. onInflateView fills the layout and sends all three rows to one click listener, which
 * reports the row to the listener, dismisses, and clears the reference. Cancelling by back press
 * or outside touch calls onCanceled instead. Tapping the second row also calls
 * saveMoodRecord(false) on the BehaviorManager singleton after dismissing.
 */
package com.pelnoren.chunk.controller.dialog;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.analysis.BehaviorManager;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.party.R;

public class ThreeItemDialog extends BaseDialogFragmentBizarreTypeDialog {
    /**
     * Labels given at construction; a null or empty label leaves the layout's own text in place.
     */
    private final String title;
    private final String itemOne;
    private final String itemTwo;
    private final String itemThree;

    /**
     * Row views captured in onInflateView; the click listener compares the clicked view against
     * these by identity, so they must be assigned before any click arrives.
     */
    private TextView moodEditPageReturnDialog_tv_return;
    private TextView moodEditPageReturnDialog_tv_saveAndReturn;
    private TextView moodEditPageReturnDialog_tv_cancel;

    /**
     * Wrapper returned by make(); any row tap nulls it after dismissing, so later taps skip the
     * dismiss call.
     */
    private DialogHint mDialogHintReference;
    private ThreeItemDialogListener mListener;

    /**
     * One shared listener for all three rows: each branch calls its callback first and then
     * dismisses, so the callback runs while the dialog is still up.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v == moodEditPageReturnDialog_tv_return) {
                if (mListener != null) {
                    mListener.onItemOneClicked();
                }

                if (mDialogHintReference != null) {
                    mDialogHintReference.dismiss();
                }
                mDialogHintReference = null;
            } else if (v == moodEditPageReturnDialog_tv_saveAndReturn) {
                if (mListener != null) {
                    mListener.onItemTwoClicked();
                }

                if (mDialogHintReference != null) {
                    mDialogHintReference.dismiss();
                }
                mDialogHintReference = null;
                // Only the second row records this, and it runs after the dismiss.
                BehaviorManager.ins().saveMoodRecord(false);
            } else if (v == moodEditPageReturnDialog_tv_cancel) {
                if (mListener != null) {
                    mListener.onItemThreeClicked();
                }

                if (mDialogHintReference != null) {
                    mDialogHintReference.dismiss();
                }
                mDialogHintReference = null;
            }
        }
    };

    /**
     * Leaves every label null, so the layout shows its default texts; listener and wrapper stay
     * unset because only make() assigns them.
     */
    public ThreeItemDialog() {
        this(null, null, null, null);
    }

    public ThreeItemDialog(String title, String itemOne, String itemTwo, String itemThree) {
        this.title = title;
        this.itemOne = itemOne;
        this.itemTwo = itemTwo;
        this.itemThree = itemThree;
    }

    /**
     * The listener and activity are set before DialogHint.make receives the dialog, and the
     * returned wrapper is stored on the dialog for the click handler. The caller gets back that
     * same wrapper, for example to show it.
     */
    public static DialogHint make(FragmentActivity activity, String title, String itemOne, String itemTwo, String itemThree,ThreeItemDialogListener listener) {
        ThreeItemDialog dialog = new ThreeItemDialog(title, itemOne, itemTwo, itemThree);
        dialog.mListener=listener;
        dialog.setDependentActivity(activity);

        dialog.mDialogHintReference = DialogHint.make(dialog);
        return dialog.mDialogHintReference;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, @Nullable ViewGroup container) {
        // Inflated without attaching, and the view is returned for the base class to place.
        View view = inflater.inflate(R.layout.dialog_mood_edit_page_return, container, false);
        // The title view stays local because nothing reads it after setup.
        TextView moodEditPageReturnDialog_tv_title = (TextView) view.findViewById(R.id.moodEditPageReturnDialog_tv_title);
        if (!TextUtils.isEmpty(title)) {
            moodEditPageReturnDialog_tv_title.setText(title);
        }
        moodEditPageReturnDialog_tv_return = (TextView) view.findViewById(R.id.moodEditPageReturnDialog_tv_return);
        if (!TextUtils.isEmpty(itemOne)){
            moodEditPageReturnDialog_tv_return.setText(itemOne);
        }
        moodEditPageReturnDialog_tv_saveAndReturn = (TextView) view.findViewById(R.id.moodEditPageReturnDialog_tv_saveAndReturn);
        if (!TextUtils.isEmpty(itemTwo)){
            moodEditPageReturnDialog_tv_saveAndReturn.setText(itemTwo);
        }
        moodEditPageReturnDialog_tv_cancel = (TextView) view.findViewById(R.id.moodEditPageReturnDialog_tv_cancel);
        if (!TextUtils.isEmpty(itemThree)){
           moodEditPageReturnDialog_tv_cancel.setText(itemThree);
        }
        // All three rows share mClickListener, which tells them apart by reference.
        moodEditPageReturnDialog_tv_return.setOnClickListener(mClickListener);
        moodEditPageReturnDialog_tv_saveAndReturn.setOnClickListener(mClickListener);
        moodEditPageReturnDialog_tv_cancel.setOnClickListener(mClickListener);

        return view;
    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        super.onDialogCreated(dialog);

        // Back press and outside touch both cancel; that path fires only onCanceled and leaves
        // mDialogHintReference as it is.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(dialog1 -> {
            if (mListener != null) {
                mListener.onCanceled();
            }
        });

        // Wraps the content size and centers the window; skipped when the dialog has no window.
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
    }

    @Nullable
    @Override
    protected String provideTag() {
        return "ThreeItemDialog";
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return DialogFragment.STYLE_NO_FRAME;
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithClipBoard;
    }

    /**
     * mood编辑页退出回调
     */
    public interface ThreeItemDialogListener {

        /**
         * Each item callback fires before the dialog dismisses itself; onCanceled fires only on
         * back press or outside touch.
         */
        void onItemOneClicked();

        void onItemTwoClicked();

        void  onItemThreeClicked();

        void onCanceled();
    }
}
