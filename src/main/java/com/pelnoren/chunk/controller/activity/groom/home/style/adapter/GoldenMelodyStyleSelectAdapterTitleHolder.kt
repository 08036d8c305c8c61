/*
 * Holds a group header row and shows only the entity's name in one text view; the adapter uses it
 * for entities whose type is 2.
 */
package com.pelnoren.chunk.controller.activity.groom.home.style.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.controller.activity.groom.home.style.entity.GoldenMelodyHomeStyleEntity
import com.pelnoren.party.R

class GoldenMelodyStyleSelectAdapterTitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val goldenMelodyStyleSelectAdapter_title: BaseTextView = itemView.findViewById(R.id.goldenMelodyStyleSelectAdapter_title)

    fun onBind(goldenMelodyHomeStyleEntity: GoldenMelodyHomeStyleEntity) {
        goldenMelodyStyleSelectAdapter_title.text = goldenMelodyHomeStyleEntity.name
    }
}
