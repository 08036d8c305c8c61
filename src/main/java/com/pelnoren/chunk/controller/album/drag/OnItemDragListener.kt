package com.pelnoren.chunk.controller.album.drag

import androidx.recyclerview.widget.RecyclerView

/**
 * Told by DragItemHelper when a reorder drag starts, passes over another item, and ends.
 */
interface OnItemDragListener {

    fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, pos: Int)

    fun onItemDragMoving(source: RecyclerView.ViewHolder, from: Int, target: RecyclerView.ViewHolder, to: Int)

    fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int)
}
