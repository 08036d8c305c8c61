/*
 * A RecyclerView that watches its ancestors' scrolling and raises `isScrollingByParent` while a
 * parent is moving, so registered listeners can react. On attach it walks the whole parent chain
 * and registers one shared scroll listener on every `NestedScrollViewCompat`, and one shared
 * offset listener on the `AppBarLayout` of every `CoordinatorLayout`. Each event stamps a time and
 * posts two delayed checks to a main-looper handler: a scrolling check that sets the flag, and a
 * single recover check that clears it after a quiet spell. Detaching removes the listeners, drops
 * pending messages, unbinds any `HeaderScrollView` ancestors and resets the flag; a bind request
 * survives reattachment.
 */
package com.pelnoren.chunk.app.widget.recycler

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.view.ViewParent
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.get
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.pelnoren.chunk.app.widget.NestedScrollViewCompat
import com.pelnoren.chunk.app.widget.appbar.HeaderScrollView
import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue

class RoomPreviewRecyclerView : RecyclerView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Added to `_recoverIntervalMillis` in `reachRecoverPoint`, giving 500 + (-50) = 450 ms, so a
     * recover message that fires slightly early still clears the flag.
     */
    private val _handlerTimeOffsetMillis = -50L //定时器时间误差修正

    /**
     * 是否由父级控制滑动事件
     */
    var isScrollingByParent = false
        private set

    /**
     * 最小更新间隔时间，间隔之间的事件将以第一次事件为准
     */
    private val _scrollingIntervalMillis = 100L

    /**
     * 最小恢复父级控制时间间隔，没有进行滑动或触摸操作时间大于此值时，可以进行父级控制
     */
    private val _recoverIntervalMillis = 500L

    /**
     * 上次滑动事件执行时间点，用于判断定时点是否执行
     */
    private var _lastScrollOrOffsetChangeTimeMillis = 0L

    /**
     * Records each scroll view that received `_scrollListener`, used only to unregister on detach;
     * entries are weak, so views already collected are skipped.
     */
    private var _addListenerScrollViewsRef: LinkedBlockingQueue<WeakReference<NestedScrollViewCompat>>? =
        null

    /**
     * One instance is shared by all scroll views found, and is kept so that same instance can be
     * passed to `removeOnScrollChangeListener`.
     */
    private var _scrollListener: NestedScrollView.OnScrollChangeListener? = null
    private var _addListenerAppBarLayoutsRef: LinkedBlockingQueue<WeakReference<AppBarLayout>>? =
        null
    private var _offsetChangeListener: AppBarLayout.OnOffsetChangedListener? = null

    /**
     * `LinkedBlockingQueue` iterates weakly consistently, so a listener that removes itself during
     * `updateScrollingByParent` does not throw `ConcurrentModificationException`.
     */
    private val _scrollingByParentListeners: LinkedBlockingQueue<ScrollingByParentListener> by lazy {
        LinkedBlockingQueue<ScrollingByParentListener>()
    }

    /**
     * Exists only while attached; the listeners reach it through `?.apply`, so events arriving
     * after detach do nothing.
     */
    private var _innerHandler: InnerHandler? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Created before the listeners are registered, because every callback does its work
        // through this handler.
        _innerHandler = InnerHandler(this)
        loopParentAndAddListeners()

        // Detach unbinds but leaves `_isBindingToParentHeaderScrollView` set, so an earlier bind
        // request is restored here on reattach.
        if (_isBindingToParentHeaderScrollView) {
            bindToParentHeaderScrollViewInternal()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Clears the weak view reference and removes every queued message, so no pending check
        // reaches the detached view.
        _innerHandler?.release()
        _innerHandler = null

        // 移除滚动监听事件
        val scrollViews = _addListenerScrollViewsRef
        _addListenerScrollViewsRef = null
        val listener = _scrollListener
        _scrollListener = null
        if (listener != null) {
            scrollViews?.forEach {
                val scrollView = it.get()
                if (scrollView != null) {
                    scrollView.removeOnScrollChangeListener(listener)
                }
            }
        }

        val appBarLayouts = _addListenerAppBarLayoutsRef
        _addListenerAppBarLayoutsRef = null
        val offsetChangeListener = _offsetChangeListener
        _offsetChangeListener = null
        if (offsetChangeListener != null) {
            appBarLayouts?.forEach {
                val appBarLayout = it.get()
                if (appBarLayout != null) {
                    appBarLayout.removeOnOffsetChangedListener(offsetChangeListener)
                }
            }
        }

        unbindFromParentHeaderScrollViewInternal()
        // Notifies listeners if the flag was set, so they do not stay in the parent-scrolling
        // state after detach.
        updateScrollingByParent(false)
    }

    fun addScrollingByParentListener(l: ScrollingByParentListener?) {
        if (l != null) {
            // The new listener is told the current state at once; there is no duplicate check, so
            // adding it twice gives two callbacks per change.
            l.onScrollingByParentStateChanged(isScrollingByParent)
            _scrollingByParentListeners.offer(l)
        }
    }

    fun removeScrollingByParentListener(l: ScrollingByParentListener?) {
        if (l != null) {
            _scrollingByParentListeners.remove(l)
        }
    }

    private var _isBindingToParentHeaderScrollView = false
    private var _attachedHeaderScrollViews: LinkedBlockingQueue<WeakReference<HeaderScrollView>>? =
        null

    /**
     * 绑定最近的父级[HeaderScrollView]
     */
    fun bindToParentHeaderScrollView() {
        _isBindingToParentHeaderScrollView = true
        bindToParentHeaderScrollViewInternal()
    }

    fun unbindFromParentHeaderScrollView() {
        _isBindingToParentHeaderScrollView = false
        unbindFromParentHeaderScrollViewInternal()
    }

    /**
     * Walks every ancestor up to the root, not just the nearest one, and works on local copies so
     * each listener is created on the first match and reused for later ones.
     */
    private fun loopParentAndAddListeners() {
        var parent: ViewParent? = parent
        var appBarLayout: AppBarLayout?
        var scrollView: NestedScrollViewCompat?
        var scrollViewsRef = _addListenerScrollViewsRef
        var scrollListener = _scrollListener
        var appBarLayoutsRef = _addListenerAppBarLayoutsRef
        var offsetChangedListener = _offsetChangeListener
        while (parent != null) {
            if (parent is NestedScrollViewCompat) {
                scrollView = parent
                if (scrollListener == null) {
                    // Example: events at t=0 and t=40 each queue a check; the check at t=100
                    // compares 40 > 0 and sets the flag, while a lone event at t=0 leaves it
                    // false. The recover check at t=540 sees 500 > 450 and clears it.
                    scrollListener = NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                        _innerHandler?.apply {
                            val currentTime = System.currentTimeMillis()
                            _lastScrollOrOffsetChangeTimeMillis = currentTime
                            if (!isScrollingByParent) {
                                offerScrollingPoint(currentTime, _scrollingIntervalMillis)
                            }
                            updateRecoverPoint(_recoverIntervalMillis)
                        }
                    }
                    _scrollListener = scrollListener
                }
                scrollView.addOnScrollChangeListener(scrollListener)
                if (scrollViewsRef == null) {
                    scrollViewsRef = LinkedBlockingQueue<WeakReference<NestedScrollViewCompat>>()
                    _addListenerScrollViewsRef = scrollViewsRef
                }
                scrollViewsRef.offer(WeakReference(scrollView))
            } else if (parent is CoordinatorLayout) {
                appBarLayout = findAppBarLayout(parent)
                if (appBarLayout != null) {
                    if (offsetChangedListener == null) {
                        // Applies the same timing to AppBarLayout offset changes, so a collapsing
                        // or expanding bar counts as parent scrolling.
                        offsetChangedListener = AppBarLayout.OnOffsetChangedListener { barLayout, verticalOffset ->
                            _innerHandler?.apply {
                                val currentTime = System.currentTimeMillis()
                                _lastScrollOrOffsetChangeTimeMillis = currentTime
                                if (!isScrollingByParent) {
                                    offerScrollingPoint(currentTime, _scrollingIntervalMillis)
                                }
                                updateRecoverPoint(_recoverIntervalMillis)
                            }
                        }
                        _offsetChangeListener = offsetChangedListener
                    }
                    appBarLayout.addOnOffsetChangedListener(offsetChangedListener)
                    if (appBarLayoutsRef == null) {
                        appBarLayoutsRef = LinkedBlockingQueue<WeakReference<AppBarLayout>>()
                        _addListenerAppBarLayoutsRef = appBarLayoutsRef
                    }
                    appBarLayoutsRef.offer(WeakReference(appBarLayout))
                }
            }

            parent = parent.parent
        }
    }

    /**
     * Checks only direct children and returns the first `AppBarLayout`; returns null when the
     * layout is null or has none.
     */
    private fun findAppBarLayout(viewGroup: CoordinatorLayout?): AppBarLayout? {
        if (viewGroup == null) {
            return null
        }
        val count = viewGroup.childCount
        var child: View? = null
        for (i in 0 until count) {
            val targetChild = viewGroup[i]
            if (targetChild is AppBarLayout) {
                child = targetChild
                break
            }
        }
        return if (child is AppBarLayout) {
            child
        } else {
            null
        }
    }

    /**
     * Listeners hear only real transitions; calling again with the current state is silent.
     */
    private fun updateScrollingByParent(newState: Boolean) {
        if (isScrollingByParent != newState) {
            isScrollingByParent = newState
            _scrollingByParentListeners.forEach { it.onScrollingByParentStateChanged(newState) }
        }
    }

    /**
     * `scrollingTime` is the time of the event that queued this check, so the flag turns on only
     * if another event arrived within the following 100 ms.
     */
    internal fun reachScrollingPoint(scrollingTime: Long) {
        if (_lastScrollOrOffsetChangeTimeMillis > scrollingTime) {
            updateScrollingByParent(true)
        }
    }

    /**
     * Measures from the current time rather than the message's schedule, so it clears only after
     * more than 450 ms without any scroll or offset event.
     */
    internal fun reachRecoverPoint() {
        val currentTime = System.currentTimeMillis()
        if (currentTime - _lastScrollOrOffsetChangeTimeMillis > _recoverIntervalMillis + _handlerTimeOffsetMillis) {
            updateScrollingByParent(false)
        }
    }

    private fun bindToParentHeaderScrollViewInternal() {
        // Runs only while attached and while nothing is bound, so repeated calls do not attach
        // twice; a call made while detached is retried by `onAttachedToWindow`.
        if (isAttachedToWindow && (_attachedHeaderScrollViews == null || _attachedHeaderScrollViews?.isEmpty() == true)) {
            var parent = parent
            var headerScrollView: HeaderScrollView?

            while (parent != null) {

                // Every `HeaderScrollView` in the chain is attached, not only the nearest one.
                if (parent is HeaderScrollView) {
                    headerScrollView = parent
                    headerScrollView.attachChildRecyclerView(this)
                    if (_attachedHeaderScrollViews == null) {
                        _attachedHeaderScrollViews =
                            LinkedBlockingQueue<WeakReference<HeaderScrollView>>()
                    }
                    _attachedHeaderScrollViews?.offer(WeakReference(headerScrollView))
                }

                parent = parent.parent
            }
        }
    }

    private fun unbindFromParentHeaderScrollViewInternal() {
        // Detaches from each ancestor still alive, then drops the queue so a later bind passes the
        // emptiness check.
        _attachedHeaderScrollViews?.forEach { it.get()?.detachChildRecyclerView(this) }
        _attachedHeaderScrollViews = null
    }

    interface ScrollingByParentListener {
        fun onScrollingByParentStateChanged(isScrollingByParent: Boolean)
    }

    /**
     * Bound to the main looper, so checks run on the UI thread; the view is held weakly, so
     * pending messages do not keep it reachable.
     */
    private class InnerHandler(rv: RoomPreviewRecyclerView) :
        Handler(Looper.getMainLooper()) {
        private val _msgCodeScrolling = 0x01
        private val _msgCodeRecover = 0x02
        private val _viewRef = WeakReference(rv)

        /**
         * Earlier scrolling messages are not removed; each one carries its own event time as a
         * boxed `Long` in `obj`.
         */
        fun offerScrollingPoint(scrollingTime: Long, timeMillis: Long) {
            sendMessageDelayed(
                Message.obtain(this, _msgCodeScrolling, scrollingTime),
                timeMillis
            )
        }

        /**
         * Removing the pending recover message first means only the latest event's deadline is
         * checked.
         */
        fun updateRecoverPoint(timeMillis: Long) {
            removeMessages(_msgCodeRecover)
            sendEmptyMessageDelayed(_msgCodeRecover, timeMillis)
        }

        fun release() {
            _viewRef.clear()
            removeCallbacksAndMessages(null)
        }

        override fun handleMessage(msg: Message) {
            // Returns when `release` has cleared the reference.
            val view = _viewRef.get() ?: return

            if (msg.what == _msgCodeScrolling) {
                view.reachScrollingPoint(msg.obj as Long)
            } else if (msg.what == _msgCodeRecover) {
                view.reachRecoverPoint()
            }
        }
    }

}
