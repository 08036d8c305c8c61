package com.pelnoren.chunk.controller.album.info

import android.graphics.RectF

//    输入一个在 RecyclerView 数据源中的序号，返回此序号中数据在 RecyclerView 屏幕上的位置

interface AlbumImageLocationProvider {
    /**
     * Returns null when the item at this position has no on-screen view, so callers must handle
     * that.
     */
    fun provideLocation(position: Int): RectF?

    //    在单击图像时，RecyclerView 更新内容以便确保可显示所选图像
    fun onImageSelected(position: Int)
}
