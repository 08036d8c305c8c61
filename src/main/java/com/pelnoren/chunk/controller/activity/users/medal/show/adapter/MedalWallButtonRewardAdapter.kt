/*
 * Holds the list of level buttons shown by MedalWallButtonAdapterHolder and tracks which one is
 * selected through each entity's select flag. sedData replaces the whole list. notifySelect moves
 * the selection and refreshes only the rows whose flag actually changes, and those holders then
 * redraw their scale and alpha.
 */
package com.pelnoren.chunk.controller.activity.users.medal.show.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.users.medal.show.entity.MedalWallsShowEntity
import com.pelnoren.party.R

class MedalWallButtonRewardAdapter(private val mClickListener: OnBaseClickListener) :
    BaseRecyclerViewAdapter<MedalWallButtonAdapterHolder>() {
    private val entity: ArrayList<MedalWallsShowEntity> = ArrayList()

    fun getMClickListener(): OnBaseClickListener {
        return mClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MedalWallButtonAdapterHolder {
        val viewHolder = MedalWallButtonAdapterHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_medal_wall_button_layout,
                parent,
                false
            ), mClickListener
        )
        return viewHolder

    }

    override fun onBindViewHolder(holder: MedalWallButtonAdapterHolder, position: Int) {
        // The list size is passed so the holder can hide the divider on the last button.
        holder.onBind(position, entity.size, entity[position] )
    }

    override fun getItemCount(): Int {
        return entity.size
    }

    fun sedData(entity: ArrayList<MedalWallsShowEntity>) {
        // The count is read before clearing so notify receives the previous size, not the new one.
        val itemCount = itemCount
        this.entity.clear()
        this.entity.addAll(entity)
        notify(itemCount)
    }

    /**
     * Leaves only pos selected. For example, with three items and item 0 selected, notifySelect(2)
     * clears item 0 and sets item 2, giving two notifyItemChanged calls while item 1 is untouched.
     * An out-of-range pos clears every selection.
     */
    fun notifySelect(pos: Int) {
        val iterator = entity.withIndex().iterator()
        while (iterator.hasNext()) {
            val index = iterator.next()
            val info = index.value
            if(index.index == pos){
                if(!info.isSelect()){
                    info.setSelect(true)
                    notifyItemChanged(index.index)
                }
            }else{
                if(info.isSelect()){
                    info.setSelect(false)
                    notifyItemChanged(index.index )
                }
            }
        }

    }
}
