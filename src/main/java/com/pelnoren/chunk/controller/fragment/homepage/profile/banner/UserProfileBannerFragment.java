/*
 * Shows one advertisement as a rounded image page inside a banner and handles taps on it. The
 * caller first hands over the entity and an optional listener through set. When the view is later
 * created, the image is loaded from the entity's icon URL and the entity is stored as the image's
 * tag. A tap then reaches the caller's listener directly, or, when none was given, the built-in
 * handler. That handler reads the entity back from the tag, opens its link in a web page and
 * reports the banner click.
 */
package com.pelnoren.chunk.controller.fragment.homepage.profile.banner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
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

public class UserProfileBannerFragment extends BannerFragment {

    /**
     * Built once per fragment: a placeholder while loading, and corners rounded by 10 dp converted
     * to pixels.
     */
    private final DisplayImageOptions mOptions = LoadImageUtils.getBuilder(R.drawable.me_placeholder)
            .displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(10)))
            .setDuplicateLoadUriToDisplay(false)
            .build();
    private RoomMoreDialogAdvertisementEntity mRoomMoreDialogAdvertisementEntity;
    private OnBaseClickListener mOnBaseClickListener;

    /**
     * Must run before the view is created, since onCreateViewCustom reads both fields only at that
     * moment.
     */
    public void set(RoomMoreDialogAdvertisementEntity entity, OnBaseClickListener onBaseClickListener) {
        mRoomMoreDialogAdvertisementEntity = entity;
        mOnBaseClickListener = onBaseClickListener;
    }

    @Nullable
    @Override
    public View onCreateViewCustom(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.room_more_dialog_banner_item_layout, container, false);
        // Without an entity the inflated layout is returned as is, with no image and no click
        // handling.
        if (mRoomMoreDialogAdvertisementEntity != null) {
            ImageView iv_icon = rootView.findViewById(R.id.roomMoreDialog_ll_imageView);
            ImageLoader.ins().displayImage(mRoomMoreDialogAdvertisementEntity.getIconUrl(), iv_icon, mOptions);
            if (mOnBaseClickListener != null) {
                iv_icon.setOnClickListener(mOnBaseClickListener);
            } else {
                iv_icon.setOnClickListener(onBaseClickListener);
            }
            // The click handler relies on this tag to know which advertisement was tapped.
            iv_icon.setTag(mRoomMoreDialogAdvertisementEntity);
        }
        return rootView;
    }

    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof RoomMoreDialogAdvertisementEntity) {
                final RoomMoreDialogAdvertisementEntity advertisement = (RoomMoreDialogAdvertisementEntity) tag;
                FragmentActivity activity = getActivity();
                // Opening the link and reporting need an attached activity; when getActivity
                // returns null, both steps are skipped.
                if (activity != null) {
                    new WebIntent.Builder(activity).setData(advertisement.getLink()).build().show();
                    //点击banner上报接口
                    new BannerClickedReport().reportBannerClicked(getContext(), advertisement.getBannerId());
                }
                if (mOnBaseClickListener != null) {
                    mOnBaseClickListener.onClick(v);
                }
            }
        }
    };
}
