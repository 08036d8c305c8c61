/*
 * Supplies one banner page per advertisement: the base BannerAdapter, built with the fragment
 * manager and banner view, calls getItemFragment for an entity and shows the
 * RoomMoreBannerFragment it returns.
 */
package com.pelnoren.chunk.controller.activity.roomsub.out.adapter;

import androidx.fragment.app.FragmentManager;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.banner.BannerAdapter;
import com.pelnoren.chunk.app.widget.banner.BannerView;
import com.pelnoren.chunk.controller.dialog.room.RoomMoreBannerFragment;
import com.pelnoren.chunk.controller.dialog.room.info.RoomMoreDialogAdvertisementEntity;

public class RoomOutBannerAdapter extends BannerAdapter<RoomMoreDialogAdvertisementEntity> {
    private final OnBaseClickListener mOnBaseClickListener;

    public RoomOutBannerAdapter(FragmentManager fragmentManager, BannerView bannerView, OnBaseClickListener onBaseClickListener) {
        super(fragmentManager, bannerView);
        mOnBaseClickListener=onBaseClickListener;
    }

    @Override
    public RoomMoreBannerFragment getItemFragment(RoomMoreDialogAdvertisementEntity entity) {
        // A fresh fragment on each call, given the entity and the single listener held here
        // through set, so every banner page reports clicks to the same handler.
        RoomMoreBannerFragment dialogFragment = new RoomMoreBannerFragment();
        dialogFragment.set(entity, mOnBaseClickListener);
        return dialogFragment;
    }
}
