/*
 * Extends NestedScrollView so that its fading edges depend on where the content is scrolled. XML
 * attributes turn horizontal and vertical fading on or off, set a strength for each side and give
 * an optional fade length. A scroll listener installed in initAttr records whether the view is at
 * the top, at the bottom or in between. At the matching end, the four strength overrides use
 * NestedScrollView's own strength: top and left at the top, bottom and right at the bottom.
 * Elsewhere they return the configured strength, clamped to 0..1.
 */
package com.pelnoren.chunk.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import com.pelnoren.party.R

/**
 * 重写NestedScrollView
 * 根据滚动位置屏蔽顶部或底部的渐变
 */
class FadeNestedScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {

    companion object {
        private const val DEFAULT_FADING_EDGE_ENABLED = false// 默认渐变
        private const val DEFAULT_FADING_EDGE_STRENGTH = 1.0f// 默认强度
    }

    /**
     * This scroll state is read by the strength overrides: 0 is top, 1 is bottom, 2 is in between.
     * Only the listener updates it, so it stays 0 until the first scroll change.
     */
    private var mTypeScroll = 0
    private var horizontalFadeEdgeEnabled = DEFAULT_FADING_EDGE_ENABLED// 横渐变
    private var verticalFadeEdgeEnabled = DEFAULT_FADING_EDGE_ENABLED// 纵渐变
    private var topFadeEdgeStrength = DEFAULT_FADING_EDGE_STRENGTH//顶部强度
    private var bottomFadeEdgeStrength = DEFAULT_FADING_EDGE_STRENGTH//底部
    private var leftFadeEdgeStrength = DEFAULT_FADING_EDGE_STRENGTH//左边
    private var rightFadeEdgeStrength = DEFAULT_FADING_EDGE_STRENGTH//右边
    /**
     * A value of -1 means no fade length is applied. Only a positive value from XML is passed on
     * to setFadeHeight.
     */
    private var fadingEdgeStrengthHeight = -1

    init {
        initAttr(context, attrs, defStyleAttr)
    }

    private fun initAttr(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // Attributes are read by styleable index, and each one falls back to its field's current
        // default.
        val array = context.obtainStyledAttributes(attrs, R.styleable.FadeNestedScrollView, defStyleAttr, 0)
        horizontalFadeEdgeEnabled =
            array.getBoolean(2, horizontalFadeEdgeEnabled)
        verticalFadeEdgeEnabled =
            array.getBoolean(6, verticalFadeEdgeEnabled)
        topFadeEdgeStrength =
            array.getFloat(5, topFadeEdgeStrength)
        bottomFadeEdgeStrength =
            array.getFloat(0, bottomFadeEdgeStrength)
        leftFadeEdgeStrength =
            array.getFloat(3, leftFadeEdgeStrength)
        rightFadeEdgeStrength =
            array.getFloat(4, rightFadeEdgeStrength)
        fadingEdgeStrengthHeight =
            array.getDimensionPixelSize(1, fadingEdgeStrengthHeight)
        array.recycle()
        isHorizontalFadingEdgeEnabled = horizontalFadeEdgeEnabled
        isVerticalFadingEdgeEnabled = verticalFadeEdgeEnabled
        if (fadingEdgeStrengthHeight > 0) setFadeHeight(fadingEdgeStrengthHeight)

        // This is the view's only scroll listener. A caller that sets its own with
        // setOnScrollChangeListener replaces it, and mTypeScroll then stops updating.
        setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
            // 0顶   1底  2中
            val childAt = getChildAt(0)
            mTypeScroll = if (scrollY != 0) {
                if (childAt != null) {
                    // Bottom is detected when scrollY reaches the full scroll range, including
                    // the child's margins and this view's padding.
                    val lp = childAt.layoutParams as? ViewGroup.MarginLayoutParams
                    val childRange = childAt.measuredHeight + (lp?.topMargin ?: 0) + (lp?.bottomMargin ?: 0)
                    // Example: a child 1000 high with no margins, no padding and a view height of
                    // 400 counts as the bottom once scrollY reaches 600.
                    if (scrollY >= childRange + paddingTop + paddingBottom - height) {
                        1
                    } else {
                        2
                    }
                } else {
                    // With no child, any non-zero scroll counts as in between.
                    2
                }
            } else {
                0
            }
        })
    }

    /**
     * 设置渐变高度
     */
    fun setFadeHeight(height: Int) {
        fadingEdgeStrengthHeight = height
        setFadingEdgeLength(fadingEdgeStrengthHeight)
    }

    /**
     * @return 返回顶部渐变命强度
     */
    override fun getTopFadingEdgeStrength(): Float {
        // At the top, the base class's strength is used. Elsewhere the configured top strength
        // applies, or 0 when vertical fading is off.
        return if (mTypeScroll == 0) {
            super.getTopFadingEdgeStrength()
        } else {
            getFadingEdgeStrength(verticalFadeEdgeEnabled, topFadeEdgeStrength)
        }
    }

    /**
     * @return 返回底部渐变强度
     */
    override fun getBottomFadingEdgeStrength(): Float {
        return if (mTypeScroll == 1) {
            super.getBottomFadingEdgeStrength()
        } else {
            getFadingEdgeStrength(verticalFadeEdgeEnabled, bottomFadeEdgeStrength)
        }
    }

    /**
     * @return 返回左边渐变强度
     */
    override fun getLeftFadingEdgeStrength(): Float {
        return if (mTypeScroll == 0) {
            super.getLeftFadingEdgeStrength()
        } else {
            getFadingEdgeStrength(horizontalFadeEdgeEnabled, leftFadeEdgeStrength)
        }
    }

    /**
     * @return 返回右边渐变强度
     */
    override fun getRightFadingEdgeStrength(): Float {
        return if (mTypeScroll == 1) {
            super.getRightFadingEdgeStrength()
        } else {
            getFadingEdgeStrength(horizontalFadeEdgeEnabled, rightFadeEdgeStrength)
        }
    }

    /**
     *
     * @param edgeEnabled 是否启用渐变
     * @param edgeStrength 渐变强度
     * @return 返回屏蔽渐变强度
     */
    private fun getFadingEdgeStrength(edgeEnabled: Boolean, edgeStrength: Float): Float {
        // The strength is clamped to 0..1: 1.5 gives 1.0, -0.2 gives 0 and 0.4 stays 0.4. A
        // disabled direction gives 0 whatever its strength.
        return if (!edgeEnabled || edgeStrength <= 0.0f) {
            0.0f
        } else if (edgeStrength >= 1.0f) {
            1.0f
        } else edgeStrength
    }

}
