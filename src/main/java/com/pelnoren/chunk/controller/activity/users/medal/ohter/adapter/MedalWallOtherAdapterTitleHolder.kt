/*
 * Binds a category header row by putting the row entity's name into the title text view; the
 * adapter uses this holder for rows whose type is 2.
 */
package com.pelnoren.chunk.controller.activity.users.medal.ohter.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallsEntity
import com.pelnoren.party.R

class MedalWallOtherAdapterTitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val medalWallOtherAdapter_title: BaseTextView = itemView.findViewById(R.id.medalWallOtherAdapter_title)


    fun onBind(entity: MedalWallsEntity) {
        medalWallOtherAdapter_title.text = entity.name
    }

}
