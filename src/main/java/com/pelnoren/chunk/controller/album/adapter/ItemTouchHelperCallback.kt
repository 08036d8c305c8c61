/*
 * Scales up the item a user long-presses and lets it be dragged up, down, left or right, with
 * swiping disabled. Each callback forwards drag events to OnItemDragListener. A drag produces
 * onSelectedChanged, which starts the animation and calls onStartDragging, then any number of
 * onMove calls that become onItemSwap, then clearView, which calls onEndDragging. Every step is
 * gated by getNeedDrag(): when it returns false, long-press dragging is off and no listener method
 * is reached.
 */
package com.pelnoren.chunk.controller.album.adapter

import android.content.Context
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.controller.album.listener.OnItemDragListener

class ItemTouchHelperCallback(
    private val mItemDragListener: OnItemDragListener,
    private val mContext: Context
) :
    ItemTouchHelper.Callback() {
    private val dragFlag: Int

    init {
        // The flags are computed once and reused for every holder, so all items get the same drag
        // directions; swipe flags are 0, so no swipe gesture starts.
        dragFlag = ItemTouchHelper.Callback.makeMovementFlags(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
            0
        )
    }

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        return dragFlag
    }

    override fun onMove(
        recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder
    ): Boolean {
        if (mItemDragListener.getNeedDrag()) {
            // Layout positions reflect the moves already shown on screen, so each call swaps the
            // dragged view with the one it now covers.
            mItemDragListener.onItemSwap(viewHolder.layoutPosition, target.layoutPosition)
            return true
        }
        return false
    }


    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        // The idle state arrives with a null holder when a drag ends, so the scale-up only runs
        // when a drag is being selected.
        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE || viewHolder == null || !mItemDragListener.getNeedDrag()) {
            return
        }
        val itemWidth = viewHolder.itemView.width
        val itemHeight = viewHolder.itemView.height
        // The item grows from 1.0 to 1.1 on both axes around its centre; for a 200x101 item the
        // pivot is (100, 50.5), because dividing the Int by a Float keeps the fraction.
        val animation = ScaleAnimation(
            1.0f, 1.1f, 1.0f, 1.1f, Animation.ABSOLUTE,
            itemWidth / 2.toFloat(), Animation.ABSOLUTE, itemHeight / 2.toFloat()
        )
        animation.duration = 100
        // fillAfter keeps the item enlarged after the 100 ms run until clearView cancels the
        // animation.
        animation.fillAfter = true
        viewHolder.itemView.startAnimation(animation)
        mItemDragListener.onStartDragging(viewHolder.layoutPosition)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        if (mItemDragListener.getNeedDrag()) {
            val animation = viewHolder.itemView.animation
            // The animation is cancelled before super.clearView so the item is no longer held at
            // the enlarged scale once the drag ends.
            animation?.cancel()
            super.clearView(recyclerView, viewHolder)
            mItemDragListener.onEndDragging()
        }
    }

    override fun isLongPressDragEnabled(): Boolean {
        return mItemDragListener.getNeedDrag()
    }

}
