/*
 * Supplies the banner widget with one page per MoodRankBannerChildEntity; each page shares the
 * click listener and image options given to the constructor.
 */
package com.pelnoren.chunk.controller.adapter.mood.rank;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.widget.banner.BannerViewV2;
import com.pelnoren.chunk.model.mood.rank.MoodRankBannerChildEntity;

public class MoodRankBannerAdapter extends BannerViewV2.BannerAdapter<MoodRankBannerChildEntity> {
    private final OnBaseClickListener mOnBaseClickListener;
    private final DisplayImageOptions options;

    public MoodRankBannerAdapter(FragmentActivity mActivity, OnBaseClickListener mOnBaseClickListener, DisplayImageOptions options) {
        super(mActivity);
        this.mOnBaseClickListener = mOnBaseClickListener;
        this.options = options;
    }

    @Override
    public MoodRankBannerFragment getItemFragment(MoodRankBannerChildEntity mSongHomeBannerChildEntity) {
        MoodRankBannerFragment mMoodRankBannerFragment = new MoodRankBannerFragment();
        mMoodRankBannerFragment.set(mSongHomeBannerChildEntity,  mOnBaseClickListener ,options);
        return mMoodRankBannerFragment;
    }
}
