/*
 * Reports how far the host view's bottom edge reaches below the bottom edge of its nearest
 * CoordinatorLayout ancestor. onAttachedToWindow finds that coordinator, its first AppBarLayout
 * child and the nearest NestedScrollViewCompat ancestor, reports the current overflow once, and
 * registers listeners on the app bar and the scroll view. Those listeners call updateExceedHeight,
 * which notifies appBarNestedScrollListener only when the value changes. onDetachedFromWindow
 * removes both listeners and reports 0, so calls should come in attach/detach pairs.
 */
package com.pelnoren.chunk.app.widget

import android.view.View
import android.view.ViewParent
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.get
import androidx.core.widget.NestedScrollView
import com.google.android.material.appbar.AppBarLayout

class AppBarNestedScrollHelper(private val view: View) {

    fun interface AppBarNestedScrollListener{

        fun onExceedHeightChanged(exceededHeight: Int)
    }
    //控件溢出的高度
    private var mPreExceedHeight: Int =0

    //控件所在的canrdinatorLayout
    private var mCurrentCoordinatorLayout : CoordinatorLayout?=null

    //控件所在的appBarLayout
    private var mCurrentAppBarLayout : AppBarLayout?=null

    //控件所在的父NestedScrollView
    private var mParentNestedScrollView: NestedScrollViewCompat?=null

    //复用数组节省内存
    private val locationInWindow : IntArray by lazy { IntArray(2) }

    //appBar偏移量发生改变回调
    private val mOffsetChangeListener : AppBarLayout.OnOffsetChangedListener by lazy {
        // Drops callbacks from any other app bar and repeated offsets; because mPreVerticalOffset
        // starts at Int.MAX_VALUE, the first real offset always triggers a recompute.
        AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (appBarLayout == mCurrentAppBarLayout && mPreVerticalOffset != verticalOffset) {
                mPreVerticalOffset = verticalOffset
                updateExceedHeight()
            }
        }
    }

    private val mNestedScrollListener: NestedScrollView.OnScrollChangeListener by lazy {
        // Recomputes only for the tracked scroll view, and only when the vertical position
        // actually moved; horizontal scrolling is ignored.
        NestedScrollView.OnScrollChangeListener { nestedScrollView, _, scrollY, _, oldScrollY ->
            if (nestedScrollView == mParentNestedScrollView && scrollY != oldScrollY) {
                updateExceedHeight()
            }
        }
    }

    /**
     * Int.MAX_VALUE means no offset has been seen yet; it is reset on attach and detach, so the
     * first callback after reattaching is never filtered out.
     */
    private var mPreVerticalOffset: Int =Int.MAX_VALUE

    internal var appBarNestedScrollListener: AppBarNestedScrollListener? = null

    //控件附加到窗口后，初始化appBar和父布局nestedScroll相关
    internal fun onAttachedToWindow(){
        this.mPreVerticalOffset = Int.MAX_VALUE
        this.mCurrentCoordinatorLayout = findCoordinateLayout()
        this.mCurrentAppBarLayout = findAppBarLayout(this.mCurrentCoordinatorLayout)
        // Reporting right away delivers the starting overflow before any offset or scroll event
        // arrives.
        this.mCurrentAppBarLayout?.let {
            updateExceedHeight()
            it.addOnOffsetChangedListener(mOffsetChangeListener)
        }
        this.mParentNestedScrollView= findNestedScrollView()
        this.mParentNestedScrollView?.let {
            updateExceedHeight()
            it.addOnScrollChangeListener(mNestedScrollListener)
        }
    }

    /**
     * Passing force = true re-sends the value even when it equals the last one reported.
     */
    internal fun updateExceedHeight(force:Boolean=false){
        val exceededHeight = calculateViewExceedHeight()
        if (force || exceededHeight != mPreExceedHeight){
            this.mPreExceedHeight = exceededHeight
            appBarNestedScrollListener?.onExceedHeightChanged(this.mPreExceedHeight)
        }
    }

    //控件解绑，appBarLayout和父布局nestedScrollView解绑
    internal fun onDetachedFromWindow(){
        this.mCurrentAppBarLayout?.removeOnOffsetChangedListener(mOffsetChangeListener)
        this.mCurrentAppBarLayout=null
        this.mParentNestedScrollView?.removeOnScrollChangeListener(mNestedScrollListener)
        this.mParentNestedScrollView=null
        this.mPreExceedHeight = 0
        // Sent unconditionally so the listener ends at 0 even if 0 was already the last value.
        appBarNestedScrollListener?.onExceedHeightChanged(this.mPreExceedHeight)
        this.mPreVerticalOffset = Int.MAX_VALUE
    }

    //计算相对appBarLayout控件溢出高度
    private fun calculateViewExceedHeight():Int{

        // Example: coordinator top 100 with height 800 gives bottom 900; view top 850 with height
        // 200 gives bottom 1050, so 150 is returned. A view ending above 900 yields 0, and so does
        // having no coordinator.
        mCurrentCoordinatorLayout?.let {
            // The shared array is overwritten by the second getLocationInWindow call, so
            // coordinatorBottom must be read first.
            it.getLocationInWindow(locationInWindow)
            val coordinatorBottom = locationInWindow[1]+it.height
            view.getLocationInWindow(locationInWindow)
            val viewBottom = locationInWindow[1]+view.height
            return (viewBottom-coordinatorBottom).coerceAtLeast(0)
        }
        return 0
    }

    //找到控件所在的coordinator
    private fun findCoordinateLayout() : CoordinatorLayout?{
        var temp: ViewParent? = view.parent
        // Climbs the ancestor chain, so the nearest CoordinatorLayout wins; reaching the root
        // yields null.
        while (temp!=null && temp !is CoordinatorLayout){
            temp = temp.parent
        }
        return (temp as? CoordinatorLayout)
    }
    //找到控件所在的appBarLayout
    private fun findAppBarLayout(coordinatorLayout: CoordinatorLayout?) : AppBarLayout?{


        coordinatorLayout?.let {
            val childCount = it.childCount
            // Checks only direct children of the coordinator and returns the first AppBarLayout
            // found.
            for (_index in 0 until childCount){
                val child = it[_index]
                if (child is AppBarLayout)
                    return child
            }
        }
        return null
    }

    //找到控件所在的nestedScrollView
    private fun findNestedScrollView(): NestedScrollViewCompat?{
        var temp: ViewParent? = view.parent
        while (temp!=null && temp !is NestedScrollViewCompat){
            temp = temp.parent
        }
        return (temp as? NestedScrollViewCompat)
    }
}
