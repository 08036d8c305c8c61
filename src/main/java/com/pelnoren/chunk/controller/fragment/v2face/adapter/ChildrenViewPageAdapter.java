/*
 * Feeds a ViewPager from a list of prebuilt views, one page per view. setData replaces the list
 * and tells the pager to re-query it, and each page's key object is the view itself.
 */
package com.pelnoren.chunk.controller.fragment.v2face.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class ChildrenViewPageAdapter extends PagerAdapter {

    private final ArrayList<View> arrayList = new ArrayList<>();

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // Relies on the pager asking only for positions below getCount. The same view instance is
        // added again each time its page is shown.
        View view = arrayList.get(position);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    public void setData(@NonNull ArrayList<View> list) {
        arrayList.clear();
        arrayList.addAll(list);
        notifyDataSetChanged();
    }
}
