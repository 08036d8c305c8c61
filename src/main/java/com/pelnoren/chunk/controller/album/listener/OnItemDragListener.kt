/*
 * Declares the drag callbacks: whether dragging is enabled, item swaps, and drag start and end.
 */
package com.pelnoren.chunk.controller.album.listener

interface OnItemDragListener {

    fun getNeedDrag(): Boolean

    fun onItemSwap(fromPosition: Int, toPosition: Int)

    fun onStartDragging(position: Int)

    fun onEndDragging()

}
