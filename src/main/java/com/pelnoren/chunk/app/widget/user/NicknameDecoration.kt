package com.pelnoren.chunk.app.widget.user

/**
 * Visual settings for one decoration level; null animation or colour arrays mean that effect is
 * not applied.
 */
internal class NicknameDecoration (
    val iconResId: Int, // 装饰icon
    val animationAssetPath: String?,  // 动效资源地址, 为空则不带动效
    val splashDrawableResId: Int, // 闪光动效资源
    val iconScale: Float, // icon大小
    val spannableStringIconScale: Float, // 通过ImageSpan拼接icon时候的icon大小
    val colorfulColors: IntArray?, // 彩色渐变文案 colors
    val colorfulPercentPositions: FloatArray?, // 彩色渐变文案 CustomPercentPosition
    val colorfulTextSizePositions: FloatArray?, // 彩色渐变文案 animateTextSize
)
