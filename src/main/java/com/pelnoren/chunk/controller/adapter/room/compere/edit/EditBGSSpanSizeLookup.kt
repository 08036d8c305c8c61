/*
 * Span lookup for the edit grid: category entities take spanCount spans, so each fills a whole
 * row, and every other item takes one.
 */
package com.pelnoren.chunk.controller.adapter.room.compere.edit

import androidx.recyclerview.widget.GridLayoutManager

import com.pelnoren.chunk.model.room.compere.CompereBGSCategoryEntity

import java.lang.ref.WeakReference

/**
 * 限制分类条目单独一排
 */
class EditBGSSpanSizeLookup(adapter: RoomCompereEditBGSAdapter) : GridLayoutManager.SpanSizeLookup() {
    internal var spanCount = 1

    /**
     * Held weakly; once the adapter is gone, every position gets span 1.
     */
    private val mAdapterReference = WeakReference(adapter)

    override fun getSpanSize(position: Int): Int {
        return if (mAdapterReference.get()?.getItem(position) is CompereBGSCategoryEntity) {
            spanCount
        } else 1
    }
}
