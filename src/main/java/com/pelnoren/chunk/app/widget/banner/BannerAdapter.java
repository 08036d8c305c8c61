/*
 * Supplies banner pages to a BannerViewPager as fragments. When the caller's list has two or more
 * items, it is stored with a copy of the last item in front and a copy of the first item at the
 * end, so the pager can loop. Subclasses turn each data item into a BannerFragment. setData
 * rebuilds every page, selects the first real item and stops auto-scroll when there is nothing to
 * cycle through.
 */
package com.pelnoren.chunk.app.widget.banner;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BannerAdapter<T> extends FragmentPagerAdapter {
    /**
     * Padded copy of the caller's list: for [A, B, C] it holds [C, A, B, C, A], so real item i
     * sits at position i + 1.
     */
    protected final ArrayList<T> mDatas;
    private final BannerView mBannerView;
    private final BannerViewPager mBannerViewPager;
    // Shared by all banner adapters, so a new adapter on the same pager never reuses the item ids
    // (fragment tags) of an earlier one.
    private static long sDataVersion;
    /**
     * Version of the current data set, taken from sDataVersion on each setData call and mixed into
     * getItemId.
     */
    private long mDataVersion;

    public BannerAdapter(FragmentManager fm, BannerView bannerView) {
        super(fm);
        this.mBannerView = bannerView;
        this.mBannerViewPager = bannerView.viewPager;
        this.mDatas = new ArrayList<>();
    }

    @Override
    public final Fragment getItem(int position) {
        return getItemFragment(getDataItem(position));
    }

    /**
     * Positions outside the padded list yield null, which getItem then hands to getItemFragment.
     */
    final T getDataItem(int position) {
        return position >= 0 && position < mDatas.size() ? mDatas.get(position) : null;
    }

    public abstract BannerFragment getItemFragment(T data);

    @Override
    public final int getCount() {
        return mDatas.size();
    }

    /**
     * A list of zero or one items is stored without padding, and null clears every page.
     */
    public final void setData(List<T> list) {
        mDatas.clear();
        if (list != null) {
            if (list.size() > 1)
                mDatas.add(list.get(list.size() - 1));
            mDatas.addAll(list);
            if (list.size() > 1)
                mDatas.add(list.get(0));
        }

        // Bumping the version before notifying gives every page a new item id. Together with
        // getItemPosition returning POSITION_NONE, the pager drops all old fragments and builds
        // fresh ones instead of reusing cached pages by tag.
        mDataVersion = ++sDataVersion;
        notifyDataSetChanged();
        if (list != null) {
            // Position 1 is the first real item in a padded list; with a single item, the only
            // page is 0.
            if (list.size() > 1)
                mBannerViewPager.setCurrentItem(1, false);
            else
                mBannerViewPager.setCurrentItem(0, false);
        }
        // With one page or none, there is nothing to cycle through, so auto-scroll is halted.
        if (mDatas.size() <= 1)
            mBannerView.stopAutoScroll();
        mBannerView.invalidate();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public long getItemId(int position) {
        // The version goes in the upper 32 bits and the position in the lower: version 2 at
        // position 3 gives 8589934595.
        return (mDataVersion << 32) + position;
    }

    protected BannerView getView() {
        return mBannerView;
    }

    protected BannerViewPager getViewPager() {
        return mBannerViewPager;
    }

    public boolean showIndicator() {
        return true;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            super.destroyItem(container, position, object);
        } catch (Exception e) {

        }
    }
}
