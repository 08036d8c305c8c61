/*
 * Adds a nameplate view to the family-card row holder: each bind hides or fills the nameplate,
 * then hands the same entity to the parent's card binding.
 */
package com.pelnoren.chunk.controller.adapter.room.holder

import android.view.View

import com.pelnoren.chunk.app.widget.FamilyNameplateView
import com.pelnoren.chunk.model.family.room.RoomFamilyEntity
import com.pelnoren.party.R

open class BaseRoomHaveFamilySvgViewHolder(
    itemView: View,
    radius: Float
) : BaseRoomOnlyHaveFamilySvgViewHolder(itemView, radius) {

    protected val familyNameplateView: FamilyNameplateView =
        itemView.findViewById(R.id.familyNameplateView)


    override fun initFamilyInfo(familyInfo: RoomFamilyEntity?) {
        if (familyInfo == null) {
            familyNameplateView.visibility = View.GONE
        } else {
            familyNameplateView.visibility = View.VISIBLE
            familyNameplateView.loadResById(
                familyInfo.level,
                familyInfo.nameplateText,
                familyInfo.nameplateId
            )
        }
        // Called in both branches, so the parent's card still binds when the nameplate is hidden
        // for a null family.
        super.initFamilyInfo(familyInfo)

    }
}
