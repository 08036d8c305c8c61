/*
 * Watches how close a RecyclerView is to the end of this adapter's data and calls a
 * LoadMoreAdapterCallback to fetch more. Attach events, data changes, view-attach events and
 * setting changes all lead to sendLoadMoreCheck. That method posts at most one delayed message to
 * LoadMoreAdapterHandler, which then runs processLoadMoreCheck on the main thread. A check calls
 * the callback when the list is within a pixel distance or an item count of its end. It also sets
 * a processing flag that blocks further checks until setLoadMoreCompleted clears it.
 */
package com.pelnoren.chunk.app.widget.recycler.refresh

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import java.lang.ref.WeakReference

abstract class LoadMoreAdapter<VH : RecyclerView.ViewHolder> : BaseRecyclerViewAdapter<VH>() {

    private var isRecyclerViewAttachedToWindow = false
    /**
     * Held weakly, so once the view is collected get() returns null and no check is scheduled or
     * run.
     */
    private var mAttachingRecyclerView: WeakReference<RecyclerView>? = null
    /**记录上次加载更多时候的数据数量*/
    private var beforeLoadingMoreCount = 0
    /**是否正在进行加载更多的操作处理中*/
    private var isLoadingMoreProcessing = false
    /**是否允许加载更多操作*/
    private var isLoadMoreEnabled = false

    private var mLoadMoreCallback: LoadMoreAdapterCallback? = null

    private val DELAY_CHECK_INTERVAL_NORMAL: Long = 100                 /**正常的延迟更新的时间*/
    private val DELAY_CHECK_INTERVAL_EXCEPTION: Long = 1*1000           /**异常的延迟更新的时间*/

    /**
     * It posts to the main looper, so processLoadMoreCheck runs on the main thread whichever
     * thread scheduled it.
     */
    private val mHandler: LoadMoreAdapterHandler<VH> by lazy { LoadMoreAdapterHandler<VH>(this) }
    /**
     * Set by updateBeforeLoadingMoreCount to 100 ms normally, or to 1000 ms when the last load
     * left the item count unchanged.
     */
    private var mDelayCheckInterval: Long = DELAY_CHECK_INTERVAL_NORMAL /**当前使用的延迟更新的时间*/
    private var mLoadMorePixelRange = 100                               /**加载更多时检测的滑动距离范围，单位像素*/
    private var mLoadMorePositionRange = 2                              /**加载更多时提前检测的item数量*/

    /**
     * Ignores events from any view other than the tracked RecyclerView. Re-attaching schedules a
     * check, because sendLoadMoreCheck schedules nothing while the view is detached.
     */
    private val mRecyclerViewAttachStateListener: View.OnAttachStateChangeListener by lazy { object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            if (v == mAttachingRecyclerView?.get()) {
                isRecyclerViewAttachedToWindow = true
                sendLoadMoreCheck()
            }
        }

