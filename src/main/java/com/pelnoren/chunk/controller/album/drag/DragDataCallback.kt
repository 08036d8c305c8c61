package com.pelnoren.chunk.controller.album.drag

/**
 * description: 拖动排序数据回调
 */
interface DragDataCallback {
    /**
     * 数据调整回调
     * @param fromPosition 拖动前数据位置
     * @param toPosition 拖动后数据位置
     */
    fun dataMove(fromPosition: Int, toPosition: Int)
}
