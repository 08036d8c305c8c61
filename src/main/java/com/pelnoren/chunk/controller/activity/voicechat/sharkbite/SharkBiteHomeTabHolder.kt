/*
 * Keeps one tab's label and icon in step with its selected state. When the state flips, the icon
 * image and text shadow swap at once, while a 250 ms animator moves text color, text size and icon
 * scale between their unselected and selected values. The state given at construction is applied
 * with no animation. Colors are blended through a 2.2 gamma, and sizes and scales are blended
 * linearly.
 */
package com.pelnoren.chunk.controller.activity.voicechat.sharkbite

import android.animation.ValueAnimator
import android.util.TypedValue
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.party.R
import kotlin.math.pow
import kotlin.math.roundToInt

class SharkBiteHomeTabHolder(val tabPosition: Int, val tabName: TextView, val tabIcon: ImageView, val selectedImageResource: String, val unselectedImageResource: String, isSelected: Boolean) {

    // Start------------------------------------------------------------------------------------------------------------>
    // 数据设置相关
    private var isSelected = isSelected
        set(value) {
            // Only a real change calls update, so repeated refreshSelected calls with the same
            // value do not restart the animation.
            if (field != value) {
                field = value
                update(true)
            }
        }
    // End<------------------------------------------------------------------------------------------------------------


    // Start------------------------------------------------------------------------------------------------------------>
    // 图标的变化相关
    private val selectedIconScale = 1f // 选中状态图片缩放
    /**
     * Scales at fraction 0 and 1 bound the icon animation; the unselected icon shows at just over
     * half size.
     */
    private val unselectedIconScale = 0.519f // 未选中状态图片缩放

    private val selectedTextSizePx = tabName.resources.getDimensionPixelSize(R.dimen.design_font_med).toFloat() // 选中时的文字大小 px
    private val unselectedTextSizePx = tabName.resources.getDimensionPixelSize(R.dimen.design_font_min).toFloat() // 未选中时的文字大小 px

    private val selectedTextColor = ContextCompat.getColor(tabName.context, R.color.design_white) // 选中时的文字颜色
    private val unselectedTextColor = ContextCompat.getColor(tabName.context, R.color.design_white_80) // 未选中时的文字颜色

    private val selectedTextShadowRatios = 2f // 选中时的文字的阴影宽度
    private val selectedTextShadowColor = ContextCompat.getColor(tabName.context, R.color.color_004f92) // 选中时的文字阴影颜色
    private val selectedTextShadowDy = DipPxConversion.dip2px(tabName.context, 1.5f) // 选中时的文字阴影偏移高度 px