        override fun onViewDetachedFromWindow(v: View) {
            if (v == mAttachingRecyclerView?.get()) {
                isRecyclerViewAttachedToWindow = false
            }
        }
    }}

    /**
     * Registered on this adapter itself. Every kind of change falls through to onChanged, so
     * inserts, removals, moves and updates each ask for the same coalesced check.
     */
    private val mDataObserver: RecyclerView.AdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            sendLoadMoreCheck()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            onChanged()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
            onChanged()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            onChanged()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            onChanged()
        }

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            onChanged()
        }
    }

    fun setLoadMorePixelRange(pixel: Int) {
        if (mLoadMorePixelRange != pixel) {
            val temp = mLoadMorePixelRange
            mLoadMorePixelRange = pixel
            // Only a growing range can newly satisfy the check; a smaller range would have fired
            // earlier already.
            if (temp < mLoadMorePixelRange) {
                sendLoadMoreCheck()
            }
        }
    }

    fun setLoadMorePositionRange(positionOffset: Int) {
        if (mLoadMorePositionRange != positionOffset) {
            val temp = mLoadMorePositionRange
            mLoadMorePositionRange = positionOffset
            // Raising the range lowers checkPosition in processLoadMoreCheck, so only an increase
            // needs a new check.
            if (temp < mLoadMorePositionRange) {
                sendLoadMoreCheck()
            }
        }
    }

    /**
     * Each holder that comes on screen asks for a check; the pending-message test in
     * sendLoadMoreCheck collapses a burst of these into one.
     */
    override fun onViewAttachedToWindow(holder: VH) {
        super.onViewAttachedToWindow(holder)
        sendLoadMoreCheck()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Only a switch to a different RecyclerView rebinds, so attaching again to the same one
        // keeps the listener and observer registered once.
        if (mAttachingRecyclerView?.get() != recyclerView) {
            mAttachingRecyclerView?.get()?.removeOnAttachStateChangeListener(mRecyclerViewAttachStateListener)
            // A non-null reference means the observer was registered on an earlier attach, so it
            // is removed before being registered again.
            if (mAttachingRecyclerView != null) {
                unregisterAdapterDataObserver(mDataObserver)
            }
            mAttachingRecyclerView = WeakReference(recyclerView)
            // Seeds the flag from the current state, since the listener only reports later
            // changes.
            isRecyclerViewAttachedToWindow = recyclerView.isAttachedToWindow
            recyclerView.addOnAttachStateChangeListener(mRecyclerViewAttachStateListener)
            registerAdapterDataObserver(mDataObserver)
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        if (mAttachingRecyclerView?.get() == recyclerView) {
            recyclerView.removeOnAttachStateChangeListener(mRecyclerViewAttachStateListener)
            mAttachingRecyclerView = null
            isRecyclerViewAttachedToWindow = false
            unregisterAdapterDataObserver(mDataObserver)
        }
    }

    fun setLoadMoreCallback(callback: LoadMoreAdapterCallback?) {
        mLoadMoreCallback = callback
    }

    /**修改是否允许加载更多操作的标志*/
    fun setLoadMoreEnabled(enabled: Boolean) {
        if (isLoadMoreEnabled != enabled) {
            isLoadMoreEnabled = enabled
            if (enabled && !isLoadingMoreProcessing) {
                sendLoadMoreCheck()
            }
        }
    }

    /**加载完成*/
    @JvmOverloads
    fun setLoadMoreCompleted(loadMoreEnabled: Boolean = isLoadMoreEnabled) {
        isLoadMoreEnabled = loadMoreEnabled
        isLoadingMoreProcessing = false
        if (loadMoreEnabled) {
            sendLoadMoreCheck()
        }
    }

    /**
     * 进行加载更多检测
     */
    internal fun processLoadMoreCheck() {
        val callback = mLoadMoreCallback
        val recyclerView = mAttachingRecyclerView?.get()
        val itemCount = itemCount
        if (null == callback || null == recyclerView || isLoadingMoreProcessing || !isLoadMoreEnabled || itemCount == 0) {
            return
        }
        val lm = recyclerView.layoutManager
        if (null != lm) {
            // In a reversed LinearLayoutManager the load end lies at scroll offset 0. The probe
            // direction is therefore negated, and remainingScrollPixels measures the distance back
            // to the start.
            val isReverse = (lm is LinearLayoutManager)&&(lm.reverseLayout)
            val checkPixel = if (isReverse) -mLoadMorePixelRange else mLoadMorePixelRange
            if (lm.canScrollHorizontally()) {
                // RecyclerView.canScrollHorizontally uses only the sign of checkPixel, so this
                // fires when no scrolling toward the end is left or when less than
                // mLoadMorePixelRange remains.
                if (!recyclerView.canScrollHorizontally(checkPixel) || remainingScrollPixels(recyclerView, true, isReverse) < mLoadMorePixelRange) {
                    isLoadingMoreProcessing = true
                    updateBeforeLoadingMoreCount(itemCount)
                    callback.onLoadMore()
                }
            } else if (lm.canScrollVertically()) {
                if (!recyclerView.canScrollVertically(checkPixel) || remainingScrollPixels(recyclerView, false, isReverse) < mLoadMorePixelRange) {
                    isLoadingMoreProcessing = true
                    updateBeforeLoadingMoreCount(itemCount)
                    callback.onLoadMore()
                }
            }

            /** 通过Position下标的加载更多检测 */
            if (!isLoadingMoreProcessing) {
                if (lm is LinearLayoutManager) {
                    val lastItemPosition = lm.findLastVisibleItemPosition()
                    val checkPosition = itemCount-1-mLoadMorePositionRange          /**检测加载更多item下标*/
                    if (lastItemPosition >= checkPosition) {
                        isLoadingMoreProcessing = true
                        updateBeforeLoadingMoreCount(itemCount)
                        callback.onLoadMore()
                    }
                }
            }
        }
    }

    private fun remainingScrollPixels(recyclerView: RecyclerView, horizontal: Boolean, isReverse: Boolean): Int {
        val offset = if (horizontal) recyclerView.computeHorizontalScrollOffset() else recyclerView.computeVerticalScrollOffset()
        if (isReverse) {
            return offset
        }
        val range = if (horizontal) recyclerView.computeHorizontalScrollRange() else recyclerView.computeVerticalScrollRange()
        val extent = if (horizontal) recyclerView.computeHorizontalScrollExtent() else recyclerView.computeVerticalScrollExtent()
        // Example: range 3000, offset 1800 and extent 1000 leave 200, which does not fire with the
        // default 100. When the content fits the viewport, this is 0 and the check fires.
        return range - offset - extent
    }

    /**
     * 延迟发起加载更多检测
     */
    private fun sendLoadMoreCheck() {
        if (isLoadMoreEnabled && !isLoadingMoreProcessing) {
            /**只有在允许加载更多，且当前没有处于加载更多过程中才能进行状态更改通知*/
            val callback = mLoadMoreCallback
            val recyclerView = mAttachingRecyclerView?.get()
            // While a check is pending, further requests are dropped rather than delayed again, so
            // a check runs at most mDelayCheckInterval after the first request.
            if (recyclerView != null && isRecyclerViewAttachedToWindow && callback != null && !mHandler.hasMessages(mHandler.msgLoadMoreCheck)) {
                /**只有对象为正在使用的RecyclerView且当前状态表示需要监听并没有未到来的相关请求时再发起延迟处理*/
                mHandler.sendEmptyMessageDelayed(mHandler.msgLoadMoreCheck, mDelayCheckInterval)
            }
        }
    }

    /**
     * Called each time a load is triggered. An unchanged count means the previous load added
     * nothing, so later checks wait 1000 ms. For example, two triggers at 30 items switch to the
     * slow interval, and a trigger at 45 switches back.
     */
    private fun updateBeforeLoadingMoreCount(itemCount: Int) {
        if (beforeLoadingMoreCount == itemCount) {
            mDelayCheckInterval = DELAY_CHECK_INTERVAL_EXCEPTION
        } else {
            beforeLoadingMoreCount = itemCount
            mDelayCheckInterval = DELAY_CHECK_INTERVAL_NORMAL
        }
    }

    fun interface LoadMoreAdapterCallback {
        fun onLoadMore()
    }
}
