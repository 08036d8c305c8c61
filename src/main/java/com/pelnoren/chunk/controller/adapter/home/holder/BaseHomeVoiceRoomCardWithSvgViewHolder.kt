/*
 * Base holder for home room cards that show a family nameplate and a family SVG frame.
 * initFamilyInfo shows or hides the nameplate and always hands the same entity, including null, to
 * the SVG holder.
 */
package com.pelnoren.chunk.controller.adapter.home.holder

import android.view.View

import com.pelnoren.chunk.app.widget.FamilyNameplateView
import com.pelnoren.chunk.controller.adapter.home.VoiceRoomCardAdapter
import com.pelnoren.chunk.controller.holder.FamilyCardSvgHolder
import com.pelnoren.chunk.model.family.room.RoomFamilyEntity
import com.pelnoren.party.R

abstract class BaseHomeVoiceRoomCardWithSvgViewHolder(itemView: View): VoiceRoomCardAdapter.AbsVoiceRoomViewHolder(itemView) {
    /**
     * The JvmName rename keeps the property's generated getter from clashing with the
     * getSvgHolder() function on the JVM.
     */
    @get:JvmName("getSvgHolderProperty")
    protected val svgHolder = FamilyCardSvgHolder(itemView, 18f)
    protected fun getSvgHolder() = svgHolder
    protected val familyNameplateView: FamilyNameplateView = itemView.findViewById(R.id.familyNameplateView)

    //初始化家族信息
    fun initFamilyInfo(familyInfo: RoomFamilyEntity?) {
        // A null family hides the nameplate but is still passed on to svgHolder.bindData.
        if(familyInfo == null){
            familyNameplateView.visibility = View.GONE
        }else{
            familyNameplateView.visibility = View.VISIBLE
            familyNameplateView.loadResById(familyInfo.level, familyInfo.nameplateText, familyInfo.nameplateId)
        }
        svgHolder.bindData(familyInfo)
    }

    fun clearSvg(){
        svgHolder.clearSvg()
    }
}
