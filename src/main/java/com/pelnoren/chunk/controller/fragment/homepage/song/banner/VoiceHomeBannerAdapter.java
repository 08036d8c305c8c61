/*
 * Supplies one VoiceHomeBannerFragment per voice banner entity to BannerViewV2. The click listener
 * and image options given at construction are reused for every page fragment it builds, so every
 * page loads its image with the same options and sends clicks to the same handler.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song.banner;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.widget.banner.BannerViewV2;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.VoiceBannerChildEntity;

/**
 * 首页轮播图适配器
 */
public class VoiceHomeBannerAdapter extends BannerViewV2.BannerAdapter<VoiceBannerChildEntity> {

    private final OnBaseClickListener mOnBaseClickListener;
    private final DisplayImageOptions options;


    public VoiceHomeBannerAdapter(FragmentActivity fragmentActivity, OnBaseClickListener onBaseClickListener, DisplayImageOptions options) {
        super(fragmentActivity);
        this.mOnBaseClickListener = onBaseClickListener;
        this.options = options;
    }

    /**
     * Creates a new fragment each call and hands it the entity, listener and options through
     * set(), since its constructor takes none.
     */
    @Override
    public VoiceHomeBannerFragment getItemFragment(VoiceBannerChildEntity entity) {
        VoiceHomeBannerFragment songHomeBannerFragment = new VoiceHomeBannerFragment();
        songHomeBannerFragment.set(entity, mOnBaseClickListener, options);
        return songHomeBannerFragment;
    }
}
