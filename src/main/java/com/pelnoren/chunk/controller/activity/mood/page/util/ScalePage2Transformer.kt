package com.pelnoren.chunk.controller.activity.mood.page.util

import android.view.View
import androidx.viewpager2.widget.ViewPager2

/**
 * Scales side pages down to mMinScale and pivots them toward the centre page, gallery style; the
 * centre page stays at full size.
 */
class ScalePage2Transformer : ViewPager2.PageTransformer {
    private val DEFAULT_CENTER = 0.5f
    private val mMinScale = 0.8f

    override fun transformPage(view: View, position: Float) {
        val pageWidth = view.width.toFloat()
        view.pivotY = view.height.toFloat() / 2
        when {
            position < -1 -> {    // [-Infinity,-1): off-screen to the left
                view.scaleX = mMinScale
                view.scaleY = mMinScale
                view.pivotX = pageWidth
            }

            position <= 1 -> {    // [-1,1]
                // 0.8 at either side, 1.0 in the centre
                val scaleFactor = (1 - kotlin.math.abs(position)) * (1 - mMinScale) + mMinScale
                view.scaleX = scaleFactor
                view.scaleY = scaleFactor
                view.pivotX = if (position < 0) {
                    pageWidth * (DEFAULT_CENTER + DEFAULT_CENTER * -position)
                } else {
                    pageWidth * ((1 - position) * DEFAULT_CENTER)
                }
            }

            else -> {    // (1,+Infinity]: off-screen to the right
                view.scaleX = mMinScale
                view.scaleY = mMinScale
                view.pivotX = 0f
            }
        }
    }
}
