/*
 * Supplies banner pages for a BannerView: each advertisement entity becomes a new
 * UserProfileBannerFragment, which is handed the entity and an optional click listener.
 */
package com.pelnoren.chunk.controller.adapter.home;

import androidx.fragment.app.FragmentManager;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.banner.BannerAdapter;
import com.pelnoren.chunk.app.widget.banner.BannerView;
import com.pelnoren.chunk.controller.dialog.room.info.RoomMoreDialogAdvertisementEntity;
import com.pelnoren.chunk.controller.fragment.homepage.profile.banner.UserProfileBannerFragment;

public class HomeBannerAdapter extends BannerAdapter<RoomMoreDialogAdvertisementEntity> {
    private final OnBaseClickListener mOnBaseClickListener;

    public HomeBannerAdapter(FragmentManager fm, BannerView bannerView) {
        super(fm, bannerView);

        // With this constructor the fragments receive null as their listener.
        mOnBaseClickListener = null;
    }
    public HomeBannerAdapter(FragmentManager fm, BannerView bannerView, OnBaseClickListener clickListener) {
        super(fm, bannerView);

        mOnBaseClickListener = clickListener;
    }

    @Override
    public UserProfileBannerFragment getItemFragment(RoomMoreDialogAdvertisementEntity entity) {
        // A fresh fragment is created on every call; none is cached here.
        UserProfileBannerFragment fragment = new UserProfileBannerFragment();
        fragment.set(entity, mOnBaseClickListener);
        return fragment;
    }
}
