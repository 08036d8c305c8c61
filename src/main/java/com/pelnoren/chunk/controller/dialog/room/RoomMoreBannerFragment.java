/*
 * Shows one advertisement as a single banner page: a rounded image that opens the advertisement's
 * web link when tapped. set must be called before the view is created, because onCreateViewCustom
 * reads the stored entity and returns null without it. The entity is stored as the image's tag,
 * and the click handler reads it back from there, then forwards the click to the outside listener
 * given to set.
 */
package com.pelnoren.chunk.controller.dialog.room;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.intent.WebIntent;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.banner.BannerFragment;
import com.pelnoren.chunk.controller.dialog.room.info.RoomMoreDialogAdvertisementEntity;
import com.pelnoren.party.R;

public class RoomMoreBannerFragment extends BannerFragment {

    private RoomMoreDialogAdvertisementEntity mRoomMoreDialogAdvertisementEntity;
    /**
     * Rounds image corners with a radius of 10dp converted to pixels, and uses a placeholder
     * drawable.
     */
    private final DisplayImageOptions mOptions = LoadImageUtils.getBuilder(R.drawable.me_placeholder).displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(10f))).setDuplicateLoadUriToDisplay(false).build();
    private OnBaseClickListener mOnBaseClickListener;

    /**
     * Stores the entity and the outside click listener; both are read later, when the view is
     * created and when the image is tapped.
     */
    public void set(RoomMoreDialogAdvertisementEntity roomMoreDialogAdvertisementEntity, OnBaseClickListener onClickListener){
        this.mRoomMoreDialogAdvertisementEntity = roomMoreDialogAdvertisementEntity;
        mOnBaseClickListener = onClickListener;
    }

    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Takes the advertisement from the view's tag, so the handler uses whatever entity was
            // bound when the view was built.
            Object tag = v.getTag();
            if (tag instanceof RoomMoreDialogAdvertisementEntity) {
                RoomMoreDialogAdvertisementEntity advertisement = (RoomMoreDialogAdvertisementEntity) tag;
                //跳转到H5 页面
                if(getActivity() != null){
                    new WebIntent.Builder(getContext()).setData(advertisement.getLink()).build().show();
                }
                if(mOnBaseClickListener != null){
                    mOnBaseClickListener.onClick(v);
                }
            }
        }
    };

    @Override
    public View onCreateViewCustom(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = null;
        // Without an entity from set, no view is inflated and null is returned.
        if(mRoomMoreDialogAdvertisementEntity != null){
            root = inflater.inflate(R.layout.room_more_dialog_banner_item_layout, container, false);
            ImageView imageButton = (ImageView) root.findViewById(R.id.roomMoreDialog_ll_imageView);
            ImageLoader.ins().displayImage(mRoomMoreDialogAdvertisementEntity.getIconUrl(), imageButton, mOptions);
            if(onBaseClickListener != null){
                imageButton.setOnClickListener(onBaseClickListener);
            }
            imageButton.setTag(mRoomMoreDialogAdvertisementEntity);
        }
        return root;
    }

}
