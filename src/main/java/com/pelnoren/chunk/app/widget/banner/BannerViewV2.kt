/*
 * Shows a looping banner: a ViewPager2 of fragments inside a touch-arbitrating host, with a dot
 * indicator and a close button above it. BannerAdapter pads its data with a copy of the last item
 * in front and a copy of the first item at the end. BannerViewV2 maps pager positions back to data
 * positions for listeners and the indicator. Whenever scrolling settles on a padding copy, it
 * jumps without animation to that copy's real twin. Auto scroll is a posted runnable that advances
 * one page through an animated fake drag; it is cancelled when the user drags and rescheduled on
 * each idle state.
 */
package com.pelnoren.chunk.app.widget.banner

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.analysis.BuglyManager
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseFragmentStateAdapter
import com.pelnoren.party.R
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.sign

/**
 * Measures and lays out its three children by hand in onMeasure and onLayout, without delegating
 * to a layout container.
 */
class BannerViewV2 : ViewGroup {

    /**
     * Shared by every smooth page change. A new smooth or instant change ends any running animator
     * first, so only one fake drag is in progress at a time.
     */
    private var animator: ValueAnimator? = null

    /*ViewPager2切换viewpager需要继承FragmentStateAdapter*/
    abstract class BannerAdapter<T> : BaseFragmentStateAdapter {

        private var callback: IBannerAdapterCallback? = null

        /**
         * Example: setData(listOf(A, B, C)) leaves [C, A, B, C, A], while a single item stays [A]
         * with no padding.
         */
        protected var mData: ArrayList<T> = ArrayList()

        constructor(fragment: Fragment) : super(fragment)

        constructor(fragmentActivity: FragmentActivity) : super(fragmentActivity)

        constructor(
            fragmentManager: FragmentManager,
            lifecycle: Lifecycle
        ) : super(fragmentManager, lifecycle)

        override fun createFragment(position: Int): Fragment {
            // A position outside the list passes null to getItemFragment, which must then still
            // return a fragment.
            val data = if (position in 0 until getItemCount()) mData[position] else null
            return getItemFragment(data)
        }

        final override fun getItemCount(): Int {
            return mData.size
        }

        abstract fun getItemFragment(data: T?): BannerFragment

        /**
         * When this adapter is still the pager's adapter, it is set on the pager again, which
         * makes the pager drop and rebuild its pages. Otherwise notify is given the old count. In
         * both cases perCallBack then moves to the first real item.
         */
        fun setData(banners: List<T>?) {
            val oldCount = getItemCount()
            mData.clear()
            val len = banners?.size ?: 0
            if (banners != null && len > 0) {
                mData.addAll(banners)
                if (len > 1) {
                    // The last item goes in front and the first at the end. Swiping back from the
                    // first real item, or forward from the last, therefore lands on a copy of the
                    // item it wraps to.
                    mData.add(0, banners[len - 1])
                    mData.add(banners[0])
                }

                val viewpager2 = attachedViewPager2?.get()
                val adapter = viewpager2?.adapter
                if (viewpager2 != null && adapter === this) {
                    viewpager2.adapter = this
                } else {
                    notify(oldCount)
                }
            } else {
                val viewpager2 = attachedViewPager2?.get()
                val adapter = viewpager2?.adapter
                if (viewpager2 != null && adapter === this) {
                    viewpager2.adapter = this
                } else {
                    notify(oldCount)
                }
            }
            perCallBack()
        }

        /**
         * Does nothing until setAdapter has stored the pager reference. With padding (four or more
         * entries) it jumps without animation to position 1, the first real item. With at most one
         * entry it halts auto scroll, and it always asks the view to redraw.
         */
        fun perCallBack() {
            if (attachedViewPager2 == null) {
                return
            }
            if (getItemCount() - 2 > 0) {
                if (getItemCount() - 2 > 1) {
                    (callback)?.setCurrentItem(1, false)
                } else {
                    (callback)?.setCurrentItem(0, false)
                }
            }
            if (mData.size <= 1) {
                (callback)?.stopAutoScroll()
            }
            (callback)?.invalidate()
        }

        fun setBannerAdapterCallback(bannerAdapterCallback: IBannerAdapterCallback) {
            callback = bannerAdapterCallback
        }

        fun hasSetCallBack(): Boolean {
            return callback != null
        }

