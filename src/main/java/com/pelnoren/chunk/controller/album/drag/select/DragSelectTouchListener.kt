package com.pelnoren.chunk.controller.album.drag.select

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Once started on an item (startDragSelection), follows the finger over a RecyclerView and reports
 * the items entering and leaving the range between the first item and the one under the finger;
 * near the top or bottom edge the list scrolls on by itself. The sweep ends when the finger lifts.
 * Add it to the RecyclerView with addOnItemTouchListener.
 */
class DragSelectTouchListener : RecyclerView.OnItemTouchListener {

    /**
     * Told about the sweep: its start, the items entering or leaving its range, and its end.
     */
    interface OnDragSelectListener {
        fun onSelectionStarted(start: Int)

        fun onSelectChange(start: Int, end: Int, isSelected: Boolean)

        fun onSelectionFinished(end: Int)
    }

    private var selectListener: OnDragSelectListener? = null
    private var recyclerView: RecyclerView? = null
    private var isActive = false
    private var start = RecyclerView.NO_POSITION
    private var end = RecyclerView.NO_POSITION
    private var lastX = 0f
    private var lastY = 0f
    private var scrollSpeed = 0

    private val autoScroll = object : Runnable {
        override fun run() {
            val view = recyclerView ?: return
            if (scrollSpeed != 0 && isActive) {
                view.scrollBy(0, scrollSpeed)
                updateSelectedRange(view, lastX, lastY)
                view.postOnAnimation(this)
            }
        }
    }

    fun withSelectListener(listener: OnDragSelectListener?): DragSelectTouchListener {
        this.selectListener = listener
        return this
    }

    fun startDragSelection(position: Int) {
        if (position == RecyclerView.NO_POSITION) return
        isActive = true
        start = position
        end = position
        selectListener?.onSelectionStarted(position)
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        recyclerView = rv
        if (!isActive || rv.adapter == null || rv.adapter!!.itemCount == 0) {
            return false
        }
        val action = e.actionMasked
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            finish(rv)
            return false
        }
        return true
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        if (!isActive) return
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                lastX = e.x
                lastY = e.y
                updateSelectedRange(rv, e.x, e.y)
                updateAutoScroll(rv, e.y)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_UP -> finish(rv)
        }
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }

    /**
     * The top and bottom eighth of the list scroll it, the faster the nearer the edge.
     */
    private fun updateAutoScroll(rv: RecyclerView, y: Float) {
        val hotspot = rv.height / 8f
        val maxSpeed = (16 * rv.resources.displayMetrics.density).toInt()
        val speed = when {
            hotspot <= 0f -> 0
            y < hotspot -> -((hotspot - y) / hotspot * maxSpeed).toInt().coerceAtLeast(1)
            y > rv.height - hotspot -> ((y - (rv.height - hotspot)) / hotspot * maxSpeed).toInt().coerceAtLeast(1)
            else -> 0
        }
        val wasScrolling = scrollSpeed != 0
        scrollSpeed = speed
        if (speed != 0 && !wasScrolling) {
            rv.removeCallbacks(autoScroll)
            rv.postOnAnimation(autoScroll)
        }
    }

    private fun updateSelectedRange(rv: RecyclerView, x: Float, y: Float) {
        val child = rv.findChildViewUnder(x, y) ?: return
        val position = rv.getChildAdapterPosition(child)
        if (position == RecyclerView.NO_POSITION || position == end) return
        val listener = selectListener
        val oldMin = minOf(start, end)
        val oldMax = maxOf(start, end)
        end = position
        val newMin = minOf(start, end)
        val newMax = maxOf(start, end)
        if (listener == null) return
        // Items that left the range, then items that entered it.
        if (oldMin < newMin) listener.onSelectChange(oldMin, newMin - 1, false)
        if (oldMax > newMax) listener.onSelectChange(newMax + 1, oldMax, false)
        if (newMin < oldMin) listener.onSelectChange(newMin, oldMin - 1, true)
        if (newMax > oldMax) listener.onSelectChange(oldMax + 1, newMax, true)
    }

    private fun finish(rv: RecyclerView) {
        if (!isActive) return
        isActive = false
        scrollSpeed = 0
        rv.removeCallbacks(autoScroll)
        val last = end
        start = RecyclerView.NO_POSITION
        end = RecyclerView.NO_POSITION
        selectListener?.onSelectionFinished(last)
    }
}
