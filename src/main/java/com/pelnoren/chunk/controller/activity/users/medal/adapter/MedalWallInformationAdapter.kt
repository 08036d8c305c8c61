/*
 * Shows a list of SimpleMedalWallEntity items, each in a MedalWallInformationAdapterHolder that
 * shares one click listener. setData swaps the whole list and hands notify the size the list had
 * before the swap; a null or empty argument leaves the list empty.
 */
package com.pelnoren.chunk.controller.activity.users.medal.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.party.R

/**
 * The same listener instance goes to every holder, so clicks on any row arrive at one handler.
 */
class MedalWallInformationAdapter(val clickListener: OnBaseClickListener) :
    BaseRecyclerViewAdapter<MedalWallInformationAdapterHolder>() {
    private val entity: ArrayList<SimpleMedalWallEntity> = ArrayList<SimpleMedalWallEntity>();

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MedalWallInformationAdapterHolder {
        val inflate = LayoutInflater.from(parent.context)
            .inflate(R.layout.medal_wall_information_adapter_item_layout, parent, false);
        return MedalWallInformationAdapterHolder(inflate, clickListener);
    }

    override fun getItemCount(): Int {
        return entity.size;
    }

    override fun onBindViewHolder(holder: MedalWallInformationAdapterHolder, position: Int) {
        holder.onBind(entity[position]);
    }

    fun setData(profilePage: ArrayList<SimpleMedalWallEntity>?) {
        val itemCount = getItemCount();
        entity.clear()
        if (profilePage != null && profilePage.size != 0) {
            entity.addAll(profilePage)
        }
        super.notify(itemCount)
    }
}
