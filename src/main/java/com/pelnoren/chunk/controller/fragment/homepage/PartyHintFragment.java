/*
 * Cancelable party hint dialog. Tapping the root area or the confirm button dismisses it, and
 * confirm then runs the optional HintAction. Each resume calls setPartyHint on the helper app
 * instance. show and dismiss swallow exceptions, so showing or closing never crashes the caller.
 */
package com.pelnoren.chunk.controller.fragment.homepage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseDialogFragment;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.party.R;

/**
 * 派对提示框
 */
public class PartyHintFragment extends BaseDialogFragment {

    private HintAction mHintAction;

    public PartyHintFragment() {
        super();
        // Style 2 is DialogFragment.STYLE_NO_FRAME, so only the layout and
        // CustomDialogFragmentWithClipBoard theme draw the dialog.
        setStyle(2, R.style.CustomDialogFragmentWithClipBoard);
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.party_hint_dialog_layout, parent, false);
        rootView.findViewById(R.id.rootView).setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
                dismiss();
            }
        });
        rootView.findViewById(R.id.partyHintDialog_tv_confirm).setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
                // The dialog closes before the action runs, and a null action just closes it.
                dismiss();
                if (mHintAction != null) {
                    mHintAction.onAction();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        HelperUtils.getHelperAppInstance().setPartyHint();
    }

    @Override
    public void dismiss() {
        try {
            // Allowing state loss avoids IllegalStateException when dismissing after the host
            // saved its state. Any other failure is ignored.
            super.dismissAllowingStateLoss();
        } catch (Exception ignore) {
        }
    }

    public final void show(FragmentActivity activity) {
        try {
            // Shown with an empty tag.
            show(activity.getSupportFragmentManager(), "");
        } catch (Exception ignore) {
        }
    }

    /**
     * Returns this so the action can be chained before show.
     */
    public PartyHintFragment setHintAction(HintAction hintAction) {
        mHintAction = hintAction;
        return this;
    }
}
