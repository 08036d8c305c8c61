/*
 * Gives ViewPager2 an overlapping carousel look. The centered page is full size and on top,
 * neighbours shrink and are pulled toward the center behind it, and pages more than 1.5 widths
 * away are scaled to zero. transformPage passes the page's offset from center, in page widths, to
 * processPageTransform. That method picks a band for the offset and linearly interpolates
 * translation and scale with evaluate.
 */
package com.pelnoren.chunk.controller.activity.chorus

import android.os.Build
import android.view.View
import androidx.viewpager2.widget.ViewPager2

class OverlapPageTransformer: ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        processPageTransform(position, page)
    }
    /**
     * Linear interpolation: fraction 0 gives startValue, 1 gives endValue and 0.5 gives the
     * midpoint.
     */
    private fun evaluate(fraction: Float, startValue: Float, endValue: Float): Float {
        return startValue + fraction * (endValue - startValue)
    }
    /**
     * 处理viewPager2 的滑动动画
     */
    private fun processPageTransform(nextItemPercentageX: Float, itemView: View) {
        val itemWidth = itemView.width
        if (nextItemPercentageX <= -1.5) {
            itemView.scaleX = 0.0f
            itemView.scaleY = 0.0f
        } else if (nextItemPercentageX < -1) { // (-1.5,-1)
            // Modify the default slide transition to shrink the page as well
            val percentage = (nextItemPercentageX + 1.5f) / 0.5f
            // View.elevation exists only from API 21, which is why every band checks the version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                itemView.elevation = -1f
            }
            // percentage runs from 0 at -1.5 to 1 at -1. Over that range the page moves from 1.2
            // to 0.6 widths rightward and scales from 0.8 to 0.875.
            itemView.translationX = evaluate(percentage, itemWidth * 1.2f, itemWidth * 0.6f)
            val scale = evaluate(percentage, 0.8f, 0.875f)
            itemView.scaleX = scale
            itemView.scaleY = scale
        } else if (nextItemPercentageX < 0) { // [-1,0)
            // Equals 1 plus the position. For example, -0.5 gives 0.5, a translation of 0.3 widths
            // and a scale of 0.9375. Elevation drops to 0 only from -0.5 outward.
            val percentage = (-1f - nextItemPercentageX) / -1f
            // Counteract the default slide transition
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && nextItemPercentageX<=-0.5f) {
                itemView.elevation = 0f
            }
            itemView.translationX = evaluate(percentage, itemWidth * 0.6f, 0f)
            val scale = evaluate(percentage, 0.875f, 1.0f)
            itemView.scaleX = scale
            itemView.scaleY = scale
        } else if (nextItemPercentageX == 0f) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                itemView.elevation = 1f
            }
            itemView.translationX = 0f
            itemView.scaleX = 1.0f
            itemView.scaleY = 1.0f
        } else if (nextItemPercentageX <= 1) { // (0,1]
            // Counteract the default slide transition
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && nextItemPercentageX>=0.5f) {
                itemView.elevation = 0f
            }
            // Mirrors the left side: at 0.5 the page sits 0.3 widths left with scale 0.9375,
            // reaching -0.6 widths and 0.875 at 1.
            itemView.translationX = evaluate(nextItemPercentageX, 0f, -itemWidth * 0.6f)
            val scale = evaluate(nextItemPercentageX, 1.0f, 0.875f)
            itemView.scaleX = scale
            itemView.scaleY = scale
        } else if (nextItemPercentageX <= 1.5) { // (1,1.5]
            // percentage is 0 at 1.5 and approaches 1 just past 1. Translation therefore moves
            // from -1.2 to -0.6 widths and scale from 0.8 to 0.875.
            val percentage = (1.5f - nextItemPercentageX) / 0.5f
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                itemView.elevation = -1f
            }
            itemView.translationX = evaluate(percentage, -itemWidth * 1.2f, -itemWidth * 0.6f)
            val scale = evaluate(percentage, 0.8f, 0.875f)
            itemView.scaleX = scale
            itemView.scaleY = scale
        } else {
            // Only scale is reset here; translation and elevation keep their last values.
            itemView.scaleX = 0f
            itemView.scaleY = 0f
        }
    }
}