        /**
         * Weak, so the adapter does not keep the pager alive. setAdapter sets and clears it, and
         * while it is null perCallBack returns early.
         */
        internal var attachedViewPager2: WeakReference<ViewPager2>? = null

        /**
         * Implemented by BannerViewV2's adapterCallback, which forwards each call to the view's
         * own methods.
         */
        interface IBannerAdapterCallback {
            fun setCurrentItem(item: Int, smoothScroll: Boolean)
            fun stopAutoScroll()
            fun invalidate()
        }
    }

    private var mViewPager: ViewPager2? = null
    private var mViewIndicator: BannerIndicator? = null
    private var mViewClose: ImageView? = null
    private var mAdapter: BannerAdapter<*>? = null
    /**
     * Assigned in the constructor before the edit-mode return, so it exists even in the layout
     * preview.
     */
    private val mAutoScrollRunnable: Runnable
    private var mDragging: Boolean = false
    /**
     * Delay in milliseconds between settling on a page and the next automatic advance. It stays 0
     * until startAutoScroll sets it.
     */
    private var mIdleTime: Long = 0
    /**
     * Duration in milliseconds of each animated page change. startAutoScroll replaces it only with
     * a positive value.
     */
    private var mScrollTime: Long = 250
    /**
     * True once auto scroll has started with more than one entry, and false after stopAutoScroll.
     * It decides whether idle states and reattaching reschedule the runnable, and it survives
     * detaching.
     */
    private var mUserAutoScroll: Boolean = false
    /**
     * Receives page positions already mapped to data positions by getOriginPos; scroll states pass
     * through unchanged.
     */
    var mUserPageChangeListener: ViewPager2.OnPageChangeCallback? = null
    private var mUserCloseClickListener: View.OnClickListener? = null

    val viewPager2: ViewPager2?
        get() = mViewPager

