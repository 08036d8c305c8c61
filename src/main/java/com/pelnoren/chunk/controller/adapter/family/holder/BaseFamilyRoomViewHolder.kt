/*
 * Base for the family room list cells. One click listener serves both the whole item and the
 * delete icon, and bindData stores the room entity as the tag on both. Subclasses call
 * super.bindData first to set the end margin and delete-icon visibility, then fill their own
 * views.
 */
package com.pelnoren.chunk.controller.adapter.family.holder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.controller.adapter.room.holder.BaseRoomHaveFamilySvgViewHolder
import com.pelnoren.chunk.model.family.information.FamilyRoomEntity
import com.pelnoren.party.R

abstract class BaseFamilyRoomViewHolder constructor(itemView: View, onClickListener: OnBaseClickListener)
    : BaseRoomHaveFamilySvgViewHolder(itemView, 17f) {
    private val mFamilyRoomIvRoomDelete: ImageView = itemView.findViewById(R.id.imgRoomDelete)

    init {
        // The listener is cast to View.OnClickListener here, so an OnBaseClickListener that does
        // not implement it fails with a ClassCastException when the holder is built.
        itemView.setOnClickListener(onClickListener as View.OnClickListener)
        mFamilyRoomIvRoomDelete.setOnClickListener(onClickListener as View.OnClickListener)
    }

    open fun bindData(roomEntity: FamilyRoomEntity, isLastItem: Boolean, familyRoleEnum: FamilyConfig.MemberRole?, options: DisplayImageOptions) {
        itemView.setTag(roomEntity)
        val layoutParams = itemView.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            // Only the last item gets the extra end spacing. Other items are set back to 0 because
            // holders are recycled, and a former last item would otherwise keep the margin.
            layoutParams.marginEnd = if (isLastItem) {
                itemView.resources.getDimensionPixelSize(R.dimen.design_space_16)
            } else {
                0
            }
        }

        mFamilyRoomIvRoomDelete.setTag(roomEntity)
        // A null role hides the icon, the same as any role other than Owner.
        mFamilyRoomIvRoomDelete.visibility = if (familyRoleEnum != FamilyConfig.MemberRole.Owner) View.GONE else View.VISIBLE
    }
}
