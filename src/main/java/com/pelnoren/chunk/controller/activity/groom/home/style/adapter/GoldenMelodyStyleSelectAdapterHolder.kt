/*
 * Binds one selectable style row. The name view shows the entity's name, carries the entity itself
 * as its view tag and forwards clicks to the shared listener, so a click handler can read the
 * chosen entity back from the tag. Type 1 rows hide the badge and use 18sp text. Other rows use
 * 13sp and show the badge only when the entity's tag is non-empty.
 */
package com.pelnoren.chunk.controller.activity.groom.home.style.adapter

import android.util.TypedValue
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.controller.activity.groom.home.style.entity.GoldenMelodyHomeStyleEntity
import com.pelnoren.party.R

class GoldenMelodyStyleSelectAdapterHolder(itemView: View, val click: OnBaseClickListener) : RecyclerView.ViewHolder(itemView) {

    private val goldenMelodyStyleSelectAdapter_quick_ripening: BaseTextView = itemView.findViewById(R.id.goldenMelodyStyleSelectAdapter_quick_ripening)
    private val goldenMelodyStyleSelectAdapter_hot: BaseTextView = itemView.findViewById(R.id.goldenMelodyStyleSelectAdapter_hot)

    fun onBind(goldenMelodyHomeStyleEntity: GoldenMelodyHomeStyleEntity) {
        if (goldenMelodyHomeStyleEntity.type==1){
            goldenMelodyStyleSelectAdapter_hot.visibility = View.GONE
        }else {
            val tag = goldenMelodyHomeStyleEntity.tag
            if (tag.isNullOrEmpty()) {
                // Holders are recycled, so the badge must be hidden again in case a previous row
                // made it visible.
                goldenMelodyStyleSelectAdapter_hot.visibility = View.GONE
            } else {
                goldenMelodyStyleSelectAdapter_hot.visibility = View.VISIBLE
                goldenMelodyStyleSelectAdapter_hot.text = tag
            }
        }
        goldenMelodyStyleSelectAdapter_quick_ripening.setOnClickListener(click)
        goldenMelodyStyleSelectAdapter_quick_ripening.text = goldenMelodyHomeStyleEntity.name
        // The whole entity is stored so the listener can tell which style was tapped.
        goldenMelodyStyleSelectAdapter_quick_ripening.tag = goldenMelodyHomeStyleEntity
        if (goldenMelodyHomeStyleEntity.type==1){
            goldenMelodyStyleSelectAdapter_quick_ripening.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F)
        }else{
            goldenMelodyStyleSelectAdapter_quick_ripening.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F)
        }
    }
}
