/*
 * Base RecyclerView holder that owns one FamilyCardSvgHolder built from the item view and radius;
 * binding and clearing both forward to it, and subclasses override initFamilyInfo to bind extra
 * views.
 */
package com.pelnoren.chunk.controller.adapter.room.holder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.controller.holder.FamilyCardSvgHolder
import com.pelnoren.chunk.model.family.room.RoomFamilyEntity

open class BaseRoomOnlyHaveFamilySvgViewHolder(
    itemView: View,
    radius: Float
) : RecyclerView.ViewHolder(itemView) {

    protected val svgHolder: FamilyCardSvgHolder = FamilyCardSvgHolder(itemView, radius)

    open fun initFamilyInfo(familyInfo: RoomFamilyEntity?) {
        svgHolder.bindData(familyInfo)
    }

    fun clearSvg() {
        svgHolder.clearSvg()
    }
}
