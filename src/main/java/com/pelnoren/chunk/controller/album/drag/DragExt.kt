/*
 * Wraps lambdas into the listener interfaces used by the drag helper and the item touch listener,
 * so callers pass only the callbacks they need and the rest stay no-ops. setItemDragListener
 * replaces any drag listener the helper already held and returns the same helper for chaining.
 * itemTouchListener only builds a listener bound to this RecyclerView and does not register it, so
 * the caller must still add it to receive touch events.
 */
package com.pelnoren.chunk.controller.album.drag

import android.view.View
import androidx.recyclerview.widget.RecyclerView

fun DragItemHelper.setItemDragListener(
    onItemDragStart: (viewHolder: RecyclerView.ViewHolder?, pos: Int) -> Unit = { _, _ -> },
    onItemDragMoving: (source: RecyclerView.ViewHolder, from: Int, target: RecyclerView.ViewHolder, to: Int) -> Unit =
        { _, _, _, _ -> },
    onItemDragEnd: (viewHolder: RecyclerView.ViewHolder, pos: Int) -> Unit = { _, _ -> },
): DragItemHelper {
    // Each override calls invoke explicitly, so the call goes to the lambda parameter of the same
    // name.
    this.setItemDragListener(object : OnItemDragListener {
        override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
            onItemDragStart.invoke(viewHolder, pos)
        }

        override fun onItemDragMoving(
            source: RecyclerView.ViewHolder,
            from: Int,
            target: RecyclerView.ViewHolder,
            to: Int
        ) {
            onItemDragMoving.invoke(source, from, target, to)
        }

        override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int) {
            onItemDragEnd.invoke(viewHolder, pos)
        }
    })
    return this
}

/**
 * The position given to onEventDown can be RecyclerView.NO_POSITION when the touched child has no
 * adapter position.
 */
fun RecyclerView.itemTouchListener(
    onDragPress: (view: View?, pos: Int) -> Unit = {_, _ -> },
    onEventDown: (pos: Int) -> Unit = {}
): ItemTouchListener {
    return ItemTouchListener(
        this,
        object : ItemTouchListener.OnItemClickListener {
            override fun onEventDown(position: Int) {
                onEventDown(position)
            }

            override fun onDragPress(view: View?, position: Int) {
                onDragPress(view, position)
            }
        })
}
