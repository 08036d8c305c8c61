/*
 * Shows a centred informational dialog from a fixed layout whose only wired control is a close
 * image that dismisses it. make returns the fragment itself rather than a DialogHint, so the
 * caller has to show it. The window is sized once the activity is created, and a back press or an
 * outside tap also closes the dialog.
 */
package com.pelnoren.chunk.controller.dialog.mood;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

public class MoodChorusAIIdentifyDialog extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.AutoPriorityProvider {

    /**
     * Only sets the dependent activity; no arguments, texts or listener are involved.
     */
    public static MoodChorusAIIdentifyDialog make(
            final FragmentActivity activity
    ) {
        final MoodChorusAIIdentifyDialog dialog = new MoodChorusAIIdentifyDialog();
        dialog.setDependentActivity(activity);

        return dialog;
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return 2;
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithClipBoard;
    }

    @Override
    protected String provideTag() {
        return "MoodChorusAIIdentifyDialog";
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        final View contentView = inflater.inflate(R.layout.dialog_mood_chorus_ai_identify, container, false);
        // The close image is the only view looked up from the inflated layout.
        ImageView imgClose = (ImageView) contentView.findViewById(R.id.imgClose);
        imgClose.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                dismiss();
            }
        });
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // Passes 36dp converted to pixels, WRAP_CONTENT height and centre gravity to the base
            // helper. This is skipped when no dialog exists.
            setWindowWidthMatchParentAfterDialogCreated(dialog, DipPxConversion.dip2px(36.0F), WRAP_CONTENT, Gravity.CENTER);
        }
    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        super.onDialogCreated(dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public int providePriority() {
        return 200;
    }
}
