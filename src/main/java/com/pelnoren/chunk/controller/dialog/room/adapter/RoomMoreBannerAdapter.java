/*
 * Feeds a banner view with one RoomMoreBannerFragment per RoomMoreDialogAdvertisementEntity,
 * giving each new fragment its entity and the click listener passed to the constructor.
 */
package com.pelnoren.chunk.controller.dialog.room.adapter;

import androidx.fragment.app.FragmentManager;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.banner.BannerAdapter;
import com.pelnoren.chunk.app.widget.banner.BannerView;
import com.pelnoren.chunk.controller.dialog.room.RoomMoreBannerFragment;
import com.pelnoren.chunk.controller.dialog.room.info.RoomMoreDialogAdvertisementEntity;

public class RoomMoreBannerAdapter extends BannerAdapter<RoomMoreDialogAdvertisementEntity> {

    private final OnBaseClickListener mOnBaseClickListener;

    public RoomMoreBannerAdapter(FragmentManager fm, BannerView bannerView, OnBaseClickListener onBaseClickListener) {
        super(fm, bannerView);
        mOnBaseClickListener = onBaseClickListener;
    }

    @Override
    public RoomMoreBannerFragment getItemFragment(RoomMoreDialogAdvertisementEntity data) {
        // A new fragment is built on each call, but all of them share the same listener instance.
        RoomMoreBannerFragment fragment = new RoomMoreBannerFragment();
        fragment.set(data, mOnBaseClickListener);
        return fragment;
    }

}
