/*
 * Supplies the banner widget with one fragment per advertisement entity, passing each new fragment
 * its entity and a click listener that is fixed when the adapter is built.
 */
package com.pelnoren.chunk.controller.adapter.claw.home;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.banner.BannerAdapter;
import com.pelnoren.chunk.app.widget.banner.BannerView;
import com.pelnoren.chunk.controller.activity.claw.home.banner.ClawDollBannerFragment;
import com.pelnoren.chunk.controller.dialog.room.info.RoomMoreDialogAdvertisementEntity;

public class ClawDollBannerAdapter extends BannerAdapter<RoomMoreDialogAdvertisementEntity> {

    private final OnBaseClickListener mOnBaseClickListener;

    public ClawDollBannerAdapter(@NonNull FragmentManager manager, @NonNull BannerView bannerView) {
        super(manager, bannerView);
        // The two-argument form leaves the listener null, so every fragment built by this adapter
        // is given a null listener.
        mOnBaseClickListener = null;
    }

    public ClawDollBannerAdapter(@NonNull FragmentManager manager, @NonNull BannerView bannerView, OnBaseClickListener onBaseClickListener) {
        super(manager, bannerView);
        mOnBaseClickListener = onBaseClickListener;
    }

    @Override
    public ClawDollBannerFragment getItemFragment(RoomMoreDialogAdvertisementEntity item) {
        // A new fragment is built on every call rather than reused, and it receives its entity and
        // listener before it is returned.
        ClawDollBannerFragment fragment = new ClawDollBannerFragment();
        fragment.set(item, mOnBaseClickListener);
        return fragment;
    }
}
