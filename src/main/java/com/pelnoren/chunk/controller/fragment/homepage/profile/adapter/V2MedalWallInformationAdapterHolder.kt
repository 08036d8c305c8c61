/*
 * Holds one medal-wall cell and, on each bind, passes the entity's level data to its MedalWallView
 * and attaches the shared click listener.
 */
package com.pelnoren.chunk.controller.fragment.homepage.profile.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.party.R

class V2MedalWallInformationAdapterHolder(itemView: View, val clickListener: OnBaseClickListener) :
    RecyclerView.ViewHolder(itemView) {
    private val medalWallInformationAdapter_medalWallView: MedalWallView = itemView.findViewById(R.id.medalWallInformationAdapter_medalWallView)

    fun onBind(simple: SimpleMedalWallEntity) {
        medalWallInformationAdapter_medalWallView.setLevel(simple)
        // Set again on every bind, so a recycled cell keeps the same listener; the listener
        // receives the view, and no entity is stored on it here.
        medalWallInformationAdapter_medalWallView.setOnClickListener(clickListener)
    }
}
