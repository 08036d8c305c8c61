/*
 * Declares the hooks a paged fragment gets for entering, leaving, refreshing and scrolling to top.
 */
package com.pelnoren.chunk.controller.fragment;

public interface IFragmentPager {
    public void onPageIn();

    public void onPageOut();

    public void toTopAndRefresh();

    public void scrollListToTop();
}
