/*
 * Shows one banner page: an image loaded from the entity's icons, with a loading overlay that
 * stays visible until the image loader reports an outcome. set() has to be called before the view
 * is created, because onCreateViewCustom reads the entity, listener and options it stored. The
 * fragment acts as its own ImageLoadingListener: failure, completion and cancellation all hide the
 * overlay, while the start callback does nothing. Clicks go to the shared listener, which can read
 * the entity stored under tag_0 on the image view.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song.banner;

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
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeBannerChildEntity;
import com.pelnoren.party.R;

public class SongHomeBannerFragment extends BannerFragment implements ImageLoadingListener {
    /**
     * Kept only in plain fields, not in the arguments bundle, so a fragment recreated by the
     * system through the no-argument constructor starts with all of these null.
     */
    private SongHomeBannerChildEntity mSongHomeBannerChildEntity;
    private OnBaseClickListener onBaseClickListener;
    private DisplayImageOptions options;
    private FrameLayout mBannerLoadingLayout;

    public SongHomeBannerFragment() {
    }

    public void set(SongHomeBannerChildEntity songHomeBannerChildEntity, OnBaseClickListener onBaseClickListener, DisplayImageOptions options) {
        this.mSongHomeBannerChildEntity = songHomeBannerChildEntity;
        this.onBaseClickListener = onBaseClickListener;
        this.options = options;
    }

    @Override
    public View onCreateViewCustom(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.song_home_banner_item, container, false);
        ImageView ivView = view.findViewById(R.id.iv_banner);
        mBannerLoadingLayout = view.findViewById(R.id.banner_loading_layout);
        // The overlay starts visible; if the entity is null no load is started and nothing here
        // hides it again.
        mBannerLoadingLayout.setVisibility(View.VISIBLE);
        if (mSongHomeBannerChildEntity != null) {
            // The icon text is resolved by LangManager from the entity's icons before it is handed
            // to the loader.
            String icon = LangManager.instance().findValidText("", mSongHomeBannerChildEntity.getIcons());
            ImageLoader.ins().displayImage(icon, ivView, options, this);
        }
        // The listener and tag are set even when the entity is null, so a click can then deliver a
        // null tag_0.
        ivView.setOnClickListener(onBaseClickListener);
        ivView.setTag(R.id.tag_0, mSongHomeBannerChildEntity);
        return view;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // The overlay is hidden on failure too, so a failed load does not leave the page stuck
        // showing it.
        if (mBannerLoadingLayout != null)
            mBannerLoadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A successful load hides the overlay to reveal the image.
        if (mBannerLoadingLayout != null)
            mBannerLoadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        // Cancellation is treated the same as the other end states.
        if (mBannerLoadingLayout != null)
            mBannerLoadingLayout.setVisibility(View.GONE);
    }
}