    private val mOnPageChangeListener: ViewPager2.OnPageChangeCallback =
        object : ViewPager2.OnPageChangeCallback() {

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                mViewIndicator?.invalidate()
                // Example with [C, A, B, C, A]: selecting pager position 4, the copy of A, reports
                // 0 to the listener.
                mUserPageChangeListener?.onPageSelected(getOriginPos(position))
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                mUserPageChangeListener?.onPageScrolled(
                    getOriginPos(position),
                    positionOffset,
                    positionOffsetPixels
                )
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // Handled here before the user listener sees the state, so on an idle state the
                // jump from a padding copy has already been requested.
                onViewPagerScrollStateChange(state)
                mUserPageChangeListener?.onPageScrollStateChanged(state)
            }
        }
    private var nestedScrollableHost: NestedScrollableHost? = null

    /**
     * Handed to each adapter by setAdapter; it is the only path through which the adapter drives
     * this view.
     */
    private val adapterCallback: BannerAdapter.IBannerAdapterCallback =
        object : BannerAdapter.IBannerAdapterCallback {
            override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
                setViewPager2CurrentItem(item, smoothScroll)
            }

            override fun stopAutoScroll() {
                this@BannerViewV2.stopAutoScroll()
            }

            override fun invalidate() {
                this@BannerViewV2.invalidate()
            }
        }

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Posts again instead of moving at once, then advances one page from the current one,
        // animated over mScrollTime. Past the last real item this lands on the padding copy, which
        // the next idle state replaces.
        mAutoScrollRunnable = Runnable {
            post {
                setViewPager2CurrentItem((mViewPager?.run { currentItem } ?: 0) + 1, true, mScrollTime)
            }
        }

        // In the layout editor no children are created, so the preview shows an empty group.
        if (isInEditMode) {
            return
        }

        if (context != null) {
            val typedArray: TypedArray =
                context.obtainStyledAttributes(attrs, R.styleable.BannerViewV2)
            // Styleable values are read by index: 3 picks the close button theme, 1 the page
            // margin, 0 whether the indicator shows, and 2 whether the host asks parents not to
            // intercept.
            val theme: Int = typedArray.getInt(3, 0)
            /*主题决定关闭按钮的可见性*/
            val visibility = when (theme) {
                0 -> View.VISIBLE
                1 -> View.INVISIBLE
                else -> View.GONE
            }
            val pageMargin: Float =
                typedArray.getDimension(1, 0f)
            val showIndicator: Boolean =
                typedArray.getBoolean(0, true)
            val requestDisallowInterceptTouchEvent: Boolean =
                typedArray.getBoolean(2, true)
            // Recycled as soon as the values are read; the indicator reads its own attributes from
            // the same AttributeSet later.
            typedArray.recycle()
            val density: Float = context.resources.displayMetrics.density
            mViewPager =
                ViewPager2(context).apply {
                    layoutParams = LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT,
                    )
                    /*viewpager2默认就是横向滑动*/
                    orientation = ViewPager2.ORIENTATION_HORIZONTAL

                    // ViewPager2's first child is its internal RecyclerView. Nested scrolling is
                    // turned off on it so that NestedScrollableHost alone arbitrates touches with
                    // the parents.
                    val recyclerView = getChildAt(0)
                    if (recyclerView is RecyclerView) {
                        recyclerView.isNestedScrollingEnabled = false
                    }
                    // Built inside apply so it receives the pager as its child reference; the
                    // pager is only added to it further down.
                    nestedScrollableHost = NestedScrollableHost(
                        context,
                        this,
                        requestDisallowInterceptTouchEvent
                    ).apply {
                        layoutParams = LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT,
                        )
                    }
                }
            // A margin of zero or less leaves the pager without any page transformer.
            if (pageMargin > 0) {
                setPageMargin(pageMargin.toInt())
            }
            if (showIndicator) {
                mViewIndicator = BannerIndicator(context, attrs).apply {
                    layoutParams = LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT,
                    )
                    // The indicator pulls its values on each draw, getting the padded item count
                    // and the current data position. Dot count and selection therefore follow the
                    // pager without being pushed.
                    setCallback(object : BannerIndicator.IIndicatorCallback {
                        override fun provideItemCount(): Int {
                            return mAdapter?.itemCount ?: 0
                        }

                        override fun provideCurrentItem(): Int {
                            return getOriginPos(mViewPager?.currentItem ?: 0)
                        }
                    })
                }
            }
            mViewClose = AppCompatImageView(context).apply {
                // The size is 44 by 34 dp in pixels, with 0.5 added so the cast rounds to the
                // nearest pixel. At density 2.75 the width is 121.5, truncated to 121.
                layoutParams = LayoutParams(
                    (density * 44 + 0.5f).toInt(),
                    (density * 34 + 0.5f).toInt(),
                )
                // The 10 dp right padding moves the centred icon away from the view's right edge.
                setPadding(0, 0, (density * 10 + 0.5f).toInt(), 0)
                contentDescription = resources.getString(com.pushsdk.R.string.app_name)
                scaleType = ImageView.ScaleType.CENTER
                setImageResource(R.drawable.me_banner_close)
                // A click hides only the button itself, not the banner, before the caller's
                // listener runs.
                setOnClickListener {
                    this.visibility = View.GONE
                    mUserCloseClickListener?.onClick(it)
                }
                this.visibility = visibility
            }

            // Add order sets draw order: the pager host at the bottom, the indicator above it, and
            // the close button on top.
            nestedScrollableHost?.addView(mViewPager)
            addView(nestedScrollableHost)
            mViewIndicator?.run { addView(mViewIndicator) }
            addView(mViewClose)
        } else {
            // Without a context nothing is built, and later uses of these children go through safe
            // calls.
            mViewPager = null
            mViewIndicator = null
            mViewClose = null
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Children are measured first so the close button has a measured size before onLayout.
        // super.onMeasure then sets this view's own size from the specs alone.
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val width = r - l
        val height = b - t

        nestedScrollableHost?.layout(0, 0, width, height)
        mViewIndicator?.layout(0, 0, width, height)
        mViewClose?.run {
            // The close button is pinned to the top right at its measured size, while the host and
            // indicator fill the whole area.
            layout(width - measuredWidth, 0, width, measuredHeight)
        }
    }

    override fun onAttachedToWindow() {
        // Registered before auto scroll can restart, so the idle states of the first scroll reach
        // onViewPagerScrollStateChange.
        mViewPager?.registerOnPageChangeCallback(mOnPageChangeListener)
        super.onAttachedToWindow()
        // Resumes auto scroll after reattaching only if it was on and the pager is not mid-scroll.
        // Otherwise the next idle state restarts it.
        if (mViewPager?.scrollState == ViewPager2.SCROLL_STATE_IDLE) {
            if (mUserAutoScroll) {
                startScroll()
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Removes the pending advance but leaves mUserAutoScroll set, so onAttachedToWindow can
        // resume.
        stopScroll()
        mViewPager?.unregisterOnPageChangeCallback(mOnPageChangeListener)
        super.onDetachedFromWindow()
    }

    private fun startAutoScrollImp(idleTime: Long, scrollTime: Long) {
        mIdleTime = idleTime
        if (scrollTime > 0) {
            mScrollTime = scrollTime
        }

        // Counts include padding, so one item counts as 1 and two items count as 4. With at most
        // one entry the times are still stored, but the flag stays unset and nothing is posted.
        val length = mAdapter?.itemCount ?: 0
        if (length <= 1) {
            return
        }
        mUserAutoScroll = true
        startScroll()

    }

    private fun startScroll() {
        // Any pending advance is removed first, so repeated calls leave at most one runnable
        // scheduled.
        removeCallbacks(mAutoScrollRunnable)
        val length: Int = mAdapter?.getItemCount() ?: 0
        if (length > 1) {
            postDelayed(mAutoScrollRunnable, mIdleTime)
        }
    }

    private fun stopScroll() {
        removeCallbacks(mAutoScrollRunnable)
    }

    fun startAutoScroll(idleTime: Long, scrollTime: Long) {
        // Nothing starts while the pager is invisible or missing, and the times are not stored
        // either.
        if (mViewPager?.visibility == View.VISIBLE) {
            startAutoScrollImp(idleTime, scrollTime)
        }
    }

    fun stopAutoScroll() {
        // Clearing the flag keeps both idle states and reattaching from restarting the scroll.
        mUserAutoScroll = false
        stopScroll()
    }

    fun setAdapter(adapter: BannerAdapter<*>?) {
        // The old adapter loses its pager reference before the new one is wired in.
        mAdapter?.run { attachedViewPager2 = null }
        var needCallBackPerCallBack = false
        mAdapter = adapter
        adapter?.run {
            // Read before the callback is set. An adapter that received data before being wired
            // ran perCallBack to no effect, so its move to the first real item is replayed once
            // the pager has the adapter.
            needCallBackPerCallBack = !hasSetCallBack() && this.itemCount > 0
            setBannerAdapterCallback(adapterCallback)
            attachedViewPager2 = WeakReference(mViewPager)
        }
        (mViewPager)?.adapter = adapter
        if (needCallBackPerCallBack) {
            mAdapter?.run { perCallBack() }
        }
    }

    /**
     * Maps a pager position in the padded list to a data position. With [C, A, B, C, A] (count 5):
     * position 0, the copy of C, maps to 5 - 3 = 2, and position 4, the copy of A, maps to 0.
     * Positions 1 to 3 map to 0 to 2, and unpadded lists pass through unchanged.
     */
    private fun getOriginPos(index: Int): Int {
        return if (isInEditMode) {
            index
        } else {
            val itemCount: Int = mAdapter?.getItemCount() ?: 0
            if (itemCount > 1) {
                when (index) {
                    0 -> {
                        itemCount - 3
                    }
                    itemCount - 1 -> {
                        0
                    }
                    else -> {
                        index - 1
                    }
                }
            } else {
                index
            }
        }
    }

    private fun onViewPagerScrollStateChange(state: Int) {
        // A drag cancels the pending advance so the page does not move under the finger.
        if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
            mDragging = true
            if (mUserAutoScroll) {
                stopScroll()
            }
        }

        // On settling, a padding copy is swapped for its real twin, then the next advance is
        // scheduled.
        if (state == ViewPager2.SCROLL_STATE_IDLE) {
            mDragging = false
            adjustPosition()
            if (mUserAutoScroll) {
                startScroll()
            }
        }
    }

    /**
     * With [C, A, B, C, A], resting on 0 jumps to 3, the real C, and resting on 4 jumps to 1, the
     * real A. The jump is not animated, and both twins are built from the same data item.
     */
    private fun adjustPosition() {
        val currentItem = (mViewPager ?: return).currentItem
        val adapter = mAdapter
        if (adapter != null) {
            val itemCount = adapter.getItemCount()
            if (itemCount > 1) {
                if (currentItem == 0) {
                    setViewPager2CurrentItem(itemCount - 2, false)
                } else if (currentItem == itemCount - 1) {
                    setViewPager2CurrentItem(1, false)
                }
            }
        }
    }

    /**
     * Public entry point; animated changes use the current mScrollTime as their duration.
     */
    fun setViewPager2CurrentItem(item: Int, smoothScroll: Boolean) {
        setViewPager2CurrentItem(item, smoothScroll, mScrollTime)
    }

    private fun setViewPager2CurrentItem(item: Int, smoothScroll: Boolean, time: Long) {
        mViewPager?.setCurrentItem(item, smoothScroll, time)
    }

    /**
     * Animated changes use a fake drag instead of ViewPager2's smooth scroll, so the duration can
     * be chosen. The animator runs from 0 to the pager width times the page distance, and each
     * frame drags by the step since the previous frame. The step is negated because dragging left
     * moves forward: from page 2 to 3 at width 1080, values run 0 to 1080 and the drags sum to
     * -1080.
     */
    fun ViewPager2.setCurrentItem(item: Int, smoothScroll: Boolean, time: Long) {
        if (smoothScroll) {
            // Ending, rather than cancelling, runs the previous animator's onAnimationEnd, so its
            // fake drag is closed before the new one begins.
            if (animator?.isRunning == true){
                animator?.end()
            }
            // The distance is taken from currentItem at this moment; a distance of zero gives an
            // animation that drags nothing.
            animator = ValueAnimator.ofInt(0, width * (item - currentItem))
            var previousValue = 0
            animator?.addUpdateListener { animation: ValueAnimator ->
                val currentValue = animation.animatedValue as Int
                val currentPxToFakeDrag = (currentValue - previousValue).toFloat()
                try {
                    // Frames that arrive after detaching are skipped. Exceptions from fakeDragBy
                    // are wrapped and passed to BuglyManager.report instead of being thrown.
                    if (isAttachedToWindow) {
                        fakeDragBy(-currentPxToFakeDrag)
                    }
                } catch (e: Exception) {
                    BuglyManager.report(BannerViewV2IgnoreException(e))
                }
                previousValue = currentValue
            }
            animator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // beginFakeDrag on start and endFakeDrag on end bracket every fakeDragBy call
                    // of this animation.
                    beginFakeDrag()
                }

                override fun onAnimationEnd(animation: Animator) {
                    endFakeDrag()
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            animator?.interpolator = AccelerateDecelerateInterpolator()
            animator?.duration = time
            animator?.start()
        } else {
            if (animator?.isRunning == true){
                animator?.end()
            }
            // Inside this extension the call resolves to ViewPager2's own two-argument
            // setCurrentItem, here with smoothScroll false.
            setCurrentItem(item, smoothScroll)
        }
    }

    /**
     * Wrapper under which fake-drag exceptions are reported, keeping the original as the cause.
     */
    inner class BannerViewV2IgnoreException(e: Exception) : Exception("BannerViewV2IgnoreException", e)

    /**
     * Stores a single listener, so a later call replaces the earlier one instead of adding
     * another.
     */
    fun registerOnPageChangeCallback(onPageChangeListener: ViewPager2.OnPageChangeCallback) {
        mUserPageChangeListener = onPageChangeListener
    }

    fun setOnCloseClickListener(onClickListener: View.OnClickListener) {
        mUserCloseClickListener = onClickListener
    }

    fun setPageMargin(pageMargin: Int) {
        if (pageMargin <= 0) {
            mViewPager?.setPageTransformer(null)
        } else {
            mViewPager?.setPageTransformer(MarginPageTransformer(pageMargin))
        }
    }

    /**
     * Draws a row of rounded bars near the bottom: one wider bar for the selected data item and
     * narrower bars for the rest.
     */
    class BannerIndicator : View {

        private val mPaintPageFill = Paint(Paint.ANTI_ALIAS_FLAG)
        private val mPaintFill = Paint(Paint.ANTI_ALIAS_FLAG)
        private var callback: IIndicatorCallback? = null

        fun setCallback(callback: IIndicatorCallback?) {
            this.callback = callback
        }

        interface IIndicatorCallback {
            fun provideItemCount(): Int
            fun provideCurrentItem(): Int
        }

        /**
         *
         * 小圆点距离底部的距离
         */
        private var mDotMarginBottom = 0f

        /**
         *
         * 小圆点距离选中小圆点的宽度
         */
        private var mSelectedWidth = 0f

        /**
         *
         * 小圆点距离未选中小圆点的的宽度
         */
        private var mNormalWidth = 0f

        /**
         *
         * 未选中的小圆点左右间的距离
         */
        private var mDistanceBetweenNormal = 0f

        /**
         * 圆点半径
         */
        private var mDotHeight = 0f

        constructor(context: Context?) : this(context, null)

        constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

        constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
        ) {
            initPaint(context, attrs)
        }

        private fun initPaint(context: Context?, attrs: AttributeSet?) {
            mPaintPageFill.style = Paint.Style.FILL
            mPaintFill.style = Paint.Style.FILL

            // Density-based defaults are set first and serve as fallbacks when an attribute is
            // missing. The indices read here belong to the BannerView styleable, not
            // BannerViewV2's.
            if (context != null) {
                val density: Float = context.resources.displayMetrics.density
                mDotMarginBottom = density * 10
                mSelectedWidth = density * 14
                mNormalWidth = density * 8
                mDistanceBetweenNormal = density * 6
                mDotHeight = density * 5

                if (attrs != null) {
                    val typedArray: TypedArray =
                        context.obtainStyledAttributes(attrs, R.styleable.BannerView)
                    /*未选中圆点颜色*/
                    mPaintPageFill.color = typedArray.getColor(
                        6,
                        Color.WHITE
                    )
                    /*选中圆点颜色*/
                    mPaintFill.color =
                        typedArray.getColor(1, Color.BLACK)
                    /*圆点距离底部的距离*/
                    mDotMarginBottom = typedArray.getDimension(
                        3,
                        mDotMarginBottom
                    )
                    /*选中的小圆点的宽度*/
                    mSelectedWidth = typedArray.getDimension(
                        7,
                        mSelectedWidth
                    )
                    /*未选中的小圆点的宽度*/
                    mNormalWidth = typedArray.getDimension(
                        5,
                        mNormalWidth
                    )
                    /*未选中的小圆点的左右间的距离*/
                    mDistanceBetweenNormal =
                        typedArray.getDimension(
                            4,
                            mDistanceBetweenNormal
                        )
                    /*圆点半径*/
                    mDotHeight = typedArray.getDimension(
                        2,
                        mDotHeight
                    )
                    typedArray.recycle()
                }
            }
        }

        override fun onDraw(canvas: Canvas) {
            // The count includes padding, so 5 entries give 3 dots; an unpadded count is used as
            // is. One dot or none draws nothing.
            val length = callback?.provideItemCount() ?: 0
            if (length <= 0) {
                return
            }

            val dotCount = if (length > 2) length - 2 else length
            if (dotCount == 0 || dotCount == 1) {
                return
            }

            val currentItem = callback?.provideCurrentItem() ?: 0

            // The first bar starts at half the width left over after one selected width, plus a
            // normal width and mDotHeight for each further dot. At density 3, width 1080 and 3
            // dots: 42 + 2 × (24 + 15) = 120, so drawing starts at x = 480.
            val totalLength = measuredWidth - (mSelectedWidth + (dotCount - 1) * (mNormalWidth + mDotHeight))
            var left = totalLength / 2
            // y sits mDotMarginBottom above the bottom edge. Each bar spans down by mDotHeight
            // from y - mDistanceBetweenNormal and uses mDotHeight as its corner radius.
            val y = (measuredHeight - mDotMarginBottom).toFloat()
            val halfSpace = mDistanceBetweenNormal / 2

            for (i in 0 until dotCount) {
                if (currentItem == i) {
                    canvas.drawRoundRect(
                        left,
                        y - mDistanceBetweenNormal,
                        left + mSelectedWidth,
                        y + mDotHeight - mDistanceBetweenNormal,
                        mDotHeight,
                        mDotHeight,
                        mPaintFill
                    )
                    left += mSelectedWidth
                } else {
                    // Unselected bars add half the gap before themselves unless first, and after
                    // themselves unless last; the selected bar adds none. Two unselected bars are
                    // thus a full mDistanceBetweenNormal apart, while the selected bar is half
                    // that from each neighbour.
                    val leftColumn = if (i == 0) 0.0f else halfSpace
                    canvas.drawRoundRect(
                        left + leftColumn,
                        y - mDistanceBetweenNormal,
                        left + leftColumn + mNormalWidth,
                        y + mDotHeight - mDistanceBetweenNormal,
                        mDotHeight,
                        mDotHeight,
                        mPaintPageFill
                    )
                    left += leftColumn + mNormalWidth + if (i == dotCount - 1) 0.0f else halfSpace
                }
            }
        }
    }

    /**
     * FrameLayout around the pager that decides, once a move passes touch slop, whether the
     * gesture belongs to the pager or to the parents. It only toggles the parent's disallow flag
     * and the pager's user input, and leaves the intercept result to FrameLayout's default.
     */
    class NestedScrollableHost : FrameLayout {
        constructor(context: Context, child: ViewPager2, requestDisallowInterceptTouchEvent: Boolean) : super(context) {
            this.child = child
            this.requestDisallowInterceptTouchEvent = requestDisallowInterceptTouchEvent
            this.touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        }

        private var touchSlop = 0
        private var initialX = 0f
        private var initialY = 0f
        private val requestDisallowInterceptTouchEvent: Boolean
        /**
         * Records whether this gesture currently holds a disallow request on the parent, so a
         * request is made or released only when that state changes.
         */
        private var hasRequestDisallowInterceptTouchEvent = false
        private val child: ViewPager2

        private val Int.isVpHorizontal get() = this == ViewPager2.ORIENTATION_HORIZONTAL

        private fun canChildScroll(orientation: Int, delta: Float): Boolean {
            // The direction is the negated sign of delta: delta 1 checks scrolling back (direction
            // -1) and delta -1 checks scrolling forward.
            val direction = -delta.sign.toInt()
            return when (orientation) {
                0 -> child.canScrollHorizontally(direction)
                1 -> child.canScrollVertically(direction)
                else -> throw IllegalArgumentException()
            }
        }

        override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
            handleInterceptTouchEvent(ev)
            return super.onInterceptTouchEvent(ev)
        }

        private fun handleInterceptTouchEvent(ev: MotionEvent) {
            val orientation = child.orientation

            // If the pager cannot scroll either way, as with a single page, touches follow the
            // default path untouched.
            if (!canChildScroll(orientation, 1f) && !canChildScroll(orientation, -1f)) {
                return
            }

            // On down, the parent is told not to intercept at once if the attribute allows it.
            // Pager input is re-enabled in case the previous gesture turned it off.
            if (ev.action == MotionEvent.ACTION_DOWN) {
                initialX = ev.x
                initialY = ev.y

                hasRequestDisallowInterceptTouchEvent = false
                if (requestDisallowInterceptTouchEvent) {
                    parent.requestDisallowInterceptTouchEvent(true)
                    hasRequestDisallowInterceptTouchEvent = true
                }

                child.isUserInputEnabled = true
            } else if (ev.action == MotionEvent.ACTION_MOVE) {
                val dx = ev.x - initialX
                val dy = ev.y - initialY
                val isVpHorizontal = orientation.isVpHorizontal

                // The movement along the pager's own axis is halved, so it must be twice as large
                // to count as parallel. For a horizontal pager with dx 30, dy 20 and slop 16,
                // scaledDx is 15 and scaledDy is 20; 20 passes the slop and is larger, so the
                // gesture is treated as perpendicular.
                val scaledDx = abs(dx) * if (isVpHorizontal) .5f else 1f
                val scaledDy = abs(dy) * if (isVpHorizontal) 1f else .5f

                if (scaledDx > touchSlop || scaledDy > touchSlop) {
                    if (isVpHorizontal == (scaledDy > scaledDx)) {
                        // Gesture is perpendicular, allow all parents to intercept
                        if (hasRequestDisallowInterceptTouchEvent) {
                            parent.requestDisallowInterceptTouchEvent(false)
                            hasRequestDisallowInterceptTouchEvent = false
                        }
                        // Turning off pager input lets the parent take the rest of this gesture;
                        // the next down turns it back on.
                        child.isUserInputEnabled = false
                    } else {
                        // Gesture is parallel, query child if movement in that direction is possible
                        if (canChildScroll(orientation, 1f) || canChildScroll(orientation, -1f)) {
                            // Child can scroll, disallow all parents to intercept
                            if (!hasRequestDisallowInterceptTouchEvent) {
                                parent.requestDisallowInterceptTouchEvent(true)
                                hasRequestDisallowInterceptTouchEvent = true
                            }
                        } else {
                            // Child cannot scroll, allow all parents to intercept
                            if (hasRequestDisallowInterceptTouchEvent) {
                                parent.requestDisallowInterceptTouchEvent(false)
                                hasRequestDisallowInterceptTouchEvent = false
                            }
                            child.isUserInputEnabled = false
                        }
                    }
                }
            }
        }
    }
}
