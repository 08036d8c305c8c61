/*
 * Applies one animation frame: as fraction goes from 0 to 1, translation grows linearly from 0 to
 * the targets and scale falls from 1 to the target scale.
 */
package com.pelnoren.chunk.controller.activity.gift

import android.view.View

class DismissAnimationPropertiesHolder(
    private val target: View,//移动目标view
    private val targetTranslationX: Float,//x轴移动距离
    private val targetTranslationY: Float,//y轴移动距离
    private val targetScaleX: Float,//x轴缩小比例
    private val targetScaleY: Float//y轴缩小比例
) {

    internal fun updateFraction(fraction: Float) {
        target.translationX = fraction * targetTranslationX
        target.translationY = fraction * targetTranslationY

        // At fraction 0.5 with a target of 0.6, the scale is 0.6 + 0.5 × 0.4 = 0.8.
        target.scaleX = targetScaleX + (1 - fraction) * (1 - targetScaleX)
        target.scaleY = targetScaleY + (1 - fraction) * (1 - targetScaleY)
    }
}