    /**
     * Fraction 0 means fully unselected and 1 fully selected; update plays it forward or in
     * reverse instead of swapping the start and end values.
     */
    private val selectChangeAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 250 // 选中时的动画时长
        addUpdateListener {
            // 根据动画进度刷新文字和图片大小
            val value = it.animatedFraction
            // 文字颜色变化
            tabName.setTextColor(evaluateColor(value, unselectedTextColor, selectedTextColor))
            // 文字大小变化
            tabName.setTextSize(TypedValue.COMPLEX_UNIT_PX, evaluateFloat(value, unselectedTextSizePx, selectedTextSizePx))
            // 图标缩放变化
            val imageScale = evaluateFloat(value, unselectedIconScale, selectedIconScale)
            tabIcon.scaleX = imageScale
            tabIcon.scaleY = imageScale
        }
    }
    // End<------------------------------------------------------------------------------------------------------------

    init {
        // Runs after every field above is initialized, since update needs the animator and the
        // colors; false applies the current state at once.
        update(false)
    }

    // Start------------------------------------------------------------------------------------------------------------>
    // 选中状态改变的相关
    /**
     * 刷新是否选中
     */
    internal fun refreshSelected(selected: Boolean) {
        isSelected = selected
    }

    /**
     * 根据数据配置修改显示
     */
    private fun update(doAnimator: Boolean) {
        if (isSelected) {
            // 选中状态
            SharkBiteConfig.Resources.displayImageResource(selectedImageResource, tabIcon, false) // 设置选中时的图标
            // 设置选中时的文字阴影效果
            tabName.paint.setShadowLayer(selectedTextShadowRatios, 0f, selectedTextShadowDy.toFloat(), selectedTextShadowColor)
            // Without animation the animator is ended and its fraction set straight to 1, which
            // runs the update listener with the selected values; only the init call takes this
            // branch.
            if (doAnimator) {
                selectChangeAnimator.start()
            } else {
                selectChangeAnimator.end()
                selectChangeAnimator.setCurrentFraction(1f)
            }
        } else {
            // 非选中状态
            SharkBiteConfig.Resources.displayImageResource(unselectedImageResource, tabIcon, false) // 设置未选中时的图标
            // 清除文字阴影
            tabName.paint.clearShadowLayer()
            if (doAnimator) {
                // reverse plays from the current fraction back to 0, so a change during a forward
                // animation turns back smoothly instead of jumping.
                selectChangeAnimator.reverse()
            } else {
                selectChangeAnimator.cancel()
                selectChangeAnimator.setCurrentFraction(0f)
            }
        }
    }
    // End<------------------------------------------------------------------------------------------------------------


    // Start------------------------------------------------------------------------------------------------------------>
    // 工具
    /**
     * 获得颜色的插值器计算
     */
    private fun evaluateColor(fraction: Float, startInt: Int, endInt: Int): Int {
        // Channels are unpacked as ARGB bytes scaled to 0..1; for example 0x80FF0000 gives alpha
        // about 0.5, red 1, green and blue 0.
        val startA = ((startInt shr 24) and 0xff).toFloat() / 255.0f
        var startR = ((startInt shr 16) and 0xff).toFloat() / 255.0f
        var startG = ((startInt shr 8) and 0xff).toFloat() / 255.0f
        var startB = ((startInt) and 0xff).toFloat() / 255.0f
        // convert from sRGB to linear
        startR = startR.pow(2.2f).toFloat()
        startG = startG.pow(2.2f).toFloat()
        startB = startB.pow(2.2f).toFloat()

        var endA = ((endInt shr 24) and 0xff).toFloat() / 255.0f
        var endR = ((endInt shr 16) and 0xff).toFloat() / 255.0f
        var endG = ((endInt shr 8) and 0xff).toFloat() / 255.0f
        var endB = ((endInt) and 0xff).toFloat() / 255.0f
        // convert from sRGB to linear
        endR = endR.pow(2.2f).toFloat()
        endG = endG.pow(2.2f).toFloat()
        endB = endB.pow(2.2f).toFloat()

        // compute the interpolated color in linear space
        var aa = startA + fraction * (endA - startA)
        var r = startR + fraction * (endR - startR)
        var g = startG + fraction * (endG - startG)
        var b = startB + fraction * (endB - startB)
        // convert back to sRGB in the [0..255] range
        aa *= 255.0f
        r = (r.pow(1.0f / 2.2f)) * 255.0f
        g = (g.pow(1.0f / 2.2f)) * 255.0f
        b = (b.pow(1.0f / 2.2f)) * 255.0f
        // Each channel is rounded back to 0..255 and repacked; for example red 0 and 255 at
        // fraction 0.5 blend to linear 0.5, which becomes 0.5^(1/2.2) × 255 ≈ 186.
        return aa.roundToInt() shl 24 or (r.roundToInt() shl 16) or (g.roundToInt() shl 8) or b.roundToInt()
    }

    /**
     * 获得线性插值器计算
     */
    private fun evaluateFloat(fraction: Float, startValue: Float, endValue: Float): Float {
        // For example, fraction 0.5 between icon scales 0.519 and 1 gives 0.7595.
        return startValue + fraction *(endValue - startValue)
    }
    // 工具
    // End<------------------------------------------------------------------------------------------------------------
}
