package com.pelnoren.chunk.app.widget.appbar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.widget.NestedScrollViewCompat
import java.lang.ref.WeakReference

/**
 * Scroll view holding a header above lists: when an attached list is scrolled up, this view
 * scrolls first until the header is out of sight, and only then the list moves. Scrolling down,
 * the list scrolls back to its top before the header comes back (NestedScrollView's own handling
 * of what the list leaves unconsumed).
 */
class HeaderScrollView : NestedScrollViewCompat {

    private val attachedRecyclerViews = ArrayList<WeakReference<RecyclerView>>()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun attachChildRecyclerView(recyclerView: RecyclerView) {
        attachedRecyclerViews.removeAll { it.get() == null }
        if (attachedRecyclerViews.none { it.get() == recyclerView }) {
            attachedRecyclerViews.add(WeakReference(recyclerView))
        }
    }

    fun detachChildRecyclerView(recyclerView: RecyclerView) {
        attachedRecyclerViews.removeAll { it.get() == null || it.get() == recyclerView }
    }

    private fun isAttachedChild(target: View): Boolean = attachedRecyclerViews.any { it.get() == target }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        if (dy > 0 && isAttachedChild(target) && canScrollVertically(1)) {
            val before = scrollY
            scrollBy(0, dy)
            consumed[1] += scrollY - before
            return
        }
        super.onNestedPreScroll(target, dx, dy, consumed, type)
    }
}
