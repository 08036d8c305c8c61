/*
 * Shows one banner image with a loading overlay above it. The owner must call set() before the
 * view is created, because onCreateViewCustom reads the entity, listener and options that set()
 * stores. The view starts with the overlay visible and starts the image load with this fragment as
 * the load listener. The failed, complete and cancelled callbacks each hide the overlay, and the
 * started callback does nothing.
 */
package com.pelnoren.chunk.controller.adapter.mood.rank;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.FailReason;
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.widget.banner.BannerFragment;
import com.pelnoren.chunk.model.mood.rank.MoodRankBannerChildEntity;
import com.pelnoren.party.R;

public class MoodRankBannerFragment extends BannerFragment implements ImageLoadingListener {
    /**
     * Held as a field so the image-load callbacks, which arrive after onCreateViewCustom has
     * returned, can hide it.
     */
    private FrameLayout mBannerLoadingLayout;
    private MoodRankBannerChildEntity mSongHomeBannerChildEntity;
    private OnBaseClickListener onBaseClickListener;
    private DisplayImageOptions options;

    public void set(MoodRankBannerChildEntity mSongHomeBannerChildEntity, OnBaseClickListener onBaseClickListener, DisplayImageOptions options) {
        this.mSongHomeBannerChildEntity = mSongHomeBannerChildEntity;
        this.onBaseClickListener = onBaseClickListener;
        this.options = options;
    }

    @Override
    public View onCreateViewCustom(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mood_rank_banner_item, container, false);
        ImageView imageView = view.findViewById(R.id.iv_banner);
        mBannerLoadingLayout = view.findViewById(R.id.banner_loading_layout);
        // The overlay is shown up front. When the entity is null no load starts and no callback
        // arrives, so the overlay stays visible.
        mBannerLoadingLayout.setVisibility(View.VISIBLE);
        if (mSongHomeBannerChildEntity != null) {
            // The image URI comes from the entity's icons through LangManager.findValidText, with
            // "" passed as its first argument.
            String banner = LangManager.instance().findValidText("", mSongHomeBannerChildEntity.getIcons());
            ImageLoader.ins().displayImage(banner, imageView, options, this);
        }
        imageView.setOnClickListener(this.onBaseClickListener);
        // The entity is stored under tag_0 so the shared click listener can tell which banner was
        // tapped. It is set even when the entity is null.
        imageView.setTag(R.id.tag_0, mSongHomeBannerChildEntity);

        return view;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if (null != mBannerLoadingLayout) {
            mBannerLoadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (null != mBannerLoadingLayout) {
            mBannerLoadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        if (null != mBannerLoadingLayout) {
            mBannerLoadingLayout.setVisibility(View.GONE);
        }
    }
}
