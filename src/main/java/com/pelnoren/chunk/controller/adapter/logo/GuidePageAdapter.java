/*
 * Pages a fixed set of ready-made views, such as guide screens, through a ViewPager. setData
 * copies the given views into the adapter's own list. Each page's key object is its view, so
 * creating a page adds that view to the container and destroying it removes the view while keeping
 * it in the list for reuse.
 */
package com.pelnoren.chunk.controller.adapter.logo;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.pelnoren.chunk.app.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class GuidePageAdapter extends PagerAdapter {

    private final List<View> mViews = new ArrayList<>();

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view but keeps it in mViews, so the same instance is re-added later.
        container.removeView(mViews.get(position));
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    public View getItemView(int position) {
        // Returns null for out-of-range positions, and instantiateItem then adds nothing.
        if (position < 0 || position >= getCount()) {
            return null;
        }

        return mViews.get(position);
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        View itemView = getItemView(position);
        if (itemView != null) {
            // Each page fills the pager in both directions.
            container.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        return itemView;
    }

    public void setData(List<View> views) {
        mViews.clear();

        // A null or empty argument leaves the pager with no pages.
        if (!CollectionUtils.isEmpty(views)) {
            mViews.addAll(views);
        }

        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Works because instantiateItem returns the page view itself as its key.
        return view == o;
    }
}
