/*
 * Adapts ItemTouchHelper to drag-only reordering, with swipes disabled. A drag raises the start
 * event in onSelectedChanged. Each accepted move goes to the data callback and then to the drag
 * listener. clearView raises the end event once. No drag is possible until setDragMoveFlags
 * supplies directions, because the flags start at 0.
 */
package com.pelnoren.chunk.controller.album.drag

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * description: 用于拖拽排序的工具类
 */
class DragItemHelper : ItemTouchHelper.Callback() {

    private var _dataCallback: DragDataCallback? = null
    private val _itemTouchHelper: ItemTouchHelper = ItemTouchHelper(this)
    private var _isLongPressDragEnabled: Boolean = true
    private var _dragMoveFlags: Int = 0
    private var recyclerView: RecyclerView? = null
    private var mOnItemDragListener: OnItemDragListener? = null
    /**
     * Stays true from drag start until clearView reports the end, so an end event is sent only for
     * a selection that began as a drag.
     */
    private var isDrag = false

    /**
     * Skips re-attaching the same view; passing null detaches the helper from its current list.
     */
    fun attachToRecyclerView(recyclerView: RecyclerView?): DragItemHelper {
        if (this.recyclerView == recyclerView) {
            return this
        }
        this.recyclerView = recyclerView
        _itemTouchHelper.attachToRecyclerView(recyclerView)
        return this
    }

    /**
     * 是否支持长按操作
     * @param isLongPressDragEnabled 是否支持长按操作，默认支持，支持时，长按item即可拖动
     */
    fun setLongPressDragEnabled(isLongPressDragEnabled: Boolean): DragItemHelper {
        _isLongPressDragEnabled = isLongPressDragEnabled
        return this
    }

    /**
     * 设置item拖动方向
     * 需使用 ItemTouchHelper 方向标志组合的方式，如 ItemTouchHelper.UP or ItemTouchHelper.DOWN
     */
    fun setDragMoveFlags(dragMoveFlags: Int): DragItemHelper {
        this._dragMoveFlags = dragMoveFlags
        return this
    }

    /**
     * 开始一个拖动，开启后可以手动拖动item
     * @param holder 需要进行拖动操作的holder
     */
    fun startDrag(holder: RecyclerView.ViewHolder): DragItemHelper {
        _itemTouchHelper.startDrag(holder)
        return this
    }

    /**
     * 开始一个拖动，开启后可以手动拖动item
     * @param position 需要进行拖动操作的holder的位置
     */
    fun startDrag(position: Int): DragItemHelper {
        // Does nothing when the position has no laid-out holder, for example when the item is
        // scrolled off screen.
        recyclerView?.findViewHolderForAdapterPosition(position)?.let {
            _itemTouchHelper.startDrag(it)
        }
        return this
    }

    /**
     * Only the drag state reports a start. ItemTouchHelper also calls this with the idle state
     * when a drag finishes, and that call is ignored here. A null holder reports position -1.
     */
    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            isDrag = true
            mOnItemDragListener?.onItemDragStart(viewHolder, viewHolder?.bindingAdapterPosition ?: -1)
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Accepting every target makes ItemTouchHelper call onMoved for each item the dragged one
        // passes over.
        return true
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Swipe flags are 0, so onSwiped is never reached.
        return makeMovementFlags(_dragMoveFlags, 0) // 设置可以支持的拖拽方向
    }

    override fun onMoved(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        fromPos: Int,
        target: RecyclerView.ViewHolder,
        toPos: Int,
        x: Int,
        y: Int
    ) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y)
        // Positions are read again from the holders after super, instead of using fromPos and
        // toPos. Dragging the item at 2 over the one at 3 gives dataMove(2, 3). The move is
        // dropped if either holder has lost its adapter position.
        val from: Int = viewHolder.bindingAdapterPosition
        val to: Int = target.bindingAdapterPosition
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) {
            return
        }
        _dataCallback?.dataMove(from, to)
        mOnItemDragListener?.onItemDragMoving(viewHolder, from, target, to)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // 不需要滑动操作
    }

    override fun isLongPressDragEnabled(): Boolean {
        return _isLongPressDragEnabled
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        val position: Int = getViewHolderPosition(viewHolder)
        // The position can be NO_POSITION if the item was removed. Resetting the flag keeps later
        // clearView calls silent.
        if (isDrag) {
            mOnItemDragListener?.onItemDragEnd(viewHolder, position)
            isDrag = false
        }
    }

    private fun getViewHolderPosition(viewHolder: RecyclerView.ViewHolder?): Int {
        return viewHolder?.bindingAdapterPosition ?: RecyclerView.NO_POSITION
    }

    fun setItemDragListener(onItemDragListener: OnItemDragListener?): DragItemHelper {
        this.mOnItemDragListener = onItemDragListener
        return this
    }

    fun setDataCallback(callback: DragDataCallback): DragItemHelper {
        this._dataCallback = callback
        return this
    }
}
