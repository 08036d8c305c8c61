/*
 * Scales each page of a ViewPager between MIN_SCALE and full size by how far it sits from the
 * centred slot, so pages shrink as they slide away. The offset is computed from the page's left
 * edge, the pager's scroll and its padding, not from the position argument.
 */
package com.pelnoren.chunk.controller.adapter.cosplay.box;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.pelnoren.chunk.app.utils.LogUtil;

/**
 * 缩放转换器
 */
public class ScalePageTransformer implements ViewPager.PageTransformer {

    /**
     * 缩放的最小值
     */
    public static final float MIN_SCALE = 0.9f;

    @Override
    public void transformPage(View page, float position) {

        // The page's parent must be a ViewPager, or this cast throws.
        ViewPager viewPager = (ViewPager) page.getParent();

        int ViewPagerStart = viewPager.getScrollX();

        // pageMargin is the pager's content width, meaning one page step; centerMargin is the left
        // gap that centres this page.
        int pageMargin = viewPager.getMeasuredWidth() - viewPager.getPaddingLeft() - viewPager.getPaddingRight();
        float centerMargin = (viewPager.getMeasuredWidth() - page.getWidth()) / 2f;

        // Example: pager 1080 wide with 90 padding on each side gives a step of 900; a page 900
        // wide gives centerMargin 90. A page at left 990 with scrollX 0 gives (990-0-90)/900 = 1,
        // and a page at left 90 gives 0.
        float pageStartPositionOffset = ((page.getLeft() - ViewPagerStart) - centerMargin) / pageMargin;

        if (pageStartPositionOffset < -1) { // [-Infinity,-1)
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
        } else if (pageStartPositionOffset <= 1) { // [-1,1]

            // 偏移越小缩放越接近 1
            float offsetRatio = Math.abs(pageStartPositionOffset);

            // Linear blend: offset 0 gives 1.0, offset ±0.5 gives 0.95 and offset ±1 gives 0.9,
            // which meets the MIN_SCALE used outside the range.
            float scaleValue = (1 - MIN_SCALE) * (1 - offsetRatio) + MIN_SCALE;

            LogUtil.d("scaleValue:" + scaleValue);

            page.setScaleX(scaleValue);
            page.setScaleY(scaleValue);
        } else { // (1,+Infinity]
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
        }
    }
}
