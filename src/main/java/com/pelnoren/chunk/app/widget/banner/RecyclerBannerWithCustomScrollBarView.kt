/*
 * Builds a horizontal banner: a RecyclerView wrapped in a NestedScrollableHost, with a
 * CustomScrollBar centred beneath it. Construction reads the styled attributes, creates both
 * children and adds them. onMeasure sizes the bar first, then the host, and sets its own height to
 * their sum plus margin and padding. onLayout places the host at the top and the bar below it.
 * Adapters go through setAdapter so the bar is bound to the list after the adapter is set.
 */
package com.pelnoren.chunk.app.widget.banner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.widget.NestedScrollableHost
import com.pelnoren.chunk.app.widget.recycler.scrollbar.CustomScrollBar
import com.pelnoren.party.R

/**
 * 带滚动指示器的recyclerview轮播图
 */
class RecyclerBannerWithCustomScrollBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * Only initView assigns this. Callers may configure it, but should attach adapters through
     * setAdapter so the scroll bar gets bound.
     */
    lateinit var recyclerview: RecyclerView
        private set
    private lateinit var scrollBar: CustomScrollBar
    /**
     * Pixel sizes are read once from attributes and reused on every measure pass.
     */
    private var scrollBarHeight = 0
    private var scrollBarWidth = 0
    private var scrollBarMarginTop = 0
    /**
     * Zero or less switches the host to AT_MOST measuring in onMeasure instead of a fixed height.
     */
    private var recyclerHeight = 0
    private lateinit var nestedScrollableHost: NestedScrollableHost

    init {
        initView(attrs)
    }

    private fun initView(attrs: AttributeSet?) {
        // Attributes are read by styleable index. Any missing one defaults to 0, which gives a 0x0
        // bar or a wrap-height banner.
        context.obtainStyledAttributes(attrs, R.styleable.RecyclerBannerWithCustomScrollBarView).let { ta ->
            recyclerHeight = ta.getDimension(0, 0f).toInt()  // 轮播图高度
            scrollBarWidth = ta.getDimension(6, 0f).toInt()
            scrollBarHeight = ta.getDimension(4, 0f).toInt()
            val barColor =
                ta.getColor(3, 0)
            scrollBarMarginTop =
                ta.getDimension(5, 0f).toInt()

            val recyclerPaddingLeft =
                ta.getDimensionPixelSize(2, 0)
            val recyclerPaddingRight =
                ta.getDimensionPixelSize(1, 0)

            ta.recycle()

            recyclerview = RecyclerView(context).apply {
                itemAnimator = null
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                layoutManager = LinearLayoutManager(this.context).apply {
                    orientation = LinearLayoutManager.HORIZONTAL
                }
                // Created inside the RecyclerView block so it exists before the addView calls
                // below wrap the list in it.
                nestedScrollableHost = NestedScrollableHost(this.context).apply {
                    layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, recyclerHeight)
                }
                overScrollMode = View.OVER_SCROLL_NEVER
                // Side padding with clipToPadding off lets neighbouring items show inside the
                // padding strip.
                setPadding(recyclerPaddingLeft, 0, recyclerPaddingRight, 0)
                clipToPadding = false
                // With nested scrolling disabled, the RecyclerView does not dispatch nested scroll
                // events to scrolling parents.
                isNestedScrollingEnabled = false
            }

            // The bar receives the banner's own attrs as well as the explicit size and colour.
            scrollBar = CustomScrollBar(context, attrs).apply {
                layoutParams = LayoutParams(scrollBarWidth, scrollBarHeight)
                setBackgroundColor(barColor)
            }

            // Child order is host at index 0, then the bar at index 1.
            nestedScrollableHost.addView(recyclerview)
            addView(nestedScrollableHost)
            addView(scrollBar)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // GONE collapses the bar to zero height, while INVISIBLE keeps its height so the banner
        // does not change size.
        val scrollBarHeightMeasureSpec = when {
            scrollBar.visibility == VISIBLE -> MeasureSpec.makeMeasureSpec(
                    scrollBarHeight,
                    MeasureSpec.EXACTLY
            )

            scrollBar.visibility != INVISIBLE -> MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY)

            else -> MeasureSpec.makeMeasureSpec(
                    scrollBarHeight,
                    MeasureSpec.EXACTLY
            )
        }
        scrollBar.measure(
            MeasureSpec.makeMeasureSpec(
                scrollBarWidth,
                MeasureSpec.EXACTLY
            ),
            scrollBarHeightMeasureSpec
        )
        // Int.MAX_VALUE / 4 fits within the size bits of a MeasureSpec.
        val recyclerHeightSpec = when {
            recyclerHeight > 0 -> MeasureSpec.makeMeasureSpec(
                recyclerHeight,
                MeasureSpec.EXACTLY
            )

            else -> MeasureSpec.makeMeasureSpec(Int.MAX_VALUE / 4, MeasureSpec.AT_MOST)
        }
        nestedScrollableHost.measure(widthMeasureSpec, recyclerHeightSpec)
        // Example: host 200, bar 6, margin top 10, paddings 0 gives an exact height of 216.
        val scrollBarDemandHeight =
            scrollBar.measuredHeight + nestedScrollableHost.measuredHeight + scrollBarMarginTop + paddingBottom + paddingTop
        super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(scrollBarDemandHeight, MeasureSpec.EXACTLY)
        )
    }

    /**
     * Uses measured sizes, not the attribute fields, so a GONE bar lays out with zero height.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val nestedScrollableHostHeight = nestedScrollableHost.measuredHeight
        val nestedScrollableHostWidth = nestedScrollableHost.measuredWidth
        val scrollBarWidth = scrollBar.measuredWidth
        val scrollBarHeight = scrollBar.measuredHeight

        val nestedScrollableHostWidthCenter = nestedScrollableHostWidth / 2
        val scrollBarWidthCenter = scrollBarWidth / 2
        nestedScrollableHost.layout(
            0,
            paddingTop,
            nestedScrollableHostWidth,
            paddingTop + nestedScrollableHostHeight
        )
        // Example: host width 1080 and bar width 40 give a left of 520 and a right of 560. With
        // host height 200, margin 10 and no padding, the bar spans 210 to 216.
        scrollBar.layout(
            nestedScrollableHostWidthCenter - scrollBarWidthCenter,
            nestedScrollableHostHeight + scrollBarMarginTop + paddingTop,
            nestedScrollableHostWidthCenter + scrollBarWidthCenter,
            nestedScrollableHostHeight + scrollBarMarginTop + scrollBarHeight + paddingTop
        )
    }

    /**
     * The adapter is set before bindScrollView, so the bar is bound to a list that already has its
     * adapter.
     */
    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        recyclerview.adapter = adapter
        scrollBar.bindScrollView(recyclerview)
    }
}
