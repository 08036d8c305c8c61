/*
 * Binds one SimpleMedalWallEntity to a MedalWallView, setting its level and the shared click
 * listener each time a row is bound.
 */
package com.pelnoren.chunk.controller.activity.users.medal.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.party.R

class MedalWallInformationAdapterHolder(itemView: View, val clickListener: OnBaseClickListener) :
    RecyclerView.ViewHolder(itemView) {

    private val medalWallInformationAdapter_medalWallView =
        itemView.findViewById<MedalWallView>(R.id.medalWallInformationAdapter_medalWallView);

    /**
     * The listener is reattached on every bind, and the entity is not stored on the view here.
     */
    fun onBind(simple: SimpleMedalWallEntity) {
        medalWallInformationAdapter_medalWallView.setLevel(simple);
        medalWallInformationAdapter_medalWallView.setOnClickListener(clickListener);
    }
}
