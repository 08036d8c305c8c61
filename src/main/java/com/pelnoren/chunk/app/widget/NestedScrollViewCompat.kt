/*
 * Extends NestedScrollView so any number of scroll listeners can be registered; onScrollChanged
 * forwards each scroll to every one of them after the base handling.
 */
package com.pelnoren.chunk.app.widget

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

/**
 * NestedScrollView to add or remove scroll monitors from different objects
 */
open class NestedScrollViewCompat : NestedScrollView {

    /**
     * Null while empty: created on the first add and dropped when the last one is removed.
     */
    private var _scrollListeners: ArrayList<OnScrollChangeListener>? = null

    constructor(context: Context) :
        super(context)

    constructor(context: Context, attrs: AttributeSet?) :
            super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr)

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Iterates over a copy, so a listener may add or remove listeners during its callback.
        _scrollListeners?.toTypedArray()?.forEach { listener ->
            listener.onScrollChange(this@NestedScrollViewCompat, l, t, oldl, oldt)
        }
    }

    fun addOnScrollChangeListener(listener: OnScrollChangeListener) {
        if (_scrollListeners == null) {
            _scrollListeners = arrayListOf()
        }
        // Duplicates are kept, so a listener added twice is called twice and needs two removals.
        _scrollListeners!!.add(listener)

    }

    fun removeOnScrollChangeListener(listener: OnScrollChangeListener) {
        _scrollListeners?.remove(listener)
        if (_scrollListeners?.size == 0) {
            _scrollListeners = null
        }
    }
}
