/*
 * Previews an avatar pendant by showing the user's own portrait with the selected pendant's slice
 * image drawn over it and the pendant's intro text below. The portrait is set once when the view
 * is created. Each refresh then either applies the pendant and shows its text, or, for a null item
 * from a reset, clears the pendant and hides the text while the portrait stays.
 */
package com.pelnoren.chunk.controller.dialog.user.personality.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.widget.PendantAvatarWithFollowView;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;
import com.pelnoren.party.R;

public class PersonalityDressUpDialogPendantPreviewHolder extends PersonalityDressUpDialogPreviewHolder {
    private PendantAvatarWithFollowView personalityDressUpDialogPendantPreview_pawfv_avatar;
    private TextView personalityDressUpDialogPendantPreview_tv_ownFlavourDesc;

    public PersonalityDressUpDialogPendantPreviewHolder(ViewGroup container) {
        super(container);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.part_personality_dress_up_dialog_preview_pendant, container, false);
        personalityDressUpDialogPendantPreview_pawfv_avatar = rootView.findViewById(R.id.personalityDressUpDialogPendantPreview_pawfv_avatar);
        personalityDressUpDialogPendantPreview_tv_ownFlavourDesc = rootView.findViewById(R.id.personalityDressUpDialogPendantPreview_tv_ownFlavourDesc);
        // Runs once per inflation, after the fields are bound; refreshes change only the pendant
        // and the description.
        initViews();
        return rootView;
    }

    @Override
    protected void onRefreshView(DressDetailsInfo mData) {
        if (mData != null) {
            personalityDressUpDialogPendantPreview_pawfv_avatar.displayPendant(mData.getSliceImage());
            personalityDressUpDialogPendantPreview_tv_ownFlavourDesc.setText(mData.getIntro());
            personalityDressUpDialogPendantPreview_tv_ownFlavourDesc.setVisibility(View.VISIBLE);

        } else {
            // Reset path: the description view is hidden rather than emptied, so its old text
            // remains but is not shown.
            personalityDressUpDialogPendantPreview_pawfv_avatar.clearPendant();
            personalityDressUpDialogPendantPreview_tv_ownFlavourDesc.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        personalityDressUpDialogPendantPreview_pawfv_avatar.displayAvatar(BaseUserConfig.ins().getUserPortrait());
    }
}
