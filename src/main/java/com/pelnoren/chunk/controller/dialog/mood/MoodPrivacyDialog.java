/*
 * Shows a full-width, bottom-anchored sheet with three privacy-type rows. It marks the current
 * type and reports when the user picks a different one. make stores the starting type and
 * listener. onInflateView builds one ItemHolder per type from MoodConfig's titles and descriptions
 * and tags each row with its index. A tap reads that tag, refreshSelectStatus updates the marks
 * and notifies the listener only on a change, and the sheet then dismisses. Its DialogHint
 * priority is 200.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.party.R;

/**
 * 心情隐私类型选择弹窗
 */
public class MoodPrivacyDialog extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.AutoPriorityProvider {

    /**
     * One holder per privacy type; an array index equals the type index passed to MoodConfig and
     * reported to the listener.
     */
    private ItemHolder[] mHolders;

    private LinearLayout moodPublishDialog_ll_itemContainer;

    private MoodPublishDialogListener mListener;

    public void setListener(MoodPublishDialogListener listener) {
        mListener = listener;
    }

    /**
     * Index of the chosen type. A value outside 0–2 leaves every row unselected until the user
     * taps one.
     */
    private int mCurrentPublishType;

    public static DialogHint make(FragmentActivity activity, int currentPublishType, MoodPublishDialogListener listener) {
        MoodPrivacyDialog dialog = new MoodPrivacyDialog();

        dialog.setDependentActivity(activity);

        dialog.mListener = listener;

        dialog.mCurrentPublishType = currentPublishType;

        return DialogHint.make(dialog);
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_mood_publish, container, false);

        final OnBaseClickListener itemClickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                // Only row roots carry an Integer tag, so this check limits selection to the three
                // rows.
                Object tag = v.getTag();

                if (tag instanceof Integer) {
                    int index = (int) tag;

                    refreshSelectStatus(index);

                    // The sheet dismisses even when the already selected row is tapped again; in
                    // that case no callback fires.
                    dismiss();
                }
            }
        };

        moodPublishDialog_ll_itemContainer = (LinearLayout) view.findViewById(R.id.moodPublishDialog_ll_itemContainer);

        // The size is fixed at three and must match the types MoodConfig can describe.
        mHolders = new MoodPrivacyDialog.ItemHolder[3];

        // The loop runs from the last row to the first and inserts each at position 0, so the
        // final order is 0, 1, 2 from top to bottom. For example, i=2 gives [2], i=1 gives [1,2],
        // and i=0 gives [0,1,2]. The rows sit before any children the layout already holds.
        for (int i = mHolders.length - 1; i >= 0; i--) {
            mHolders[i] = new MoodPrivacyDialog.ItemHolder(inflater, moodPublishDialog_ll_itemContainer, MoodConfig.getPrivacyTypeTitle(i), MoodConfig.getPrivacyTypeDesc(i));

            mHolders[i].setSelected(mCurrentPublishType == i);

            moodPublishDialog_ll_itemContainer.addView(mHolders[i].root, 0);

            // The boxed index stored here is what the click handler reads back as the chosen type.
            mHolders[i].root.setTag(i);
            mHolders[i].root.setOnClickListener(itemClickListener);
        }


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Window attributes are changed after super has run. The dialog fills the width, hugs the
        // bottom edge, wraps its height and has no margins.
        super.onActivityCreated(savedInstanceState);

        Dialog dialog = getDialog();

        if (dialog != null) {

            Window window = dialog.getWindow();

            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();

                if (layoutParams != null) {

                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

                    layoutParams.gravity = Gravity.BOTTOM;

                    layoutParams.horizontalMargin = 0.0f;
                    layoutParams.verticalMargin = 0.0f;

                    window.setAttributes(layoutParams);
                }
            }
        }
    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        super.onDialogCreated(dialog);

        // Back or an outside tap closes the sheet without a callback, so the previous type stays
        // in effect.
        dialog.setCancelable(true);

        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Holds the views of one inflated row. Its title and description resources are set once in the
     * constructor.
     */
    private static class ItemHolder {
        private final View root;
        private final TextView desc, title;
        private final ImageView selectedIcon;

        private ItemHolder(LayoutInflater inflater, ViewGroup parent, int titleRes, int descRes) {
            root = inflater.inflate(R.layout.part_mood_publish_type, parent, false);

            title = (TextView) root.findViewById(R.id.moodPublishPart_tv_typeTitle);
            desc = (TextView) root.findViewById(R.id.moodPublishPart_tv_typeDesc);
            selectedIcon = (ImageView) root.findViewById(R.id.moodPublishPart_iv_selected);

            title.setText(titleRes);
            desc.setText(descRes);
        }

        /**
         * The selected row is shown with disabled text and a visible check icon. An unselected row
         * has enabled text, and its icon is GONE so it takes no space.
         */
        private void setSelected(boolean selected) {
            if (selected) {
                title.setEnabled(false);
                desc.setEnabled(false);

                selectedIcon.setVisibility(View.VISIBLE);
            } else {
                title.setEnabled(true);
                desc.setEnabled(true);

                selectedIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return STYLE_NO_FRAME;
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithAnimAndClipBoard;
    }

    @Override
    protected String provideTag() {
        return "MoodPrivacyDialog";
    }

    /**
     * This returns early when nothing changed, so the listener fires only on a real change. For
     * example, if the current type is 1, tapping 1 does nothing. Tapping 2 clears rows 0 and 1,
     * marks row 2 and calls onPublishTypeChanged(2).
     */
    private void refreshSelectStatus(int currentPublishType) {
        if (mCurrentPublishType == currentPublishType) {
            return;
        }
        mCurrentPublishType = currentPublishType;

        for (int i = 0; i < mHolders.length; i++) {
            mHolders[i].setSelected(i == currentPublishType);
        }

        if (mListener != null) {
            mListener.onPublishTypeChanged(currentPublishType);
        }
    }

    @Override
    public int providePriority() {
        // Returns 200, below the 300 returned by the progress and success dialogs.
        return 200;
    }


    /********************************定义监听*************************************/

    public interface MoodPublishDialogListener {

        void onPublishTypeChanged(int index);

    }
}
