/*
 * Supplies the large medal pages, one entity per row, each bound by MedalWallShowAdapterHolder.
 * setData replaces the list wholesale, and onPageSelected maps a position back to its entity
 * without risking an index error.
 */
package com.pelnoren.chunk.controller.activity.users.medal.show.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.users.medal.show.entity.MedalWallsShowEntity
import com.pelnoren.party.R

class MedalWallShowAdapter :
    BaseRecyclerViewAdapter<MedalWallShowAdapterHolder>() {
    private val entity: ArrayList<MedalWallsShowEntity> = ArrayList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MedalWallShowAdapterHolder {
        val viewHolder = MedalWallShowAdapterHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.meadl_wall_show_item_layout,
                parent,
                false
            )
        )
        return viewHolder
    }

    override fun getItemCount(): Int {
        return entity.size
    }

    override fun onBindViewHolder(holder: MedalWallShowAdapterHolder, position: Int) {
        holder.onBind(entity[position])
    }

    fun onPageSelected(position: Int) : MedalWallsShowEntity? {
        // Out-of-range positions give null instead of throwing. For example, with 3 items,
        // positions 3 and -1 both return null.
        return if(position >= entity.size || position < 0) null else entity[position]
    }

    fun setData(entity: ArrayList<MedalWallsShowEntity>){
        // The old count is captured before clearing so notify gets the size the view last knew.
        val itemCount = itemCount
        this.entity.clear()
        this.entity.addAll(entity)
        notify(itemCount)
    }
}
