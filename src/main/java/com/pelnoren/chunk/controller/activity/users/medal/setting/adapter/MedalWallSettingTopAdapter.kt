/*
 * Shows a fixed strip of five medal slots, where an empty slot is null. setData fills the slots
 * from a list, pads it with nulls and refreshes only the slots that changed.
 * notify(SimpleMedalWallEntity) removes one medal, shifts the rest left and appends a null. The
 * holder draws a null slot as empty.
 */
package com.pelnoren.chunk.controller.activity.users.medal.setting.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.party.R

class MedalWallSettingTopAdapter(val click : OnBaseClickListener) : BaseRecyclerViewAdapter<MedalWallSettingTopAdapterHolder>() {
    /**
     * Always holds five slots, which is why getItemCount can return a constant.
     */
    private val entity = ArrayList<SimpleMedalWallEntity?>(5).apply {
        add(null)
        add(null)
        add(null)
        add(null)
        add(null)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MedalWallSettingTopAdapterHolder {
        return MedalWallSettingTopAdapterHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.medal_wall_setting_adapter_item_layout
                        , parent
                        , false),click)
    }

    override fun getItemCount(): Int {
        return 5
    }

    override fun onBindViewHolder(holder: MedalWallSettingTopAdapterHolder, position: Int) {
        holder.onBind(entity[position],position)
    }

    fun setData(info: ArrayList<SimpleMedalWallEntity>?) {
        // Null or empty input resets every slot to null.
        if(info == null || info.size == 0) {
            val count = itemCount
            entity.clear()
            entity.add(null)
            entity.add(null)
            entity.add(null)
            entity.add(null)
            entity.add(null)
            notify(count)
        } else {
            info.apply {
                // pad with empty slots up to five entries
                val defaultList = ArrayList<SimpleMedalWallEntity?>(this)
                // Pads the list to five. Two entries give the range 0..2, which adds three nulls;
                // five entries give 0..-1, which adds none.
                for(i in 0..(4 - info.size)) {
                    defaultList.add(null)
                }

                // Slots are updated only when the padded list has exactly five entries, so a list
                // longer than five leaves the slots as they are.
                if(defaultList.size == entity.size) {
                    entity.forEachIndexed { index, simpleMedalWallEntity ->
                        if (defaultList[index] != entity[index]) {
                            entity[index] = defaultList[index]
                            notifyItemChanged(index)
                        }
                    }
                }
            }
        }
    }

    fun notify(levelId: SimpleMedalWallEntity) {
        var index = 0
        val count = itemCount
        // Finds the slot whose medal has the same levelId; a later match overwrites an earlier
        // one.
        entity.forEachIndexed { mIndex , item ->
            if(item != null) {
                if(item.levelId == levelId.levelId) {
                    index = mIndex
                }
            }
        }

        // Removing a slot and appending a null keeps five slots while the remaining medals move
        // one slot left.
        entity.removeAt(index)
        entity.add(null)
        notify(count)
    }
}
