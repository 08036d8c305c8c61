/*
 * Turns each advertisement entity into its own UserProfileBannerFragmentV2 page for a
 * BannerViewV2.
 */
package com.pelnoren.chunk.controller.fragment.homepage.profile.banner;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.pelnoren.chunk.app.widget.banner.BannerViewV2;
import com.pelnoren.chunk.controller.dialog.room.info.RoomMoreDialogAdvertisementEntity;

public class UserProfileBannerAdapter extends BannerViewV2.BannerAdapter<RoomMoreDialogAdvertisementEntity> {
    public UserProfileBannerAdapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    @Override
    public UserProfileBannerFragmentV2 getItemFragment(RoomMoreDialogAdvertisementEntity data) {
        UserProfileBannerFragmentV2 fragment = new UserProfileBannerFragmentV2();
        // A null listener makes the fragment fall back to its built-in handler, which opens the
        // entity's link and reports the click.
        fragment.set(data, null);
        return fragment;
    }
}
