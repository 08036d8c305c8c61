/*
 * Renders one claw-doll banner page by inflating an item layout, loading the advertisement icon
 * into its image view and attaching a click listener. Data arrives through set, which has to run
 * before the view is created; otherwise the page stays blank and cannot be clicked. The entity is
 * stored as the image view's tag, and the built-in listener reads it back on click. That listener
 * opens the entity link in a web screen and reports the click.
 */
package com.pelnoren.chunk.controller.activity.claw.home.banner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.intent.WebIntent;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.banner.BannerFragment;
import com.pelnoren.chunk.controller.dialog.room.info.RoomMoreDialogAdvertisementEntity;
import com.pelnoren.chunk.model.home.BannerClickedReport;
import com.pelnoren.party.R;

public class ClawDollBannerFragment extends BannerFragment {
    /**
     * Built once per fragment and reused for every load: a banner placeholder shows while the
     * image loads, and the corner radius is 0 dp.
     */
    private final DisplayImageOptions mOptions = LoadImageUtils.getBuilder(R.drawable.c_public_img_load_banner)
            .displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(0.0F)))
            .setDuplicateLoadUriToDisplay(false).build();

    /**
     * Set only through set and read when the view is created and on clicks; null means no image or
     * listener.
     */
    private RoomMoreDialogAdvertisementEntity mRoomMoreDialogAdvertisementEntity;
    private OnBaseClickListener mOnBaseClickListener;

    /**
     * Call this before the view is created, because onCreateViewCustom reads both fields only
     * once.
     */
    public void set(RoomMoreDialogAdvertisementEntity entity, OnBaseClickListener onBaseClickListener) {
        mRoomMoreDialogAdvertisementEntity = entity;
        mOnBaseClickListener = onBaseClickListener;
    }

    @Override
    public View onCreateViewCustom(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.claw_doll_dialog_banner_item_layout, parent, false);
        // With no entity the bare layout is returned: no image request, no tag and no click
        // handling.
        if (mRoomMoreDialogAdvertisementEntity != null) {
            ImageView imageView = view.findViewById(R.id.claw_doll_ll_imageView);
            ImageLoader.ins().displayImage(mRoomMoreDialogAdvertisementEntity.getIconUrl(), imageView, mOptions);
            // A caller-supplied listener replaces the built-in one entirely, so the link is not
            // opened and no click report is sent.
            if (mOnBaseClickListener != null) {
                imageView.setOnClickListener(mOnBaseClickListener);
            } else {
                imageView.setOnClickListener(onBaseClickListener);
            }
            // The built-in listener finds the entity through this tag, so the tag must be set for
            // a click to do anything.
            imageView.setTag(mRoomMoreDialogAdvertisementEntity);
        }
        return view;
    }

    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            Object object = v.getTag();
            // A missing tag fails the instanceof check, so the click is ignored.
            if (object instanceof RoomMoreDialogAdvertisementEntity) {
                RoomMoreDialogAdvertisementEntity entity = (RoomMoreDialogAdvertisementEntity) object;
                FragmentActivity activity = getActivity();
                // When the fragment is detached, navigation and reporting are skipped, but
                // forwarding below still runs.
                if (activity != null) {
                    new WebIntent.Builder(activity).setData(entity.getLink()).build().show();
                    BannerClickedReport bannerClickedReport = new BannerClickedReport();
                    bannerClickedReport.reportDollBannerClicked(getContext(), entity.getBannerId());
                }
                if (null != mOnBaseClickListener) {
                    mOnBaseClickListener.onClick(v);
                }
            }
        }
    };
}
