/*
 * Binds the favorites category header by switching its height between 0 and 41 dp, based on the
 * adapter's edit mode at each bind, and requests layout only when the height actually changes.
 */
package com.pelnoren.chunk.controller.adapter.room.compere.edit

import android.view.View
import android.view.ViewGroup

import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.model.room.compere.CompereBGSCategoryEntity

import java.lang.ref.WeakReference

/**
 * Favorites category header, collapsed to zero height while the adapter is in edit mode.
 */
class FavoritesCategoryHolder(view: View, adapter: RoomCompereEditBGSAdapter) : AbsCategoryHolder(view) {
    /**
     * Converted to pixels once, because layout heights are in pixels.
     */
    private val dp41Value = DipPxConversion.dip2px(view.context, 41F)
    private val mAdapterWeakReference = WeakReference(adapter)

    override fun bind(position: Int, category: CompereBGSCategoryEntity) {
        val layoutParams: ViewGroup.LayoutParams? = itemView.layoutParams
        var shouldRequestLayout = false
        // With the adapter gone this counts as not editing, so the header shows. For example,
        // entering edit mode and rebinding takes the height from 41 dp to 0 and triggers one
        // requestLayout.
        if (mAdapterWeakReference.get()?.isEditMode == true) {
            if (layoutParams?.height != 0) {
                shouldRequestLayout = true
                layoutParams!!.height = 0
            } // else 在布局中稳定状态 无需设置
        } else {
            if (layoutParams?.height != dp41Value) {
                shouldRequestLayout = true
                layoutParams!!.height = dp41Value
            } // else 在布局中稳定状态 无需设置
        }

        // Skipped when the height already matches, which avoids a needless layout pass on every
        // rebind.
        if (shouldRequestLayout) {
            itemView.requestLayout()
        }
    }
}
