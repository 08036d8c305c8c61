/*
 * Shows one voice banner page: the entity's icon address is loaded straight into the image view,
 * and a loading overlay covers it until the loader reports an outcome. set() must run before the
 * view is created, because onCreateViewCustom reads the fields it stored. The fragment is its own
 * ImageLoadingListener, and every end state hides the overlay. Here the click listener and the
 * entity tag sit on the whole page view and are set only when an entity is present.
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
import com.pelnoren.chunk.app.widget.banner.BannerFragment;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.VoiceBannerChildEntity;
import com.pelnoren.party.R;

public class VoiceHomeBannerFragment extends BannerFragment implements ImageLoadingListener {
    /**
     * Set only through set(), not through arguments, so a fragment recreated by the system has a
     * null entity.
     */
    private VoiceBannerChildEntity mSongHomeBannerChildEntity;
    private OnBaseClickListener onBaseClickListener;
    private DisplayImageOptions options;
    private FrameLayout mBannerLoadingLayout;

    public VoiceHomeBannerFragment() {
    }

    public void set(VoiceBannerChildEntity songHomeBannerChildEntity, OnBaseClickListener onBaseClickListener, DisplayImageOptions options) {
        this.mSongHomeBannerChildEntity = songHomeBannerChildEntity;
        this.onBaseClickListener = onBaseClickListener;
        this.options = options;
    }

    @Override
    public View onCreateViewCustom(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.voice_home_banner_item, container, false);
        ImageView ivView = view.findViewById(R.id.iv_banner);
        mBannerLoadingLayout = view.findViewById(R.id.banner_loading_layout);
        // Starts visible; with no entity no load runs, so the overlay stays up.
        mBannerLoadingLayout.setVisibility(View.VISIBLE);
        if (mSongHomeBannerChildEntity != null) {
            ImageLoader.ins().displayImage(mSongHomeBannerChildEntity.getIcon(), ivView, options, this);
            // Attached only when there is an entity, so a page without one ignores clicks and
            // never hands the listener a null tag_0.
            view.setOnClickListener(onBaseClickListener);
            view.setTag(R.id.tag_0, mSongHomeBannerChildEntity);
        }

        return view;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // A failed load hides the overlay so the page does not stay in its loading state.
        if (mBannerLoadingLayout != null)
            mBannerLoadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Completion hides the overlay to show the loaded image.
        if (mBannerLoadingLayout != null)
            mBannerLoadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        // Cancellation is handled like failure and completion.
        if (mBannerLoadingLayout != null)
            mBannerLoadingLayout.setVisibility(View.GONE);
    }
}
