/*
 * Supplies one SongHomeBannerFragment per banner entity to BannerViewV2. The click listener and
 * image display options given at construction are shared by every page fragment it creates, so all
 * pages load images with the same options and report clicks to one handler.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song.banner;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.widget.banner.BannerViewV2;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeBannerChildEntity;

/**
 * 首页轮播图适配器
 */
public class SongHomeBannerAdapter extends BannerViewV2.BannerAdapter<SongHomeBannerChildEntity> {

    private final OnBaseClickListener mOnBaseClickListener;
    private final DisplayImageOptions options;


    public SongHomeBannerAdapter(FragmentActivity fragmentActivity, OnBaseClickListener onBaseClickListener, DisplayImageOptions options) {
        super(fragmentActivity);
        this.mOnBaseClickListener = onBaseClickListener;
        this.options = options;
    }

    /**
     * Builds a new fragment on each call and passes it the entity through set(), since the
     * no-argument constructor carries no data.
     */
    @Override
    public SongHomeBannerFragment getItemFragment(SongHomeBannerChildEntity entity) {
        SongHomeBannerFragment songHomeBannerFragment = new SongHomeBannerFragment();
        songHomeBannerFragment.set(entity, mOnBaseClickListener, options);
        return songHomeBannerFragment;
    }
}
