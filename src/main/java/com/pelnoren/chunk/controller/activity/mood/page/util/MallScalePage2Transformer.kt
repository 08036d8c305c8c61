package com.pelnoren.chunk.controller.activity.mood.page.util

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.utils.LogUtil

/**
 * Scales side pages down to mMinScale and pivots them toward the centre page so neighbours sit
 * close, gallery style.
 */
class MallScalePage2Transformer : ViewPager2.PageTransformer {
    private var pageHeight = 0F
    private var pageWidth = 0F
    private var scaleFactor = 0F
    private val DEFAULT_MIN_SCALE = 0.8f
    private val DEFAULT_CENTER = 0.5f
    private val mMinScale = 0.8f

    override fun transformPage(view: View, position: Float) {
        LogUtil.d("ScaleInTransformer：", view.hashCode().toString()+ "=====" + position)
        // Pages farther from centre get lower elevation, so the centre page draws on top of
        // overlapping neighbours.
        view.elevation = -kotlin.math.abs(position)
        pageWidth = view.width.toFloat()
        pageHeight = view.height.toFloat()
        view.pivotY = pageHeight / 2
        when {
            position < -1 -> {    // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.scaleX = mMinScale
                view.scaleY = mMinScale
                view.pivotX = pageWidth
                view.alpha = 1f
            }

            position <= 1 -> {    // [-1,1]
                // Modify the default slide transition to shrink the page as well
                if (position < 0) {    // [-1,0)
                    // Grows linearly from 0.8 at -1 to 1.0 at 0; at -0.5 the scale is 0.9.
                    scaleFactor = (1 + position)*(1-mMinScale) + mMinScale
                    view.scaleX = scaleFactor
                    view.scaleY = scaleFactor
                    view.alpha = 0.3f
                    //平移，仿制一般画廊效果
                    view.pivotX = pageWidth * (DEFAULT_CENTER + DEFAULT_CENTER * -position)
                } else {    // [0,1]
                    // Scale the page down (between MINIMUM_SCALE and 1).
                    // When position reaches 1, scale reaches MINIMUM_SCALE.
                    scaleFactor = (1 - position)*(1-mMinScale) + mMinScale
                    view.scaleX = scaleFactor
                    view.scaleY = scaleFactor
                    // Pivot moves from mid-width at 0 to the left edge at 1; at 0.5 it sits at a
                    // quarter of the width.
                    view.pivotX = pageWidth * ((1 - position) * DEFAULT_CENTER)
                    view.alpha = 1F

                }

                // Exactly 1 gets the dimmed alpha like the left side, since the branch above set
                // it to 1.
                if (position == 1f){
                    // Fade the page out.
                    view.alpha = 0.3f
                }
            }

            else -> {    // (1,+Infinity]
                // This page is way off-screen to the right.
                view.scaleX = mMinScale
                view.scaleY = mMinScale
                view.alpha = 1F
                view.pivotX =0f
            }
        }
    }
}
